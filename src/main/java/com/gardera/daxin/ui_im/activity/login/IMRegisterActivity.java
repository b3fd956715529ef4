/*
 * Drives phone-number registration and social sign-in for the IM client. initData fetches the
 * server's initialize config, handled by the $2 listener, and watches the clipboard to paste
 * invite codes. Every click passes through a single-click AOP join point into one dispatcher.
 * Requesting a code first re-fetches the config to check phone length and an optional robot check,
 * then calls the send-code API. Phone registration and Google ID-token login both end in doLogin,
 * which stores the session and logs into the IM SDK with the $10 callback.
 */
package com.gardera.daxin.ui_im.activity.login;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.text.TextUtils;
import android.view.View;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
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

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.Utils;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.flyjingfish.android_aop_annotation.AndroidAopJoinPoint;
import com.flyjingfish.android_aop_annotation.aop_anno.AopKeep;
import com.flyjingfish.android_aop_core.annotations.SingleClick;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.hbb20.CountryCodePicker;
import com.hjq.bar.TitleBar;
import com.hjq.base.BaseDialog;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallbackProxy;
import com.hjq.http.listener.OnHttpListener;
import com.hjq.http.request.PostRequest;
import com.hjq.shape.layout.ShapeLinearLayout;
import com.hjq.toast.Toaster;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppActivity;
import com.gardera.daxin.datacache.AppGlobalDataSingletonCache;
import com.gardera.daxin.http.api_im.GoogleLoginAPi;
import com.gardera.daxin.http.api_im.InitializeApi;
import com.gardera.daxin.http.api_im.PhoneLoginAPi;
import com.gardera.daxin.http.api_im.PhoneRegisterApi;
import com.gardera.daxin.http.api_im.SendCodeApi;
import com.gardera.daxin.http.model.HttpData;
import com.gardera.daxin.http.model.ModelHelpers;
import com.gardera.daxin.ui_im.adapter.AreaCodeAdapter;
import com.gardera.daxin.ui_im.dialog.BrowserDialog;
import com.gardera.daxin.ui_im.dialog.VerifyDialog;
import com.gardera.daxin.ui_im.logic.LoginLogic;
import com.gardera.daxin.utils.GoogleAuthHelper;
import com.gardera.daxin.utils.LogUtil;
import com.gardera.daxin.widget.IMCountdownView;


import io.openim.android.sdk.OpenIMClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The static methods at the end expose private fields and methods to the listener classes in this
 * package, which cannot reach them directly.
 */
public final class IMRegisterActivity extends AppActivity {

    private static final String INTENT_KEY_PHONE = "phone";
    /**
     * The $2 listener reads this extra by the literal "remcode", so renaming the key only here
     * would break the invite-code prefill.
     */
    private static final String INTENT_KEY_REMCODE = "remcode";

    /**
     * Calling code sent with registration. It starts empty and stays empty if the server returns
     * no area list; otherwise $2 sets it to the first server code and then to each country the
     * user picks.
     */
    private String areaCode = "";
    private ClipboardManager.OnPrimaryClipChangedListener listener;
    /**
     * Replaced as a whole by the server's list; element 0 is the default calling code.
     */
    private List<String> areaList = new ArrayList<>();

    private AreaCodeAdapter mAdapter;
    private PopupWindow window;

    private androidx.appcompat.widget.AppCompatEditText register_phone_et;
    private com.hjq.shape.layout.ShapeLinearLayout ll_invite_code;
    private androidx.appcompat.widget.AppCompatEditText register_input_verCode_et;
    private com.gardera.daxin.widget.IMCountdownView register_input_verCode_countdown;
    private androidx.appcompat.widget.AppCompatEditText register_inviteCode_et;
    private com.hbb20.CountryCodePicker ccp_register;

    /**
     * Created lazily on the first click; volatile so the double-checked locking in onClick never
     * hands out a half-built join point.
     */
    private volatile AndroidAopJoinPoint onClickJoinPoint;

    /**
     * Launches the screen; the phone and remcode values are only used when non-empty.
     */
    public static void start(Context _mContext, String phone, String remcode) {
        Intent intent = new Intent(_mContext, IMRegisterActivity.class);
        intent.putExtra(INTENT_KEY_PHONE, phone);
        intent.putExtra(INTENT_KEY_REMCODE, remcode);
        _mContext.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_im_register;
    }

    @Override
    public void initView() {
        // Binds the views, routes all seven click targets to onClick, then prepares the Google
        // request and the Facebook callback manager.
        register_phone_et = findViewById(R.id.register_phone_et);
        ll_invite_code = findViewById(R.id.ll_invite_code);
        register_input_verCode_et = findViewById(R.id.register_input_verCode_et);
        register_input_verCode_countdown = findViewById(R.id.register_input_verCode_countdown);
        register_inviteCode_et = findViewById(R.id.register_inviteCode_et);
        ccp_register = findViewById(R.id.ccp_register);

        setOnClickListener(R.id.register_input_verCode_countdown, R.id.register_submit_sb, R.id.register_go_login_tv, R.id.register_google_login_rl, R.id.register_facebook_login_rl, R.id.register_agreement_one_tv, R.id.register_agreement_two_tv);

        initGoogleLogin();
        // Must exist before any activity result arrives, because onActivityResult forwards to it
        // without a null check.
        callbackManager = CallbackManager.Factory.create();

    }

    @Override
    public void initData() {
        // 剪切板改变Listener
        listener = () -> {
            // Runs on each primary-clip change while registered: the first item, coerced to text
            // whatever its type, replaces the invite-code field.
            ClipboardManager clipboard = (ClipboardManager) Utils.getApp().getSystemService(CLIPBOARD_SERVICE);
            ClipData clipData = clipboard.getPrimaryClip();
            CharSequence charSequence = "";
            if (clipData != null && clipData.getItemCount() > 0) {
                charSequence = clipData.getItemAt(0).coerceToText(Utils.getApp());
                if (charSequence == null) charSequence = "";
            }
            // An empty or missing clip leaves the invite-code field untouched.
            if (TextUtils.isEmpty(charSequence)) return;
            register_inviteCode_et.setText(charSequence);

        };
        // Registered on the application-wide clipboard service, so it outlives this screen unless
        // onDestroy removes it.
        ClipboardManager cmb = (ClipboardManager) Utils.getApp().getSystemService(CLIPBOARD_SERVICE);
        cmb.addPrimaryClipChangedListener(listener);

        // Pre-fills the phone field from the launch extra when one was given.
        if (!TextUtils.isEmpty(getString(INTENT_KEY_PHONE)))
            register_phone_et.setText(getString(INTENT_KEY_PHONE));

        ((PostRequest) ModelHelpers.applyInitApi(EasyHttp.post(this))).request(new IMRegisterActivity$2(this));
    }

    @Override
    public void onRightClick(TitleBar titleBar) {
    }

    @Override
    public void onTitleClick(TitleBar titleBar) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops a running countdown before the field is nulled, so the timer does not keep ticking
        // for a destroyed screen.
        if (register_input_verCode_countdown.isRunning()) {
            register_input_verCode_countdown.stop();
        }
        register_input_verCode_countdown = null;

        // Removes the listener first, then overwrites the primary clip with empty text, so a
        // copied invite code is not left in the clipboard after the screen closes.
        ClipboardManager.OnPrimaryClipChangedListener listener = this.listener;
        ClipboardManager cmb1 = (ClipboardManager) Utils.getApp().getSystemService(CLIPBOARD_SERVICE);
        cmb1.removePrimaryClipChangedListener(listener);
        cmb1 = (ClipboardManager) Utils.getApp().getSystemService(CLIPBOARD_SERVICE);
        cmb1.setPrimaryClip(ClipData.newPlainText(null, ""));
    }

    private CallbackManager callbackManager;

    private void loginFacebook() {
        // Facebook 登录配置
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("email", "public_profile"));


        // 启用 Facebook SDK 调试日志
        FacebookSdk.setIsDebugEnabled(true);
        // The callback is registered on each Facebook click, after the login has been started;
        // success only triggers the Graph request, and cancel or error show nothing to the user.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        AccessToken accessToken = loginResult.getAccessToken();
                        // 请求用户信息
                        getFacebookData(accessToken);
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        exception.getMessage();
                    }
                });

    }

    // 获取用户信息
    private void getFacebookData(AccessToken accessToken) {
        // Asks the Graph API for profile fields asynchronously; getString throws for a missing id
        // or name, which lands in the catch, while email and the picture URL use opt lookups and
        // may come back empty or null.
        GraphRequest request = GraphRequest.newMeRequest(
                accessToken,
                (object, response) -> {
                    try {
                        String id = object.getString("id");
                        String name = object.getString("name");
                        String email = object.optString("email");

                        String profilePictureUrl = null;
                        JSONObject picture = object.optJSONObject("picture");
                        if (picture != null) {
                            JSONObject data = picture.optJSONObject("data");
                            if (data != null) {
                                profilePictureUrl = data.optString("url");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });

        Bundle parameters = new Bundle();
        // The requested fields must include every key the callback reads, otherwise getString
        // fails for id or name.
        parameters.putString("fields", "id,name,email,picture");
        request.setParameters(parameters);
        request.executeAsync();
    }

    private GetCredentialRequest request;
    private CancellationSignal cancellationSignal;
    private GetGoogleIdOption googleldOption;

    private void initGoogleLogin() {
        // Builds one Google ID option and request that every loginGoogle call reuses: any account
        // may be offered, not only ones already authorised, and the user must choose because
        // auto-select is off.
        googleldOption = new GetGoogleIdOption.Builder()
                .setFilterByAuthorizedAccounts(false)
                .setAutoSelectEnabled(false)
                .setServerClientId(getString(R.string.GOOGLE_LOGIN_CLIENT_ID)).build();
        request = new GetCredentialRequest.Builder()
                .addCredentialOption(googleldOption)
                .build();
        // Created once and shared by all credential requests; its cancel handler does nothing.
        cancellationSignal = new CancellationSignal();
        cancellationSignal.setOnCancelListener(() -> {
            // 登录被取消时的处理
        });
    }

    private void loginGoogle(Context mActivity) {
        // Requests a credential and runs the callbacks on a fresh single-thread executor, off the
        // main thread; that is why the UI work below is posted with runOnUiThread.
        CredentialManager credentialManager = CredentialManager.Companion.create(mActivity);

        credentialManager.getCredentialAsync(
                mActivity,
                request,
                cancellationSignal,
                Executors.newSingleThreadExecutor(),
                new CredentialManagerCallback<GetCredentialResponse, GetCredentialException>() {
                    @Override
                    public void onResult(GetCredentialResponse result) {
                        // 处理成功的凭证结果
                        handleGoogleSignIn(result);
                    }

                    @Override
                    public void onError(GetCredentialException e) {
                        // 更详细的异常类型检查
                        LogUtil.e(LogUtil.LOGIN, "Google登录失败类型: " + e.getClass().getSimpleName());
                        LogUtil.e(LogUtil.LOGIN, "Google登录失败信息: " + e.getMessage());

                        // 尝试使用传统的GoogleSignInClient方式
                        if (e instanceof NoCredentialException) {
                            LogUtil.e(LogUtil.LOGIN, "NoCredentialException: " + "没有找到匹配的凭证");
                            // With no matching credential, falls back to a silent legacy sign-in
                            // check, which shows the OAuth browser dialog when no account is
                            // signed in.
                            IMRegisterActivity.this.checkGoogleAccountStatus(mActivity);
                        } else if (e instanceof GetCredentialUnknownException) {
                            LogUtil.e(LogUtil.LOGIN, "未知错误");
                            // An unknown error skips the fallback and shows the OAuth URL in the
                            // browser dialog straight away.
                            IMRegisterActivity.this.runOnUiThread(() -> {
                                //生成授权登录链接（可以直接复制打开谷歌授权登入界面）
                                String googleLoginUrl = GoogleAuthHelper.getSimpleGoogleOAuthUrl(IMRegisterActivity.this.getString(R.string.GOOGLE_LOGIN_CLIENT_ID));
                                // 在浏览器弹窗中打开授权链接
                                new BrowserDialog.Builder(IMRegisterActivity.this)
                                        .setTitle(IMRegisterActivity.this.getString(R.string.login_google_title))
                                        .setUrl(googleLoginUrl, "")
                                        .show();
                            });

                        } else if (e instanceof GetCredentialInterruptedException) {
                            // An interruption is only logged, so the user has to tap again.
                            LogUtil.e(LogUtil.LOGIN, "登录被中断");
                        }
                        e.printStackTrace();
                    }
                }
        );
    }

    /**
     * 备用方法
     */
    private void checkGoogleAccountStatus(Context mContext) {

        // Legacy sign-in client that requests the email scope; silentSignIn only succeeds if an
        // account already granted access.
        com.google.android.gms.auth.api.signin.GoogleSignInOptions gso =
                new com.google.android.gms.auth.api.signin.GoogleSignInOptions.Builder(
                        com.google.android.gms.auth.api.signin.GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestEmail()
                        .build();

        com.google.android.gms.auth.api.signin.GoogleSignInClient mGoogleSignInClient =
                com.google.android.gms.auth.api.signin.GoogleSignIn.getClient(mContext, gso);

        // 检查是否已经有账户登录
        mGoogleSignInClient.silentSignIn()
                .addOnCompleteListener(new OnCompleteListener<com.google.android.gms.auth.api.signin.GoogleSignInAccount>() {
                    @Override
                    public void onComplete(@NonNull Task<com.google.android.gms.auth.api.signin.GoogleSignInAccount> task) {
                        if (task.isSuccessful()) {
                            // 已有Google账户登录
                            com.google.android.gms.auth.api.signin.GoogleSignInAccount account = task.getResult();
                            LogUtil.e(LogUtil.LOGIN, "GoogleSignInClient 找到账户: " + (account != null ? account.getEmail() : "null"));
                        } else {
                            // 没有已登录的Google账户
                            Exception e = task.getException();
                            LogUtil.e(LogUtil.LOGIN, "GoogleSignInClient 未找到已登录账户: " + (e != null ? e.getMessage() : "unknown"));
                            // Shows the OAuth dialog on every failure, whatever the status code;
                            // the switch below only chooses which line to log.
                            IMRegisterActivity.this.runOnUiThread(() -> {
                                //生成授权登录链接（可以直接复制打开谷歌授权登入界面）
                                String googleLoginUrl = GoogleAuthHelper.getSimpleGoogleOAuthUrl(IMRegisterActivity.this.getString(R.string.GOOGLE_LOGIN_CLIENT_ID));
                                // 在浏览器弹窗中打开授权链接
                                new BrowserDialog.Builder(IMRegisterActivity.this)
                                        .setTitle(IMRegisterActivity.this.getString(R.string.login_google_title))
                                        .setUrl(googleLoginUrl, "")
                                        .show();

                            });
                            if (e instanceof com.google.android.gms.common.api.ApiException) {
                                com.google.android.gms.common.api.ApiException apiException = (com.google.android.gms.common.api.ApiException) e;
                                ModelHelpers.logValue(apiException.getStatusCode(), "API 状态码: ", LogUtil.LOGIN);

                                // 处理不同的错误状态码
                                switch (apiException.getStatusCode()) {
                                    case CommonStatusCodes.SIGN_IN_REQUIRED:
                                        // 需要用户手动登录
                                        LogUtil.e(LogUtil.LOGIN, "需要用户手动登录");
                                        break;
                                    case 12500:
                                        // 特定的登录错误
                                        LogUtil.e(LogUtil.LOGIN, "登录失败，可能缓存失效");
                                        break;
                                }
                            }

                        }
                    }
                });
    }

    // 处理Google登录结果
    private void handleGoogleSignIn(GetCredentialResponse response) {
        // 从response中提取凭证信息
        Credential credential = response.getCredential();
        // 判断凭证类型
        if (credential instanceof PublicKeyCredential) {
            // A passkey or a password credential is only logged; only the Google ID-token branch
            // reaches the server.
            String responseJson =
                    ((PublicKeyCredential) credential).getAuthenticationResponseJson();
            ModelHelpers.logValue("PublicKeyCredential:", responseJson, LogUtil.LOGIN);
        } else if (credential instanceof PasswordCredential) {
            String userName = ((PasswordCredential) credential).getId();
            LogUtil.e(LogUtil.LOGIN, "PasswordCredential userName:" + userName);

        } else if (credential instanceof CustomCredential) {
            // Google ID 令牌以 CustomCredential 返回，
            // the custom credential will contain GoogleIdTokenCredential
            if ("com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL".equals(credential.getType())) {
                //ID Token
                GoogleIdTokenCredential googleIdTokenCredential = GoogleIdTokenCredential.Companion.createFrom(((CustomCredential) credential).getData());
                // The profile fields are gathered into JSON only for logging; JSONObject.put can
                // throw JSONException, which is caught below.
                try {
                    JSONObject jsonObject = new JSONObject();
                    String idToken = googleIdTokenCredential.getIdToken();
                    String displayName = googleIdTokenCredential.getDisplayName();
                    String familyName = googleIdTokenCredential.getFamilyName();
                    String givenName = googleIdTokenCredential.getGivenName();
                    String phoneNumber = googleIdTokenCredential.getPhoneNumber();
                    String id = googleIdTokenCredential.getId();
                    // Concatenating with "" turns a null URI into the text "null" instead of
                    // throwing.
                    String profilePictureUri = googleIdTokenCredential.getProfilePictureUri() + "";
                    String type = googleIdTokenCredential.getType();


                    jsonObject.put("id", id);
                    jsonObject.put("displayName", displayName);
                    jsonObject.put("familyName", familyName);
                    jsonObject.put("givenName", givenName);
                    jsonObject.put("phoneNumber", phoneNumber);
                    jsonObject.put("profilePictureUri", profilePictureUri);
                    jsonObject.put("type", type);
                    LogUtil.e(LogUtil.LOGIN, "google 用户信息：" + jsonObject.toString());


                    //获取到idToken就可以去跟你的后台交互了
                    String remcode = "";
                    // Google sign-in from this screen always sends an empty invite code, even if
                    // the field has been filled in.
                    googleIDTokenToLogin(idToken, remcode);
                } catch (JSONException e) {
                    LogUtil.e(LogUtil.LOGIN, "json执行错了");
                    e.printStackTrace();
                }

            } else {
                // 跟google id token 不相关的凭证
                LogUtil.e(LogUtil.LOGIN, "google Unexpected type of credentia 111");
            }
        } else {
            LogUtil.e(LogUtil.LOGIN, "google Unexpected type of credentia 222");
        }
    }

    /**
     * google IDToken
     */
    private void googleIDTokenToLogin(String idToken, String remcode) {
        // 谷歌登录 idToken
        EasyHttp.post(this)
                .api(new GoogleLoginAPi()
                        .setIdToken(idToken)
                        .setRemcode(remcode))
                .request(new HttpCallbackProxy<HttpData<PhoneLoginAPi.Bean>>(IMRegisterActivity.this) {
                    @Override
                    public void onHttpSuccess(HttpData<PhoneLoginAPi.Bean> result) {
                        // A null result shows the generic registration-failure text.
                        if (result == null) {
                            Toaster.d(IMRegisterActivity.this.getString(R.string.fail_to_register));
                            return;
                        }
                        // Only code 200 with data counts as success and goes on to doLogin. Any
                        // other response shows the server message, or the generic text when that
                        // message is empty.
                        if (result.getCode() == 200 && result.getData() != null) {
                            ModelHelpers.logValue("注册成功：", String.valueOf(result.getData().getId()), LogUtil.LOGIN);
                            IMRegisterActivity.this.doLogin(result.getData());
                        } else {
                            if (TextUtils.isEmpty(result.getMessage())) {
                                Toaster.d(IMRegisterActivity.this.getString(R.string.fail_to_register));
                                return;
                            }
                            Toaster.d(result.getMessage());
                        }

                    }

                    @Override
                    public void onHttpFail(Throwable throwable) {
                        // Runs the proxy's own failure handling before the failure toast.
                        super.onHttpFail(throwable);
                        throwable.printStackTrace();
                        Toaster.d(IMRegisterActivity.this.getString(R.string.fail_to_register));
                    }
                });

    }

    /**
     * Turns calling codes into a comma-joined list of ISO regions for the country picker. A
     * LinkedHashSet keeps the first-seen order and drops duplicates: ["+1", "+001"] yields "CA"
     * only once.
     */
    private String convertAreaCodesWithLibPhoneNumber(List<String> areaCodes) {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        Set<String> countryCodes = new LinkedHashSet<>(); // 保持顺序

        for (String areaCode : areaCodes) {
            try {
                // 处理特殊情况
                if (areaCode.equals("+001") || areaCode.equals("+1")) {
                    countryCodes.add("CA");
                    continue;
                }

                // 构造完整的测试号码
                String testNumber = areaCode + "1234567890";

                // 获取区域代码
                String isoCode = phoneUtil.getRegionCodeForNumber(phoneUtil.parse(testNumber, null));
                // A null result or the unknown region "ZZ" is skipped and parse failures are
                // swallowed, so unmapped codes drop out. If every code is unmapped, the result is
                // an empty string and $2 leaves the picker unchanged.
                if (isoCode != null && !"ZZ".equals(isoCode)) {
                    countryCodes.add(isoCode);
                }
            } catch (NumberParseException e) {
            }
        }


        return TextUtils.join(",", countryCodes);
    }

    /**
     * Sends the code request for the typed phone with type 2 and the robot token; the token is ""
     * when no robot check was required.
     */
    private void getVerCode(String token) {
        // 获取验证码

        String phone = register_phone_et.getText().toString();

        // 手机号码
        if (TextUtils.isEmpty(phone)) {
            toast(R.string.s_login_input_phone);
            return;
        }

        EasyHttp.post(this)
                .api(new SendCodeApi()
                        .setPhone(phone)
                        .setType(2)
                        .setToken(token))
                .request(new HttpCallbackProxy<HttpData<SendCodeApi.Bean>>(this) {
                    @Override
                    public void onHttpSuccess(@NonNull HttpData<SendCodeApi.Bean> resultBean) {
                        // On success, starts the countdown, sets its total from the server's
                        // seconds and fills the code field with the code from the response.
                        if (resultBean.getCode() == 200 && resultBean.getData() != null) {
                            toast(R.string.common_code_send_hint);

                            // 开始计时
                            register_input_verCode_countdown.start();
                            register_input_verCode_countdown.setTotalTime(resultBean.getData().getSeconds());
                            register_input_verCode_et.setText(String.valueOf(resultBean.getData().getCode()));

                        } else {
                            toast(resultBean.getMessage());
                        }

                    }

                    @Override
                    public void onHttpFail(@NonNull Throwable e) {
                        // Failures are only printed, so the user gets no message and the countdown
                        // does not start.
                        e.printStackTrace();
                    }

                });

    }

    private void register() {
        // Phone and code must be non-empty after trimming; the invite code may be empty.
        String phone = register_phone_et.getText().toString().trim();
        String verCode = register_input_verCode_et.getText().toString().trim();
        String inviteCode = register_inviteCode_et.getText().toString().trim();

        // 手机号码
        if (TextUtils.isEmpty(phone)) {
            toast(R.string.s_login_input_phone);
            return;
        }

        // 验证码
        if (TextUtils.isEmpty(verCode)) {
            toast(R.string.s_login_input_verifyCode);
            return;
        }

        // 提交数据到服务器
        EasyHttp.post(this)
                .api(new PhoneRegisterApi()
                        .setArea(areaCode)
                        .setPhone(phone)
                        .setCode(verCode)
                        .setRemcode(inviteCode))
                .request(new HttpCallbackProxy<HttpData<PhoneLoginAPi.Bean>>(IMRegisterActivity.this) {
                    @Override
                    public void onHttpSuccess(HttpData<PhoneLoginAPi.Bean> result) {
                        if (result == null) {
                            Toaster.d(IMRegisterActivity.this.getString(R.string.fail_to_register));
                            return;
                        }
                        // Code 200 with data logs straight in. Otherwise the server message is
                        // shown, or the generic text when it is empty.
                        if (result.getCode() == 200 && result.getData() != null) {

                            IMRegisterActivity.this.doLogin(result.getData());

                        } else {
                            if (TextUtils.isEmpty(result.getMessage())) {
                                Toaster.d(IMRegisterActivity.this.getString(R.string.fail_to_register));
                                return;
                            }
                            Toaster.d(result.getMessage());
                        }
                    }

                    @Override
                    public void onHttpFail(Throwable throwable) {
                        // Runs the proxy's failure handling, then shows the generic
                        // registration-failure toast.
                        super.onHttpFail(throwable);
                        throwable.printStackTrace();
                        Toaster.d(IMRegisterActivity.this.getString(R.string.fail_to_register));
                    }

                });

    }

    private void doLogin(PhoneLoginAPi.Bean resultBean) {

        // Stores the session before the IM login: the bean in the global cache, then both tokens,
        // the user ID and the whole bean as JSON. The IM login then uses the same ID and IM token,
        // and $10 continues the flow.
        String userInfoJson = GsonUtils.toJson(resultBean);
        LogUtil.e(LogUtil.LOGIN, "注册成功：" + resultBean.getId());

        // 1.singleton user info
        AppGlobalDataSingletonCache.getInstance().setUserInfo(resultBean);

        // 2.token
        LoginLogic.saveUserLoginIMToken(resultBean.getImToken());
        LoginLogic.saveUserLoginToken(resultBean.getToken());

        // 3.ID
        String imUserID = String.valueOf(resultBean.getId());
        // The ID is stored as text, the same string form later passed to the IM login.
        LoginLogic.saveUserID(imUserID);

        // 4.登录信息
        LoginLogic.saveUserLoginInfo(userInfoJson);

        // 5.登录IM
        OpenIMClient.getInstance().login(new IMRegisterActivity$10(this), String.valueOf(resultBean.getId()), resultBean.getImToken());

    }

    /**
     * Returns only "?", so each agreement URL ends with a bare query marker and no parameters.
     */
    private String setLanguageParams() {
        StringBuilder builder = new StringBuilder();
        String languageIndex = "?";
        builder.append(languageIndex);
        return builder.toString();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards results to the Facebook callback manager first, so the callback registered in
        // loginFacebook receives the login outcome.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    // 点击经由AOP连接点（SingleClick切面）转发到实际处理方法
    @Override
    @AopKeep(keepName = "onClick")
    @SingleClick(1000L)
    public void onClick(View view) {
        // Double-checked locking builds the join point once per activity. Its metadata records one
        // View parameter named view and a void return, and the invoker class forwards to the
        // handler below.
        if (onClickJoinPoint == null) {
            synchronized (this) {
                if (onClickJoinPoint == null) {
                    AndroidAopJoinPoint joinPoint = new AndroidAopJoinPoint("com_gardera_daxin_ui_im_activity_login_IMRegisterActivity$Invokebee6ef8777475af997a661c86811b5ac",
                            IMRegisterActivity.class, "onClick",
                            "onClick$$1e67e4355f1ad52f77dabdf3e6790d89$$AndroidAOP", this);
                    joinPoint.k = new String[0];
                    joinPoint.c_3 = new Class[]{View.class};
                    joinPoint.e = new String[]{"view"};
                    joinPoint.d = void.class;
                    joinPoint.c(new IMRegisterActivity$Invokebee6ef8777475af997a661c86811b5ac());
                    onClickJoinPoint = joinPoint;
                }
            }
        }
        // Each click goes through the join point, where the 1000 ms SingleClick setting applies
        // before the handler runs.
        onClickJoinPoint.b(new Object[]{view});
    }

    /**
     * 1.按服务器配置显示机器人验证
     * 2.获取验证码
     */
    private void toRobot() {
        ((PostRequest) ModelHelpers.applyInitApi(EasyHttp.post(this))).request(new OnHttpListener<HttpData<InitializeApi.Bean>>() {
            @Override
            public void onHttpSuccess(@NonNull HttpData<InitializeApi.Bean> resultBean) {
                // Re-fetches the config on every tap, so the phone-length and robot settings are
                // current. A response that is not 200 or has no data ends silently, with no code
                // sent.
                if (resultBean.getCode() == 200 && resultBean.getData() != null) {

                    // 强制校验手机号码要在8-13位
                    String phone = register_phone_et.getText().toString();
                    // With phone validation on (1), lengths outside 8 to 13 are rejected: 7 digits
                    // stops here, while 8 through 13 continue.
                    if ((resultBean.getData().getPhoneValidate() == 1) && (phone.length() < 8 || phone.length() > 13)) {
                        toast(R.string.common_phone_input_error);
                        return;
                    }

                    // With the robot check on (1), the verify dialog's token reaches getVerCode
                    // after the dialog is dismissed; otherwise an empty token is sent.
                    if (resultBean.getData().getRobotValidate() == 1) {
                        new VerifyDialog.Builder(getContext())
                                .setData()
                                .setListener(new VerifyDialog.OnListener() {
                                    @Override
                                    public void onConfirm(BaseDialog dialog, String token) {
                                        dialog.dismiss();
                                        getVerCode(token);
                                    }
                                }).show();

                    } else {
                        getVerCode("");
                    }
                }
            }

            @Override
            public void onHttpFail(Throwable throwable) {
                LogUtil.e(LogUtil.HTTP, "初始化数据失败|");
                throwable.printStackTrace();
            }
        });
    }

    @AopKeep(keepName = "onClick$$1e67e4355f1ad52f77dabdf3e6790d89$$AndroidAOP")
    public final void onClick$$1e67e4355f1ad52f77dabdf3e6790d89$$AndroidAOP(android.view.View view) {
        // Dispatches on the view ID, and each branch returns after handling its view.
        int id = view.getId();
        if (id == R.id.register_input_verCode_countdown) {

            toRobot();
            return;
        }

        if (id == R.id.register_submit_sb) {
            // 完成注册
            register();
            return;
        }

        if (id == R.id.register_go_login_tv) {
            // 去登录页面
            IMLoginActivity.start(this, this.register_phone_et.getText().toString());
            finish();
            return;
        }

        if (id == R.id.register_google_login_rl) {
            loginGoogle(getContext());
            return;
        }

        if (id == R.id.register_facebook_login_rl) {
            loginFacebook();
            return;
        }

        // Both agreement links join the H5 base from LoginLogic, a fixed page path and the
        // language suffix.
        if (id == R.id.register_agreement_one_tv) {
            new BrowserDialog.Builder(IMRegisterActivity.this)
                    .setTitle(getString(R.string.s_register_agreement_2))
                    // 网页地址
                    .setUrl(LoginLogic.getInitInternalH5() + "proto/PrivacyPolicy01.html" + setLanguageParams(), "")
                    .show();

            return;
        }

        if (id == R.id.register_agreement_two_tv) {
            new BrowserDialog.Builder(IMRegisterActivity.this)
                    .setTitle(getString(R.string.s_register_agreement_4))
                    // 网页地址
                    .setUrl(LoginLogic.getInitInternalH5() + "proto/TermsofService02.html" + setLanguageParams(), "")
                    .show();
        }
    }

    /**
     * Copies areaCode into a local variable and has no other effect.
     */
    public static void readAreaCode(IMRegisterActivity activity) {
        String areaCode = activity.areaCode;
    }

    public static List<String> getAreaList(IMRegisterActivity activity) {
        return activity.areaList;
    }

    /**
     * $2 uses this picker accessor to restrict countries and to read the selected code.
     */
    public static CountryCodePicker getCcpRegister(IMRegisterActivity activity) {
        return activity.ccp_register;
    }

    public static ShapeLinearLayout getLlInviteCode(IMRegisterActivity activity) {
        return activity.ll_invite_code;
    }

    public static IMCountdownView getRegisterInputVerCodeCountdown(IMRegisterActivity activity) {
        return activity.register_input_verCode_countdown;
    }

    public static AppCompatEditText getRegisterInputVerCodeEt(IMRegisterActivity activity) {
        return activity.register_input_verCode_et;
    }

    public static AppCompatEditText getRegisterInviteCodeEt(IMRegisterActivity activity) {
        return activity.register_inviteCode_et;
    }

    public static AppCompatEditText getRegisterPhoneEt(IMRegisterActivity activity) {
        return activity.register_phone_et;
    }

    /**
     * Together with the field initialiser, this is the only writer of areaCode; register() reads
     * the value.
     */
    public static void setAreaCode(IMRegisterActivity activity, String areaCode) {
        activity.areaCode = areaCode;
    }

    public static void setAreaList(IMRegisterActivity activity, List<String> areaList) {
        // Stores the caller's list reference itself, so later changes to that list are seen here.
        activity.areaList = areaList;
    }

    public static void runGoogleAccountCheck(IMRegisterActivity activity, Context context) {
        activity.checkGoogleAccountStatus(context);
    }

    /**
     * Exposes the libphonenumber mapping to $2, which passes the server's area list.
     */
    public static String convertAreaCodes(IMRegisterActivity activity, List<String> areaCodes) {
        return activity.convertAreaCodesWithLibPhoneNumber(areaCodes);
    }

    /**
     * Runs the full session-saving and IM-login sequence for a bean obtained elsewhere.
     */
    public static void performLogin(IMRegisterActivity activity, PhoneLoginAPi.Bean bean) {
        activity.doLogin(bean);
    }

    public static void fetchFacebookData(IMRegisterActivity activity, AccessToken accessToken) {
        activity.getFacebookData(accessToken);
    }

    public static void requestVerCode(IMRegisterActivity activity, String token) {
        activity.getVerCode(token);
    }

    public static void handleCredentialResponse(IMRegisterActivity activity, GetCredentialResponse response) {
        activity.handleGoogleSignIn(response);
    }
}
