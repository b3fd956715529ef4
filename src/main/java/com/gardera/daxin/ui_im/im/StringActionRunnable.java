package com.gardera.daxin.ui_im.im;

/**
 * The constructor takes text first. Actions 0 to 3 pick the first to fourth BusinessListenerImpl text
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
                BusinessListenerImpl.d(this.text);

                break;
            case 1:
                BusinessListenerImpl.b(this.text);

                break;
            case 2:
                BusinessListenerImpl.g(this.text);

                break;
            case 3:
                BusinessListenerImpl.f(this.text);

                break;
            default:
                BusinessListenerImpl.a(this.text);

                break;
        }
    }
}
