/*
 * Adds vertical spacing between RecyclerView rows. The dp gap is converted to pixels once in the
 * constructor. getItemOffsets then gives every row except the last that gap at its bottom, with no
 * top, left or right offset.
 */
package com.gardera.daxin.ui_im.adapter.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SizeUtils;

public class LetterIndexItemDecoration extends RecyclerView.ItemDecoration {
    private final int spacingDp;

    private int spacingPx;

    public LetterIndexItemDecoration(int spacingDp) {
        this.spacingDp = spacingDp;
        // Converted once here so that each layout pass reuses the pixel value.
        this.spacingPx = SizeUtils.dp2px(spacingDp); // 转换为像素
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);

        if (position == RecyclerView.NO_POSITION) {
            return; // 无效位置
        }

        // 获取适配器和总项目数
        RecyclerView.Adapter adapter = parent.getAdapter();
        // With no adapter the count is 0, so totalItems - 1 is -1 and no row can match the
        // last-item branch.
        int totalItems = adapter == null ? 0 : adapter.getItemCount();

        // 初始化间距
        outRect.left = 0;
        outRect.right = 0;


        // 首项间距
        if (position == 0) {
            outRect.top = 0;
            outRect.bottom = spacingPx;
        }
        // 尾项间距
        else if (position == totalItems - 1) {
            outRect.top = 0;
            outRect.bottom = 0;
        }
        // 中间项默认间距
        else {
            outRect.top = 0;
            outRect.bottom = spacingPx;
        }
    }
}
