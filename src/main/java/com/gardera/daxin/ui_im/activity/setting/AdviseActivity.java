/*
 * Collects feedback text and posts it to the server. A TextWatcher keeps a character counter in
 * step with the field, and initData sets that counter to zero before any typing. The commit
 * button's click trims the text, rejects it when empty and otherwise posts it through AdviseApi.
 * The server's answer shows in a TipsDialog for two seconds, and the screen finishes when that
 * dialog is dismissed, only if the code was 200.
 */
package com.gardera.daxin.ui_im.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallbackProxy;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppActivity;
import com.gardera.daxin.http.api_im.AdviseApi;
import com.gardera.daxin.http.model.HttpData;
import com.gardera.daxin.ui_im.dialog.TipsDialog;

/** Feedback: up to 200 characters sent to the server; the screen closes once the server took them. */
public final class AdviseActivity extends AppActivity {

    private EditText et_advise_content;
    private TextView tv_advise_count;

    public static void start(Context context) {
        context.startActivity(new Intent(context, AdviseActivity.class));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_advise;
    }

    @Override
    public void initView() {
        et_advise_content = findViewById(R.id.et_advise_content);
        tv_advise_count = findViewById(R.id.tv_advise_count);
        setOnClickListener(R.id.sb_advise_commit);
        et_advise_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The count is the raw length, spaces included, while onClick sends the trimmed
                // text; the number reaches the format string as text.
                tv_advise_count.setText(getString(R.string.s_advise_input_count, String.valueOf(s.length())));
            }
        });
    }

    @Override
    public void initData() {
        // afterTextChanged fires only on an edit, so the counter is set to 0 here for the first
        // display.
        tv_advise_count.setText(getString(R.string.s_advise_input_count, String.valueOf(0)));
    }

    @Override
    public void onClick(View view) {
        // Because of the trim, a field holding only spaces counts as empty: a toast is shown and
        // no request is made.
        String content = et_advise_content.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            toast(R.string.s_advise_empty);
            return;
        }
        EasyHttp.post(this)
                .api(new AdviseApi().setContent(content))
                .request(new HttpCallbackProxy<HttpData<AdviseApi.Bean>>(this) {
                    @Override
                    public void onHttpSuccess(@NonNull HttpData<AdviseApi.Bean> data) {
                        // Code 200 gets the finish icon and any other code the error icon with the
                        // server's message; on 200 the text is the bean's successMsg, or an empty
                        // string when the bean or its message is null.
                        int icon = data.getCode() == 200 ? TipsDialog.ICON_FINISH : TipsDialog.ICON_ERROR;
                        String message = data.getCode() != 200 ? data.getMessage()
                                : data.getData() == null || data.getData().getSuccessMsg() == null ? "" : data.getData().getSuccessMsg();
                        new TipsDialog.Builder(AdviseActivity.this)
                                .setIcon(icon)
                                .setMessage(message)
                                .setDuration(2000)
                                .addOnDismissListener(dialog -> {
                                    // After a non-200 answer the screen stays open with the text
                                    // still in the field.
                                    if (data.getCode() == 200) {
                                        finish();
                                    }
                                })
                                .show();
                    }
                });
    }
}
