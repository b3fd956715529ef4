package com.gardera.daxin.ui_im.fragment;

/**
 * One Runnable type serves several deferred AIFragment actions; the action code chooses which one
 * runs.
 */
public final class AIFragmentTask implements Runnable {
    public final AIFragment fragment;
    public final int action;

    public AIFragmentTask(AIFragment fragment, int action) {
        this.fragment = fragment;
        this.action = action;
    }

    @Override
    public final void run() {
        // Codes 0 to 8 map to fixed actions. Any other value, including negatives, runs
        // invokeHistoryLoaded.
        switch (action) {
            case 0:
                AIFragment.invokeLoadMessages(fragment);
                break;
            case 1:
                fragment.scrollToBottom();
                break;
            case 2:
                AIFragment.invokeKeyboardScroll(fragment);
                break;
            case 3:
                AIFragment.invokeNavigateBack(fragment);
                break;
            case 4:
                AIFragment.invokeInitViewCallback(fragment);
                break;
            case 5:
                AIFragment.invokeScrollToLastItem(fragment);
                break;
            case 6:
                AIFragment.invokeLoadHistory(fragment);
                break;
            case 7:
                AIFragment.invokeRestoreLayout(fragment);
                break;
            case 8:
                AIFragment.invokeScrollToBottomMax(fragment);
                break;
            default:
                AIFragment.invokeHistoryLoaded(fragment);
                break;
        }
    }
}
