/*
 * Robolectric tests of the podcast catalogue, a podcast's page and the episode player, run against
 * the local server StandIn starts. That server's answers give the fixed titles, ids and audio
 * these tests expect. Each test records prepared media through HomeActivityTest.recordMedia and
 * waits for rows or playback with StandIn.await. The tests also check that destroying a screen
 * ends the Volley dispatcher and Timer threads it started. The error test stops the server, and
 * setUp starts it again before the next test.
 */
package melbemex.applab.raicesradio.ui;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.CacheDispatcher;
import com.android.volley.NetworkDispatcher;

import melbemex.applab.raicesradio.R;
import melbemex.applab.raicesradio.StandIn;
import melbemex.applab.raicesradio.adapters.Radio;

import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.util.DataSource;

import static melbemex.applab.raicesradio.ui.HomeActivityTest.alertMessage;
import static melbemex.applab.raicesradio.ui.HomeActivityTest.goOffline;
import static melbemex.applab.raicesradio.ui.HomeActivityTest.iconOf;
import static melbemex.applab.raicesradio.ui.HomeActivityTest.prepared;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PodcastTest {

    @Before
    public void setUp() throws Exception {
        // Starts the server again if an earlier test stopped it, so the order of the tests does
        // not matter.
        StandIn.ensureRunning();
        HomeActivityTest.recordMedia();
    }

    /** The text of one view of a row that awaitRows has seen laid out. */
    static String rowText(RecyclerView list, int position, int textId) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, hence the
        // precondition on awaitRows.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(textId))
                .getText().toString();
    }

    /** Waits until the list holds count rows and the last of them is laid out. */
    static void awaitRows(RecyclerView list, int count) throws Exception {
        // Waiting on the last row's holder proves that layout has run, not only that the adapter
        // holds the data.
        StandIn.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count
                && list.findViewHolderForAdapterPosition(count - 1) != null);
    }

    /** Threads that a screen starts for itself: Volley's dispatchers and the episode's Timer. */
    static Set<Thread> workers() {
        Set<Thread> workers = new HashSet<>();
        // java.util.Timer names its thread "Timer-" followed by a number, which is how the
        // episode's Timer thread is found.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof NetworkDispatcher || thread instanceof CacheDispatcher
                    || thread.getName().startsWith("Timer-")) {
                workers.add(thread);
            }
        }
        return workers;
    }

    /** Destroys the screen and waits until no thread is left beyond those running before it opened. */
    static void assertDestroyEndsThreads(ActivityController<?> screen, Set<Thread> before) throws Exception {
        screen.destroy();
        // Comparing against the set taken before the screen opened ignores threads that other
        // screens left running. await fails after ten seconds if any thread outlives the screen.
        StandIn.await(() -> before.containsAll(workers()));
    }

    /** Seeks complete on the main looper, while the episode plays on: allow under a second for that. */
    static void assertJump(PodcastEpisode episode, int button, int jump) {
        int before = Radio.getInstance().getCurrentPosition();
        episode.findViewById(button).performClick();
        // Seeks complete on the main looper, so it is idled before the new position is read.
        shadowOf(Looper.getMainLooper()).idle();
        // played is how far playback ran beyond the jump itself. For example, from 5000 with a
        // 30000 jump, a new position of 35200 gives 200, inside the accepted 0 to 999.
        int played = Radio.getInstance().getCurrentPosition() - before - jump;
        assertTrue("moved by " + (played + jump), played >= 0 && played < 1000);
    }

    @Test
    public void catalogueListsPodcastsByTitleAndOpensOne() throws Exception {
        // Threads alive before the screen opens are taken first, so only the threads it starts are
        // counted.
        Set<Thread> before = workers();
        ActivityController<PodcastListActivity> screen = Robolectric.buildActivity(PodcastListActivity.class).setup();
        PodcastListActivity catalogue = screen.get();
        RecyclerView list = catalogue.findViewById(R.id.podcastListRecyclerview);
        // The server's catalogue holds two podcasts, and the rows keep its order.
        awaitRows(list, 2);
        assertEquals("Voces de la Sierra", rowText(list, 0, R.id.podcast_name));
        assertEquals("Raíces & Ritmos", rowText(list, 1, R.id.podcast_name));
        // Once the rows are shown, the loading spinner must be hidden.
        assertEquals(View.GONE, catalogue.findViewById(R.id.progressBarLoading2).getVisibility());

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent next = shadowOf(catalogue).getNextStartedActivity();
        assertEquals(PodcastActivity.class.getName(), next.getComponent().getClassName());
        // The second row's click carries that podcast's id, 102, as an int extra.
        assertEquals(102, next.getIntExtra("PODCAST_ID", 0));
        assertDestroyEndsThreads(screen, before);
    }

    @Test
    public void podcastPageShowsHeaderAndDatedEpisodes() throws Exception {
        Set<Thread> before = workers();
        ActivityController<PodcastActivity> screen = Robolectric.buildActivity(PodcastActivity.class,
                new Intent().putExtra("PODCAST_ID", 101)).setup();
        PodcastActivity page = screen.get();
        TextView title = page.findViewById(R.id.podcast_title);
        RecyclerView episodes = page.findViewById(R.id.recyclerviewid);
        awaitRows(episodes, 2);
        // The header is filled separately from the rows, so its text is awaited on its own.
        StandIn.await(() -> title.getText().length() > 0);
        assertEquals("Voces de la Sierra", title.getText().toString());
        assertEquals("Historias y música de los pueblos de la sierra.",
                ((TextView) page.findViewById(R.id.podcast_description)).getText().toString());
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals("Cantos de la montaña", rowText(episodes, 0, R.id.podcast_name));
        // The date row shows the reformatted date in upper case.
        assertEquals("5 MAYO 2020", rowText(episodes, 0, R.id.podcast_date));

        episodes.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(PodcastEpisode.class.getName(), next.getComponent().getClassName());
        assertEquals(1002, next.getIntExtra("PODCAST_ID", 0));
        // The episode screen gets the episode id as an int under PODCAST_ID and the podcast id as
        // a string under PODCASTS_CASTO_ID.
        assertEquals("101", next.getStringExtra("PODCASTS_CASTO_ID"));
        assertDestroyEndsThreads(screen, before);
    }

    @Test
    public void episodePlaysJumpsShowsTimesAndBackResumesLiveRadio() throws Exception {
        Intent intent = new Intent().putExtra("PODCAST_ID", 1001).putExtra("PODCASTS_CASTO_ID", "101");
        // Left before its answer comes: nothing is shown or prepared for the gone screen.
        Robolectric.buildActivity(PodcastEpisode.class, intent).create().destroy();
        StandIn.settle(500);
        assertTrue(prepared.isEmpty());

        Set<Thread> before = workers();
        ActivityController<PodcastEpisode> screen = Robolectric.buildActivity(PodcastEpisode.class, intent).setup();
        PodcastEpisode episode = screen.get();
        Radio radio = Radio.getInstance();
        // Playback starts by itself once the episode's audio is prepared.
        StandIn.await(radio::isPlaying);
        assertEquals(DataSource.toDataSource("http://localhost:" + StandIn.PORT + "/audio/1001.mp3"),
                prepared.get(prepared.size() - 1));
        assertEquals("Cantos de la montaña",
                ((TextView) episode.findViewById(R.id.sp_podcast_title)).getText().toString());
        assertEquals("Cantos tradicionales.",
                ((TextView) episode.findViewById(R.id.sp_podcast_description)).getText().toString());
        // The progress bar's maximum is the player's duration in milliseconds, the 60000 that
        // recordMedia reports.
        assertEquals(60000, ((ProgressBar) episode.findViewById(R.id.PBPodcast)).getMax());

        assertJump(episode, R.id.btnJumpFoward, 30000);
        // The backward jump is passed as -10000, so the same advance check applies as for the
        // forward jump.
        assertJump(episode, R.id.btnJumpBackWard, -10000);

        ImageButton playPause = episode.findViewById(R.id.btnPlayPause);
        playPause.performClick();
        assertFalse(radio.isPlaying());
        assertEquals(R.drawable.btn_radio_pause, iconOf(playPause));
        TextView listened = episode.findViewById(R.id.txtTimeListened);
        TextView left = episode.findViewById(R.id.txtTimeLeft);
        // The position is read after the pause, so it no longer changes while the texts are
        // compared.
        int position = radio.getCurrentPosition();
        ProgressBar progress = episode.findViewById(R.id.PBPodcast);
        // A tick from before the pause may already show the same second, so wait on the exact position.
        StandIn.await(() -> progress.getProgress() == position);
        // The times shown are whole seconds from integer division. For example, position 25340
        // shows "00:25" listened and (60000 - 25340) / 1000 = 34, shown as "-00:34" left.
        assertEquals(episode.maskSecondsToMinutes(position / 1000), listened.getText().toString());
        assertEquals("-" + episode.maskSecondsToMinutes((60000 - position) / 1000), left.getText().toString());

        // Going back from an episode puts the live stream on the shared player again, as the last
        // prepared source shows.
        episode.onBackPressed();
        StandIn.await(radio::isPlaying);
        assertEquals(DataSource.toDataSource(episode.getString(R.string.streaming_url)),
                prepared.get(prepared.size() - 1));
        assertDestroyEndsThreads(screen, before);
    }

    @Test
    public void offlinePodcastScreensShowAlertAndRequestNothing() {
        goOffline();
        PodcastListActivity catalogue = Robolectric.buildActivity(PodcastListActivity.class).setup().get();
        assertEquals(catalogue.getString(R.string.not_internet_conexion), alertMessage());
        assertEquals(View.GONE, catalogue.findViewById(R.id.progressBarLoading2).getVisibility());

        PodcastActivity page = Robolectric.buildActivity(PodcastActivity.class,
                new Intent().putExtra("PODCAST_ID", 101)).setup().get();
        assertEquals(View.GONE, page.findViewById(R.id.progressBarLoading3).getVisibility());
        // Offline the page never builds an adapter, so the list stays without one.
        assertNull(((RecyclerView) page.findViewById(R.id.recyclerviewid)).getAdapter());

        Robolectric.buildActivity(PodcastEpisode.class, new Intent()
                .putExtra("PODCAST_ID", 1001).putExtra("PODCASTS_CASTO_ID", "101")).setup();
        assertEquals(catalogue.getString(R.string.not_internet_conexion), alertMessage());
        assertTrue(prepared.isEmpty());
    }

    @Test
    public void failedRequestsEndLoadingWithAlert() throws Exception {
        PodcastActivity page = Robolectric.buildActivity(PodcastActivity.class,
                new Intent().putExtra("PODCAST_ID", 999)).setup().get();
        StandIn.await(() -> page.findViewById(R.id.progressBarLoading2).getVisibility() == View.GONE);
        assertEquals(page.getString(R.string.err_podcasts), alertMessage());
        assertNull(((RecyclerView) page.findViewById(R.id.recyclerviewid)).getAdapter());
        assertEquals("", ((TextView) page.findViewById(R.id.podcast_title)).getText().toString());

        // With the server stopped, the catalogue's request cannot connect, and that must end
        // loading with the same alert as a failed answer.
        StandIn.stop();
        PodcastListActivity catalogue = Robolectric.buildActivity(PodcastListActivity.class).setup().get();
        StandIn.await(() -> catalogue.findViewById(R.id.progressBarLoading2).getVisibility() == View.GONE);
        assertEquals(page.getString(R.string.err_podcasts), alertMessage());
    }
}
