/*
 * Wraps one of two ChatUiHelper panel-report calls in a Runnable, chosen by the integer given at
 * construction, so the report can be posted or scheduled later.
 */
package com.gardera.daxin.utils;

public final class ChatUiHelperRunnable implements Runnable {
    public final int variant;
    public final ChatUiHelper helper;

    public ChatUiHelperRunnable(ChatUiHelper chatUiHelper, int i) {
        this.variant = i;
        this.helper = chatUiHelper;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Only variant 0 reports the emotion panel; any other value, not just 1, reports the more
        // panel.
        switch (this.variant) {
            case 0:
                ChatUiHelper.invokeEmotionLayoutPanelReport(this.helper);
                return;
            default:
                ChatUiHelper.invokeMoreLayoutPanelReport(this.helper);
                return;
        }
    }
}
