// Stand-in for IToastInterceptor (com.hjq.toast, not served): sees every toast before it is shown.
package com.hjq.toast.config;

/** Looks at each toast text before it is shown and may swallow it. */
public interface IToastInterceptor {

    /** Returns true to keep the toast from being shown. */
    boolean intercept(CharSequence text);
}
