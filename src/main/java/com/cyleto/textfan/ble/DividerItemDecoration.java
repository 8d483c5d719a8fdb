/*
 * RecyclerView item decoration that draws a drawable, given by resource id, as a divider after
 * every visible child. getItemOffsets reserves a gap below each item (vertical) or to its right
 * (horizontal), sized by the drawable's intrinsic height or width. onDraw paints the drawable into
 * that gap for the orientation chosen through setOrientation.
 */
package com.cyleto.textfan.ble;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };

    private Drawable divider;

    private int orientation;

    public DividerItemDecoration(Context context, int orientation, int id) {
        context.obtainStyledAttributes(ATTRS).recycle();
        // The drawable needs an intrinsic size: a plain ColorDrawable reports -1, which would give
        // negative offsets and an empty divider.
        divider = context.getResources().getDrawable(id);
        setOrientation(orientation);
    }

    /**
     * 设置方向
     */
    public void setOrientation(int orientation) {
        // 0：水平，1：竖直
        if (orientation != LinearLayoutManager.HORIZONTAL && orientation != LinearLayoutManager.VERTICAL) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }

    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }

    /**
     * 绘制竖直方向的分割线
     *
     * @param c : 画布
     * @param parent : RecyclerView的容器
     */
    public void drawVertical(Canvas c, RecyclerView parent) {
        // The divider spans the parent's inner width and stops at the padding on both sides; e.g.
        // width 1080 with 16 padding each side draws from 16 to 1064.
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Starts just past the child's bottom margin, inside the gap getItemOffsets reserved;
            // e.g. bottom 200, margin 8 and intrinsic height 2 give bounds 208 to 210.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    /**
     * 绘制水平方向的分割线
     */
    public void drawHorizontal(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params =
                    (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getRight() + params.rightMargin;
            final int right = left + divider.getIntrinsicWidth();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

}
