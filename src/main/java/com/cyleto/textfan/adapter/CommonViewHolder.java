/*
 * Holds one inflated list row and caches its child views by id, so repeated binds skip
 * findViewById. The setter helpers look up a child through findView and return this, so calls can
 * be chained.
 */
package com.cyleto.textfan.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 通用的ViewHolder，其内部维持了SparseArray用于存储View对象，
 * 可以动态更新layout显示内容
 */
public class CommonViewHolder extends RecyclerView.ViewHolder {

    private Context context;
    private View itemView;
    private SparseArray<View> views;

    public CommonViewHolder(Context context, View itemView, ViewGroup parent) {
        super(itemView);
        this.context = context;
        this.itemView = itemView;
        this.views = new SparseArray<>();
    }

    public static CommonViewHolder create(Context context, ViewGroup parent, int layoutId) {

        // Inflating with attachToRoot false leaves RecyclerView to attach the row, while the
        // parent's layout params still apply.
        View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new CommonViewHolder(context, itemView, parent);
    }

    /**
     * 为加载的view设置点击监听器
     */
    public CommonViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        findView(viewId).setOnClickListener(listener);
        return this;
    }

    /**
     * 动态设置文字
     */
    public CommonViewHolder setText(int viewId, String text) {
        TextView textview = findView(viewId);
        textview.setText(text);
        return this;
    }

    /**
     * 动态设置本地图片
     */
    public CommonViewHolder setImageResource(int viewId, int resId) {
        ImageView imageview = findView(viewId);
        imageview.setImageResource(resId);
        return this;
    }

    public <T extends View> T findView(int viewId) {
        // A cache hit returns the stored view. On a miss the id is looked up once in the row and
        // stored. An id that is not in the row stores null, so it is looked up again on every
        // call. The cast is unchecked, so asking for the wrong view type fails with
        // ClassCastException where the result is assigned.
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

}
