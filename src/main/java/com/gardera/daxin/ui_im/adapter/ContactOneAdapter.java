/*
 * Drives a horizontal strip of string tabs with exactly one selected position, highlighted by a
 * solid background. In fixed mode, the layout is a grid with one column per tab, each tab
 * stretched to fill its cell. An observer rebuilds that grid whenever the item count changes.
 * Otherwise the tabs sit in a linear list, and setSelectedPosition scrolls the new tab into view.
 * Taps go through an optional OnTabListener that can refuse a switch.
 */
package com.gardera.daxin.ui_im.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.base.BaseAdapter;
import com.hjq.shape.view.ShapeTextView;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppAdapter;

public final class ContactOneAdapter extends AppAdapter<String>
        implements BaseAdapter.OnItemClickListener {

    @Nullable
    private OnTabListener mListener;
    /** 是否固定大小 */
    private final boolean mFixed;
    /** 选中位置索引 */
    private int mSelectedPosition = 0;

    public ContactOneAdapter(Context context) {
        this(context, true);
    }

    public ContactOneAdapter(Context context, boolean fixed) {
        super(context);
        mFixed = fixed;
        setOnItemClickListener(this);
        registerAdapterDataObserver(new TabAdapterDataObserver());
    }

    @Override
    public RecyclerView.LayoutManager generateDefaultLayoutManager(Context context) {
        if (mFixed) {
            int count = getCount();
            // GridLayoutManager rejects a span count below 1, so an empty adapter still gets one
            // column.
            if (count < 1) {
                count = 1;
            }
            return new GridLayoutManager(context, count, RecyclerView.HORIZONTAL, false);
        }
        return new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    @Override
    @NonNull
    public AppAdapter<String>.AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DesignViewHolder();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // 关闭条目动画，避免刷新时闪烁
        recyclerView.setItemAnimator(null);
    }

    @Override
    public void onItemClick(RecyclerView recyclerView, @Nullable View itemView, int position) {
        // Tapping the selected tab does nothing. With no listener, every other tap is accepted.
        // With a listener, its return value decides. This path does not scroll, unlike
        // setSelectedPosition.
        if (mSelectedPosition == position) {
            return;
        }
        if (mListener == null) {
            updateSelection(position);
            return;
        }
        // 回调监听器判断是否能够切换
        if (mListener.onTabSelected(recyclerView, position)) {
            updateSelection(position);
        }
    }

    /**
     * 设置标签选择监听器
     */
    public void setOnTabListener(@Nullable OnTabListener listener) {
        mListener = listener;
    }

    /**
     * 设置选中位置
     * @param position      位置
     */
    public void setSelectedPosition(int position) {
        if (mSelectedPosition == position) {
            return;
        }

        int lastSelection = mSelectedPosition;

        mSelectedPosition = position;

        // Both the old and the new position are rebound, so the highlight moves in one step.
        notifyItemChanged(lastSelection);
        notifyItemChanged(mSelectedPosition);

        // 如果不是固定大小
        if (!mFixed) {
            RecyclerView recyclerView = getRecyclerView();
            if (recyclerView == null) {
                return;
            }
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager == null) {
                return;
            }
            if (layoutManager instanceof LinearLayoutManager) {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                int first = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
                int last = linearLayoutManager.findLastCompletelyVisibleItemPosition();
                // Scrolls only when the new tab is not fully visible. A tab half cut off at the
                // edge counts as outside and is scrolled to.
                if (position < first || position > last) {
                    linearLayoutManager.scrollToPosition(position);
                }
            }
        }
    }

    /**
     * 刷新选择
     *
     * @param position      选中位置
     */
    private void updateSelection(int position) {
        // Like setSelectedPosition but without the equality check or scrolling; callers have
        // already ruled out an unchanged position.
        int lastSelection = mSelectedPosition;
        mSelectedPosition = position;
        notifyItemChanged(lastSelection);
        notifyItemChanged(mSelectedPosition);
    }

    /**
     * 列表数据适配器观察者
     */
    public final class TabAdapterDataObserver extends RecyclerView.AdapterDataObserver {

        @Override
        public void onChanged() {
            // Changes that alter the item count rebuild the layout manager; changes that keep it
            // are ignored below.
            refreshLayoutManager();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            refreshLayoutManager();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            refreshLayoutManager();

            // 判断当前选中位置是否大于移除位置
            if (getSelectedPosition() > positionStart - itemCount) {
                setSelectedPosition(Math.max(0, positionStart - itemCount));
            }
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {}

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {}

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {}

        private void refreshLayoutManager() {
            // A linear list needs no span count, so only fixed mode rebuilds. Without an attached
            // RecyclerView, nothing is rebuilt.
            if (!mFixed) {
                return;
            }
            RecyclerView recyclerView = getRecyclerView();
            if (recyclerView == null) {
                return;
            }
            // 数量变化时重新生成 LayoutManager，以更新 Span 数量
            recyclerView.setLayoutManager(generateDefaultLayoutManager(getContext()));
        }
    }

    public final class DesignViewHolder extends AppViewHolder {

        private final ShapeTextView mTitleView;

        DesignViewHolder() {
            super(R.layout.tab_item_contact_one);
            mTitleView = findViewById(R.id.tv_tab_one_title);

            // In fixed mode, each item fills its grid cell, so the tabs share the strip's width
            // evenly.
            if (!mFixed) {
                return;
            }
            View itemView = getItemView();
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            // 铺满剩余空间
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            itemView.setLayoutParams(layoutParams);
        }

        @Override
        public void onBindView(int position) {
            mTitleView.setText(getItem(position));
            // Selected state is set on the view, and the background is redrawn in both branches,
            // because a recycled holder may still carry the other state's colour.
            mTitleView.setSelected(mSelectedPosition == position);


            if (mSelectedPosition == position) {
                mTitleView.getShapeDrawableBuilder()
                        .setSolidColor(getColor(R.color.im_strokeColor_555555))
                        .intoBackground();
            }else{
                mTitleView.getShapeDrawableBuilder()
                        .setSolidColor(getColor(com.hjq.base.R.color.transparent))
                        .intoBackground();
            }
        }
    }

    /**
     * Lets the owner veto a tab tap. Returning false keeps the current selection unchanged.
     */
    public interface OnTabListener {

        /**
         * 当标签选中时
         *
         * @param recyclerView  视图对象
         * @param position      选中位置
         *
         * @return              是否允许切换
         */
        boolean onTabSelected(RecyclerView recyclerView, int position);
    }
}
