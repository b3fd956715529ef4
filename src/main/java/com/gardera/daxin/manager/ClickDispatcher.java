/*
 * Click listener that forwards the clicked View to a static handler chosen by opcode. Opcodes 0
 * and 1 cast target to AutoGrabManager for onPauseResumeClick and onStopClick, and any other
 * opcode casts it to MessageMenuManager for onMenuViewClick.
 */
package com.gardera.daxin.manager;

import android.view.View;

public final class ClickDispatcher implements View.OnClickListener {
    public final int opcode;
    public final Object target;

    public ClickDispatcher(Object target, int opcode) {
        this.opcode = opcode;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        // A target whose type does not match its opcode throws ClassCastException only when the
        // view is clicked.
        switch (this.opcode) {
            case 0:
                AutoGrabManager.onPauseResumeClick((AutoGrabManager) this.target, view);
                return;
            case 1:
                AutoGrabManager.onStopClick((AutoGrabManager) this.target, view);
                return;
            default:
                MessageMenuManager.onMenuViewClick((MessageMenuManager) this.target, view);
                return;
        }
    }
}
