// The back-end server stand-in (stub.backend): bootstrap, accounts, sign-in, profile and security.
package stub.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import stub.im.ImServer;

/**
 * initialize, sendCode, login, register, auth/google|facebook|zalo, and the user/* endpoints of the
 * account itself: inf, logout, tokens, profile, passwords, phone binding, privacy, coupon setting,
 * deletion.
 */
final class AccountApi {
    private static final String[] AREAS = {"+84", "+63", "+86", "+1"};
    private static final int CODE_SECONDS = 60;

    private AccountApi() {
    }

    static void register(Map<String, BackendServer.Endpoint> r) {
        r.put("initialize", AccountApi::initialize);
        r.put("sendCode", AccountApi::sendCode);
        r.put("login", AccountApi::login);
        r.put("register", AccountApi::registerUser);
        r.put("auth/google", (s, c) -> thirdParty(s, c, "google", c.text("idToken")));
        r.put("auth/facebook", (s, c) -> thirdParty(s, c, "facebook", c.text("idToken")));
        r.put("auth/zalo", (s, c) -> thirdParty(s, c, "zalo", c.text("code")));
        r.put("user/logout", AccountApi::logout);
        r.put("user/inf", (s, c) -> Views.userBean(s, c.me(), token(c)));
        r.put("user/refreshImToken", AccountApi::refreshImToken);
        r.put("user/getH5Token", AccountApi::h5Token);
        r.put("user/exceptionSub", (s, c) -> {
            s.exceptionReports.add(c.text("deviceID") + ": " + c.text("exceptionStr"));
            return Call.success("Received");
        });
        r.put("user/deleteUser", AccountApi::deleteUser);
        r.put("user/changeUserInf", AccountApi::changeUserInf);
        r.put("user/modifyInfo", AccountApi::modifyInfo);
        r.put("user/changeImCode", AccountApi::changeImCode);
        r.put("user/changePassWord", AccountApi::changePassword);
        r.put("user/changeTransPassWord", AccountApi::changePayPassword);
        r.put("user/bindingPhone", AccountApi::bindPhone);
        r.put("user/changePrivacy", AccountApi::changePrivacy);
        r.put("user/changeUseCoupon", AccountApi::changeUseCoupon);
        r.put("user/openVip", (s, c) -> {
            c.me();
            throw new Call.Fail(Call.Fail.STATE, "VIP is opened on the VIP page");
        });
    }

    // ---------------------------------------------------------------- helpers

    /** The area code as digits only: "+84" and "84" give "84". */
    static String area(String area) {
        return area == null ? "" : area.replaceAll("[^0-9]", "");
    }

    static String codeKey(String area, String phone, int type) {
        return area + "|" + phone + "|" + type;
    }

    private static String token(Call c) {
        String t = c.header("authorization");
        return t.startsWith("Bearer ") ? t.substring(7) : t;
    }

    static Store.User createUser(Store s, String area, String phone, String password, String nickname) {
        String a = area(area);
        if (s.userByPhone(a, phone) != null) {
            throw new IllegalArgumentException("phone " + phone + " already registered");
        }
        Store.User u = s.newUser();
        u.area = a;
        u.phone = phone == null ? "" : phone;
        u.password = password == null ? "" : password;
        if (nickname != null && !nickname.isEmpty()) {
            u.nickname = nickname;
        }
        ImBridge.ensure(u);
        return u;
    }

    /** Checks and uses up the code sendCode made; code 1003 when wrong or expired. */
    private static void useCode(Store s, String area, String phone, int type, String code) {
        Store.Code sent = s.codes.get(codeKey(area, phone, type));
        if (code.isEmpty()) {
            throw new Call.Fail(Call.Fail.PARAM, "Please enter the verification code");
        }
        if (sent == null || !sent.code.equals(code) || sent.expiresAt < s.now()) {
            throw new Call.Fail(Call.Fail.DENIED, "The verification code is wrong or has expired");
        }
        s.codes.remove(codeKey(area, phone, type));
    }

    private static void checkPhone(Store s, String phone) {
        if (phone.isEmpty() || !phone.matches("[0-9]+")) {
            throw new Call.Fail(Call.Fail.PARAM, "Please enter a valid phone number");
        }
        if (s.phoneValidate == 1 && (phone.length() < 8 || phone.length() > 13)) {
            throw new Call.Fail(Call.Fail.PARAM, "The phone number must have 8 to 13 digits");
        }
    }

    /** A new password with its confirmation; null when the password is not being changed. */
    private static String newPassword(Call c, String key, String confirmKey, String what) {
        String p = c.text(key);
        if (p.isEmpty()) {
            return null;
        }
        if (!p.equals(c.text(confirmKey))) {
            throw new Call.Fail(Call.Fail.PARAM, "The two " + what + " entries do not match");
        }
        if (p.length() < 6) {
            throw new Call.Fail(Call.Fail.PARAM, "The " + what + " must have at least 6 characters");
        }
        return p;
    }

    private static JsonObject signedIn(Store s, Store.User u, Call c) {
        if (!c.text("deviceID").isEmpty()) {
            u.deviceId = c.text("deviceID");
        }
        ImBridge.signIn(s, u);
        JsonObject bean = Views.userBean(s, u, s.issueToken(u));
        u.justSignedUp = false;
        return bean;
    }

    /** The inviter of an invitation code (0 when none is given); code 1002 for an unknown one. */
    private static long inviter(Store s, String remcode) {
        if (remcode == null || remcode.trim().isEmpty()) {
            return 0;
        }
        Store.User inviter = s.userByRemcode(remcode.trim());
        if (inviter == null || inviter.system) {
            throw new Call.Fail(Call.Fail.PARAM, "The invitation code is not valid");
        }
        return inviter.id;
    }

    // ---------------------------------------------------------------- bootstrap

    private static JsonElement initialize(Store s, Call c) {
        String domain = BackendServer.getAddress();
        return Call.obj(
                "links", List.of(),
                "apiDomain", domain,
                "domain", domain,
                "h5Domain", domain,
                "h5InternalDomain", domain,
                "androidStoreUrl", "https://play.google.com/store/apps/details?id=com.gardera.daxin",
                "status", s.status,
                "phoneValidate", s.phoneValidate,
                "zaloSwitch", 0,
                "facebookSwitch", 1,
                "googleSwitch", 1,
                "showTask", 1,
                "lynx", s.lynx,
                "newbieGuide", s.newbieGuide,
                "giftAmount", 0,
                "robotValidate", s.robotValidate,
                "rechargeTips", 0,
                "games", BackendServer.games(),
                "groupMembers", List.of(Views.DEFAULT_GROUP_MEMBERS, 200, Views.MAX_GROUP_MEMBERS),
                "areaArr", List.of(AREAS),
                "groupAmountArr", List.of(1000, 2000, 5000, 10000),
                "versionInf", Call.obj("forceUpdate", s.forceUpdate, "updateContent", s.updateContent,
                        "version", s.latestVersion));
    }

    private static JsonElement sendCode(Store s, Call c) {
        String area = area(c.str("area"));
        String phone = c.text("phone");
        int type = c.integer("type");
        if (area.isEmpty()) {
            throw new Call.Fail(Call.Fail.PARAM, "Please choose an area code");
        }
        checkPhone(s, phone);
        if (s.robotValidate == 1 && c.text("token").isEmpty()) {
            throw new Call.Fail(Call.Fail.DENIED, "Please complete the security check first");
        }
        Store.User owner = s.userByPhone(area, phone);
        switch (type) {
            case 1:
                if (owner == null) {
                    throw new Call.Fail(Call.Fail.NOT_FOUND, "This phone number is not registered");
                }
                break;
            case 2:
                if (owner != null) {
                    throw new Call.Fail(Call.Fail.CONFLICT, "This phone number is already registered");
                }
                break;
            case 3:
                if (owner != null && (c.user == null || owner.id != c.user.id)) {
                    throw new Call.Fail(Call.Fail.CONFLICT, "This phone number is bound to another account");
                }
                break;
            case 4:
                if (owner == null || owner.id != c.me().id) {
                    throw new Call.Fail(Call.Fail.DENIED, "Use the phone number bound to your account");
                }
                break;
            default:
                throw new Call.Fail(Call.Fail.PARAM, "Unknown code type " + type);
        }
        Store.Code code = new Store.Code();
        code.code = String.format("%06d", s.random.nextInt(1_000_000));
        code.expiresAt = s.now() + Store.CODE_LIFETIME;
        s.codes.put(codeKey(area, phone, type), code);
        return Call.obj("code", code.code, "seconds", CODE_SECONDS);
    }

    private static JsonElement login(Store s, Call c) {
        String phone = c.text("phone");
        String password = c.text("passWord");
        String code = c.text("code");
        if (phone.isEmpty() && password.isEmpty() && code.isEmpty()) {
            // the app's "refresh my info" call
            return Views.userBean(s, c.me(), token(c));
        }
        String area = area(c.str("area"));
        Store.User u = s.userByPhone(area, phone);
        int type = c.integer("type");
        if (type == 1) {
            if (u == null || u.password.isEmpty() || !u.password.equals(password)) {
                throw new Call.Fail(Call.Fail.DENIED, "Wrong phone number or password");
            }
        } else if (type == 2) {
            if (u == null) {
                throw new Call.Fail(Call.Fail.NOT_FOUND, "This phone number is not registered");
            }
            useCode(s, area, phone, 1, code);
        } else {
            throw new Call.Fail(Call.Fail.PARAM, "Unknown login type " + type);
        }
        return signedIn(s, u, c);
    }

    private static JsonElement registerUser(Store s, Call c) {
        String area = area(c.str("area"));
        String phone = c.text("phone");
        checkPhone(s, phone);
        if (s.userByPhone(area, phone) != null) {
            throw new Call.Fail(Call.Fail.CONFLICT, "This phone number is already registered");
        }
        long inviter = inviter(s, c.str("remcode"));
        useCode(s, area, phone, 2, c.text("code"));
        Store.User u = s.newUser();
        u.inviterId = inviter;
        u.area = area;
        u.phone = phone;
        if (!c.text("nickName").isEmpty()) {
            u.nickname = c.text("nickName");
        }
        u.avatar = c.text("avatorimg");
        u.justSignedUp = true;
        return signedIn(s, u, c);
    }

    /** Google, Facebook, Zalo: the token (or code) is the account's identity; a new one signs up. */
    private static JsonElement thirdParty(Store s, Call c, String provider, String identity) {
        if (identity.isEmpty()) {
            throw new Call.Fail(Call.Fail.PARAM, "Sign-in with " + provider + " failed");
        }
        String key = provider + ":" + identity;
        Store.User u = null;
        for (Store.User each : s.users.values()) {
            if (!each.deleted && key.equals(each.signInKey)) {
                u = each;
            }
        }
        if (u == null) {
            long inviter = inviter(s, c.str("remcode"));
            u = s.newUser();
            u.inviterId = inviter;
            u.signInKey = key;
            u.nickname = Character.toUpperCase(provider.charAt(0)) + provider.substring(1) + " user " + u.id;
            u.justSignedUp = true;
        }
        return signedIn(s, u, c);
    }

    private static JsonElement logout(Store s, Call c) {
        Store.User u = c.me();
        s.tokens.remove(token(c));
        return Views.userBean(s, u, "");
    }

    private static JsonElement refreshImToken(Store s, Call c) {
        Store.User u = c.me();
        ImBridge.ensure(u);
        u.imToken = ImServer.issueToken(u.imID());
        return Call.obj("imToken", u.imToken, "imExpireTime", 30 * 24 * 3600);
    }

    private static JsonElement h5Token(Store s, Call c) {
        Store.User u = c.me();
        String t = "h5" + UUID.randomUUID().toString().replace("-", "");
        s.h5Tokens.put(t, u.id);
        return Call.obj("h5Token", t);
    }

    private static JsonElement deleteUser(Store s, Call c) {
        Store.User u = c.me();
        u.deleted = true;
        s.dropTokens(u.id);
        return Call.success("Your account has been deleted");
    }

    // ---------------------------------------------------------------- profile

    private static void setImCode(Store s, Store.User u, String imCode) {
        if (!imCode.matches("[A-Za-z0-9_]{3,20}")) {
            throw new Call.Fail(Call.Fail.PARAM, "The username must have 3 to 20 letters, digits or _");
        }
        Store.User other = s.userByImCode(imCode);
        if (other != null && other.id != u.id) {
            throw new Call.Fail(Call.Fail.CONFLICT, "This username is taken");
        }
        u.imCode = imCode;
    }

    private static JsonElement changeUserInf(Store s, Call c) {
        Store.User u = c.me();
        String password = newPassword(c, "password", "agPassword", "password");
        String payPassword = newPassword(c, "transPassword", "agTransPassword", "payment password");
        if (!c.text("imCode").isEmpty()) {
            setImCode(s, u, c.text("imCode"));
        }
        if (password != null) {
            u.password = password;
        }
        if (payPassword != null) {
            u.payPassword = payPassword;
        }
        if (c.str("avatorimg") != null) {
            u.avatar = c.text("avatorimg");
        }
        if (!c.text("nickName").isEmpty()) {
            u.nickname = c.text("nickName");
        }
        ImBridge.sync(u);
        return Call.success("Saved");
    }

    private static JsonElement modifyInfo(Store s, Call c) {
        Store.User u = c.me();
        if (c.str("avatorimg") != null) {
            u.avatar = c.text("avatorimg");
        }
        if (c.str("nickName") != null) {
            if (c.text("nickName").isEmpty()) {
                throw new Call.Fail(Call.Fail.PARAM, "The nickname cannot be empty");
            }
            u.nickname = c.text("nickName");
        }
        if (c.str("firstName") != null) {
            u.firstName = c.text("firstName");
        }
        if (c.str("surname") != null) {
            u.surname = c.text("surname");
        }
        ImBridge.sync(u);
        return Call.success("Saved");
    }

    private static JsonElement changeImCode(Store s, Call c) {
        Store.User u = c.me();
        setImCode(s, u, c.text("imCode"));
        ImBridge.sync(u);
        return Call.success("Username changed");
    }

    private static JsonElement changePassword(Store s, Call c) {
        Store.User u = c.me();
        String p = newPassword(c, "password", "agPassword", "password");
        if (p == null) {
            throw new Call.Fail(Call.Fail.PARAM, "Please enter the new password");
        }
        u.password = p;
        return Call.success("Password changed");
    }

    /** type 1: first payment password; type 2: change with the SMS code (sendCode type 4). */
    private static JsonElement changePayPassword(Store s, Call c) {
        Store.User u = c.me();
        String p = newPassword(c, "password", "agPassword", "payment password");
        if (p == null) {
            throw new Call.Fail(Call.Fail.PARAM, "Please enter the payment password");
        }
        if (c.integer("type") == 2 || u.hasPayPassword()) {
            if (u.phone.isEmpty()) {
                throw new Call.Fail(Call.Fail.STATE, "Bind a phone number first");
            }
            useCode(s, u.area, u.phone, 4, c.text("code"));
        }
        u.payPassword = p;
        return Call.success("Payment password set");
    }

    private static JsonElement bindPhone(Store s, Call c) {
        Store.User u = c.me();
        String area = area(c.str("area"));
        String phone = c.text("phone");
        checkPhone(s, phone);
        Store.User owner = s.userByPhone(area, phone);
        if (owner != null && owner.id != u.id) {
            throw new Call.Fail(Call.Fail.CONFLICT, "This phone number is bound to another account");
        }
        String password = newPassword(c, "password", "agPassword", "password");
        String payPassword = newPassword(c, "transPassword", "agTransPassword", "payment password");
        useCode(s, area, phone, 3, c.text("code"));
        u.area = area;
        u.phone = phone;
        if (password != null) {
            u.password = password;
        }
        if (payPassword != null) {
            u.payPassword = payPassword;
        }
        ImBridge.sync(u);
        return Call.success("Phone number bound");
    }

    /** The app's privacyType (0 phone, 1 online status, 2 who can chat) to the index of Store.User.privacy. */
    private static final int[] PRIVACY_INDEX = {0, 2, 3};

    private static JsonElement changePrivacy(Store s, Call c) {
        Store.User u = c.me();
        int type = c.integer("privacyType");
        int status = c.integer("privacyStatus");
        if (type < 0 || type >= PRIVACY_INDEX.length || status < 0 || status > 2) {
            throw new Call.Fail(Call.Fail.PARAM, "Unknown privacy setting");
        }
        u.privacy[PRIVACY_INDEX[type]] = status;
        ImBridge.sync(u);
        return Call.success("Saved");
    }

    private static JsonElement changeUseCoupon(Store s, Call c) {
        Store.User u = c.me();
        int status = c.integer("status");
        if (status != 1 && status != 2) {
            throw new Call.Fail(Call.Fail.PARAM, "Unknown setting");
        }
        u.useCoupon = status;
        return Call.success("Saved");
    }
}
