/*
 * Reserves and paints a thin divider after every row of a RecyclerView. getItemOffsets makes room
 * under each row for a vertical list, or to its right for any other orientation value. onDraw
 * fills that room with a rectangle in the line colour, spanning the list's padded width or height.
 * Both methods read the same orientation and size fields, which are set only in the constructor,
 * so the painted line and the reserved gap stay the same size.
 */
package com.solbevio.view.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solbevio.ui.R;

/**
 * 列表分割线: a 1dp line after each row, below it for a vertical list, to its right for a
 * horizontal one.
 */
public class RecyclerItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Compared only with LinearLayoutManager.VERTICAL; every other value is treated as horizontal.
     */
    private int mOrientation;
    private int mDividerSize;
    private Paint mPaint;

    public RecyclerItemDecoration(Context context, int orientation) {
        mOrientation = orientation;
        // The device density is truncated to whole pixels, with a minimum of 1: a density of 2.75
        // gives 2 px and 0.75 gives 1 px.
        mDividerSize = Math.max(1, (int) context.getResources().getDisplayMetrics().density);
        mPaint = new Paint();
        mPaint.setColor(context.getResources().getColor(R.color.white_line_color));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent) {
        // The offset must match the size that onDraw paints, or the line would overlap the next
        // row or leave an unpainted strip.
        if (mOrientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, mDividerSize);
        } else {
            outRect.set(0, 0, mDividerSize, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent) {
        // Only attached children are visited, so the lines follow rows as they scroll; the last
        // row also gets a line, since no index is skipped.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (mOrientation == LinearLayoutManager.VERTICAL) {
                // Starts at the child's bottom edge, inside the offset reserved above, and runs
                // from the parent's left padding to its width minus the right padding.
                c.drawRect(parent.getPaddingLeft(), child.getBottom(),
                        parent.getWidth() - parent.getPaddingRight(), child.getBottom() + mDividerSize, mPaint);
            } else {
                c.drawRect(child.getRight(), parent.getPaddingTop(),
                        child.getRight() + mDividerSize, parent.getHeight() - parent.getPaddingBottom(), mPaint);
            }
        }
    }
}
