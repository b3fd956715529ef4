/*
 * Opens a reason dialog when a chat item's report action is clicked, passing this listener and the
 * message on to ReportReasonListener, which acts on confirm.
 */
package com.gardera.daxin.ui_im.fragment;

import com.gardera.daxin.http.api_im.AIChatApi;
import com.gardera.daxin.ui_im.adapter.AIChatAdapter;
import com.gardera.daxin.ui_im.dialog.EditReasonDialog;

class ReportClickListener implements AIChatAdapter.OnItemContentClickListener {
    final AIFragment fragment;

    public ReportClickListener(AIFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReportClick(AIChatApi.Bean message) {
        new EditReasonDialog.Builder(fragment.getAttachActivity())
                .setListener(new ReportReasonListener(this, message))
                .show();
    }
}
