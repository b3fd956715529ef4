package com.gardera.daxin.ui_im.DB;

import android.view.View;

import com.facebook.appevents.aam.MetadataViewObserver;
import com.hjq.http.callback.BaseCallback;
import com.hjq.http.callback.DownloadCallback;
import com.hjq.http.callback.NormalCallback;
import com.zenlafen.tasm.TimingHandler;
import com.zenlafen.tasm.performance.PerformanceController;
import com.zenlafen.tasm.performance.fsp.FSPSnapshot;
import com.zenlafen.tasm.performance.fsp.FSPTracer;
import com.zenlafen.tasm.performance.fsp.IMeaningfulContentSnapshotCaptureHandler;
import com.gardera.daxin.ui_im.service.MyFirebaseMessagingService;

import io.openim.android.sdk.listener.OnBase;
import io.openim.android.sdk.listener._AdvanceMsgListener;
import io.openim.android.sdk.listener._ConnListener;
import io.openim.android.sdk.listener._ConversationListener;
import io.openim.android.sdk.listener._CustomBusinessListener;
import io.openim.android.sdk.listener._FileUploadProgressListener;
import io.openim.android.sdk.listener._MessageKvInfoListener;
import io.openim.android.sdk.listener._PutFileCallback;
import io.openim.android.sdk.models.RevokedInfo;
import io.openim.android.sdk.utils.CommonUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * Runs one of several deferred calls, chosen by the case id.
 */
public final class DispatchRunnable implements Runnable {
    /**
     * Selects which static call run() makes; any value outside 0 to 20, including negatives, takes
     * the default branch.
     */
    public final int caseId;
    /**
     * Cast to a different type in each case, so the pairing of id, target and argument is fixed by
     * run().
     */
    public final Object target;
    public final Object argument;

    /**
     * Argument types are not checked here; a mismatch throws ClassCastException only when run()
     * executes.
     */
    public DispatchRunnable(int i, Object obj, Object obj2) {
        this.caseId = i;
        this.target = obj;
        this.argument = obj2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Each case casts target and argument to the types its call expects and makes exactly one
        // call.
        switch (this.caseId) {
            case 0:
                // The middle argument is always null here; the throwable comes from argument.
                OpenIMDatabaseManager.notifyDbResult((OpenIMDatabaseManager.OnDbResult) this.target, null, (Throwable) this.argument);
                break;
            case 1:
                OpenIMDatabaseManager.runAsyncBody((OpenIMDatabaseManager) this.target, (Runnable) this.argument);
                break;
            case 2:
                MyFirebaseMessagingService.uploadFcmTokenTo((MyFirebaseMessagingService) this.target, (String) this.argument);
                break;
            case 3:
                BaseCallback.b((BaseCallback) this.target, (Call) this.argument);
                break;
            case 4:
                DownloadCallback.c((DownloadCallback) this.target, (Throwable) this.argument);
                break;
            case 5:
                NormalCallback.g((NormalCallback) this.target, (Throwable) this.argument);
                break;
            case 6:
                MetadataViewObserver.a((View) this.target, (MetadataViewObserver) this.argument);
                break;
            case 7:
                _AdvanceMsgListener.d((_AdvanceMsgListener) this.target, (RevokedInfo) this.argument);
                break;
            case 8:
                _AdvanceMsgListener.e((_AdvanceMsgListener) this.target, (String) this.argument);
                break;
            case 9:
                _ConnListener.a((_ConnListener) this.target, (String) this.argument);
                break;
            case 10:
                _ConversationListener.g((_ConversationListener) this.target, (String) this.argument);
                break;
            case 11:
                _CustomBusinessListener.a((_CustomBusinessListener) this.target, (String) this.argument);
                break;
            case 12:
                _FileUploadProgressListener.b((_FileUploadProgressListener) this.target, (String) this.argument);
                break;
            case 13:
                _MessageKvInfoListener.a((_MessageKvInfoListener) this.target, (List) this.argument);
                break;
            case 14:
                _PutFileCallback.h((_PutFileCallback) this.target, (String) this.argument);
                break;
            case 15:
                // Argument is passed uncast, so any object type is accepted for this id.
                CommonUtil.c((OnBase) this.target, this.argument);
                break;
            case 16:
                CommonUtil.e((OnBase) this.target, (String) this.argument);
                break;
            case 17:
                CommonUtil.d((OnBase) this.target, (List) this.argument);
                break;
            case 18:
                PerformanceController.b((PerformanceController) this.target, (Map) this.argument);
                break;
            case 19:
                PerformanceController.d((PerformanceController) this.target, (TimingHandler.ExtraTimingInfo) this.argument);
                break;
            case 20:
                FSPTracer.b((WeakReference) this.target, (IMeaningfulContentSnapshotCaptureHandler) this.argument);
                break;
            // Every unmatched id lands here and casts target to FSPSnapshot and argument to
            // HashMap.
            default:
                FSPTracer.d((FSPSnapshot) this.target, (HashMap) this.argument);
                break;
        }
    }
}
