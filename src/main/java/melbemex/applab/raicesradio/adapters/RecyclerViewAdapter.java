/*
 * Lists podcast episodes in a RecyclerView, each row showing a title and a creation date
 * reformatted for Spanish (Mexico) and uppercased. Tapping a row opens PodcastEpisode with the
 * item's id and post id as extras. The static dateFormatter does the date conversion and can be
 * called from elsewhere. When parsing fails, it returns the raw input string instead.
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
import melbemex.applab.raicesradio.ui.PodcastEpisode;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.MyViewHolder> {

    public static final Locale LOCALE_MX = new Locale("es", "MX");
    /**
     * Not copied; a null list yields zero rows.
     */
    private List<PodcastsList> mData;
    private Context mContext;


    public RecyclerViewAdapter(Context mContext, List<PodcastsList> mData) {
        this.mContext = mContext;
        this.mData = mData;
    }

    /**
     * Parses inputDate with inputFormat and prints it again with outputFormat, both in the es-MX
     * locale. An empty format string selects the default set below. Any exception, including a
     * parse failure, is printed and the unchanged inputDate is returned, so a bad date shows as
     * its raw text.
     */
    public static String dateFormatter(String inputFormat, String outputFormat, String inputDate) {

        if (inputFormat.isEmpty()) {
            inputFormat = "yyyy-MM-dd hh:mm:ss";
        }

        if (outputFormat.isEmpty()) {
            outputFormat = "d 'de' MMMM 'del' yyyy";
        }

        try {
            SimpleDateFormat formatter = new SimpleDateFormat(outputFormat, LOCALE_MX);
            SimpleDateFormat inputParser = new SimpleDateFormat(inputFormat, LOCALE_MX);
            return formatter.format(inputParser.parse(inputDate));
        } catch (Exception e) {
            System.out.println("dateFormatter(): " + e.getMessage());
        }
        return inputDate;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        LayoutInflater mInflater = LayoutInflater.from(mContext);
        view = mInflater.inflate(R.layout.podcast_row_item, parent, false);
        final MyViewHolder viewHolder = new MyViewHolder(view);
        viewHolder.podcasts_row_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, PodcastEpisode.class);
                // Both extras come from the row at the holder's position at tap time, not the
                // position it had when created.
                intent.putExtra("PODCAST_ID", mData.get(viewHolder.getAdapterPosition()).getId());
                intent.putExtra("PODCASTS_CASTO_ID", mData.get(viewHolder.getAdapterPosition()).getPost_id());
                mContext.startActivity(intent);
            }
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        String created_at = mData.get(position).getCreated_at();
        final String formattedDate;
        // Example: "2021-03-05 10:30:00" parses and formats as "5 marzo 2021", which the next
        // lines show as "5 MARZO 2021".
        formattedDate = dateFormatter("yyyy-MM-dd hh:mm:ss", "d MMMM yyyy", created_at);
        holder.podcast_title.setText(mData.get(position).getPost_title());
        holder.podcast_create_at.setText(formattedDate.toUpperCase());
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
        LinearLayout podcasts_row_container;
        TextView podcast_title;
        TextView podcast_create_at;

        public MyViewHolder(View itemView) {
            super(itemView);
            podcasts_row_container = itemView.findViewById(R.id.podcasts_row_container);
            podcast_title = itemView.findViewById(R.id.podcast_name);
            podcast_create_at = itemView.findViewById(R.id.podcast_date);
        }
    }
}
