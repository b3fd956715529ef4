/*
 * Defers one static callback so it can run later, for example when posted to a handler or
 * executor. The constructor stores a kind number, a long value and a target. run() switches on the
 * kind, casts the target to the type that case expects, and passes it with the value to a static
 * method. A target of the wrong type for its kind fails only inside run(), with a
 * ClassCastException.
 */
package com.gardera.daxin.manager;

import android.graphics.Bitmap;

import com.zenlafen.tasm.performance.fsp.MeaningfulContentSnapshot;
import com.gardera.daxin.utils.NotificationUtils;

import io.openim.android.sdk.listener._ConversationListener;
import io.openim.android.sdk.listener._FileUploadProgressListener;
import io.openim.android.sdk.listener._MsgSendProgressListener;
import io.openim.android.sdk.listener._PutFileCallback;

import java.util.HashMap;

public final class ListenerCallbackRunnable implements Runnable  {

    /**
     * Kinds 0 to 5 pick a listed case; any other kind takes the default branch, which needs a
     * HashMap target.
     */
    public ListenerCallbackRunnable(int kind, long value, Object target) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    public final long value;

    public final Object target;

    public final int kind;

    @Override
    public final void run() {
        switch (this.kind) {
        case 0: ResourceManager.updateNotificationProgress((NotificationUtils)this.target, value); return;
        case 1: _ConversationListener.c((_ConversationListener)this.target, value); return;
        case 2: _FileUploadProgressListener.a((_FileUploadProgressListener)this.target, value); return;
        case 3: _MsgSendProgressListener.a((_MsgSendProgressListener)this.target, value); return;
        case 4: _PutFileCallback.a((_PutFileCallback)this.target, value); return;
        case 5: MeaningfulContentSnapshot.b((Bitmap)this.target, value); return;
        default: HashMap map = (HashMap)this.target; MeaningfulContentSnapshot.a(value, map); return;
      }
    }

    /**
     * Fixes kind at 6, which reaches the default branch, so the HashMap typed here is the type
     * run() casts back to.
     */
    public ListenerCallbackRunnable(long value, HashMap target) {
        this.kind = 6;
        this.value = value;
        this.target = target;
    }
}
