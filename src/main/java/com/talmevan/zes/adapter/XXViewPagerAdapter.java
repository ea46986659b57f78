/*
 * Serves pre-built TabWebFragment pages to a ViewPager in the order of the list given at
 * construction. The list is stored, not copied, and a null or empty list gives zero pages.
 */
package com.talmevan.zes.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.talmevan.zes.ui.TabWebFragment;

import java.util.ArrayList;

public class XXViewPagerAdapter extends FragmentPagerAdapter {
    private ArrayList<TabWebFragment> list;

    public XXViewPagerAdapter(FragmentManager fm, ArrayList<TabWebFragment> list) {
        super(fm);
        this.list = list;
    }

    @Override
    public Fragment getItem(int position) {
        // There is no bounds check, so a position outside the list throws; getCount keeps the
        // pager inside that range.
        return list.get(position);
    }

    @Override
    public int getCount() {
        if (list != null && !list.isEmpty()) {
            return list.size();
        } else {
            return 0;
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return super.getPageTitle(position);

    }

}
