/*
 * Static helpers and lookup tables shared across screens. The tables hold weekday names, their
 * numeric ids, the button view ids and two sets of button drawables, all ordered Sunday through
 * Saturday so one index picks matching entries in each. findIndex maps a value back to that index.
 * The other helpers check connectivity, show a toast and strip HTML from text.
 */
package melbemex.applab.raicesradio.model;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.Html;
import android.widget.Toast;

import melbemex.applab.raicesradio.R;

import org.jsoup.Jsoup;

public final class Util {

    public static String[] days = {"domingo", "lunes", "martes", "miercoles", "jueves", "viernes", "sabado"};
    /**
     * Parallel to days: findIndex(daysID, 5) returns 1, which selects "lunes", R.id.imgMon and the
     * Monday drawables.
     */
    public static int[] daysID = {11, 5, 6, 7, 8, 9, 10};
    public static int[] idsBtnWeekDays = {R.id.imgSun, R.id.imgMon, R.id.imgTue, R.id.imgWed, R.id.imgThur, R.id.imgFri, R.id.imgSat};
    /**
     * Row 0 holds the plain drawables and row 1 the "_o" variants; the second index is the
     * weekday, as in days.
     */
    public static int[][] btnImgsWeeks = {
            {
                    R.drawable.btn_domingo, R.drawable.btn_lunes, R.drawable.btn_martes,
                    R.drawable.btn_miercoles, R.drawable.btn_jueves, R.drawable.btn_viernes,
                    R.drawable.btn_sabado

            },
            {
                    R.drawable.btn_domingo_o, R.drawable.btn_lunes_o, R.drawable.btn_martes_o,
                    R.drawable.btn_miercoles_o, R.drawable.btn_jueves_o, R.drawable.btn_viernes_o,
                    R.drawable.btn_sabado_o
            }};

    // prevent instantiation
    private Util() {

    }


    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // A missing ConnectivityManager and no active network both count as not connected.
        NetworkInfo activeNetwork = cm != null ? cm.getActiveNetworkInfo() : null;
        return activeNetwork != null
                && activeNetwork.isConnectedOrConnecting();
    }

    public static void showToast(Context context, String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }

    /**
     * Linear scan that returns the first matching index, or -1 when t is absent or arr is empty.
     */
    public static int findIndex(int arr[], int t) {
        int len = arr.length;
        for (int i = 0; i < len; i++) {
            if (arr[i] == t) return i;
        }
        return -1;
    }

    /**
     * From API 16 on, the input is escaped first, so only <p>, </p> and &#8211; are removed or
     * converted. Jsoup then decodes the escaped text, so any other tags come back as literal text.
     * Example: "<p>A &#8211; B</p>" becomes "A - B".
     */
    public static String stripHtml(String html) {
        // Html.escapeHtml exists only from API 16, so older devices pass the raw string to Jsoup,
        // which parses tags out instead of keeping them as text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return Jsoup.parse(Html.escapeHtml(html).replace("&lt;p&gt;", "")
                    .replace("&lt;/p&gt;", "").replace("&amp;#8211;", "-")).text();
        } else {
            return Jsoup.parse(html.replace("&lt;p&gt;", "")
                    .replace("&lt;/p&gt;", "").replace("&amp;#8211;", "-")).text();
        }
    }


}
