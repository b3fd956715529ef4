/*
 * Shows a centered update prompt that cannot be canceled and fills itself from an InitializeApi
 * request that starts in the constructor. A successful response with code 200 and data saves the
 * init info as JSON and fills the title and content from the version info. It hides the close icon
 * for a forced update and keeps the store URL for the confirm callback. The close icon dismisses
 * the dialog, while the confirm button passes the dialog and the URL to OnListener.onConfirm.
 */
package com.gardera.daxin.ui_im.dialog;

import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPUtils;
import com.hjq.base.BaseActivity;
import com.hjq.base.BaseDialog;
import com.hjq.base.action.AnimAction;
import com.hjq.base.action.ClickAction;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.OnHttpListener;
import com.hjq.shape.view.ShapeButton;
import com.hjq.toast.Toaster;
import com.hjq.widget.view.SmartTextView;
import com.gardera.daxin.R;
import com.gardera.daxin.http.api_im.InitializeApi;
import com.gardera.daxin.http.model.HttpData;
import com.gardera.daxin.ui_im.logic.LoginLogic;

public final class UpdateDialog {

    public static class Builder
            extends BaseDialog.Builder<Builder>
            implements ClickAction {

        private final AppCompatImageView dialog_close_iv;
        private final SmartTextView tv_update_title;
        private final SmartTextView tv_update_content;
        private final ShapeButton sb_confirm_update;
        /**
         * Both fields start as empty strings, so onConfirm receives "" if the request has not
         * succeeded yet.
         */
        private String newVersion = "";
        private String UpdateUrl = "";

        @Nullable
        private OnListener mListener;

        public Builder(BaseActivity context) {
            super(context);
            setContentView(R.layout.dialog_update_version);
            setAnimStyle(AnimAction.ANIM_IOS);
            setGravity(Gravity.CENTER);
            // Back presses and outside taps are both disabled, so the close icon is the only
            // built-in way to dismiss the dialog.
            setCanceledOnTouchOutside(false);
            setCancelable(false);
            tv_update_title = findViewById(R.id.tv_update_title);
            tv_update_content = findViewById(R.id.tv_update_content);
            sb_confirm_update = findViewById(R.id.sb_confirm_update);
            dialog_close_iv = findViewById(R.id.dialog_close_iv);
            setOnClickListener(sb_confirm_update, dialog_close_iv);

            // The request is asynchronous, so the views may change after the dialog is already
            // visible.
            EasyHttp.post(context)
                    .api(new InitializeApi())
                    .request(new OnHttpListener<HttpData<InitializeApi.Bean>>() {
                        @Override
                        public void onHttpFail(@NonNull Throwable throwable) {
                            // A failure is only printed, and the dialog keeps its layout text and
                            // an empty URL.
                            throwable.printStackTrace();
                        }

                        @Override
                        public void onHttpSuccess(@NonNull HttpData<InitializeApi.Bean> data) {
                            if (data.getCode() == 200 && data.getData() != null) {

                                LoginLogic.saveInitInfo(GsonUtils.toJson(data.getData()));

                                InitializeApi.Bean.VersionBean versionInf = data.getData().getVersionInf();
                                if (versionInf != null) {
                                    newVersion= versionInf.getVersion();
                                    tv_update_title.setText(getString(R.string.s_update_title, newVersion));
                                    tv_update_content.setText(versionInf.getUpdateContent());

                                    // For example, a forceUpdate of 1 removes the close icon,
                                    // which leaves the listener as the only way out.
                                    if(1 == versionInf.getForceUpdate()){
                                        dialog_close_iv.setVisibility(View.GONE);
                                    }
                                }

                                UpdateUrl = data.getData().getAndroidStoreUrl();

                                // Stores newVersion even when versionInf is null, in which case
                                // the stored value is "".
                                SPUtils.getInstance("update").put("ignored_version", newVersion);

                            } else {
                                // A response that is not 200, or one with no data, only shows its
                                // message, and the views stay as they are.
                                Toaster.d(data.getMessage());
                            }
                        }
                    });
        }

        @Override
        public void onClick(View view) {
            // The close icon dismisses without calling onCancel, and confirm does not dismiss.
            if (view == dialog_close_iv) {
                dismiss();
            }else if (view == sb_confirm_update) {
                if (mListener != null) {
                    mListener.onConfirm(getDialog(), UpdateUrl);
                }
            }
        }

        /**
         * If this is called before the response arrives, a later successful response with version
         * info overwrites it.
         */
        public Builder setContent(String content){
            tv_update_content.setText(content);
            return this;
        }

        /**
         * 设置监听
         */
        public Builder setListener(OnListener listener) {
            mListener = listener;
            return this;
        }
    }

    public interface OnListener {

        /**
         * 点击确定按钮回调
         */
        void onConfirm(BaseDialog dialog, String UpdateUrl);

        /**
         * 点击取消按钮回调
         */
        default void onCancel(BaseDialog dialog) {
        }
    }
}
