/*
 * Shows one podcast episode, plays it through the instance from Radio.getInstance(), and switches
 * that instance back to the live stream when the user leaves. onCreate resets the player and, when
 * online, fetches the episode JSON with Volley. The response fills the views through
 * setDataToView, which then prepares the audio file. Once the file is prepared, playback starts
 * and a Timer refreshes the progress bar and both time labels through changeText. onDestroy
 * cancels the pending request and the timer, while onBackPressed prepares the live streaming URL
 * again.
 */
package melbemex.applab.raicesradio.ui;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;

import melbemex.applab.raicesradio.R;
import melbemex.applab.raicesradio.adapters.Radio;
import melbemex.applab.raicesradio.model.SpecificPodcastList;
import melbemex.applab.raicesradio.model.Util;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class PodcastEpisode extends AppCompatActivity implements View.OnClickListener {
    private Radio radio;
    private ImageButton btnPlayPause;
    private TextView txtTimeLeft;
    private TextView txtTimeListened;
    private ImageView sp_thumbnail;
    /**
     * Set only in the onPrepared callback and cleared on back; changeText reads it so no position
     * is shown before the player has a file loaded.
     */
    private boolean prepared=false;
    private TextView sp_podcast_title;
    private TextView sp_podcast_description;
    private JsonObjectRequest request;
    private RequestQueue requestQueue;
    private int PODCAST_ID;
    /**
     * Static, so its play state can be read by other classes without an instance; togglePlayPause
     * updates it on each switch.
     */
    public static boolean playing;
    private ProgressBar PBPodcast;

    private String PODCASTS_URL;
    private String EPISODES_ROUTE = "/episodes/";
    private String TOKEN_CASTOS_PODCASTS;
    /**
     * Podcast id from the intent extra "PODCASTS_CASTO_ID", placed before the episodes route in
     * the request URL.
     */
    private String PODCAST_CASTO_ID = null;
    private AudioManager audioManager;
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.podcast_episode);
        PODCASTS_URL = getString(R.string.podcasts_url);
        TOKEN_CASTOS_PODCASTS = getString(R.string.castos_token);

        //Get Intent
        PODCAST_ID = getIntent().getExtras().getInt("PODCAST_ID");
        // Both extras are read without a check, so the caller must start this screen with a bundle
        // holding the episode id as an int and the podcast id as a string.
        PODCAST_CASTO_ID = getIntent().getExtras().getString("PODCASTS_CASTO_ID");

        if(getSupportActionBar() != null){
            getSupportActionBar().setTitle("Episodio");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The player is reset before the network check, so whatever it was playing stops even when
        // offline and no episode will load.
        initRadio();
        // Offline, none of the views below are looked up and no request is queued, so their fields
        // stay null; only the alert is shown.
        if (Util.isNetworkConnected(this)) {
            //request to Api
            PodcastsRequest();

            //init elements
            btnPlayPause = findViewById(R.id.btnPlayPause);
            txtTimeLeft = findViewById(R.id.txtTimeLeft);
            txtTimeListened = findViewById(R.id.txtTimeListened);
            sp_thumbnail = findViewById(R.id.sp_thumbnail);
            sp_podcast_title = findViewById(R.id.sp_podcast_title);
            sp_podcast_description = findViewById(R.id.sp_podcast_description);
            btnPlayPause.setOnClickListener(this);

            //progressbar
            PBPodcast = findViewById(R.id.PBPodcast);

            //buttons move
            findViewById(R.id.btnJumpBackWard).setOnClickListener(this);
            findViewById(R.id.btnJumpFoward).setOnClickListener(this);
        } else {
            RaicesAlertDialog
                    .newInstance(getString(R.string.app_name), getString(R.string.not_internet_conexion))
                    .show(getFragmentManager(), "dialog");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Restores the live stream after leaving: prepared is cleared so a later timer tick shows
        // nothing, the player is reset, and the streaming URL from resources starts as soon as it
        // is prepared.
        super.onBackPressed();
        prepared = false;
        radio.reset();
        radio.prepareMediaPlayer(getString(R.string.streaming_url), new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                radio.start();
            }
        });
    }

    /**
     * Only "PodcastsRequest" yields a URL, built as podcasts_url + podcast id + "/episodes/" +
     * episode id + "?token=" + token; podcast id 7 and episode 42 give a path ending in
     * 7/episodes/42 followed by the token query. Any other type returns null.
     */
    public String returnUrlWithToken(String requestType){
        String url = null;
        if( requestType == "PodcastsRequest"){
            url = PODCASTS_URL + this.PODCAST_CASTO_ID + EPISODES_ROUTE + PODCAST_ID + "?token=" + TOKEN_CASTOS_PODCASTS;
        }
        return url;
    }

    private void PodcastsRequest(){
        //aqui se le pasa el valor de la url de donde se guarda idPodcast
        final String url = returnUrlWithToken("PodcastsRequest");

        if(url != null){
            request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // The body carries its own status field; only 200 goes on to be parsed,
                        // and any other value is dropped without a message.
                        int status = response.getInt("status");
                        if (status == 200){
                            JSONObject data;
                            JSONObject file;

                            try {
                                // Title, content and image come from data, and the audio path
                                // comes from data.file; a missing key stops the parse before
                                // setDataToView, so no view is filled and nothing plays.
                                data = response.getJSONObject("data");
                                file = data.getJSONObject("file");

                                SpecificPodcastList specificPodcastList = new SpecificPodcastList();

                                specificPodcastList.setPost_title(data.getString("post_title"));
                                specificPodcastList.setPost_content(data.getString("post_content"));
                                specificPodcastList.setFile_path(file.getString("file_path"));
                                specificPodcastList.setEpisode_image(data.getString("episode_image"));


                                setDataToView(specificPodcastList);


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }



                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network or HTTP failures are only logged; the screen stays empty and no
                    // alert is shown.
                    Log.e("Volley","Error");
                }
            });


        }
        // A new queue is made on each call and kept so that onDestroy can stop it.
        requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(request);
    }

    private void setDataToView(SpecificPodcastList specificPodcastList){
        sp_podcast_title.setText(specificPodcastList.getPost_title());
        sp_podcast_description.setText(specificPodcastList.getPost_content());

        // Glide loads the episode image URL into the thumbnail view without blocking this
        // callback.
        Glide
                .with(PodcastEpisode.this)
                .load(specificPodcastList.getEpisode_image())
                .into(sp_thumbnail);
        // The audio is prepared last, so the text and image are set before playback can start.
        prepareMediaPlayer(specificPodcastList.getFile_path());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnPlayPause:
                togglePlayPause();
                break;
            case R.id.btnJumpBackWard:
                // Positions are milliseconds, as changeText divides them by 1000, so back jumps 10
                // s and forward jumps 30 s from the current point.
                radio.seekTo(radio.getCurrentPosition()-10000);
                break;
            case R.id.btnJumpFoward:
                radio.seekTo(radio.getCurrentPosition()+30000);
                break;
        }
    }

    private void initRadio() {
        // This is the same instance that onBackPressed later prepares with the live stream, so
        // playback moves between screens on one player.
        radio = Radio.getInstance();
        radio.reset();
    }

    private void togglePlayPause() {
        // Pausing sets the pause image and starting sets the play image; offline, starting is
        // skipped and both the state and the icon stay unchanged.
        if (radio.isPlaying()) {
            radio.pause();
            playing = false;
            btnPlayPause.setImageResource(R.drawable.btn_radio_pause);
        } else {
            if (Util.isNetworkConnected(this)) {
                radio.start();
                playing = true;
                btnPlayPause.setImageResource(R.drawable.btn_radio_play);
            }
        }
    }

    /**
     * Prepares the radio streaming. When prepare finish, it calls the listener PlayPause
     * that starts de streaming
     */
    private void prepareMediaPlayer(String url) {
        radio.prepareMediaPlayer(url, new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Set first, so the timer's first tick, scheduled with no delay, already finds the
                // player ready.
                prepared = true;
                // The player has just been prepared and is not playing yet, so this takes the
                // start branch as long as the device is online.
                togglePlayPause();
                // Max and progress are both in milliseconds, so the bar fills as the position
                // reaches the duration.
                PBPodcast.setMax(radio.getDuration());
                TimerTask timerTask = new TimerTask() {
                    @Override
                    public void run() { // Updates the progress bar and the time-left and time-listened TextViews.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {


                                changeText();
                            }
                        });

                    }
                };
                // Fires every 1 ms until the screen is destroyed. Each tick posts changeText to the UI
                // thread, because views may only be changed there.
                timer = new Timer();
                timer.schedule(timerTask, 0, 1);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Offline no queue was made, and the timer starts only once the episode is prepared. An
        // answer still on its way is dropped, so nothing is shown or played for a gone screen.
        if (requestQueue != null) {
            request.cancel();
            requestQueue.stop();
        }
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Does nothing until prepared; after that it sets the bar's progress and both labels from the
     * current position and the duration.
     */
    public void changeText() {

        if(prepared) {
            PBPodcast.setProgress(radio.getCurrentPosition());
            String timeListened = maskSecondsToMinutes(radio.getCurrentPosition()/1000);
            // Time left is the duration minus the position in whole seconds, with a leading minus;
            // a duration of 180000 and a position of 65000 give 115 s, shown as "-01:55".
            String TimeLeft = "-"+maskSecondsToMinutes((radio.getDuration() - radio.getCurrentPosition())/1000);


            txtTimeLeft.setText(TimeLeft);
            txtTimeListened.setText(timeListened);


        }
    }

    public String maskSecondsToMinutes (int seconds){
        // Splits the seconds by 60, so 125 gives "02:05"; minutes are not capped, so 3725 gives
        // "62:05", and %02d pads single digits.
        int time_in_minutes = seconds/60;
        int time_in_seconds = seconds % 60;

        return String.format("%02d", time_in_minutes)  + ":" + String.format("%02d", time_in_seconds);
    }
}
