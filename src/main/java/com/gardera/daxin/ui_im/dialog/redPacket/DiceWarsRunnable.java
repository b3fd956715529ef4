/*
 * A Runnable bound to a dice-wars dialog builder whose constructor index selects the action: 0
 * runs runLambdaEndCountDown, and every other value runs runLambdaOpenLid.
 */
package com.gardera.daxin.ui_im.dialog.redPacket;

public final class DiceWarsRunnable implements Runnable {
    public final int caseIndex;
    public final DiceWarsDialog.Builder builder;

    public DiceWarsRunnable(DiceWarsDialog.Builder builder, int i) {
        this.caseIndex = i;
        this.builder = builder;
    }

    @Override 
    public final void run() {
        switch (this.caseIndex) {
            case 0:
                DiceWarsDialog.Builder.runLambdaEndCountDown(this.builder);
                return;
            default:
                DiceWarsDialog.Builder.runLambdaOpenLid(this.builder);
                return;
        }
    }
}
