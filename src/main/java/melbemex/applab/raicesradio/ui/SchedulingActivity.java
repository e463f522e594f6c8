/*
 * Shows the broadcast schedule for one weekday, starting with today, and switches days from a row
 * of buttons. changeDay highlights the chosen day and, when online, loads a JSON array of posts
 * with Ion, keeping only posts whose categories include that day's id. Each kept post becomes a
 * SchedulingHolder with a thumbnail URL and a stripped title and excerpt, shown through a
 * SchedulingAdapter. The schedulingFeed field marks the latest load, so an answer from an earlier
 * load is ignored. Offline, failed and empty loads hide the list and show the reload button.
 */
package melbemex.applab.raicesradio.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import melbemex.applab.raicesradio.R;
import melbemex.applab.raicesradio.adapters.SchedulingAdapter;
import melbemex.applab.raicesradio.model.SchedulingHolder;
import melbemex.applab.raicesradio.model.Util;

import java.util.ArrayList;
import java.util.Calendar;

public class SchedulingActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Replaced by a new list on each changeDay call; the callback compares its captured list with
     * this field to tell whether it still belongs to the latest load.
     */
    private ArrayList<SchedulingHolder> schedulingFeed;
    private ListView schedulingList;
    /**
     * Index from 0 to 6 into the Util day arrays; it must be set before changeDay, which reads it
     * at once.
     */
    private int daySelected = -1;
    private ImageButton refreshButton;
    private ProgressBar loadingBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scheduling);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.scheduling_text));
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }

        loadingBar = findViewById(R.id.progressBarLoading);
        schedulingList = findViewById(R.id.schedulingList);
        refreshButton = findViewById(R.id.btnReload);
        refreshButton.setOnClickListener(this);
        ((ImageButton) findViewById(R.id.imgScheduling)).setImageResource(R.drawable.icn_programacion_o);
        ((TextView) findViewById(R.id.txtScheduling)).setTextColor(ContextCompat.getColor(this, R.color.colorTextActive));

        findViewById(R.id.linealLiveRadio).setOnClickListener(this);
        findViewById(R.id.linealPodcasts).setOnClickListener(this);

        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so Sunday maps to 0 and Saturday
        // to 6.
        daySelected = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;

        // Every weekday button shares this listener, and the Util arrays indexed by daySelected
        // must hold at least seven entries.
        for (int btnWeekDay: Util.idsBtnWeekDays){
            findViewById(btnWeekDay).setOnClickListener(this);
        }

        // The first load shows today's schedule.
        changeDay();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linealLiveRadio:
                startActivity(new Intent(this, HomeActivity.class));
                break;
            case R.id.linealPodcasts:
                startActivity(new Intent(this, PodcastListActivity.class));
                break;
            case R.id.btnReload:
                // Reload repeats the load for the day already selected.
                changeDay();
                break;

            //Event for each day
            case R.id.imgMon:
            case R.id.imgTue:
            case R.id.imgWed:
            case R.id.imgThur:
            case R.id.imgFri:
            case R.id.imgSat:
            case R.id.imgSun:
                ((ImageButton) findViewById(Util.idsBtnWeekDays[daySelected]))
                        .setImageResource(Util.btnImgsWeeks[0][daySelected]);
                // By this point the previous day's button shows its row 0 image from btnImgsWeeks;
                // daySelected moves to the index Util.findIndex gives for the tapped button, and
                // changeDay then gives that button its row 1 image.
                daySelected = Util.findIndex(Util.idsBtnWeekDays, v.getId());
                changeDay();
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_information, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // The information item opens AboutActivity, and the home case handles the up arrow by
            // going back.
            case R.id.itemInformation:
                startActivity(new Intent(this, AboutActivity.class));
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void changeDay() {
        ((ImageButton) findViewById(Util.idsBtnWeekDays[daySelected]))
                .setImageResource(Util.btnImgsWeeks[1][daySelected]);

        schedulingFeed = new ArrayList<>();
        final ArrayList<SchedulingHolder> feed = schedulingFeed;

        //check if internet is connected
        if (!Util.isNetworkConnected(this)) {

            // Offline, the list and the loading bar are hidden and the reload button is offered,
            // so the user can retry once connected.
            loadingBar.setVisibility(View.GONE);
            schedulingList.setVisibility(View.GONE);
            refreshButton.setVisibility(View.VISIBLE);

            RaicesAlertDialog.newInstance(getString(R.string.app_name),
                    getString(R.string.not_internet_conexion))
                    .show(getFragmentManager(), "dialog");

        } else {

            // Only the loading bar shows while the request runs; the callback decides whether the
            // list or the reload button follows.
            loadingBar.setVisibility(View.VISIBLE);
            schedulingList.setVisibility(View.GONE);
            refreshButton.setVisibility(View.GONE);

            //url link
            Ion.with(this)
                    .load(getString(R.string.scheduling_feed_url))
                    .asJsonArray()
                    .setCallback(new FutureCallback<JsonArray>() {
                        @Override
                        public void onCompleted(Exception e, JsonArray result) {
                            // A later day tap or reload started another load: this answer is stale.
                            if (feed != schedulingFeed) {
                                return;
                            }
                            // A failed load leaves the list hidden, since it was hidden when the
                            // load began, and offers reload along with an error alert.
                            if (e != null) {
                                loadingBar.setVisibility(View.GONE);
                                refreshButton.setVisibility(View.VISIBLE);
                                RaicesAlertDialog.newInstance(getString(R.string.app_name),
                                        getString(R.string.err_scheduling_feed))
                                        .show(getFragmentManager(), "dialog");
                                return;
                            }

                            // An empty array hides the loading bar and offers reload; the list
                            // stays hidden.
                            if (result.size() > 0) {
                                loadingBar.setVisibility(View.GONE);
                                schedulingList.setVisibility(View.VISIBLE);

                                JsonObject itemPost;
                                JsonObject dataExcerpt;
                                JsonObject dataTitle;
                                JsonArray categories;
                                boolean itemHasCategory;
                                JsonObject imgData;
                                String thumbnailUrl;

                                for (int i = 0, lenPost = result.size(); i < lenPost; i++) {
                                    itemPost = result.get(i).getAsJsonObject();
                                    // Every post must carry a categories array of numeric ids, and
                                    // a post is kept if any id equals Util.daysID[daySelected];
                                    // with a day id of 5, categories [3, 5] keep the post and [3]
                                    // drops it.
                                    categories = itemPost.get("categories").getAsJsonArray();
                                    itemHasCategory = false;

                                    for (int j = 0, lenCat = categories.size(); j < lenCat; j++) {
                                        // daySelected is read when the answer arrives; the stale
                                        // check above ensures it still matches the day this load
                                        // was started for.
                                        if (categories.get(j).getAsInt() == Util.daysID[daySelected]) {
                                            itemHasCategory = true;
                                            break;
                                        }
                                    }

                                    if (itemHasCategory) {
                                        dataExcerpt = itemPost.get("excerpt").getAsJsonObject();
                                        dataTitle = itemPost.get("title").getAsJsonObject();

                                        // The thumbnail is at
                                        // better_featured_image.media_details.sizes.thumbnail.source_url.
                                        // A post without one is listed without an image.
                                        try {
                                            imgData = itemPost.get("better_featured_image").getAsJsonObject()
                                                    .get("media_details").getAsJsonObject().get("sizes").getAsJsonObject()
                                                    .get("thumbnail").getAsJsonObject();
                                            thumbnailUrl = imgData.get("source_url").getAsString();
                                        } catch (NullPointerException | IllegalStateException missing) {
                                            thumbnailUrl = null;
                                        }

                                        // The title and excerpt are trimmed and passed through
                                        // Util.stripHtml, and the thumbnail may be null.
                                        schedulingFeed.add(new SchedulingHolder(
                                                thumbnailUrl,
                                                Util.stripHtml(dataExcerpt.get("rendered").getAsString().trim()),
                                                Util.stripHtml(dataTitle.get("rendered").getAsString().trim())
                                        ));
                                    }
                                }

                                // When posts exist but none match the day, the adapter gets an
                                // empty list, so the visible list shows nothing and no reload
                                // button appears.
                                SchedulingAdapter adapter = new SchedulingAdapter(SchedulingActivity.this, schedulingFeed);
                                // The adapter is told whether the device is a tablet, from the
                                // boolean resource isTablet.
                                adapter.setDevice(getResources().getBoolean(R.bool.isTablet));

                                schedulingList.setAdapter(adapter);
                            } else {
                                loadingBar.setVisibility(View.GONE);
                                refreshButton.setVisibility(View.VISIBLE);
                            }
                        }
                    });
        }
    }
}
