// The back-end server stand-in (stub.backend): the JSON shapes the app reads for users and groups.
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** JSON views of the state in the shapes of the app's beans (keys = the beans' field names). */
final class Views {
    /** The amount options a user may give a new group (each "a,b,c" in minor units). */
    static final List<String> GROUP_AMOUNT_OPTIONS = List.of("1000,2000,5000", "2000,5000,10000", "5000,10000,20000");
    static final List<String> DICE_AMOUNT_OPTIONS = List.of("1000,2000,5000", "5000,10000,20000");
    static final int MAX_GROUP_MEMBERS = 500;
    /** The group size everyone may choose; only VIP members may choose larger ones (up to MAX_GROUP_MEMBERS). */
    static final int DEFAULT_GROUP_MEMBERS = 100;
    /** The auto-grab counts offered (AutoGrabDialog reads three). */
    static final String HOSTED_COUNTS = "10,20,50";

    private Views() {
    }

    /** The user's EX (ui_im/entity/EX) as other users and the IM profile see it. */
    static JsonObject userEx(Store.User u) {
        JsonObject ex = Call.obj("vip", u.vip, "originalVip", u.originalVip, "imcode", u.imCode,
                "remcode", u.remcode, "lookOnline", u.privacy[2], "lookPhone", u.privacy[0],
                "canWeChat", u.privacy[3], "area", u.area);
        if (u.privacy[0] == 0) {
            ex.addProperty("phone", u.phone);
        }
        if (u.id == Store.SERVICE_ID) {
            ex.add("customerInfo", Call.obj("isCustomer", true));
        }
        return ex;
    }

    static String userExJson(Store.User u) {
        return userEx(u).toString();
    }

    /** The sender part of a message EX: who sent it, with name, face and VIP. */
    static JsonObject senderEx(Store.User u, int type) {
        return Call.obj("type", type, "sendID", u.imID(), "senderNickname", u.nickname,
                "senderFaceURL", u.avatar, "vip", u.vip, "originalVip", u.originalVip);
    }

    /** The largest group the user may create. */
    static int maxGroupMembers(Store.User u) {
        return u.vip > 0 ? MAX_GROUP_MEMBERS : DEFAULT_GROUP_MEMBERS;
    }

    /** PhoneLoginAPi.Bean: the user object of login, register, auth/* and user/inf. */
    static JsonObject userBean(Store store, Store.User u, String token) {
        List<Store.Coupon> usable = new ArrayList<>();
        for (Store.Coupon c : store.coupons) {
            if (c.userId == u.id && c.status == 0) {
                usable.add(c);
            }
        }
        Map<String, JsonObject> byKind = new LinkedHashMap<>();
        for (Store.Coupon c : usable) {
            JsonObject rec = byKind.computeIfAbsent(c.type + "|" + c.amount, k -> Call.obj("title",
                    couponTitle(c.type), "couponCount", 0, "type", c.type, "amount", c.amount));
            rec.addProperty("couponCount", rec.get("couponCount").getAsInt() + 1);
        }
        Store.Custody task = null;
        for (Store.Custody t : store.custodies.values()) {
            if (t.userId == u.id && (t.status == 0 || t.status == 1)) {
                task = t;
            }
        }
        int credits = 0;
        for (Store.FundRecord r : store.fundRecords) {
            if (r.userId == u.id && r.type == Store.FUND_CREDIT) {
                credits++;
            }
        }
        JsonObject b = Call.obj(
                "token", token == null ? "" : token,
                "imToken", ImBridge.ensure(u),
                "imExpireTime", 0,
                "id", u.id,
                "isOpenVip", u.vip > 0 ? 1 : 0,
                "canWeChat", u.privacy[3],
                "customerHelps", ContentApi.helpTopics().toString(),
                "customerUserID", Store.SERVICE_ID,
                "dailyAnnouncement", store.dailyAnnouncement,
                "rewardAmount", "0",
                "couponRewardAmount", "0",
                "isRecharge", credits > 0 ? 1 : 0,
                "rechargeCount", credits,
                "targetAmount", "0",
                "processedAmount", "0",
                "minWithdraw", "0",
                "firstWithdrawReturn", "0",
                "multiple", "1",
                "maxReturn", BackendServer.gameConfig(1).get("maxReturn").getAsDouble(),
                "yearAmount", "0",
                "hostedNum", HOSTED_COUNTS,
                "minExclusiveAmount", String.valueOf(BackendServer.gameConfig(4).get("minAmount").getAsLong()),
                "checkInRewardAmount", "0",
                "incomeGift", "0",
                "remcode", u.remcode,
                "balance", String.valueOf(u.balance),
                "publicBalance", String.valueOf(u.balance),
                "privateBalance", (int) Math.min(Integer.MAX_VALUE, u.balance),
                "fullRefundBalance", String.valueOf(u.fullRefundBalance),
                "couponAmount", "0",
                "couponCount", String.valueOf(usable.size()),
                "couponArr", new ArrayList<>(byKind.values()),
                "area", u.area,
                "avatorimg", u.avatar,
                "contact", "",
                "contact1", "",
                "contact6", "",
                "contact7", "",
                "email", u.email,
                "firstName", u.firstName,
                "surname", u.surname,
                "groupMembers", maxGroupMembers(u),
                "imCode", u.imCode,
                "nickname", u.nickname,
                "phoneValidate", store.phoneValidate,
                "phone", u.phone,
                "vip", u.vip,
                "originalVip", u.originalVip,
                "expirationTime", u.vipExpiresAt == 0 ? "" : String.valueOf(u.vipExpiresAt),
                "lookOnline", u.privacy[2],
                "lookPhone", u.privacy[0],
                "isSignUp", u.justSignedUp,
                "withdrawSuccess", 0,
                "firstVipPrice", "0",
                "firstEarningsAmount", 0,
                "fundingRatio", 1,
                "useCoupon", u.useCoupon,
                "setTransPassword", u.hasPayPassword(),
                "isPassword", !u.password.isEmpty(),
                "verifyPhone", !u.phone.isEmpty(),
                "showType", 0,
                "diceAmountArr", DICE_AMOUNT_OPTIONS,
                "groupAmountArr", GROUP_AMOUNT_OPTIONS);
        // The newbie group the user is in, "0" while none (CouponHintDialog then joins one).
        String newbie = store.newbieGroupID;
        b.addProperty("groupID", newbie != null && ImBridge.isMember(newbie, u.id) ? newbie : "0");
        if (task != null) {
            b.addProperty("custodyGroupID", parseInt(task.groupID));
            b.addProperty("custodyTaskID", task.id);
            b.addProperty("custodyCount", task.count);
            b.addProperty("gradCount", task.gradCount);
            b.addProperty("custodyStatus", task.status); // 0 running, 1 paused; -1 no task
        } else {
            b.addProperty("custodyCount", 0);
            b.addProperty("gradCount", 0);
            b.addProperty("custodyStatus", -1);
        }
        return b;
    }

    static String couponTitle(int type) {
        switch (type) {
            case 1: return "Bomb red packet coupon";
            case 2: return "Bomb grab coupon";
            case 3: return "Lucky red packet coupon";
            case 4: return "Lucky grab coupon";
            case 5: return "Bomb double coupon";
            default: return "Coupon";
        }
    }

    /** The settings of a group the app reads from GroupInfo.ex. */
    static JsonObject groupEx(Store.Group g) {
        JsonArray amounts = new JsonArray();
        for (int a : g.amounts) {
            amounts.add(a);
        }
        return Call.obj("invite", g.inviteCode, "groupType", g.groupType, "totalMembers", g.totalMembers,
                "isSearchAndJoin", g.isSearchAndJoin, "bigWelfareGroup", g.bigWelfareGroup,
                "sendLei", g.sendLei, "sendGuess", g.sendGuess,
                "joinGroupCheckBalance", g.joinGroupCheckBalance, "groupAmountArr", amounts,
                "diceAmountStr", g.diceAmountStr);
    }

    static String groupExJson(Store.Group g) {
        return groupEx(g).toString();
    }

    static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** "1000,2000,5000" as numbers; parts that are not whole numbers are dropped. */
    static List<Integer> amounts(String csv) {
        List<Integer> out = new ArrayList<>();
        if (csv != null) {
            for (String part : csv.split(",")) {
                try {
                    out.add(Integer.parseInt(part.trim()));
                } catch (NumberFormatException ignored) {
                    // skipped
                }
            }
        }
        return out;
    }
}
