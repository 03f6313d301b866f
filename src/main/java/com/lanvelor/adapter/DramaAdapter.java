/*
 * Feeds one section of a RecyclerView delegate layout with at most twelve cells built from a list
 * of drama records. Positions 0 to 10 become drama cards with a localized title, rating, quality
 * badges and artwork, and a click on one opens a detail screen. Position 11 exists only when the
 * list holds twelve or more entries. It becomes one tile that previews up to four posters from
 * that index onward and opens the full listing for this section. onCreateViewHolder picks the
 * holder by view type, and onBindViewHolder fills it from the list passed in at construction.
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvelor.activity.MoreVodActivity;
import com.lanvelor.activity.NewFilmDetailActivity;
import com.lanvelor.model.NewDramaInfo;
import com.lanvelor.util.FocusUtils;
import com.lanvelor.util.ImageLoader;
import com.lanvelor.view.LightingAnimationView;
import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DramaAdapter extends DelegateAdapter.Adapter {
    private Context context;
    private LayoutHelper layoutHelper;
    /**
     * getItemViewType returns VIEW_TYPE_MORE only for position 11 and VIEW_TYPE_ITEM otherwise.
     * onCreateViewHolder treats every type other than VIEW_TYPE_ITEM as the poster tile.
     */
    public static int VIEW_TYPE_ITEM = 2007;
    public static int VIEW_TYPE_MORE = 2008;
    /**
     * The cards never show the title or the tag id; both are only forwarded as extras when the
     * poster tile is clicked.
     */
    private String title;
    private int operationTagId;
    /**
     * Every bind and click reads this list by adapter position, so it must hold at least as many
     * entries as getItemCount reported.
     */
    private List<NewDramaInfo> dramaList;


    public DramaAdapter(Context context, LayoutHelper layoutHelper, String title, int operationTagId, List<NewDramaInfo> dramaList) {
        this.context = context;
        this.layoutHelper = layoutHelper;
        this.dramaList = dramaList;
        this.operationTagId = operationTagId;
        this.title = title;
        // Stable ids are on, and getItemId hands back the position itself.
        this.setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
        // The count is capped at twelve. A null list gives 0, 7 entries give 7, and 30 entries
        // give 12.
        if (dramaList == null) {
            return 0;
        } else if (dramaList.size() < 12) {
            return dramaList.size();
        }
        return 12;
    }


    // The twelfth slot shows a poster row that opens the full list
    @Override
    public int getItemViewType(int position) {
        // Position 11 is reached only when getItemCount returns 12, so lists shorter than twelve
        // show drama cards only.
        if (position == 11) {
            return VIEW_TYPE_MORE;
        }
        return VIEW_TYPE_ITEM;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Holders are told apart by class. Each bind installs fresh focus and click listeners,
        // replacing those from the holder's previous binding.
        if (holder instanceof DramaViewHolder) {
            DramaViewHolder viewHolder = (DramaViewHolder) holder;
            NewDramaInfo dramaInfo = dramaList.get(position);
            holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // A marquee scrolls only while its view is selected, so focus turns on
                    // selection and starts the lighting sweep. Losing focus restores end ellipsis.
                    // FocusUtils.onFocusChange runs in both cases.
                    if (hasFocus) {
                        viewHolder.titleView.setSelected(true);
                        viewHolder.titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                        viewHolder.lightingView.startLighting();
                    } else {
                        viewHolder.titleView.setSelected(false);
                        viewHolder.titleView.setEllipsize(TextUtils.TruncateAt.END);
                    }
                    FocusUtils.onFocusChange(v, hasFocus);
                }
            });

            // Each badge is set both ways on every bind, so a recycled holder does not keep a
            // previous item's badge. Only a resolution of exactly 1080 shows the resolution badge;
            // any non-zero msub or mtrack value shows its badge.
            if (dramaInfo.getResolution() == 1080) {
                viewHolder.resolutionBadge.setVisibility(View.VISIBLE);
            } else {
                viewHolder.resolutionBadge.setVisibility(View.GONE);
            }

            if (dramaInfo.getMsub() != 0) {
                viewHolder.msubBadge.setVisibility(View.VISIBLE);
            } else {
                viewHolder.msubBadge.setVisibility(View.GONE);
            }

            if (dramaInfo.getMtrack() != 0) {
                viewHolder.mtrackBadge.setVisibility(View.VISIBLE);
            } else {
                viewHolder.mtrackBadge.setVisibility(View.GONE);
            }

            if (dramaInfo.getDolby() != 0) {
                // setCompoundDrawables draws using the drawable's own bounds, so the icon first
                // gets square bounds from one dimension before it is placed left of the title. The
                // else branch clears it for recycled holders.
                Drawable dolbyIcon = context.getResources().getDrawable(2131230928);
                dolbyIcon.setBounds(0, 0, (int) context.getResources().getDimension(2131165587), (int) context.getResources().getDimension(2131165587));
                viewHolder.titleView.setCompoundDrawables(dolbyIcon, null, null, null);
            } else {
                viewHolder.titleView.setCompoundDrawables(null, null, null, null);
            }

            // The album title is a JSON array of {locale, str} entries
            String namesStr = dramaInfo.getAlbumTitle();
            try {
                // Entries go into a locale-to-string map; if a locale repeats, the later entry
                // wins.
                Map<String, String> map = new HashMap<>();
                JSONArray namesArray = new JSONArray(namesStr);
                for (int i = 0; i < namesArray.length(); i++) {
                    JSONObject namesObject = namesArray.getJSONObject(i);
                    map.put(namesObject.getString("locale"), namesObject.getString("str"));
                }
                // The lookup uses only the language code of the default locale. A device set to
                // en_GB matches an entry whose locale is "en" but not one whose locale is "en_GB".
                String language = Locale.getDefault().getLanguage();
                if (!TextUtils.isEmpty(map.get(language))) {
                    String tempStr = map.get(language);
                    // A value containing "[" is parsed as a JSON array and its first element is
                    // shown. For example, ["Title A","Title B"] displays Title A.
                    if (tempStr.contains("[")) {
                        JSONArray tempArray = new JSONArray(tempStr);
                        viewHolder.titleView.setText(tempArray.getString(0));
                    } else {
                        viewHolder.titleView.setText(map.get(language));
                    }
                } else {
                    // A missing or empty entry for the language falls back to the record's plain
                    // name.
                    viewHolder.titleView.setText(dramaInfo.getName());
                }
            } catch (JSONException e) {
                // The plain name is also used when parsing fails: a malformed outer array, an
                // entry lacking locale or str, or an empty or malformed inner array.
                viewHolder.titleView.setText(dramaInfo.getName());
            }

            if (!TextUtils.isEmpty(dramaInfo.getRating())) {
                // Ratings longer than three characters keep their first three, so "8.75" shows as
                // "8.7". A null or empty rating hides the view.
                if (dramaInfo.getRating().length() > 3) {
                    viewHolder.ratingView.setText(dramaInfo.getRating().substring(0, 3));
                } else {
                    viewHolder.ratingView.setText(dramaInfo.getRating());
                }
                viewHolder.ratingView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.ratingView.setVisibility(View.GONE);
            }

            // A poster path is center-cropped. Without one, the fanart path is loaded
            // fit-centered. Each case has its own placeholder resource.
            if (!TextUtils.isEmpty(dramaInfo.getPosterpath())) {
                viewHolder.poster.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ImageLoader.loadImage(context, viewHolder.poster, dramaInfo.getPosterpath(), 2131230947);
            } else {
                viewHolder.poster.setScaleType(ImageView.ScaleType.FIT_CENTER);
                ImageLoader.loadImage(context, viewHolder.poster, dramaInfo.getFanartpath(), 2131230946);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The record is looked up again by the position captured at bind time. It is
                    // passed both whole and as its content id converted to a string.
                    NewDramaInfo dramaInfo = dramaList.get(position);
                    Intent intent = new Intent();
                    intent.setClass(context, NewFilmDetailActivity.class);
                    // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed when the context is not an
                    // Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("dramaInfo", dramaInfo);
                    intent.putExtra("contentId", "" + dramaInfo.getContentId());
                    context.startActivity(intent);
                }
            });
        } else if (holder instanceof PosterRowViewHolder) {
            PosterRowViewHolder viewHolder = (PosterRowViewHolder) holder;
            holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        // The tile has no title to scroll, so focus only starts the lighting sweep
                        // before handing off to FocusUtils.
                        viewHolder.lightingView.startLighting();
                    }
                    FocusUtils.onFocusChange(v, hasFocus);
                }
            });

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, MoreVodActivity.class);
                    intent.putExtra("title", title);
                    intent.putExtra("operationTagId", operationTagId);
                    context.startActivity(intent);
                }
            });


            // The tile previews entries from its own position onward. With 14 entries, position 11
            // loads indexes 11, 12 and 13; poster4 is skipped because 14 is not below the size. A
            // skipped poster view is not cleared here.
            ImageLoader.loadImage(context, viewHolder.poster1, dramaList.get(position).getPosterpath(), 2131230947);
            if ((position + 1) < dramaList.size()) {
                ImageLoader.loadImage(context, viewHolder.poster2, dramaList.get(position + 1).getPosterpath(), 2131230947);
            }
            if ((position + 2) < dramaList.size()) {
                ImageLoader.loadImage(context, viewHolder.poster3, dramaList.get(position + 2).getPosterpath(), 2131230947);
            }
            if ((position + 3) < dramaList.size()) {
                ImageLoader.loadImage(context, viewHolder.poster4, dramaList.get(position + 3).getPosterpath(), 2131230947);
            }
        }
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        // Returns the helper given to the constructor, so the caller decides how this section is
        // arranged.
        return layoutHelper;
    }

    /**
     * Holder for a drama card. Its views are looked up once by resource id when the holder is
     * created and then reused on every bind.
     */
    static class DramaViewHolder extends RecyclerView.ViewHolder {

        public ImageView poster;

        public TextView titleView;
        public TextView ratingView;

        public TextView resolutionBadge;
        public TextView msubBadge;
        public TextView mtrackBadge;

        public LightingAnimationView lightingView;

        public DramaViewHolder(@NonNull View itemView) {
            super(itemView);
            poster = itemView.findViewById(2131362132);

            resolutionBadge = itemView.findViewById(2131362537);
            mtrackBadge = itemView.findViewById(2131362536);
            msubBadge = itemView.findViewById(2131362538);

            titleView = itemView.findViewById(2131362548);
            ratingView = itemView.findViewById(2131362573);

            lightingView = itemView.findViewById(2131362217);
        }
    }

    /**
     * Holder for the poster tile, with four preview slots and the same lighting view id as the
     * drama card.
     */
    static class PosterRowViewHolder extends RecyclerView.ViewHolder {
        public LightingAnimationView lightingView;

        public ImageView poster1;
        public ImageView poster2;
        public ImageView poster3;
        public ImageView poster4;

        public PosterRowViewHolder(@NonNull View itemView) {
            super(itemView);
            lightingView = itemView.findViewById(2131362217);
            poster1 = itemView.findViewById(2131362116);
            poster2 = itemView.findViewById(2131362131);
            poster3 = itemView.findViewById(2131362129);
            poster4 = itemView.findViewById(2131362108);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any view type other than VIEW_TYPE_ITEM inflates the poster-tile layout.
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(context).inflate(2131493145, parent, false);
            return new DramaViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(2131493140, parent, false);
            return new PosterRowViewHolder(view);
        }
    }


}
