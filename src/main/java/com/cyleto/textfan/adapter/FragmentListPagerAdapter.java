package com.cyleto.textfan.adapter;

import android.content.Context;
import android.support.v4.b.l;
import android.support.v4.b.q;
import android.support.v4.b.u;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pager adapter over a fixed fragment list; page count and order follow the list passed in.
 */
public class FragmentListPagerAdapter extends u {


    private Context context;
    private List<l> fragments;
    public FragmentListPagerAdapter(q fm, Context context, List<l> fragments) {
        super(fm);
        this.context = context;
        this.fragments = fragments;

    }

    @Override
    public l a(int position) {
        // position must lie within the list.
        return fragments.get(position);
    }

    @Override
    public int b() {
        // Page count equals the list size.
        return fragments.size();
    }

    @Override
    public Object a(ViewGroup container, int position) {
        return  super.a(container, position);
    }


    @Override
    public void a(ViewGroup container, int position, Object object) {
        super.a(container,position,object);
    }

}
