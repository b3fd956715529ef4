/*
 * Runs on the UI thread after a reported reply has been deleted from storage: removes that same
 * item from the chat adapter and toasts the reason text it was given.
 */
package com.gardera.daxin.ui_im.fragment;

import com.gardera.daxin.http.api_im.AIChatApi;

class RemoveReportedMessageTask implements Runnable {
    final ReportReasonListener reasonListener;
    final AIChatApi.Bean message;
    final String mes;

    public RemoveReportedMessageTask(ReportReasonListener reasonListener, AIChatApi.Bean message, String reason) {
        this.reasonListener = reasonListener;
        this.message = message;
        this.mes = reason;
    }

    @Override
    public void run() {
        AIFragment.getChatAdapter(reasonListener.clickListener.fragment).removeItem(message);
        reasonListener.clickListener.fragment.toast(mes);
    }
}
