/*
 * Exposes native actions to Lynx pages. Each @LynxMethod can be called from script and does one of
 * three things: proxies an HTTP POST and returns the reply through a callback, reports Adjust
 * events, or opens, closes and pops up native screens. Results reach script only through the
 * Callback argument, as JSON strings or plain values. The only instance state is chargeDialog,
 * which stops openPopup from building a second charge popup while one exists.
 */
package com.gardera.daxin.http.model;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.hjq.base.BaseActivity;
import com.hjq.base.BaseDialog;
import com.hjq.http.EasyHttp;
import com.hjq.http.body.JsonRequestBody;
import com.hjq.http.listener.OnHttpListener;
import com.hjq.http.request.PostRequest;
import com.hjq.toast.Toaster;
import com.zenlafen.jsbridge.LynxMethod;
import com.zenlafen.jsbridge.LynxModule;
import com.zenlafen.react.bridge.Callback;
import com.zenlafen.tasm.behavior.LynxContext;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppApplication;
import com.gardera.daxin.datacache.AppGlobalDataSingletonCache;
import com.gardera.daxin.http.api_im.PhoneLoginAPi;
import com.gardera.daxin.manager.ActivityManager;
import com.gardera.daxin.manager.InitManager;
import com.gardera.daxin.ui_im.activity.BrowserActivity;
import com.gardera.daxin.ui_im.activity.LynxActivity;
import com.gardera.daxin.ui_im.activity.chat.ChatDescActivity;
import com.gardera.daxin.ui_im.activity.setting.FundRecordsActivity;
import com.gardera.daxin.ui_im.activity.setting.RedCouponActivity;
import com.gardera.daxin.ui_im.bean.ChatListToDesc;
import com.gardera.daxin.ui_im.dialog.NeedChargeDialog;
import com.gardera.daxin.ui_im.logic.LoginLogic;
import com.gardera.daxin.utils.IMTimeUtils;
import com.gardera.daxin.utils.LogUtil;

import io.openim.android.sdk.OpenIMClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PostDataModule extends LynxModule {
    /**
     * Set on the UI thread when the popup is created and cleared by its dismiss listener, so it is
     * non-null while a popup exists.
     */
    private BaseDialog                   chargeDialog;

    public PostDataModule(Context context) {
        super(context);
    }

    /**
     * mContext is the LynxContext given to the module; this unwraps the Android Context it
     * carries, which openChat uses to start the chat screen.
     */
    public Context getContext() {
        return ((LynxContext) mContext).getContext();
    }

    @LynxMethod
    public void post(String url, String data, String lang, Callback fun) {
        LogUtil.e(LogUtil.IM, "post");

        // Without a callback there is nowhere to send a result, so the call is dropped; an empty
        // url also returns without ever invoking fun.
        if (fun == null || TextUtils.isEmpty(url)) return;

        // url is appended straight after the API domain, so it must supply its own leading slash.
        String fullurl = "https://" + LoginLogic.getInitInfoBean().getApiDomain() + url;

        ModelHelpers.logValue("fullurl = ", fullurl, LogUtil.IM);
        ModelHelpers.logValue("param = ", data, LogUtil.IM);
        LogUtil.e(LogUtil.IM, "lang = " + lang);
        // The full address goes into server() and api is empty, so RequestServer's default host is
        // bypassed. data is sent unchanged as the JSON body.
        EasyHttp.post(AppApplication.getInstance())
                .server(fullurl)
                .api("")
                .body(new JsonRequestBody(data))
                .request(new OnHttpListener<HttpData<Object>>() {

                    @Override
                    public void onHttpSuccess(@NonNull HttpData<Object> result) {
                        // Script receives the whole HttpData wrapper as JSON, so it must check the
                        // code itself; reaching this callback does not mean the server reported
                        // success.
                        fun.invoke(GsonUtils.toJson(result));
                    }

                    @Override
                    public void onHttpFail(@NonNull Throwable throwable) {
                        LogUtil.e(LogUtil.IM, "PostDataModule post \u5f02\u5e38\u7c7b\u578b = " + throwable.getClass().getName());
                        LogUtil.e(LogUtil.IM, "PostDataModule post \u5f02\u5e38 message = " + throwable.getMessage());
                        LogUtil.e(LogUtil.IM, "PostDataModule post \u5f02\u5e38\u5806\u6808 = " + Log.getStackTraceString(throwable));

                        // On a transport failure script still gets exactly one callback: a JSON
                        // object with code 1000 and the localized network-error text.
                        Map<String, Object> errMap = new HashMap<>();
                        errMap.put("code", 1000);
                        errMap.put("message", AppApplication.getInstance().getString(R.string.http_network_error));
                        fun.invoke(GsonUtils.toJson(errMap));
                    }

                });
    }

    @LynxMethod
    public void doWithdraw() {
        // Adjust event tokens are read from string resources, so doWithdraw, chargeSuccess and
        // withdrawSuccess differ only in which resource they name.
        AdjustEvent event = new AdjustEvent(AppApplication.getInstance().getString(R.string.adjust_event_withdraw));
        ModelHelpers.trackAdjustEvent(event, "event_time", event);
    }
    /**
     * Refreshes the user profile after a charge and reports whether it was the first one.
     * ModelHelpers.applyUserInfoApi builds the request. The saved login JSON and the global cache
     * are both updated, then the profile's isRecharge flag picks the Adjust event.
     */
    @LynxMethod
    public void doCharge() {
        ((PostRequest) ModelHelpers.applyUserInfoApi(EasyHttp.post(AppApplication.getInstance())))
                .request(new OnHttpListener<HttpData<PhoneLoginAPi.Bean>>() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onHttpSuccess(@NonNull HttpData<PhoneLoginAPi.Bean> result) {
                        // Only code 200 with a payload counts as success; any other code shows the
                        // server's message as a toast and skips saving and tracking.
                        if (result.getCode() == 200 && result.getData() != null) {
                            PhoneLoginAPi.Bean userIpu = result.getData();
                            if (userIpu != null) {
                                LoginLogic.saveUserLoginInfo(GsonUtils.toJson(userIpu));
                                AppGlobalDataSingletonCache.getInstance().setUserInfo(userIpu);
                                LogUtil.e(LogUtil.IM, "userInfo " + GsonUtils.toJson(userIpu));

                                // 是否再次充值
                                if (userIpu.getIsRecharge() == 1) {
                                    AdjustEvent event = new AdjustEvent(AppApplication.getInstance().getString(R.string.adjust_event_charge_again));
                                    event.addCallbackParameter("event_time", IMTimeUtils.formatSystemTime());
                                    Adjust.trackEvent(event);
                                } else {
                                    // 首次充值事件
                                    AdjustEvent event = new AdjustEvent(AppApplication.getInstance().getString(R.string.adjust_event_first_charge));
                                    event.addCallbackParameter("event_time", IMTimeUtils.formatSystemTime());
                                    Adjust.trackEvent(event);
                                }
                            }

                        } else {
                            Toaster.d(result.getMessage());
                        }
                    }

                    @Override
                    public void onHttpFail(Throwable throwable) {
                        // A network failure leaves the stored profile untouched and sends no
                        // event.
                        Toaster.b(R.string.user_info_fail);
                    }

                });
    }

    @LynxMethod
    public void chargeSuccess() {
        AdjustEvent eventFirst = new AdjustEvent(AppApplication.getInstance().getString(R.string.adjust_event_charge_success));
        ModelHelpers.trackAdjustEvent(eventFirst, "event_time", eventFirst);
    }
    @LynxMethod
    public void withdrawSuccess() {
        AdjustEvent event = new AdjustEvent(AppApplication.getInstance().getString(R.string.adjust_event_withdraw_success));
        ModelHelpers.trackAdjustEvent(event, "event_time", event);
    }

    @LynxMethod
    public void pushVC(String url, String value, String title) {
        // The arguments are reordered: script passes url, value, title, while start takes url,
        // title, value.
        LynxActivity.start(AppApplication.getInstance(), url, title, value);
    }

    @LynxMethod
    public void pushH5VC(String url, String value, String title) {
        BrowserActivity.start(AppApplication.getInstance(), url, title, false, value);
    }

    @LynxMethod
    public void back(String url) {
        // Replaces the current screen: the new Lynx page is started from the top activity, then
        // that activity is finished. With no top activity, nothing happens.
        Activity activity = ActivityManager.getInstance().getTopActivity();
        if (activity == null) return;
        LynxActivity.start(activity, url, "", "");
        activity.finish();

    }

    /*
     * 打开页面，参数如 {"pageKey":1}
     */
    @LynxMethod
    public void openPage(String value) {
        if (TextUtils.isEmpty(value)) return;

        // A JSONException, from bad JSON or a non-numeric pageKey, is swallowed, so script gets no
        // sign of failure.
        try {
            //解析数据
            JSONObject jsonAll = new JSONObject(value);
            if (jsonAll.has("pageKey")) {
                int key = jsonAll.getInt("pageKey");
                // 1 opens fund records, 2 opens campaign.html under the internal H5 base, and 3
                // opens red coupons. Any other key, or no pageKey at all, does nothing.
                switch (key) {
                    case 1://跳转我的资金记录页面
                        FundRecordsActivity.start(AppApplication.getInstance());
                        break;
                    case 2: //跳转H5任务 campaign.html
                        // The base is joined to the file name with no separator, so it must end
                        // with a slash.
                        String url = LoginLogic.getInitInternalH5() + "campaign.html";
                        BrowserActivity.start(AppApplication.getInstance(), url, AppApplication.getInstance().getString(R.string.s_mine_item_mission), false, "");
                        break;
                    case 3: //跳转红包页面
                        RedCouponActivity.start(AppApplication.getInstance());
                        break;
                }

            }
        } catch ( JSONException e) {
        }

    }

    /* 弹出窗口
{
  "pageKey": 1, 弹出的窗口类型
}
 */
    @LynxMethod
    public void openPopup(String value) {
        if (TextUtils.isEmpty(value)) return;

        try {
            //解析数据
            JSONObject jsonAll = new JSONObject(value);
            if (jsonAll.has("pageKey")) {
                int key = jsonAll.getInt("pageKey");
                switch (key) {
                    case 1:
                        // The null check stops a second popup from being built while one exists.
                        // Creation and show() run on the main thread, as Android requires for
                        // dialog views.
                        if (chargeDialog == null) {
                            ThreadUtils.runOnUiThread(() -> {
                            BaseActivity baseActivity = (BaseActivity) ActivityManager.getInstance().getTopActivity();
                            chargeDialog = new NeedChargeDialog.Builder(baseActivity)
                                    .setListener(new NeedChargeDialog.OnListener() {

                                        @Override
                                        public void onCancel(BaseDialog dialog) {
                                            dialog.dismiss();
                                        }

                                        @Override
                                        public void onConfirm(BaseDialog dialog) {
                                            // Confirm opens vip.html, and the description button
                                            // opens campaign.html with onlyTaskpage=1; both are
                                            // joined onto the H5 base that ModelHelpers derives
                                            // from the dialog.
                                            String webH5 = ModelHelpers.h5BaseUrl(dialog);
                                            String urlCharge = ModelHelpers.joinUrl(webH5, "vip.html");
                                            BrowserActivity.start(AppApplication.getInstance(), urlCharge, AppApplication.getInstance().getString(R.string.s_mine_item_recharge), false, "");
                                        }

                                        @Override
                                        public void onDesc(BaseDialog dialog) {
                                            String webH5J = ModelHelpers.h5BaseUrl(dialog);
                                            String urlDesc = ModelHelpers.joinUrl(webH5J, "campaign.html");
                                            BrowserActivity.start(AppApplication.getInstance(), urlDesc, AppApplication.getInstance().getString(R.string.s_mine_item_mission), false, "onlyTaskpage=1");
                                        }

                                    }).addOnDismissListener(new BaseDialog.OnDismissListener() {
                                        @Override
                                        public void onDismiss(BaseDialog dialog) {
                                            // Clearing the field on every dismiss, cancel
                                            // included, lets the next openPopup call build a fresh
                                            // dialog.
                                            chargeDialog = null;
                                        }
                                    }).create();
                            chargeDialog.show();
                            });
                        }
                        break;
                }

            }
        } catch ( JSONException e) {
        }

    }

    @LynxMethod
    public void getAppLanguage(Callback fun) {

        String language = InitManager.getAcceptLanguage(AppApplication.getInstance());
        fun.invoke(language);

    }

    @LynxMethod
    public void getStatusBarHeight(Callback fun) {

        // 获取状态栏高度
        int statusBarHeight = 0;
        // The height is read from the platform dimen status_bar_height. getIdentifier returns 0
        // when that name is absent, and the callback then receives 0 pixels.
        int resourceId = AppApplication.getInstance().getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = AppApplication.getInstance().getResources().getDimensionPixelSize(resourceId);
        }
        LogUtil.e(LogUtil.IM, "\ud83d\udcd0 module\u72b6\u6001\u680f\u9ad8\u5ea6: " + statusBarHeight);

        fun.invoke(statusBarHeight);

    }


    @LynxMethod
    public void finishActivity() {
        Activity activity = ActivityManager.getInstance().getTopActivity();
        // Only a Lynx page on top is finished, so this call never closes a different kind of
        // screen.
        if (activity instanceof LynxActivity) {
            activity.finish();
        }
    }

    @LynxMethod
    public void openChat(String value) {
        if (TextUtils.isEmpty(value)) return;
        // value is parsed as ChatListToDesc JSON. The conversation ID is looked up for revUserID
        // with session type 1, and chatType is set to 1 to match before the chat opens.
        ChatListToDesc chatBean = (ChatListToDesc) GsonUtils.fromJson(value,ChatListToDesc.class);
        String conversationID = OpenIMClient.getInstance().conversationManager
                .getConversationIDBySessionType(chatBean.revUserID, 1);
        chatBean.conversationID=conversationID;
        chatBean.chatType= 1;
        ChatDescActivity.start(getContext(), chatBean);
    }

}
