/*
 * Passes loading-dialog calls to the attached AppActivity, so a fragment's requests share that
 * activity's counter and dialog. While no activity is attached, these calls do nothing.
 */
package com.gardera.daxin.app;

import com.hjq.base.BaseFragment;
import com.hjq.http.listener.OnHttpListener;
import com.hjq.toast.Toaster;

import okhttp3.Call;

/** Base of the app's fragments: toasts and request callbacks go through the hosting AppActivity. */
public abstract class AppFragment<A extends AppActivity> extends BaseFragment<A> implements OnHttpListener<Object> {

    public void toast(CharSequence text) {
        Toaster.d(text);
    }

    public void toast(int id) {
        Toaster.b(id);
    }

    public void showLoadingDialog() {
        A activity = getAttachActivity();
        if (activity != null) {
            activity.showLoadingDialog();
        }
    }

    public void hideLoadingDialog() {
        A activity = getAttachActivity();
        if (activity != null) {
            activity.hideLoadingDialog();
        }
    }

    @Override
    public void onHttpStart(Call call) {
        // Unlike AppActivity, there is no opt-out flag here: every start shows the dialog and
        // every end hides it, which keeps the activity's count paired.
        showLoadingDialog();
    }

    @Override
    public void onHttpSuccess(Object result) {
    }

    @Override
    public void onHttpFail(Throwable throwable) {
        toast(throwable.getMessage());
    }

    @Override
    public void onHttpEnd(Call call) {
        hideLoadingDialog();
    }
}
