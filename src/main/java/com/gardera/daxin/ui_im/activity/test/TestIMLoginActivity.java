/*
 * A test screen that runs the account flows against the backend and against the Google and
 * Facebook identity services from a row of buttons. initView binds nine button ids to onClick,
 * which passes the click through an AndroidAOP join point carrying @SingleClick(1000L) before the
 * renamed body sends it on by view id. loginGoogle relies on initData having built the shared
 * GetCredentialRequest and CancellationSignal, and onDestroy cancels and drops them. A phone login
 * that succeeds caches the user, saves tokens and the id through LoginLogic, then logs into
 * OpenIMClient with the user id and IM token. Facebook results come back through onActivityResult
 * into mCallbackManager.
 */
package com.gardera.daxin.ui_im.activity.test;

import android.content.Context;
import android.content.Intent;
import android.os.CancellationSignal;
import android.text.TextUtils;
import android.view.View;

import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.Credential;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CustomCredential;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.PasswordCredential;
import androidx.credentials.PublicKeyCredential;
import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.GetCredentialException;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.flyjingfish.android_aop_annotation.AndroidAopJoinPoint;
import com.flyjingfish.android_aop_annotation.aop_anno.AopKeep;
import com.flyjingfish.android_aop_core.annotations.SingleClick;
import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;
import com.hjq.bar.TitleBar;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallbackProxy;
import com.hjq.http.request.PostRequest;
import com.hjq.toast.Toaster;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppActivity;
import com.gardera.daxin.datacache.AppGlobalDataSingletonCache;
import com.gardera.daxin.http.api_im.GoogleLoginAPi;
import com.gardera.daxin.http.api_im.LogoutApi;
import com.gardera.daxin.http.api_im.PhoneLoginAPi;
import com.gardera.daxin.http.api_im.UserInfoApi;
import com.gardera.daxin.http.model.HttpData;
import com.gardera.daxin.manager.ActivityManager;
import com.gardera.daxin.ui_im.logic.LoginLogic;
import com.gardera.daxin.utils.LogUtil;

import io.openim.android.sdk.OpenIMClient;
import io.openim.android.sdk.listener.OnBase;

import java.util.Arrays;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;
import com.gardera.daxin.http.model.ModelHelpers;

public final class TestIMLoginActivity extends AppActivity {

    /**
     * Built once in initGoogleLogin, handed to every getCredentialAsync call, and set to null in
     * onDestroy.
     */
    private GetCredentialRequest request;
    /**
     * Created only in facebookLogin's interactive branch, and replaced on each such call;
     * onActivityResult forwards results to whichever instance is current.
     */
    private CallbackManager mCallbackManager;
    /**
     * Shared between initGoogleLogin (creates it), loginGoogle (passes it along) and onDestroy
     * (cancels it); loginGoogleOut uses its own local signal instead.
     */
    private CancellationSignal cancellationSignal;
    /**
     * Set by each loginGoogle call; loginGoogleOut clears credential state only while this is
     * non-null, which means only after a Google attempt in this activity instance and before
     * onDestroy.
     */
    CredentialManager credentialManager;
    GetGoogleIdOption googleldOption;
    /**
     * Volatile so that a thread reading it outside the lock in onClick sees either null or a fully
     * set up join point.
     */
    private volatile AndroidAopJoinPoint onClick$$00a77177b59f8941cdf76cac9b73c506$$AndroidAOPField;

    public static void start(Context context) {
        Intent intent = new Intent(context, TestIMLoginActivity.class);
        context.startActivity(intent);
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_im_test_login;
    }

    /**
     * Entry point for every registered button: it builds the join point once and then hands the
     * click to it instead of running the dispatch logic directly.
     */
    @Override
    @AopKeep(keepName = "onClick")
    @SingleClick(1000L)
    public void onClick(View view) {
        // Lazily build the AOP join point that routes the click through the single-click aspect
        if (onClick$$00a77177b59f8941cdf76cac9b73c506$$AndroidAOPField == null) {
            // Double-checked locking: the outer test skips the lock once the point exists, and the
            // inner test stops two threads that both saw null from building two points.
            synchronized (this) {
                if (onClick$$00a77177b59f8941cdf76cac9b73c506$$AndroidAOPField == null) {
                    AndroidAopJoinPoint point = new AndroidAopJoinPoint("com_gardera_daxin_ui_im_activity_test_TestIMLoginActivity$Invoke87fd14edbc66a4b84c4fe33ef5613f5b",
                            TestIMLoginActivity.class, "onClick",
                            "onClick$$00a77177b59f8941cdf76cac9b73c506$$AndroidAOP", this);
                    // Describe the target signature to the join point: one parameter of type View
                    // named "view" and a void return, matching the renamed method below.
                    point.k = new String[0];
                    point.c_3 = new Class[]{View.class};
                    point.e = new String[]{"view"};
                    point.d = void.class;
                    point.c(new TestIMLoginActivity$Invoke87fd14edbc66a4b84c4fe33ef5613f5b());
                    // Assigned only after every property and the invoker are set, so readers
                    // outside the lock never pick up a half-built point.
                    onClick$$00a77177b59f8941cdf76cac9b73c506$$AndroidAOPField = point;
                }
            }
        }
        // The view goes in as a one-element argument array, in line with the single View parameter
        // declared above.
        onClick$$00a77177b59f8941cdf76cac9b73c506$$AndroidAOPField.b(new Object[]{view});
    }

    @AopKeep(keepName = "onClick$$00a77177b59f8941cdf76cac9b73c506$$AndroidAOP")
    public final void onClick$$00a77177b59f8941cdf76cac9b73c506$$AndroidAOP(View view) {
        final int id = view.getId();
        if (id == R.id.btn_login_phone) {
            loginPhone("100001");
        } else if (id == R.id.btn_login_phone2) {
            loginPhone("100002");
        } else if (id == R.id.btn_login_logout) {
            // Logout reuses the PhoneLoginAPi.Bean response type; the data is only serialised for
            // logging and never stored.
            EasyHttp.post(this)
                    .api(new LogoutApi())
                    .request(new HttpCallbackProxy<HttpData<PhoneLoginAPi.Bean>>(this) {
                        @Override
                        public void onHttpFail(Throwable throwable) {
                            super.onHttpFail(throwable);
                            throwable.printStackTrace();
                            Toaster.d(getString(R.string.fail_to_login));
                        }

                        @Override
                        public void onHttpSuccess(HttpData<PhoneLoginAPi.Bean> object) {
                            // A null body counts as failure before any code check.
                            if (object == null) {
                                Toaster.d("退出失败");
                                return;
                            }
                            // A 200 code clears the local user info and returns without any toast;
                            // every other response falls through to the message toast below.
                            if (object.getCode() == 200) {
                                clearUserInfo();
                                String json = GsonUtils.toJson(object.getData());
                                LogUtil.e(LogUtil.LOGIN, "退出失败：" + json);
                                Timber.d("%s|登陆成功：%s", LogUtil.getThreadName(), json);
                                return;
                            }
                            // Outside code 200, the server message is shown when present, else the
                            // fail_logout string.
                            if (TextUtils.isEmpty(object.getMessage())) {
                                Toaster.d(getString(R.string.fail_logout));
                            } else {
                                Toaster.d(object.getMessage());
                            }
                        }
                    });
        } else if (id == R.id.btn_register_phone) {
            registerPhone();
        } else if (id == R.id.btn_login_google) {

            loginGoogle(ActivityManager.getInstance().getApplication());

        } else if (id == R.id.btn_usee_info) {
            getUserInfo();
        }  else if (id==R.id.btn_exit_google){
            loginGoogleOut();
        }else if (id == R.id.btn_login_facebook) {
            facebookLogin();
        }else if (id == R.id.btn_exit_facebook) {
            facebookOut();
        }
    }

    private void registerPhone() {
    }

    /**
     * Facebook 第三方登录
     */
    private void facebookLogin() {
        // A current token that has not expired skips the dialog and goes straight to the Graph
        // profile request. Otherwise a new CallbackManager is registered with LoginManager before
        // the login starts, so the result that arrives later through onActivityResult reaches this
        // callback.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken!=null&&!accessToken.isExpired()){
            getUserInfoByFacebook(accessToken);
        }else {
            mCallbackManager = CallbackManager.Factory.create();
            // 注册登录回调
            LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    try {
                        AccessToken accessToken = loginResult.getAccessToken();
                        // A success with no token is dropped silently; any exception thrown while
                        // fetching is only printed.
                        if (accessToken!=null){
                            getUserInfoByFacebook(accessToken);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onError(FacebookException e) {
                    Toaster.d("登录失败");
                    e.printStackTrace();
                }
            });
           // Starts the interactive login asking for three read permissions; the outcome comes
           // back through onActivityResult and then the callback registered above.
           LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList(
                   "public_profile",
                   "email",
                   "user_friends"
           ));
        }
    }

    private void facebookOut() {
        // Ends the SDK session, so the next facebookLogin no longer finds a current token and
        // takes the interactive branch.
        LoginManager.getInstance().logOut();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // mCallbackManager is set only by facebookLogin's interactive branch; while it is null
            // this call throws a NullPointerException, which the catch turns into a toast.
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
            Toaster.d("获取用户信息失败");
        }
        // The superclass handler runs last, after the forward, whether or not the forward threw.
        super.onActivityResult(requestCode, resultCode, data);
    }


    private void getUserInfo() {
        // Fetches the current user from UserInfoApi; on code 200 with data present the result is
        // only logged, and every other outcome shows the server message or a fallback toast.
        final PostRequest postRequest = EasyHttp.post(this);
        postRequest.api(new UserInfoApi())
                .request(new HttpCallbackProxy<HttpData<PhoneLoginAPi.Bean>>(this) {
                    @Override
                    public void onHttpFail(Throwable throwable) {
                        super.onHttpFail(throwable);
                        throwable.printStackTrace();
                        Toaster.d("注册失败");
                    }

                    @Override
                    public void onHttpSuccess(HttpData<PhoneLoginAPi.Bean> object) {
                        if (object == null) {
                            Toaster.d("注册失败");
                            return;
                        }
                        if (object.getCode() == 200 && object.getData() != null) {
                            String json = GsonUtils.toJson(object.getData());
                            LogUtil.e(LogUtil.LOGIN, "注册成功：" + json);
                            Timber.d("%s|注册成功：%s", LogUtil.getThreadName(), json);
                        } else {
                            if (TextUtils.isEmpty(object.getMessage())) {
                                Toaster.d("注册失败");
                            } else {
                                Toaster.d(object.getMessage());
                            }
                        }
                    }
                });
    }

    /**
     * Logs in with the given phone number plus a fixed password, a fixed code and login type 1,
     * then on success saves the session and opens the IM connection.
     */
    private void loginPhone(String phone) {
        final PostRequest postRequest = EasyHttp.post(this);
        ((PostRequest) postRequest.api(new PhoneLoginAPi()
                .setPhone(phone)
                .setPassword("YOUR_PASSWORD")
                .setCode("YOUR_CODE")
                .setType(1)
        )).request(new HttpCallbackProxy<HttpData<PhoneLoginAPi.Bean>>(this) {
            @Override
            public void onHttpFail(Throwable throwable) {
                super.onHttpFail(throwable);
                throwable.printStackTrace();
                Timber.d("UserLoginAPi " + throwable.toString());
                Toaster.d("登录失败");
            }

            @Override
            public void onHttpSuccess(HttpData<PhoneLoginAPi.Bean> object) {
                if (object == null) {
                    Toaster.d("登录失败");
                    return;
                }
                // Success needs both code 200 and non-null data; a 200 with null data takes the
                // message-toast branch.
                if (object.getCode() == 200 && object.getData() != null) {
                    String json = GsonUtils.toJson(object.getData());
                    // The user is cached before the token check, so a response with an empty token
                    // still leaves the cache set even though the login is then reported as failed.
                    AppGlobalDataSingletonCache.getInstance().setUserInfo(object.getData());
                    LogUtil.e(LogUtil.LOGIN, "登陆成功：" + json);
                    Timber.d("%s|登陆成功：%s", LogUtil.getThreadName(), json);
                    // An empty token stops here, before any LoginLogic save or IM login runs.
                    if (TextUtils.isEmpty(object.getData().getToken())) {
                        Toaster.d("登录失败");
                        return;
                    }
                    // Saves the IM token, the API token, the id as a string (e.g. id 42 becomes
                    // "42") and the full JSON, all before the IM login starts.
                    LoginLogic.saveUserLoginIMToken(object.getData().getImToken());
                    LoginLogic.saveUserLoginToken(object.getData().getToken());
                    LoginLogic.saveUserID(String.valueOf(object.getData().getId()));
                    LoginLogic.saveUserLoginInfo(json); //保存用户信息
                    // The IM login takes the callback first, then the user id as a string and the
                    // IM token; both outcomes are only logged and show nothing in the UI.
                    OpenIMClient.getInstance().login(new OnBase<String>() {
                        @Override
                        public void onError(int code, String error) {
                            ModelHelpers.logConcatenated(code, "登录失败|", "|", error, LogUtil.IM);
                        }

                        @Override
                        public void onSuccess(String data) {
                            ModelHelpers.logValue("登录成功|", data, LogUtil.IM);
                        }
                    }, String.valueOf(object.getData().getId()), object.getData().getImToken());
                } else {
                    if (TextUtils.isEmpty(object.getMessage())) {
                        Toaster.d("登录失败");
                    } else {
                        Toaster.d(object.getMessage());
                    }
                }
            }
        });
    }

    @Override
    public void initView() {
        // Each of these nine ids has a branch in the renamed click body; an id added here without
        // a branch there would be clicked to no effect.
        setOnClickListener(R.id.btn_login_phone,
                R.id.btn_login_phone2,
                R.id.btn_login_logout,
                R.id.btn_register_phone,
                R.id.btn_usee_info,
                R.id.btn_login_google,
                R.id.btn_exit_google,
                R.id.btn_login_facebook,
                R.id.btn_exit_facebook);
    }

    /**
     * Google 第三方登录
     */
    private void loginGoogle(Context context) {
        // A new CredentialManager is made on each call and kept in the field so loginGoogleOut can
        // clear its state later.
        credentialManager = CredentialManager.Companion.create(context);
        // Uses the request and cancellation signal from initGoogleLogin; both callbacks run on a
        // new single-thread executor, so handleGoogleSignIn runs off the main thread.
        credentialManager.getCredentialAsync(context,
                request,
                cancellationSignal,
                Executors.newSingleThreadExecutor(),
                new CredentialManagerCallback<GetCredentialResponse, GetCredentialException>() {
                    @Override
                    public void onResult(final GetCredentialResponse result) {
                        handleGoogleSignIn(result);

                    }

                    @Override
                    public void onError(GetCredentialException throwable) {
                        Toaster.d("Google登录失败");
                        LogUtil.e(LogUtil.LOGIN, "Google登录失败:");
                        throwable.printStackTrace();
                    }
                });

    }

    /**
     * Google 第三方退出登录
     */
    private void loginGoogleOut() {
        ClearCredentialStateRequest clearCredentialStateRequest = new ClearCredentialStateRequest();
        // This local signal hides the field and is never cancelled here, so its listener runs only
        // if something else cancels it.
        CancellationSignal cancellationSignal = new CancellationSignal();
        cancellationSignal.setOnCancelListener(new CancellationSignal.OnCancelListener() {
            @Override
            public void onCancel() {
                LogUtil.e(LogUtil.LOGIN, "GoogleLoginOut onCancel");
            }
        });
        // Skipped when no Google login was attempted in this instance or after onDestroy has
        // cleared the manager; clear errors are ignored.
        if (credentialManager != null) {
            credentialManager.clearCredentialStateAsync(clearCredentialStateRequest, cancellationSignal, Executors.newSingleThreadExecutor(), new CredentialManagerCallback<Void, ClearCredentialException>() {
                @Override
                public void onResult(Void result) {
                    LogUtil.e(LogUtil.LOGIN, "GoogleLoginOut onSuccess");
                }

                @Override
                public void onError(ClearCredentialException e) {

                }
            });
        }
    }


    private void clearUserInfo() {
        LoginLogic.clearUserInfo();
    }

    @Override
    public void initData() {
        // Sets up the Google request objects that any later loginGoogle call depends on.
        initGoogleLogin();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops a credential request still in flight that holds this signal; the
        // isCanceled check avoids cancelling twice.
        if (cancellationSignal != null && !cancellationSignal.isCanceled()) {
            cancellationSignal.cancel();
        }
        // All three Google fields are dropped together, so a later loginGoogleOut finds no manager
        // and does nothing.
        cancellationSignal = null;
        credentialManager = null;
        request = null;
    }

    @Override
    public void onRightClick(TitleBar titleBar) {

    }

    @Override
    public void onTitleClick(TitleBar titleBar) {

    }

    /**
     * 初始化Google登录
     */
    private void initGoogleLogin() {
        // Offers every Google account on the device rather than only ones already authorised, lets
        // the system pick one on its own when it can, and asks for an ID token issued to the given
        // server client id.
        googleldOption =
                new GetGoogleIdOption.Builder()
                        .setFilterByAuthorizedAccounts(false)
                        .setAutoSelectEnabled(true)
                        .setServerClientId("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")
                        .build();

        // Define a GetCredentialRequest to access the credential.
        request = new GetCredentialRequest
                .Builder()
                .addCredentialOption(googleldOption)
                .build();
        // Cancellation signal for the credential request.
        cancellationSignal = new CancellationSignal();
        // The listener is empty; cancellation only matters through the signal being passed to
        // getCredentialAsync.
        cancellationSignal.setOnCancelListener(new CancellationSignal.OnCancelListener() {
            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * 使用Google 第三方登录 id token去登录
     *
     * @param idToken
     */
    private void googleIDTokenToLogin(String idToken, String remCode) {
        // The invite code is optional: a null or empty code skips the check, and any other code
        // must be exactly 8 characters, so "INVITE01" passes while "ABC" toasts and returns
        // without sending a request.
        if (!TextUtils.isEmpty(remCode)) {
            if (remCode.length() != 8) {
                Toaster.d("请输入正确的邀请码");
                return;
            }
        }

        // Sends the Google ID token and invite code to GoogleLoginAPi; on code 200 with data
        // present the user JSON is only logged, and nothing is cached or saved.
        final PostRequest postRequest = EasyHttp.post(this);
        ((PostRequest) postRequest.api(new GoogleLoginAPi()
                .setIdToken(idToken)
                .setRemcode(remCode)
        )).request(new HttpCallbackProxy<HttpData<PhoneLoginAPi.Bean>>(this) {
            @Override
            public void onHttpFail(Throwable throwable) {
                super.onHttpFail(throwable);
                throwable.printStackTrace();
                Toaster.d("注册失败");
            }

            @Override
            public void onHttpSuccess(HttpData<PhoneLoginAPi.Bean> object) {
                if (object == null) {
                    Toaster.d("注册失败");
                    return;
                }
                if (object.getCode() == 200 && object.getData() != null) {
                    String json = GsonUtils.toJson(object.getData());
                    LogUtil.e(LogUtil.LOGIN, "注册成功：" + json);
                    Timber.d("%s|注册成功：%s", LogUtil.getThreadName(), json);
                } else {
                    if (TextUtils.isEmpty(object.getMessage())) {
                        Toaster.d("注册失败");
                    } else {
                        Toaster.d(object.getMessage());
                    }
                }
            }
        });
    }

    /**
     * 处理Google登录获得的信息
     *
     * @param result
     */
    private void handleGoogleSignIn(GetCredentialResponse result) {
        // Handle the successfully returned credential.
        Credential credential = result.getCredential();
        // Checks the credential type: passkey and password credentials are only logged, and only a
        // CustomCredential of the Google ID token type goes on to the backend.
        if (credential instanceof PublicKeyCredential) {
            String responseJson = ((PublicKeyCredential) credential).getAuthenticationResponseJson();
            ModelHelpers.logValue("PublicKeyCredential:", responseJson, LogUtil.LOGIN);
        } else if (credential instanceof PasswordCredential) {
            String username = ((PasswordCredential) credential).getId();
            LogUtil.e(LogUtil.LOGIN, "PasswordCredential userName:" + username);
        } else if (credential instanceof CustomCredential) {
            if (GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL.equals(credential.getType())) {
                // Parses the custom credential's data bundle into the typed Google ID token
                // credential.
                GoogleIdTokenCredential googleIdTokenCredential = GoogleIdTokenCredential.Companion.createFrom(((CustomCredential) credential).getData());
                try {
                    // Given an empty value first, then overwritten before use; it is the only
                    // field sent to the backend.
                    String idToken = "";

                    // The profile fields collected below go only into this JSON, which is logged
                    // and then thrown away.
                    JSONObject jsonObject = new JSONObject();

                    idToken = googleIdTokenCredential.getIdToken();

                    String displayName = googleIdTokenCredential.getDisplayName();

                    String familyName = googleIdTokenCredential.getFamilyName();
                    String givenName = googleIdTokenCredential.getGivenName();
                    String phoneNumber = googleIdTokenCredential.getPhoneNumber();
                    String id1 = googleIdTokenCredential.getId();
                    // String.valueOf turns a missing picture Uri into the text "null" rather than
                    // throwing.
                    String profilePictureUri = String.valueOf(googleIdTokenCredential.getProfilePictureUri());
                    String type = googleIdTokenCredential.getType();
                    String data = String.valueOf(googleIdTokenCredential.getData());

                    jsonObject.put("id", id1);
                    jsonObject.put("displayName", displayName);
                    jsonObject.put("familyName", familyName);
                    jsonObject.put("givenName", givenName);
                    jsonObject.put("phoneNumber", phoneNumber);
                    jsonObject.put("profilePictureUri", profilePictureUri);
                    jsonObject.put("type", type);
                    jsonObject.put("data", data);

                    LogUtil.e(LogUtil.LOGIN, "google 用户信息：" + jsonObject.toString());
                    // Sends the fixed 8-character invite code, which passes googleIDTokenToLogin's
                    // length check.
                    googleIDTokenToLogin(idToken, "INVITE01");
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

    /**
     * 三方登录获取的数据
     *
     * @param openId      用户id
     * @param nickname    昵称
     * @param accessToken
     * @param email       邮箱
     * @param avatarUrl   头像地址
     */
    private void threePartyLogin(String openId, String nickname, String accessToken, String email, String avatarUrl) {

    }

    /**
     * 获取 Facebook 用户信息
     */
    private void getUserInfoByFacebook(AccessToken accessToken) {
        // The user id is read now, before the async request, and the callback closes over it.
        String userId = accessToken.getUserId();
        LogUtil.e(LogUtil.LOGIN, "AccessToken 用户信息：" + accessToken.toString());
        try {
            // Exceptions while serialising the token are only printed, so the Graph request below
            // still goes out.
            LogUtil.e(LogUtil.LOGIN, "AccessToken 用户信息：" + accessToken.toJSONObject$facebook_core_release().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Asks the Graph API for the token owner's profile; the callback gets the parsed JSON, or
        // null, along with the raw response.
        GraphRequest request = GraphRequest.newMeRequest(
                accessToken,
                (object, response) -> {
                    handleFacebookUserInfo(userId, object, response);
                });
        request.executeAsync();
    }

    /**
     * Static, so it touches no activity state; a null profile and any exception both end in the
     * same failure toast.
     */
    private static void handleFacebookUserInfo(String userId, JSONObject object, GraphResponse response) {
        try {
            if (object != null) {
                LogUtil.e(LogUtil.LOGIN, "facebook 用户信息：" + object.toString());
                // Round-trips the JSON text through bytes in the default charset before logging it
                // a second time.
                LogUtil.e(LogUtil.LOGIN, "facebook 用户信息：" + ConvertUtils.bytes2String(object.toString().getBytes()));

                // optString returns an empty string, not null, when a key is missing, so id and
                // name are never null.
                String id = object.optString("id");
                String name = object.optString("name");
                String profilePictureUrl = "";
                if (TextUtils.isEmpty(id)) {

                }

                // The picture URL is nested as picture.data.url; a missing or empty object at
                // either level leaves profilePictureUrl as the empty string.
                JSONObject picture = object.optJSONObject("picture");
                if (picture != null && picture.length() > 0) {
                    JSONObject data = picture.optJSONObject("data");
                    if (data != null && data.length() > 0) {
                        profilePictureUrl = data.optString("url");
                    }
                }

            } else {
                // A null profile object shows the failure toast and nothing further is done.
                Toaster.d("获取用户信息失败");
            }

        } catch (Exception e) {
            e.printStackTrace();
            Toaster.d("获取用户信息失败");
        }
    }
}
