/*
 * Runs the phone login and registration screen along with its Google and Facebook sign-in paths.
 * Clicks pass through an AOP join point to a handler that switches between password and SMS-code
 * entry (loginMode) and between login and register (mode). Phone login, registration, Google ID
 * tokens and Facebook access tokens each go to their own server API. Every successful response
 * ends in doLogin, which saves tokens, logs into OpenIM, asks for notification permission and then
 * opens MainActivity or RegisterModifyActivity. Server config arrives through LoginInitListener,
 * which writes areaCode, isOnline and the area list back through the static accessors at the end
 * of the class.
 */
package com.gardera.daxin.ui_im.activity.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.credentials.Credential;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CustomCredential;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.PasswordCredential;
import androidx.credentials.PublicKeyCredential;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.GetCredentialInterruptedException;
import androidx.credentials.exceptions.GetCredentialUnknownException;
import androidx.credentials.exceptions.NoCredentialException;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPUtils;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.flyjingfish.android_aop_annotation.AndroidAopJoinPoint;
import com.flyjingfish.android_aop_annotation.aop_anno.AopKeep;
import com.flyjingfish.android_aop_core.annotations.SingleClick;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.hbb20.CountryCodePicker;
import com.hjq.bar.TitleBar;
import com.hjq.base.BaseDialog;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallbackProxy;
import com.hjq.http.listener.OnHttpListener;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.hjq.shape.layout.ShapeLinearLayout;
import com.hjq.shape.layout.ShapeRelativeLayout;
import com.hjq.shape.view.ShapeButton;
import com.hjq.toast.Toaster;
import com.hjq.widget.view.ClearEditText;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppActivity;
import com.gardera.daxin.app.AppApplication;
import com.gardera.daxin.datacache.AppGlobalDataSingletonCache;
import com.gardera.daxin.http.api_im.FacebookLoginAPi;
import com.gardera.daxin.http.api_im.GoogleLoginAPi;
import com.gardera.daxin.http.api_im.InitializeApi;
import com.gardera.daxin.http.api_im.PhoneLoginAPi;
import com.gardera.daxin.http.api_im.PhoneRegisterApi;
import com.gardera.daxin.http.api_im.SendCodeApi;
import com.gardera.daxin.http.model.HttpData;
import com.gardera.daxin.http.model.ModelHelpers;
import com.gardera.daxin.manager.ActivityManager;
import com.gardera.daxin.ui_im.activity.MainActivity;
import com.gardera.daxin.ui_im.adapter.AreaCodeAdapter;
import com.gardera.daxin.ui_im.dialog.BrowserDialog;
import com.gardera.daxin.ui_im.dialog.VerifyDialog;
import com.gardera.daxin.ui_im.logic.LoginLogic;
import com.gardera.daxin.utils.FCMBindHelper;
import com.gardera.daxin.utils.GoogleAuthHelper;
import com.gardera.daxin.utils.IMTimeUtils;
import com.gardera.daxin.utils.LogUtil;
import com.gardera.daxin.utils.SetServiceMessageHelper;
import com.gardera.daxin.widget.IMCountdownView;


import io.openim.android.sdk.OpenIMClient;
import io.openim.android.sdk.listener.OnBase;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * Description:IM登录页面
 */
public final class IMLoginActivity
        extends AppActivity {

    /**
     * Extra key under which start() stores the phone number, and the key initData looks up to
     * prefill the phone field.
     */
    private static final String INTENT_KEY_PHONE = "phone";
    private ShapeLinearLayout login_phone_verCode_ll, login_phone_password_ll;
    private IMCountdownView login_input_ver_code_countdown;
    private AppCompatTextView login_login_mode_tv;             //短信验证码\账号登录 切换
    private ShapeButton login_submit_sb;    //登录\注册 按钮
    private ShapeRelativeLayout login_google_login_rl;
    private AppCompatTextView login_google_register_tv;
    private ClearEditText login_phone_et, login_input_ver_code_et, login_input_password_et, register_inviteCode_et;    //输入手机,密码,邀请码 文本框
    private ImageView iv_see_password;
    private RelativeLayout rl_see_password;
    private TextView tv_account_hint, login_go_register_tv;
    private LinearLayout ll_privacy, ll_invite_code, ll_verify;
    /**
     * loginMode 0 means password entry and 1 means SMS-code entry. mode 0 means login and 1 means
     * register. mode decides whether submit calls login() or register(), and whether doLogin ends
     * on MainActivity or RegisterModifyActivity for a phone account.
     */
    private int loginMode = 0, mode = 0; //登陆模式  模式切换（登录/注册）
    private AreaCodeAdapter mAdapter;
    private PopupWindow window;
    /**
     * isOnline comes from the init response (status 1) or from two fixed user ids in doLogin. When
     * true, the invite-code row stays hidden in register mode and startServiceMessage is skipped
     * after a phone registration.
     */
    private boolean isOnline = false, isGuide = false;
    private LoginButton login_button;
    /**
     * Collects Facebook login results. onActivityResult forwards every result here so the callback
     * registered in loginFacebook can fire.
     */
    private CallbackManager callbackManager;
    private ShapeRelativeLayout login_facebook_login_rl;
    private AppCompatTextView login_facebook_register_tv;
    private int REQUEST_VERIFY_TOKEN = 1001;
    private boolean canSee = false;

    /**
     * Dialling code without the plus sign, sent with code requests, phone login and registration.
     * It stays empty until LoginInitListener or a country change in the picker sets it.
     */
    private String areaCode = "";

    private CountryCodePicker ccp_login;
    /**
     * Invite code sent with Facebook login. getFacebookData overwrites it only when the invite
     * field holds text, so an empty field reuses the previous value.
     */
    private String inviteCode = "";
    /**
     * Sent as the agent id with Facebook login, Google login and phone registration requests.
     */
    private String agentId = "";
    /**
     * Dialling codes offered in the picker. It starts with the single default added in initView
     * and is replaced as a whole by the server list in LoginInitListener.
     */
    private List<String> areaList = new ArrayList<>();

    /**
     * The option, request and cancellation signal are built once by initGoogleLogin and reused on
     * every Google button press.
     */
    private GetGoogleIdOption googleldOption;
    private GetCredentialRequest request;
    private CancellationSignal cancellationSignal;

    private String codeVerifier = "";
    private String codeChallenge = "";

    /**
     * Join point built lazily on the first click. It is volatile so the double-checked lock in
     * onClick never hands another thread a half-initialised reference.
     */
    private volatile AndroidAopJoinPoint onClick$$c78f0335a554d4d2460e3a054963ed26$$AndroidAOPField;

    /**
     * Opens the login screen with a phone number to prefill. initData only uses it when it is
     * non-empty.
     */
    public static void start(Context context, String phone) {
        Intent intent = new Intent(context, IMLoginActivity.class);
        intent.putExtra(INTENT_KEY_PHONE, phone);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_im_login;
    }

    @Override
    public void initData() {
        // loginMode is 0 on a fresh screen, so the password row shows first and the code row is
        // hidden.
        if (loginMode == 0) {
            login_phone_password_ll.setVisibility(View.VISIBLE);
            login_phone_verCode_ll.setVisibility(View.GONE);
        } else {
            login_phone_password_ll.setVisibility(View.GONE);
            login_phone_verCode_ll.setVisibility(View.VISIBLE);
        }

        // Builds the Google credential request now so it is ready before the Google button can be
        // pressed.
        initGoogleLogin();

        // Prefills the phone field only when a non-empty value is stored under the same key
        // start() writes.
        if (!TextUtils.isEmpty(getString(INTENT_KEY_PHONE))) {
            login_phone_et.setText(getString(INTENT_KEY_PHONE));
        }

        // Fetches server config. LoginInitListener then applies the area codes, the online and
        // guide flags, an update prompt and the visibility of the social buttons.
        ModelHelpers.applyInitApi(EasyHttp.post(this)).request(new LoginInitListener(this));

    }

    /**
     * Converts dialling codes such as "+84" into comma-joined region codes for CountryCodePicker.
     * Each code gets a ten-digit dummy suffix so libphonenumber can resolve its region. The
     * LinkedHashSet drops duplicates and keeps first-seen order, so ["+1", "+001"] gives just
     * "CA". Codes that fail to parse, or that resolve to the unknown region "ZZ", are left out,
     * and an empty list gives an empty string. A null entry throws NullPointerException, which
     * this catch does not handle.
     */
    private String convertAreaCodesWithLibPhoneNumber(List<String> areaCodes) {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        Set<String> regionCodes = new LinkedHashSet<>();

        for (String code : areaCodes) {
            try {
                // +1 特殊处理（美国/加拿大）
                if (code.equals("+001") || code.equals("+1")) {
                    regionCodes.add("CA");
                    continue;
                }
                // 构造完整号码
                String dummyNumber = code + "1234567890";
                // With a null default region the number must start with a plus, so a code without
                // one throws NumberParseException and is skipped.
                Phonenumber.PhoneNumber phone = phoneUtil.parse(dummyNumber, null);

                String region = phoneUtil.getRegionCodeForNumber(phone);
                if (region != null && !"ZZ".equals(region)) {
                    regionCodes.add(region);
                }
            } catch (NumberParseException ignored) {
                // 忽略无法识别的区号
            }
        }

        return TextUtils.join(",", regionCodes);
    }

    @Override
    public void initView() {
        login_phone_et = findViewById(R.id.login_phone_et);
        iv_see_password = findViewById(R.id.iv_see_password);
        rl_see_password = findViewById(R.id.rl_see_password);

        ccp_login = findViewById(R.id.ccp_login);
        //密码文本框
        login_input_password_et = findViewById(R.id.login_input_password_et);
        //验证码文本框 + 倒计时
        ll_verify = findViewById(R.id.ll_verify);
        login_input_ver_code_et = findViewById(R.id.login_input_ver_code_et);
        login_login_mode_tv = findViewById(R.id.login_login_mode_tv);
        login_input_ver_code_countdown = findViewById(R.id.login_input_ver_code_countdown);

        //登陆模式
        login_phone_password_ll = findViewById(R.id.login_phone_password_ll);
        login_phone_verCode_ll = findViewById(R.id.login_phone_verCode_ll);
        login_button = findViewById(R.id.login_button);

        //登录\注册 按钮
        login_submit_sb = findViewById(R.id.login_submit_sb);
        tv_account_hint = findViewById(R.id.tv_account_hint);
        login_go_register_tv = findViewById(R.id.login_go_register_tv);

        //【隐私政策】模块
        ll_privacy = findViewById(R.id.ll_privacy);
        //【邀请码】模块
        ll_invite_code = findViewById(R.id.ll_invite_code);
        register_inviteCode_et = findViewById(R.id.register_inviteCode_et);

        login_google_login_rl = findViewById(R.id.login_google_login_rl);
        login_facebook_register_tv = findViewById(R.id.login_facebook_register_tv);
        login_facebook_login_rl = findViewById(R.id.login_facebook_login_rl);
        login_google_register_tv = findViewById(R.id.login_google_register_tv);

        // One listener covers all these ids. The handler then branches on view.getId(), so an id
        // missing from this list never reaches its branch.
        setOnClickListener(R.id.login_input_ver_code_countdown, R.id.login_login_mode_tv, R.id.login_forget_password_tv, R.id.login_submit_sb,
                R.id.login_go_register_tv, R.id.login_google_login_rl,R.id.login_facebook_login_rl,R.id.login_button,
                R.id.rl_see_password, R.id.register_agreement_one_tv, R.id.register_agreement_two_tv);

        // Must exist before loginFacebook registers its callback and before onActivityResult
        // forwards results to it.
        callbackManager = CallbackManager.Factory.create();
        // Default picker list and selection until the init response replaces them. Selecting 84
        // here does not set areaCode, which stays empty until LoginInitListener or a country
        // change fills it.
        areaList.add("+84");
        ccp_login.setCustomMasterCountries(convertAreaCodesWithLibPhoneNumber(areaList));
        ccp_login.setCountryForPhoneCode(Integer.parseInt("84"));

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding, the result of the Facebook login screen never reaches the
        // LoginManager callback, and the loading dialog from loginFacebook would stay up.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    // 点击经 AOP 连接点转发到实际处理方法（防重复点击）
    @Override
    @AopKeep(keepName = "onClick")
    @SingleClick(1000L)
    public void onClick(View view) {
        // Double-checked locking builds the join point once per activity instance. Every later
        // click reuses the stored one.
        if (onClick$$c78f0335a554d4d2460e3a054963ed26$$AndroidAOPField == null) {
            synchronized (this) {
                if (onClick$$c78f0335a554d4d2460e3a054963ed26$$AndroidAOPField == null) {
                    AndroidAopJoinPoint point = new AndroidAopJoinPoint("com_gardera_daxin_ui_im_activity_login_IMLoginActivity$Invoke79480efca9dfdfb09cb725e5793caeee",
                            IMLoginActivity.class, "onClick", "onClick$$c78f0335a554d4d2460e3a054963ed26$$AndroidAOP",
                            this);
                    point.k = new String[0];
                    point.c_3 = new Class[]{View.class};
                    point.e = new String[]{"view"};
                    point.d = void.class;
                    point.c(new IMLoginActivity$Invoke79480efca9dfdfb09cb725e5793caeee());
                    onClick$$c78f0335a554d4d2460e3a054963ed26$$AndroidAOPField = point;
                }
            }
        }
        // Each click passes the view in a one-element array. The bridge class passed in above
        // casts args[0] back to View and calls the handler below.
        onClick$$c78f0335a554d4d2460e3a054963ed26$$AndroidAOPField.b(new Object[]{view});
    }

    @AopKeep(keepName = "onClick$$c78f0335a554d4d2460e3a054963ed26$$AndroidAOP")
    public final void onClick$$c78f0335a554d4d2460e3a054963ed26$$AndroidAOP(View view) {

        // Dispatches on the clicked id. Each branch matches one id registered in initView.
        int viewId = view.getId();

        if (viewId == R.id.login_input_ver_code_countdown) {// 获取验证码
            // Does not request a code directly. It first re-reads server config for the
            // phone-length and slider checks.
            toRobot();
        } else if (viewId == R.id.login_login_mode_tv) {// 验证码登录 <==> 密码登录 切换
            // Switching 0 to 1 shows the code row and relabels the toggle so it offers password
            // login again.
            if (loginMode == 0) {

                login_phone_password_ll.setVisibility(View.GONE);
                login_phone_verCode_ll.setVisibility(View.VISIBLE);
                login_login_mode_tv.setText(R.string.s_login_password_login);
                loginMode = 1;

            } else {

                // Leaving code entry stops a running countdown and shows a toast about it, so no
                // countdown keeps ticking for the hidden row.
                if (login_input_ver_code_countdown.isRunning()) {
                    toast(R.string.s_login_stop_countdown);
                    login_input_ver_code_countdown.stop();
                }
                login_login_mode_tv.setText(R.string.s_login_verifyCode_login);
                login_phone_password_ll.setVisibility(View.VISIBLE);
                login_phone_verCode_ll.setVisibility(View.GONE);
                loginMode = 0;

            }
        } else if (viewId == R.id.login_forget_password_tv) {// 忘记密码

        } else if (viewId == R.id.login_submit_sb) {// 登录
            // mode changes only through the go-register link, so submit calls login() until the
            // user switches to register.
            if (mode == 0) {
                login();
            } else {
                register();
            }
        } else if (viewId == R.id.login_go_register_tv) {// 前往注册 | 前往登入

            // Each setUp method also sets mode, so tapping this link repeatedly flips between the
            // two layouts.
            if (mode == 0)
                setUpRegisterView();
            else
                setUpLoginView();

        } else if (viewId == R.id.login_google_login_rl) {// google 登录

            loginGoogle(getContext());

        }else if (viewId == R.id.login_facebook_login_rl){ //facebook登录
            loginFacebook();

        } else if (viewId == R.id.rl_see_password) {// 查看密码
            // Toggles visibility by swapping transformation methods. The eye icon is set to match
            // the new state.
            if (login_input_password_et.getTransformationMethod() instanceof PasswordTransformationMethod) {
                login_input_password_et.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                iv_see_password.setImageDrawable(getDrawable(R.drawable.icon_eye_open));
            } else {
                login_input_password_et.setTransformationMethod(PasswordTransformationMethod.getInstance());
                iv_see_password.setImageDrawable(getDrawable(R.drawable.icon_eye_close));
            }

        } else if (viewId == R.id.register_agreement_one_tv) {//用户协议、隐私政策

            // The policy and terms pages share the base from LoginInitInternalH5.
            // setLanguageParams only appends "?" to the URL.
            new BrowserDialog.Builder(this)
                    .setTitle(getString(R.string.s_register_agreement_2))
                    .setUrl(LoginLogic.getInitInternalH5() + "proto/PrivacyPolicy02.html" + setLanguageParams(), "")
                    .show();

        } else if (viewId == R.id.register_agreement_two_tv) {//用户协议、隐私政策

            new BrowserDialog.Builder(this)
                    .setTitle(getString(R.string.s_register_agreement_4))
                    .setUrl(LoginLogic.getInitInternalH5() + "proto/TermsofService02.html" + setLanguageParams(), "")
                    .show();
        }

    }


    private void facebookToLogin(String voucher, String remcode) {

        // Sends the Facebook access token, the invite code, the Android ID and agent id. The
        // loading dialog opened in loginFacebook is hidden on both success and failure.
        String deviceId = Settings.Secure.getString(AppApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
            EasyHttp.post(this)
                    .api(new FacebookLoginAPi()
                            .setIdToken(voucher)
                            .setRemcode(remcode)
                            .setDeviceID(deviceId)
                            .setAgentID(agentId))
                    .request(new HttpCallbackProxy<HttpData<PhoneLoginAPi.Bean>>(this) {
                        @Override
                        public void onHttpFail(@NonNull Throwable throwable) {
                            super.onHttpFail(throwable);
                            hideLoadingDialog();
                            Toaster.d(getString(R.string.http_network_error));
                        }

                        @Override
                        public void onHttpSuccess(@NonNull HttpData<PhoneLoginAPi.Bean> data) {
                            hideLoadingDialog();
                            // Success needs code 200 and a body. A Facebook login event is then
                            // tracked, plus a register event when isSignUp marks a new account.
                            // doLogin continues with isThirdToo true.
                            if (data.getCode() == 200 && data.getData() != null) {
                                String content = GsonUtils.toJson(data.getData());
                                LogUtil.e(LogUtil.LOGIN, "facebook登录成功：" + content);

                                // facebook登陆-1
                                AdjustEvent adjustEvent = new AdjustEvent(getString(R.string.adjust_event_login_facebook));
                                adjustEvent.addCallbackParameter("event_time", IMTimeUtils.formatSystemTime());
                                Adjust.trackEvent(adjustEvent);

                                //第一次-1
                                if (data.getData().isSignUp()) {
                                    AdjustEvent currentAdjustEvent = new AdjustEvent(getString(R.string.adjust_event_register));
                                    currentAdjustEvent.addCallbackParameter("event_time", IMTimeUtils.formatSystemTime());
                                    Adjust.trackEvent(currentAdjustEvent);
                                }

                                invokeDoLogin(IMLoginActivity.this, data.getData(), true);

                            } else {
                                // The server's message is shown when present. An empty one falls
                                // back to the generic network error text.
                                if (TextUtils.isEmpty(data.getMessage())) {
                                    Toaster.d(getString(R.string.http_network_error));
                                } else {
                                    Toaster.d(data.getMessage());
                                }
                            }
                        }
                    });
        }

    /**
     * 切换登录视图
     */
    private void setUpLoginView() {
        // Returns to login. It restores whichever entry row loginMode selects, clears the
        // password, shows ll_verify again and hides the invite row. loginMode keeps its value from
        // before registration.
        mode = 0;
        if (loginMode == 0) {
            login_phone_password_ll.setVisibility(View.VISIBLE);
            login_phone_verCode_ll.setVisibility(View.GONE);
        } else {
            login_phone_password_ll.setVisibility(View.GONE);
            login_phone_verCode_ll.setVisibility(View.VISIBLE);
        }
        login_input_password_et.setText("");
        login_phone_et.setHint(getString(R.string.s_login_input_phone));
        ll_verify.setVisibility(View.VISIBLE);
        login_submit_sb.setText(getString(R.string.s_login_login));
        tv_account_hint.setText(getString(R.string.s_login_no_account));
        login_go_register_tv.setText(getString(R.string.s_login_register));
        ll_privacy.setVisibility(View.VISIBLE);
        ll_invite_code.setVisibility(View.GONE);
        login_google_register_tv.setText(getString(R.string.s_login_google_login));
        login_facebook_register_tv.setText(getString(R.string.s_login_facebook_login));
    }

    /**
     * 切换注册视图
     */
    private void setUpRegisterView() {
        // Registration always uses an SMS code, so the password row is hidden and the code row
        // shown whatever loginMode is. loginMode itself is not changed, which lets setUpLoginView
        // restore the earlier choice.
        mode = 1;
        login_phone_password_ll.setVisibility(View.GONE);
        login_phone_et.setHint(getString(R.string.s_register_real_phone));
        login_phone_verCode_ll.setVisibility(View.VISIBLE);
        ll_verify.setVisibility(View.GONE);
        login_submit_sb.setText(getString(R.string.s_login_register));
        tv_account_hint.setText(getString(R.string.s_login_have_account));
        login_go_register_tv.setText(getString(R.string.s_login_login));
        ll_privacy.setVisibility(View.VISIBLE);
        // The invite row appears only when the server has not marked the app online.
        // setUpLoginView hides it again.
        if (!isOnline) {
            ll_invite_code.setVisibility(View.VISIBLE);
        }
        login_google_register_tv.setText(getString(R.string.s_register_google_login));
        login_facebook_register_tv.setText(getString(R.string.s_register_facebook_login));
    }

    /**
     * 请求获取验证码
     *
     * @param token 验证结果
     */
    private void getVerCode(String token) {

        // token is the VerifyDialog result when slider validation is on, and an empty string
        // otherwise. An empty phone stops here before any request.
        String phone = login_phone_et.getText().toString();

        if (TextUtils.isEmpty(phone)) {
            toast(R.string.s_login_input_phone);
            return;
        }

        // Type 1 asks for a login code and type 2 for a registration code, chosen by the current
        // mode.
        EasyHttp.post(this)
                .api(new SendCodeApi()
                        .setPhone(phone)
                        .setType(mode == 0 ? 1 : 2)
                        .setToken(token)
                        .setArea(areaCode))
                .request(new HttpCallbackProxy<HttpData<SendCodeApi.Bean>>(this) {
                    @Override
                    public void onHttpFail(@NonNull Throwable throwable) {
                        // Failure only logs, and the countdown is not started, so the user can tap
                        // again.
                        throwable.printStackTrace();
                    }

                    @Override
                    public void onHttpSuccess(@NonNull HttpData<SendCodeApi.Bean> data) {

                        if (data.getCode() == 200 && data.getData() != null) {
                            toast(R.string.common_code_send_hint);
                            // The countdown length comes from the server's seconds. The returned
                            // code is also written into the code field.
                            login_input_ver_code_countdown.setTotalTime(data.getData().getSeconds());
                            login_input_ver_code_countdown.start();
                            login_input_ver_code_et.setText(data.getData().getCode());
                        } else {
                            toast(data.getMessage());
                        }
                    }
                });
    }

    /**
     * 登录
     */
    private void login() {
        String phone = login_phone_et.getText().toString();
        String verCode = login_input_ver_code_et.getText().toString();
        String pwd = login_input_password_et.getText().toString();
        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // The phone is checked first, then only the field for the active loginMode. For example, a
        // typed password is ignored in code mode and never sent.
        if (TextUtils.isEmpty(phone)) {
            toast(R.string.s_login_input_phone);
            return;
        }

        PhoneLoginAPi phoneLoginAPi = null;

        if (loginMode == 0) {
            if (TextUtils.isEmpty(pwd)) {
                toast(R.string.s_login_input_password);
                return;
            }
            // Type 1 is password login and type 2 is SMS-code login. Both carry the area code and
            // the Android ID.
            phoneLoginAPi = new PhoneLoginAPi().setPhone(phone).setPassword(pwd).setArea(areaCode).setDeviceID(deviceId).setType(1);
        } else {
            if (TextUtils.isEmpty(verCode)) {
                toast(R.string.s_login_input_verifyCode);
                return;
            }
            phoneLoginAPi = new PhoneLoginAPi().setPhone(phone).setCode(verCode).setArea(areaCode).setDeviceID(deviceId).setType(2);
        }

        // The "login" tag lets onDestroy cancel this request if the screen closes while it is in
        // flight.
        EasyHttp.post(this)
                .api(phoneLoginAPi)
                .tag("login")
                .request(new HttpCallbackProxy<HttpData<PhoneLoginAPi.Bean>>(this) {

                    @Override
                    public void onHttpFail(@NonNull Throwable throwable) {
                        // Failure only shows a toast. No loading dialog is opened for phone login,
                        // so there is none to hide.
                        Toaster.d(getString(R.string.http_network_error));
                    }

                    @Override
                    public void onHttpSuccess(@NonNull HttpData<PhoneLoginAPi.Bean> data) {

                        if (data.getCode() == 200 && data.getData() != null) {
                            invokeDoLogin(IMLoginActivity.this, data.getData(), false);
                        } else {
                            if (TextUtils.isEmpty(data.getMessage())) {
                                Toaster.d(getString(R.string.fail_to_login));
                            } else {
                                Toaster.d(data.getMessage());
                            }

                        }

                    }
                });
    }

    /**
     * 注册
     */
    private void register() {

        // Inputs are trimmed here, so a phone of only spaces counts as empty. A blank invite code
        // is sent as an empty remcode.
        String phone = login_phone_et.getText().toString().trim();
        String verCode = login_input_ver_code_et.getText().toString().trim();
        // This local inviteCode shadows the field of the same name, so the value used for Facebook
        // login is not touched.
        String inviteCode = register_inviteCode_et.getText().toString().trim();

        if (TextUtils.isEmpty(phone)) {
            toast(R.string.s_login_input_phone);
            return;
        }
        if (TextUtils.isEmpty(verCode)) {
            toast(R.string.s_login_input_verifyCode);
            return;
        }
        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        PhoneRegisterApi phoneRegisterApi = new PhoneRegisterApi().setArea(areaCode)
                .setPhone(phone)
                .setCode(verCode)
                .setDeviceID(deviceId)
                .setRemcode(inviteCode)
                .setAgentID(agentId);

        EasyHttp.post(this)
                .api(phoneRegisterApi)
                .request(new HttpCallbackProxy<HttpData<PhoneLoginAPi.Bean>>(this) {

                    @Override
                    public void onHttpFail(Throwable throwable) {
                        super.onHttpFail(throwable);
                        Toaster.d(getString(R.string.fail_to_register));
                    }

                    @Override
                    public void onHttpSuccess(HttpData<PhoneLoginAPi.Bean> data) {

                        if (data == null) {
                            Toaster.d(getString(R.string.fail_to_register));
                        } else {

                            // Success tracks a register event, then doLogin runs with isThirdToo
                            // false. mode is 1 here, so doLogin ends on RegisterModifyActivity.
                            if (data.getCode() == 200 && data.getData() != null) {
                                //注册
                                AdjustEvent adjustEvent = new AdjustEvent(getString(R.string.adjust_event_register));
                                adjustEvent.addCallbackParameter("event_time", IMTimeUtils.formatSystemTime());
                                Adjust.trackEvent(adjustEvent);

                                invokeDoLogin(IMLoginActivity.this, data.getData(), false);

                            } else {
                                if (TextUtils.isEmpty(data.getMessage())) {
                                    Toaster.d(getString(R.string.fail_to_register));
                                } else {
                                    Toaster.d(data.getMessage());
                                }

                            }
                        }
                    }
                });
    }

    /**
     * 防机器人
     */
    private void toRobot() {

        // Requests init config again on every code tap and reads phoneValidate and robotValidate
        // from the fresh response.
        ModelHelpers.applyInitApi(EasyHttp.post(this)).request(new OnHttpListener<HttpData<InitializeApi.Bean>>() {
            @Override
            public void onHttpSuccess(@NonNull HttpData<InitializeApi.Bean> data) {

                // A reply other than 200 with data is dropped silently. No code is requested and
                // nothing is shown to the user.
                if (data.getCode() == 200 && data.getData() != null) {

                    String phone = login_phone_et.getText().toString().trim();

                    //是否开启 手机号长度验证
                    if (data.getData().getPhoneValidate() == 1 && (phone.length() < 8 || phone.length() > 13)) {
                        toast(R.string.common_phone_input_error);
                        return;
                    }

                    if (data.getData().getRobotValidate() == 1) {    //开启滑动验证
                        new VerifyDialog.Builder(getContext())
                                .setData()
                                .setListener(new VerifyDialog.OnListener() {
                                    @Override
                                    public void onConfirm(BaseDialog dialog, String code) {
                                        // The dialog is dismissed first. Its code then becomes the
                                        // SendCodeApi token.
                                        dialog.dismiss();
                                        getVerCode(code);
                                    }
                                })
                                .show();

                    } else {
                        // With robot validation off, the code is requested with an empty token.
                        getVerCode("");
                    }
                }

            }

            @Override
            public void onHttpFail(Throwable e) {
                LogUtil.e(LogUtil.HTTP, "初始化数据失败|");
                e.printStackTrace();
            }
        });
    }

    /**
     * Always returns "?", so the agreement URLs end in a bare question mark.
     */
    private String setLanguageParams() {
        return "?";
    }

    // PKCE code_challenge：SHA-256 后做 URL 安全 Base64 编码
    private String genCodeChallenge(String verifier) {
        // Hashes the verifier's US-ASCII bytes. The 32-byte digest encodes to 43 characters
        // because padding is off. Any exception yields an empty string.
        try {
            byte[] bytes = verifier.getBytes(StandardCharsets.US_ASCII);
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            messageDigest.update(bytes, 0, bytes.length);
            return Base64.encodeToString(messageDigest.digest(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        } catch (Exception e) {
            return "";
        }
    }

    // PKCE code_verifier：32 字节随机数
    private String genCodeVerifier() {
        SecureRandom secureRandom = new SecureRandom();
        byte[] bytes = new byte[32];
        secureRandom.nextBytes(bytes);
        // URL-safe, unwrapped and unpadded: 32 random bytes encode to 43 characters.
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy. A running countdown is stopped before the field is nulled,
        // so getVerCodeCountdown returns null from then on. Only the phone login request carries
        // the "login" tag, so only it is cancelled here.
        if (login_input_ver_code_countdown.isRunning()) {
            login_input_ver_code_countdown.stop();
        }
        login_input_ver_code_countdown = null;

        //移除请求
        EasyHttp.cancelByTag("login");

    }

    /**
     * Title bar callbacks are overridden with empty bodies, so right and title taps do nothing.
     */
    @Override
    public void onRightClick(TitleBar titleBar) {

    }

    @Override
    public void onTitleClick(TitleBar titleBar) {

    }

    /**
     * Prepares the Credential Manager request once. All Google accounts on the device are offered,
     * not only ones authorised before, and none is picked automatically. The returned ID token is
     * issued for the configured server client id.
     */
    private void initGoogleLogin() {
        // Instantiate a Google sign-in request
        googleldOption = new GetGoogleIdOption.Builder()
                .setFilterByAuthorizedAccounts(false)
                .setAutoSelectEnabled(false)
                .setServerClientId(getString(R.string.GOOGLE_LOGIN_CLIENT_ID))
                .build();

        // Create the Credential Manager request
        request = new GetCredentialRequest.Builder()
                .addCredentialOption(googleldOption)
                .build();


        // One signal is shared by every getCredentialAsync call that loginGoogle makes.
        cancellationSignal = new CancellationSignal();
        cancellationSignal.setOnCancelListener(new CancellationSignal.OnCancelListener() {
            @Override
            public void onCancel() {

            }
        });
    }

    private void loginGoogle(Context mActivity) {
        // Opens the loading dialog. Both callbacks below hide it before doing anything else.
        showLoadingDialog();
        CredentialManager credentialManager = CredentialManager.Companion.create(mActivity);

        // A new single-thread executor is passed on each press, so the callbacks run off the main
        // thread. That is why the dialog work below goes through runOnUiThread.
        credentialManager.getCredentialAsync(
                mActivity,
                request,
                cancellationSignal,
                Executors.newSingleThreadExecutor(),
                new CredentialManagerCallback<GetCredentialResponse, GetCredentialException>() {
                    @Override
                    public void onError(GetCredentialException e) {

                        hideLoadingDialog();

                        LogUtil.e(LogUtil.LOGIN, "Google登录失败类型: " + e.getClass().getSimpleName());
                        LogUtil.e(LogUtil.LOGIN, "Google登录失败信息: " + e.getMessage());
                        // No matching credential falls back to a silent GoogleSignIn check.
                        // Unknown errors open Google's OAuth page in a BrowserDialog. Interruption
                        // and any other error type are only logged.
                        if (e instanceof NoCredentialException) {
                            LogUtil.e(LogUtil.LOGIN, "NoCredentialException: 没有找到匹配的凭证");
                            checkGoogleAccountStatus(mActivity);
                        } else if (e instanceof GetCredentialUnknownException) {
                            LogUtil.e(LogUtil.LOGIN, "未知错误");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    String googleOAuthUrl = GoogleAuthHelper.getSimpleGoogleOAuthUrl(getString(R.string.GOOGLE_LOGIN_CLIENT_ID));
                                    new BrowserDialog.Builder(IMLoginActivity.this)
                                            .setTitle(getString(R.string.login_google_title))
                                            .setUrl(googleOAuthUrl, "")
                                            .show();
                                }
                            });
                        } else if (e instanceof GetCredentialInterruptedException) {
                            LogUtil.e(LogUtil.LOGIN, "登录被中断");
                        }
                        e.printStackTrace();
                    }

                    @Override
                    public void onResult(GetCredentialResponse getCredentialResponse) {
                        hideLoadingDialog();

                        handleGoogleSignIn(getCredentialResponse);
                    }
                }
        );
    }

    private void handleGoogleSignIn(GetCredentialResponse getCredentialResponse) {

        // Only a CustomCredential of the Google ID token type reaches the server. Passkey and
        // password credentials are logged and then dropped.
        Credential credential = getCredentialResponse.getCredential();
        if (credential instanceof PublicKeyCredential) {
            String responseJson = ((PublicKeyCredential) credential).getAuthenticationResponseJson();
            LogUtil.e(LogUtil.LOGIN, "PublicKeyCredential:" + responseJson);
        } else if (credential instanceof PasswordCredential) {
            String username = ((PasswordCredential) credential).getId();
            LogUtil.e(LogUtil.LOGIN, "PasswordCredential userName:" + username);
        } else if (credential instanceof CustomCredential) {
            if (GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL.equals(credential.getType())) {
                Bundle credentialData = ((CustomCredential) credential).getData();
                GoogleIdTokenCredential googleIdTokenCredential = GoogleIdTokenCredential.Companion.createFrom(credentialData);

                try {

                    // The JSON is built only for the log line. The ID token is kept out of it and
                    // goes straight to googleIDTokenToLogin.
                    JSONObject googleUser = new JSONObject();
                    String idToken = googleIdTokenCredential.getIdToken();
                    String displayName = googleIdTokenCredential.getDisplayName();
                    String familyName = googleIdTokenCredential.getFamilyName();
                    String givenName = googleIdTokenCredential.getGivenName();
                    String phoneNumber = googleIdTokenCredential.getPhoneNumber();
                    String id = googleIdTokenCredential.getId();
                    // String.valueOf turns a missing picture URI into the text "null" rather than
                    // a null value.
                    String profilePictureUri = String.valueOf(googleIdTokenCredential.getProfilePictureUri());
                    String type = googleIdTokenCredential.getType();

                    // 将这些信息存储到JSON对象中
                    googleUser.put("id", id);
                    googleUser.put("displayName", displayName);
                    googleUser.put("familyName", familyName);
                    googleUser.put("givenName", givenName);
                    googleUser.put("phoneNumber", phoneNumber);
                    googleUser.put("profilePictureUri", profilePictureUri);
                    googleUser.put("type", type);

                    LogUtil.e(LogUtil.LOGIN, "google 用户信息：" + googleUser.toString());

                    // Google login passes an empty invite code, unlike Facebook login, which sends
                    // the inviteCode field.
                    googleIDTokenToLogin(idToken, "");

                } catch (JSONException e) {
                    LogUtil.e(LogUtil.LOGIN, "json执行错了");
                    e.printStackTrace();
                }

            } else {
                LogUtil.e(LogUtil.LOGIN, "google Unexpected type of credentia 111");
            }
        } else {
            LogUtil.e(LogUtil.LOGIN, "google Unexpected type of credentia 222");
        }
    }

    private void googleIDTokenToLogin(String voucher, String remcode) {

        // Posts the ID token with an empty remcode, the Android ID and agent id. Failures of every
        // kind show fail_to_register.
        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        EasyHttp.post(this)
                .api(new GoogleLoginAPi()
                        .setIdToken(voucher)
                        .setRemcode(remcode)
                        .setDeviceID(deviceId)
                        .setAgentID(agentId))
                .request(new HttpCallbackProxy<HttpData<PhoneLoginAPi.Bean>>(this) {

                    @Override
                    public void onHttpFail(Throwable throwable) {
                        super.onHttpFail(throwable);
                        throwable.printStackTrace();
                        Toaster.d(getString(R.string.fail_to_register));
                    }

                    @Override
                    public void onHttpSuccess(@NonNull HttpData<PhoneLoginAPi.Bean> data) {

                        if (data == null) {
                            Toaster.d(getString(R.string.fail_to_register));
                        } else {

                            // On success a Google login event is always tracked, and a register
                            // event only when isSignUp marks a new account. doLogin then runs with
                            // isThirdToo true.
                            if (data.getCode() == 200 && data.getData() != null) {
                                String content = GsonUtils.toJson(data.getData());
                                LogUtil.e(LogUtil.LOGIN, "注册成功：" + content);

                                //Google登陆-1
                                AdjustEvent currentAdjustEvent = new AdjustEvent(getString(R.string.adjust_event_login_google));
                                currentAdjustEvent.addCallbackParameter("event_time", IMTimeUtils.formatSystemTime());
                                Adjust.trackEvent(currentAdjustEvent);

                                //第一次-1
                                if (data.getData().isSignUp()) {
                                    AdjustEvent adjustEvent = new AdjustEvent(getString(R.string.adjust_event_register));
                                    adjustEvent.addCallbackParameter("event_time", IMTimeUtils.formatSystemTime());
                                    Adjust.trackEvent(adjustEvent);
                                }

                                invokeDoLogin(IMLoginActivity.this, data.getData(), true);

                            } else {
                                if (TextUtils.isEmpty(data.getMessage())) {
                                    Toaster.d(getString(R.string.fail_to_register));
                                } else {
                                    Toaster.d(data.getMessage());
                                }

                            }
                        }
                    }
                });
    }

    /**
     * 登陆逻辑
     *
     * @param bean       登陆回调数据
     * @param isThirdToo 是否是第三方登陆
     */
    private void doLogin(PhoneLoginAPi.Bean bean, boolean isThirdToo) {
        // The user bean goes into the global cache before the token check, so the cache is written
        // even when the next check stops the login.
        String bStr = GsonUtils.toJson(bean);
        AppGlobalDataSingletonCache.getInstance().setUserInfo(bean);

        LogUtil.e(LogUtil.LOGIN, "登陆成功：" + bStr);

        // An empty token ends here with a toast. Nothing is saved to LoginLogic and no OpenIM
        // login is attempted.
        if (TextUtils.isEmpty(bean.getToken())) {
            Toaster.d(getString(R.string.fail_to_login));
            return;
        }

        /**登陆成功*/
        LoginLogic.saveUserLoginIMToken(bean.getImToken());
        LoginLogic.saveUserLoginToken(bean.getToken());
        // The tokens, the id and the full bean JSON are saved before the OpenIM login, so they
        // persist even if that login fails. The per-user preference file that follows is named by
        // id, for example "sp_userid_42" for id 42.
        LoginLogic.saveUserID(String.valueOf(bean.getId()));
        LoginLogic.saveUserLoginInfo(bStr);

        //根据用户id创建指定的SP文件
        SPUtils.getInstance("sp_userid_" + bean.getId());

        // These two ids, compared as strings, switch isOnline on. That later skips
        // startServiceMessage on the registration path.
        if (String.valueOf(bean.getId()).equals("110942") || String.valueOf(bean.getId()).equals("110684")) {
            isOnline = true;
        }

        // OpenIM login uses the id as a string together with the IM token. Only success continues
        // to permissions and navigation. An error is only logged, and the user stays on this
        // screen.
        OpenIMClient.getInstance().login(new OnBase<String>() {
            @Override
            public void onError(int code, String error) {
                ModelHelpers.logConcatenated(code, "登录失败|", "|", error, LogUtil.IM);
            }

            @Override
            public void onSuccess(String uid) {
                LogUtil.e(LogUtil.IM, "登录成功|" + uid);

                // Every outcome (denied, partly granted, fully granted) opens the next screen and
                // then finishes this one.
                ModelHelpers.withPermissionInterceptor(ModelHelpers.withPermissionInterceptor(XXPermissions.with(IMLoginActivity.this)
                        .permission("android.permission.NOTIFICATION_SERVICE")))
                        .request(new OnPermissionCallback() {
                            @Override
                            public void onDenied(@NonNull List<String> permissions, boolean doNotAskAgain) {
                                // Login mode or a Google or Facebook login opens MainActivity. A
                                // phone registration starts the service message unless isOnline is
                                // set, then opens RegisterModifyActivity.
                                if (mode == 0 || isThirdToo) {
                                    MainActivity.start(ActivityManager.getInstance().getApplication(), 2);
                                } else {
                                    if (!isOnline) {
                                        SetServiceMessageHelper.startServiceMessage();
                                    }
                                    RegisterModifyActivity.start(getContext());
                                }
                                finish();
                            }

                            @Override
                            public void onGranted(@NonNull List<String> permissions, boolean allGranted) {

                                // A partial grant skips the Play Services and FCM step and
                                // navigates straight away, choosing the screen by mode.
                                if (!allGranted) {
                                    if (mode == 0) {
                                        MainActivity.start(ActivityManager.getInstance().getApplication(), 2);
                                    } else {
                                        if (isOnline) {

                                        } else {
                                            SetServiceMessageHelper.startServiceMessage();
                                        }
                                        RegisterModifyActivity.start(getContext());
                                    }
                                    finish();
                                    return;
                                }

                                // 检测Google Play Service是否可用
                                GoogleApiAvailability api = GoogleApiAvailability.getInstance();
                                int resultCode = api.isGooglePlayServicesAvailable(AppApplication.getInstance());
                                // If Play Services are unavailable, the user is prompted to make
                                // them available and FCM binding is skipped. Navigation below
                                // happens in both cases.
                                if (resultCode != ConnectionResult.SUCCESS) {
                                    api.makeGooglePlayServicesAvailable(IMLoginActivity.this);
                                } else {
                                    //Google Play Service可用，请求FCM Token
                                    FCMBindHelper.bindFCMAfterLogin(AppApplication.getInstance());
                                }

                                if (mode == 0 || isThirdToo) {
                                    MainActivity.start(ActivityManager.getInstance().getApplication(), 2);
                                } else {
                                    if (isOnline) {

                                    } else {
                                        SetServiceMessageHelper.startServiceMessage();
                                    }
                                    RegisterModifyActivity.start(getContext());
                                }
                                finish();
                            }
                        });

            }
        }, String.valueOf(bean.getId()), bean.getImToken());

    }


    private void checkGoogleAccountStatus(Context mActivity) {
        // Reached when Credential Manager finds no credential. It tries a silent GoogleSignIn with
        // the email scope to see whether an account is already signed in.
        GoogleSignInOptions googleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        GoogleSignInClient client = GoogleSignIn.getClient(mActivity, googleSignInOptions);

        client.silentSignIn()
                .addOnCompleteListener(new OnCompleteListener<GoogleSignInAccount>() {
                    @Override
                    public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
                        // Finding an account only logs its email. The login does not continue from
                        // this branch.
                        if (task.isSuccessful()) {
                            GoogleSignInAccount account = task.getResult();
                            LogUtil.e(LogUtil.LOGIN, "GoogleSignInClient 找到账户: " + (account != null ? account.getEmail() : "null"));
                        } else {
                            Throwable exception = task.getException();
                            LogUtil.e(LogUtil.LOGIN, "GoogleSignInClient 未找到已登录账户: " + (exception != null ? exception.getMessage() : "unknown"));

                            // Any silent sign-in failure opens Google's OAuth page in a
                            // BrowserDialog. The status codes after it are only logged.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    String googleOAuthUrl = GoogleAuthHelper.getSimpleGoogleOAuthUrl(getString(R.string.GOOGLE_LOGIN_CLIENT_ID));
                                    new BrowserDialog.Builder(IMLoginActivity.this)
                                            .setTitle(getString(R.string.login_google_title))
                                            .setUrl(googleOAuthUrl, "")
                                            .show();
                                }
                            });

                            // 处理特定错误
                            if (exception instanceof ApiException) {
                                int statusCode = ((ApiException) exception).getStatusCode();
                                LogUtil.e(LogUtil.LOGIN, "API 状态码: " + statusCode);

                                switch (statusCode) {
                                    case GoogleSignInStatusCodes.SIGN_IN_REQUIRED:
                                        LogUtil.e(LogUtil.LOGIN, "需要用户手动登录");
                                        break;
                                    case GoogleSignInStatusCodes.SIGN_IN_FAILED:
                                        LogUtil.e(LogUtil.LOGIN, "登录失败，可能缓存失效");
                                        break;
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Facebook登录请求
     */
    private void loginFacebook() {
        showLoadingDialog();

        // 初始化Facebook SDK
        FacebookSdk.sdkInitialize(AppApplication.getInstance());
        // Launches the Facebook login UI asking for public_profile and email. The callback is
        // registered after the launch, which still works because the result arrives later through
        // onActivityResult and callbackManager. Each press registers a callback again on the same
        // manager.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));

        FacebookSdk.setIsDebugEnabled(true);

        // 注册登录回调
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            // Success keeps the loading dialog up. facebookToLogin hides it later, or the catch in
            // getFacebookData hides it on error.
            @Override
            public void onSuccess(LoginResult loginResult) {
                // 处理Facebook返回的用户信息
                invokeGetFacebookData(IMLoginActivity.this, loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
                // 用户取消登录
                hideLoadingDialog();
            }

            @Override
            public void onError(FacebookException error) {
                // 处理错误
                hideLoadingDialog();
                Toaster.d(error.getMessage());
            }
        });
    }

    /**
     * 获取Facebook 用户数据
     *
     * @param accesstoken
     */
    private void getFacebookData(AccessToken accesstoken) {
        // 获取用户基本信息
        GraphRequest request = GraphRequest.newMeRequest(
                accesstoken,
                new GraphRequest.GraphJSONObjectCallback() {
                    // Runs when the Graph "me" call returns. id and name are required, so a
                    // missing one throws, and a null object from a failed call also throws. Both
                    // cases land in the catch, which hides the dialog and shows a login-failure
                    // toast.
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        // JSON对象包含用户信息
                        try {
                            // 获取用户ID
                            String userId = object.getString("id");
                            // 获取用户名
                            String userName = object.getString("name");
                            // 获取用户邮箱 (需要 email 权限)
                            String userEmail = object.optString("email");
                            // 获取用户头像URL (需要正确请求 picture 字段)
                            JSONObject pictureObject = object.optJSONObject("picture");
                            // The picture URL is optional. It is read from picture.data.url and
                            // stays empty when either level is missing.
                            String profilePicUrl = "";
                            if (pictureObject != null) {
                                JSONObject data = pictureObject.optJSONObject("data");
                                if (data != null) {
                                    profilePicUrl = data.optString("url");
                                }
                            }
                            LogUtil.e("facebooklogin", "登录成功");
                            LogUtil.e("facebooklogin", "userId = " + userId);
                            LogUtil.e("facebooklogin", "userName = " + userName);
                            LogUtil.e("facebooklogin", "userEmail = " + userEmail);
                            LogUtil.e("facebooklogin", "profilePic = " + profilePicUrl);

                            // A non-empty invite field overwrites inviteCode after trimming, so "
                            // AB12 " becomes "AB12". An empty field leaves the earlier value,
                            // which starts out empty.
                            if (!TextUtils.isEmpty(getInviteCodeEditText(IMLoginActivity.this).getText())) {
                                setInviteCode(IMLoginActivity.this, getInviteCodeEditText(IMLoginActivity.this).getText().toString().trim());
                            }
                            //请求登陆接口
                            invokeFacebookToLogin(IMLoginActivity.this, accesstoken.getToken(), getInviteCode(IMLoginActivity.this));

                        } catch (Exception e) {
                            hideLoadingDialog();
                            Toaster.d(getString(R.string.fail_to_login));
                            e.printStackTrace();
                        }
                    }
                });

        // Asks Graph for exactly these fields. picture has to be listed for the URL above to be
        // present.
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,email,picture"); // 请求的用户信息字段
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * These static methods give LoginInitListener and the anonymous callbacks access to private
     * state. Each one only forwards to the given instance.
     */
    public static void invokeDoLogin(IMLoginActivity imLoginActivity, PhoneLoginAPi.Bean data, boolean b) {
        imLoginActivity.doLogin(data, b);
    }

    public static void invokeFacebookToLogin(IMLoginActivity imLoginActivity, String token, String inviteCode) {
        imLoginActivity.facebookToLogin(token, inviteCode);
    }

    public static void invokeGetFacebookData(IMLoginActivity imLoginActivity, AccessToken accessToken) {
        imLoginActivity.getFacebookData(accessToken);
    }

    public static void invokeGetVerCode(IMLoginActivity imLoginActivity, String code) {
        imLoginActivity.getVerCode(code);
    }

    public static void invokeHandleGoogleSignIn(IMLoginActivity imLoginActivity, GetCredentialResponse getCredentialResponse) {
        imLoginActivity.handleGoogleSignIn(getCredentialResponse);
    }

    public static void invokeCheckGoogleAccountStatus(IMLoginActivity imLoginActivity, Context mActivity) {
        imLoginActivity.checkGoogleAccountStatus(mActivity);
    }

    /**
     * The raw List passes any elements through, so a non-String entry makes the conversion loop
     * throw ClassCastException.
     */
    public static String convertAreaCodes(IMLoginActivity imLoginActivity, List areaList) {
        return imLoginActivity.convertAreaCodesWithLibPhoneNumber(areaList);
    }

    public static void peekAreaCode(IMLoginActivity imLoginActivity) {
        String areaCode = imLoginActivity.areaCode;
    }

    /**
     * Expects the dialling code without the plus, in the form LoginInitListener and the picker
     * supply.
     */
    public static void setAreaCode(IMLoginActivity imLoginActivity, String selectedCountryCode) {
        imLoginActivity.areaCode = selectedCountryCode;
    }

    public static void setInviteCode(IMLoginActivity imLoginActivity, String trim) {
        imLoginActivity.inviteCode = trim;
    }

    public static String getInviteCode(IMLoginActivity imLoginActivity) {
        return imLoginActivity.inviteCode;
    }

    /**
     * Replaces the list reference, so the default list from initView is discarded rather than
     * merged.
     */
    public static void setAreaList(IMLoginActivity imLoginActivity, List areaList1) {
        imLoginActivity.areaList = areaList1;
    }

    public static List getAreaList(IMLoginActivity imLoginActivity) {
        return imLoginActivity.areaList;
    }

    public static boolean isOnline(IMLoginActivity imLoginActivity) {
        return imLoginActivity.isOnline;
    }

    public static void setOnline(IMLoginActivity imLoginActivity, boolean status) {
        imLoginActivity.isOnline = status;
    }

    public static void setIsGuide(IMLoginActivity imLoginActivity, boolean isGuide) {
        imLoginActivity.isGuide = isGuide;
    }

    public static ShapeRelativeLayout getFacebookLoginLayout(IMLoginActivity imLoginActivity) {
        return imLoginActivity.login_facebook_login_rl;
    }

    public static ShapeRelativeLayout getGoogleLoginLayout(IMLoginActivity imLoginActivity) {
        return imLoginActivity.login_google_login_rl;
    }

    public static CountryCodePicker getCountryCodePicker(IMLoginActivity imLoginActivity) {
        return imLoginActivity.ccp_login;
    }

    /**
     * Returns null once onDestroy has run.
     */
    public static IMCountdownView getVerCodeCountdown(IMLoginActivity imLoginActivity) {
        return imLoginActivity.login_input_ver_code_countdown;
    }

    public static ClearEditText getVerCodeEditText(IMLoginActivity imLoginActivity) {
        return imLoginActivity.login_input_ver_code_et;
    }

    public static ClearEditText getPhoneEditText(IMLoginActivity imLoginActivity) {
        return imLoginActivity.login_phone_et;
    }

    public static int getMode(IMLoginActivity imLoginActivity) {
        return imLoginActivity.mode;
    }

    public static ClearEditText getInviteCodeEditText(IMLoginActivity imLoginActivity) {
        return imLoginActivity.register_inviteCode_et;
    }

}
