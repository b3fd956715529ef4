/*
 * Runs one boolean-taking call later. Kind 0 calls runLambdaShowResultText on a
 * DiceWarsDialog.Builder.AnimationController, and any other kind calls invokeOnFlipEnd0 on a
 * RedWarsDialog$Builder$7.
 */
package com.gardera.daxin.ui_im.dialog.redPacket;

public final class FlagCallRunnable implements Runnable {
    public final int kind;

    /**
     * Cast in run() to the type that kind selects; a wrong pairing throws ClassCastException.
     */
    public final Object target;
    public final boolean flag;

    public FlagCallRunnable(Object target, int kind, boolean flag) {
        this.kind = kind;
        this.target = target;
        this.flag = flag;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                DiceWarsDialog.Builder.AnimationController.runLambdaShowResultText((DiceWarsDialog.Builder.AnimationController) this.target, this.flag);
                return;
            default:
                RedWarsDialog$Builder$7.invokeOnFlipEnd0((RedWarsDialog$Builder$7) this.target, this.flag);
                return;
        }
    }
}
