package com.zenlafen.tasm;

import android.content.Context;

import com.zenlafen.tasm.provider.AbsTemplateProvider;

/**
 * Plain stand-in for the renamed Lynx engine (com.zenlafen, not served): no rendering.
 * Builds a {@link LynxView}.
 */
public class LynxViewBuilder {

    private AbsTemplateProvider templateProvider;

    public LynxViewBuilder() {
    }

    /** The provider the built view loads its templates through. */
    public LynxViewBuilder setTemplateProvider(AbsTemplateProvider templateProvider) {
        this.templateProvider = templateProvider;
        return this;
    }

    /**
     * The measure specs for the page's first layout. The stand-in lays nothing out, so they are not
     * kept.
     */
    public LynxViewBuilder setPresetMeasuredSpec(int widthMeasureSpec, int heightMeasureSpec) {
        return this;
    }

    public LynxView build(Context context) {
        return new LynxView(context, templateProvider);
    }
}
