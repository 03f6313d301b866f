/*
 * Turns a duration in milliseconds into a list of 10-second slots and binds each slot to a time
 * label and the thumbnail image. setDuration is the call that refreshes the list.
 */
package com.lanvelor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvelor.R;
import com.lanvelor.util.ImageLoader;

import java.util.Locale;

/**
 * Seek-thumbnail strip of the player: one thumbnail per 10 s of the video, labelled with its time.
 * A duration of 0 or less means unknown, and the strip is then empty.
 */
public class CoverAdapter extends RecyclerView.Adapter<CoverAdapter.CoverViewHolder> {
    private String thumbs;
    private long duration;

    public void setThumbs(String thumbs) {
        // No refresh here; set thumbs before setDuration so that its rebind uses them.
        this.thumbs = thumbs;
    }

    public void setDuration(long duration) {
        this.duration = duration;
        notifyDataSetChanged();
    }

    public long getDuration() {
        return duration;
    }

    @Override
    public int getItemCount() {
        // Only whole 10-second steps count: 95000 ms gives 9 items, the last labelled 01:20, and
        // the last 5 s get no item.
        return duration <= 0 ? 0 : (int) (duration / 10000);
    }

    @NonNull
    @Override
    public CoverViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CoverViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cover, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CoverViewHolder holder, int position) {
        long seconds = position * 10L;
        // Minutes are not wrapped into hours: position 370 is 3700 s and shows 61:40. Locale.US
        // keeps the digits ASCII.
        holder.timeView.setText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
        // Every item loads the same thumbs image.
        ImageLoader.loadImage(holder.itemView.getContext(), holder.thumbView, thumbs, R.drawable.default_poster);
    }

    static class CoverViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbView;
        TextView timeView;

        CoverViewHolder(View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(R.id.cover_thumb);
            timeView = itemView.findViewById(R.id.cover_time);
        }
    }
}
