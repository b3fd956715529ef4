/*
 * Runnable with no target that calls one static MainActivity method by mode: postGuideStepOne for
 * 0, postGuideStepZero for 1, bindFcmAfterLogin for 2, and finishAllActivities2 for any other
 * value.
 */
package com.gardera.daxin.ui_im.activity;

/**
 * 按 mode 分派到静态方法的无参任务。
 */
public final class MainStartTask implements Runnable {

    public final int mode;

    public MainStartTask(int mode) {
        this.mode = mode;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                MainActivity.postGuideStepOne();
                break;

            case 1:
                MainActivity.postGuideStepZero();
                break;

            case 2:
                MainActivity.bindFcmAfterLogin();
                break;

            default:
                MainActivity.finishAllActivities2();
                break;
        }
    }

}
