/*
 * Shows a list of help questions. Each row displays the item's English text, and a tap passes the
 * item's URL and that same text to a listener set by the host. The listener is optional, and when
 * none is set, taps are ignored. Rows are built from one layout, and their views are looked up
 * once when the holder is created.
 */
package com.gardera.daxin.ui_im.adapter.chat_viewholder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.gardera.daxin.R;
import com.gardera.daxin.app.AppAdapter;
import com.gardera.daxin.app.AppApplication;
import com.gardera.daxin.http.api_im.PhoneLoginAPi;
import com.gardera.daxin.manager.InitManager;

public class ServiceHelpAdapter extends AppAdapter<PhoneLoginAPi.Helps> {

    public ServiceHelpAdapter(@NonNull Context context) {
        super(context);
    }

    @NonNull
    @Override
    public AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // All view types share this holder and its question-row layout.
        return new ContactViewHolder();
    }


    public final class ContactViewHolder extends AppViewHolder {

        private final LinearLayout rootView;
        private final TextView tv_question_title;
        private final View item_question_line;


        public ContactViewHolder() {
            super(R.layout.item_service_question);
            rootView = itemView.findViewById(R.id.ll_question_item);
            tv_question_title = itemView.findViewById(R.id.tv_question_title);
            item_question_line = itemView.findViewById(R.id.item_question_line);
        }

        @Override
        public void onBindView(int position) {
            PhoneLoginAPi.Helps item = getItem(position);

            // The value this call returns is discarded. The title shown below always comes from
            // getEn().
            InitManager.getAcceptLanguage(AppApplication.getInstance());

            tv_question_title.setText(item.getEn());

            // The text is captured once at bind time, so the click reports exactly the title this
            // row shows.
            String title = item.getEn();

            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read when the tap happens, not at bind time, so a listener
                    // set after binding still receives clicks.
                    if (null != mListener) {
                        mListener.onQuestionItemClick(item.getUrl(), title);
                    }
                }
            });

        }
    }


    /**
     * The host receives the tapped question's URL and its English title.
     */
    public interface OnItemClickListener {
        void onQuestionItemClick(String url, String title);
    }

    private OnItemClickListener mListener;


    public void setOnItemClickListener(OnItemClickListener mListener) {
        this.mListener = mListener;
    }
}
