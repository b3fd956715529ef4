/*
 * Shows a fixed row of ten cells holding the latest dice point values. The constructor fills data
 * with ten nulls, updateData overwrites those slots in place and refreshes the whole list, and
 * each bind either shows the value or hides the cell while keeping its space. Cell width is set on
 * every bind to a tenth of the screen width, so the ten cells span the row.
 */
package com.gardera.daxin.ui_im.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.gardera.daxin.R;

import java.util.ArrayList;
import java.util.List;

public  class DiceHistoryAdapter  extends RecyclerView.Adapter<DiceHistoryAdapter.ViewHolder> {
    private static final int TOTAL_COUNT = 10; // 总显示格子数
    /**
     * Holds exactly TOTAL_COUNT entries at all times. updateData only calls set, never add or
     * remove, so positions 0 to 9 stay valid for onBindViewHolder.
     */
    private List<Integer> data;

    // 初始化10个空格子
    public DiceHistoryAdapter() {
        data = new ArrayList<>(TOTAL_COUNT);
        // 初始化指定10个空格子，后续通过updateData填充数据
        for (int i = 0; i < TOTAL_COUNT; i++) {
            data.add(null);
        }
    }
    // 更新最近10次结果（传入的pointsList可能少于10，自动用null补齐）
    public void updateData(List<Integer> pointsList) {
        // Slot i takes pointsList[i], entries past the tenth are ignored, and a null list clears
        // every slot. For example, [3, 5] fills slots 0 and 1 and sets slots 2 to 9 to null.
        for (int i = 0; i < TOTAL_COUNT; i++) {
            if (pointsList != null && i < pointsList.size()) {
                data.set(i, pointsList.get(i));
            } else {
                data.set(i, null); // 不足的位置用null填充（占位不显示）
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Integer points = data.get(position);
        if (points == null) {
            // 占位格子：隐藏但仍占位
            holder.itemView.setVisibility(View.INVISIBLE);
        } else {
            // 有值的格子：正常显示
            holder.itemView.setVisibility(View.VISIBLE);
            holder.tvPoints.setText(String.valueOf(points));
        }

        //设置 Item 宽度
        int screenWidth = holder.itemView.getContext().getResources().getDisplayMetrics().widthPixels;
        // This is integer division: a 1080-pixel screen gives 108 per cell, while a 1085-pixel
        // screen also gives 108, leaving 5 pixels unused.
        int itemWidth = screenWidth / TOTAL_COUNT;
        // 获取布局参数（优先更新，不直接新建，避免样式丢失）
        ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
        if (layoutParams == null) {
            // 布局参数为空时创建
            layoutParams = new ViewGroup.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            // 只更新宽度，保留高度和其他所有布局参数
            layoutParams.width = itemWidth;
        }
        holder.itemView.setLayoutParams(layoutParams);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_dice_history, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        // 固定返回10个格子，保证横排占满
        return TOTAL_COUNT;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvPoints;

        public ViewHolder(View itemView) {
            super(itemView);
            tvPoints = itemView.findViewById(R.id.tv_points);
        }
    }
}
