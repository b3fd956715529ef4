// Stand-in for OnTitleBarListener (com.hjq.bar, not served): clicks on the parts of a TitleBar.
package com.hjq.bar;

/** Receives clicks on the left view, the title and the right view of a {@link TitleBar}. */
public interface OnTitleBarListener {

    default void onLeftClick(TitleBar titleBar) {
    }

    default void onTitleClick(TitleBar titleBar) {
    }

    default void onRightClick(TitleBar titleBar) {
    }
}
