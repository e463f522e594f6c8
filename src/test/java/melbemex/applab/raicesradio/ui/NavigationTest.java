/*
 * Robolectric tests that each screen's rows, buttons and menu item start the expected activity.
 * assertOpens clicks a view and checks the class of the next intent Robolectric recorded instead
 * of launching it, so each click is checked on its own. Every screen except About is built after
 * goOffline, so none of them waits on a request.
 */
package melbemex.applab.raicesradio.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import melbemex.applab.raicesradio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static melbemex.applab.raicesradio.ui.HomeActivityTest.goOffline;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The rows, buttons and menu item of each screen open the screens their code names. Offline, so
 * that no screen waits on the network. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    static void assertOpens(Activity from, int viewId, Class<?> screen) {
        from.findViewById(viewId).performClick();
        // getNextStartedActivity removes the oldest recorded intent and returns null when none is
        // left. A click that starts nothing therefore fails here with a NullPointerException, and
        // a leftover intent would be matched against the wrong click.
        assertEquals(screen.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void homeRowsAndInfoButton() {
        goOffline();
        // Opening through launch also checks that HomeActivity is the manifest's launcher entry.
        HomeActivity home = HomeActivityTest.launch();
        assertOpens(home, R.id.linealScheduling, SchedulingActivity.class);
        assertOpens(home, R.id.linealPodcasts, PodcastListActivity.class);
        assertOpens(home, R.id.btnRadioInfo, AboutActivity.class);
    }

    @Test
    public void scheduleRowsAndInformationMenu() {
        goOffline();
        SchedulingActivity scheduling = Robolectric.buildActivity(SchedulingActivity.class).setup().get();
        assertOpens(scheduling, R.id.linealPodcasts, PodcastListActivity.class);
        assertOpens(scheduling, R.id.linealLiveRadio, HomeActivity.class);
        // clickMenuItem hands the item straight to the activity's menu handling, so the menu need
        // not be opened first.
        shadowOf(scheduling).clickMenuItem(R.id.itemInformation);
        assertEquals(AboutActivity.class.getName(),
                shadowOf(scheduling).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void podcastScreensRows() {
        goOffline();
        Activity list = Robolectric.buildActivity(PodcastListActivity.class).setup().get();
        assertOpens(list, R.id.linealLiveRadio, HomeActivity.class);
        assertOpens(list, R.id.linealScheduling, SchedulingActivity.class);
        Activity podcast = Robolectric.buildActivity(PodcastActivity.class,
                new Intent().putExtra("PODCAST_ID", 101)).setup().get();
        assertOpens(podcast, R.id.linealLiveRadio, HomeActivity.class);
        assertOpens(podcast, R.id.linealScheduling, SchedulingActivity.class);
    }

    @Test
    public void aboutOpensSiteAndRows() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.btnWebSite).performClick();
        Intent site = shadowOf(about).getNextStartedActivity();
        // The site button starts a view intent whose data is the site URL resource, leaving the
        // choice of app to the system.
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals(Uri.parse(about.getString(R.string.url_raices_site)), site.getData());
        assertOpens(about, R.id.linealLiveRadio, HomeActivity.class);
        assertOpens(about, R.id.linealScheduling, SchedulingActivity.class);
        assertOpens(about, R.id.linealPodcasts, PodcastListActivity.class);
    }
}
