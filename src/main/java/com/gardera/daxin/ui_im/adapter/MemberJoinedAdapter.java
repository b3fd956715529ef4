/*
 * Shows a list of plain strings, one per row, in the grab-records message row layout, with each
 * row's text centred and set directly from the string at its position.
 */
package com.gardera.daxin.ui_im.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.gardera.daxin.R;
import com.gardera.daxin.app.AppAdapter;

public class MemberJoinedAdapter extends AppAdapter<String> {

    public MemberJoinedAdapter(@NonNull Context context) {
        super(context);
    }

    @NonNull
    @Override
    public AppAdapter<String>.AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder();
    }

    public final class ViewHolder extends AppAdapter<String>.AppViewHolder {

        private final TextView tv_cdItem_record_text;

        private ViewHolder() {
            super(R.layout.item_grab_records_message);
            tv_cdItem_record_text = findViewById(R.id.tv_cdItem_record_text);
            // Centring is set once when the holder is built, so it stays in place when the holder
            // is rebound to other strings.
            tv_cdItem_record_text.setGravity(Gravity.CENTER);
        }

        @Override
        public void onBindView(int position) {
            String str = getItem(position);
            tv_cdItem_record_text.setText(str);
        }
    }
}
