/*
 * Binds system notification messages into list rows. Each row parses the message's extension data
 * into an EX, then fills the title, date and content from it. Taps go back through one optional
 * listener: the row body and the content text report the message's client message ID, and the
 * go-pay menu reports the row position. Only notices of type 90 show that menu. When parsing
 * yields null, the row's views are not touched during that bind.
 */
package com.gardera.daxin.ui_im.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.hjq.shape.layout.ShapeLinearLayout;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppAdapter;
import com.gardera.daxin.app.AppApplication;
import com.gardera.daxin.ui_im.entity.EX;
import com.gardera.daxin.utils.ChatLinkUtil;
import com.gardera.daxin.utils.IMTimeUtils;
import com.gardera.daxin.utils.JsonParserUtil;

import io.openim.android.sdk.models.Message;

/**
 * desc   : 系统通知适配器
 */
public final class SystemNoticeAdapter extends AppAdapter<Message> {
    private String linkUrl = "";
    /**
     * One listener is shared by all rows, and every callback checks it for null, so taps do
     * nothing until a host sets it.
     */
    private OnNoticeMenuListener mListener;

    /**
     * The host implements these callbacks: onNoticeMenu gets the adapter position of a go-pay row,
     * while onRead and onLink get the tapped message's client message ID.
     */
    public interface OnNoticeMenuListener {
        void onNoticeMenu(int position);
        void onRead(String id);

        void onLink(String id);
    }


    public SystemNoticeAdapter(Context context) {
        super(context);
    }

    public void setOnNoticeMenuListener(OnNoticeMenuListener listener) {
        mListener = listener;
    }


    @NonNull
    @Override
    public AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every view type gets the same holder class and therefore the same row layout.
        return new ViewHolder();
    }


    public final class ViewHolder extends AppViewHolder {
        private final ShapeLinearLayout ll_item_content;
        private final TextView tv_item_notice_name;
        private final TextView tv_item_notice_time;
        private final TextView tv_item_notice_content;
        private final RelativeLayout rl_notice_menu;
        private final TextView tv_item_notice_menu;

        private final TextView tv_item_notice_unread;

        public ViewHolder() {
            super(R.layout.item_system_notice);
            ll_item_content = findViewById(R.id.ll_item_content);
            tv_item_notice_name = findViewById(R.id.tv_item_notice_name);
            tv_item_notice_time = findViewById(R.id.tv_item_notice_time);
            tv_item_notice_unread = findViewById(R.id.tv_item_notice_unread);
            tv_item_notice_content = findViewById(R.id.tv_item_notice_content);
            rl_notice_menu = findViewById(R.id.rl_notice_menu);
            tv_item_notice_menu = findViewById(R.id.tv_item_notice_menu);
        }

        @Override
        public void onBindView(int position) {
            Message item = getItem(position);
            // When this returns null, the whole block below is skipped, so a recycled row keeps
            // the texts, visibility and listeners from its earlier bind.
            EX safeExParse = JsonParserUtil.safeExParseFromMessage(item);

            if (safeExParse != null) {
                tv_item_notice_name.setText(safeExParse.getSysNotificationTitle());
                String exTimeStr = safeExParse.getTimeStr();
                // The date is set only when the time string is nonempty. It is parsed as a long,
                // so a non-numeric value throws NumberFormatException during bind.
                if (!TextUtils.isEmpty(exTimeStr)) {
                    long time = Long.parseLong(exTimeStr);
                    tv_item_notice_time.setText(IMTimeUtils.formatServerToLocal(time, "yyyy-MM-dd"));
                }
                String sysNotificationConten = safeExParse.getSysNotificationConten();
                tv_item_notice_content.setText(sysNotificationConten);
                // The content is first set as plain text, and then the same string and view are
                // passed to ChatLinkUtil.setClickableLinks.
                ChatLinkUtil.setClickableLinks(AppApplication.getInstance(), tv_item_notice_content, safeExParse.getSysNotificationConten());

                int type = safeExParse.getType();
                // type 90 shows the go-pay menu
                if (type == 90) {
                    rl_notice_menu.setVisibility(View.VISIBLE);
                    tv_item_notice_menu.setText(getString(R.string.s_system_notice_go_pay));
                    // The listener captures the position from this bind, so onNoticeMenu receives
                    // the index the row had when it was bound.
                    rl_notice_menu.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (null != mListener) {
                                mListener.onNoticeMenu(position);
                            }
                        }
                    });
                } else {
                    // Holders are recycled, so the menu has to be hidden for every other type, or
                    // a row that once showed a type-90 notice would keep it visible.
                    rl_notice_menu.setVisibility(View.GONE);
                }

                // The unread marker shows only while the message's isRead() returns false.
                tv_item_notice_unread.setVisibility(item.isRead() ? View.GONE : View.VISIBLE);
                // Tapping the row body reports a read. The content view has its own click listener
                // below, so taps on the text go to onLink instead of onRead.
                ll_item_content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != mListener) {
                            mListener.onRead(item.getClientMsgID());
                        }
                    }
                });

                tv_item_notice_content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != mListener) {
                            mListener.onLink(item.getClientMsgID());
                        }
                    }
                });

            }
        }
    }
}
