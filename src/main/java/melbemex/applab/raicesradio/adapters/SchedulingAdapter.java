/*
 * Fills a ListView with schedule entries from SchedulingHolder items. Each row shows a producer
 * image that Ion loads asynchronously, an hour label and a description. The row layout depends on
 * the tablet flag, so setDevice must be called before rows are created, because recycled views
 * keep the layout they were first inflated with.
 */
package melbemex.applab.raicesradio.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;

import melbemex.applab.raicesradio.R;
import melbemex.applab.raicesradio.model.SchedulingHolder;

import java.util.ArrayList;

public class SchedulingAdapter extends ArrayAdapter<SchedulingHolder> {
    private boolean tablet = false;

    public SchedulingAdapter(Context context, ArrayList<SchedulingHolder> model) {
        super(context, 0, model);
    }

    public void setDevice(boolean _tablet) {
        tablet = _tablet;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View item = convertView;
        SchedulingHolder holder = getItem(position);
        // Inflates only when there is no view to reuse; otherwise the recycled row's widgets are
        // overwritten below.
        if (item == null) {
            item = LayoutInflater.from(getContext()).
                    inflate((tablet ? R.layout.scheduling_listview_tablet : R.layout.scheduling_listview), null);
        }

        if (holder != null) {
            ImageView img = item.findViewById(R.id.imgProducer);
            Ion.with(img).load(holder.image);
            TextView nameLabel = item.findViewById(R.id.txtHour);
            nameLabel.setText(holder.hour);

            TextView desc = item.findViewById(R.id.txtDesc);
            desc.setText(holder.desc);
        }
        return item;
    }
}
