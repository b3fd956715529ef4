package com.gardera.daxin.ui_im.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.gardera.daxin.R;
import com.gardera.daxin.app.AppAdapter;

/**
 * The letter index beside a contact list, one letter per row in the list's group order; taps are
 * reported through the item click listener with the letter's position.
 */
public final class LetterIndexAdapter extends AppAdapter<String> {

    /**
     * Takes no list; the letters come in through setData.
     */
    public LetterIndexAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder();
    }

    public final class ViewHolder extends AppAdapter<String>.AppViewHolder {

        private final TextView tv_letter_index;

        private ViewHolder() {
            super(R.layout.item_letter_index);
            tv_letter_index = findViewById(R.id.tv_letter_index);
        }

        @Override
        public void onBindView(int position) {
            // The letter is shown unchanged, so the list must hold one display letter per group,
            // in the contact list's header order.
            tv_letter_index.setText(getItem(position));
        }
    }
}
