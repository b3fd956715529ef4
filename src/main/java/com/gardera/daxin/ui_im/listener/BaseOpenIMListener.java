/*
 * Base adapter for OpenIM SDK callbacks. It passes each result first to an optional
 * OnOpenIMResultListener and then to the subclass hooks onSuccessExt or onErrorExt, but only while
 * the calling Context is still alive. The caller is held weakly, so a pending SDK call does not
 * keep it reachable, and an Activity counts as dead once it is destroyed. When the caller is gone,
 * onSuccess and onError return early and neither the listener nor the hooks run.
 */
package com.gardera.daxin.ui_im.listener;

import android.app.Activity;
import android.content.Context;

import io.openim.android.sdk.listener.OnBase;

import java.lang.ref.WeakReference;

public abstract class BaseOpenIMListener<Caller extends Context, Data> implements OnBase<Data> {
    private final WeakReference<Caller> callerWeakRef;
    private final OnOpenIMResultListener<Data> resultListener;

    public BaseOpenIMListener(Caller callerWeakRef, OnOpenIMResultListener<Data> resultListener){
        this.callerWeakRef = new WeakReference<>(callerWeakRef);
        this.resultListener = resultListener;
    }

    /**
     * Returns null when the caller has been collected or is a destroyed Activity, so callers must
     * null-check the result.
     */
    public Caller getAliveCaller(){
        Caller caller = null;
        if(isCallerAlive()){
            caller = callerWeakRef.get();
        }
        return caller;
    }

    public boolean isCallerAlive(){
        Context caller = callerWeakRef.get();
        if(caller == null){
            return false;
        }
        if(caller instanceof Activity){
            return !((Activity)caller).isDestroyed();
        }
        return true;
    }

    @Override
    public final void onError(int code, String message) {
        if(!isCallerAlive()){
            return;
        }
        if(resultListener != null){
            resultListener.onFailure(code,message);
        }
        onErrorExt(code,message);
    }

    @Override
    public final void onSuccess(Data data) {
        if(!isCallerAlive()){
            return;
        }
        if(resultListener != null){
            resultListener.onSuccess(data);
        }
        onSuccessExt(data);
    }

    public void onSuccessExt(Data data){
    }

    public void onErrorExt(int code, String message){

    }


}
