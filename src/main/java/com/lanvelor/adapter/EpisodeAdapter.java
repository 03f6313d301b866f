/*
 * Feeds episodes to TextItemAdapter through its hooks: getText gives the number, isMarked marks
 * the pressed item, and onItemClicked passes a click's position to the PositionListener. The owner
 * moves selectedPosition and pressedPosition itself through the setters.
 */
package com.lanvelor.adapter;

import android.view.View;

import app.focus.PositionListener;

import com.lanvelor.R;
import com.lanvelor.model.DramaDetailBean;

import java.util.List;

/**
 * The episode row of one page: each item shows its episode number. Focus moves the selection; the
 * pressed episode stays highlighted while focus is in another row.
 */
public class EpisodeAdapter extends TextItemAdapter {
    private List<DramaDetailBean.VideoInfosDTO> episodes;
    private PositionListener clickListener;
    /**
     * -1 marks no item, since no position equals it.
     */
    private int pressedPosition = -1;

    public EpisodeAdapter(List<DramaDetailBean.VideoInfosDTO> episodes) {
        super(R.layout.item_focus_text);
        this.episodes = episodes;
    }

    public void setEpisodes(List<DramaDetailBean.VideoInfosDTO> episodes) {
        this.episodes = episodes;
        notifyDataSetChanged();
    }

    public DramaDetailBean.VideoInfosDTO getEpisode(int position) {
        // Positions index the list set last, so a position taken before setEpisodes may point at
        // another episode.
        return episodes.get(position);
    }

    public void setSelectedPosition(int selectedPosition) {
        // Neither this setter nor setPressedPosition refreshes the items; the caller must notify
        // for the change to show.
        this.selectedPosition = selectedPosition;
    }

    /**
     * -1 for none.
     */
    public void setPressedPosition(int pressedPosition) {
        this.pressedPosition = pressedPosition;
    }

    /**
     * Hears the position of a clicked episode.
     */
    public void setOnItemClickListener(PositionListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return episodes.size();
    }

    @Override
    protected String getText(int position) {
        // Shows the episode number from the data, not position + 1.
        return "" + episodes.get(position).getEpisode();
    }

    @Override
    protected boolean isMarked(int position) {
        return position == pressedPosition;
    }

    @Override
    protected void onItemClicked(View view, int position) {
        if (clickListener != null) {
            clickListener.onPositionChanged(position);
        }
    }
}
