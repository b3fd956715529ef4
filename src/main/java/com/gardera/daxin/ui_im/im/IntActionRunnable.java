package com.gardera.daxin.ui_im.im;

/**
 * The constructor takes value first, then action. Action 0 goes to IMEvent$12 and any other to
 * IMEvent$3.
 */
public final class IntActionRunnable implements Runnable {
    public final int action;
    public final int value;

    public IntActionRunnable(int value, int action) {
        this.action = action;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                IMEvent$12.handleNumber(this.value);

                break;

            default:
                IMEvent$3.handleNumber(this.value);

                break;
        }
    }
}
