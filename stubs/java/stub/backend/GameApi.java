// The back-end server stand-in (stub.backend): red packets, dice games, auto-grab (custody), coupons.
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.openim.android.sdk.models.GroupMembersInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * game/*, custody/* and user/getCouponList.
 *
 * <p>Packet types (the same codes in the request and in the chat message): 1 bomb, 2 lucky,
 * 3 random (private group), 4 and 6 exclusive (one receiver), 5 dice. Bomb, lucky and random
 * packets are split at random into totalCount shares when sent; a bomb share whose last digit is
 * the landmine number costs the grabber totalAmount x maxReturn (games type 1), paid to the
 * sender, so a bomb grab needs that much balance. A dice game: the sender stakes totalAmount
 * against each of totalCount players (totalAmount x totalCount is held), each player stakes
 * totalAmount on small (1) or big (2); the cup opens when all seats are taken or 60 s after the
 * first player; a sum over 10 is big; winners get twice their stake, the sender gets the rest.
 * redPacketInf counts the shares grabbed (dice: the players in) as noRemainCount; a dice record
 * has state -1 and amount -1 until the cup opens, then state 0 won / 1 lost and the net amount.
 * Unfinished packets expire after 24 hours and the rest goes back to the sender. The chat message
 * and the packet list give a dice game's totalAmount as all its seats' stakes (stake x seats).
 *
 * <p>Grab coupons, used when the grabber's setting is coupons first (useCoupon 1) and the coupon's
 * amount is the packet's: a bomb grab uses a type 5 (double) coupon, a lucky or random grab a type 4
 * coupon, for a bonus of the share x the coupon's multiple (couponRewards, couponMultiple) paid into
 * the balance; a bomb grab that hits the bomb uses a type 2 coupon, which returns the payout in full
 * into the full-refund balance (fullReturnBalance). Dice stakes use no coupon.
 *
 * <p>Chat messages (contentType 110, into the packet's group): the packet itself from the
 * sender with ex type 1 and data = RedPacketMsgBody; each grab from the grabber with ex type 2
 * and data = RedPacketGrabResult fields (plus id/type, and openTime for dice); all grabbed /
 * dice opened from the sender with ex type 3; expiry with ex type 4; a dice result with ex type 10
 * (data {"content"}).
 */
final class GameApi {
    private static final int NOT_OPEN = 1000;
    private static final int ALREADY = 1005;
    private static final int NOT_YOURS = 1007;

    private GameApi() {
    }

    static void register(Map<String, BackendServer.Endpoint> r) {
        r.put("game/createRedPacket", GameApi::create);
        r.put("game/grabRedPacket", GameApi::grabCall);
        r.put("game/redPacketInf", GameApi::info);
        r.put("game/groupRedPacketList", GameApi::list);
        r.put("game/groupRedPacketCount", GameApi::count);
        r.put("custody/start", GameApi::custodyStart);
        r.put("custody/getCustodyList", GameApi::custodyList);
        r.put("custody/pause", (s, c) -> custodyStatus(s, c, 1));
        r.put("custody/resume", (s, c) -> custodyStatus(s, c, 0));
        r.put("custody/stop", (s, c) -> custodyStatus(s, c, 2));
        r.put("custody/getCustodyDetails", GameApi::custodyDetails);
        r.put("user/getCouponList", GameApi::couponList);
    }

    static String typeName(int type) {
        switch (type) {
            case 1: return "Bomb red packet";
            case 2: return "Lucky red packet";
            case 3: return "Random red packet";
            case 5: return "Dice game";
            default: return "Exclusive red packet";
        }
    }

    private static boolean exclusive(int type) {
        return type == 4 || type == 6;
    }

    /** What the sender put in: a dice game's stake for each seat, a red packet's total. */
    static long sent(Store.Packet p) {
        return p.isDice() ? p.totalAmount * p.totalCount : p.totalAmount;
    }

    private static long bombPayout(Store.Packet p) {
        return Math.round(p.totalAmount * BackendServer.gameConfig(1).get("maxReturn").getAsDouble());
    }

    /** Random shares of at least 1 that add up to the total. */
    static List<Long> split(Random random, long total, int count) {
        List<Long> shares = new ArrayList<>();
        long left = total;
        for (int i = count; i > 1; i--) {
            long max = Math.max(1, Math.min(left - (i - 1), 2 * left / i));
            long share = 1 + (long) (random.nextDouble() * max);
            share = Math.min(share, left - (i - 1));
            shares.add(share);
            left -= share;
        }
        shares.add(left);
        return shares;
    }

    // ---------------------------------------------------------------- messages

    private static JsonObject body(Store s, Store.Packet p) {
        Store.User to = p.toUserId > 0 ? s.users.get(p.toUserId) : null;
        return Call.obj("id", p.id, "redPacketID", p.id, "type", p.type, "redPacketType", p.type,
                "totalAmount", String.valueOf(sent(p)), "totalCount", p.totalCount, "remark", p.remark,
                "diceNum", p.isDice() ? p.totalCount : 0, "landmineNum", p.landmineNum,
                "dicePoints", p.opened ? p.dicePoints : "", "toUserID", p.toUserId,
                "toUserNickName", to == null ? "" : to.nickname, "userID", p.senderId, "openTime", p.openTime);
    }

    /** A status message about the packet (ex type 2 grab, 3 all grabbed / opened, 4 expired). */
    private static void statusMessage(Store s, Store.Packet p, int exType, Store.User actor, Store.Grab grab) {
        Store.User sender = s.users.get(p.senderId);
        JsonObject data = body(s, p);
        data.addProperty("robbedUserID", p.senderId);
        data.addProperty("robbedNickName", sender.nickname);
        if (grab != null) {
            data.addProperty("gradUserID", actor.id);
            data.addProperty("gradNickname", actor.nickname);
            data.addProperty("gradAmount", p.isDice() ? 0 : grab.amount);
        }
        JsonObject ex = Views.senderEx(actor, exType);
        ex.addProperty("status", exType);
        ex.addProperty("groupID", p.groupID);
        ImBridge.toGroup(actor.id, p.groupID, data, ex, String.valueOf(p.id));
    }

    // ---------------------------------------------------------------- sending

    private static JsonElement create(Store s, Call c) {
        Store.User me = c.me();
        Store.Group g = GroupApi.groupOf(s, c);
        GroupMembersInfo member = ImBridge.member(g.groupID, me.id);
        if (member == null) {
            throw new Call.Fail(Call.Fail.DENIED, "You are not in this group");
        }
        if (member.getMuteEndTime() > System.currentTimeMillis()) {
            throw new Call.Fail(Call.Fail.DENIED, "You are muted in this group");
        }
        int type = c.integer("type");
        if (type < 1 || type > 6) {
            throw new Call.Fail(Call.Fail.PARAM, "Unknown red packet type");
        }
        boolean manager = member.getRoleLevel() >= ImBridge.ROLE_ADMIN;
        if (type == 1 && g.sendLei == 0 && !manager) {
            throw new Call.Fail(Call.Fail.DENIED, "Bomb red packets are closed in this group");
        }
        if (type == 5 && g.sendGuess == 0 && !manager) {
            throw new Call.Fail(Call.Fail.DENIED, "Dice games are closed in this group");
        }
        if (!me.hasPayPassword()) {
            throw new Call.Fail(Call.Fail.STATE, "Please set a payment password first");
        }
        JsonObject cfg = BackendServer.gameConfig(type);
        long amount = c.num("totalAmount");
        int count = c.integer("totalCount");
        long min = cfg.get("minAmount").getAsLong();
        long max = cfg.get("maxAmount").getAsLong();
        if (amount < min || amount > max) {
            throw new Call.Fail(Call.Fail.PARAM, "The amount must be from " + min + " to " + max);
        }
        long toUser = -1;
        if (exclusive(type)) {
            toUser = c.num("toUserID");
            if (toUser == me.id || !ImBridge.isMember(g.groupID, toUser)) {
                throw new Call.Fail(Call.Fail.PARAM, "Please choose a member of the group");
            }
            count = 1;
        } else if (count < 1 || count > cfg.get("peopleCount").getAsInt() || (type != 5 && count > amount)) {
            throw new Call.Fail(Call.Fail.PARAM, "The number of red packets must be from 1 to "
                    + cfg.get("peopleCount").getAsInt());
        }
        int landmine = c.integer("landmineNum");
        if (type == 1 && (landmine < 0 || landmine > 9)) {
            throw new Call.Fail(Call.Fail.PARAM, "The bomb number must be a digit from 0 to 9");
        }
        String points = c.text("dicePoints");
        if (type == 5 && !points.isEmpty() && !points.matches("[1-6],[1-6],[1-6]")) {
            throw new Call.Fail(Call.Fail.PARAM, "Dice points must be three faces from 1 to 6");
        }
        long cost = type == 5 ? amount * count : amount;
        Store.Coupon coupon = type <= 3 && me.useCoupon == 1 ? usableCoupon(s, me, type == 1 ? 1 : 3, amount) : null;
        if (coupon == null && me.balance < cost) {
            throw new Call.Fail(Call.Fail.BALANCE, "Insufficient balance");
        }

        Store.Packet p = new Store.Packet();
        p.id = ++s.packetSeq;
        p.senderId = me.id;
        p.groupID = g.groupID;
        p.type = type;
        p.totalAmount = amount;
        p.totalCount = count;
        p.landmineNum = type == 1 ? landmine : 0;
        p.remark = c.text("remark");
        p.toUserId = toUser;
        p.dicePoints = type == 5 ? points : "";
        p.createdAt = s.now();
        p.expiresAt = p.createdAt + Store.PACKET_LIFETIME;
        p.frozen = cost;
        if (exclusive(type)) {
            p.shares.add(amount);
        } else if (type != 5) {
            p.shares.addAll(split(s.random, amount, count));
        }
        if (coupon != null) {
            coupon.status = 1;
            coupon.usageTime = s.now();
            p.paidWithCoupon = true;
        } else {
            s.move(me, -cost, "Sent: " + typeName(type), Store.FUND_SEND_PACKET);
        }
        s.packets.put(p.id, p);
        g.packetCount++;

        JsonObject ex = Views.senderEx(me, 1);
        ex.addProperty("status", 1);
        ex.addProperty("groupID", g.groupID);
        ex.addProperty("groupType", g.groupType);
        ex.add("gradUserIds", new JsonArray());
        ImBridge.toGroup(me.id, g.groupID, body(s, p), ex, String.valueOf(p.id));
        if (coupon != null) {
            couponUpdate(s, me);
        } else {
            ImBridge.balanceChanged(me);
        }
        autoGrab(s, p);
        return Call.success(type == 5 ? "Dice game started" : "Red packet sent");
    }

    // ---------------------------------------------------------------- grabbing

    private static JsonElement grabCall(Store s, Call c) {
        Store.User me = c.me();
        Store.Packet p = s.packets.get(c.integer("packetID"));
        if (p == null) {
            throw new Call.Fail(Call.Fail.NOT_FOUND, "This red packet does not exist").withBusinessCode();
        }
        Store.Grab g = grab(s, p, me, c.integer("diceType"));
        return Call.obj("amount", g.amount, "couponMultiple", g.couponMultiple, "couponRewards", String.valueOf(g.couponRewards),
                "fullReturnBalance", String.valueOf(g.fullReturn),
                "handlingFee", 0.0, "id", String.valueOf(g.id), "landmineAmount", g.landmineAmount,
                "lastDigitRewardAmount", "0", "openLuckyAnimation", 0, "packetID", p.id,
                "successMsg", p.isDice() ? "You are in the game" : "You grabbed a red packet");
    }

    /** One grab (or dice bet) with all its effects; failures carry the Business-Code header. */
    static Store.Grab grab(Store s, Store.Packet p, Store.User u, int diceType) {
        if (!p.open() || (p.isDice() && (p.opened || p.grabs.size() >= p.totalCount))) {
            throw new Call.Fail(NOT_OPEN, p.expired ? "This red packet has expired" : "All red packets have been grabbed")
                    .withBusinessCode();
        }
        Store.Group group = s.groups.get(p.groupID);
        if (group == null || group.dismissed || !ImBridge.isMember(p.groupID, u.id)) {
            throw new Call.Fail(Call.Fail.DENIED, "You are not in this group").withBusinessCode();
        }
        if (p.grabOf(u.id) != null) {
            throw new Call.Fail(ALREADY, "You have already grabbed this red packet").withBusinessCode();
        }
        if (exclusive(p.type) && p.toUserId != u.id) {
            throw new Call.Fail(NOT_YOURS, "This red packet is for someone else").withBusinessCode();
        }
        if ((p.type == 1 || p.isDice()) && p.senderId == u.id) {
            throw new Call.Fail(Call.Fail.STATE, "You cannot play your own " + typeName(p.type).toLowerCase(java.util.Locale.ROOT))
                    .withBusinessCode();
        }
        if (p.type == 1 && u.balance < bombPayout(p)) {
            throw new Call.Fail(Call.Fail.BALANCE, "Your balance must cover the bomb payout of " + bombPayout(p))
                    .withBusinessCode();
        }
        if (p.isDice() && diceType != 1 && diceType != 2) {
            throw new Call.Fail(Call.Fail.PARAM, "Choose small or big").withBusinessCode();
        }
        if (p.isDice() && u.balance < p.totalAmount) {
            throw new Call.Fail(Call.Fail.BALANCE, "Insufficient balance").withBusinessCode();
        }

        Store.User sender = s.users.get(p.senderId);
        Store.Grab g = new Store.Grab();
        g.id = ++s.grabSeq;
        g.userId = u.id;
        g.time = s.now();
        p.grabs.add(g);
        if (p.isDice()) {
            g.diceType = diceType;
            g.amount = p.totalAmount;
            s.move(u, -p.totalAmount, "Dice game stake", Store.FUND_DICE);
            if (p.openTime == 0) {
                p.openTime = s.now() + Store.DICE_WAIT;
            }
            statusMessage(s, p, 2, u, g);
            ImBridge.balanceChanged(u);
            if (p.grabs.size() >= p.totalCount) {
                openDice(s, p);
            }
            return g;
        }
        g.amount = p.shares.remove(0);
        p.frozen -= g.amount;
        s.move(u, g.amount, "Grabbed: " + typeName(p.type), Store.FUND_GRAB_PACKET);
        if (p.type == 1 && g.amount % 10 == p.landmineNum) {
            g.landmineAmount = bombPayout(p);
            s.move(u, -g.landmineAmount, "Hit the bomb", Store.FUND_LANDMINE);
            s.move(sender, g.landmineAmount, "Bomb payout received", Store.FUND_LANDMINE);
            ImBridge.balanceChanged(sender);
        }
        useGrabCoupons(s, p, u, g);
        // No balance push to the grabber: the grab dialogs roll the amount into the wallet they show.
        statusMessage(s, p, 2, u, g);
        if (p.shares.isEmpty()) {
            p.finished = true;
            settle(p);
            statusMessage(s, p, 3, sender, null);
        }
        return g;
    }

    /** The grabber's coupons for this grab (see the class comment); the grab keeps what they gave. */
    private static void useGrabCoupons(Store s, Store.Packet p, Store.User u, Store.Grab g) {
        if (u.useCoupon != 1) {
            return;
        }
        Store.Coupon bonus = usableCoupon(s, u, p.type == 1 ? 5 : p.type <= 3 ? 4 : 0, p.totalAmount);
        Store.Coupon cover = g.landmineAmount > 0 ? usableCoupon(s, u, 2, p.totalAmount) : null;
        for (Store.Coupon c : new Store.Coupon[]{bonus, cover}) {
            if (c != null) {
                c.status = 1;
                c.usageTime = s.now();
            }
        }
        if (bonus != null) {
            g.couponMultiple = bonus.multiple;
            g.couponRewards = Math.round(g.amount * Double.parseDouble(bonus.multiple));
            s.move(u, g.couponRewards, "Coupon bonus", Store.FUND_REWARD);
        }
        if (cover != null) {
            g.fullReturn = g.landmineAmount;
            u.fullRefundBalance += g.fullReturn;
        }
        if (bonus != null || cover != null) {
            couponUpdate(s, u);
        }
    }

    /** Grab states once a packet is done: bomb hit, best luck. */
    private static void settle(Store.Packet p) {
        Store.Grab best = null;
        for (Store.Grab g : p.grabs) {
            if (best == null || g.amount > best.amount) {
                best = g;
            }
        }
        for (Store.Grab g : p.grabs) {
            g.state = p.type == 1 ? (g.landmineAmount > 0 ? 1 : 0) : (g == best ? 1 : 0);
        }
    }

    private static void openDice(Store s, Store.Packet p) {
        Store.User banker = s.users.get(p.senderId);
        if (p.dicePoints.isEmpty()) {
            p.dicePoints = (1 + s.random.nextInt(6)) + "," + (1 + s.random.nextInt(6)) + "," + (1 + s.random.nextInt(6));
        }
        int sum = 0;
        for (int face : Views.amounts(p.dicePoints)) {
            sum += face;
        }
        int result = sum > 10 ? 2 : 1;
        long toBanker = p.frozen;
        List<String> winners = new ArrayList<>();
        for (Store.Grab g : p.grabs) {
            Store.User player = s.users.get(g.userId);
            if (g.diceType == result) {
                g.state = 0;
                g.payout = 2 * g.amount;
                toBanker -= g.amount;
                s.move(player, g.payout, "Dice game won", Store.FUND_DICE);
                winners.add(player.nickname);
            } else {
                g.state = 1;
                toBanker += g.amount;
            }
            ImBridge.balanceChanged(player);
        }
        p.frozen = 0;
        p.opened = true;
        p.finished = true;
        s.move(banker, toBanker, "Dice game result", Store.FUND_DICE);
        ImBridge.balanceChanged(banker);
        Store.Group group = s.groups.get(p.groupID);
        group.diceHistory.add(0, p.dicePoints);
        if (group.diceHistory.size() > 10) {
            group.diceHistory.remove(10);
        }
        statusMessage(s, p, 3, banker, null);
        String content = "Dice " + p.dicePoints + " = " + sum + " (" + (result == 2 ? "big" : "small") + "): "
                + (winners.isEmpty() ? "no winner" : "won by " + String.join(", ", winners));
        JsonObject ex = Views.senderEx(banker, 10);
        ex.addProperty("groupID", p.groupID);
        ImBridge.toGroup(banker.id, p.groupID, Call.obj("content", content, "redPacketID", p.id, "id", p.id), ex,
                String.valueOf(p.id));
    }

    /** Ends an unfinished packet and refunds what is left to the sender. */
    private static void expire(Store s, Store.Packet p) {
        Store.User sender = s.users.get(p.senderId);
        if (p.isDice() && !p.grabs.isEmpty()) {
            openDice(s, p);
            return;
        }
        p.expired = true;
        settle(p);
        if (p.frozen > 0 && !p.paidWithCoupon) {
            s.move(sender, p.frozen, "Refund: " + typeName(p.type), Store.FUND_REFUND);
            ImBridge.balanceChanged(sender);
        }
        p.frozen = 0;
        p.shares.clear();
        statusMessage(s, p, 4, sender, null);
    }

    /** Expires packets, opens dice games that are due and expires coupons; runs before each call. */
    static void sweep(Store s) {
        long now = s.now();
        for (Store.Packet p : new ArrayList<>(s.packets.values())) {
            if (!p.open()) {
                continue;
            }
            if (p.isDice() && p.openTime > 0 && now >= p.openTime) {
                openDice(s, p);
            } else if (now >= p.expiresAt) {
                expire(s, p);
            }
        }
        for (Store.Coupon c : s.coupons) {
            if (c.status == 0 && c.validTime < now) {
                c.status = 2;
            }
        }
    }

    /** A dissolved group: open packets end and are refunded, auto-grab tasks end. */
    static void closeGroup(Store s, Store.Group g) {
        for (Store.Packet p : new ArrayList<>(s.packets.values())) {
            if (p.groupID.equals(g.groupID) && p.open()) {
                expire(s, p);
            }
        }
        for (Store.Custody t : s.custodies.values()) {
            if (t.groupID.equals(g.groupID)) {
                endCustody(s, t.userId, g.groupID);
            }
        }
    }

    /** Whether the user still has money in play in the group (group/checkPlayGame). */
    static boolean playing(Store s, long userId, String groupID) {
        for (Store.Packet p : s.packets.values()) {
            if (p.groupID.equals(groupID) && p.open() && (p.senderId == userId || (p.isDice() && p.grabOf(userId) != null))) {
                return true;
            }
        }
        for (Store.Custody t : s.custodies.values()) {
            if (t.userId == userId && t.groupID.equals(groupID) && (t.status == 0 || t.status == 1)) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- reading packets

    private static JsonElement info(Store s, Call c) {
        Store.User me = c.me();
        Store.Packet p = s.packets.get(c.integer("packetID"));
        if (p == null) {
            throw new Call.Fail(Call.Fail.NOT_FOUND, "This red packet does not exist");
        }
        Store.User sender = s.users.get(p.senderId);
        Store.Grab mine = p.grabOf(me.id);
        boolean done = p.isDice() ? p.opened : p.finished;
        int state = p.expired ? 2 : !done ? -1 : mine == null ? 0 : mine.state;
        float win;
        if (p.isDice()) {
            win = !p.opened ? -1 : mine == null ? 0 : mine.payout;
        } else {
            win = mine == null ? 0 : mine.amount;
        }
        JsonArray records = new JsonArray();
        for (Store.Grab g : p.grabs) {
            Store.User u = s.users.get(g.userId);
            float amount = p.isDice() ? (p.opened ? g.payout - g.amount : -1) : g.amount;
            records.add(Call.obj("userID", g.userId, "id", g.id, "amount", amount, "diceType", g.diceType,
                    "grabTime", String.valueOf(g.time), "state", p.isDice() && !p.opened ? -1 : g.state, "lastDigitRewardAmount", "0",
                    "couponMultiple", g.couponMultiple, "couponRewards", String.valueOf(g.couponRewards), "giftNumber", "0", "vip", u.vip,
                    "originalVip", u.originalVip, "isOnlineVersion", true, "nickname", u.nickname,
                    "avatorimg", u.avatar));
        }
        Store.Group group = s.groups.get(p.groupID);
        return Call.obj("amount", p.totalAmount, "landmineNum", p.landmineNum, "totalCount", p.totalCount,
                "noRemainCount", p.grabs.size(), "type", p.type, "nickname", sender.nickname, "avatorimg", sender.avatar,
                "state", state, "openTime", p.openTime == 0 ? "" : String.valueOf(p.openTime), "winAmount", win,
                "record", records, "dicePoints", p.opened ? p.dicePoints : "",
                "dicePointsArr", group == null ? new ArrayList<String>() : group.diceHistory);
    }

    /** Open packets of the group the user may still grab, by type (1 bomb, 2 lucky, 5 dice; 0 all). */
    private static List<Store.Packet> grabbable(Store s, Store.Group g, Store.User me, int type) {
        List<Store.Packet> out = new ArrayList<>();
        for (Store.Packet p : s.packets.values()) {
            boolean seatsLeft = !p.isDice() || (!p.opened && p.grabs.size() < p.totalCount);
            if (p.groupID.equals(g.groupID) && p.open() && seatsLeft && (type == 0 || p.type == type)
                    && p.grabOf(me.id) == null && (!exclusive(p.type) || p.toUserId == me.id)
                    && !((p.type == 1 || p.isDice()) && p.senderId == me.id)) {
                out.add(p);
            }
        }
        Collections.reverse(out);
        return out;
    }

    private static JsonElement list(Store s, Call c) {
        Store.User me = c.me();
        Store.Group g = GroupApi.groupOf(s, c);
        List<JsonObject> records = new ArrayList<>();
        for (Store.Packet p : grabbable(s, g, me, c.integer("type"))) {
            Store.User sender = s.users.get(p.senderId);
            records.add(Call.obj("id", p.id, "packetID", p.id, "type", p.type, "nickname", sender.nickname,
                    "avatorimg", sender.avatar, "totalCount", p.totalCount, "vip", sender.vip,
                    "originalVip", sender.originalVip, "landmineNum", p.landmineNum, "totalAmount", (float) sent(p)));
        }
        return Call.page(records, c.pageNum(), c.pageSize());
    }

    private static JsonElement count(Store s, Call c) {
        Store.User me = c.me();
        Store.Group g = GroupApi.groupOf(s, c);
        return Call.obj("leiRedPacketCount", grabbable(s, g, me, 1).size(), "grpLimit", 50,
                "luckRedPacketCount", grabbable(s, g, me, 2).size(), "guessRedPacketCount", grabbable(s, g, me, 5).size());
    }

    // ---------------------------------------------------------------- custody (auto-grab)

    private static JsonElement custodyStart(Store s, Call c) {
        Store.User me = c.me();
        Store.Group g = s.groups.get(String.valueOf(c.num("groupID")));
        if (g == null || g.dismissed) {
            throw new Call.Fail(Call.Fail.NOT_FOUND, "This group does not exist");
        }
        GroupApi.requireMember(g, me);
        long count = c.num("custodyCount");
        long amount = c.num("custodyAmount");
        if (count < 1 || amount <= 0) {
            throw new Call.Fail(Call.Fail.PARAM, "Choose an amount and a number of red packets");
        }
        for (Store.Custody t : s.custodies.values()) {
            if (t.userId == me.id && (t.status == 0 || t.status == 1)) {
                throw new Call.Fail(Call.Fail.STATE, "You already have an auto-grab task");
            }
        }
        Store.Custody t = new Store.Custody();
        t.id = ++s.custodySeq;
        t.userId = me.id;
        t.groupID = g.groupID;
        t.count = count;
        t.amount = amount;
        t.createdAt = s.now();
        s.custodies.put(t.id, t);
        // A running task takes the packets sent while it runs (autoGrab on each new packet).
        return Call.obj("totalCount", 0, "pageSize", 0, "pageNum", 1, "records", new JsonArray(), "custodyTaskID", t.id);
    }

    /** A new packet: running tasks of its group grab it when it is a bomb packet of their amount. */
    private static void autoGrab(Store s, Store.Packet p) {
        for (Store.Custody t : new ArrayList<>(s.custodies.values())) {
            if (t.status == 0 && t.groupID.equals(p.groupID)) {
                autoGrab(s, p, t);
            }
        }
    }

    private static void autoGrab(Store s, Store.Packet p, Store.Custody t) {
        if (p.type != 1 || p.totalAmount != t.amount || p.senderId == t.userId || !p.open() || p.grabOf(t.userId) != null) {
            return;
        }
        Store.User owner = s.users.get(t.userId);
        Store.Grab g;
        try {
            g = grab(s, p, owner, 0);
        } catch (Call.Fail f) {
            if (f.code == Call.Fail.BALANCE) {
                t.status = 3;
                custodyMessage(s, t, p, null, "Auto-grab stopped: insufficient balance", "custodyEnd");
            }
            return;
        }
        t.gradCount++;
        t.revenue += g.amount + g.couponRewards;
        t.expenditure += g.landmineAmount;
        Store.CustodyDetail d = new Store.CustodyDetail();
        d.amount = g.amount + g.couponRewards - g.landmineAmount;
        d.time = s.now();
        d.groupID = p.groupID;
        d.groupName = s.groups.get(p.groupID).name;
        d.title = g.landmineAmount > 0 ? "Auto-grab: hit the bomb" : "Auto-grab: red packet";
        t.details.add(0, d);
        boolean done = t.gradCount >= t.count;
        if (done) {
            t.status = 2;
        }
        custodyMessage(s, t, p, g, done ? "Auto-grab finished" : "", "custodyMsg");
        if (done) {
            custodyMessage(s, t, p, g, "Auto-grab finished", "custodyEnd");
        }
    }

    /**
     * custodyMsg / custodyEnd business message with a CustodyMsg JSON; amount is what the grab
     * brought in (the app adds it to the balance it shows and takes landmineAmount off).
     */
    private static void custodyMessage(Store s, Store.Custody t, Store.Packet p, Store.Grab g, String msg, String key) {
        Store.User sender = p == null ? null : s.users.get(p.senderId);
        JsonObject m = Call.obj("id", t.id, "type", 1, "groupID", t.groupID, "grabID", t.userId,
                "amount", g == null ? 0 : g.amount, "custodyCount", t.count, "gradCount", t.gradCount,
                "isStopTask", t.status >= 2 ? 1 : 0, "couponCount", 0, "couponMultiple", "0", "couponRewards", "0",
                "fullReturnBalance", "0", "handlingFee", 0.0, "lastDigitRewardAmount", "0", "openLuckyAnimation", 0,
                "successMsg", msg);
        if (p != null) {
            m.addProperty("packetID", p.id);
            m.addProperty("userID", p.senderId);
            m.addProperty("nickname", sender.nickname);
            m.addProperty("avatorimg", sender.avatar);
            m.addProperty("vip", sender.vip);
            m.addProperty("originalVip", sender.originalVip);
            m.addProperty("landmineNum", p.landmineNum);
            m.addProperty("totalAmount", (float) p.totalAmount);
            m.addProperty("sendAmount", String.valueOf(p.totalAmount));
            m.addProperty("totalCount", p.totalCount);
        }
        if (g != null) {
            m.addProperty("gradAmount", String.valueOf(g.amount));
            m.addProperty("landmineAmount", g.landmineAmount);
            if (!"custodyEnd".equals(key)) {
                m.addProperty("couponMultiple", g.couponMultiple);
                m.addProperty("couponRewards", String.valueOf(g.couponRewards));
                m.addProperty("fullReturnBalance", String.valueOf(g.fullReturn));
            }
        }
        if ("custodyEnd".equals(key)) {
            // The end card sums the task: what it grabbed (coupon bonuses included) and what it paid out.
            m.addProperty("gradAmount", String.valueOf(t.revenue));
            m.addProperty("sendAmount", String.valueOf(t.expenditure));
        }
        ImBridge.business(t.userId, key, m.toString());
    }

    /** Ends the user's running or paused tasks in the group (left, removed, group dissolved). */
    static void endCustody(Store s, long userId, String groupID) {
        for (Store.Custody t : s.custodies.values()) {
            if (t.userId == userId && t.groupID.equals(groupID) && (t.status == 0 || t.status == 1)) {
                t.status = 2;
                custodyMessage(s, t, null, null, "Auto-grab ended", "custodyEnd");
            }
        }
    }

    private static Store.Custody ownTask(Store s, Call c, Store.User me) {
        Store.Custody t = s.custodies.get(c.integer("custodyTaskID"));
        if (t == null || t.userId != me.id) {
            throw new Call.Fail(Call.Fail.NOT_FOUND, "This auto-grab task does not exist");
        }
        return t;
    }

    private static JsonElement custodyStatus(Store s, Call c, int status) {
        Store.User me = c.me();
        Store.Custody t = ownTask(s, c, me);
        if (t.status >= 2) {
            throw new Call.Fail(Call.Fail.STATE, "This auto-grab task has ended");
        }
        t.status = status;
        if (status == 2) {
            custodyMessage(s, t, null, null, "Auto-grab stopped", "custodyEnd");
        }
        return Call.success(status == 0 ? "Auto-grab resumed" : status == 1 ? "Auto-grab paused" : "Auto-grab stopped");
    }

    private static JsonElement custodyList(Store s, Call c) {
        Store.User me = c.me();
        List<JsonObject> records = new ArrayList<>();
        for (Store.Custody t : s.custodies.values()) {
            if (t.userId == me.id) {
                records.add(0, Call.obj("amount", String.valueOf(t.amount), "createdAt", String.valueOf(t.createdAt),
                        "custodyCount", t.count, "expenditure", String.valueOf(t.expenditure),
                        "gradCount", String.valueOf(t.gradCount), "groupID", t.groupID, "id", String.valueOf(t.id),
                        "revenue", String.valueOf(t.revenue), "status", t.status));
            }
        }
        return Call.page(records, c.pageNum(), c.pageSize());
    }

    private static JsonElement custodyDetails(Store s, Call c) {
        Store.User me = c.me();
        Store.Custody t = ownTask(s, c, me);
        List<JsonObject> records = new ArrayList<>();
        for (Store.CustodyDetail d : t.details) {
            records.add(Call.obj("amount", String.valueOf(d.amount), "createAt", String.valueOf(d.time),
                    "groupID", d.groupID, "groupName", d.groupName, "title", d.title));
        }
        return Call.page(records, c.pageNum(), c.pageSize());
    }

    // ---------------------------------------------------------------- coupons

    private static Store.Coupon usableCoupon(Store s, Store.User u, int type, long amount) {
        for (Store.Coupon c : s.coupons) {
            if (c.userId == u.id && c.status == 0 && c.type == type && c.amount == amount) {
                return c;
            }
        }
        return null;
    }

    private static JsonObject couponRecord(Store.Coupon c) {
        return Call.obj("amount", c.amount, "couponNum", 1, "unlockNum", "0", "status", c.status,
                "usageTime", c.usageTime, "validTime", c.validTime, "couponCount", 1, "multiple", c.multiple,
                "couponType", c.type);
    }

    private static void couponUpdate(Store s, Store.User u) {
        JsonArray list = new JsonArray();
        for (Store.Coupon c : s.coupons) {
            if (c.userId == u.id && c.status == 0) {
                list.add(couponRecord(c));
            }
        }
        ImBridge.business(u.id, "couponUpdate", list.toString());
    }

    static void giveCoupons(Store s, Store.User u, int type, long amount, int count) {
        for (int i = 0; i < count; i++) {
            Store.Coupon c = new Store.Coupon();
            c.id = ++s.couponSeq;
            c.userId = u.id;
            c.type = type;
            c.amount = amount;
            c.multiple = type == 5 ? "2" : "1";
            c.validTime = s.now() + 7 * 24 * 3600;
            s.coupons.add(c);
        }
        JsonArray given = new JsonArray();
        given.add(Call.obj("title", Views.couponTitle(type), "couponCount", count, "type", type, "amount", amount));
        ImBridge.business(u.id, "giveCoupons", given.toString());
        couponUpdate(s, u);
    }

    private static JsonElement couponList(Store s, Call c) {
        Store.User me = c.me();
        JsonArray records = new JsonArray();
        int usable = 0;
        for (Store.Coupon k : s.coupons) {
            if (k.userId == me.id) {
                records.add(couponRecord(k));
                if (k.status == 0) {
                    usable++;
                }
            }
        }
        return Call.obj("canUseCount", usable, "totalUnfreezingCount", 0, "records", records);
    }
}
