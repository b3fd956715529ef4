/*
 * Drives a row of text tabs with one tab selected at a time. Item clicks come back to the adapter
 * itself, which asks the optional OnTabListener whether to switch and then redraws the old and new
 * tabs. In fixed mode the tabs sit in a grid with one column per tab, so an observer rebuilds the
 * layout manager when the tab count changes. Otherwise the tabs form a horizontal strip, and
 * selecting a tab from code scrolls it into view.
 */
package com.gardera.daxin.ui_im.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.base.BaseAdapter;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppAdapter;

public final class MyGroupTabAdapter extends AppAdapter<String> implements BaseAdapter.OnItemClickListener {

    /** 设计风格 */
    public static final int TAB_MODE_DESIGN = 1;

    /** TAB 切换事件监听 */
    @Nullable
    private OnTabListener mListener;

    /** 当前选中的 Tab 下标 */
    private int mSelectedPosition = 0;

    /** Tab 模式 */
    private final int mTabMode;

    /** 是否使用固定排列 */
    private final boolean mFixed;

    /**
     * Return true to let the clicked tab become selected, or false to keep the current one. It is
     * not asked when setSelectedPosition is called directly.
     */
    public interface OnTabListener {

        /**
         * 选中 Tab 列表中的条目
         *
         * @param recyclerView      TabRecyclerView 对象
         * @param position          Tab 下标
         */
        boolean onTabSelected(RecyclerView recyclerView, int position);
    }


    public MyGroupTabAdapter(Context context) {
        this(context, TAB_MODE_DESIGN, true);
    }

    /**
     * The adapter registers itself as its own click listener and attaches the observer that keeps
     * the fixed grid's column count in line with the data.
     */
    public MyGroupTabAdapter(Context context, int mode, boolean fixed) {
        super(context);
        mTabMode = mode;
        mFixed = fixed;
        setOnItemClickListener(this);
        registerAdapterDataObserver(new TabAdapterDataObserver());
    }

    @Override
    public RecyclerView.LayoutManager generateDefaultLayoutManager(Context context) {
        if (mFixed) {
            // One span per tab spreads the tabs evenly across the width, so 4 tabs give 4 columns
            // in a single row. An empty list still gets one span because GridLayoutManager rejects
            // a count below one.
            int spanCount = getCount();
            if (spanCount < 1) {
                spanCount = 1;
            }
            return new GridLayoutManager(context, spanCount, RecyclerView.VERTICAL, false);
        } else {
            return new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return mTabMode;
    }

    @Override
    @NonNull
    public AppAdapter<String>.AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DesignViewHolder();
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    /**
     * Both positions are notified so the old tab loses its highlight and the new one gains it.
     * Unlike setSelectedPosition, this method never scrolls.
     */
    private void selectPosition(int position) {
        int lastPosition = mSelectedPosition;
        mSelectedPosition = position;
        notifyItemChanged(lastPosition);
        notifyItemChanged(mSelectedPosition);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // With no item animator, notifyItemChanged redraws the tabs directly instead of
        // cross-fading them on every switch.
        recyclerView.setItemAnimator(null);
    }

    @Override
    public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
        // Tapping the tab that is already selected does nothing and never reaches the listener.
        if (mSelectedPosition == position) {
            return;
        }

        // 判断 Tab 是否可切换
        if (mListener == null) {
            selectPosition(position);
            return;
        }

        if (mListener.onTabSelected(recyclerView, position)) {
            selectPosition(position);
        }
    }

    /**
     * 事件监听
     */
    public void setOnTabListener(@Nullable OnTabListener listener) {
        mListener = listener;
    }

    /**
     * 设置选中一个 Tab
     */
    public void setSelectedPosition(int position) {
        if (mSelectedPosition != position) {
            int lastPosition = mSelectedPosition;
            mSelectedPosition = position;
            notifyItemChanged(lastPosition);
            notifyItemChanged(mSelectedPosition);
            // 如果不是固定模式
            if (!mFixed) {
                RecyclerView recyclerView = getRecyclerView();
                if (recyclerView != null) {
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    // Only a LinearLayoutManager can report which items are fully visible; with
                    // any other manager the list stays where it is.
                    if (layoutManager == null || !(layoutManager instanceof LinearLayoutManager)) {
                        return;
                    }
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                    int firstVisibleItemPosition = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
                    int lastVisibleItemPosition = linearLayoutManager.findLastCompletelyVisibleItemPosition();
                    // Scrolls only when the tab is not fully on screen, and a partly visible tab
                    // counts as off screen. For example, if tabs 2 to 5 are fully visible,
                    // selecting 7 scrolls and selecting 4 does not.
                    if (position < firstVisibleItemPosition || position > lastVisibleItemPosition) {
                        linearLayoutManager.scrollToPosition(position);
                    }
                }
            }
        }
    }

    public final class DesignViewHolder extends AppViewHolder {

        private final TextView mTitleView;
        private final View mLineView;

        private DesignViewHolder() {
            super(R.layout.tab_item_mygroup);
            mTitleView = findViewById(R.id.tv_contact_group_title);
            mLineView = findViewById(R.id.tv_contact_group_line);

            if (!mFixed) {
                return;
            }

            // In fixed mode each tab fills its grid cell instead of keeping the width from its
            // layout.
            View itemView = getItemView();
            ViewGroup.LayoutParams itemParams = itemView.getLayoutParams();
            itemParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            itemView.setLayoutParams(itemParams);
        }

        @Override
        public void onBindView(int position) {
            mTitleView.setText(getItem(position));
            // The selected state sets the title's selected flag, the underline and the text colour
            // together. INVISIBLE keeps the underline's space, so the tabs do not shift.
            mTitleView.setSelected(mSelectedPosition == position);
            mLineView.setVisibility(mSelectedPosition == position ? View.VISIBLE : View.INVISIBLE);
            if (mSelectedPosition == position) {
                mTitleView.setTextColor(getColor(R.color.im_textColor_222));
            } else {
                mTitleView.setTextColor(getColor(R.color.im_textColor_999));
            }
        }
    }

    public final class TabAdapterDataObserver extends RecyclerView.AdapterDataObserver {

        private TabAdapterDataObserver() {
        }

        /**
         * Only fixed mode needs a rebuild, because its span count equals the tab count. Nothing
         * happens until the adapter is attached to a RecyclerView.
         */
        private void refreshLayoutManager() {
            if (!mFixed) {
                return;
            }
            RecyclerView recyclerView = getRecyclerView();
            if (recyclerView == null) {
                return;
            }
            recyclerView.setLayoutManager(generateDefaultLayoutManager(getContext()));
        }

        @Override
        public void onChanged() {
            refreshLayoutManager();
        }

        /**
         * Content changes keep the tab count the same, so the grid is left as it is.
         */
        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, @Nullable Object payload) {
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            refreshLayoutManager();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            refreshLayoutManager();
            // The count is already reduced here, so the rebuilt grid reflects the removal before
            // the selection is adjusted.
            int selectedPosition = getSelectedPosition();
            // Example: removing 2 items starting at 5 gives 3; a selection above 3 is moved to 3,
            // and the result is never taken below the first tab.
            int fixedPosition = Math.max(positionStart - itemCount, 0);
            if (selectedPosition > fixedPosition) {
                setSelectedPosition(fixedPosition);
            }
        }

        /**
         * A move keeps the count the same, and the selected index is not adjusted.
         */
        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
        }
    }

}
