/*
 * Callback that receives whether the soft keyboard is up and its height.
 */
package com.gardera.daxin.widget;

public interface KeyBoardObserver {

    void update(boolean isKeyBoardUp, int keyBoardHeight);
}
