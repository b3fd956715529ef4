/*
 * Puts a screen's loading, empty and error states on the StatusLayout its implementer returns, and
 * fetches that layout afresh in each call. The empty and error states both show a hint from string
 * resources, and only the error state passes a retry listener.
 */
package com.gardera.daxin.action;

import com.gardera.daxin.R;
import com.gardera.daxin.widget.StatusLayout;

/** Loading, empty and error states shown over a screen's content through its StatusLayout. */
public interface StatusAction {

    StatusLayout getStatusLayout();

    default void showLoading() {
        getStatusLayout().showLoading();
    }

    default void showComplete() {
        getStatusLayout().hide();
    }

    default void showEmpty() {
        StatusLayout layout = getStatusLayout();
        layout.showHint(layout.getContext().getString(R.string.status_layout_no_data), null);
    }

    default void showError(StatusLayout.OnRetryListener listener) {
        StatusLayout layout = getStatusLayout();
        layout.showHint(layout.getContext().getString(R.string.status_layout_error_network), listener);
    }
}
