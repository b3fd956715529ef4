/*
 * Defers a call that takes a target and three int values. The five-argument constructor lets the
 * caller choose kind 0 or 1 for the two SendPublicRedActivity lid-shake calls, while the
 * four-argument constructor fixes kind 2 for a BufferFrameLoader target.
 */
package com.gardera.daxin.ui_im.activity.group;

import com.facebook.fresco.animation.bitmap.preparation.ondemandanimation.BufferFrameLoader;

/**
 * Runs a callback taking a target and three int values; {@code kind} 2 is used for the frame loader.
 */
public final class PublicRedTaskRunnable implements Runnable {
    public final Object target;

    public final int secondValue;

    public final int thirdValue;

    public final int firstValue;

    public final int kind;

    /**
     * Callers pass 0 or 1 as kind here, and run sends any other value to the BufferFrameLoader
     * branch.
     */
    public PublicRedTaskRunnable(final SendPublicRedActivity target, final int firstValue, final int secondValue, final int thirdValue, final int kind) {
        this.kind = kind;
        this.firstValue = firstValue;
        this.target = target;
        this.secondValue = secondValue;
        this.thirdValue = thirdValue;
    }

    public PublicRedTaskRunnable(final int firstValue, final BufferFrameLoader target, final int secondValue, final int thirdValue) {
        super();

        // Set to 2 so that run casts target to BufferFrameLoader. Note that the argument order
        // differs from the other constructor, with firstValue coming before target.
        this.kind = 2;

        this.firstValue = firstValue;
        this.target = target;
        this.secondValue = secondValue;
        this.thirdValue = thirdValue;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                SendPublicRedActivity.invokeShakeLid((SendPublicRedActivity) this.target, this.firstValue, this.secondValue, this.thirdValue);
                break;

            case 1:
                SendPublicRedActivity.invokeShakeLidAnimation((SendPublicRedActivity) this.target, this.firstValue, this.secondValue, this.thirdValue);
                break;

            default:
                BufferFrameLoader.a(this.firstValue, (BufferFrameLoader) this.target, this.secondValue, this.thirdValue);
        }
    }
}
