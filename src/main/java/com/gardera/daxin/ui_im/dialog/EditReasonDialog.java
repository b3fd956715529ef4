/*
 * Lets the user pick one report reason from four rows, where the last row opens a free-text field,
 * and submits the chosen text as an AdviseApi post through EasyHttp. Each row click clears all
 * check boxes, checks its own and records the reason string in content. The check boxes themselves
 * are made inert, so only the rows change the selection. The confirm button validates the
 * selection, reads the typed text when the other reason is chosen, and sends it. On a successful
 * response the listener's onConfirm receives the dialog and a message picked from the response.
 */
package com.gardera.daxin.ui_im.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.hjq.base.BaseDialog;
import com.hjq.base.action.AnimAction;
import com.hjq.base.action.ClickAction;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.OnHttpListener;
import com.hjq.shape.layout.ShapeRelativeLayout;
import com.hjq.toast.Toaster;
import com.hjq.widget.layout.SettingBar;
import com.hjq.widget.view.ClearEditText;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppApplication;
import com.gardera.daxin.http.api_im.AdviseApi;
import com.gardera.daxin.http.model.HttpData;

/**
 *    desc   : 举报上传理由
 */
public final class EditReasonDialog {

    /**
     * onConfirm fires from the request's success callback, not when the confirm button is pressed.
     */
    public interface OnListener {

        /**
         * 点击确定
         */
        void onConfirm(BaseDialog dialog, String response);

        /**
         * 点击取消
         */
        default void onCancel(BaseDialog dialog) {}

    }

    public static class Builder
            extends BaseDialog.Builder<Builder>
            implements ClickAction {

        private final SettingBar sb_reason_harmful;
        private final SettingBar sb_reason_porn;
        private final SettingBar sb_reason_hate;
        private final SettingBar sb_reason_other;
        private final AppCompatImageView iv_report_close;

        private final CheckBox cb_reason_harmful;
        private final CheckBox cb_reason_porn;
        private final CheckBox cb_reason_hate;
        private final CheckBox cb_reason_other;
        private final ShapeRelativeLayout rl_reason_edit;
        private final ClearEditText et_advise;

        private final ShapeRelativeLayout rl_confirm;

        /**
         * Holds the selected reason text and stays empty until a row is chosen. Picking the other
         * row leaves it unchanged, and confirm then overwrites it with the typed text.
         */
        private String content = "";

        @Nullable
        private OnListener mListener;

        public Builder(Context context) {
            super(context);

            setContentView(R.layout.dialog_report_content);

            setAnimStyle(AnimAction.ANIM_IOS);

            sb_reason_harmful = findViewById(R.id.sb_reason_harmful);
            sb_reason_porn = findViewById(R.id.sb_reason_porn);
            sb_reason_hate = findViewById(R.id.sb_reason_hate);
            sb_reason_other = findViewById(R.id.sb_reason_other);
            iv_report_close = findViewById(R.id.iv_report_close);

            cb_reason_harmful = findViewById(R.id.cb_reason_harmful);
            cb_reason_porn = findViewById(R.id.cb_reason_porn);
            cb_reason_hate = findViewById(R.id.cb_reason_hate);
            cb_reason_other = findViewById(R.id.cb_reason_other);
            rl_reason_edit = findViewById(R.id.rl_reason_edit);
            et_advise = findViewById(R.id.et_advise);

            rl_confirm = findViewById(R.id.rl_confirm);

            // The rows, the close icon and the confirm button all route to onClick below; the
            // check boxes are not registered.
            setOnClickListener(sb_reason_harmful, sb_reason_porn, sb_reason_hate, sb_reason_other,
                    iv_report_close, rl_confirm);

            cb_reason_harmful.setOnClickListener(null);
            cb_reason_porn.setOnClickListener(null);
            cb_reason_hate.setOnClickListener(null);
            cb_reason_other.setOnClickListener(null);

            // Without this, a tap on a box would toggle it by itself and break the one-checked
            // rule kept by resetAllCheck; non-clickable, non-focusable boxes leave the tap to
            // their row.
            cb_reason_harmful.setClickable(false);
            cb_reason_porn.setClickable(false);
            cb_reason_hate.setClickable(false);
            cb_reason_other.setClickable(false);

            cb_reason_harmful.setFocusable(false);
            cb_reason_porn.setFocusable(false);
            cb_reason_hate.setFocusable(false);
            cb_reason_other.setFocusable(false);

        }

        /**
         * Posts with the application instance passed to EasyHttp; the dialog is not dismissed
         * here, so closing it after success is left to the listener.
         */
        private void confirmAdvise(String content) {
            EasyHttp.post(AppApplication.getInstance())
                    .api(new AdviseApi().setContent(content))
                    .request(new OnHttpListener<HttpData<AdviseApi.Bean>>() {
                        @Override
                        public void onHttpSuccess(@NonNull HttpData<AdviseApi.Bean> data) {
                            // Example: code 200 with data present gives the bean's success
                            // message; code 500, or 200 with null data, falls back to the
                            // top-level message.
                            String result = (data.getCode() == 200 && data.getData() != null) ? data.getData().getSuccessMsg() : data.getMessage();
                            // With no listener set, the result is dropped.
                            if (mListener != null) {
                                mListener.onConfirm(getDialog(), result);
                            }
                        }

                        @Override
                        public void onHttpFail(@NonNull Throwable throwable) {

                        }
                    });

        }

        private void resetAllCheck() {
            cb_reason_harmful.setChecked(false);
            cb_reason_porn.setChecked(false);
            cb_reason_hate.setChecked(false);
            cb_reason_other.setChecked(false);
        }

        @Override
        public void onClick(View view) {
            // Close dismisses the dialog without any listener callback.
            if (view == iv_report_close) {
                dismiss();
                return;
            }
            if (view == sb_reason_harmful) {
                // Each reason row clears all boxes first, so exactly one stays checked; the fixed
                // reasons also hide the text field.
                resetAllCheck();
                cb_reason_harmful.setChecked(true);
                rl_reason_edit.setVisibility(View.GONE);
                content = getString(R.string.s_ai_report_reason_harmful);
                return;
            }
            if (view == sb_reason_porn) {
                resetAllCheck();
                cb_reason_porn.setChecked(true);
                rl_reason_edit.setVisibility(View.GONE);
                content = getString(R.string.s_ai_report_reason_porn);
                return;
            }
            if (view == sb_reason_hate) {
                resetAllCheck();
                cb_reason_hate.setChecked(true);
                rl_reason_edit.setVisibility(View.GONE);
                content = getString(R.string.s_ai_report_reason_hate);
                return;
            }
            if (view == sb_reason_other) {
                resetAllCheck();
                cb_reason_other.setChecked(true);
                // Shows the text field but does not change content, which may still hold an
                // earlier fixed reason until confirm replaces it.
                rl_reason_edit.setVisibility(View.VISIBLE);
                return;
            }
            if (view == rl_confirm) {
                // Checked in this order: if other is chosen and the field is empty, the
                // other-reason hint shows; otherwise, if no row was ever chosen, content is still
                // empty and the pick-a-reason hint shows. Example: other chosen with "spam" typed
                // sends "spam".
                if (cb_reason_other.isChecked() && (et_advise.getText() == null || et_advise.getText().length() == 0)) {
                    // 请说出其他理由
                    Toaster.d(getString(R.string.s_ai_report_reason_other_hint));
                    return;
                }
                if (cb_reason_other.isChecked()) {
                    // The null case was excluded by the check above, so toString is reached only
                    // with non-empty text.
                    content = et_advise.getText().toString();
                }
                if (TextUtils.isEmpty(content)) {
                    // 请选择举报理由
                    Toaster.d(getString(R.string.s_ai_report_reason));
                    return;
                }
                confirmAdvise(content);
                return;
            }
        }

        public Builder setListener(OnListener listener) {
            mListener = listener;
            return this;
        }
    }
}
