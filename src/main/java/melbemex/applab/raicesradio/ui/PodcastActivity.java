/*
 * Shows one podcast: a header with its title, description and image, and below it the list of its
 * episodes, both fetched as JSON over HTTP with Volley. onCreate reads the podcast id from the
 * intent and, when online, starts two GET requests. returnUrlWithToken builds their URLs from the
 * podcasts base URL, that id and the token. PodcastsRequest creates the RequestQueue that
 * PodcastDataRequest then reuses, so the two must run in that order. The episode answer fills the
 * recycler view and either ends the loading state or shows an error alert. The header answer fills
 * the header views, and onDestroy cancels whatever is still pending.
 */
package melbemex.applab.raicesradio.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;

import melbemex.applab.raicesradio.R;
import melbemex.applab.raicesradio.adapters.RecyclerViewAdapter;
import melbemex.applab.raicesradio.model.HeaderPodcastList;
import melbemex.applab.raicesradio.model.PodcastsList;
import melbemex.applab.raicesradio.model.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PodcastActivity extends AppCompatActivity implements View.OnClickListener  {

    private  RecyclerView recyclerView;
    private List<PodcastsList> lstPodcasts;
    private RequestQueue requestQueue;
    private JsonObjectRequest request;

    /**
     * Both are read from string resources in onCreate before any URL is built.
     */
    private String PODCASTS_URL;
    private String EPISODES_ROUTE = "/episodes/";
    private String TOKEN_CASTOS_PODCASTS;
    private String PODCAST_ID = null;

    private TextView podcast_title;
    private TextView podcast_description;

    private ImageView thumbnail;

    private ProgressBar loadingBar;
    private ProgressBar loadingBar2;
    private TextView mTextStatus;
    private ScrollView mScrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_podcast);
        PODCASTS_URL = getString(R.string.podcasts_url);
        TOKEN_CASTOS_PODCASTS = getString(R.string.castos_token);

        Bundle extras = getIntent().getExtras();

        // getInt returns 0 when the extra is missing, which gives the id "0".
        PODCAST_ID = String.valueOf(extras.getInt("PODCAST_ID"));

        findViewById(R.id.linealScheduling).setOnClickListener(this);
        findViewById(R.id.linealLiveRadio).setOnClickListener(this);
        findViewById(R.id.linealPodcasts).setOnClickListener(this);

        if (getSupportActionBar() != null ) {
            getSupportActionBar().setTitle("Podcast");
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }

        podcast_title = findViewById(R.id.podcast_title);
        podcast_description = findViewById(R.id.podcast_description);
        thumbnail = findViewById(R.id.thumbnail);
        loadingBar = findViewById(R.id.progressBarLoading2);
        loadingBar2 = findViewById(R.id.progressBarLoading3);

        // mTextStatus refers to the same view as podcast_description.
        mTextStatus = findViewById(R.id.podcast_description);
        mScrollView = findViewById(R.id.SCROLLER_ID);
        scrollToBottom();

        //If there is not internet connection then show an alert message
        if (Util.isNetworkConnected(this)) {
            // Two independent requests: episodes and podcast header. Each one replaces the request
            // field; both go through the one requestQueue.
            PodcastsRequest();
            PodcastDataRequest();
        } else {
            // Offline no request is made, so the progress bars are hidden.
            showLoading(false);
            RaicesAlertDialog.
                    newInstance(getString(R.string.app_name),
                            getString(R.string.not_internet_conexion)).
                    show(getFragmentManager(), "dialog");
        }

        // Created after the requests are queued, yet still in time: Volley delivers answers on the
        // main thread, which is busy with onCreate until it returns.
        lstPodcasts = new ArrayList<>();
        recyclerView = findViewById(R.id.recyclerviewid);

        ((ImageButton) findViewById(R.id.imgPodcast)).setImageResource(R.drawable.icn_podcast_active);

        ((TextView)findViewById(R.id.txtPodcasts)).
                setTextColor(ContextCompat.getColor(this, R.color.colorTextActive));
    }

    public String returnUrlWithToken(String requestName){
        // Maps a request name to its URL and returns null for any other name. With id 12,
        // "PodcastsRequest" gives PODCASTS_URL + "12/episodes/?token=" + token,
        // "PodcastDataRequest" gives PODCASTS_URL + "12?token=" + token, and "IDRequest" leaves
        // the id out. The base URL is concatenated as is, so it must supply any separator before
        // the id.
        return "IDRequest".equals(requestName)
                ? PODCASTS_URL + "?token=" + TOKEN_CASTOS_PODCASTS
                : "PodcastsRequest".equals(requestName)
                ? PODCASTS_URL + PODCAST_ID + EPISODES_ROUTE + "?token=" + TOKEN_CASTOS_PODCASTS
                : "PodcastDataRequest".equals(requestName)
                ? PODCASTS_URL + PODCAST_ID + "?token=" + TOKEN_CASTOS_PODCASTS
                : null;
    }

    private void scrollToBottom(){
        // Posting defers the scroll until the view has been laid out; it then scrolls to a fixed
        // vertical offset of 33 pixels.
        mScrollView.post(new Runnable() {
            @Override
            public void run() {
                mScrollView.smoothScrollTo(0, 33);
            }
        });
    }

    private void showLoading(Boolean value) {
        // true hides the header and shows both progress bars; false does the reverse.
        if(value){
            podcast_title.setVisibility(View.GONE);
            thumbnail.setVisibility(View.GONE);
            podcast_description.setVisibility(View.GONE);
            loadingBar.setVisibility(View.VISIBLE);
            loadingBar2.setVisibility(View.VISIBLE);
        }else{
            podcast_title.setVisibility(View.VISIBLE);
            thumbnail.setVisibility(View.VISIBLE);
            podcast_description.setVisibility(View.VISIBLE);
            loadingBar.setVisibility(View.GONE);
            loadingBar2.setVisibility(View.GONE);
        }
    }

    private void PodcastsRequest(){

        if(PODCAST_ID!=null){
            String url = returnUrlWithToken("PodcastsRequest");
            request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    JSONArray jPodcast = null;
                    try {
                        // A body without "status" throws to the outer catch, which shows the error
                        // alert.
                        int responseStatus = response.getInt("status");

                        // Checks the "status" field in the body, not the HTTP code. Any other
                        // value ends the loading state with an alert.
                        if(responseStatus == 200){
                            try {
                                jPodcast = response.getJSONArray("data");

                                // Each array element becomes one episode entry, and every entry
                                // gets this podcast's id as post_id.
                                for(int i=0; i<jPodcast.length(); i++){
                                    JSONObject jOnePodcast = jPodcast.getJSONObject(i);
                                    PodcastsList episode = new PodcastsList();
                                    episode.setId(jOnePodcast.getInt("id"));
                                    episode.setPost_title(jOnePodcast.getString("post_title"));
                                    episode.setCreated_at(jOnePodcast.getString("created_at"));
                                    episode.setPost_date(jOnePodcast.getString("post_date"));
                                    episode.setPost_id(PODCAST_ID);
                                    lstPodcasts.add(episode);
                                }
                            } catch (JSONException e) {
                                // A JSONException stops the loop but not the method: the episodes
                                // parsed so far are still shown, and a missing data array shows an
                                // empty list.
                                e.printStackTrace();
                            }

                            SetUpRecyclerview(lstPodcasts);
                            // Only the episode answer ends the loading state; the header answer
                            // never touches the progress bars.
                            showLoading(false);

                        } else {
                            showRequestError();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showRequestError();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("Volley", "Error");
                    // Network and HTTP errors take the same path as a bad status.
                    showRequestError();
                }
            });

            // The queue that PodcastDataRequest uses too; it stops when the screen is destroyed.
            requestQueue = Volley.newRequestQueue(this);
            requestQueue.add(request);
        }

    }

    private void PodcastDataRequest(){

        if(PODCAST_ID!=null) {
            String url = returnUrlWithToken("PodcastDataRequest");
            // Same request shape as PodcastsRequest, but here data is a single object whose title,
            // description and image fill the header.
            request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    JSONObject jPodcast = null;
                    try {

                        int responseStatus = response.getInt("status");

                        // Any status other than 200, a parse error or a network error leaves the
                        // header as the layout has it, with a log entry and no alert.
                        if(responseStatus == 200){
                            jPodcast = response.getJSONObject("data");
                            HeaderPodcastList podcast = new HeaderPodcastList();
                            podcast.setPodcast_title(jPodcast.getString("title"));
                            podcast.setPodcast_description(jPodcast.getString("description"));
                            podcast.setThumbnail(jPodcast.getString("image"));

                            setHeaderData(podcast);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("Volley", "Error");
                }
            });
            // Uses the queue created in PodcastsRequest, so this must be called after it; the two
            // answers may arrive in either order.
            requestQueue.add(request);
        }
    }

    /**
     * The episode request failed, or its body has a status other than 200 or none: the progress
     * bars go and an alert says so.
     */
    private void showRequestError() {
        showLoading(false);
        RaicesAlertDialog.
                newInstance(getString(R.string.app_name),
                        getString(R.string.err_podcasts)).
                show(getFragmentManager(), "dialog");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Offline no queue was made. Answers still on their way are dropped.
        if (requestQueue != null) {
            // The filter accepts every request, so all pending ones are cancelled and their
            // listeners are not called; stop then halts the queue's threads.
            requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
            requestQueue.stop();
        }
    }

    private void setHeaderData(HeaderPodcastList podcastlist) {
        Log.e(podcastlist.toString(),"Data");
        // The text fields are set even while the activity is finishing; only the image load is
        // guarded.
        podcast_description.setText(podcastlist.getPodcast_description());
        podcast_title.setText(podcastlist.getPodcast_title());
        // Glide refuses to start a load for a destroyed activity, so the image is skipped once the
        // activity is finishing.
        if (!this.isFinishing()) {
            Glide.with(this).load(podcastlist.getThumbnail()).into(thumbnail);
        }
    }

    /**
     * Builds a new adapter and layout manager over the given list; called once per successful
     * episode answer.
     */
    private void SetUpRecyclerview(List<PodcastsList> listPodcast) {
        RecyclerViewAdapter recyclerViewAdapter = new RecyclerViewAdapter(this, listPodcast);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(recyclerViewAdapter);
    }

    @Override
    public void onClick(View view) {
        // linealPodcasts is registered too but has no case, so tapping it on this screen does
        // nothing.
        switch (view.getId()) {
            case R.id.linealLiveRadio:
                startActivity(new Intent(this, HomeActivity.class));
                break;
            case R.id.linealScheduling:
                startActivity(new Intent(this, SchedulingActivity.class));
                break;
        }
    }
}
