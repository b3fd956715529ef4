// The back-end server stand-in (stub.backend): the server's in-memory state.
package stub.backend;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * Everything the server keeps: users and their tokens, SMS codes, groups and group blacklists,
 * red packets and grabs, transfers, custody tasks, coupons, fund records, notices, video tasks,
 * feedback, and the settings initialize answers with. One instance; every API call runs while
 * holding its monitor, so the entities need no locking of their own.
 *
 * <p>Money is in integer minor units (the app divides by 100 to show pesos). A user has one wallet:
 * {@code balance} is what the user bean shows as balance, publicBalance and privateBalance.
 */
final class Store {
    static final long FIRST_USER_ID = 200001;
    /** Built-in accounts; IDs up to 100000 always count as online in the app. */
    static final long SERVICE_ID = 10000;
    static final long NEWBIE_HOST_ID = 10001;
    static final long PACKET_LIFETIME = 24 * 3600;
    static final long TRANSFER_LIFETIME = 24 * 3600;
    static final long CODE_LIFETIME = 5 * 60;
    /** A dice game opens this long after its first player joins, or at once when full. */
    static final long DICE_WAIT = 60;

    final Random random = new SecureRandom();

    // ---------------------------------------------------------------- settings (initialize)
    int status;
    int robotValidate;
    int phoneValidate;
    int newbieGuide;
    int lynx;
    int forceUpdate;
    String latestVersion;
    String updateContent;
    /** The operator's announcement of the day (HTML) in every user's info; "" for none. */
    String dailyAnnouncement;
    /** Added to the wall clock; tests move server time forward with BackendServer.advanceClock. */
    long clockOffset;

    // ---------------------------------------------------------------- state
    final Map<Long, User> users = new LinkedHashMap<>();
    final Map<String, Long> tokens = new LinkedHashMap<>();
    final Map<String, Long> h5Tokens = new LinkedHashMap<>();
    /** "area|phone|type" to the last code sent. */
    final Map<String, Code> codes = new LinkedHashMap<>();
    final Map<String, Group> groups = new LinkedHashMap<>();
    final List<BlackEntry> groupBlacklist = new ArrayList<>();
    final Map<Integer, Packet> packets = new LinkedHashMap<>();
    final Map<Integer, Transfer> transfers = new LinkedHashMap<>();
    final Map<Integer, Custody> custodies = new LinkedHashMap<>();
    final List<Coupon> coupons = new ArrayList<>();
    final List<FundRecord> fundRecords = new ArrayList<>();
    final List<Notice> notices = new ArrayList<>();
    final List<VideoTask> videos = new ArrayList<>();
    final List<String> feedback = new ArrayList<>();
    final List<String> exceptionReports = new ArrayList<>();
    String newbieGroupID;

    long userSeq;
    int packetSeq;
    int grabSeq;
    int transferSeq;
    int custodySeq;
    int couponSeq;
    int noticeSeq;
    int videoSeq;
    int blackSeq;
    int fileSeq;

    Store() {
        reset();
    }

    void reset() {
        status = 0;
        robotValidate = 0;
        phoneValidate = 1;
        newbieGuide = 0;
        lynx = 0;
        forceUpdate = 0;
        latestVersion = "1.0.1";
        updateContent = "";
        dailyAnnouncement = "";
        clockOffset = 0;
        users.clear();
        tokens.clear();
        h5Tokens.clear();
        codes.clear();
        groups.clear();
        groupBlacklist.clear();
        packets.clear();
        transfers.clear();
        custodies.clear();
        coupons.clear();
        fundRecords.clear();
        notices.clear();
        videos.clear();
        feedback.clear();
        exceptionReports.clear();
        newbieGroupID = null;
        userSeq = FIRST_USER_ID - 1;
        packetSeq = 0;
        grabSeq = 0;
        transferSeq = 0;
        custodySeq = 0;
        couponSeq = 0;
        noticeSeq = 0;
        videoSeq = 0;
        blackSeq = 0;
        fileSeq = 0;
        User service = systemUser(SERVICE_ID, "Customer Service");
        service.imCode = "service";
        systemUser(NEWBIE_HOST_ID, "Newbie Group Host").imCode = "newbie";
    }

    private User systemUser(long id, String nickname) {
        User u = new User(id);
        u.nickname = nickname;
        u.system = true;
        u.remcode = "SYS" + id;
        u.createdAt = now();
        users.put(id, u);
        return u;
    }

    /** Server time in epoch seconds. */
    long now() {
        return System.currentTimeMillis() / 1000 + clockOffset;
    }

    // ---------------------------------------------------------------- users

    User newUser() {
        User u = new User(++userSeq);
        u.createdAt = now();
        u.nickname = "User" + u.id;
        u.imCode = "u" + u.id;
        u.remcode = inviteCodeFor(u.id);
        users.put(u.id, u);
        return u;
    }

    /** A short code from the ID, e.g. 200001 gives "4A7K1" style text (base 36, upper case). */
    private static String inviteCodeFor(long id) {
        return Long.toString(id * 7 + 1000003, 36).toUpperCase();
    }

    User user(long id) {
        User u = users.get(id);
        return u == null || u.deleted ? null : u;
    }

    User userByPhone(String area, String phone) {
        for (User u : users.values()) {
            if (!u.deleted && !u.phone.isEmpty() && u.phone.equals(phone) && u.area.equals(area)) {
                return u;
            }
        }
        return null;
    }

    User userByImCode(String imCode) {
        for (User u : users.values()) {
            if (!u.deleted && u.imCode.equalsIgnoreCase(imCode)) {
                return u;
            }
        }
        return null;
    }

    User userByRemcode(String remcode) {
        for (User u : users.values()) {
            if (!u.deleted && u.remcode.equalsIgnoreCase(remcode)) {
                return u;
            }
        }
        return null;
    }

    String issueToken(User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u.id);
        return token;
    }

    User userByToken(String token) {
        Long id = token == null || token.isEmpty() ? null : tokens.get(token);
        return id == null ? null : user(id);
    }

    void dropTokens(long userId) {
        tokens.values().removeIf(id -> id == userId);
        h5Tokens.values().removeIf(id -> id == userId);
    }

    // ---------------------------------------------------------------- money

    /** Adds (or with a negative amount takes) money and keeps a fund record. */
    void move(User u, long amount, String title, int type) {
        u.balance += amount;
        FundRecord r = new FundRecord();
        r.userId = u.id;
        r.amount = amount;
        r.title = title;
        r.type = type;
        r.time = now();
        fundRecords.add(r);
    }

    String newFileName(String ext) {
        return "file" + (++fileSeq) + "." + ext;
    }

    // ---------------------------------------------------------------- groups

    Group groupByInvite(String invite) {
        for (Group g : groups.values()) {
            if (g.inviteCode.equalsIgnoreCase(invite)) {
                return g;
            }
        }
        return null;
    }

    String newInviteCode() {
        String alphabet = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        while (true) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 6; i++) {
                sb.append(alphabet.charAt(random.nextInt(alphabet.length())));
            }
            if (groupByInvite(sb.toString()) == null) {
                return sb.toString();
            }
        }
    }

    // ---------------------------------------------------------------- entities

    static final class User {
        final long id;
        String area = "";
        String phone = "";
        String password = "";
        String payPassword = "";
        String nickname = "";
        String avatar = "";
        String imCode = "";
        String remcode = "";
        String email = "";
        String firstName = "";
        String surname = "";
        String deviceId = "";
        /** "google:&lt;idToken&gt;", "facebook:&lt;token&gt;" or "zalo:&lt;code&gt;" for third-party sign-in accounts. */
        String signInKey;
        /** The IM token from ImServer.registerUser. */
        String imToken;
        long inviterId;
        long balance;
        long fullRefundBalance;
        int vip;
        int originalVip;
        /** When the VIP term ends, in epoch seconds (0: no term). */
        long vipExpiresAt;
        /** Privacy, 0 everyone, 1 friends, 2 nobody: phone, email, online status, chat, add to groups. */
        final int[] privacy = new int[5];
        /** 1 pay red packets with coupons first, 2 with the balance only. */
        int useCoupon = 2;
        /** True in the answer to the sign-in that created the account, then false. */
        boolean justSignedUp;
        boolean deleted;
        boolean system;
        long createdAt;

        User(long id) {
            this.id = id;
        }

        String imID() {
            return String.valueOf(id);
        }

        boolean hasPayPassword() {
            return !payPassword.isEmpty();
        }
    }

    static final class Code {
        String code;
        long expiresAt;
    }

    static final class Group {
        String groupID;
        String inviteCode;
        long ownerId;
        String name = "";
        String faceURL = "";
        /** 1 private group, 2 public group. */
        int groupType = 2;
        int totalMembers = 500;
        List<Integer> amounts = new ArrayList<>();
        String diceAmountStr = "";
        int sendLei = 1;
        int sendGuess = 1;
        int joinGroupCheckBalance;
        /** "1" searchable and open to invites, "2" not (the newbie group). */
        String isSearchAndJoin = "1";
        int bigWelfareGroup;
        boolean dismissed;
        long createdAt;
        int joinCount;
        int packetCount;
        final List<String> diceHistory = new ArrayList<>();
    }

    static final class BlackEntry {
        int id;
        String groupID;
        long userId;
        long time;
    }

    /** A red packet or dice game; type 1 bomb, 2 lucky, 3 random (private group), 4/6 exclusive, 5 dice. */
    static final class Packet {
        int id;
        long senderId;
        String groupID;
        int type;
        long totalAmount;
        int totalCount;
        int landmineNum;
        String remark = "";
        long toUserId = -1;
        /** Dice faces "a,b,c" chosen by the sender; the roll when empty. */
        String dicePoints = "";
        /** Shares not yet grabbed (bomb, lucky, random, exclusive). */
        final List<Long> shares = new ArrayList<>();
        final List<Grab> grabs = new ArrayList<>();
        /** Money taken from the sender and not yet paid out or refunded. */
        long frozen;
        boolean paidWithCoupon;
        long createdAt;
        long expiresAt;
        /** Dice: when the cup opens (0 before the first player). */
        long openTime;
        boolean opened;
        boolean finished;
        boolean expired;

        boolean isDice() {
            return type == 5;
        }

        boolean open() {
            return !finished && !expired;
        }

        Grab grabOf(long userId) {
            for (Grab g : grabs) {
                if (g.userId == userId) {
                    return g;
                }
            }
            return null;
        }
    }

    static final class Grab {
        int id;
        long userId;
        /** The share grabbed, or the stake of a dice player. */
        long amount;
        long landmineAmount;
        /** Dice: 1 small, 2 big. */
        int diceType;
        long time;
        /** -1 not settled, 0 no (no mine / lost), 1 yes (hit the mine / best luck / won). */
        int state = -1;
        /** Dice: what the player got back when the cup opened. */
        long payout;
        /** What the grab's coupons gave: the bonus coupon's multiple and bonus, the bomb payout returned. */
        String couponMultiple = "0";
        long couponRewards;
        long fullReturn;
    }

    static final class Transfer {
        int id;
        long fromId;
        long toId;
        long amount;
        long time;
        long expiresAt;
        long claimTime;
        /** 0 waiting, 1 received, 2 expired and refunded. */
        int status;
    }

    static final class Custody {
        int id;
        long userId;
        String groupID;
        long count;
        long amount;
        /** 0 running, 1 paused, 2 ended, 3 failed. */
        int status;
        int gradCount;
        long revenue;
        long expenditure;
        long createdAt;
        final List<CustodyDetail> details = new ArrayList<>();
    }

    static final class CustodyDetail {
        long amount;
        long time;
        String groupID;
        String groupName;
        String title;
    }

    static final class Coupon {
        int id;
        long userId;
        /** 1 bomb send, 2 bomb grab, 3 lucky/dice send, 4 lucky/dice grab, 5 bomb double. */
        int type;
        long amount;
        String multiple = "1";
        /** 0 usable, 1 used, 2 expired. */
        int status;
        long validTime;
        long usageTime;
    }

    static final class FundRecord {
        long userId;
        long amount;
        String title;
        int type;
        long time;
    }

    static final class Notice {
        int id;
        /** 0 for everyone. */
        long userId;
        String title;
        String content;
        /** 90 recharge notice (with a pay button), 91 plain notice. */
        int type;
        long time;
    }

    static final class VideoTask {
        int id;
        long userId;
        String title;
        String memo;
        String snapshotUrl;
        long amount;
        /** 0 claimable, 1 claimed. */
        int status;
        long createAt;
    }

    // fund record types
    static final int FUND_CREDIT = 1;
    static final int FUND_SEND_PACKET = 2;
    static final int FUND_GRAB_PACKET = 3;
    static final int FUND_LANDMINE = 4;
    static final int FUND_REFUND = 5;
    static final int FUND_TRANSFER_OUT = 6;
    static final int FUND_TRANSFER_IN = 7;
    static final int FUND_DICE = 8;
    static final int FUND_REWARD = 9;
}
