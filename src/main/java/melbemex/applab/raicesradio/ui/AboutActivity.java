/*
 * Shows the about screen and lets the user leave it for the website, the podcast list, and,
 * depending on the layout, the schedule or live radio. The boolean resource isTablet picks the
 * branch in onCreate. Phones get an action bar with an up arrow and the live radio and schedule
 * tabs. Tablets hide the action bar and get a play/pause button, a schedule button and a volume
 * bar. On tablets the volume bar and the hardware volume keys both drive the music stream: the
 * keys move the bar, and the bar's listener writes the volume.
 */
package melbemex.applab.raicesradio.ui;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;

import melbemex.applab.raicesradio.R;
import melbemex.applab.raicesradio.model.Util;

/**
 * Activity that shows some information about the application
 */
public class AboutActivity extends AppCompatActivity implements View.OnClickListener {

    //Audio Manager variable to control device volume
    private AudioManager audioManager;
    //Seek bar control
    private SeekBar volumeControl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        findViewById(R.id.btnWebSite).setOnClickListener(this);
        findViewById(R.id.linealPodcasts).setOnClickListener(this);

        // The phone branch wires up the bottom tabs. Only the tablet branch creates volumeControl,
        // which onKeyDown tests for null to tell the two layouts apart.
        if (!getResources().getBoolean(R.bool.isTablet)) {

            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(getString(R.string.about));
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }

            findViewById(R.id.linealLiveRadio).setOnClickListener(this);
            findViewById(R.id.linealScheduling).setOnClickListener(this);

        } else {

            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }

            ImageButton btnPlayPause = findViewById(R.id.btnPlayPause);
            btnPlayPause.setOnClickListener(this);
            // The icon follows HomeActivity's static playing flag: true shows btn_radio_play and
            // false shows btn_radio_pause, the same pairing HomeActivity uses.
            if (HomeActivity.playing) {
                btnPlayPause.setImageResource(R.drawable.btn_radio_play);
            } else {
                btnPlayPause.setImageResource(R.drawable.btn_radio_pause);
            }

            findViewById(R.id.btnScheduling).setOnClickListener(this);

            ((ImageButton) findViewById(R.id.btnScheduling)).setImageResource(R.drawable.btn_program_o_tablet);

            ((ImageButton) findViewById(R.id.btnRadioInfo)).setImageResource(R.drawable.btn_info_tablet);

            //Manage the volume control stream and the volume bar listener

            setVolumeControlStream(AudioManager.STREAM_MUSIC);

            //Set the seek bar progress
            volumeControl = findViewById(R.id.volumeControl);

            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

            if (audioManager != null) {
                // The bar's range is set to the stream's step count, so one bar step is one volume
                // step; for a stream with 15 steps the bar runs from 0 to 15.
                volumeControl.setMax(audioManager.getStreamMaxVolume(
                        AudioManager.STREAM_MUSIC));
            }

            // Runs before the listener is attached, so showing the current volume does not write
            // it back to the stream.
            setVolumeProgress();

            volumeControl.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    // Every progress change, whether from touch or from onKeyDown, sets the music
                    // stream to the bar's value; flag 0 shows no system volume panel.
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
        }
    }

    /**
     * Set the current device volume in the seekbar control
     */
    private void setVolumeProgress() {
        // Needs both volumeControl and audioManager, so it is only called from the tablet branch.
        volumeControl.setProgress(
                audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.linealPodcasts:
                startActivity(new Intent(this, PodcastListActivity.class));
                break;
            case R.id.btnPlayPause:
                //Check the internet connection, if not available then show an alert message
                if (!Util.isNetworkConnected(this)) {
                    RaicesAlertDialog.
                            newInstance(getString(R.string.app_name),
                                    getString(R.string.not_internet_conexion)).
                            show(getFragmentManager(), "dialog");
                }
                break;
            case R.id.btnWebSite:
                startActivity(
                        new Intent(Intent.ACTION_VIEW, Uri.parse(
                                getString(R.string.url_raices_site))));
                break;
            case R.id.linealScheduling:
                startActivity(new Intent(this, SchedulingActivity.class));
                break;
            // On tablets the schedule button leads to HomeActivity, which holds the schedule list
            // in that layout; on phones the live radio tab leads there too.
            case R.id.btnScheduling:
            case R.id.linealLiveRadio:
                startActivity(new Intent(this, HomeActivity.class));
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar's up arrow, enabled only on phones, behaves like the back key.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onKeyDown(int keycode, KeyEvent e) {

        //The volume bar only exists in the tablet layout
        if (volumeControl == null) {
            return super.onKeyDown(keycode, e);
        }

        int volume;

        switch (keycode) {
            case KeyEvent.KEYCODE_VOLUME_UP:

                // The key moves the bar by one step and the bar's listener applies the new volume;
                // with a maximum of 15 and progress 14, up gives 15 and a further up is ignored.
                volume = volumeControl.getProgress();
                int volumeMax = audioManager.getStreamMaxVolume(
                        AudioManager.STREAM_MUSIC);

                //Max volume has not been reached
                if (volume < volumeMax) {
                    volumeControl.setProgress(volume + 1);
                }

                // Returning true consumes the key, so the system does not also change the volume
                // itself.
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:

                volume = volumeControl.getProgress();

                //The volume is greater than the minimum volume
                if (volume > 0) {
                    // At 0 the press is still consumed but the volume stays at 0.
                    volumeControl.setProgress(volume - 1);
                }

                //The event has been consumed
                return true;
        }

        // Other keys get the default handling.
        return super.onKeyDown(keycode, e);
    }
}
