/*
 * Holds a podcast's header data: title, description and thumbnail reference. The setters pass the
 * title and description through Jsoup and keep only the extracted text, dropping markup. The
 * constructor stores all three values exactly as passed.
 */
package melbemex.applab.raicesradio.model;

import org.jsoup.Jsoup;

public class HeaderPodcastList {

    private String podcast_title;
    private String podcast_description;
    private String thumbnail;

    public HeaderPodcastList() {
    }

    public HeaderPodcastList(String podcast_title, String podcast_description, String thumbnail) {
        this.podcast_title = podcast_title;
        this.podcast_description = podcast_description;
        this.thumbnail = thumbnail;
    }

    public String getPodcast_title() {
        return podcast_title;

    }

    public void setPodcast_title(String podcast_title) {
        this.podcast_title = Jsoup.parse(podcast_title).text();
    }

    public String getPodcast_description() {
        return podcast_description;
    }

    public void setPodcast_description(String podcast_description) {
        this.podcast_description = Jsoup.parse(podcast_description).text();
    }

    public String getThumbnail() {
        return thumbnail;
    }

    /**
     * Stored as given, unlike the two text setters.
     */
    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }
}
