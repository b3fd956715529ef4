package com.zenlafen.tasm.provider;

/**
 * Plain stand-in for the renamed Lynx engine (com.zenlafen, not served): no rendering.
 * Supplies the bytes of a page template by its url; the app subclasses it.
 */
public abstract class AbsTemplateProvider {

    /** Loads the template at {@code uri} and reports to {@code callback}, on any thread. */
    public abstract void loadTemplate(String uri, Callback callback);

    /** Result of {@link #loadTemplate(String, Callback)}. */
    public interface Callback {

        void onSuccess(byte[] template);

        void onFailed(String msg);
    }
}
