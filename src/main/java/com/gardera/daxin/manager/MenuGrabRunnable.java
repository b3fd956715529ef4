/*
 * Defers one of two actions by kind. Kind 0 treats the target as a MessageMenuManager$2 and runs
 * its posted action; any other kind treats it as an AutoGrabManager and continues after its return
 * dialog.
 */
package com.gardera.daxin.manager;

public final class MenuGrabRunnable implements Runnable  {

    public MenuGrabRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    public final int kind;

    public final Object target;

    @Override
    public final void run() {
        switch (kind) {
        case 0: MessageMenuManager$2.runPostedAction((MessageMenuManager$2)target); return;
        default: AutoGrabManager.continueAfterReturnDialogOf((AutoGrabManager)target); return;
        }
    }
}
