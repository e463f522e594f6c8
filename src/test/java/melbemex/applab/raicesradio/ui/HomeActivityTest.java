/*
 * Robolectric tests of the home screen's live stream, play/pause button, offline alert and volume
 * bar, plus static helpers that the other screen tests import. recordMedia logs every source the
 * player is given into prepared and reports it as 60 s of audio. goOffline removes the active
 * network, and launch opens the screen through the package's launcher intent. setUp clears
 * prepared before each test, so assertions on it see only that test's prepares.
 */
package melbemex.applab.raicesradio.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageButton;
import android.widget.SeekBar;

import org.robolectric.RuntimeEnvironment;

import melbemex.applab.raicesradio.R;
import melbemex.applab.raicesradio.StandIn;
import melbemex.applab.raicesradio.adapters.Radio;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    /** Every data source the app's player prepared, in order. */
    static final List<DataSource> prepared = new ArrayList<>();

    private final Context context = RuntimeEnvironment.getApplication();

    /** Each URL the app plays is 60 s of audio for the device's MediaPlayer shadow. */
    static void recordMedia() {
        prepared.clear();
        // The shadow player asks this provider about each data source it is handed, so the log is
        // filled here without touching Radio. The second MediaInfo argument is the preparation
        // delay in milliseconds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            prepared.add(source);
            return new ShadowMediaPlayer.MediaInfo(60000, 10);
        });
    }

    static void goOffline() {
        Context context = RuntimeEnvironment.getApplication();
        // Without active network info the app sees no connection until a test sets the network
        // info again.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
    }

    static String alertMessage() {
        // Idling first lets a dialog shown through posted work appear before the latest one is
        // read. The method returns null when no alert has been shown.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    static int iconOf(ImageButton button) {
        // getCreatedFromResId gives the resource id the drawable was loaded from, which is how the
        // button's current icon is compared.
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    static HomeActivity launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Fails early if the manifest's launcher entry is not HomeActivity, then builds the screen
        // with that same intent.
        assertEquals(HomeActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(HomeActivity.class, launcher).setup().get();
    }

    @Before
    public void setUp() {
        recordMedia();
    }

    @Test
    public void launcherPlaysLiveStreamAndTogglesPlayPause() throws Exception {
        HomeActivity home = launch();
        ImageButton playPause = home.findViewById(R.id.btnPlayPause);
        // Preparing is asynchronous, so the playing state is awaited rather than read straight
        // after setup.
        StandIn.await(() -> Radio.getInstance().isPlaying());

        assertEquals(DataSource.toDataSource(context.getString(R.string.streaming_url)),
                prepared.get(prepared.size() - 1));
        // While the stream plays, the button shows btn_radio_play, and after a pause it shows
        // btn_radio_pause. The icon names the current state, not the action a tap takes.
        assertEquals(R.drawable.btn_radio_play, iconOf(playPause));
        assertTrue(HomeActivity.playing);

        playPause.performClick();
        assertFalse(Radio.getInstance().isPlaying());
        assertEquals(R.drawable.btn_radio_pause, iconOf(playPause));

        playPause.performClick();
        assertTrue(Radio.getInstance().isPlaying());
        assertEquals(R.drawable.btn_radio_play, iconOf(playPause));
    }

    @Test
    public void playerPreparesAgainAfterReturningPausedOrLosingTheConnection() throws Exception {
        // Built without the launcher intent, unlike launch, so the controller can drive pause and
        // resume.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        ImageButton playPause = controller.get().findViewById(R.id.btnPlayPause);
        Radio radio = Radio.getInstance();
        StandIn.await(radio::isPlaying);
        playPause.performClick();

        // Back on the screen the stream prepares again: a tap meanwhile does nothing, then it plays.
        controller.pause().resume();
        playPause.performClick();
        assertEquals(R.drawable.btn_radio_pause, iconOf(playPause));
        assertFalse(HomeActivity.playing);
        StandIn.await(radio::isPlaying);
        assertEquals(R.drawable.btn_radio_play, iconOf(playPause));

        // A tap with the connection lost stops the stream; back online, returning plays it again.
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be restored after the offline tap.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        goOffline();
        playPause.performClick();
        assertFalse(radio.isPlaying());
        assertEquals(R.drawable.btn_radio_pause, iconOf(playPause));
        shadowOf(connectivity).setActiveNetworkInfo(online);
        // With the network back, leaving and returning to the screen prepares the stream again,
        // and it plays without a tap.
        controller.pause().resume();
        StandIn.await(radio::isPlaying);
    }

    @Test
    public void offlineStartShowsAlertAndPreparesNothing() {
        goOffline();
        launch();
        assertEquals(context.getString(R.string.not_internet_conexion), alertMessage());
        // Offline, the screen must not even hand a URL to the player, so prepared stays empty.
        assertTrue(prepared.isEmpty());
    }

    @Test
    public void volumeBarFollowsMusicStreamAndKeys() {
        HomeActivity home = launch();
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        SeekBar bar = home.findViewById(R.id.volumeControl);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The bar's range is the music stream's full volume scale.
        assertEquals(max, bar.getMax());

        bar.setProgress(max - 1);
        assertEquals(max - 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // onKeyDown returns true for the volume keys, meaning the screen handles them itself, and
        // each press moves the stream volume and the bar by one step.
        assertTrue(home.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // At the maximum, up stays there; at 0, down stays at 0.
        home.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(max, bar.getProgress());

        // Setting the bar also sets the music stream volume, so down at 0 has nowhere to go.
        bar.setProgress(0);
        assertTrue(home.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        assertEquals(0, bar.getProgress());
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
