/*
 * Builds one home page: once its view exists and the page is visible, it requests the filter
 * detail for the cpid argument and turns the answer into a vertical vlayout list of sections. Each
 * add method appends one sub-adapter to adapters, so the order of calls in onSuccess is the order
 * on screen: an optional two-column first row, a four-column row, a six-column category grid, then
 * a title header and a drama grid per tagged group. Key handling on the recycler shows or hides
 * the host activity's tab list by focused position and passes DPAD_UP at the top and BACK to the
 * outer interceptListener. focusThreshold links the loaded data to that key handling.
 */
package app.home.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.focus.KeyInterceptListener;
import app.focus.ResponseCallback;

import com.lanvelor.R;
import com.lanvelor.activity.NewVodHomeActivity;
import com.lanvelor.adapter.CateGridAdapter;
import com.lanvelor.adapter.DramaAdapter;
import com.lanvelor.adapter.LastDramaAdapter;
import com.lanvelor.adapter.SingleTitleAdapter;
import com.lanvelor.adapter.TaggedDramaAdapter;
import com.lanvelor.adapter.TwoColumnDramaAdapter;
import com.lanvelor.model.HomeVodBean;
import com.lanvelor.model.NewDramaInfo;
import com.lanvelor.model.NewVodCateInfo;
import com.lanvelor.util.ApiClient;
import com.lanvelor.view.CentreTvRecyclerView;
import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.android.vlayout.layout.GridLayoutHelper;
import com.alibaba.android.vlayout.layout.SingleLayoutHelper;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class HomeContentFragment extends BaseFragment {

    private LinearLayout loadingView;
    /**
     * Guards lazyLoad until onCreateView has finished setting up the recycler.
     */
    private boolean viewReady;
    public boolean dataLoaded;
    /**
     * onKeyBefore shows the host's tab list for any focused position below this value and hides it
     * from this position on.
     */
    private int focusThreshold = 5;
    /**
     * Outer handler that receives the keys the recycler passes outward: DPAD_UP at the top of the
     * list and BACK.
     */
    private KeyInterceptListener interceptListener;
    private DelegateAdapter delegateAdapter;
    /**
     * Sub-adapters in display order; setupRecyclerView creates it empty for each new view, and it
     * is handed to delegateAdapter only once a response has been turned into sections.
     */
    private List<DelegateAdapter.Adapter> adapters;
    private CentreTvRecyclerView contentRecycler;

    /**
     * Runs only when the view is built, the page is visible to the user and no request has been
     * started; onCreateView calls it once the view is ready, so a page already visible loads at
     * once.
     */
    @Override
    protected void lazyLoad() {
        if (!viewReady || !getUserVisibleHint() || dataLoaded) {
            return;
        }
        // Set before the request so a repeat call cannot send another one. It is cleared only when
        // the answer comes to a page no longer attached.
        dataLoaded = true;
        loadData();
    }

    /**
     * False before the view exists; otherwise reports whether the loading overlay is VISIBLE.
     */
    public boolean isLoadingShown() {
        if (loadingView == null) {
            return false;
        }
        return loadingView.getVisibility() == View.VISIBLE;
    }

    /**
     * Registers this fragment with the default EventBus on each view creation, inflates the
     * layout, sets up the recycler, then marks the view ready and tries a load.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        // Inflated with a null parent, so the layout parameters of the layout root are not applied
        // against container.
        rootView = LayoutInflater.from(container.getContext()).inflate(R.layout.home_content_fragment_layout, null);

        logger.log("baseFragment      onCreateView");
        loadingView = rootView.findViewById(R.id.loading_view);
        setupRecyclerView();
        // Must come after setupRecyclerView, because lazyLoad may call loadData, which uses
        // contentRecycler, delegateAdapter and adapters.
        viewReady = true;
        lazyLoad();
        return rootView;
    }

    public void setInterceptListener(KeyInterceptListener interceptListener) {
        this.interceptListener = interceptListener;
    }


    /**
     * Appends a six-column category grid with six equal column weights and a margin_10 gap; unlike
     * the drama grids it sets no bottom margin.
     */
    private void addCateGrid(List<NewVodCateInfo> cateList) {
        GridLayoutHelper gridLayoutHelper = new GridLayoutHelper(6);
        gridLayoutHelper.setGap((int) getResources().getDimension(R.dimen.margin_10));
        gridLayoutHelper.setWeights(new float[]{16.6f, 16.6f, 16.6f, 16.6f, 16.6f, 16.6f});

        CateGridAdapter cateGridAdapter = new CateGridAdapter(getContext(), gridLayoutHelper, cateList);
        adapters.add(cateGridAdapter);
    }


    /**
     * Appends a four-column grid of the latest dramas with four weights of 25, a margin_15 gap and
     * a margin_10 bottom margin.
     */
    private void addLastDramaGrid(List<NewDramaInfo> lastDramas) {
        GridLayoutHelper gridLayoutHelper = new GridLayoutHelper(4);
        gridLayoutHelper.setMarginBottom((int) getResources().getDimension(R.dimen.margin_10));
        gridLayoutHelper.setGap((int) getResources().getDimension(R.dimen.margin_15));
        gridLayoutHelper.setWeights(new float[]{25f, 25f, 25f, 25f});

        LastDramaAdapter lastDramaAdapter = new LastDramaAdapter(getContext(), gridLayoutHelper, lastDramas);
        adapters.add(lastDramaAdapter);
    }

    /**
     * Appends a four-column TaggedDramaAdapter grid, used for cpid 227 and 147; it receives the
     * header title and tag id as well as the dramas, with a margin_10 gap.
     */
    private void addTaggedDramaList(String headerTitle, int operationTagId, List<NewDramaInfo> taggedDramas) {
        GridLayoutHelper gridLayoutHelper = new GridLayoutHelper(4);
        gridLayoutHelper.setMarginBottom((int) getResources().getDimension(R.dimen.margin_10));
        gridLayoutHelper.setGap((int) getResources().getDimension(R.dimen.margin_10));
        gridLayoutHelper.setWeights(new float[]{25f, 25f, 25f, 25f});

        TaggedDramaAdapter taggedDramaAdapter = new TaggedDramaAdapter(getContext(),
                gridLayoutHelper, headerTitle, operationTagId, taggedDramas);
        adapters.add(taggedDramaAdapter);
    }

    /**
     * Appends a six-column DramaAdapter grid, used for every other cpid, with the same title and
     * tag arguments and a margin_15 gap.
     */
    private void addTaggedDramaGrid(String headerTitle, int operationTagId, List<NewDramaInfo> taggedDramas) {
        GridLayoutHelper gridLayoutHelper = new GridLayoutHelper(6);
        gridLayoutHelper.setMarginBottom((int) getResources().getDimension(R.dimen.margin_10));
        gridLayoutHelper.setGap((int) getResources().getDimension(R.dimen.margin_15));
        gridLayoutHelper.setWeights(new float[]{16.6f, 16.6f, 16.6f, 16.6f, 16.6f, 16.6f});

        DramaAdapter taggedDramaAdapter = new DramaAdapter(getContext(),
                gridLayoutHelper, headerTitle, operationTagId, taggedDramas);
        adapters.add(taggedDramaAdapter);
    }

    /**
     * Appends a single-item header showing the given title above the grid that follows.
     */
    private void addTitleHeader(String headerTitle) {
        SingleLayoutHelper singleLayoutHelper = new SingleLayoutHelper();
        SingleTitleAdapter headerAdapter = new SingleTitleAdapter(singleLayoutHelper, headerTitle);
        adapters.add(headerAdapter);
    }

    /**
     * Appends the two-column first row with two weights of 50; loadData skips it when the response
     * has no first dramas.
     */
    private void addFirstDramaGrid(List<NewDramaInfo> firstDramas) {
        GridLayoutHelper gridLayoutHelper = new GridLayoutHelper(2);
        gridLayoutHelper.setMarginBottom((int) getResources().getDimension(R.dimen.margin_10));
        gridLayoutHelper.setGap((int) getResources().getDimension(R.dimen.margin_10));
        gridLayoutHelper.setWeights(new float[]{50f, 50f});
        TwoColumnDramaAdapter firstDramaAdapter = new TwoColumnDramaAdapter(getContext(), gridLayoutHelper, firstDramas);
        adapters.add(firstDramaAdapter);
    }


    /**
     * Shows the loading overlay, sends the cpid argument as cpId, and builds every section inside
     * the callback; the anonymous ResponseCallback names HomeVodBean, so its getResponseType
     * yields HomeVodBean.
     */
    private void loadData() {
        logger.log("HomeContentFragment   initData");
        showLoading();
        HashMap<String, String> map = new HashMap<>();
        // The arguments bundle must be set; a missing cpid is sent as "0".
        map.put("cpId", "" + getArguments().getInt("cpid", 0));
        ApiClient.request("video/api/getFilterDetail", map, new ResponseCallback<HomeVodBean>() {
            @Override
            public void onSuccess(HomeVodBean data) {
                // A page left before the answer came is no longer attached; it loads again when
                // it is shown again.
                if (!isAdded()) {
                    dataLoaded = false;
                    return;
                }
                // A null or empty first row changes two values: focusThreshold goes from 5 to 8,
                // and setShouldMoveIndex from 9 to 8.
                if (data.getFirstDramas() == null || data.getFirstDramas().size() == 0) {
                    // Example: focus at position 6 then keeps the tab list visible because 6 < 8,
                    // where the default 5 would hide it.
                    focusThreshold = 8;
                    contentRecycler.setShouldMoveIndex(8);
                } else {
                    addFirstDramaGrid(data.getFirstDramas());
                }


                // Called with no null or size check, unlike the first row; the sections then
                // follow in the order last dramas, categories, then one header and one grid per
                // filter group.
                addLastDramaGrid(data.getLastDramas());
                //分类列表
                addCateGrid(data.getFilterInfos());

                //*********************标题栏**********************

                for (HomeVodBean.HomeFilterDramas filterDramas : data.getFilterDramas()) {
                    // Header text is the tag title, or the tag name when the title is null or
                    // empty; the grid below still receives the raw title either way.
                    if (TextUtils.isEmpty(filterDramas.getOperationTagTitle())) {
                        addTitleHeader(filterDramas.getOperationTagName());
                    } else {
                        addTitleHeader(filterDramas.getOperationTagTitle());
                    }
                    //*********************影片列表*********************
                    if (getArguments().getInt("cpid", 0) == 227 || getArguments().getInt("cpid", 0) == 147) {
                        // cpid 227 and 147 get the four-column TaggedDramaAdapter, all other
                        // values the six-column DramaAdapter.
                        addTaggedDramaList(filterDramas.getOperationTagTitle(), filterDramas.getOperationTagId(), filterDramas.getDramas());
                    } else {
                        addTaggedDramaGrid(filterDramas.getOperationTagTitle(), filterDramas.getOperationTagId(), filterDramas.getDramas());
                    }
                }
                // Sub-adapters are handed over only after all are built, and the recycler gets its
                // adapter only here, so it stays empty until the first answer.
                delegateAdapter.setAdapters(adapters);
                contentRecycler.setAdapter(delegateAdapter);
                hideLoading();
            }

            // Nothing happens on error: the overlay stays as it is and dataLoaded stays true, so
            // lazyLoad sends no second request for this page.
            @Override
            public void onError(String msg) {

            }
        });
    }

    /**
     * Sets up the recycler once per view: move index 9, the activity's shared view pool, a
     * vertical VirtualLayoutManager, a DelegateAdapter over it, a fresh adapters list and the key
     * listener.
     */
    private void setupRecyclerView() {
        contentRecycler = rootView.findViewById(R.id.content_recycler);
        contentRecycler.setShouldMoveIndex(9);
        //保存父布局Item的Pool，内层布局当item进入父布局临时缓存
        contentRecycler.setRecycledViewPool(((NewVodHomeActivity) getActivity()).getRecycledViewPool());
        VirtualLayoutManager layoutManager = new VirtualLayoutManager(getContext(), VirtualLayoutManager.VERTICAL, false);
        contentRecycler.setLayoutManager(layoutManager);
        delegateAdapter = new DelegateAdapter(layoutManager, true);
        // LinkedList keeps insertion order, and that order becomes the section order once passed
        // to setAdapters.
        adapters = new LinkedList<>();

        contentRecycler.setOnInterceptListener(new KeyInterceptListener() {
            // Acts only on key-down. DPAD_UP is consumed only when the outer listener returns true
            // for it; BACK scrolls to the first item, shows the tab list, notifies the outer
            // listener and is always consumed. Every other key returns false.
            @Override
            public boolean onInterceptKey(KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) { //上
                        logger.log("11111111111KEYCODE_DPAD_UP");
                        if (!contentRecycler.canScrollVertically(-1)) {// 还能不能向上滚动
                            logger.log("11111111111拦截了");
                            // Example: at the top with focus index 1 the key goes outward; with
                            // index 2 it stays in the list even at the top.
                            if (contentRecycler.getCurFocusViewIndex() < 2 && interceptListener != null) {
                                if (interceptListener.onInterceptKey(event)) {
                                    return true;
                                }
                            }
                        }
                    } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                        contentRecycler.scrollToItem(0);
                        ((NewVodHomeActivity) getActivity()).setTabListVisibility(View.VISIBLE);
                        interceptListener.onInterceptKey(event);
                        return true;
                    }
                }
                return false;
            }

            // Nothing is done after a key; false is returned in every case.
            @Override
            public boolean onKeyAfter(KeyEvent event) {
                return false;
            }

            // With the default threshold 5, position 4 shows the tab list and position 5 hides it.
            @Override
            public void onKeyBefore(int position) {
                logger.log("onKeyBefore position" + position);
                if (position < focusThreshold) {
                    ((NewVodHomeActivity) getActivity()).setTabListVisibility(View.VISIBLE);
                } else {
                    ((NewVodHomeActivity) getActivity()).setTabListVisibility(View.GONE);
                }

            }
        });
    }

    /**
     * The null check covers calls before onCreateView, when loadingView is not yet set.
     */
    public void showLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }

    }

    public void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Focuses the first child the layout manager holds, which is the first attached view and not
     * necessarily adapter position 0. Any exception, such as a null recycler before the view
     * exists or a failed cast, is only logged.
     */
    public void focusFirstItem() {
        try {
            LinearLayoutManager manager = (LinearLayoutManager) contentRecycler.getLayoutManager();//获取layoutManager
            View focusView = manager.getChildAt(0); //获取到第一个ItemView
            logger.log("initFirstFocusView  focusView==null" + (focusView == null));
            if (focusView != null) {
                focusView.setFocusable(true);
                focusView.setFocusableInTouchMode(true);
                focusView.requestFocus();
            }
        } catch (Exception e) {
            logger.log("HomeContentFragment_new initFirstFocusView Exception=" + e.getMessage());
        }
    }

}
