/*
 * Checks Google and Facebook sign-in from the login screen. For Google, a proxy is registered as
 * the Credential Manager binder service, and it either delivers a Google ID token credential or
 * reports an error. For Facebook, the login activity's result is built by hand and returned, while
 * an https handler for the whole process serves the Graph /me request. Each successful test ends
 * on the main screen, with the IM server connected as the stored user and a nickname taken from
 * the provider's name.
 */
package com.gardera.daxin.ui_im.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.credentials.ICredentialManager;
import android.credentials.IGetCredentialCallback;
import android.os.Bundle;
import android.os.IInterface;
import android.webkit.WebView;


import com.blankj.utilcode.util.SPUtils;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.login.LoginClient;
import com.gardera.daxin.AppHost;
import com.gardera.daxin.AppTest;
import com.gardera.daxin.R;
import com.gardera.daxin.ui_im.activity.MainActivity;
import com.gardera.daxin.ui_im.logic.LoginLogic;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.Date;

import stub.backend.BackendServer;
import stub.im.ImServer;

/**
 * Google and Facebook sign-in from the login screen. The host answers where the sign-in services would:
 * a credential provider of the device hands the Google ID token, the Facebook login activity returns its token, and
 * the Graph API's /me is answered on this machine.
 */
public class ThirdPartyLoginTest extends AppTest {

    /**
     * The device's Credential Manager service: the user picks a Google account and the service answers with its ID
     * token (the account picker and the provider behind it are the host's part).
     */
    private static void credentialServiceAnswers(String idToken) {
        GoogleIdTokenCredential google = new GoogleIdTokenCredential.Builder()
                .setId("ann@example.com").setIdToken(idToken).setDisplayName("Ann").build();
        // Dynamic proxy for the binder interface. Only executeGetCredential acts: it calls the
        // callback in args[1] at once with the credential's type and data. Every other method
        // returns null.
        Object service = Proxy.newProxyInstance(ICredentialManager.class.getClassLoader(),
                new Class<?>[]{ICredentialManager.class}, (proxy, method, args) -> {
                    if (method.getName().equals("executeGetCredential")) {
                        ((IGetCredentialCallback) args[1]).onResponse(new android.credentials.GetCredentialResponse(
                                new android.credentials.Credential(google.getType(), google.getData())));
                    }
                    return null;
                });
        // Registered under CREDENTIAL_SERVICE, so the app's Credential Manager lookups reach this
        // proxy.
        ShadowServiceManager.addBinderService(Context.CREDENTIAL_SERVICE, ICredentialManager.class, (IInterface) service);
    }

    /** The device's Credential Manager service fails with an error of no known kind. */
    private static void credentialServiceFails() {
        // Same proxy shape, but the callback receives an error type string and a message.
        Object service = Proxy.newProxyInstance(ICredentialManager.class.getClassLoader(),
                new Class<?>[]{ICredentialManager.class}, (proxy, method, args) -> {
                    if (method.getName().equals("executeGetCredential")) {
                        ((IGetCredentialCallback) args[1]).onError(
                                "android.credentials.GetCredentialException.TYPE_UNKNOWN", "no provider answered");
                    }
                    return null;
                });
        ShadowServiceManager.addBinderService(Context.CREDENTIAL_SERVICE, ICredentialManager.class, (IInterface) service);
    }

    /**
     * URL.setURLStreamHandlerFactory may be called only once per JVM; a second call throws an
     * Error. The flag keeps later tests from calling it again.
     */
    private static boolean graphAnswered;

    /**
     * Answers the Graph API's /me for the token's user on this machine; the SDK's other Facebook requests find no
     * network (nothing leaves the machine), any other https request goes its way.
     */
    private static synchronized void answerGraphMe() throws IOException {
        if (graphAnswered) {
            return;
        }
        // Parsed before the factory is installed, so it keeps the default https handler. new
        // URL(plain, spec) reuses that handler, which sends requests to other hosts the ordinary
        // way.
        URL plain = new URL("https://localhost/");
        URLStreamHandler graph = new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL u) throws IOException {
                // Hosts ending in facebook.com get a connection that opens no socket. A path
                // ending in /me answers 200, and any other path fails with an IOException when its
                // response code is read.
                if (!u.getHost().endsWith("facebook.com")) {
                    return new URL(plain, u.toString()).openConnection();
                }
                boolean me = u.getPath().endsWith("/me");
                return new HttpURLConnection(u) {
                    @Override
                    public void connect() {
                    }

                    @Override
                    public void disconnect() {
                    }

                    @Override
                    public boolean usingProxy() {
                        return false;
                    }

                    @Override
                    public int getResponseCode() throws IOException {
                        if (!me) {
                            throw new IOException("no network here");
                        }
                        return 200;
                    }

                    @Override
                    public InputStream getInputStream() throws IOException {
                        // Raises the same IOException for any path other than /me before a body is
                        // built.
                        getResponseCode();
                        // The body carries the current access token's user ID, so the Graph user
                        // matches the token the test built.
                        String user = "{\"id\":\"" + AccessToken.getCurrentAccessToken().getUserId() + "\",\"name\":\"Ann\"}";
                        return new ByteArrayInputStream(user.getBytes(StandardCharsets.UTF_8));
                    }
                };
            }
        };
        // Returns null for every other protocol, which leaves its default handler in place.
        URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? graph : null);
        graphAnswered = true;
    }

    @Before
    public void setUp() {
        // Before each test, starts the servers, grants notifications and empties the SPUtils
        // preferences.
        AppHost.startServers();
        AppHost.allow(Manifest.permission.POST_NOTIFICATIONS);
        SPUtils.getInstance("").clear();
    }

    @After
    public void endRequests() {
        // After each test, AppHost stops its requests.
        AppHost.stopRequests();
    }

    /**
     * Launches the app and waits until getAreaList reports 4 entries before returning the screen.
     */
    private static IMLoginActivity loginScreen() {
        AppHost.launch();
        IMLoginActivity login = (IMLoginActivity) AppHost.follow();
        AppHost.runUntil(() -> IMLoginActivity.getAreaList(login).size() == 4);
        return login;
    }

    /**
     * Moves the clock 2 s ahead before clicking, but does not run the app afterwards.
     */
    private static void tap(Activity a, int id) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        a.findViewById(id).performClick();
    }

    /**
     * The credential arrives within the click. The app signs up, opens the main screen with an
     * "index" extra of 2 and connects to IM as the stored user. That user's nickname is "Google
     * user" plus its ID.
     */
    @Test
    public void googleSignInSignsUpAndReachesMainScreen() {
        credentialServiceAnswers("google-id-token-ann");
        IMLoginActivity login = loginScreen();
        tap(login, R.id.login_google_login_rl);
        Activity main = AppHost.follow();
        assertTrue(main instanceof MainActivity);
        assertEquals(2, main.getIntent().getIntExtra("index", -1));
        assertEquals(LoginLogic.getUserID(), ImServer.getConnectedUserID());
        assertEquals("Google user " + LoginLogic.getUserID(), ImServer.getUser(LoginLogic.getUserID()).getNickname());
    }

    /**
     * An error of unknown type leads to a dialog whose web view loads Google's accounts page; no
     * AndroidCaptchaInterface bridge may be attached to it.
     */
    @Test
    public void googlesOwnSignInPageOpensWithoutTheAppsBridge() {
        credentialServiceFails();
        IMLoginActivity login = loginScreen();
        // Clears earlier dialogs so the poll below only matches one the click opens.
        ShadowDialog.reset();
        tap(login, R.id.login_google_login_rl);
        assertTrue(AppHost.runUntil(() -> ShadowDialog.getLatestDialog() != null));
        WebView web = ShadowDialog.getLatestDialog().findViewById(R.id.wv_browser_view);
        assertTrue(AppHost.runUntil(() -> shadowOf(web).getLastLoadedUrl() != null));
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://accounts.google.com/"));
        assertNull(shadowOf(web).getJavascriptInterface("AndroidCaptchaInterface"));
    }

    @Test
    public void facebookLoginReachesMainScreen() throws IOException {
        answerGraphMe();
        IMLoginActivity login = loginScreen();
        tap(login, R.id.login_facebook_login_rl);
        // The Facebook SDK starts FacebookActivity for a result; its request is read from the
        // intent's bundle so the token can carry the requested permissions.
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        assertEquals("com.facebook.FacebookActivity", started.intent.getComponent().getClassName());
        LoginClient.Request request = started.intent.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        // Valid for an hour (3,600,000 ms) from now, issued for the app's own facebook_app_id.
        AccessToken token = new AccessToken("fb-token-ann", login.getString(R.string.facebook_app_id), "1234567",
                request.getPermissions(), Collections.emptySet(), Collections.emptySet(),
                AccessTokenSource.FACEBOOK_APPLICATION_WEB, new Date(System.currentTimeMillis() + 3_600_000L), new Date(), null);
        Bundle result = new Bundle();
        result.putParcelable("com.facebook.LoginFragment:Result", LoginClient.Result.createTokenResult(request, token));
        shadowOf(AppHost.application()).getNextStartedActivity(); // the Facebook screen, answered here
        // Returns the token result as if FacebookActivity had finished, which lets the SDK go on
        // to the Graph /me call.
        shadowOf(login).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtras(result));
        Activity main = AppHost.follow();
        assertTrue(main instanceof MainActivity);
        assertEquals(LoginLogic.getUserID(), ImServer.getConnectedUserID());
        // The nickname is "Facebook user" plus the new ID.
        assertEquals("Facebook user " + LoginLogic.getUserID(), ImServer.getUser(LoginLogic.getUserID()).getNickname());
    }
}
