/*
 * Shows toasts built from the dialog_hint layout, cancelling the previous one so a new message
 * replaces it. Every public show variant goes through show, which moves onto the main thread
 * through a main-looper Handler when called from elsewhere. showInternal then inflates the view,
 * picks SHORT or LONG and, for a custom millisecond duration, schedules dismissCurrent on the same
 * Handler. The static currentToast is shared by all these paths; cancel and dismissCurrent cancel
 * it and clear it.
 */
package com.gardera.daxin.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.gardera.daxin.R;

public class CustomToast {
    /**
     * Set by showInternal on the main thread; cancel and dismissCurrent set it back to null.
     */
    private static Toast currentToast;

    /**
     * Bound to the main looper, so posted and delayed work runs on the UI thread whatever the
     * calling thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 显示自定义Toast
     * @param context 上下文
     * @param message 显示文本
     * @param duration 显示时长（毫秒），0表示SHORT，1表示LONG
     * @param gravity 位置（如Gravity.CENTER/Gravity.BOTTOM）
     * @param xOffset X轴偏移
     * @param yOffset Y轴偏移
     */
    public static void show(final Context context, final String message, final int duration, final int gravity, final int xOffset, final int yOffset) {
        // 确保在主线程执行，避免线程安全问题
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // The post runs later, so from a background thread the toast appears asynchronously
            // and the context is held until then.
            mainHandler.post(() -> showInternal(context, message, duration, gravity, xOffset, yOffset));
            return;
        }
        showInternal(context, message, duration, gravity, xOffset, yOffset);
    }

    /**
     * 显示在屏幕中央
     */
    public static void showCenter(Context context, String message) {
        show(context, message, Toast.LENGTH_SHORT, Gravity.CENTER, 0, 0);
    }

    /**
     * 显示时长控制（支持具体毫秒时长）
     */
    private static void showInternal(Context context, String message, int duration, int gravity, int xOffset, int yOffset) {
        // 取消现有Toast
        if (currentToast != null) {
            // Cancelling first keeps the new message from waiting behind the previous one.
            currentToast.cancel();
        }
        // 新建自定义布局
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with a null parent, so layout attributes on the root of dialog_hint are not
        // applied.
        View toastView = inflater.inflate(R.layout.dialog_hint, null);
        TextView tvMessage = toastView.findViewById(R.id.tv_hint_content);
        tvMessage.setText(message);

        // 构建Toast对象
        currentToast = new Toast(context);
        // A custom duration runs as LENGTH_LONG, which gives the delayed dismiss below room to end
        // it earlier.
        currentToast.setDuration(duration == Toast.LENGTH_SHORT ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG); // 自定义时长必须用LONG，控制自定义时长需额外处理
        currentToast.setGravity(gravity, xOffset, yOffset);
        currentToast.setView(toastView);
        currentToast.show();

        // 自定义时长：通过Handler延迟关闭当前Toast
        if (duration >0 && duration != Toast.LENGTH_LONG && duration != Toast.LENGTH_SHORT) {
            // The callback cancels whichever toast is current when it fires, which may be a newer
            // one shown in the meantime.
            mainHandler.postDelayed(CustomToast::dismissCurrent, duration); // 取消Toast
        }
    }

    /**
     * 显示在底部，时长参数为LONG
     */
    public static void showLong(Context context, String message) {
        show(context, message, Toast.LENGTH_LONG, Gravity.BOTTOM, 0, 100);
    }

    /**
     * 显示在底部，时长参数为SHORT
     */
    public static void showShort(Context context, String message) {
        show(context, message, Toast.LENGTH_SHORT, Gravity.BOTTOM, 0, 100);
    }

    /**
     * 显示在顶部
     */
    public static void showTop(Context context, String message) {
        show(context, message, Toast.LENGTH_SHORT, Gravity.TOP, 0, 150);
    }

    /**
     * 取消当前显示的Toast
     */
    public static void cancel() {
        // Same effect as dismissCurrent; it is not posted to the main thread, so it runs on
        // whatever thread calls it.
        if (currentToast != null) {
            currentToast.cancel();
            currentToast = null;
        }
    }

    /**
     * 立即关闭当前显示的Toast
     */
    public static void dismissCurrent() {
        if (currentToast != null) {
            currentToast.cancel();
            currentToast = null;
        }
    }
}
