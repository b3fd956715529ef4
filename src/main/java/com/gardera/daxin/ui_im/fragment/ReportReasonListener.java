/*
 * Acts on a confirmed report reason: the dialog is dismissed and the work moves to a new thread
 * with the message and the reason. The stored row is deleted there, and RemoveReportedMessageTask
 * removes the item and shows the reason on the UI thread.
 */
package com.gardera.daxin.ui_im.fragment;

import com.hjq.base.BaseDialog;
import com.gardera.daxin.http.api_im.AIChatApi;
import com.gardera.daxin.ui_im.dialog.EditReasonDialog;

class ReportReasonListener implements EditReasonDialog.OnListener {
    final ReportClickListener clickListener;
    final AIChatApi.Bean message;

    public ReportReasonListener(ReportClickListener clickListener, AIChatApi.Bean message) {
        this.clickListener = clickListener;
        this.message = message;
    }

    @Override
    public void onConfirm(BaseDialog dialog, String reason) {
        dialog.dismiss();
        new Thread(new MultiArgRunnable(this, 0, message, reason)).start();
    }

    public static void reportMessage(ReportReasonListener listener, AIChatApi.Bean messageBean, String reason) {
        listener.deleteReportedMessage(messageBean, reason);
    }

    /**
     * The row is matched by the current session, role "assistant", content and exact timestamp, so
     * only assistant rows saved with the same timestamp as the shown item can be deleted.
     */
    private void deleteReportedMessage(AIChatApi.Bean message1, String reason) {
        // 删除被举报的消息记录
        try {
            AIFragment.getChatRepository(clickListener.fragment).deleteMessageByUnique(
                    AIFragment.getCurrentSessionId(clickListener.fragment),
                    "assistant",
                    message1.getContent(),
                    message1.getTimestamp()
            );

            // 切换到主线程操作UI
            clickListener.fragment.getAttachActivity().runOnUiThread(new RemoveReportedMessageTask(this, message1, reason));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
