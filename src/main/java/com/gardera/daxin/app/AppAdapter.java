/*
 * Keeps an adapter's items in one list and sends the matching notify call after each change.
 * Appends notify a range, single adds and removes notify one position, and set and clear refresh
 * everything. Each holder gets an onRecycled hook when its view is recycled.
 */
package com.gardera.daxin.app;

import android.content.Context;
import android.view.View;

import com.hjq.base.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/** Base of the app's list adapters: a list of items plus holders that inflate their own layouts. */
public abstract class AppAdapter<T> extends BaseAdapter<AppAdapter<T>.AppViewHolder> {

    /**
     * The list is held by reference: setData keeps the caller's list and getData returns it, so
     * edits made through either one skip the notify calls.
     */
    private List<T> mDataSet = new ArrayList<>();

    public AppAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemCount() {
        return getCount();
    }

    public int getCount() {
        return mDataSet.size();
    }

    public List<T> getData() {
        return mDataSet;
    }

    public void setData(List<T> data) {
        mDataSet = data == null ? new ArrayList<>() : data;
        notifyDataSetChanged();
    }

    public void addData(List<T> data) {
        if (data == null || data.isEmpty()) {
            return;
        }
        // The old size is the first new position: with 5 items, appending 3 notifies positions 5
        // to 7.
        int start = mDataSet.size();
        mDataSet.addAll(data);
        notifyItemRangeInserted(start, data.size());
    }

    public void clearData() {
        mDataSet.clear();
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        return mDataSet.get(position);
    }

    public void addItem(T item) {
        addItem(mDataSet.size(), item);
    }

    public void addItem(int position, T item) {
        mDataSet.add(position, item);
        notifyItemInserted(position);
    }

    public void removeItem(T item) {
        // indexOf matches by equals, so only the first equal item is removed.
        int index = mDataSet.indexOf(item);
        if (index != -1) {
            removeItem(index);
        }
    }

    public void removeItem(int position) {
        mDataSet.remove(position);
        notifyItemRemoved(position);
    }

    public int dpToPx(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public void onViewRecycled(AppViewHolder holder) {
        super.onViewRecycled(holder);
        holder.onRecycled();
    }

    /**
     * An inner class, so each holder belongs to the adapter instance that created it.
     */
    public abstract class AppViewHolder extends BaseAdapter<AppViewHolder>.ViewHolder {

        public AppViewHolder(int id) {
            super(id);
        }

        public AppViewHolder(View itemView) {
            super(itemView);
        }

        /** Called when the holder's view is recycled, to release what onBindView took. */
        public void onRecycled() {
        }
    }
}
