/*
 * Robolectric tests of the schedule screen. The day buttons load that day's programme from the
 * local server and mark the chosen day's icon. An offline start or a failed load shows an alert
 * with a reload button. chooseDay clicks a day and turns the new adapter into "hour desc" strings.
 * It waits past late answers, so a slower earlier request cannot replace the list after it was
 * read.
 */
package melbemex.applab.raicesradio.ui;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;

import melbemex.applab.raicesradio.R;
import melbemex.applab.raicesradio.StandIn;
import melbemex.applab.raicesradio.model.SchedulingHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static melbemex.applab.raicesradio.ui.HomeActivityTest.alertMessage;
import static melbemex.applab.raicesradio.ui.HomeActivityTest.goOffline;
import static melbemex.applab.raicesradio.ui.HomeActivityTest.iconOf;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SchedulingActivityTest {

    @Before
    public void setUp() throws Exception {
        // Starts the server again if the error test stopped it.
        StandIn.ensureRunning();
    }

    /**
     * Clicks a day button and waits for the list that the new fetch builds, then half a second more
     * so that an answer to an earlier load still on its way lands too.
     */
    static List<String> chooseDay(android.app.Activity activity, int dayButton, int listId) throws Exception {
        ListView list = activity.findViewById(listId);
        // The adapter from before the click is kept, so the wait below ends only when a new
        // adapter replaces it.
        ListAdapter before = list.getAdapter();
        activity.findViewById(dayButton).performClick();
        StandIn.await(() -> list.getVisibility() == View.VISIBLE && list.getAdapter() != before);
        // Without this pause, an earlier day's answer arriving after the new list could overwrite
        // it once the rows had been read, and the test would not notice.
        StandIn.settle(500);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each item is a SchedulingHolder, and its hour and desc joined by a space make one
            // row, for example "07:00 - 09:00 Despertar con raíces".
            SchedulingHolder row = (SchedulingHolder) list.getAdapter().getItem(i);
            rows.add(row.hour + " " + row.desc);
        }
        return rows;
    }

    @Test
    public void dayButtonsListThatDaysPostsAndMarkTheChosenDay() throws Exception {
        SchedulingActivity scheduling = Robolectric.buildActivity(SchedulingActivity.class).setup().get();
        ListView list = scheduling.findViewById(R.id.schedulingList);
        // The first load must finish before a day is chosen, so that chooseDay compares against
        // that adapter.
        StandIn.await(() -> list.getAdapter() != null);

        // The last post has no featured image.
        assertEquals(List.of("07:00 - 09:00 Despertar con raíces", "12:00 - 13:00 Voces de la Sierra",
                        "20:00 - 21:00 Noche de trova"),
                chooseDay(scheduling, R.id.imgMon, R.id.schedulingList));
        assertEquals(R.drawable.btn_lunes_o, iconOf(scheduling.findViewById(R.id.imgMon)));

        // Saturday's answer is still on its way when Sunday is chosen.
        scheduling.findViewById(R.id.imgSat).performClick();
        assertEquals(List.of("10:00 - 12:00 Fin de semana musical", "18:00 - 19:00 Domingo de son"),
                chooseDay(scheduling, R.id.imgSun, R.id.schedulingList));
        assertEquals(R.drawable.btn_domingo_o, iconOf(scheduling.findViewById(R.id.imgSun)));
        // Choosing another day turns the earlier day's icon back to its plain drawable.
        assertEquals(R.drawable.btn_lunes, iconOf(scheduling.findViewById(R.id.imgMon)));
    }

    @Test
    public void offlineShowsAlertAndReloadButton() {
        goOffline();
        SchedulingActivity scheduling = Robolectric.buildActivity(SchedulingActivity.class).setup().get();
        assertEquals(scheduling.getString(R.string.not_internet_conexion), alertMessage());
        // Offline, the list is hidden and the reload button is shown in its place.
        assertEquals(View.VISIBLE, scheduling.findViewById(R.id.btnReload).getVisibility());
        assertEquals(View.GONE, scheduling.findViewById(R.id.schedulingList).getVisibility());
    }

    @Test
    public void feedErrorShowsAlertAndReloadFetchesAgain() throws Exception {
        // The server is stopped first, so the screen's first request is refused.
        StandIn.stop();
        SchedulingActivity scheduling = Robolectric.buildActivity(SchedulingActivity.class).setup().get();
        ImageButton reload = scheduling.findViewById(R.id.btnReload);
        // The reload button turning visible marks the end of the failed load.
        StandIn.await(() -> reload.getVisibility() == View.VISIBLE);
        assertEquals(scheduling.getString(R.string.err_scheduling_feed), alertMessage());
        assertEquals(View.GONE, scheduling.findViewById(R.id.progressBarLoading).getVisibility());

        // Starting the server before the tap lets the reload succeed and show the list.
        StandIn.ensureRunning();
        reload.performClick();
        ListView list = scheduling.findViewById(R.id.schedulingList);
        StandIn.await(() -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null);
    }
}
