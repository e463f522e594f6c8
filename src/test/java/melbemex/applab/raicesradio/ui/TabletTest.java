/*
 * Robolectric tests of the tablet layouts of the home and about screens: live radio playback and
 * the day schedule, the offline alert and reload button, the play/pause icon following the shared
 * playing flag, volume keys, and navigation. Each test starts from setUp, which makes sure StandIn
 * is running and calls recordMedia, and the shared helpers come from HomeActivityTest,
 * NavigationTest and SchedulingActivityTest.
 */
package melbemex.applab.raicesradio.ui;

import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import melbemex.applab.raicesradio.R;
import melbemex.applab.raicesradio.StandIn;
import melbemex.applab.raicesradio.adapters.Radio;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import static melbemex.applab.raicesradio.ui.HomeActivityTest.alertMessage;
import static melbemex.applab.raicesradio.ui.HomeActivityTest.goOffline;
import static melbemex.applab.raicesradio.ui.HomeActivityTest.iconOf;
import static melbemex.applab.raicesradio.ui.HomeActivityTest.prepared;
import static melbemex.applab.raicesradio.ui.NavigationTest.assertOpens;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The sw600dp qualifier makes Robolectric choose resources for screens at least 600dp wide, so
 * every activity here inflates its tablet layout.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw600dp")
public class TabletTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each launch finds StandIn running and recordMedia already
        // called.
        StandIn.ensureRunning();
        HomeActivityTest.recordMedia();
    }

    @Test
    public void homePlaysLiveRadioAndListsTheChosenDay() throws Exception {
        HomeActivity home = HomeActivityTest.launch();
        ListView list = home.findViewById(R.id.schedulingList);
        // Playback start and the schedule adapter both arrive asynchronously, so the assertions
        // below must wait for both or they would race.
        StandIn.await(() -> Radio.getInstance().isPlaying() && list.getAdapter() != null);
        assertEquals(R.drawable.btn_radio_play, iconOf(home.findViewById(R.id.btnPlayPause)));

        // Monday's answer is still on its way when Saturday is chosen; the last post has no
        // featured image.
        home.findViewById(R.id.imgMon).performClick();
        // Saturday's two rows must win even though Monday was clicked first, so a late Monday
        // answer may not replace the chosen day's list.
        assertEquals(List.of("10:00 - 12:00 Fin de semana musical", "20:00 - 21:00 Noche de trova"),
                SchedulingActivityTest.chooseDay(home, R.id.imgSat, R.id.schedulingList));
        assertEquals(R.drawable.btn_sabado_o, iconOf(home.findViewById(R.id.imgSat)));
        // Builds the second row, the post without a featured image, to show that its description
        // still renders.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Noche de trova", ((TextView) row.findViewById(R.id.txtDesc)).getText().toString());
    }

    @Test
    public void homeOfflineShowsAlertAndReloadButton() {
        goOffline();
        HomeActivity home = HomeActivityTest.launch();
        assertEquals(home.getString(R.string.not_internet_conexion), alertMessage());
        assertEquals(View.VISIBLE, home.findViewById(R.id.reloadButton).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.schedulingList).getVisibility());
        // Offline, nothing may reach the prepared list, so playback is never started.
        assertTrue(prepared.isEmpty());
    }

    @Test
    public void aboutFollowsPlayerAndOpensHome() {
        // playing is a static flag shared across activities, so it is set before the activity is
        // built, and its create step picks the matching icon.
        HomeActivity.playing = true;
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals(R.drawable.btn_radio_play, iconOf(about.findViewById(R.id.btnPlayPause)));
        assertOpens(about, R.id.btnScheduling, HomeActivity.class);

        HomeActivity.playing = false;
        about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals(R.drawable.btn_radio_pause, iconOf(about.findViewById(R.id.btnPlayPause)));

        AudioManager audio = (AudioManager) about.getSystemService(Context.AUDIO_SERVICE);
        // Starting from volume 3, a handled VOLUME_UP must leave the music stream at exactly 4,
        // one step up.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertTrue(about.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void aboutPlayPauseOfflineShowsAlert() {
        goOffline();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        ((ImageButton) about.findViewById(R.id.btnPlayPause)).performClick();
        assertEquals(about.getString(R.string.not_internet_conexion), alertMessage());
    }
}
