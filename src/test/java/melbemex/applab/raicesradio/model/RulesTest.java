/*
 * Pins exact outputs of the small helpers the screens use, including their fallbacks: array
 * lookup, HTML stripping, date reformatting and second-to-clock text.
 */
package melbemex.applab.raicesradio.model;

import melbemex.applab.raicesradio.adapters.RecyclerViewAdapter;
import melbemex.applab.raicesradio.ui.PodcastEpisode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** The rules the schedule and the podcast screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void findIndexGivesFirstMatchOrMinusOne() {
        assertEquals(0, Util.findIndex(Util.daysID, 11));
        assertEquals(6, Util.findIndex(Util.daysID, 10));
        // The value 4 sits at indexes 1 and 2, and the first match wins.
        assertEquals(1, Util.findIndex(new int[]{3, 4, 4}, 4));
        assertEquals(-1, Util.findIndex(Util.daysID, 4));
    }

    @Test
    public void stripHtmlDropsParagraphsAndDecodesDash() {
        assertEquals("A - B", Util.stripHtml("<p>A &#8211; B</p>"));
        // Text without a paragraph is returned as is, so markup outside the handled cases such as
        // <b> survives.
        assertEquals("Raíces <b>", Util.stripHtml("Raíces <b>"));
    }

    @Test
    public void dateFormatterReformatsOrFallsBack() {
        assertEquals("5 mayo 2020", RecyclerViewAdapter.dateFormatter("yyyy-MM-dd hh:mm:ss", "d MMMM yyyy", "2020-05-05 10:30:00"));
        // Empty patterns fall back to a long Spanish form, and input that does not parse comes
        // back unchanged.
        assertEquals("5 de mayo del 2020", RecyclerViewAdapter.dateFormatter("", "", "2020-05-05 10:30:00"));
        assertEquals("not a date", RecyclerViewAdapter.dateFormatter("", "", "not a date"));
    }

    @Test
    public void maskSecondsToMinutesPadsAndKeepsMinutesPastAnHour() {
        PodcastEpisode episode = new PodcastEpisode();
        assertEquals("01:05", episode.maskSecondsToMinutes(65));
        assertEquals("00:00", episode.maskSecondsToMinutes(0));
        // 3725 s is 62 min 5 s, because minutes are never folded into hours.
        assertEquals("62:05", episode.maskSecondsToMinutes(3725));
    }
}
