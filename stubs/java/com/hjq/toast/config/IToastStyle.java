// Stand-in for IToastStyle (com.hjq.toast, not served): how a toast looks and where it sits.
package com.hjq.toast.config;

import android.content.Context;
import android.view.View;

/** Builds the view of a toast and tells where on the screen it is placed. */
public interface IToastStyle {

    /** Creates the view the toast shows; it holds a {@link android.widget.TextView} with id android.R.id.message. */
    View createView(Context context);

    int getGravity();

    int getXOffset();

    int getYOffset();

    float getHorizontalMargin();

    float getVerticalMargin();
}
