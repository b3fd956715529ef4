/*
 * Adapts a dialog dismiss event to one of two group screen handlers, passing along the stored
 * target, the serializable payload and the dismissed dialog. The kind value picks the handler and
 * fixes which types target and data must have.
 */
package com.gardera.daxin.ui_im.activity.group;

import com.hjq.base.BaseDialog;
import com.gardera.daxin.http.model.HttpData;

import java.io.Serializable;

/**
 * Forwards a dialog dismissal to the callback selected by {@code kind}.
 */
public final class GroupDismissListener implements BaseDialog.OnDismissListener {
    public final Serializable data;

    public final Object target;

    public final int kind;

    public GroupDismissListener(final Object target, final Serializable data, final int kind) {
        this.kind = kind;
        this.target = target;
        this.data = data;
    }

    @Override
    public final void onDismiss(final BaseDialog dialog) {
        switch (this.kind) {
            case 0:
                GroupInfoActivity$21.handleDialogDismiss((GroupInfoActivity$21) this.target, (HttpData) this.data, dialog);
                break;

            default:
                // Every kind except 0 reaches this branch, which needs target to be a
                // GroupNoticeActivity$5 and data to be a String.
                GroupNoticeActivity$5.handleDismiss((GroupNoticeActivity$5) this.target, (String) this.data, dialog);
        }
    }
}
