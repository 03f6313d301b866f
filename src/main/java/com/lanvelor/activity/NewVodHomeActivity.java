/*
 * Builds a TV home screen in which a horizontal tab list and a ViewPager share the same indices:
 * initTabs makes six fixed tabs, setupTabList wires the list and setupPages makes one fragment per
 * tab, with the last tab getting a HomeLastDramaFragment and the others HomeContentFragment.
 * Focusing a tab changes the background and posts a message to switchHandler, which later moves
 * the pager to that tab. Key listeners move D-pad focus between the header buttons, the tab list
 * and the pages. onCreate also starts six LocalServer instances on a background thread. The back
 * key shows an ExitDialog whose confirmed dismissal tears the app down and kills the process.
 */
package com.lanvelor.activity;

import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lanvelor.R;
import com.lanvelor.adapter.CateGridAdapter;
import com.lanvelor.adapter.DramaAdapter;
import com.lanvelor.adapter.HomePagerAdapter;
import com.lanvelor.adapter.LastDramaAdapter;
import com.lanvelor.adapter.SingleTitleAdapter;
import com.lanvelor.adapter.TabListAdapter;
import com.lanvelor.adapter.TaggedDramaAdapter;
import com.lanvelor.adapter.TwoColumnDramaAdapter;
import com.lanvelor.application.MyApplication;
import com.lanvelor.dialog.ExitDialog;
import com.lanvelor.model.FinishEvent;
import com.lanvelor.model.TabDataBean;
import com.lanvelor.service.LocalServer;
import com.lanvelor.util.LiveStreamPlayer;
import com.lanvelor.view.TvRecyclerView;
import com.zalmemex.engine.TVService;
import com.umeng.analytics.MobclickAgent;

import app.focus.KeyInterceptListener;
import app.home.ui.BaseFragment;
import app.home.ui.HomeContentFragment;
import app.home.ui.HomeLastDramaFragment;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * One instance acts as click, focus, tab-select and key listener, so the four header buttons and
 * the tab adapter all report back here.
 */
public class NewVodHomeActivity extends BaseActivity implements View.OnClickListener,View.OnFocusChangeListener,
        TabListAdapter.OnTabSelectListener,View.OnKeyListener {
    private LinearLayout  headerLayout;
    private ImageView logoImage;
    private LinearLayout searchButton;
    private LinearLayout favoriteButton;
    private LinearLayout historyButton;
    private LinearLayout contactButton;
    /**
     * Its positions index tabs, pages and pager items alike, so position n of the list is always
     * page n.
     */
    private TvRecyclerView tabList;
    private TabListAdapter tabAdapter;
    /**
     * Filled once in initTabs. Its size sets the page count, and its last entry is the tab paired
     * with HomeLastDramaFragment.
     */
    private List<TabDataBean> tabs;



    private ViewPager contentPager;
    /** 背景图片 */
    private ImageView backgroundImage;
    /** 当前类别索引值 */
    private int selectedIndex;
    /** ViewPager和Fragment的适配器 */
    private HomePagerAdapter pagerAdapter;
    /**
     * Entries 0 to size-2 are HomeContentFragment and the last is HomeLastDramaFragment; the casts
     * in onTabFocus and setupTabList depend on this layout.
     */
    private List<BaseFragment> pages;
    /** 切换Tab后，Pager需要显示的Page */
    private Handler switchHandler;

    /**
     * The six servers are created and started in startLocalServers and stopped only on the dismiss
     * path of onExitDialogDismissed. They stay null until onCreate reaches startLocalServers.
     */
    private LocalServer localServer5000;

    private LocalServer localServer5001;

    private LocalServer localServer5002;

    private LocalServer localServer5003;
    private LocalServer localServer5004;
    private LocalServer localServer5005;

    /**
     * Created on the first back key in onKeyDown and reused afterwards, so its dismiss listener is
     * attached once.
     */
    private ExitDialog exitDialog;
    /**
     * While true, selectTab and onTabFocus return without acting.
     */
    private boolean busy = false;
    /** 下面的背景图片与TAB图标一一对应 */
    private int[] tabBackgrounds = {
            2131231031,
            2131231031,
            2131231036,
            2131231037,
            2131231038,
            2131231039,
            2131231040,
            2131231041,
            2131231042,
            2131231032,
            2131231033,
            2131231034,
            2131231035,
            2131231031,

    };
    // 优化缓存
    private RecyclerView.RecycledViewPool recycledViewPool;

    /**
     * bindViews must run before initTabs, because setupTabList and setupPages use tabList and
     * contentPager. The first tab focus is requested from a global-layout callback, which runs
     * after onCreate returns, so switchHandler already exists when focus callbacks arrive.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492908);
        bindViews();
        initTabs();
        // Receives the messages posted by onTabFocus. It first makes the pager visible again,
        // since onTabFocus may have hidden it, and then switches to the page in msg.arg1. The
        // no-argument Handler binds to the looper of the thread running onCreate.
        switchHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                contentPager.setVisibility(View.VISIBLE);
                selectTab(false, msg.arg1);
            }
        };
        startLocalServers();
    }


    /**
     * Looks up the header, tab list, background and pager views, and routes clicks and keys from
     * the four header buttons to this activity.
     */
    private void bindViews() {
        headerLayout =findViewById(R.id.llHead);
        logoImage = findViewById(R.id.logo);
        tabList = findViewById(R.id.tYouTube);
        backgroundImage = findViewById(R.id.bg);
        searchButton = findViewById(R.id.search);
        favoriteButton = findViewById(R.id.favorite);
        historyButton = findViewById(R.id.history);
        contactButton = findViewById(R.id.contact);
        LinearLayout logoLayout = findViewById(R.id.logo_layout);
        contentPager = findViewById(R.id.pager);
        historyButton.setOnClickListener(this);
        favoriteButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        contactButton.setOnClickListener(this);
        historyButton.setOnKeyListener(this);
        favoriteButton.setOnKeyListener(this);
        searchButton.setOnKeyListener(this);
        contactButton.setOnKeyListener(this);
    }


    /**
     * Builds six tabs with fixed name resources and cpId values 129, 130, 131, 132, 222 and 999.
     * The sixth tab (cpId 999) becomes the last-page tab.
     */
    private void initTabs() {
        tabs = new ArrayList<>();
        TabDataBean tab = new TabDataBean();
        tab.setName(getString(2131624260));
        tab.setCpId(129);
        tabs.add(tab);

        tab = new TabDataBean();
        tab.setName(getString(2131624261));
        tab.setCpId(130);
        tabs.add(tab);

        tab = new TabDataBean();
        tab.setName(getString(2131624263));
        tab.setCpId(131);
        tabs.add(tab);

        tab = new TabDataBean();
        tab.setName(getString(2131624264));
        tab.setCpId(132);
        tabs.add(tab);

        tab = new TabDataBean();
        tab.setName(getString(2131624254));
        tab.setCpId(222);
        tabs.add(tab);

        tab = new TabDataBean();
        tab.setName(getString(2131624256));
        tab.setCpId(999);
        tabs.add(tab);

        // setupTabList creates tabAdapter, which onTabFocus and the page key listeners use later.
        // setupPages then builds one fragment per tab in the same order.
        setupTabList();
        setupPages();
    }

    /**
     * Same exit path as the dismiss handler, except that the local servers get no stop() call here.
     */
    private void onExitConfirmed(ExitDialog dialog, DialogInterface dialogInterface) {
        // The listener runs on every dismissal, but teardown happens only when the dialog reports
        // confirmation; otherwise the dialog simply closes.
        if (dialog.isConfirmed()) {
            MobclickAgent.onProfileSignOff();
            LiveStreamPlayer.getInstance().release();
            MyApplication.getInstance().getVideoApi().logout();
            stopService(new Intent(this, TVService.class));
            EventBus.getDefault().post(new FinishEvent());
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }
    }

    //监听器监听ExitDialog是否被消掉
    private void onExitDialogDismissed(DialogInterface dialogInterface) {
        // Teardown runs in this order before the process ends: sign-off, player release, logout,
        // stopping the service, stop() on each local server, then the finish event. The process is
        // killed last so that every earlier step gets to run.
        if (exitDialog.isConfirmed()) {
            MobclickAgent.onProfileSignOff();
            LiveStreamPlayer.getInstance().release();
            MyApplication.getInstance().getVideoApi().logout();
            stopService(new Intent(this, TVService.class));
            // Each field is null-checked because it is assigned only in startLocalServers.
            if (localServer5000 != null) {
                localServer5000.stop();
            }
            if (localServer5001 != null) {
                localServer5001.stop();
            }
            if (localServer5002 != null) {
                localServer5002.stop();
            }
            if (localServer5003 != null) {
                localServer5003.stop();
            }
            if (localServer5004 != null) {
                localServer5004.stop();
            }
            if (localServer5005 != null) {
                localServer5005.stop();
            }
            EventBus.getDefault().post(new FinishEvent());
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }
    }

    /**
     * All six objects are created on the calling thread, so the fields are non-null before the
     * thread runs; the thread then starts them one after another. A single catch wraps all six
     * starts, so an exception from one start() skips every start after it, e.g. a failure at 5002
     * leaves 5003 to 5005 unstarted.
     */
    private void startLocalServers() { //在后台线程启动本地服务
        localServer5000 = new LocalServer(5000);
        localServer5001 = new LocalServer(5001);
        localServer5002 = new LocalServer(5002);
        localServer5003 = new LocalServer(5003);
        localServer5004 = new LocalServer(5004);
        localServer5005 = new LocalServer(5005);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (localServer5000 != null) localServer5000.start();
                    if (localServer5001 != null) localServer5001.start();
                    if (localServer5002 != null) localServer5002.start();
                    if (localServer5003 != null) localServer5003.start();
                    if (localServer5004 != null) localServer5004.start();
                    if (localServer5005 != null) localServer5005.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 处理Tab选择
     * @param focus 未使用
     * @param position 当前选择的Tab
     */
    private void selectTab(boolean focus, int position) { //处理Tab选择
        if (busy) return;
        selectedIndex = position;
        // Passing false switches pages without the smooth-scroll animation.
        contentPager.setCurrentItem(position, false);
    }

    /**
     * Views are dispatched by id. The search intent carries a "title" extra and the NEW_TASK flag.
     * Any id not matched falls through to refreshing the page now shown.
     */
    @Override
    public void onClick(View view) {
            if (view.getId() == R.id.history) {
                startActivity(new Intent(getApplicationContext(), NewHistoryActivity.class));
            } else if (view.getId() == R.id.favorite) {
                startActivity(new Intent(getApplicationContext(), NewFavoriteActivity.class));
            } else if (view.getId() == R.id.search) {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), NewSearchActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("title", "title");
                startActivity(intent);
            } else if (view.getId() == R.id.contact) {
                startActivity(new Intent(getApplicationContext(), ContactUsActivity.class));
            }else if(view.getId() == R.id.floatfullscreen){
                Intent intent = new Intent(this,FullScreenPlayerActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
            else{
                    // pages and pager items share indices, so getCurrentItem picks the visible
                    // fragment.
                    pages.get(contentPager.getCurrentItem()).refresh(); //刷新当前页
            }

    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {

    }
    @Override
    public void onTabClick(View view, int position, TabDataBean tabBean) {
        // The last tab never opens FilterActivity. With six tabs, position 5 returns here, while
        // positions 0 to 4 pass cpid 129 through 222.
        if (position == tabAdapter.getItemCount()-1) return;

        Intent intent = new Intent(getApplicationContext(), FilterActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("cpid",tabs.get(position).getCpId());
        startActivity(intent);
    }

    @Override
    public void onTabFocus(boolean hasFocus, int position, TabDataBean tabBean) {
        if (busy) return;

        if (hasFocus) {
            // Positions beyond the background array reuse its last entry, so an index past the end is
            // never read.
            if (position > (tabBackgrounds.length - 1)) {
                backgroundImage.setImageResource(tabBackgrounds[tabBackgrounds.length - 1]);
            } else {
                backgroundImage.setImageResource(tabBackgrounds[position]);
            }
            // Drops any switch still pending from an earlier focus, so fast moves across tabs end
            // on the last focused one. For example, focusing tab 3 and then tab 4 within a second
            // leaves only the tab 4 message queued.
            switchHandler.removeMessages(9000);

            Message msg = Message.obtain();
            msg.what = 9000;
            msg.arg1 = position;
            // 数据尚未加载的页面先隐藏，延迟切换
            if (position > 1 && position < tabs.size() - 1 && !((HomeContentFragment) pages.get(position)).dataLoaded) {
                contentPager.setVisibility(View.GONE);
                // The pager stays GONE for one second, until handleMessage shows it again and
                // selects the page.
                switchHandler.sendMessageDelayed(msg, 1000);
            } else {
                // Even with no delay the switch goes through the handler, so it runs after the
                // current focus callback returns rather than inside it.
                switchHandler.sendMessageDelayed(msg, 0);
            }
        } else {
            // Losing focus redraws every tab item.
            tabAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 获取RecycledViewPool，可以实现RecyclerView中的ViewHolder复用
     * @return  RecyclerView.RecycledViewPool对象
     */
    public RecyclerView.RecycledViewPool getRecycledViewPool() {
        // Created on the first call and returned on later calls, so every caller shares one pool.
        // Each setMaxRecycledViews caps how many detached holders of that view type are kept for
        // reuse.
        if (recycledViewPool == null) {
            recycledViewPool = new RecyclerView.RecycledViewPool();
            recycledViewPool.setMaxRecycledViews(SingleTitleAdapter.VIEW_TYPE_TITLE, 10);
            recycledViewPool.setMaxRecycledViews(CateGridAdapter.VIEW_TYPE_ITEM, 12);
            recycledViewPool.setMaxRecycledViews(TwoColumnDramaAdapter.VIEW_TYPE_ITEM, 2);
            recycledViewPool.setMaxRecycledViews(LastDramaAdapter.VIEW_TYPE_ITEM, 8);
            recycledViewPool.setMaxRecycledViews(TaggedDramaAdapter.VIEW_TYPE_ITEM, 44);
            recycledViewPool.setMaxRecycledViews(TaggedDramaAdapter.VIEW_TYPE_MORE, 6);
            recycledViewPool.setMaxRecycledViews(DramaAdapter.VIEW_TYPE_ITEM, 220);
            recycledViewPool.setMaxRecycledViews(DramaAdapter.VIEW_TYPE_MORE, 12);
        }
        return recycledViewPool;
    }

    @Override
    public void onBackPressed() {
        // A new dialog is made on each call, and the lambda captures it so onExitConfirmed can
        // read that dialog's confirmation state.
        ExitDialog dialog = new ExitDialog(NewVodHomeActivity.this);
        dialog.setOnDismissListener(dialogInterface -> onExitConfirmed(dialog, dialogInterface)); //监听器监听ExitDialog是否被消掉
        dialog.show();
    }

    /**
     * Tab列表和ViewPager的布局，两者相互配合，按下焦点跳转等；
     */
    private void setupTabList() {
        // Lays out the tabs in one horizontal, non-reversed row.
        tabList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // The tabs are redrawn as focus moves: an item animation would cancel their focus scale.
        tabList.setItemAnimator(null);
        // Only a down press of D-pad down is handled here; every other key returns false and takes
        // the list's normal handling.
        tabList.setOnInterceptListener(new KeyInterceptListener() { //拦截器
            @Override
            public void onKeyBefore(int keyCode) {}

            @Override
            public boolean onKeyAfter(KeyEvent keyEvent) {
                return false;
            }

            @Override
            public boolean onInterceptKey(KeyEvent keyEvent) {
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) { //按下方向键时，焦点移入当前页
                    if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                        // The last tab's page is HomeLastDramaFragment, which gets loadData
                        // instead of focus. Other pages get focus on their first item, unless
                        // their loading indicator is showing; in that case the key is consumed and
                        // focus stays on the tab.
                        if (tabAdapter.getSelectedPosition()!=tabs.size()-1) {
                            //正在显示loading时拦截按键
                            if(((HomeContentFragment) pages.get(tabAdapter.getSelectedPosition())).isLoadingShown()){
                                return true;
                            }
                            ((HomeContentFragment) pages.get(tabAdapter.getSelectedPosition())).focusFirstItem();
                        } else {
                            ((HomeLastDramaFragment) pages.get(tabAdapter.getSelectedPosition())).loadData();
                        }
                        // The key is consumed, so the list's own focus search does not move focus
                        // a second time.
                        tabAdapter.notifyDataSetChanged();
                        return true;
                    }
                }
                return false;
            }
        });
        // Created after the interceptor is set. Passing this makes the activity receive onTabClick
        // and onTabFocus.
        tabAdapter = new TabListAdapter (tabs, this);
        tabList.setAdapter(tabAdapter); //TabList的适配器
        // Waits for a layout pass with a non-zero size, then removes itself so it acts only once,
        // and focuses the first tab child.
        tabList.getViewTreeObserver().addOnGlobalLayoutListener( //布局完成后让第一个Tab获得焦点
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int width = tabList.getWidth();
                        int height = tabList.getHeight();
                        if (width > 0 && height > 0) {
                            // removeOnGlobalLayoutListener exists from API 16; older releases only
                            // have the deprecated removeGlobalOnLayoutListener.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                tabList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            } else {
                                tabList.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }
                            tabList.getChildAt(0).requestFocus();
                        }
                    }
                });
    }

    /**
     * 创建ViewPager的各个页面，并把焦点回传给对应的Tab；
     */
    private void setupPages() {
        pages = new ArrayList<>();
        // Runs size-1 times, leaving the last tab for the fragment added after the loop.
        for (int i = 0; i < tabs.size() - 1; i++) {
            // The final copy is captured by the listener, so each page sends focus back to its own
            // tab.
            final int position = i;
            HomeContentFragment contentFragment = new HomeContentFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("cpid",tabs.get(i).getCpId());
            contentFragment.setArguments(bundle);
            contentFragment.setInterceptListener(new KeyInterceptListener() {
                @Override
                public void onKeyBefore(int keyCode) {
                }
                @Override
                public boolean onKeyAfter(KeyEvent keyEvent) {
                    return false;
                }

                @Override
                public boolean onInterceptKey(KeyEvent keyEvent) {
                    // Every key the fragment passes here is consumed. The tab item at this
                    // position must be laid out, since findViewByPosition returns null for items
                    // that are not attached.
                    tabList.getLayoutManager().findViewByPosition(position).requestFocus(); //焦点回到TabList的对应项
                    return true;
                }
            });
            pages.add(contentFragment);
        }

        // Built separately because its listener returns focus to the last tab, at index
        // tabs.size()-1.
        HomeLastDramaFragment lastDramaFragment = new HomeLastDramaFragment();
        lastDramaFragment.setInterceptListener(new KeyInterceptListener() {
            @Override
            public void onKeyBefore(int keyCode) {

            }

            @Override
            public boolean onKeyAfter(KeyEvent keyEvent) {
                return false;
            }

            @Override
            public boolean onInterceptKey(KeyEvent keyEvent) {
                tabList.getLayoutManager().findViewByPosition(tabs.size()-1).requestFocus();
                return true;
            }
        });
        pages.add(lastDramaFragment);

        pagerAdapter = new HomePagerAdapter(getSupportFragmentManager());
        contentPager.setAdapter(pagerAdapter); //ViewPager的适配器
        pagerAdapter.setFragments(pages);
        // ViewPager keeps this many pages on each side of the current one, so with six pages every
        // fragment stays created while the user changes tabs.
        contentPager.setOffscreenPageLimit(pages.size());
        contentPager.setCurrentItem(0);
    }



    /**
     * Handles keys from the four header buttons. Down on any of them, or left on search, moves
     * focus to the selected tab. Right on contact is consumed, so focus stops there. Everything
     * else returns false for default handling.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if(event.getAction() == KeyEvent.ACTION_DOWN){
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) { //按下键，焦点移至TabList上
                switch (v.getId()) {
                    case R.id.contact:
                    case R.id.history:
                    case R.id.favorite:
                    case R.id.search:
                        logger.debug("onKey  tabIndex="+selectedIndex);
                        logger.debug("onKey  tabIndex="+tabList.getLayoutManager().getChildCount());
                        logger.debug("onKey  tabIndex="+tabList.getLayoutManager().getItemCount());
                        // selectedIndex must refer to a tab item that is laid out, or
                        // findViewByPosition returns null.
                        tabList.getLayoutManager().findViewByPosition(selectedIndex).requestFocus();
                        return true;
                }
            }

            if(event.getKeyCode()==KeyEvent.KEYCODE_DPAD_LEFT){
                if(v.getId() == R.id.search){
                    //选中搜索按左，焦点至TabList
                    tabList.getLayoutManager().findViewByPosition(selectedIndex).requestFocus();
                    return true;
                }
            }else if(event.getKeyCode()==KeyEvent.KEYCODE_DPAD_RIGHT){
                if(v.getId()== R.id.contact){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Back toggles the single exit dialog and is always consumed, so super never sees it.
     * Dialog.hide hides the dialog without dismissing it, so the teardown listener does not run on
     * that path.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                if (exitDialog == null) {
                    exitDialog = new ExitDialog(NewVodHomeActivity.this);
                    exitDialog.setOnDismissListener(dialogInterface -> onExitDialogDismissed(dialogInterface)); //exit dialog被消掉
                }
                if (exitDialog.isShowing()) {
                    exitDialog.hide();
                } else {
                    exitDialog.show();
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 根据需要以动画显示或隐藏TAB和LOGO
     *
     * @param visibility View.VISIBLE 或 View.GONE
     */
    public void setTabListVisibility(int visibility) {
        // Both branches animate an int and divide it by 50 to get an alpha between 0 and 1. That
        // alpha fades the tab list, logo and header and scales the pager's top margin; for
        // example, a value of 25 gives alpha 0.5 and half the dimension as margin. Each branch
        // returns early if the list is already in the target state, and any value other than
        // VISIBLE or GONE does nothing.
        if (visibility == View.VISIBLE) {
            if (tabList.getVisibility() == View.VISIBLE) {  //判断可见性
                return;
            }
            ValueAnimator valueAnimator = ValueAnimator.ofInt(0, 50);
            //设置动画时间
            valueAnimator.setDuration(50);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float alpha = ((int) (animation.getAnimatedValue())) / 50f;
                    tabList.setAlpha(alpha);
                    logoImage.setAlpha(alpha);
                    headerLayout.setAlpha(alpha);

                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentPager.getLayoutParams();
                    // The margin is recomputed from the dimension on each frame, so it grows from
                    // 0 to the full dimension over the 50 ms run.
                    params.topMargin = (int) (alpha * getResources().getDimension(2131165417));
                    contentPager.setLayoutParams(params);
                    // Set on every frame so the list is visible from the first update on.
                    tabList.setVisibility(View.VISIBLE);

                }
            });
            valueAnimator.start();
        } else if (visibility == View.GONE) {
            if (tabList.getVisibility() == View.GONE) {
                return;
            }
            ValueAnimator valueAnimator = ValueAnimator.ofInt(50, 0);
            //设置动画时间
            valueAnimator.setDuration(80);
            // The params object and the dimension are read once, before the animation, and the
            // listener reuses them on each frame.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentPager.getLayoutParams();
          float topMargin =  getResources().getDimension(2131165417);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float alpha = ((int) (animation.getAnimatedValue())) / 50f;
                    tabList.setAlpha(alpha);
                    logoImage.setAlpha(alpha);
                    headerLayout.setAlpha(alpha);
                    params.topMargin = (int) (alpha * topMargin);
                    contentPager.setLayoutParams(params);
                    // ofInt ends exactly at 0, so the last frame gives an alpha of exactly 0.0f
                    // and only then is the list set to GONE.
                    if (alpha == 0) {
                        tabList.setVisibility(View.GONE);
                    }
                }
            });
            valueAnimator.start();
        }
    }
}
