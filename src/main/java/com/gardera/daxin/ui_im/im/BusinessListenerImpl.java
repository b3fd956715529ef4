/*
 * Turns OpenIM custom business messages, JSON text with a key and a data field, into EventBus
 * MessageEvent posts for coupon counts, coupon lists, balances and custody updates. Each branch
 * posts directly when already on the main thread, and otherwise hands the work to a Handler on the
 * main Looper. Only the giveCoupons branch reaches back into the owning IMEvent, for a stored step
 * value, the grab busy flags and the coupon dialog. The static methods a to g each forward to one
 * private post helper.
 */
package com.gardera.daxin.ui_im.im;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.blankj.utilcode.util.GsonUtils;
import com.gardera.daxin.http.api_im.PhoneLoginAPi;
import com.gardera.daxin.http.api_im.redPacket.CouponListApi;
import com.gardera.daxin.manager.ActivityManager;
import com.gardera.daxin.ui_im.activity.BrowserActivity;
import com.gardera.daxin.ui_im.activity.MainActivity;
import com.gardera.daxin.ui_im.bean.MessageEvent;
import com.gardera.daxin.utils.CurrencyFormatter;
import com.gardera.daxin.utils.LogUtil;

import io.openim.android.sdk.listener.OnCustomBusinessListener;

import java.lang.reflect.Type;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import com.gardera.daxin.http.model.ModelHelpers;

class BusinessListenerImpl implements OnCustomBusinessListener {
    /**
     * IMEvent whose stored values and coupon dialog the giveCoupons branch uses.
     */
    final IMEvent this$0;

    public BusinessListenerImpl(IMEvent iMEvent) {
        this.this$0 = iMEvent;
    }

    /**
     * These are static one-line forwards: a goes to the custody end helper, b to the return
     * balance, c to the coupon list, d to the balance, e to the coupon count, f to custody and g
     * to the public balance. c is the lambda target in the giveCoupons branch.
     */
    public static void a(String str) {
        postCustodyEnd(str);
    }

    public static void b(String str) {
        postReturnBalanceUpdate(str);
    }

    public static void c(List list) {
        postShowCouponNow(list);
    }

    public static void d(String str) {
        postBalanceUpdate(str);
    }

    public static void e(int i) {
        postCouponUpdate(i);
    }

    public static void f(String str) {
        postCustodyMessage(str);
    }

    public static void g(String str) {
        postPublicBalanceUpdate(str);
    }

    private static void postCouponUpdate(int i) {
        EventBus.getDefault().post(new MessageEvent("couponUpdate", String.valueOf(i)));
    }

    private static void postShowCouponNow(List list) {
        EventBus.getDefault().post(new MessageEvent("showCouponNow", GsonUtils.toJson(list)));
    }

    /**
     * Posts two events because the main screen and the balance dialog listen on separate keys: the
     * screens get the formatted amount, the dialogs the amount in minor units (they parse it).
     */
    private static void postBalanceUpdate(String str) {
        EventBus.getDefault().post(new MessageEvent("updateBalance", CurrencyFormatter.formatPhpAmountNoUnit(Long.parseLong(str), false)));
        EventBus.getDefault().post(new MessageEvent("updateBalanceDialog", str));
    }

    /**
     * Same two-event pattern as postBalanceUpdate, on the return balance keys. A non-numeric str
     * throws from Long.parseLong before anything is posted.
     */
    private static void postReturnBalanceUpdate(String str) {
        EventBus.getDefault().post(new MessageEvent("updateReturnBalance", CurrencyFormatter.formatPhpAmountNoUnit(Long.parseLong(str), false)));
        EventBus.getDefault().post(new MessageEvent("updateReturnDialog", str));
    }

    /**
     * Posts on the same keys, with the same formatting, as postBalanceUpdate.
     */
    private static void postPublicBalanceUpdate(String str) {
        EventBus.getDefault().post(new MessageEvent("updateBalance", CurrencyFormatter.formatPhpAmountNoUnit(Long.parseLong(str), false)));
        EventBus.getDefault().post(new MessageEvent("updateBalanceDialog", str));
    }

    /**
     * The custody text goes unchanged to four keys, in this order.
     */
    private static void postCustodyMessage(String str) {
        EventBus.getDefault().post(new MessageEvent("updateAuto", str));
        EventBus.getDefault().post(new MessageEvent("updateAutoMain", str));
        EventBus.getDefault().post(new MessageEvent("redPackInfo", str));
        EventBus.getDefault().post(new MessageEvent("updateH5Amount", str));
    }

    private static void postCustodyEnd(String str) {
        EventBus.getDefault().post(new MessageEvent("custodyEnd", str));
    }

    @Override // io.openim.android.sdk.listener.OnCustomBusinessListener
    public void onRecvCustomBusinessMessage(String s) {
        ModelHelpers.logValue("BusinessMessage = ", s, "BusinessMessage");
        // A JSONException anywhere below ends handling with no log and no event; events already
        // posted stay posted.
        try {
            JSONObject jSONObject = new JSONObject(s);
            // A message without a key is ignored, and so is any key not matched below.
            if (jSONObject.has("key")) {
                String string = jSONObject.getString("key");
                if (string.equals("couponUpdate")) {
                    if (jSONObject.has("data")) {
                        // The anonymous subclass carries the generic list type that Gson needs to
                        // build CouponsRecord objects.
                        Type type = new IMEvent$12$1(this).getType();
                        List<CouponListApi.CouponsRecord> list = (List) GsonUtils.fromJson(jSONObject.getString("data"), type);
                        // The posted value is the sum of the coupon counts: records with counts 2
                        // and 3 give 5, and a null or empty list gives 0. Without data the branch
                        // posts nothing.
                        int i = 0;
                        if (list != null && !list.isEmpty()) {
                            for (CouponListApi.CouponsRecord couponsRecord : list) {
                                i += couponsRecord.getCouponCount();
                            }
                        }
                        if (Looper.getMainLooper() == Looper.myLooper()) {
                            EventBus.getDefault().post(new MessageEvent("couponUpdate", String.valueOf(i)));
                            return;
                        }
                        // Off the main thread the sum goes to IntActionRunnable, which runs on the
                        // main Looper.
                        new Handler(Looper.getMainLooper()).post(new IntActionRunnable(i, 0));
                        return;
                    }
                } else if (string.equals("giveCoupons") && jSONObject.has("data")) {
                    Type type2 = new IMEvent$12$2(this).getType();
                    List<PhoneLoginAPi.CouponsRecord> list2 = (List) GsonUtils.fromJson(jSONObject.getString("data"), type2);
                    if (list2 != null) {
                        // The dialog path needs the stored step to differ from 3 and neither grab
                        // flag to be set. Otherwise the list is posted as showCouponNow.
                        if (IMEvent.getSpUtils(this.this$0).getInt("user_get_packet_list_no_bomb_step") != 3 && !IMEvent.sIsRedGrabDialogBusy && !IMEvent.sIsAutoGrabBusy) {
                            Activity topActivity = ActivityManager.getInstance().getTopActivity();
                            // With BrowserActivity or MainActivity on top, the coupons are neither
                            // shown in the dialog nor posted.
                            if (!(topActivity instanceof BrowserActivity) && !(topActivity instanceof MainActivity)) {
                                IMEvent.invokeShowCouponDialog(this.this$0, list2);
                                return;
                            }
                            return;
                        }
                        LogUtil.e("BusinessMessage", "need save coupons");
                        if (Looper.getMainLooper() == Looper.myLooper()) {
                            EventBus.getDefault().post(new MessageEvent("showCouponNow", GsonUtils.toJson(list2)));
                            return;
                        }
                        // Off the main thread, c posts the same showCouponNow event from the main
                        // Looper.
                        new Handler(Looper.getMainLooper()).post(() -> c(list2));
                        return;
                    }
                } else if (string.equals("balanceUpdate") && jSONObject.has("data")) {
                    // Data is the balance in minor units as text. It is formatted before the
                    // thread check for the screens, while the dialog key gets the raw string.
                    String formatPhpAmountNoUnit = CurrencyFormatter.formatPhpAmountNoUnit(Long.parseLong(jSONObject.getString("data")), false);
                    if (Looper.getMainLooper() == Looper.myLooper()) {
                        EventBus.getDefault().post(new MessageEvent("updateBalance", formatPhpAmountNoUnit));
                        EventBus.getDefault().post(new MessageEvent("updateBalanceDialog", jSONObject.getString("data")));
                        return;
                    }
                    // Off the main thread the raw string goes to StringActionRunnable with 0; the
                    // formatted value is not reused.
                    new Handler(Looper.getMainLooper()).post(new StringActionRunnable(jSONObject.getString("data"), 0));
                } else if (string.equals("AmountUpdate") && jSONObject.has("data")) {
                    String string2 = jSONObject.getString("data");
                    JSONObject jSONObject2 = new JSONObject(string2);
                    // Each balance field present is always posted through the main Handler, even
                    // when already on the main thread.
                    if (jSONObject2.has("fullReturnBalance")) {
                        new Handler(Looper.getMainLooper()).post(new StringActionRunnable(jSONObject2.getString("fullReturnBalance"), 1));
                    }
                    if (jSONObject2.has("publicBalance")) {
                        new Handler(Looper.getMainLooper()).post(new StringActionRunnable(jSONObject2.getString("publicBalance"), 2));
                    }
                    // Posted at once on the calling thread with the parsed JSONObject as payload,
                    // so it can arrive before the balance posts queued above.
                    EventBus.getDefault().post(new MessageEvent("updateH5Amount", jSONObject2));
                } else if (string.equals("custodyMsg") && jSONObject.has("data")) {
                    String string3 = jSONObject.getString("data");
                    if (Looper.getMainLooper() == Looper.myLooper()) {
                        EventBus.getDefault().post(new MessageEvent("updateAuto", string3));
                        EventBus.getDefault().post(new MessageEvent("updateAutoMain", string3));
                        EventBus.getDefault().post(new MessageEvent("redPackInfo", string3));
                        EventBus.getDefault().post(new MessageEvent("updateH5Amount", string3));
                        return;
                    }
                    // Off the main thread the custody text goes to StringActionRunnable with 3.
                    new Handler(Looper.getMainLooper()).post(new StringActionRunnable(string3, 3));
                } else if (string.equals("custodyEnd") && jSONObject.has("data")) {
                    String string4 = jSONObject.getString("data");
                    if (Looper.getMainLooper() == Looper.myLooper()) {
                        // custodyEnd posts one event with the data text unchanged; off the main
                        // thread, StringActionRunnable gets the text with 4.
                        EventBus.getDefault().post(new MessageEvent("custodyEnd", string4));
                    } else {
                        new Handler(Looper.getMainLooper()).post(new StringActionRunnable(string4, 4));
                    }
                }
            }
        } catch (JSONException e) {
        }
    }
}
