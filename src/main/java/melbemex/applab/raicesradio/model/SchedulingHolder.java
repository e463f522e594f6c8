/*
 * Plain value holder for one schedule row (image source, hour label, description), read field by
 * field by SchedulingAdapter.
 */
package melbemex.applab.raicesradio.model;

public class SchedulingHolder {
    public String image;
    public String hour;
    public String desc;


    public SchedulingHolder(String image, String hour, String desc) {
        this.image = image;
        this.hour = hour;
        this.desc = desc;

    }
}
