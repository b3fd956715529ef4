/*
 * Reads the first item of the primary clip and, if its text starts with one of the app's link
 * prefixes, asks in a dialog whether to open it. checkClipboardForAppLinks reads the clipboard,
 * isAppLink decides by prefix, and showOpenLinkDialog shows the text. Its confirm button calls
 * openAppLink, which starts an ACTION_VIEW intent. No state is kept between calls.
 */
package com.gardera.daxin.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.hjq.base.BaseDialog;
import com.gardera.daxin.R;
import com.gardera.daxin.ui_im.dialog.BaseMessageDialog;
import com.gardera.daxin.ui_im.logic.LoginLogic;

public class ClipboardHelper {

    /**
     * 检查剪贴板中的应用链接并提示打开
     */
    public static void checkClipboardForAppLinks(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

        // With no clipboard service or no clip, the method returns and nothing is shown.
        if (clipboard == null || !clipboard.hasPrimaryClip()) {
            return;
        }

        ClipData clip = clipboard.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) {
            return;
        }

        // Only the first item is checked, and an item without text ends the check.
        ClipData.Item item = clip.getItemAt(0);
        CharSequence text = item.getText();

        if (text == null) {
            return;
        }

        String clipboardText = text.toString();

        // 检查是否是应用链接
        if (isAppLink(clipboardText)) {
            // 显示对话框询问用户
            showOpenLinkDialog(context, clipboardText);
        }
    }

    /**
     * 判断是否是应用链接
     */
    public static boolean isAppLink(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }

        // 检查是否包含应用域名或自定义scheme
        return text.startsWith(LoginLogic.getInitH5()) ||
                text.startsWith("http://" + LinkUtils.DOMAIN) ||
                text.startsWith("ailetter://");
    }

    /**
     * 打开链接
     */
    public static void openAppLink(Context context, String url) {
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // resolveActivity checks that some app can handle the URL before starting it, so the
            // no-handler case shows a toast instead of throwing. An exception from parsing or
            // starting shows a different toast.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            } else {
                Toast.makeText(context, "无法打开链接", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(context, "链接格式错误", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 显示打开链接对话框
     */
    private static void showOpenLinkDialog(Context context, String url) {
        new BaseMessageDialog.Builder(context)
                .setTitle(context.getString(R.string.check_app_link_title))
                .setMessage(context.getString(R.string.check_app_link_message) + "\n\n" +  url)
                .setListener(new BaseMessageDialog.OnListener() {
                    @Override
                    public void onConfirm(BaseDialog dialog) {
                        // The dialog is dismissed before the link is opened.
                        dialog.dismiss();
                        ClipboardHelper.openAppLink(context, url);
                    }
                })
                .show();
    }
}
