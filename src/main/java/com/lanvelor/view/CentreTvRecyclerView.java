/*
 * RecyclerView for remote-control navigation that takes over the four direction keys in
 * dispatchKeyEvent. When a neighbour is already laid out in the pressed direction, it sets the
 * shared scroller's target, starts the scroll and moves focus. At an edge it scrolls by a span,
 * six items or one item and, after a short delay, searches again from the old focus view. A
 * KeyInterceptListener may consume keys first and hears about up/down moves, the scrollEnabled
 * flag throttles repeated up/down edge presses, and scrollToCenter runs a separate centring
 * scroll.
 */
package com.lanvelor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.focus.KeyInterceptListener;
import com.lanvelor.util.Logger;

/**
 * description : TV焦点滚动View
 */
public class CentreTvRecyclerView extends RecyclerView {

    /**
     * Holds the last state reported by the scroll listener; getScrollState returns this value, not
     * the framework's own.
     */
    private int scrollState;
    /**
     * Shared by every direction key: each press sets its target before starting it, and its
     * isRunning result gates left-edge presses.
     */
    private ScrollStopHelper smoothScroller ;
    /**
     * Cleared when an up/down edge scroll starts and set again by its delayed task. Repeated
     * up/down presses in that window are consumed and ignored. Left/right do not use this flag.
     */
    private boolean scrollEnabled=true;
    /**
     * Null means no key is intercepted and no onKeyBefore/onKeyAfter calls are made; only up and
     * down moves that find a neighbour report to it.
     */
    private KeyInterceptListener interceptListener;
    /**
     * A down move scrolls only when its target is greater than this value. The default -1 lets
     * every down move scroll.
     */
    private int shouldMoveIndex=-1;

    /**
     * Only the code and XML constructors exist, and both add the scroll listener, so scrollState
     * is tracked from creation.
     */
    public CentreTvRecyclerView(Context context) {
        super(context);
        initScrollListener();
        // One scroller instance is reused for every key press.
        smoothScroller=new ScrollStopHelper(getContext());
    }

    public CentreTvRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScrollListener();
        smoothScroller=new ScrollStopHelper(getContext());
    }

    /**
     * Only onScrollStateChanged records anything; onScrolled just calls super.
     */
    private void initScrollListener(){
        addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Every state change is recorded so getScrollState follows this listener.
                scrollState = newState;
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * Returning true for a direction key stops the framework's own focus search after dispatch, so
     * focus moves only where this method moves it; returning false hands the key back to the
     * parents.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The intercept listener gets the key first; returning true consumes it before super or
        // any focus change runs.
        if (interceptListener!=null && interceptListener.onInterceptKey(event)){
            // The listener sees both the press and the release of every key, not only direction
            // keys.
            return true;
        }
        // The result of super is returned only when nothing is focused or the key is not a
        // direction key.
        boolean handled = super.dispatchKeyEvent(event);

        //获取到当前焦点位置
        View focusView = findFocus();
        // With no focused child there is nothing to move from, so super's result is passed on.
        if (focusView == null) {
            return handled;
        }
        // Every direction case ends in a return, so no case falls through to the next.
        switch (event.getKeyCode()) {

            case KeyEvent.KEYCODE_DPAD_UP:
                // Direction keys act on ACTION_DOWN only; the release is consumed so it cannot
                // move focus a second time.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    return true;
                }
                // The search is limited to this view, so null means no child is laid out above the
                // focused one.
                View upView = FocusFinder.getInstance().findNextFocus(CentreTvRecyclerView.this, focusView, FOCUS_UP);
                // A neighbour found among the laid-out children needs no waiting, so scroll and
                // focus happen in this same press.
                if (upView != null) {
                    //当前位置
                    int mCurPosition = getChildAdapterPosition(upView);

                    //设置回调信息
                    if (interceptListener!=null){
                        // onKeyBefore runs before the scroll starts and before focus moves, and
                        // gets that neighbour's position.
                        interceptListener.onKeyBefore(mCurPosition);
                    }
                    // The scroll target is set before the scroll starts and focus is requested
                    // after. The cast needs a LinearLayoutManager or a subclass.
                    smoothScroller.setTargetPosition(mCurPosition);
                    ((LinearLayoutManager) getLayoutManager()).startSmoothScroll(smoothScroller);
                    upView.requestFocus();
                    //设置回调信息
                    if (interceptListener!=null){
                        // onKeyAfter runs once focus has moved and receives the key event itself.
                        interceptListener.onKeyAfter(event);
                    }
                } else {
                    // An edge scroll is still waiting for its delayed task, so the key is
                    // consumed.
                    if (!scrollEnabled)
                        return true;
                    // Cleared before the layout checks; the delayed tasks below set it back.
                    scrollEnabled = false;
                    //这种情况应该滑动指定位置
                    RecyclerView.LayoutManager layoutManager = getLayoutManager();
                    Logger.getInstance().debug("dispatchKeyEvent: upView == null"+(upView == null));
                    // When the list cannot scroll vertically, false is returned so a parent can
                    // handle the key.
                    if (layoutManager.canScrollVertically()) {//Y轴可以移动
                        // GridLayoutManager is tested before LinearLayoutManager because it is a
                        // subclass; the other order would send grids down the linear branch.
                        if (layoutManager instanceof GridLayoutManager) {
                            Logger.getInstance().debug("dispatchKeyEvent: GridLayoutManager");
                            // In a vertical grid the span count is the number of columns, so
                            // subtracting it targets the item straight above.
                            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
                            int spanCount = gridLayoutManager.getSpanCount(); //列数
                            // The target is one row up from the focused index, e.g. 10 - 4 = 6, and
                            // never above the first item.
                            int position = Math.max(getCurFocusViewIndex() - spanCount, 0);
                            smoothScroller.setTargetPosition(position);
                            gridLayoutManager.startSmoothScroll(smoothScroller);
                            // After 50 ms, once new rows are laid out, the next focus is searched
                            // again from the old focus view. Clearing the flag here lets the next
                            // key through.
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Searching again from the old focus view finds the row the
                                    // scroll has just laid out above it; if nothing is found,
                                    // focus stays where it is.
                                    View nextFocus = FocusFinder.getInstance().findNextFocus(CentreTvRecyclerView.this, focusView, FOCUS_UP);
                                    if (nextFocus != null) {
                                        nextFocus.requestFocus();
                                    }
                                    // Set back after the search whether or not a view was found,
                                    // so the next up press is handled again.
                                    scrollEnabled = true;
                                }
                            }, 50);
                        } else if (layoutManager instanceof LinearLayoutManager) {
                            // A plain list steps six items instead of a span, e.g. index 10
                            // targets 4 and index 3 targets 0, and waits 400 ms before searching
                            // again.
                            Logger.getInstance().debug("dispatchKeyEvent: LinearLayoutManager");
                            //初始化smoothScroller

                            int position = Math.max(getCurFocusViewIndex() - 6, 0);
                            smoothScroller.setTargetPosition(position);
                            // No cast is needed here because startSmoothScroll is declared on the
                            // base LayoutManager.
                            getLayoutManager().startSmoothScroll(smoothScroller);
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Logger.getInstance().debug("run: focusView="+focusView);
                                    // Any exception from the search is dropped, so the flag below
                                    // is still set back.
                                    try {
                                        View nextFocus = FocusFinder.getInstance().findNextFocus(CentreTvRecyclerView.this, focusView, FOCUS_UP);
                                        if (nextFocus != null) {
                                            nextFocus.requestFocus();
                                        }
                                    }catch (Exception e){

                                    }
                                    scrollEnabled = true;
                                }
                            }, 400);
                        }
                        // The key is consumed whether or not a scroll was started.
                        return true;
                    } else {
                        return false;
                    }
                }
                // Reached when a neighbour was found above; the key is consumed.
                return true;


            // Mirrors the up case with FOCUS_DOWN; the differences are the shouldMoveIndex check
            // before scrolling and edge targets that add to the focused index.
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    return true;
                }
                View downView = FocusFinder.getInstance().findNextFocus(CentreTvRecyclerView.this, focusView, FOCUS_DOWN);
                if (downView != null) {
                    // As in the up case, this is the position of the view about to get focus.
                    int mCurPosition = getChildAdapterPosition(downView);
                    if (interceptListener!=null){
                        interceptListener.onKeyBefore(mCurPosition);
                    }
                    // Focus moves down either way; the list scrolls only past shouldMoveIndex.
                    if (mCurPosition>shouldMoveIndex) {
                        smoothScroller.setTargetPosition(mCurPosition);
                        ((LinearLayoutManager) getLayoutManager()).startSmoothScroll(smoothScroller);
                    }
                    // Focus moves even when the threshold skipped the scroll, since the found view
                    // is already laid out.
                    downView.requestFocus();
                    //设置回调信息
                    if (interceptListener!=null){
                        interceptListener.onKeyAfter(event);
                    }
                } else {
                    //这种情况应该滑动指定位置
                    if (!scrollEnabled)
                        return true;
                    // Same throttle as the up edge: this press clears the flag, and only the
                    // delayed task sets it back.
                    scrollEnabled = false;
                    RecyclerView.LayoutManager layoutManager = getLayoutManager();
                    Logger.getInstance().debug("dispatchKeyEvent: downView == null"+smoothScroller.isRunning());
                    // A list that cannot scroll vertically returns false below, so a parent
                    // receives the down key at the bottom edge.
                    if (layoutManager.canScrollVertically()) {//Y轴可以移动
                        if (layoutManager instanceof GridLayoutManager) {
                            Logger.getInstance().debug("dispatchKeyEvent: GridLayoutManager layoutManager.canScrollVertically()");

                            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
                            int spanCount = gridLayoutManager.getSpanCount(); //列数
                            // One row down, e.g. 10 + 4 = 14.
                            int position = getCurFocusViewIndex() + spanCount;
                            smoothScroller.setTargetPosition(position);
                            gridLayoutManager.startSmoothScroll(smoothScroller);
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // The search starts from the view that was focused at the
                                    // press, held by this task while the scroll moved the rows.
                                    View nextFocus = FocusFinder.getInstance().findNextFocus(CentreTvRecyclerView.this, focusView, FOCUS_DOWN);
                                    if (nextFocus != null) {
                                        nextFocus.requestFocus();
                                    }
                                    scrollEnabled = true;
                                }
                            }, 50);
                        } else if (layoutManager instanceof LinearLayoutManager) {
                            // Plain list: six items forward, e.g. index 10 targets 16, with the
                            // same 400 ms wait as the up direction.
                            Logger.getInstance().debug("dispatchKeyEvent: -----------layoutManager.canScrollVertically()");
                            //初始化smoothScroller
                            int position = getCurFocusViewIndex() + 6;
                            smoothScroller.setTargetPosition(position);
                            getLayoutManager().startSmoothScroll(smoothScroller);
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        View nextFocus = FocusFinder.getInstance().findNextFocus(CentreTvRecyclerView.this, focusView, FOCUS_DOWN);
                                        if (nextFocus != null) {
                                            nextFocus.requestFocus();
                                        }
                                    }catch (Exception e){

                                    }
                                    scrollEnabled = true;
                                }
                            }, 400);
                        }
                        return true;
                    } else {
                        Logger.getInstance().debug("dispatchKeyEvent: -----------false");
                        return false;
                    }
                }
                return true;


            // Left and right skip the intercept callbacks and the scrollEnabled flag, and only
            // horizontally scrolling lists scroll on these keys.
            case KeyEvent.KEYCODE_DPAD_LEFT:

                if (event.getAction() == KeyEvent.ACTION_UP) {
                    return true;
                }
                View leftView = FocusFinder.getInstance().findNextFocus(CentreTvRecyclerView.this, focusView, FOCUS_LEFT);
                if (leftView != null) {
                    // In a list that only scrolls vertically, left/right just move focus without
                    // scrolling.
                    if (getLayoutManager().canScrollHorizontally()) {
                        // The scroll targets the neighbour's adapter position before focus moves.
                        int mCurPosition = getChildAdapterPosition(leftView);
                        smoothScroller.setTargetPosition(mCurPosition);
                        ((LinearLayoutManager) getLayoutManager()).startSmoothScroll(smoothScroller);
                    }
                    // In a vertical grid this moves focus to the next cell in the row without
                    // scrolling.
                    leftView.requestFocus();
                } else {
                    //这种情况应该滑动指定位置
                    if (smoothScroller.isRunning()) {
                        // A press while the shared scroller is still moving is consumed, which
                        // throttles left-edge presses in place of a flag.
                        return true;
                    }
                    RecyclerView.LayoutManager layoutManager = getLayoutManager();
                    Logger.getInstance().debug("dispatchKeyEvent: downView == null"+smoothScroller.isRunning());
                    // A vertical list has no left edge scroll, so the key goes back to the parents
                    // with false.
                    if (layoutManager.canScrollHorizontally()) {//X轴可以移动
                        Logger.getInstance().debug("dispatchKeyEvent: -----------layoutManager.canScrollVertically()");

                        // One item back, e.g. 7 gives 6. At index 0 there is nothing to the left,
                        // so the key is consumed.
                        int curFocusViewIndex = getCurFocusViewIndex() - 1;
                        if (curFocusViewIndex<0)
                            return true;
                        //初始化smoothScroller
                        smoothScroller.setTargetPosition(curFocusViewIndex);
                        getLayoutManager().startSmoothScroll(smoothScroller);
                        // After 20 ms the next focus is searched again from the old focus view.
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    //重新获取焦点
                                    View nextFocus = FocusFinder.getInstance().findNextFocus(CentreTvRecyclerView.this, focusView, FOCUS_LEFT);
                                    if (nextFocus != null) {
                                        nextFocus.requestFocus();
                                    }
                                }catch (Exception e){

                                }
                            }
                        }, 20);
                        // Consumed once the step scroll and the delayed search have started.
                        return true;
                    } else {
                        return false;
                    }
                }
                return true;

            // Mirrors left with FOCUS_RIGHT, but with no running-scroll check, so every edge press
            // starts the shared scroller again one item past the focused index.
            case KeyEvent.KEYCODE_DPAD_RIGHT:

                if (event.getAction() == KeyEvent.ACTION_UP) {
                    return true;
                }
                View rightView = FocusFinder.getInstance().findNextFocus(CentreTvRecyclerView.this, focusView, FOCUS_RIGHT);
                if (rightView != null) {
                    // As on the left, only horizontally scrolling lists scroll here.
                    if (getLayoutManager().canScrollHorizontally()) {
                        int mCurPosition = getChildAdapterPosition(rightView);
                        smoothScroller.setTargetPosition(mCurPosition);
                        ((LinearLayoutManager) getLayoutManager()).startSmoothScroll(smoothScroller);
                    }
                    rightView.requestFocus();
                } else {
                    RecyclerView.LayoutManager layoutManager = getLayoutManager();
                    Logger.getInstance().debug("dispatchKeyEvent: downView == null"+smoothScroller.isRunning());
                    if (layoutManager.canScrollHorizontally()) {//X轴可以移动
                        Logger.getInstance().debug("dispatchKeyEvent: -----------layoutManager.canScrollVertically()");

                        // One item forward, e.g. 7 gives 8.
                        int curFocusViewIndex = getCurFocusViewIndex() +1;
                        // Both the scroll start and the delayed search sit in try blocks, so an
                        // exception from either still leaves the key consumed.
                        try {
                            //初始化smoothScroller
                            smoothScroller.setTargetPosition(curFocusViewIndex);
                            getLayoutManager().startSmoothScroll(smoothScroller);
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        //重新获取焦点
                                        View nextFocus = FocusFinder.getInstance().findNextFocus(CentreTvRecyclerView.this, focusView, FOCUS_RIGHT);
                                        if (nextFocus != null) {
                                            nextFocus.requestFocus();
                                        }
                                    }catch (Exception e){

                                    }
                                }
                            }, 20);
                        }catch (Exception e){

                        }
                    } else {
                        // A vertical list returns false at the right edge, so the parents get the
                        // key.
                        return false;
                    }
                }
                // Also reached after the edge scroll above, which has no return of its own.
                return true;

            default:
                // Other keys return super's result unchanged.
                return handled;
        }

    }

    /**
     * Returns 0 when nothing is focused, so edge arithmetic then starts from 0.
     */
    public int getCurFocusViewIndex(){
        // getChildAdapterPosition gives -1 (NO_POSITION) for a focused item that is no longer
        // bound; the left step then computes -2 and consumes the key.
        View focusView = findFocus();
        if (focusView==null)
            return  0;
        return getChildAdapterPosition(focusView);
    }

    @Override
    public int getScrollState() {
        return scrollState;
    }

    /**
     * Passing null removes the listener; only one listener is held at a time.
     */
    public void setOnInterceptListener(KeyInterceptListener interceptListener) {
        this.interceptListener = interceptListener;
    }

    /**
     * Sets the threshold that down moves must exceed before the list scrolls.
     */
    public void setShouldMoveIndex(int shouldMoveIndex) {
        // With a threshold of 5, a down move to index 3 only moves focus, while one to index 6
        // also scrolls.
        this.shouldMoveIndex = shouldMoveIndex;
    }

    /**
     * Jumps to the item without animation, e.g. back to the top with 0.
     */
    public void scrollToItem(int position) {
        // scrollToPosition brings the item on screen without moving focus.
        scrollToPosition(position);
    }

    /**
     * Smooth-scrolls the item to the centre of the list.
     */
    public void scrollToCenter(int position) {
        scrollToCenter(position, null);
    }

    /**
     * Smooth-scrolls the item to the centre of the list and calls the listener's onStop() when
     * the scroll stops. A scroller of its own is used, so the key scrolls keep their alignment.
     */
    public void scrollToCenter(int position, ScrollStopHelper.OnScrollStopListener listener) {
        // A new helper per call, fully configured before startSmoothScroll hands it to the layout
        // manager; starting it stops any other smooth scroll the layout manager is running,
        // including a key scroll.
        ScrollStopHelper centreScroller = new ScrollStopHelper(getContext());
        centreScroller.setCentre(true);
        centreScroller.setOnScrollStopListener(listener);
        centreScroller.setTargetPosition(position);
        // Unlike the key paths, this uses getLayoutManager() without a cast, so any layout manager
        // works.
        getLayoutManager().startSmoothScroll(centreScroller);
    }
}
