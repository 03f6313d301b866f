/*
 * Shows one category's videos as a paged grid and fetches more pages as the user reaches the end
 * of what is loaded. loadNextPage asks video/api/getDramaList for 60 items at a time, appends them
 * to the adapter and advances pageNo. The click listener decides when to call it again and updates
 * the position counter. lastPageBean and the loading flag stop requests once no next page exists
 * or while one is pending.
 */
package com.lanvelor.activity;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.focus.ItemClickListener;
import app.focus.ResponseCallback;

import com.lanvelor.R;
import com.lanvelor.adapter.MoreVodAdapter;
import com.lanvelor.model.LoadMoreVodBean;
import com.lanvelor.util.ApiClient;
import com.lanvelor.view.CentreTvRecyclerView;

import java.util.HashMap;

@SuppressLint("NewApi")
public class MoreVodActivity extends BaseActivity {

    private CentreTvRecyclerView rv;
    private TextView pageIndexText;

    private MoreVodAdapter vodAdapter;
    private LoadMoreVodBean lastPageBean;
    private LinearLayout llContentView;


    /**
     * The cpid extra sets the column count and is passed to the adapter; it is not sent with the
     * page request.
     */
    private int categoryId;
    /**
     * Next page to request, starting at 1; it advances only after a page arrives, so a failed
     * request is retried with the same number.
     */
    private int pageNo = 1;
    private int totalCount;
    private boolean loading;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rvlist);
        llContentView = findViewById(R.id.llContentView);
        pageIndexText = findViewById(R.id.pageIndexText);
        ProgressBar mLoading = findViewById(R.id.mLoading);
        rv = findViewById(R.id.rv);
        // Every item gets the dp_10 dimension as its margin on all four sides.
        rv.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
                super.getItemOffsets(outRect, itemPosition, parent);

                outRect.top = (int) getResources().getDimension(R.dimen.dp_10);
                outRect.bottom = (int) getResources().getDimension(R.dimen.dp_10);
                outRect.right = (int) getResources().getDimension(R.dimen.dp_10);
                outRect.left = (int) getResources().getDimension(R.dimen.dp_10);

            }
        });

        categoryId = getIntent().getIntExtra("cpid", 0);
        // Categories 227 and 147 use 4 columns; all others use 6.
        if (categoryId == 227 || categoryId == 147) {
            rv.setLayoutManager(new GridLayoutManager(context, 4));
        } else {
            rv.setLayoutManager(new GridLayoutManager(context, 6));
        }

        String title = getIntent().getStringExtra("title");
        vodAdapter = new MoreVodAdapter(categoryId, title, context);
        vodAdapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // 接近列表末尾时加载下一页
                if (categoryId == 227 || categoryId == 147) {
                    // With 60 items loaded and 4 columns, positions 52 to 56 trigger the next
                    // page; for 6 columns the window below is 48 to 54, between one and two rows
                    // from the end.
                    if (position >= vodAdapter.getItemCount() - 8 && position <= vodAdapter.getItemCount() - 4) {
                        loadNextPage();
                    }
                } else {
                    if (position >= vodAdapter.getItemCount() - 12 && position <= vodAdapter.getItemCount() - 6) {
                        loadNextPage();
                    }
                }
                // position is zero-based, so the first item shows as 0 over totalCount.
                pageIndexText.setText(position + "/" + totalCount);
            }
        });
        rv.setAdapter(vodAdapter);
        loadNextPage();

    }

    private void loadNextPage() {
        // Once a response reports no next page, no further requests are made.
        if (lastPageBean != null) {
            if (!lastPageBean.isHasNext()) {
                return;
            }
        }
        // A page still on its way is not asked for again.
        if (loading) {
            return;
        }
        loading = true;

        showLoading();
        HashMap<String, String> params = new HashMap<>();
        int tagId = getIntent().getIntExtra("operationTagId", 0);
        log.info("---------------cpid=" + categoryId);
        // operationTagId comes from the launching intent and defaults to 0.
        params.put("operationTagIds", tagId + "");
        params.put("pageNo", pageNo + "");
        params.put("pageSize", 60 + "");
        ApiClient.request("video/api/getDramaList", params, new ResponseCallback<LoadMoreVodBean>(){
            @Override
            public void onSuccess(LoadMoreVodBean loadMoreVodBean) {


                lastPageBean = loadMoreVodBean;
                // totalCount is taken from the newest response and is used only for the counter
                // text.
                totalCount = loadMoreVodBean.getItemCount();
                vodAdapter.addItems(loadMoreVodBean.getItems());
                pageNo++;
                loading = false;
                hideLoading();
                llContentView.setVisibility(View.VISIBLE);

            }

            @Override
            public void onError(String message) {
                // Clearing the flag lets the next trigger retry the same page.
                loading = false;
                hideLoading();
            }
        });
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        log.info("MovreVodeActivity onKeyDown=" + "keyCode=" + keyCode);
        // Back finishes the activity, and the event is still passed on to the default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
