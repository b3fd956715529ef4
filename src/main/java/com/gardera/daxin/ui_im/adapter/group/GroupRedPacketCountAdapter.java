/*
 * Lists red-packet amount strings as rows with a checkbox and keeps one selected index, starting
 * at -1. On bind, CurrencyFormatter splits each amount into a main text and an optional list of
 * strings. That list appears in a nested horizontal list backed by GroupRedPacketSecondAdapter,
 * with chip and line colors chosen by the list's size. Tapping the row area calls
 * setSelectedPosition, which redraws the old and new rows, and then sends the position and string
 * to OnGroupCountListener.
 */
package com.gardera.daxin.ui_im.adapter.group;

import static android.graphics.Color.WHITE;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.widget.layout.WrapRecyclerView;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppAdapter;
import com.gardera.daxin.utils.CurrencyFormatter;

import java.util.List;

/***
 * 创建群红包
 *
 */
public class GroupRedPacketCountAdapter extends AppAdapter<String> {

    /**
     * -1 means no row is selected.
     */
    private int selectedPosition = -1;

    public interface OnGroupCountListener {

        /**
         *  选择群红包金额
         */
        void onGroupCount(int position, String data);
    }

    private OnGroupCountListener mListener;

    public void setOnGroupCountListener(OnGroupCountListener listener) {
        mListener = listener;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }
    /**
     * Returns null when nothing is selected or when the index is past the current item count.
     */
    public String getSelectedData() {
        if (selectedPosition >= 0 && selectedPosition < getCount()) {
            return getItem(selectedPosition);
        }
        return null;
    }


    /**
     * Only the previous and new rows are redrawn. The previous row is skipped when it was -1.
     */
    public void setSelectedPosition(int position) {
        int oldSelectedPosition = selectedPosition;
        selectedPosition = position;


        if (oldSelectedPosition != -1) {
            notifyItemChanged(oldSelectedPosition);
        }

        notifyItemChanged(selectedPosition);
    }
    /**
     * Sets the selection without calling the listener and redraws every row.
     */
    public void setDefaultSelected(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public GroupRedPacketCountAdapter(@NonNull Context context) {
        super(context);
    }




    @NonNull
    @Override
    public AppAdapter<String>.AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder();
    }




    public final class ViewHolder extends AppViewHolder {

        private final WrapRecyclerView rv_second_amount;
        private final CheckBox cb_item_create_group_choose;
        private final TextView tv_item_create_group_amount;
        private final RelativeLayout item_rl_amount;
        private final View view_line;
        private GroupRedPacketSecondAdapter mAdapter;

        private ViewHolder() {
            super(R.layout.item_create_group_amount);
            view_line = findViewById(R.id.view_line);
            item_rl_amount = findViewById(R.id.item_rl_amount);
            tv_item_create_group_amount = findViewById(R.id.tv_item_create_group_amount);
            cb_item_create_group_choose = findViewById(R.id.cb_item_create_group_choose);
            rv_second_amount = findViewById(R.id.rv_second_amount);
            // Each row's nested list scrolls horizontally and is set up once per holder.
            LinearLayoutManager rvSecondLinearLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
            rv_second_amount.setLayoutManager(rvSecondLinearLayoutManager);
            // The checkbox only displays state. Taps are handled by item_rl_amount, so every
            // selection goes through setSelectedPosition.
            cb_item_create_group_choose.setClickable(false);
            item_rl_amount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps while the holder has no adapter position are ignored.
                    int viewHolderPosition = getViewHolderPosition();
                    if (viewHolderPosition != RecyclerView.NO_POSITION) {
                        setSelectedPosition(viewHolderPosition);

                        if (mListener != null) {
                            mListener.onGroupCount(viewHolderPosition, getItem(viewHolderPosition));
                        }
                    }
                }
            });

        }

        /**
         * Sets the checkbox on every bind, so a recycled row does not keep an old check.
         */
        private void setStatus(boolean select,int position){
            if (select) {
                cb_item_create_group_choose.setChecked(true);
            } else {
                cb_item_create_group_choose.setChecked(false);

            }
        }


        @Override
        public void onBindView(int position) {
            String item = getItem(position);
            // The cast below expects a two-element array: index 0 is the main text and index 1 is
            // a list of strings that may be null.
            Object[] objects = CurrencyFormatter.processPhilippineCurrency(item);
            String digitPart = (String) objects[0];
            List<String> wanDigits = (List<String>) objects[1];
            tv_item_create_group_amount.setText(digitPart);
            if (wanDigits != null && !wanDigits.isEmpty()) {
                rv_second_amount.setVisibility(View.VISIBLE);
                // Sizes 1, 2 and 3 each get their own chip fill and line color. Any other size
                // keeps white chips and leaves view_line unchanged in this branch.
                int c = WHITE;
                int size = wanDigits.size();
                switch (size) {
                    case 1:
                        c = getColor(R.color.im_strokeColor_E3F7FC);
                        view_line.setBackgroundColor(getColor(R.color.im_line_58D9FC));
                        break;
                    case 2:
                        c = getColor(R.color.im_strokeColor_FCE3F5);
                        view_line.setBackgroundColor(getColor(R.color.im_line_FC58CC));
                        break;
                    case 3:
                        c = getColor(R.color.im_strokeColor_B1FCE7);
                        view_line.setBackgroundColor(getColor(R.color.im_line_00B280));
                        break;
                }

                // A new nested adapter is built on every bind because the chip color is fixed when
                // it is constructed.
                mAdapter = new GroupRedPacketSecondAdapter(getContext(),c);
                mAdapter.setData(wanDigits);
                rv_second_amount.setAdapter(mAdapter);
            }else {
                // With no extra strings, the nested list is hidden and the line gets its default
                // color.
                rv_second_amount.setVisibility(View.GONE);
                view_line.setBackgroundColor(getColor(R.color.im_line_58FC6E));
            }
            setStatus(position == selectedPosition,position);
        }
    }


}
