/*
 * Maps each item to a view type and each view type to a layout id for MultiTypeAdapter.
 */
package com.cyleto.textfan.adapter;

/**
 * 控制type和layout的辅助类
 */
public interface ViewTypeSelector<T> {

    int getViewType(int position, T item);
    int getLayoutId(int view_type);
}
