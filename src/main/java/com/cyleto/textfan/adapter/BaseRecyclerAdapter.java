/*
 * A generic RecyclerView adapter over a list of T. RecyclerView asks onCreateViewHolder for a
 * holder, and createHolder inflates it from the single layoutId. onBindViewHolder then passes the
 * item at that position to the subclass's convert, which fills the row. Subclasses only supply
 * convert, while MultiTypeAdapter overrides createHolder to choose a layout per view type.
 */
package com.cyleto.textfan.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

/**
 * 基于Recyclerview实现的通用Adapter
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter {

    protected Context context;
    protected List<T> items;
    protected LayoutInflater inflater;
    protected int layoutId;

    public BaseRecyclerAdapter(Context context, int layoutId, List<T> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.layoutId = layoutId;
        // The list is kept by reference, so getItemCount and binding follow later changes to it.
        // No notify call is made here.
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public abstract void convert(CommonViewHolder holder, T item, int position);

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because createHolder returns a CommonViewHolder. An override that created
        // another holder type would fail here.
        bindItem((CommonViewHolder) viewHolder, position);
    }

    public void bindItem(CommonViewHolder holder, int position) {
        convert(holder, items.get(position), position);
    }

    /**
     * 可以重写该方法以实现不同item的holder
     */
    public CommonViewHolder createHolder(ViewGroup parent, int viewType) {
        return CommonViewHolder.create(context, parent, layoutId);
    }
}
