// The back-end server stand-in (stub.backend): wallet, fund records, transfers and video rewards.
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * user/getRevenueFunds(List), user/getProgressPacket, user/getFreezingPacket, user/transfer,
 * user/getTransfer, user/receivingPayment, user/getVideoList, user/claimVideoReward.
 *
 * <p>A transfer takes the money from the sender at once; the receiver takes it once
 * (receivingPayment); after 24 hours it goes back. Chat messages (contentType 110, single chat):
 * the transfer from the sender with ex type 5 (status 0), the receipt from the receiver with ex
 * type 6 (status 1), the refund from the sender with ex type 7 (status 2); data is the
 * GetTransferApi.Bean JSON.
 */
final class MoneyApi {
    private MoneyApi() {
    }

    static void register(Map<String, BackendServer.Endpoint> r) {
        r.put("user/getRevenueFunds", MoneyApi::funds);
        r.put("user/getRevenueFundsList", MoneyApi::fundRecords);
        r.put("user/getProgressPacket", MoneyApi::sentInProgress);
        r.put("user/getFreezingPacket", MoneyApi::grabbedInProgress);
        r.put("user/transfer", MoneyApi::transfer);
        r.put("user/getTransfer", MoneyApi::getTransfer);
        r.put("user/receivingPayment", MoneyApi::receive);
        r.put("user/getVideoList", MoneyApi::videos);
        r.put("user/claimVideoReward", MoneyApi::claimVideo);
    }

    // ---------------------------------------------------------------- wallet and records

    /**
     * Money the user has in packets still running: what the packets the user sent still hold
     * (sent), or what the user's grabs in them took or staked (grabbed, as getFreezingPacket lists
     * them).
     */
    private static long inPlay(Store s, Store.User me, boolean sent) {
        long sum = 0;
        for (Store.Packet p : s.packets.values()) {
            if (!p.open()) {
                continue;
            }
            Store.Grab g = p.grabOf(me.id);
            if (sent && p.senderId == me.id && !p.paidWithCoupon) {
                sum += p.frozen;
            } else if (!sent && g != null) {
                sum += g.amount;
            }
        }
        return sum;
    }

    private static JsonElement funds(Store s, Call c) {
        Store.User me = c.me();
        long revenue = 0;
        for (Store.FundRecord r : s.fundRecords) {
            if (r.userId == me.id && r.type == Store.FUND_GRAB_PACKET) {
                revenue += r.amount;
            }
        }
        // No group owner's commission is kept, so commission stays 0.
        return Call.obj("packetRevenue", revenue, "balance", me.balance, "commission", 0, "grade", inPlay(s, me, false),
                "progressRedPacketAmount", inPlay(s, me, true));
    }

    private static JsonElement fundRecords(Store s, Call c) {
        Store.User me = c.me();
        List<JsonObject> records = new ArrayList<>();
        for (Store.FundRecord r : s.fundRecords) {
            if (r.userId == me.id) {
                records.add(0, Call.obj("amount", String.valueOf(r.amount), "createAt", String.valueOf(r.time),
                        "title", r.title, "type", r.type));
            }
        }
        return Call.page(records, c.pageNum(), c.pageSize());
    }

    private static JsonObject packetRecord(Store s, Store.Packet p, long amount, long time, int useCoupon) {
        Store.Group g = s.groups.get(p.groupID);
        return Call.obj("amount", amount, "freezeTime", time, "groupName", g == null ? "" : g.name,
                "groupType", g == null ? 2 : g.groupType, "packetID", p.id, "packetName", GameApi.typeName(p.type),
                "type", p.type, "useCoupon", useCoupon);
    }

    /** Packets the user sent that are still running. */
    private static JsonElement sentInProgress(Store s, Call c) {
        Store.User me = c.me();
        List<JsonObject> records = new ArrayList<>();
        for (Store.Packet p : s.packets.values()) {
            if (p.senderId == me.id && p.open()) {
                records.add(0, packetRecord(s, p, -GameApi.sent(p), p.createdAt, p.paidWithCoupon ? 1 : 0));
            }
        }
        return Call.page(records, c.pageNum(), c.pageSize());
    }

    /** Grabs (and dice stakes) of the user in packets that are still running. */
    private static JsonElement grabbedInProgress(Store s, Call c) {
        Store.User me = c.me();
        List<JsonObject> records = new ArrayList<>();
        for (Store.Packet p : s.packets.values()) {
            Store.Grab g = p.grabOf(me.id);
            if (g != null && p.open()) {
                long amount = p.isDice() ? -g.amount : g.amount - g.landmineAmount;
                records.add(0, packetRecord(s, p, amount, g.time, 0));
            }
        }
        return Call.page(records, c.pageNum(), c.pageSize());
    }

    // ---------------------------------------------------------------- transfers

    private static JsonObject transferBean(Store.Transfer t) {
        return Call.obj("id", t.id, "transferId", String.valueOf(t.id), "fromUserId", t.fromId, "fromUserID", t.fromId,
                "toUserId", t.toId, "toUserID", t.toId, "amount", t.amount, "transferTime", String.valueOf(t.time),
                "expirationTime", String.valueOf(t.expiresAt), "status", t.status,
                "claimTime", t.claimTime == 0 ? "" : String.valueOf(t.claimTime));
    }

    private static void transferMessage(Store s, Store.Transfer t, Store.User from, long to, int exType) {
        JsonObject ex = Views.senderEx(from, exType);
        ex.addProperty("status", t.status);
        ImBridge.toUser(from.id, to, transferBean(t), ex);
    }

    /** amount: pesos, as the user types them on the transfer screen (kept in minor units). */
    private static JsonElement transfer(Store s, Call c) {
        Store.User me = c.me();
        long amount = c.cents("amount");
        Store.User to = s.user(c.num("toUserID"));
        if (to == null || to.id == me.id) {
            throw new Call.Fail(Call.Fail.NOT_FOUND, "Please choose whom to pay");
        }
        if (amount <= 0) {
            throw new Call.Fail(Call.Fail.PARAM, "Please enter an amount");
        }
        if (!me.hasPayPassword()) {
            throw new Call.Fail(Call.Fail.STATE, "Please set a payment password first");
        }
        if (!me.payPassword.equals(c.text("transPassWord"))) {
            throw new Call.Fail(Call.Fail.DENIED, "Wrong payment password");
        }
        if (me.balance < amount) {
            throw new Call.Fail(Call.Fail.BALANCE, "Insufficient balance");
        }
        Store.Transfer t = new Store.Transfer();
        t.id = ++s.transferSeq;
        t.fromId = me.id;
        t.toId = to.id;
        t.amount = amount;
        t.time = s.now();
        t.expiresAt = t.time + Store.TRANSFER_LIFETIME;
        s.transfers.put(t.id, t);
        s.move(me, -amount, "Transfer to " + to.nickname, Store.FUND_TRANSFER_OUT);
        ImBridge.ensure(to);
        transferMessage(s, t, me, to.id, 5);
        ImBridge.balanceChanged(me);
        return Call.success("Transfer sent");
    }

    private static Store.Transfer transferOf(Store s, Call c, Store.User me) {
        Store.Transfer t = s.transfers.get(c.integer("transferId"));
        if (t == null || (t.fromId != me.id && t.toId != me.id)) {
            throw new Call.Fail(Call.Fail.NOT_FOUND, "This transfer does not exist");
        }
        return t;
    }

    private static JsonElement getTransfer(Store s, Call c) {
        return transferBean(transferOf(s, c, c.me()));
    }

    private static JsonElement receive(Store s, Call c) {
        Store.User me = c.me();
        Store.Transfer t = transferOf(s, c, me);
        if (t.toId != me.id) {
            throw new Call.Fail(Call.Fail.DENIED, "Only the receiver can accept this transfer");
        }
        if (t.status == 1) {
            throw new Call.Fail(Call.Fail.STATE, "This transfer has already been received");
        }
        if (t.status == 2) {
            throw new Call.Fail(Call.Fail.STATE, "This transfer has expired");
        }
        t.status = 1;
        t.claimTime = s.now();
        Store.User from = s.users.get(t.fromId);
        s.move(me, t.amount, "Transfer from " + from.nickname, Store.FUND_TRANSFER_IN);
        transferMessage(s, t, me, from.id, 6);
        ImBridge.balanceChanged(me);
        return Call.success("Transfer received");
    }

    /** Transfers not taken in time go back to the sender. */
    static void sweep(Store s) {
        long now = s.now();
        for (Store.Transfer t : s.transfers.values()) {
            if (t.status == 0 && now >= t.expiresAt) {
                t.status = 2;
                Store.User from = s.users.get(t.fromId);
                s.move(from, t.amount, "Transfer refund", Store.FUND_REFUND);
                transferMessage(s, t, from, t.toId, 7);
                ImBridge.balanceChanged(from);
            }
        }
    }

    // ---------------------------------------------------------------- video rewards

    static int addVideoTask(Store s, Store.User u, String title, long amount) {
        Store.VideoTask v = new Store.VideoTask();
        v.id = ++s.videoSeq;
        v.userId = u.id;
        v.title = title;
        v.memo = BackendServer.fileUrl("files/" + Files.placeholderVideo(s));
        v.snapshotUrl = BackendServer.fileUrl("files/" + Files.placeholderPicture(s, title));
        v.amount = amount;
        v.createAt = s.now();
        s.videos.add(v);
        return v.id;
    }

    private static JsonElement videos(Store s, Call c) {
        Store.User me = c.me();
        JsonArray list = new JsonArray();
        for (Store.VideoTask v : s.videos) {
            if (v.userId == me.id) {
                list.add(Call.obj("id", v.id, "amount", v.amount, "status", v.status, "title", v.title, "memo", v.memo,
                        "msgType", 0, "snapshotUrl", v.snapshotUrl, "expiredTime", 0, "usageTime", 0,
                        "createAt", v.createAt, "type", 20));
            }
        }
        return list;
    }

    private static JsonElement claimVideo(Store s, Call c) {
        Store.User me = c.me();
        for (Store.VideoTask v : s.videos) {
            if (v.id == c.integer("id") && v.userId == me.id) {
                if (v.status == 1) {
                    throw new Call.Fail(Call.Fail.STATE, "This reward has already been claimed");
                }
                v.status = 1;
                s.move(me, v.amount, "Video reward", Store.FUND_REWARD);
                ImBridge.balanceChanged(me);
                return Call.obj("amount", v.amount);
            }
        }
        throw new Call.Fail(Call.Fail.NOT_FOUND, "This video task does not exist");
    }
}
