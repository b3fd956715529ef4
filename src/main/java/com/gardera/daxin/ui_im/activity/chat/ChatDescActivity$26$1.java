/*
 * Receives the result of the SDK call that saves the group's show-notice setting. It only logs:
 * failures with the code and error text joined by ModelHelpers, and success with a fixed line.
 */
package com.gardera.daxin.ui_im.activity.chat;

import com.gardera.daxin.utils.LogUtil;

import io.openim.android.sdk.listener.OnBase;
import com.gardera.daxin.http.model.ModelHelpers;

class ChatDescActivity$26$1 implements OnBase<String> {

    final ChatDescActivity$26 owner;

     public ChatDescActivity$26$1(ChatDescActivity$26 owner) {
        this.owner = owner;
     }

     @Override
     public void onError(int code, String error) {
        ModelHelpers.logConcatenated(code, "保存展示群公告失败： code = ", " error = ", error, LogUtil.IM);
     }

     @Override
     public void onSuccess(String data) {
        LogUtil.e(LogUtil.IM, "保存展示群公告成功");
     }

     
  }
