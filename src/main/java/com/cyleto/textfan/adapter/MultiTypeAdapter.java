/*
 * Lets each item of a BaseRecyclerAdapter use its own layout. getItemViewType asks the
 * ViewTypeSelector for the item's type, and createHolder asks it for that type's layout id, so
 * binding still runs through the parent's convert.
 */
package com.cyleto.textfan.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

/**
 * 适用于多Type及不同Type实现不同Holder的Adapter
 */
public abstract class MultiTypeAdapter<T> extends BaseRecyclerAdapter<T> {

    protected ViewTypeSelector<T> typeSelector;

    public MultiTypeAdapter(Context context, List<T> list, ViewTypeSelector<T> typeSelector) {
        // 因为下面重写了父类的方法，故传-1无意义
        super(context, -1, list);
        this.typeSelector = typeSelector;
    }

    @Override
    public int getItemViewType(int position) {
        return typeSelector.getViewType(position, items.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public CommonViewHolder createHolder(ViewGroup parent, int viewType) {
        // For example, a selector that returns type 0 for every item and maps type 0 to one layout
        // gives every row that layout, as in MainActivity's face and picture grids.
        int layoutId = typeSelector.getLayoutId(viewType);
        return CommonViewHolder.create(context, parent, layoutId);
    }
}
