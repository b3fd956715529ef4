// The back-end server stand-in (stub.backend): friends, user look-ups, search and system notices.
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * user/myFriendList, user/getInfByUserId(s), user/searchByImCode, user/getUserIdByRemCode,
 * user/getUserByPhone and user/getSystemAnnouncement. Friendships live on the IM server; what a
 * user shows of phone and online state follows their privacy settings (0 everyone, 1 friends,
 * 2 nobody).
 */
final class SocialApi {
    private SocialApi() {
    }

    static void register(Map<String, BackendServer.Endpoint> r) {
        r.put("user/myFriendList", SocialApi::friendList);
        r.put("user/getInfByUserId", SocialApi::userInfo);
        r.put("user/getInfByUserIds", SocialApi::usersInfo);
        r.put("user/searchByImCode", SocialApi::search);
        r.put("user/getUserIdByRemCode", SocialApi::byRemcode);
        r.put("user/getUserByPhone", SocialApi::byPhones);
        r.put("user/getSystemAnnouncement", SocialApi::announcements);
    }

    /** Whether the viewer may see what the owner's setting (0 everyone, 1 friends, 2 nobody) guards. */
    static boolean allowed(int setting, Store.User viewer, Store.User owner) {
        if (viewer != null && viewer.id == owner.id) {
            return true;
        }
        return setting == 0 || (setting == 1 && viewer != null && ImBridge.friends(owner.id, viewer.id));
    }

    /** The owner's EX as the viewer may see it. */
    static JsonObject exFor(Store.User viewer, Store.User owner) {
        JsonObject ex = Views.userEx(owner);
        if (allowed(owner.privacy[0], viewer, owner)) {
            ex.addProperty("phone", owner.phone);
        } else {
            ex.remove("phone");
        }
        return ex;
    }

    private static Store.User target(Store s, long id) {
        Store.User u = s.user(id);
        if (u == null) {
            throw new Call.Fail(Call.Fail.NOT_FOUND, "This user does not exist");
        }
        return u;
    }

    private static JsonElement friendList(Store s, Call c) {
        Store.User me = c.me();
        List<JsonObject> records = new ArrayList<>();
        for (long id : ImBridge.friendIds(me.id)) {
            Store.User f = s.user(id);
            records.add(Call.obj("friend_user_id", String.valueOf(id), "owner_user_id", me.imID(),
                    "ex", f == null ? "{}" : exFor(me, f).toString()));
        }
        return Call.page(records, c.pageNum(), c.pageSize());
    }

    private static JsonElement userInfo(Store s, Call c) {
        Store.User me = c.me();
        Store.User u = target(s, c.num("userID"));
        return Call.obj("faceURL", u.avatar, "nickname", u.nickname, "userID", u.id, "ex", exFor(me, u));
    }

    private static JsonElement usersInfo(Store s, Call c) {
        Store.User me = c.me();
        JsonArray list = new JsonArray();
        for (long id : c.ids("userIDs")) {
            Store.User u = s.user(id);
            if (u == null) {
                continue;
            }
            boolean phone = allowed(u.privacy[0], me, u);
            list.add(Call.obj("area", u.area, "canWeChat", u.privacy[3],
                    "ex", Call.obj("canDelete", false, "canEdit", false, "canEntry", false, "canKick", false,
                            "canMute", false, "canNotice", false, "canPin", false),
                    "faceURL", u.avatar, "lookOnline", u.privacy[2], "lookPhone", u.privacy[0],
                    "muteEndTime", 0, "nickname", u.nickname, "phone", phone ? u.phone : "", "role", 0,
                    "userID", u.id, "vip", u.vip, "originalVip", u.originalVip,
                    "isOnline", allowed(u.privacy[2], me, u) && ImBridge.online(u.id),
                    "isOnlineVersion", true, "isMyFriend", ImBridge.friends(me.id, u.id)));
        }
        return list;
    }

    /** Users whose username contains the keyword, or whose phone is the keyword. */
    private static JsonElement search(Store s, Call c) {
        Store.User me = c.me();
        String keyword = c.text("imCode").toLowerCase(Locale.ROOT);
        if (keyword.isEmpty()) {
            throw new Call.Fail(Call.Fail.PARAM, "Please enter a username");
        }
        JsonArray list = new JsonArray();
        for (Store.User u : s.users.values()) {
            if (u.deleted || u.system || u.id == me.id) {
                continue;
            }
            boolean byPhone = !u.phone.isEmpty() && u.phone.equals(keyword) && u.privacy[0] != 2;
            if (u.imCode.toLowerCase(Locale.ROOT).contains(keyword) || byPhone) {
                list.add(Call.obj("avatorimg", u.avatar, "canWeChat", u.privacy[3], "id", u.id, "imCode", u.imCode,
                        "lookOnline", u.privacy[2], "lookPhone", u.privacy[0], "nickname", u.nickname,
                        "phone", allowed(u.privacy[0], me, u) ? u.phone : "", "remcode", u.remcode));
            }
        }
        return list;
    }

    private static JsonElement byRemcode(Store s, Call c) {
        c.me();
        Store.User u = s.userByRemcode(c.text("remCode"));
        if (u == null) {
            throw new Call.Fail(Call.Fail.NOT_FOUND, "No user has this invitation code");
        }
        return Call.obj("userID", u.id);
    }

    /** Address-book numbers of registered users (number alone, with the area code, or with a 0). */
    private static JsonElement byPhones(Store s, Call c) {
        Store.User me = c.me();
        JsonArray list = new JsonArray();
        for (String given : c.list("phoneArr")) {
            String digits = given.replaceAll("[^0-9]", "");
            for (Store.User u : s.users.values()) {
                if (u.deleted || u.phone.isEmpty() || u.id == me.id || u.privacy[0] == 2) {
                    continue;
                }
                if (digits.equals(u.phone) || digits.equals(u.area + u.phone) || digits.equals("0" + u.phone)) {
                    list.add(Call.obj("userId", String.valueOf(u.id), "phone", given));
                    break;
                }
            }
        }
        return list;
    }

    private static JsonElement announcements(Store s, Call c) {
        Store.User me = c.me();
        long after = 0;
        try {
            after = Long.parseLong(c.text("timeStr"));
        } catch (NumberFormatException ignored) {
            // no time: all notices
        }
        JsonArray list = new JsonArray();
        for (Store.Notice n : s.notices) {
            if ((n.userId == 0 || n.userId == me.id) && n.time > after) {
                list.add(Call.obj("clientMsgID", n.id, "sysNotificationConten", n.content,
                        "sysNotificationTitle", n.title, "timeStr", String.valueOf(n.time), "type", n.type));
            }
        }
        return list;
    }

    /** Stores a notice (userId 0: everyone) and sends the admin message of its type (90/91). */
    static int publishNotice(Store s, long userId, String title, String content, int type) {
        Store.Notice n = new Store.Notice();
        n.id = ++s.noticeSeq;
        n.userId = userId;
        n.title = title;
        n.content = content;
        n.type = type;
        n.time = s.now();
        s.notices.add(n);
        JsonObject ex = Call.obj("type", type, "sysNotificationTitle", title, "sysNotificationConten", content,
                "timeStr", String.valueOf(n.time));
        for (Store.User u : new ArrayList<>(s.users.values())) {
            if (!u.deleted && !u.system && (userId == 0 || u.id == userId)) {
                ImBridge.ensure(u);
                ImBridge.adminNotice(u.id, ex);
            }
        }
        return n.id;
    }
}
