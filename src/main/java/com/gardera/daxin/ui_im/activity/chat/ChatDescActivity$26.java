/*
 * Handles the dialog for hiding the group notice. Confirming hides the view from i0. When the text
 * from T0 equals the group-notice string, the group's ex JSON is written back through the OpenIM
 * group manager with showGroupNotice set to false. The outcome is only logged by
 * ChatDescActivity$26$1.
 */
package com.gardera.daxin.ui_im.activity.chat;

import android.text.TextUtils;

import com.blankj.utilcode.util.GsonUtils;
import com.hjq.base.BaseDialog;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppApplication;
import com.gardera.daxin.ui_im.dialog.BaseMessageDialog;
import com.gardera.daxin.ui_im.entity.EX;

import io.openim.android.sdk.OpenIMClient;
import io.openim.android.sdk.models.GroupInfo;

class ChatDescActivity$26 implements BaseMessageDialog.OnListener {
    final ChatDescActivity activity;

    public ChatDescActivity$26(ChatDescActivity activity) {
        this.activity = activity;
    }

     @Override
     public void onCancel(BaseDialog dialog) {
        dialog.dismiss();
     }

     @Override
     public void onConfirm(BaseDialog dialog) {
        dialog.dismiss();
        ChatDescActivity.i0(this.activity).setVisibility(8);
        // The update is sent only when the text is non-empty and matches the localized
        // s_chat_content_group_notice string exactly. Otherwise confirming just hides the view.
        if (!TextUtils.isEmpty(ChatDescActivity.T0(this.activity).getText()) && ChatDescActivity.T0(this.activity).getText().toString().equals(AppApplication.getInstance().getString(R.string.s_chat_content_group_notice))) {
           // The new GroupInfo gets only the group ID and the ex string. No other field of the
           // current groupInfo is copied into it.
           GroupInfo info = new GroupInfo();
           info.setGroupID(this.activity.groupInfo.getGroupID());
           EX ex;
           // An empty ex starts from a new EX. Otherwise the stored JSON is parsed, so the values
           // it already held are serialized back along with the changed flag.
           if (TextUtils.isEmpty(this.activity.groupInfo.getEx())) {
              ex = new EX();
           } else {
              ex = (EX)GsonUtils.fromJson(this.activity.groupInfo.getEx(), EX.class);
           }

           ex.setShowGroupNotice(false);
           info.setEx(GsonUtils.toJson(ex));
           OpenIMClient.getInstance().groupManager.setGroupInfo(info, new ChatDescActivity$26$1(this));
        }

     }

     
 }
