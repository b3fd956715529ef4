package com.zenlafen.tasm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.zenlafen.tasm.provider.AbsTemplateProvider;

/**
 * Plain stand-in for the renamed Lynx engine (com.zenlafen, not served): no rendering.
 * The view of a page. It loads the template through the builder's {@link AbsTemplateProvider} and
 * shows nothing; the provider's answer is taken on the main thread and logged.
 */
public class LynxView extends View {

    private static final String TAG = "LynxView";

    private final AbsTemplateProvider templateProvider;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean destroyed;

    LynxView(Context context, AbsTemplateProvider templateProvider) {
        super(context);
        this.templateProvider = templateProvider;
    }

    /** Loads the template {@code meta} names through the template provider. */
    public void loadTemplate(LynxLoadMeta meta) {
        if (destroyed) {
            return;
        }
        String url = meta.getUrl();
        if (templateProvider == null) {
            Log.w(TAG, "no template provider to load " + url);
            return;
        }
        templateProvider.loadTemplate(url, new AbsTemplateProvider.Callback() {
            @Override
            public void onSuccess(byte[] template) {
                mainHandler.post(() -> {
                    if (!destroyed) {
                        Log.i(TAG, "loaded " + url + " (" + template.length + " bytes), data "
                                + meta.getInitialData());
                    }
                });
            }

            @Override
            public void onFailed(String msg) {
                mainHandler.post(() -> {
                    if (!destroyed) {
                        Log.w(TAG, "cannot load " + url + ": " + msg);
                    }
                });
            }
        });
    }

    /** Releases the page; later template answers and loads are ignored. */
    public void destroy() {
        destroyed = true;
        mainHandler.removeCallbacksAndMessages(null);
    }
}
