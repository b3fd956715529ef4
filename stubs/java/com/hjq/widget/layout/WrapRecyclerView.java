// Stand-in for WrapRecyclerView (com.hjq.widget, not served): a RecyclerView with header and footer views.
package com.hjq.widget.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView that shows header views before and footer views after the items of its adapter.
 * {@link #setAdapter(RecyclerView.Adapter)} wraps the given adapter, so adapter positions seen by
 * the RecyclerView (layout positions, {@code getChildAdapterPosition}) count the headers first;
 * changes the wrapped adapter reports are passed on shifted by {@link #getHeaderViewsCount()}.
 */
public class WrapRecyclerView extends RecyclerView {

    private final List<FixedView> mHeaders = new ArrayList<>();
    private final List<FixedView> mFooters = new ArrayList<>();
    private WrapAdapter mWrapAdapter;
    private int mNextViewType = Integer.MIN_VALUE;

    public WrapRecyclerView(Context context) {
        super(context);
    }

    public WrapRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WrapRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void setAdapter(Adapter adapter) {
        if (mWrapAdapter != null) {
            mWrapAdapter.release();
        }
        mWrapAdapter = adapter != null ? new WrapAdapter(adapter) : null;
        super.setAdapter(mWrapAdapter);
    }

    /** Inflates a layout (laid out as a child of this view) and adds it as the last header. */
    public View addHeaderView(int layoutId) {
        return addHeaderView(LayoutInflater.from(getContext()).inflate(layoutId, this, false));
    }

    /** Adds a view as the last header and returns it. Adding a view that is already a header does nothing. */
    public View addHeaderView(View view) {
        if (indexOf(mHeaders, view) >= 0) {
            return view;
        }
        mHeaders.add(new FixedView(view, mNextViewType++));
        if (mWrapAdapter != null) {
            mWrapAdapter.notifyItemInserted(mHeaders.size() - 1);
        }
        return view;
    }

    public void removeHeaderView(View view) {
        int index = indexOf(mHeaders, view);
        if (index < 0) {
            return;
        }
        mHeaders.remove(index);
        if (mWrapAdapter != null) {
            mWrapAdapter.notifyItemRemoved(index);
        }
    }

    public int getHeaderViewsCount() {
        return mHeaders.size();
    }

    /** Inflates a layout (laid out as a child of this view) and adds it as the last footer. */
    public View addFooterView(int layoutId) {
        return addFooterView(LayoutInflater.from(getContext()).inflate(layoutId, this, false));
    }

    /** Adds a view as the last footer and returns it. Adding a view that is already a footer does nothing. */
    public View addFooterView(View view) {
        if (indexOf(mFooters, view) >= 0) {
            return view;
        }
        mFooters.add(new FixedView(view, mNextViewType++));
        if (mWrapAdapter != null) {
            mWrapAdapter.notifyItemInserted(mWrapAdapter.getItemCount() - 1);
        }
        return view;
    }

    public void removeFooterView(View view) {
        int index = indexOf(mFooters, view);
        if (index < 0) {
            return;
        }
        mFooters.remove(index);
        if (mWrapAdapter != null) {
            mWrapAdapter.notifyItemRemoved(mHeaders.size() + mWrapAdapter.realCount() + index);
        }
    }

    public int getFooterViewsCount() {
        return mFooters.size();
    }

    private static int indexOf(List<FixedView> list, View view) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).view == view) {
                return i;
            }
        }
        return -1;
    }

    /** A header or footer view with the view type that stands for it alone. */
    private static final class FixedView {

        final View view;
        final int viewType;

        FixedView(View view, int viewType) {
            this.view = view;
            this.viewType = viewType;
        }
    }

    private static final class FixedViewHolder extends ViewHolder {

        FixedViewHolder(View itemView) {
            super(itemView);
            setIsRecyclable(false);
        }
    }

    /** Puts the headers before and the footers after the items of the wrapped adapter. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private final class WrapAdapter extends Adapter<ViewHolder> {

        private final Adapter mRealAdapter;
        private final AdapterDataObserver mObserver = new AdapterDataObserver() {

            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(mHeaders.size() + positionStart, itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                notifyItemRangeChanged(mHeaders.size() + positionStart, itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(mHeaders.size() + positionStart, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(mHeaders.size() + positionStart, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                for (int i = 0; i < itemCount; i++) {
                    notifyItemMoved(mHeaders.size() + fromPosition + i, mHeaders.size() + toPosition + i);
                }
            }
        };

        WrapAdapter(Adapter realAdapter) {
            mRealAdapter = realAdapter;
            setHasStableIds(realAdapter.hasStableIds());
            mRealAdapter.registerAdapterDataObserver(mObserver);
        }

        void release() {
            mRealAdapter.unregisterAdapterDataObserver(mObserver);
        }

        int realCount() {
            return mRealAdapter.getItemCount();
        }

        @Override
        public int getItemCount() {
            return mHeaders.size() + realCount() + mFooters.size();
        }

        @Override
        public int getItemViewType(int position) {
            FixedView fixed = fixedViewAt(position);
            return fixed != null ? fixed.viewType : mRealAdapter.getItemViewType(position - mHeaders.size());
        }

        @Override
        public long getItemId(int position) {
            FixedView fixed = fixedViewAt(position);
            return fixed != null ? fixed.viewType : mRealAdapter.getItemId(position - mHeaders.size());
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            FixedView fixed = fixedViewOfType(viewType);
            if (fixed == null) {
                return mRealAdapter.onCreateViewHolder(parent, viewType);
            }
            if (fixed.view.getParent() instanceof ViewGroup) {
                ((ViewGroup) fixed.view.getParent()).removeView(fixed.view);
            }
            return new FixedViewHolder(fixed.view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (!(holder instanceof FixedViewHolder)) {
                mRealAdapter.onBindViewHolder(holder, position - mHeaders.size());
            }
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
            if (!(holder instanceof FixedViewHolder)) {
                mRealAdapter.onBindViewHolder(holder, position - mHeaders.size(), payloads);
            }
        }

        @Override
        public void onViewRecycled(ViewHolder holder) {
            if (!(holder instanceof FixedViewHolder)) {
                mRealAdapter.onViewRecycled(holder);
            }
        }

        @Override
        public boolean onFailedToRecycleView(ViewHolder holder) {
            return !(holder instanceof FixedViewHolder) && mRealAdapter.onFailedToRecycleView(holder);
        }

        @Override
        public void onViewAttachedToWindow(ViewHolder holder) {
            if (!(holder instanceof FixedViewHolder)) {
                mRealAdapter.onViewAttachedToWindow(holder);
            }
        }

        @Override
        public void onViewDetachedFromWindow(ViewHolder holder) {
            if (!(holder instanceof FixedViewHolder)) {
                mRealAdapter.onViewDetachedFromWindow(holder);
            }
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            mRealAdapter.onAttachedToRecyclerView(recyclerView);
        }

        @Override
        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
            mRealAdapter.onDetachedFromRecyclerView(recyclerView);
        }

        private FixedView fixedViewAt(int position) {
            if (position < mHeaders.size()) {
                return mHeaders.get(position);
            }
            int footerIndex = position - mHeaders.size() - realCount();
            return footerIndex >= 0 ? mFooters.get(footerIndex) : null;
        }

        private FixedView fixedViewOfType(int viewType) {
            for (FixedView fixed : mHeaders) {
                if (fixed.viewType == viewType) {
                    return fixed;
                }
            }
            for (FixedView fixed : mFooters) {
                if (fixed.viewType == viewType) {
                    return fixed;
                }
            }
            return null;
        }
    }
}
