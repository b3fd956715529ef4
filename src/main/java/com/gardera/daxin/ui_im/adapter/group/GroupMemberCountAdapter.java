/*
 * Shows integer counts as buttons and keeps one selected index. A tap calls setSelectedPosition,
 * which redraws the old and new rows, and then passes the tapped value to OnGroupCountListener. On
 * bind, the selected row is drawn filled in blue. Other rows are outlined, and counts above
 * maxCount are grayed out and made non-clickable. selectedPosition starts at -1, which means
 * nothing is selected.
 */
package com.gardera.daxin.ui_im.adapter.group;

import static android.graphics.Color.WHITE;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.shape.view.ShapeButton;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppAdapter;

/**
 *  创建群聊 按钮
 */
public class GroupMemberCountAdapter extends AppAdapter<Integer> {

    /**
     * Set once in the constructor. Example with 200: an item of 500 is grayed out and an item of
     * 200 stays enabled, because the test is strictly greater than.
     */
    private int maxCount;

    public GroupMemberCountAdapter(@NonNull Context context,int groupMaxCount) {
        super(context);
        maxCount = groupMaxCount;
    }

    /**
     * -1 means no row is selected; any other value is an adapter position.
     */
    private int selectedPosition = -1;

    public interface OnGroupCountListener {

        /**
         *  选择群聊人数
         */
        void onGroupCount(int groupCount);
    }

    private OnGroupCountListener mListener;

    public void setOnGroupCountListener(OnGroupCountListener listener) {
        mListener = listener;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }
    /**
     * Returns null when nothing is selected or when the stored index is past the current item
     * count.
     */
    public Integer getSelectedData() {
        if (selectedPosition >= 0 && selectedPosition < getCount()) {
            return getItem(selectedPosition);
        }
        return null;
    }


    /**
     * Only the previous and new rows are redrawn instead of the whole list. The previous row is
     * skipped when it was -1.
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
     * Sets the selection without a tap and without calling the listener, then redraws every row.
     */
    public void setDefaultSelected(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public AppAdapter<Integer>.AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder();
    }

    public final class ViewHolder extends AppViewHolder {

        private final ShapeButton mButton;

        private ViewHolder() {
            super(R.layout.item_create_group_count);
            mButton = findViewById(R.id.item_create_group);
            mButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Gets the position at tap time. It is NO_POSITION when the holder is not
                    // attached to a current item, and such taps are ignored.
                    int viewHolderPosition = getViewHolderPosition();
                    if (viewHolderPosition != RecyclerView.NO_POSITION) {
                        setSelectedPosition(viewHolderPosition);

                        if (mListener != null) {
                            mListener.onGroupCount(getItem(viewHolderPosition));
                        }
                    }
                }
            });

        }

        /**
         * Called on every bind, so a recycled button gets its colors from its new row.
         * Clickability is only changed in the unselected branch, based on the comparison with
         * maxCount.
         */
        private void setStatus(boolean select,int position){
            if (select) {
                mButton.getShapeDrawableBuilder()
                        .setSolidColor(getColor(R.color.im_bg_58B0FC))
                        .setStrokeColor(getColor(R.color.im_bg_58B0FC))
                        .intoBackground();
                mButton.setTextColor(WHITE);
            } else {
                if (maxCount < getItem(position)){
                    mButton.getShapeDrawableBuilder()
                            .setSolidColor(WHITE)
                            .setStrokeColor(getColor(R.color.im_textColor_C5))
                            .intoBackground();
                    mButton.setTextColor(getColor(R.color.im_textColor_C5));
                    mButton.setClickable(false);
                }else {
                    mButton.getShapeDrawableBuilder()
                            .setSolidColor(WHITE)
                            .setStrokeColor(getColor(R.color.im_textColor_222))
                            .intoBackground();
                    mButton.setTextColor(getColor(R.color.im_textColor_222));
                    mButton.setClickable(true);
                }


            }
        }


        @Override
        public void onBindView(int position) {
            mButton.setText(String.valueOf(getItem(position)));

            setStatus(position == selectedPosition,position);
        }
    }


}
