/*
 * Defers one of five static AIMainFragment helpers that each take the fragment plus a string. The
 * constructor captures the fragment, the text and the selector, and run() forwards the text
 * unchanged.
 */
package com.gardera.daxin.ui_im.fragment;

public final class AIMainFragmentStringRunnable implements Runnable {
    public final int type;
    public final AIMainFragment fragment;
    public final String text;

    public AIMainFragmentStringRunnable(AIMainFragment fragment, String text, int type) {
        this.type = type;
        this.fragment = fragment;
        this.text = text;
    }

    @Override
    public final void run() {
        // Selectors 0 to 3 pick a named helper; every other value, for example 4 or 99, goes to
        // openAnalyzePicFragment.
        switch (type) {
            case 0:
                AIMainFragment.openAskFragment(fragment, text);
                return;
            case 1:
                AIMainFragment.openCreatePicFragment(fragment, text);
                return;
            case 2:
                AIMainFragment.openCreateVoiceFragment(fragment, text);
                return;
            case 3:
                AIMainFragment.openCreateTextFragment(fragment, text);
                return;
            default:
                AIMainFragment.openAnalyzePicFragment(fragment, text);
                return;
        }
    }
}
