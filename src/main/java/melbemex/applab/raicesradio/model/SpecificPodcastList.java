/*
 * Holds one podcast episode's title, content, image and file path. The title and content setters
 * reduce HTML to plain text with Jsoup, while the constructor stores them raw. The episode image
 * is kept as a partial value and only becomes a full URL when read.
 */
package melbemex.applab.raicesradio.model;

import org.jsoup.Jsoup;

public class SpecificPodcastList {

    private String post_title;
    private String post_content;
    private String episode_image;
    private String file_path;

    public SpecificPodcastList() {
    }

    public SpecificPodcastList(String post_title, String post_content, String episode_image, String file_path) {
        this.post_title = post_title;
        this.post_content = post_content;
        this.episode_image = episode_image;
        this.file_path = file_path;
    }

    public String getPost_title() {
        return post_title;

    }

    public void setPost_title(String post_title) {
        this.post_title = Jsoup.parse(post_title).text();
    }

    public String getPost_content() {
        return post_content;
    }

    public void setPost_content(String post_content) {
        this.post_content = Jsoup.parse(post_content).text();
    }

    public String getEpisode_image() {
        // Adds a fixed HTTPS host in front of the stored value on every read, so the setter and
        // constructor must get only the part that follows it.
        return "https://episodes.castos.com/" + episode_image;
    }

    public void setEpisode_image(String episode_image) {
        this.episode_image = episode_image;
    }

    public String getFile_path() {
        return file_path;
    }

    public void setFile_path(String file_path) {
        this.file_path = file_path;
    }


}
