/*
 * Packs a deferred call into a Runnable. The constructor stores an AIMainFragment and an int
 * selector, and run() hands that fragment to one of eleven static AIMainFragment helpers chosen by
 * the selector. Both fields are final, so the choice is fixed once the object is built, however
 * often it is posted.
 */
package com.gardera.daxin.ui_im.fragment;

public final class AIMainFragmentRunnable implements Runnable {
    public final int type;
    public final AIMainFragment fragment;

    public AIMainFragmentRunnable(AIMainFragment fragment, int type) {
        this.type = type;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        // Values 0 to 9 each pick one named helper. Every other value, including negatives, falls
        // to createTextSession, so an unexpected selector never throws here; for example, type 10
        // and type -1 both run createTextSession.
        switch (type) {
            case 0:
                AIMainFragment.clearAndSetHistory(fragment);
                return;
            case 1:
                AIMainFragment.createVoiceSession(fragment);
                return;
            case 2:
                AIMainFragment.resetHistoryAdapter(fragment);
                return;
            case 3:
                AIMainFragment.closeDrawerAndReset(fragment);
                return;
            case 4:
                AIMainFragment.setHistoryData(fragment);
                return;
            case 5:
                AIMainFragment.refreshHistoryData(fragment);
                return;
            case 6:
                AIMainFragment.loadDateGroups(fragment);
                return;
            case 7:
                AIMainFragment.createAskSession(fragment);
                return;
            case 8:
                AIMainFragment.createPicSession(fragment);
                return;
            case 9:
                AIMainFragment.createAnalyzePicSession(fragment);
                return;
            default:
                AIMainFragment.createTextSession(fragment);
                return;
        }
    }
}
