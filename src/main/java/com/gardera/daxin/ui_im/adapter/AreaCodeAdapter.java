/*
 * Lists plain strings, one per row, each shown in tv_item_area_code of the item_area_code layout;
 * every position uses the same holder type.
 */
package com.gardera.daxin.ui_im.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.gardera.daxin.R;
import com.gardera.daxin.app.AppAdapter;

public final class AreaCodeAdapter extends AppAdapter<String> {

    public AreaCodeAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder();
    }

    /**
     * The TextView is looked up once per holder, in the constructor, and reused on every bind.
     */
    public final class ViewHolder extends AppViewHolder {

        private final TextView tv_item_area_code;

        private ViewHolder() {
            super(R.layout.item_area_code);

            tv_item_area_code = findViewById(R.id.tv_item_area_code);
        }

        @Override
        public void onBindView(int position) {
            // The string at this position is set as it is, with no formatting.
            tv_item_area_code.setText(getItem(position));
        }
    }
}
