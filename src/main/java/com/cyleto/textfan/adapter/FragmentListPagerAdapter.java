/*
 * Backs a ViewPager with a fixed, caller-supplied list of fragments. The page count is the list
 * size and page i returns element i. Creating and removing pages is left to FragmentPagerAdapter.
 */
package com.cyleto.textfan.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.List;

public class FragmentListPagerAdapter extends FragmentPagerAdapter {


    private Context context;
    private List<Fragment> fragments;
    public FragmentListPagerAdapter(FragmentManager fm, Context context, List<Fragment> fragments) {
        super(fm);
        this.context = context;
        this.fragments = fragments;

    }

    @Override
    public Fragment getItem(int position) {
        // Returns the same instance on every call. FragmentPagerAdapter asks for it only when its
        // fragment manager holds no fragment for that page.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return  super.instantiateItem(container, position);
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container,position,object);
    }

}
