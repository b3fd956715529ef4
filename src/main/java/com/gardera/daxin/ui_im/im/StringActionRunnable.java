package com.gardera.daxin.ui_im.im;

/**
 * The constructor takes text first. Actions 0 to 3 pick the first to fourth IMEvent$12 text
 * handler, and any other value goes to the last one.
 */
public final class StringActionRunnable implements Runnable {
    public final int action;
    public final String text;

    public StringActionRunnable(String text, int action) {
        this.action = action;
        this.text = text;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                IMEvent$12.handleFirstText(this.text);

                break;
            case 1:
                IMEvent$12.handleSecondText(this.text);

                break;
            case 2:
                IMEvent$12.handleThirdText(this.text);

                break;
            case 3:
                IMEvent$12.handleFourthText(this.text);

                break;
            default:
                IMEvent$12.handleLastText(this.text);

                break;
        }
    }
}
