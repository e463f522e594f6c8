/*
 * Shows podcasts in a RecyclerView, one row per PodcastsList entry showing only its title, and
 * opens PodcastActivity for the tapped row. The adapter keeps the caller's list and context.
 * onCreateViewHolder attaches the click handler once per holder. The handler looks up the item by
 * the holder's position at the moment of the tap, so a recycled row opens the podcast it currently
 * shows.
 */
package melbemex.applab.raicesradio.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import melbemex.applab.raicesradio.R;
import melbemex.applab.raicesradio.model.PodcastsList;
import melbemex.applab.raicesradio.ui.PodcastActivity;

import java.util.List;
import java.util.Locale;

public class PodcastListAdapter extends RecyclerView.Adapter<PodcastListAdapter.MyViewHolder> {

    public static final Locale LOCALE_MX = new Locale("es", "MX");
    /**
     * Held as passed, not copied; a null list gives zero rows instead of failing.
     */
    private List<PodcastsList> mData;
    private Context mContext;


    public PodcastListAdapter(Context mContext, List<PodcastsList> mData) {
        this.mContext = mContext;
        this.mData = mData;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        LayoutInflater mInflater = LayoutInflater.from(mContext);
        view = mInflater.inflate(R.layout.podcast_list_row_item, parent, false);
        final MyViewHolder viewHolder = new MyViewHolder(view);
        viewHolder.podcasts_list_row_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, PodcastActivity.class);
                // Sends only the podcast id, under the "PODCAST_ID" key, which the receiving
                // screen must read with the same key.
                intent.putExtra("PODCAST_ID", mData.get(viewHolder.getAdapterPosition()).getId());
                mContext.startActivity(intent);

            }
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.podcast_title.setText(mData.get(position).getPost_title());
    }

    @Override
    public int getItemCount() {
        if (mData != null)
            return mData.size();
        else {
            return 0;
        }

    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        LinearLayout podcasts_list_row_container;
        TextView podcast_title;

        public MyViewHolder(View itemView) {
            super(itemView);
            podcasts_list_row_container = itemView.findViewById(R.id.podcasts_list_row_container);
            podcast_title = itemView.findViewById(R.id.podcast_name);
        }
    }
}
