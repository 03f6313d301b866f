/*
 * Backs a ViewPager with a prepared list of BaseFragment pages; the pager asks getItem for a page
 * only when it must create that page's fragment.
 */
package com.lanvelor.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.home.ui.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The home pages, one per tab. Pages hear setUserVisibleHint, which starts their lazy load.
 */
public class HomePagerAdapter extends FragmentPagerAdapter {
    /**
     * Empty until setFragments, so the pager shows no pages at first.
     */
    private List<BaseFragment> fragments = new ArrayList<>();

    @SuppressWarnings("deprecation")
    public HomePagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager, BEHAVIOR_SET_USER_VISIBLE_HINT);
    }

    /**
     * Called after the pager has the adapter, so it redraws.
     */
    public void setFragments(List<BaseFragment> fragments) {
        this.fragments = fragments;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the prepared instance rather than making a new one.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
