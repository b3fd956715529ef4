/*
 * Lets one Runnable class serve three deferred actions on a dice-wars animation controller. The
 * constructor index picks runLambdaTriggerDownload for 0, runLambdaShowShine for 1 and
 * runLambdaClearAnimating for any other value.
 */
package com.gardera.daxin.ui_im.dialog.redPacket;

public final class DiceWarsAnimationRunnable implements Runnable {
    public final int caseIndex;
    public final DiceWarsDialog.Builder.AnimationController controller;

    public DiceWarsAnimationRunnable(DiceWarsDialog.Builder.AnimationController animationController, int i) {
        this.caseIndex = i;
        this.controller = animationController;
    }

    @Override 
    public final void run() {
        switch (this.caseIndex) {
            case 0:
                DiceWarsDialog.Builder.AnimationController.runLambdaTriggerDownload(this.controller);
                return;
            case 1:
                DiceWarsDialog.Builder.AnimationController.runLambdaShowShine(this.controller);
                return;
            // Every index other than 0 and 1, negative ones included, falls through to this call.
            default:
                DiceWarsDialog.Builder.AnimationController.runLambdaClearAnimating(this.controller);
                return;
        }
    }
}
