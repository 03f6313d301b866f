/*
 * Shared builder for drama items: create inflates item_drama into DramaAdapter's holder, and bind
 * sets the listeners, badges, title, rating and poster for one NewDramaInfo. Each bind overwrites
 * every listener and every visible state, so a recycled holder carries nothing from its previous
 * item. title decodes the localized album title with org.json and falls back to the plain name.
 */
package com.lanvelor.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanvelor.R;
import com.lanvelor.activity.NewFilmDetailActivity;
import com.lanvelor.model.NewDramaInfo;
import com.lanvelor.util.FocusUtils;
import com.lanvelor.util.ImageLoader;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One drama item (layout item_drama, DramaAdapter's holder) for every list of dramas other than
 * DramaAdapter itself: the item is bound, focused and clicked the way DramaAdapter does it.
 */
final class DramaItemBinder {

    /**
     * No instances; every member is static.
     */
    private DramaItemBinder() {
    }

    static DramaAdapter.DramaViewHolder create(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_drama, parent, false);
        return new DramaAdapter.DramaViewHolder(view);
    }

    /**
     * Fills the item and sets its listeners: focus gives the marquee title, the light sweep and
     * the focus look, then calls focusListener (may be null); a click opens the detail screen.
     */
    static void bind(Context context, DramaAdapter.DramaViewHolder holder, NewDramaInfo dramaInfo,
                     View.OnFocusChangeListener focusListener) {
        // Replaced on every bind, so it always calls the focus listener of the latest bind.
        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    holder.titleView.setSelected(true);
                    holder.titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    holder.lightingView.startLighting();
                } else {
                    holder.titleView.setSelected(false);
                    // END ellipsis cuts the title again once the marquee stops.
                    holder.titleView.setEllipsize(TextUtils.TruncateAt.END);
                }
                FocusUtils.onFocusChange(v, hasFocus);
                if (focusListener != null) {
                    focusListener.onFocusChange(v, hasFocus);
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail screen gets the whole item, plus its content id as a string.
                Intent intent = new Intent(context, NewFilmDetailActivity.class);
                // Lets startActivity work when context is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("dramaInfo", dramaInfo);
                intent.putExtra("contentId", "" + dramaInfo.getContentId());
                context.startActivity(intent);
            }
        });

        // Every badge is set both ways, because holders are recycled.
        holder.resolutionBadge.setVisibility(dramaInfo.getResolution() == 1080 ? View.VISIBLE : View.GONE);
        holder.msubBadge.setVisibility(dramaInfo.getMsub() != 0 ? View.VISIBLE : View.GONE);
        holder.mtrackBadge.setVisibility(dramaInfo.getMtrack() != 0 ? View.VISIBLE : View.GONE);
        if (dramaInfo.getDolby() != 0) {
            Drawable dolbyIcon = context.getResources().getDrawable(R.drawable.icon_dolby);
            int size = (int) context.getResources().getDimension(R.dimen.view_dimen_18);
            // setCompoundDrawables draws with the drawable's own bounds, so they must be set: a
            // square view_dimen_18 on each side.
            dolbyIcon.setBounds(0, 0, size, size);
            holder.titleView.setCompoundDrawables(dolbyIcon, null, null, null);
        } else {
            // Cleared for items without Dolby, or a recycled holder would keep the icon.
            holder.titleView.setCompoundDrawables(null, null, null, null);
        }

        holder.titleView.setText(title(dramaInfo));

        // Cut, not rounded: "8.75" shows as "8.7".
        String rating = dramaInfo.getRating();
        if (!TextUtils.isEmpty(rating)) {
            // Ratings of 3 characters or fewer show as they are: "9" stays "9", and "10.0" shows
            // as "10.".
            holder.ratingView.setText(rating.length() > 3 ? rating.substring(0, 3) : rating);
            holder.ratingView.setVisibility(View.VISIBLE);
        } else {
            holder.ratingView.setVisibility(View.GONE);
        }

        // Without a poster the fanart is shown whole.
        if (!TextUtils.isEmpty(dramaInfo.getPosterpath())) {
            holder.poster.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoader.loadImage(context, holder.poster, dramaInfo.getPosterpath(), R.drawable.default_poster);
        } else {
            holder.poster.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // The placeholder changes too: default_fanart instead of default_poster.
            ImageLoader.loadImage(context, holder.poster, dramaInfo.getFanartpath(), R.drawable.default_fanart);
        }
    }

    /**
     * The album title is a JSON array of {locale, str}: the entry of the device language (its
     * first element when it is itself an array), else the plain name.
     */
    private static String title(NewDramaInfo dramaInfo) {
        try {
            Map<String, String> titles = new HashMap<>();
            // A malformed title throws JSONException here and falls back to the name.
            JSONArray namesArray = new JSONArray(dramaInfo.getAlbumTitle());
            for (int i = 0; i < namesArray.length(); i++) {
                JSONObject namesObject = namesArray.getJSONObject(i);
                // A repeated locale keeps its last entry; an entry lacking locale or str throws,
                // and the whole title falls back to the name.
                titles.put(namesObject.getString("locale"), namesObject.getString("str"));
            }
            // Example: entries en "A" and de "B" give "B" on a German device, while a French
            // device finds no entry and gets the name.
            String title = titles.get(Locale.getDefault().getLanguage());
            if (TextUtils.isEmpty(title)) {
                return dramaInfo.getName();
            }
            // A title containing "[" must parse as a JSON array, or the JSONException returns the
            // name.
            return title.contains("[") ? new JSONArray(title).getString(0) : title;
        } catch (JSONException e) {
            return dramaInfo.getName();
        }
    }
}
