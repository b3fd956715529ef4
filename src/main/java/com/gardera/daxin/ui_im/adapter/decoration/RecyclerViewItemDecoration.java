/*
 * Spaces a three-column grid. Each item's column is its adapter position modulo 3, and the
 * horizontal gap is split in half between neighbouring columns. Every row after the first gets the
 * full vertical gap on top.
 */
package com.gardera.daxin.ui_im.adapter.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Px;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewItemDecoration extends RecyclerView.ItemDecoration {
    private final int horizontalGap;
    private final int verticalGap;

    public RecyclerViewItemDecoration(@Px int horizontalGap, @Px int verticalGap) {
        this.horizontalGap = horizontalGap;
        this.verticalGap = verticalGap;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);

        if (position == RecyclerView.NO_POSITION) {
            return;
        }

        int spanCount = 3;
        // For example, position 7 gives column 1, so that item gets half the gap on both sides.
        int column = position % spanCount;

        // 水平间距处理（每个项目只设置左右边距）
        int halfHorizontalGap = horizontalGap / 2;
        if (column == 0) {
            outRect.right = halfHorizontalGap;
        } else if (column == 1) {
            outRect.left = halfHorizontalGap;
            outRect.right = halfHorizontalGap;
        } else if (column == 2) {
            outRect.left = halfHorizontalGap;
        }

        // Positions 0 to 2 form the first row, so they get no top gap.
        if (position < spanCount) {
            outRect.top = 0;
        } else {
            outRect.top = verticalGap;
        }

        outRect.bottom = 0;
    }
}
