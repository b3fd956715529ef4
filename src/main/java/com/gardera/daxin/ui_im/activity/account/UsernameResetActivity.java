/*
 * Lets the user change their username. The field is prefilled with the old name given to start,
 * and both the commit button and the keyboard's Done action call doResetName. That method rejects
 * an empty field, posts the new name through ResetUsernameApi, and shows the server's result in a
 * TipsDialog for two seconds. Button clicks first pass through a join point built on first use,
 * which forwards them to the Invoke adapter. The activity closes only after the dialog for a 200
 * response is dismissed.
 */
package com.gardera.daxin.ui_im.activity.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.flyjingfish.android_aop_annotation.AndroidAopJoinPoint;
import com.flyjingfish.android_aop_annotation.aop_anno.AopKeep;
import com.flyjingfish.android_aop_core.annotations.SingleClick;
import com.hjq.bar.TitleBar;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallbackProxy;
import com.hjq.shape.view.ShapeButton;
import com.hjq.widget.view.ClearEditText;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppActivity;
import com.gardera.daxin.http.api_im.ResetUsernameApi;
import com.gardera.daxin.http.model.HttpData;
import com.gardera.daxin.manager.InputTextManager;
import com.gardera.daxin.ui_im.dialog.TipsDialog;

public final class UsernameResetActivity extends AppActivity implements TextView.OnEditorActionListener {
    /**
     * The extra key that start writes the old name under and initData reads it back with.
     */
    private static final String INTENT_KEY_OLD_NAME = "Old_Username";

    private ClearEditText mNameView;
    private ShapeButton mCommitView;
    private volatile AndroidAopJoinPoint onClick$$a70c45ea75d506d8c76b530aaed9ae46$$AndroidAOPField;

    public static void start(Context context, String oldName) {
        Intent intent = new Intent(context, UsernameResetActivity.class);
        intent.putExtra(INTENT_KEY_OLD_NAME, oldName);
        // A context that is not an Activity has no task of its own, so the new activity needs
        // FLAG_ACTIVITY_NEW_TASK to start.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_reset_username;
    }

    @Override
    public void initData() {
        // mNameView is assigned in initView, so this line relies on initView having run first.
        mNameView.setText(getString(INTENT_KEY_OLD_NAME));
    }

    @Override
    public void initView() {
        mNameView = findViewById(R.id.et_user_reset_name);
        mCommitView = findViewById(R.id.btn_name_reset_commit);

        setOnClickListener(R.id.btn_name_reset_commit);
        mNameView.setOnEditorActionListener(this);
        InputTextManager.with(this)
                .addView(mNameView)
                .setMain(mCommitView)
                .build();
    }

    // Routes the click through the AOP join point so @SingleClick applies
    @Override
    @AopKeep(keepName = "onClick")
    @SingleClick(1000L)
    public void onClick(View view) {
        // Double-checked locking, the same as in the language screen: the join point is built once
        // per instance and then reused without taking the lock.
        if (onClick$$a70c45ea75d506d8c76b530aaed9ae46$$AndroidAOPField == null) {
            synchronized (this) {
                if (onClick$$a70c45ea75d506d8c76b530aaed9ae46$$AndroidAOPField == null) {
                    AndroidAopJoinPoint point = new AndroidAopJoinPoint("com_gardera_daxin_ui_im_activity_account_UsernameResetActivity$Invoked4182286ac34b6dca32bc698c1ebf8d0",
                            UsernameResetActivity.class, "onClick",
                            "onClick$$a70c45ea75d506d8c76b530aaed9ae46$$AndroidAOP", this);
                    point.k = new String[0];
                    point.c_3 = new Class[]{View.class};
                    point.e = new String[]{"view"};
                    point.d = void.class;
                    point.c(new UsernameResetActivity$Invoked4182286ac34b6dca32bc698c1ebf8d0());
                    onClick$$a70c45ea75d506d8c76b530aaed9ae46$$AndroidAOPField = point;
                }
            }
        }
        // Every click, the first included, is passed on as a one-element argument array holding
        // the view.
        onClick$$a70c45ea75d506d8c76b530aaed9ae46$$AndroidAOPField.b(new Object[]{view});
    }

    @AopKeep(keepName = "onClick$$a70c45ea75d506d8c76b530aaed9ae46$$AndroidAOP")
    public final void onClick$$a70c45ea75d506d8c76b530aaed9ae46$$AndroidAOP(View view) {
        // The view is compared by reference. The commit button is the only view registered for
        // clicks.
        if (view == mCommitView) {
            doResetName();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The Done action does the same work as the button but does not go through onClick, so the
        // SingleClick annotation does not apply to it. Returning true consumes the action; any
        // other action returns false and keeps its default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            doResetName();
            return true;
        }
        return false;
    }

    @Override
    public void onRightClick(TitleBar titleBar) {

    }

    @Override
    public void onTitleClick(TitleBar titleBar) {

    }

    private void doResetName() {
        String newName = mNameView.getText().toString();
        // TextUtils.isEmpty only checks for length zero, so a name made only of spaces still gets
        // sent.
        if (TextUtils.isEmpty(newName)) {
            toast(R.string.s_user_reset_name_hint);
            return;
        }
        EasyHttp.post(this)
                .api(new ResetUsernameApi().setImCode(newName))
                .request(new HttpCallbackProxy<HttpData<ResetUsernameApi.Bean>>(this) {

                    @Override
                    public void onHttpFail(@NonNull Throwable throwable) {
                        super.onHttpFail(throwable);
                    }

                    @Override
                    public void onHttpSuccess(@NonNull HttpData<ResetUsernameApi.Bean> data) {
                        int icon = TipsDialog.ICON_FINISH;
                        String msg;
                        // A code other than 200 shows the error icon with the server message. For
                        // example, code 500 with the message "taken" shows an error dialog and
                        // leaves the screen open so the user can retry.
                        if (data.getCode() != 200) {
                            icon = TipsDialog.ICON_ERROR;
                            msg = data.getMessage();
                        } else {
                            // On success, a missing bean or missing success message shows an empty
                            // string rather than null.
                            msg = (data.getData() == null || data.getData().getSuccessMsg() == null) ? "" : data.getData().getSuccessMsg();
                        }
                        new TipsDialog.Builder(UsernameResetActivity.this)
                                .setIcon(icon)
                                .setMessage(msg)
                                .setDuration(2000)
                                .addOnDismissListener(
                                        dialog -> {
                                            // The code is checked again here because the activity
                                            // finishes only when the successful dialog closes,
                                            // after its 2000 ms display.
                                            if (data.getCode() == 200) {
                                                UsernameResetActivity.this.finish();
                                            }
                                        })
                                .show();
                    }
                });
    }
}
