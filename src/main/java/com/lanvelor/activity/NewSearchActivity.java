/*
 * Drives a keyword search screen: the button or the keyboard's search action calls search, which
 * resets the paging state and calls loadNextPage, and that method sends one page request whose
 * callback fills or extends the 6-column grid. Focus on grid items feeds back into loadNextPage
 * through the adapter's item listener, so D-pad movement, not scrolling, drives paging.
 * searchCount, pageNo, lastPageBean and loading are shared by these steps and are reset together
 * on each new search. The recent-keyword row is rebuilt from the application's keyword set and
 * sends a picked word back into search.
 */
package com.lanvelor.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;

import app.focus.ItemClickListener;
import app.focus.KeyInterceptListener;
import app.focus.ResponseCallback;

import com.lanvelor.R;
import com.lanvelor.adapter.DramaGridAdapter;
import com.lanvelor.application.MyApplication;
import com.lanvelor.model.LoadMoreVodBean;
import com.lanvelor.util.ApiClient;
import com.lanvelor.view.CellMarginDecoration;
import com.lanvelor.view.CentreTvRecyclerView;

import java.util.HashMap;

/**
 * Search by keyword: the results come from the server's search call, 60 a page, loaded page by
 * page as focus nears the end of the grid. Every keyword searched is kept in MyApplication's
 * keyword set and shown as a recent keyword that searches again when picked.
 */
public class NewSearchActivity extends BaseActivity {

    private EditText keywordInput;
    private LinearLayout recentLayout;
    private CentreTvRecyclerView resultGrid;
    private TextView noResultText;
    private DramaGridAdapter resultAdapter;
    /**
     * The keyword of the current search; loadNextPage reads it for every page, so later pages keep
     * this keyword even if the field is edited meanwhile.
     */
    private String keyword;
    /** Counts the searches, so an answer for an older search is dropped. */
    private int searchCount;
    /**
     * The page to ask for next; it advances only after a page arrives, so a failed request asks
     * for the same page again.
     */
    private int pageNo = 1;
    /**
     * The last page received, null until the first page of a search arrives; its hasNext flag ends
     * paging.
     */
    private LoadMoreVodBean lastPageBean;
    /** Set while a page request runs, so focus moves inside the paging window ask only once. */
    private boolean loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_search);
        keywordInput = findViewById(R.id.search_keyword);
        recentLayout = findViewById(R.id.search_recent_keywords);
        resultGrid = findViewById(R.id.search_recycler);
        noResultText = findViewById(R.id.search_no_result);

        findViewById(R.id.search_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so a keyword of only spaces counts as empty and is refused.
                search(keywordInput.getText().toString().trim());
            }
        });
        keywordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search(keywordInput.getText().toString().trim());
                    // Returning true consumes the action, so the keyboard does no handling of its
                    // own.
                    return true;
                }
                return false;
            }
        });

        // Six columns: the paging window and the first-row test in the key listener both count in
        // rows of 6.
        resultGrid.setLayoutManager(new GridLayoutManager(context, 6));
        resultGrid.addItemDecoration(new CellMarginDecoration());
        resultAdapter = new DramaGridAdapter(context, 0);
        resultAdapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View v, int pos) {
                // Load the next page when nearing the end of the loaded items
                if (pos >= resultAdapter.getItemCount() - 12 && pos <= resultAdapter.getItemCount() - 6) {
                    // With 60 items loaded, the window is positions 48 to 54: the row before the
                    // last plus the first item of the last row. Focus anywhere in it calls
                    // loadNextPage, and the loading flag turns repeated focus moves into a single
                    // request.
                    loadNextPage();
                }
            }
        });
        resultGrid.setAdapter(resultAdapter);
        resultGrid.setOnInterceptListener(new KeyInterceptListener() {
            @Override
            public boolean onInterceptKey(KeyEvent event) {
                // UP from the first grid row leaves the grid for the view above it.
                if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP
                        && resultGrid.getCurFocusViewIndex() < 6) {
                    View upView = FocusFinder.getInstance().findNextFocus(
                            (ViewGroup) findViewById(R.id.search_root), resultGrid.findFocus(), View.FOCUS_UP);
                    if (upView != null) {
                        upView.requestFocus();
                    }
                    // The key is consumed even when no view is found above, so UP from the first
                    // row never falls through to the grid's own handling.
                    return true;
                }
                return false;
            }

            @Override
            public boolean onKeyAfter(KeyEvent event) {
                return false;
            }

            @Override
            public void onKeyBefore(int position) {
            }
        });
        // Builds the row from keywords already in the set, so earlier searches show as soon as the
        // screen opens.
        showRecentKeywords();
        keywordInput.requestFocus();
    }

    /**
     * An empty keyword is refused with a message; any other is kept and searched from page 1.
     */
    private void search(String word) {
        if (TextUtils.isEmpty(word)) {
            Toast.makeText(getApplicationContext(), R.string.search_empty_keyword, Toast.LENGTH_LONG).show();
            return;
        }
        // The row is rebuilt only for a new keyword, so a picked keyword keeps its focus.
        if (MyApplication.getInstance().getKeywordSet().add(word)) {
            showRecentKeywords();
        }
        keyword = word;
        // Bumping the counter makes any request still running for the previous keyword drop its
        // answer.
        searchCount++;
        pageNo = 1;
        lastPageBean = null;
        // Cleared so the new search can request at once; an older request still running would
        // never clear it, because its callbacks return early.
        loading = false;
        loadNextPage();
    }

    private void loadNextPage() {
        // Once a page reports no next page, further calls return until the next search.
        if (loading || (lastPageBean != null && !lastPageBean.isHasNext())) {
            return;
        }
        loading = true;
        showLoading();
        // Captured per request and compared in both callbacks.
        final int requestSearch = searchCount;
        HashMap<String, String> params = new HashMap<>();
        params.put("keyword", keyword);
        params.put("pageNo", pageNo + "");
        params.put("pageSize", "60");
        ApiClient.request("video/api/searchDramaList", params, new ResponseCallback<LoadMoreVodBean>() {
            @Override
            public void onSuccess(LoadMoreVodBean object) {
                if (requestSearch != searchCount) {
                    return;
                }
                loading = false;
                hideLoading();
                lastPageBean = object;
                // Page 1 replaces the grid contents; later pages append.
                if (pageNo == 1) {
                    resultAdapter.setNewData(object.getItems());
                    noResultText.setVisibility(object.getItems().isEmpty() ? View.VISIBLE : View.GONE);
                    // An empty grid must not take the focus: its key handling needs a focused item.
                    resultGrid.setFocusable(!object.getItems().isEmpty());
                } else {
                    resultAdapter.addData(object.getItems());
                }
                // Advanced only here, after a page was used. pageNo still names the page just
                // requested, because the loading flag allows one request at a time and answers for
                // older searches were dropped above.
                pageNo++;
            }

            @Override
            public void onError(String message) {
                if (requestSearch != searchCount) {
                    return;
                }
                logger.debug("search failed: " + message);
                // Clearing the flag lets the next focus move in the paging window try the same
                // page again.
                loading = false;
                hideLoading();
            }
        });
    }

    /**
     * One focusable text per keyword searched so far; picking one fills the field and searches it.
     */
    private void showRecentKeywords() {
        // Cleared first, so each call gives exactly one view per keyword and none left from
        // earlier calls.
        recentLayout.removeAllViews();
        int padding = (int) getResources().getDimension(R.dimen.margin_10);
        // The row follows the set's iteration order.
        for (final String word : MyApplication.getInstance().getKeywordSet()) {
            TextView wordView = new TextView(context);
            wordView.setText(word);
            wordView.setTextSize(16);
            wordView.setTextColor(getResources().getColor(R.color.white));
            wordView.setBackgroundResource(R.drawable.button_bg);
            wordView.setPadding(padding, padding / 2, padding, padding / 2);
            wordView.setFocusable(true);
            wordView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Filling the field keeps it in step with the search that runs.
                    keywordInput.setText(word);
                    search(word);
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Left margin only, spacing the words apart.
            params.setMargins(padding, 0, 0, 0);
            recentLayout.addView(wordView, params);
        }
    }
}
