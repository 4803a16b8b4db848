/*
 * Serves a fixed list of fragments to a ViewPager, with the tag at the same index as each page
 * title. Both lists are kept by reference, so they must stay the same length.
 */
package com.albelio.filepicker.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

/**
 * The pager's pages, one fragment each, with their tags in the same order.
 */
public class FragmentPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
    private final List<Fragment> fragmentList;
    private final List<String> tags;

    public FragmentPagerAdapter(FragmentManager fm, List<Fragment> fragmentList, List<String> tags) {
        // Only the page on screen is resumed; the others stop at started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragmentList = fragmentList;
        this.tags = tags;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tags.get(position);
    }
}
