/*
 * Plays the live radio stream and, on tablets, lists the broadcast schedule for a chosen weekday.
 * Playback goes through the shared Radio instance: prepareMediaPlayer hands it the stream URL, and
 * its prepared callback sets prepared and calls togglePlayPause. That call starts the stream and
 * flips the static playing flag and the button icon. onResume resets and prepares the player again
 * whenever it is not playing, and play taps are ignored until prepared is true. On tablets
 * changeDay marks the chosen day button, downloads the whole schedule feed with Ion, keeps the
 * posts tagged with that day and shows them in the list, dropping any answer that a newer load has
 * overtaken.
 */
package melbemex.applab.raicesradio.ui;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import melbemex.applab.raicesradio.R;
import melbemex.applab.raicesradio.adapters.Radio;
import melbemex.applab.raicesradio.adapters.SchedulingAdapter;
import melbemex.applab.raicesradio.model.SchedulingHolder;
import melbemex.applab.raicesradio.model.Util;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Activity with the live radio player and the broadcast schedule
 */
public class HomeActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Set only by the prepared callback and cleared on every reset; togglePlayPause will not start
     * the stream while it is false.
     */
    private boolean prepared = false;
    /**
     * Static so AboutActivity can pick its play/pause icon from it; here it always changes
     * together with the icon.
     */
    public static boolean playing;
    private ImageButton btnPlayPause;

    //Audio Manager variable to control device volume
    private AudioManager audioManager;
    //Seek bar control
    private SeekBar volumeControl;

    /**
     * Index 0 (Sunday) to 6 (Saturday) into the Util weekday arrays; it stays -1 on phones, where
     * changeDay is never called from onCreate.
     */
    private int daySelected = -1;
    private ListView schedulingList;
    private ProgressBar loadingSpinner;
    private ImageButton reloadButton;
    /**
     * Replaced by a new list at each load; the callback compares the list it captured with this
     * field to detect a newer load.
     */
    private ArrayList<SchedulingHolder> schedulingFeed;
    private Radio radio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        //Manage the volume control stream and the volume bar listener

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        volumeControl = findViewById(R.id.volumeControl);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // The Radio instance must exist before onResume, which queries it right after onCreate.
        initRadio();

        findViewById(R.id.btnRadioInfo).setOnClickListener(this);

        btnPlayPause = findViewById(R.id.btnPlayPause);
        btnPlayPause.setOnClickListener(this);

        // The bar's range equals the stream's step count, so one bar step is one volume step.
        volumeControl.setMax(audioManager.getStreamMaxVolume(
                AudioManager.STREAM_MUSIC));

        // Runs before the listener is attached, so the initial sync does not write the volume
        // back.
        setVolumeProgress();

        volumeControl.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Every progress change, whether from touch or from onKeyDown, sets the music
                // stream to that step; flag 0 shows no system volume panel.
                audioManager.setStreamVolume(
                        AudioManager.STREAM_MUSIC,
                        i,
                        0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // NON IMPLEMENTED METHOD
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // NON IMPLEMENTED METHOD
            }
        });

        if (!getResources().getBoolean(R.bool.isTablet)) {

            ((ImageButton) findViewById(R.id.imgLiveRadio)).setImageResource(R.drawable.icn_radio_o);

            ((TextView) findViewById(R.id.txtLiveRadio)).
                    setTextColor(ContextCompat.getColor(this, R.color.colorTextActive));

            // On phones these tabs open other screens; the schedule list exists only in the tablet
            // layout.
            findViewById(R.id.linealScheduling).setOnClickListener(this);
            findViewById(R.id.linealPodcasts).setOnClickListener(this);

            //If there is not internet connection then show an alert message
            if (Util.isNetworkConnected(this)) {
                prepareMediaPlayer();
            } else {
                RaicesAlertDialog.
                        newInstance(getString(R.string.app_name),
                                getString(R.string.not_internet_conexion)).
                        show(getFragmentManager(), "dialog");
            }

        } else {
            loadingSpinner = findViewById(R.id.progressBarLoading);
            schedulingList = findViewById(R.id.schedulingList);
            reloadButton = findViewById(R.id.reloadButton);
            // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 gives a 0-based
            // index; a Wednesday gives 4 - 1 = 3.
            daySelected = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;

            findViewById(R.id.reloadButton).setOnClickListener(this);

            for (int dayID : Util.idsBtnWeekDays) {
                // Every weekday button shares the onClick handler, which finds its index from the
                // view id.
                findViewById(dayID).setOnClickListener(this);
            }

            // Marks today's button and loads its schedule; when online it also prepares the player
            // if it is not prepared yet.
            changeDay();
        }

    }

    /**
     * Get an static instance of radio
     */
    private void initRadio() {
        radio = Radio.getInstance();
    }

    /**
     * Set the current device volume in the seekbar control
     */
    private void setVolumeProgress() {
        volumeControl.setProgress(
                audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the bar in case the volume changed while this screen was in the background.
        setVolumeProgress();

        // Each resume while the radio is not playing resets it and prepares the stream again,
        // which then auto-starts. Taps wait for that prepare.
        if (!radio.isPlaying()) {
            radio.reset();
            prepared = false;
            //If there is not internet connection then show an alert message
            if (Util.isNetworkConnected(this)) {
                prepareMediaPlayer();
            } else {
                RaicesAlertDialog.
                        newInstance(getString(R.string.app_name),
                                getString(R.string.not_internet_conexion)).
                        show(getFragmentManager(), "dialog");
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.linealPodcasts:
                startActivity(new Intent(this, PodcastListActivity.class));
                break;
            case R.id.btnRadioInfo:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case R.id.linealScheduling:
                startActivity(new Intent(this, SchedulingActivity.class));
                break;
            case R.id.btnPlayPause:

                //Check the internet connection, if not available then show an alert message
                if (Util.isNetworkConnected(this)) {
                    // Taps that come before the prepared callback fires are ignored.
                    if (prepared) {
                        togglePlayPause();
                    }
                } else {
                    // Going offline while playing stops the player, marks it unprepared and
                    // resets the icon. The next resume or day change prepares it again.
                    if (prepared && playing) {
                        // initRadio fetches the shared instance again before resetting it.
                        prepared = false;
                        initRadio();
                        radio.reset();
                        playing = false;
                        btnPlayPause.setImageResource(R.drawable.btn_radio_pause);
                    }

                    RaicesAlertDialog.
                            newInstance(getString(R.string.app_name),
                                    getString(R.string.not_internet_conexion)).
                            show(getFragmentManager(), "dialog");
                }
                break;
            case R.id.imgFri:
            case R.id.imgMon:
            case R.id.imgSat:
            case R.id.imgSun:
            case R.id.imgThur:
            case R.id.imgTue:
            case R.id.imgWed:
                ((ImageButton) findViewById(Util.idsBtnWeekDays[daySelected])).
                        setImageResource(Util.btnImgsWeeks[0][daySelected]);
                // Before switching, the old day's button gets its row 0 image back. findIndex
                // turns the tapped view id into the new index, and changeDay then gives that
                // button its row 1 image, so only one day is ever marked.
                daySelected = Util.findIndex(Util.idsBtnWeekDays, view.getId());
                changeDay();
                break;
            case R.id.reloadButton:
                // Reloads the same day after a failed or offline load.
                changeDay();
                break;
        }
    }

    /**
     * Toggle the play pause button action
     */
    private void togglePlayPause() {

        // Pausing needs no network or prepared check; starting needs both.
        if (radio.isPlaying()) {
            radio.pause();
            playing = false;
            btnPlayPause.setImageResource(R.drawable.btn_radio_pause);
        } else {
            //If there is no internet connection then not execute the code bellow
            if (Util.isNetworkConnected(this) && prepared) {
                radio.start();
                playing = true;
                // While playing the button shows btn_radio_play, and while stopped it shows
                // btn_radio_pause.
                btnPlayPause.setImageResource(R.drawable.btn_radio_play);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keycode, KeyEvent e) {

        int vol;

        switch (keycode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                // Each key press moves the bar one step and the bar's listener applies it. With a
                // maximum of 15, progress 15 ignores further up presses and progress 0 ignores
                // further down presses. Both keys are consumed either way, so the system does not
                // change the volume on its own.
                vol = volumeControl.getProgress();
                int volumeMax = audioManager.getStreamMaxVolume(
                        AudioManager.STREAM_MUSIC);
                //Max volume has not been reached
                if (vol < volumeMax)
                    volumeControl.setProgress(vol + 1);
                //The event has been consumed
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                vol = volumeControl.getProgress();
                //The volume is greater than the minimum volume
                if (vol > 0)
                    volumeControl.setProgress(vol - 1);
                //The event has been consumed
                return true;
        }

        // Other keys get the default handling.
        return super.onKeyDown(keycode, e);
    }

    /**
     * Prepare the media player for live streaming
     */
    private void prepareMediaPlayer() {
        radio.prepareMediaPlayer(getString(R.string.streaming_url), new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Setting prepared before the toggle is what lets togglePlayPause start the
                // stream, so playback begins with no tap.
                prepared = true;
                //Automatically toggle the play pause to start streaming once the player is ready
                togglePlayPause();
            }
        });
    }

    /**
     * Change the current broadcast program day, this action will reload the program list
     */
    private void changeDay() {
        ((ImageButton) findViewById(Util.idsBtnWeekDays[daySelected])).
                setImageResource(Util.btnImgsWeeks[1][daySelected]);

        // Each load gets its own list, and feed keeps a reference to it for the callback. If
        // Monday is tapped and then Tuesday before Monday's answer arrives, Monday's callback
        // finds feed != schedulingFeed and returns.
        schedulingFeed = new ArrayList<>();
        final ArrayList<SchedulingHolder> feed = schedulingFeed;

        // When offline, the list is hidden and the reload button is shown so the user can try
        // again.
        if (!Util.isNetworkConnected(this)) {
            loadingSpinner.setVisibility(View.GONE);
            reloadButton.setVisibility(View.VISIBLE);
            schedulingList.setVisibility(View.GONE);
            RaicesAlertDialog.
                    newInstance(getString(R.string.app_name),
                            getString(R.string.not_internet_conexion)).
                    show(getFragmentManager(), "dialog");

            //If there is no internet connection, then live radio will be stopped
            togglePlayPause();

        } else {

            //In case of media player is not prepared, then reload it
            if (!prepared) {
                prepareMediaPlayer();
            }

            loadingSpinner.setVisibility(View.VISIBLE);
            reloadButton.setVisibility(View.GONE);
            schedulingList.setVisibility(View.GONE);
            // The whole feed is fetched each time; filtering by day happens below, on the client.
            Ion.with(this).load(getString(R.string.scheduling_feed_url)).
                    asJsonArray().
                    setCallback(new FutureCallback<JsonArray>() {
                        @Override
                        public void onCompleted(Exception e, JsonArray jsonArray) {
                            // A later day tap or reload started another load: this answer is stale.
                            if (feed != schedulingFeed) {
                                // Returning early leaves the spinner, list and reload button to
                                // the newer load.
                                return;
                            }
                            // On failure the list stays hidden and the reload button appears.
                            if (e != null) {
                                loadingSpinner.setVisibility(View.GONE);
                                reloadButton.setVisibility(View.VISIBLE);
                                RaicesAlertDialog.
                                        newInstance(getString(R.string.app_name),
                                                getString(R.string.err_scheduling_feed)).
                                        show(getFragmentManager(), "dialog");
                            } else {
                                loadingSpinner.setVisibility(View.GONE);
                                schedulingList.setVisibility(View.VISIBLE);
                                // An empty array builds no adapter, so the list keeps whatever
                                // adapter it already had.
                                if (jsonArray.size() > 0) {
                                    for (int i = 0; i < jsonArray.size(); i++) {
                                        JsonObject object = jsonArray.get(i).getAsJsonObject();

                                        JsonArray categories = object.get("categories").getAsJsonArray();

                                        boolean contains = false;

                                        for (int j = 0; j < categories.size(); j++) {
                                            // A post is kept when any of its category ids equals
                                            // the id Util.daysID holds for the selected day.
                                            if (categories.get(j).getAsInt() == Util.daysID[daySelected]) {
                                                contains = true;
                                                break;
                                            }
                                        }

                                        if (contains) {
                                            JsonObject descrip = object.get("excerpt").
                                                    getAsJsonObject();
                                            JsonObject title = object.get("title").getAsJsonObject();
                                            // Thumbnail path:
                                            // better_featured_image.media_details.sizes.thumbnail.source_url.
                                            // A post without one is listed without an image.
                                            String urlImage;
                                            try {
                                                urlImage = object.get("better_featured_image").getAsJsonObject().
                                                        get("media_details").getAsJsonObject().
                                                        get("sizes").getAsJsonObject().
                                                        get("thumbnail").getAsJsonObject().
                                                        get("source_url").getAsString();
                                            } catch (NullPointerException | IllegalStateException missing) {
                                                // Any missing step in the chain lands here: a
                                                // missing key makes get return null, and a JSON null
                                                // cannot be read as an object. The holder then gets
                                                // a null URL.
                                                urlImage = null;
                                            }

                                            // The rendered excerpt and title are trimmed and
                                            // stripped of HTML before storing; the holder takes
                                            // the image URL, then the excerpt, then the title.
                                            schedulingFeed.add(
                                                    new SchedulingHolder(urlImage,
                                                            Util.stripHtml(descrip.get("rendered").
                                                                    getAsString().
                                                                    trim()),
                                                            Util.stripHtml(title.get("rendered").
                                                                    getAsString().
                                                                    trim())));
                                        }
                                    }

                                    // Built even when no post matches the day, which leaves the
                                    // list empty.
                                    SchedulingAdapter adapter = new SchedulingAdapter(
                                            HomeActivity.this,
                                            schedulingFeed
                                    );
                                    adapter.setDevice(getResources().getBoolean(R.bool.isTablet));
                                    schedulingList.setAdapter(adapter);
                                }

                            }
                        }
                    });
        }
    }
}
