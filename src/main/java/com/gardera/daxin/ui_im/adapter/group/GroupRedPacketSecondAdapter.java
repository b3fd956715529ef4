/*
 * Shows each string as a chip whose fill is the single color passed to the constructor.
 * GroupRedPacketCountAdapter creates one of these for each bound row that has extra strings,
 * choosing the color by how many strings there are.
 */
package com.gardera.daxin.ui_im.adapter.group;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.hjq.shape.view.ShapeTextView;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppAdapter;

/***
 * 创建群红包
 *
 */
public class GroupRedPacketSecondAdapter extends AppAdapter<String> {

    /**
     * The same fill color is used for every chip in this adapter.
     */
    private int color;
    public GroupRedPacketSecondAdapter(@NonNull Context context,int color) {
        super(context);
        this.color = color;
    }




    @NonNull
    @Override
    public AppAdapter<String>.AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder();
    }




    public final class ViewHolder extends AppViewHolder {

        private final ShapeTextView item_second_tv_amount;

        private ViewHolder() {
            super(R.layout.item_second_amount);
            item_second_tv_amount = findViewById(R.id.item_second_tv_amount);

        }

        @Override
        public void onBindView(int position) {
            String date = getItem(position);
            item_second_tv_amount.setText(date);
            // The fill is applied again on every bind, so recycled chip views take this adapter's
            // color.
            item_second_tv_amount.getShapeDrawableBuilder().setSolidColor(color).intoBackground();
        }
    }


}
