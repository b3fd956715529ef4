/*
 * Wraps one action code and the fragment it targets as a Runnable, so any of AIFragment's static
 * helpers can be handed to code that accepts a plain task. run() sends the stored code to exactly
 * one AIFragment call.
 */
package com.gardera.daxin.ui_im.fragment;

public final class AIFragmentTask implements Runnable {
    public final AIFragment fragment;
    /**
     * Picks the branch in run(). It is final and set only in the constructor, so an instance
     * performs the same action every time it runs.
     */
    public final int action;

    public AIFragmentTask(AIFragment fragment, int action) {
        this.fragment = fragment;
        this.action = action;
    }

    @Override
    public final void run() {
        // Codes 0 to 8 map to fixed actions. Any other value, including negatives, runs
        // historyLoaded.
        switch (action) {
            case 0:
                AIFragment.loadMessages(fragment);
                break;
            case 1:
                fragment.scrollToBottom();
                break;
            case 2:
                AIFragment.afterKeyboardAdjust(fragment);
                break;
            case 3:
                AIFragment.navigateBack(fragment);
                break;
            case 4:
                AIFragment.initViewCallback(fragment);
                break;
            case 5:
                AIFragment.scrollLastItemIntoView(fragment);
                break;
            case 6:
                AIFragment.showHistoryData(fragment);
                break;
            case 7:
                AIFragment.restoreLayout(fragment);
                break;
            case 8:
                AIFragment.scrollToMax(fragment);
                break;
            default:
                AIFragment.historyLoaded(fragment);
                break;
        }
    }
}
