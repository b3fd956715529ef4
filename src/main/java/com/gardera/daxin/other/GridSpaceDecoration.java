package com.gardera.daxin.other;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Even gaps for a grid: {@code space} pixels between cells and along every edge, with each cell
 * of a row given the same width. The column count comes from the GridLayoutManager (1 otherwise).
 */
public final class GridSpaceDecoration extends RecyclerView.ItemDecoration {

    private final int mSpace;

    public GridSpaceDecoration(int space) {
        mSpace = space;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        int spanCount = manager instanceof GridLayoutManager ? ((GridLayoutManager) manager).getSpanCount() : 1;
        // Assumes every item fills one span; items spanning several columns would shift the
        // columns after them.
        int column = position % spanCount;
        // Left and right shares add up to the same total for every column, so cells stay equal.
        outRect.left = mSpace - column * mSpace / spanCount;
        outRect.right = (column + 1) * mSpace / spanCount;
        // Only the first row gets a top gap; the bottom gap of each row is the space between rows.
        if (position < spanCount) {
            outRect.top = mSpace;
        }
        outRect.bottom = mSpace;
    }
}
