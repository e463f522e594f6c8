/*
 * Holds the fields of one podcast-list row, which are set one by one through the setters and read
 * back through the getters. Only the title is changed on the way in.
 */
package melbemex.applab.raicesradio.model;

import org.jsoup.Jsoup;

/**
 * One row of a podcast list: a podcast of the catalogue or an episode of a podcast. The title
 * setter reduces the title to plain text.
 */
public class PodcastsList {

    private int id;
    private String post_title;
    private String created_at;
    private String post_date;
    private String post_id;

    public PodcastsList() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPost_title() {
        return post_title;
    }

    public void setPost_title(String post_title) {
        // Jsoup parses the value as HTML and keeps only its text, so tags are dropped and entities
        // become characters. For example, "<b>A &amp; B</b>" is stored as "A & B".
        this.post_title = Jsoup.parse(post_title).text();
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setPost_date(String post_date) {
        this.post_date = post_date;
    }

    public String getPost_id() {
        return post_id;
    }

    public void setPost_id(String post_id) {
        this.post_id = post_id;
    }
}
