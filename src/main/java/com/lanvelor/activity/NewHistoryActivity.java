/*
 * Reads the whole history from HistoryDao into the histories field and shows it in a six-column
 * grid through the inner HistoryAdapter, which binds straight from that field. Each cell decodes
 * the stored title with titleOf and opens NewFilmDetailActivity on click. onResume replaces the
 * field and notifies the adapter, so the order follows the latest saves.
 */
package com.lanvelor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.app.database.HistoryDao;

import com.lanvelor.R;
import com.lanvelor.model.DramaHistory;
import com.lanvelor.model.NewDramaInfo;
import com.lanvelor.util.FocusUtils;
import com.lanvelor.util.ImageLoader;
import com.lanvelor.view.CellMarginDecoration;
import com.lanvelor.view.CentreTvRecyclerView;

import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Watch history, newest first: poster, title and the episode last seen of each drama. A click
 * opens the drama's detail; an empty history shows a text saying so.
 */
public class NewHistoryActivity extends BaseActivity {

    private CentreTvRecyclerView historyRecycler;
    private TextView emptyText;
    /**
     * Shared with the adapter; replaced as a whole on resume, never edited in place.
     */
    private List<DramaHistory> histories;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_history);
        historyRecycler = findViewById(R.id.history_recycler);
        emptyText = findViewById(R.id.history_empty_text);
        historyRecycler.setLayoutManager(new GridLayoutManager(context, 6));
        historyRecycler.addItemDecoration(new CellMarginDecoration());

        histories = HistoryDao.getInstance().queryAll();
        logger.debug("history count=" + histories.size());
        if (histories.isEmpty()) {
            // With no items, no adapter is set, and onResume skips its reload.
            emptyText.setVisibility(View.VISIBLE);
            // An empty list must not hold the focus: its key handling needs a focused item.
            historyRecycler.setFocusable(false);
            return;
        }
        historyRecycler.setAdapter(new HistoryAdapter());
        // Posted so the first item is laid out before it takes focus.
        historyRecycler.post(new Runnable() {
            @Override
            public void run() {
                View first = historyRecycler.getLayoutManager().findViewByPosition(0);
                if (first != null) {
                    first.requestFocus();
                }
            }
        });
    }

    /**
     * Rereads the history on return, as the detail screen does: the drama played last comes first.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // An adapter exists only when the history had items at creation.
        if (historyRecycler.getAdapter() != null) {
            histories = HistoryDao.getInstance().queryAll();
            historyRecycler.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Opens the detail screen the way the drama grids do.
     */
    private void openDetail(DramaHistory history) {
        NewDramaInfo dramaInfo = history.toDramaInfo();
        Intent intent = new Intent(context, NewFilmDetailActivity.class);
        intent.putExtra("dramaInfo", dramaInfo);
        // The id is passed as a string, alongside the full drama info.
        intent.putExtra("contentId", "" + history.getDramaid());
        startActivity(intent);
    }

    /**
     * The stored name is the album title, a JSON array of {locale, str}: the entry of the device
     * language is shown, else the first entry; a name that is not such an array is shown as it is.
     */
    private String titleOf(String albumTitle) {
        try {
            JSONArray namesArray = new JSONArray(albumTitle);
            String title = null;
            for (int i = 0; i < namesArray.length(); i++) {
                JSONObject namesObject = namesArray.getJSONObject(i);
                // Entry 0 is taken first, and a later entry in the device language overrides it.
                // Example: [{locale en, str Hi}, {locale fr, str Salut}] gives Salut when the
                // language is fr and Hi when it is de. An entry without locale or str throws, and
                // the raw name is returned.
                if (i == 0 || namesObject.getString("locale").equals(Locale.getDefault().getLanguage())) {
                    title = namesObject.getString("str");
                }
            }
            // A str that itself holds a bracket is read as a JSON array and its first element
            // used; if that parse fails, the catch returns the raw name.
            if (title != null && title.contains("[")) {
                title = new JSONArray(title).getString(0);
            }
            // Null only for an empty array, which falls back to the raw name.
            return title == null ? albumTitle : title;
        } catch (JSONException e) {
            return albumTitle;
        }
    }

    private class HistoryAdapter extends RecyclerView.Adapter<HistoryHolder> {

        @NonNull
        @Override
        public HistoryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new HistoryHolder(LayoutInflater.from(context).inflate(R.layout.item_history, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull HistoryHolder holder, int position) {
            final DramaHistory history = histories.get(position);
            holder.titleView.setText(titleOf(history.getDramaname()));
            // A num of 0 leaves the line blank; the text is cleared because holders are reused for
            // other rows.
            if (history.getNum() != 0) {
                holder.lastSeenView.setText(getString(R.string.last_seen) + " " + history.getNum());
            } else {
                holder.lastSeenView.setText("");
            }
            ImageLoader.loadImage(context, holder.posterView, history.getImage(), R.drawable.default_poster);
            holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Focus styling for every cell is left to FocusUtils.
                    FocusUtils.onFocusChange(v, hasFocus);
                }
            });
            // Set on each bind, so the click opens the drama now in this position, not one bound
            // earlier.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openDetail(history);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Read from the field, so a reload in onResume changes the count too.
            return histories.size();
        }
    }

    /**
     * Looks up the cell's three views once per inflated item.
     */
    private static class HistoryHolder extends RecyclerView.ViewHolder {
        ImageView posterView;
        TextView titleView;
        TextView lastSeenView;

        HistoryHolder(@NonNull View itemView) {
            super(itemView);
            posterView = itemView.findViewById(R.id.history_poster);
            titleView = itemView.findViewById(R.id.history_title);
            lastSeenView = itemView.findViewById(R.id.history_last_seen);
        }
    }
}
