/*
 * Lists the available podcasts and links to the other two main screens. onCreate marks the podcast
 * tab active and, when online, queues one Volley request whose URL comes from returnUrlWithToken;
 * offline it shows an alert instead. The response's data.podcast_list object is turned into
 * PodcastsList items and handed to a RecyclerView through PodcastListAdapter. The handled failure
 * paths end in showRequestError, and onDestroy cancels the request and stops its queue.
 */
package melbemex.applab.raicesradio.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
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

import melbemex.applab.raicesradio.R;
import melbemex.applab.raicesradio.adapters.PodcastListAdapter;
import melbemex.applab.raicesradio.model.PodcastsList;
import melbemex.applab.raicesradio.model.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PodcastListActivity extends AppCompatActivity implements View.OnClickListener {
    private JsonObjectRequest request;
    private RequestQueue requestQueue;
    private List<PodcastsList> lstPodcasts;
    private RecyclerView recyclerView;
    private String PODCASTS_URL;
    private String EPISODES_ROUTE = "/episodes/";
    private String TOKEN_CASTOS_PODCASTS;
    private String PODCAST_ID = null;
    private ProgressBar loadingBar;
    private ScrollView mScrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_podcast_list);
        PODCASTS_URL = getString(R.string.podcasts_url);
        TOKEN_CASTOS_PODCASTS = getString(R.string.castos_token);

        // All three tabs get this listener, but onClick handles only live radio and scheduling.
        findViewById(R.id.linealScheduling).setOnClickListener(this);
        findViewById(R.id.linealLiveRadio).setOnClickListener(this);
        findViewById(R.id.linealPodcasts).setOnClickListener(this);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Podcast");
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }

        // Get loadingBar from xml and mScrollView
        loadingBar = findViewById(R.id.progressBarLoading2);
        mScrollView = findViewById(R.id.SCROLLER_ID);
        // Volley delivers the response later on the main thread, so lstPodcasts and recyclerView,
        // set just below, are ready before the response handler uses them.
        if (Util.isNetworkConnected(this)) {
            PodcastsIDRequest();
        } else {
            // Offline no request is made, so the loading bar is hidden.
            showLoading(false);
            RaicesAlertDialog
                    .newInstance(getString(R.string.app_name), getString(R.string.not_internet_conexion))
                    .show(getFragmentManager(), "dialog");
        }

        //List view
        lstPodcasts = new ArrayList<>();
        recyclerView = findViewById(R.id.podcastListRecyclerview);


        ((ImageButton) findViewById(R.id.imgPodcast)).setImageResource(R.drawable.icn_podcast_active);
        ((TextView) findViewById(R.id.txtPodcasts)).setTextColor(ContextCompat.getColor(this, R.color.colorTextActive));

    }

    /**
     * Shows the loading bar for true and removes it from the layout (GONE) for false.
     */
    private void showLoading(Boolean show){
        if (show) {
            loadingBar.setVisibility(View.VISIBLE);
        } else {
            loadingBar.setVisibility(View.GONE);
        }
    }

    private void PodcastsIDRequest(){
        // Shown before queuing; success and every handled failure below hide it again.
        showLoading(true);
        final String url = returnUrlWithToken("IDRequest");

        request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                JSONObject data;
                JSONObject podcastList;
                JSONArray names;
                String value;

                try {
                    int status = response.getInt("status");
                    if (status == 200){
                        try {
                            data = response.getJSONObject("data");
                            // podcast_list maps each podcast id, as a key, to its title; names()
                            // gives the keys, and the loop walks them by index.
                            podcastList = data.getJSONObject("podcast_list");
                            names = podcastList.names();

                            for(int i = 0; i < podcastList.length(); i++){
                                // The key must be numeric for Integer.parseInt, and it is kept
                                // both as the int id and as the post_id string, so {"12":"Voces"}
                                // gives id 12, post_id "12" and title "Voces".
                                String id = names.getString(i);
                                value = podcastList.getString(id);

                                PodcastsList podcasts = new PodcastsList();

                                podcasts.setId(Integer.parseInt(id));
                                podcasts.setPost_title(value);
                                podcasts.setPost_id(id);

                                lstPodcasts.add(podcasts);

                            }

                        } catch (JSONException e) {
                            // A malformed list keeps the entries added so far; the lines after
                            // this catch still show them and hide the loading bar, with no alert.
                            e.printStackTrace();
                        }

                        //Set Up Recyclerview
                        SetUpRecyclerview(lstPodcasts);
                        //Hide Loading
                        showLoading(false);
                    } else {
                        // A body status other than 200 is handled the same way as a network
                        // failure.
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
                showRequestError();
            }
        });
        // The queue is kept so that onDestroy can stop it.
        requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(request);
    }

    /**
     * A failed request, a status other than 200 or a body without one hides the loading bar and
     * says so in an alert.
     */
    private void showRequestError() {
        showLoading(false);
        RaicesAlertDialog
                .newInstance(getString(R.string.app_name), getString(R.string.err_podcasts))
                .show(getFragmentManager(), "dialog");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Offline no queue was made. An answer still on its way is dropped.
        if (requestQueue != null) {
            request.cancel();
            requestQueue.stop();
        }
    }

    /**
     * Builds a fresh adapter over the given list with a LinearLayoutManager, which lays items out
     * vertically by default; it is called once per successful response.
     */
    private void SetUpRecyclerview(List<PodcastsList> lstPodcasts){
        PodcastListAdapter podcastListAdapter = new PodcastListAdapter(this, lstPodcasts);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(podcastListAdapter);
    }

    /**
     * Maps a request kind to its URL: "IDRequest" gives podcasts_url plus the token query, while
     * the other two append PODCAST_ID first, with "/episodes/" added for the episode list; any
     * other kind returns null.
     */
    public String returnUrlWithToken(String requestType){
        String url = null;
        if(requestType == "IDRequest"){
            url = PODCASTS_URL + "?token=" + TOKEN_CASTOS_PODCASTS;
        }else if ( requestType == "PodcastsRequest"){
            url = PODCASTS_URL + this.PODCAST_ID + EPISODES_ROUTE + "?token=" + TOKEN_CASTOS_PODCASTS;
        }else if ( requestType == "PodcastDataRequest"){
            url = PODCASTS_URL + this.PODCAST_ID + "?token=" + TOKEN_CASTOS_PODCASTS;
        }
        return url;
    }

    @Override
    public void onClick(View view) {
        // A tap on the podcasts tab matches no case and does nothing here; the other two tabs
        // start a new activity on each tap.
        switch (view.getId()){
            case R.id.linealLiveRadio:
                startActivity(new Intent(this, HomeActivity.class));
                break;
            case R.id.linealScheduling:
                startActivity(new Intent(this, SchedulingActivity.class));
                break;
        }
    }
}
