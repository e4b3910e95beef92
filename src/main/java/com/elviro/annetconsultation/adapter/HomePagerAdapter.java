/*
 * Serves a fixed list of fragments to a ViewPager through FragmentPagerAdapter, with optional page
 * titles. When titles are given, the list must have at least as many entries as there are
 * fragments.
 */
package com.elviro.annetconsultation.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 首页等 ViewPager 的页面 Adapter，可带标题。
 */
public class HomePagerAdapter extends FragmentPagerAdapter {
    private final List<? extends Fragment> fragments;
    private final List<String> titles;

    public HomePagerAdapter(FragmentManager fm, List<? extends Fragment> fragments) {
        // Without titles, getPageTitle returns null for every page.
        this(fm, fragments, null);
    }

    public HomePagerAdapter(FragmentManager fm, List<? extends Fragment> fragments, List<String> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the same prebuilt instance on each call. FragmentPagerAdapter only asks for it
        // when no fragment is already attached at that position.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles == null ? null : titles.get(position);
    }
}
