/*
 * Carries extension data for IM messages as mutable fields with plain accessors: sender details,
 * group state, red-packet grab results, amounts kept as strings, and pop-up and sound settings.
 * When Gson handles the class, SafeIntTypeAdapter decodes vip and originalVip, and
 * OpenSoundTypeAdapter decodes openSound. Loosely typed JSON such as strings, booleans, nulls or
 * nested values therefore still ends up in an int. getGradUserIds is the only accessor with logic:
 * it swaps a null list for an empty one and keeps it. CustomerInfo nests one flag under
 * customerInfo.
 */
package com.gardera.daxin.ui_im.entity;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.gardera.daxin.utils.DataProcessor;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 扩展模块消息的数据实体
 */
public class EX implements Serializable {
    private String area;     //-个微自己的地区
    private String areaCode;
    private int bigWelfareGroup;     //大福利群
    private int canWeChat;     //是否可以推荐微信号给用户
    private String checkInRewardAmount;     //签到减的FB
    private int countryCode;     //-个微自己的国家码
    private CustomerInfo customerInfo;     //是否为客服
    private String diceAmountStr;     //摇骰子的骰子面板值
    private String giftAmount;     //gift FB余额
    /**
     * grabInfos and groupAmountArr have plain getters that return null when never set. gradUserIds
     * is different: its getter substitutes an empty list.
     */
    private List<DataProcessor.GrabInfoModel> grabInfos;     //群红包信息
    private long gradUserID;     //抢群红包userid
    /**
     * Read this through getGradUserIds, which never returns null. The raw field can still be null
     * until that getter runs, or again after setGradUserIds(null).
     */
    private List<Long> gradUserIds;     //抢群红包红包已抢到的成员列表
    private List<Integer> groupAmountArr;     //群内随机红包的金额数组
    private String groupID;     //群id
    private io.openim.android.sdk.models.GroupInfo groupInfo;     //群信息
    private int groupType;     //群类型
    private String imcode;     //im标识码
    private String introSendId;     //-个微推荐人ID
    private String introTime;     //-个微推荐人好友申请的时间
    private String invite;     //邀请码
    /**
     * With Gson's default naming the JSON keys for these two flags are the field names isRead and
     * isRegister. The accessors are isRead()/setRead() and isRegister()/setRegister().
     */
    private boolean isRead;     //是否已读
    private boolean isRegister;     //是否注册过此账号
    /**
     * Held as a String, so callers compare against "1" or "2", not the int values.
     */
    private String isSearchAndJoin;     //是否支持他人搜索或者邀请，1是，2否
    private long lastMsgTime;     //最后一条消息的时间
    private int lookOnline;     //-个微对方是否可以查看我的在线
    private int lookPhone;     //-个微对方是否可以查看我的手机号
    private String noticeSendId;     //群通知的发布者id
    /**
     * The lenient adapter turns "3" into 3, true into 1, and null or an object into 0. A loosely
     * typed value therefore still yields an int.
     */
    @JsonAdapter(SafeIntTypeAdapter.class)
    private int originalVip;
    private String phone;     //-个微自己的手机号
    private int popSeconds;    //弹窗时长
    private int popupType;    //弹窗类型 1：自动离开0：手动离开
    private String processedAmount;     //-个微已推荐赚钱数
    private String rechargeAmount;     //充值赠送额度
    private int rechargeSuccessCount;     //充值成功次数
    private boolean redPacketExpanded;     //展示群红包
    private String remcode;     //推荐码
    private String rewardAmount;     //-个微悬赏赚钱数
    private long robbedUserID;     //被抢群红包userid
    private String sendID;     //消息发送者ID
    /**
     * When Gson builds an EX it runs the implicit no-argument constructor. These initializers then
     * stay in place for keys absent from the JSON: sendGuess and sendLei at 1, showType at 0,
     * status at 1 and showGroupNotice at true.
     */
    private int sendGuess = 1;     //私聊用户群扫雷红包发送成功,0已发送、1未发送
    private int sendLei = 1;     //群扫雷红包发送成功,0已发送、1未发送
    private String senderFaceURL;     //消息发送者头像
    private String senderNickname;     //消息发送者昵称
    private int showType = 0;
    private int status = 1;     //红包的状态 2是已抢完、3是过期、0是已领取
    private boolean showGroupNotice = true;
    /**
     * The field name starts with an uppercase letter. Gson's default naming therefore reads and
     * writes it under the key PinPos, even though the accessors are getPinPos/setPinPos.
     */
    private int PinPos = 0;
    private int joinGroupCheckBalance = 0;     //1:个人中心 2:进群弹出强制充值 0:关闭弹窗
    /**
     * OpenSoundTypeAdapter maps booleans the other way round from SafeIntTypeAdapter. JSON true
     * gives 0 here but would give 1 for vip.
     */
    @JsonAdapter(OpenSoundTypeAdapter.class)
    private int openSound = 0;     //全局：开启声音和震动
    private String sysNotificationConten;     //系统消息的内容
    private String sysNotificationTitle;     //系统消息的标题
    private String targetAmount;     //-个微 领取转账将转账到投资中amount
    private String timeStr;     //添加时间
    private int toUserVip;     //领取红包的vip等级
    private int totalMembers;     //同意好友申请后，群的成员总人数
    private int type;     //1 福利群
    private String unprocessedAmount;     //-个微完善的旧数据处理
    private String url;     //备注,可能是类似截图地址
    /**
     * Shares the lenient adapter with originalVip. "  5 " is trimmed and parsed to 5, while "5.0"
     * or "abc" yields 0.
     */
    @JsonAdapter(SafeIntTypeAdapter.class)
    private int vip;     //vip等级
    private String yearAmount;     //-个微是按年推荐赚

    public String getArea() {
        return this.area;
    }

    public String getAreaCode() {
        return this.areaCode;
    }

    public int getBigWelfareGroup() {
        return this.bigWelfareGroup;
    }

    public int getCanWeChat() {
        return this.canWeChat;
    }

    public String getCheckInRewardAmount() {
        return this.checkInRewardAmount;
    }

    public int getCountryCode() {
        return this.countryCode;
    }

    public CustomerInfo getCustomerInfo() {
        return this.customerInfo;
    }

    public String getDiceAmountStr() {
        return this.diceAmountStr;
    }

    public String getGiftAmount() {
        return this.giftAmount;
    }

    public List<DataProcessor.GrabInfoModel> getGrabInfos() {
        return this.grabInfos;
    }

    public long getGradUserID() {
        return this.gradUserID;
    }

    /**
     * Replaces a null list with a new empty ArrayList and writes it back, so callers always
     * receive a non-null list. Anything they add changes this object's state rather than a
     * throwaway copy. After the first call the field is non-null, so Gson serializes it as an
     * empty array instead of leaving the key out.
     */
    public List<Long> getGradUserIds() {
        List<Long> gradUserIds = this.gradUserIds;
        if (gradUserIds == null) {
            gradUserIds = new ArrayList<>();
        }
        // The assignment inside the return stores the list before handing it back. Without it,
        // each call on a null field would return a fresh empty list and additions would be lost.
        return this.gradUserIds = gradUserIds;
    }

    public List<Integer> getGroupAmountArr() {
        return this.groupAmountArr;
    }

    public String getGroupID() {
        return this.groupID;
    }

    public io.openim.android.sdk.models.GroupInfo getGroupInfo() {
        return this.groupInfo;
    }

    public int getGroupType() {
        return this.groupType;
    }

    public String getImcode() {
        return this.imcode;
    }

    public String getIntroSendId() {
        return this.introSendId;
    }

    public String getIntroTime() {
        return this.introTime;
    }

    public String getInvite() {
        return this.invite;
    }

    public String getIsSearchAndJoin() {
        return this.isSearchAndJoin;
    }

    public int getJoinGroupCheckBalance() {
        return this.joinGroupCheckBalance;
    }

    public long getLastMsgTime() {
        return this.lastMsgTime;
    }

    public int getLookOnline() {
        return this.lookOnline;
    }

    public int getLookPhone() {
        return this.lookPhone;
    }

    public String getNoticeSendId() {
        return this.noticeSendId;
    }

    /**
     * If Gson read this value through SafeIntTypeAdapter, 0 means either a real 0 or input that
     * could not be parsed. The getter cannot tell the two apart.
     */
    public int getOriginalVip() {
        return this.originalVip;
    }

    public String getPhone() {
        return this.phone;
    }

    public int getPinPos() {
        return this.PinPos;
    }

    public int getPopSeconds() {
        return this.popSeconds;
    }

    public int getPopupType() {
        return this.popupType;
    }

    public String getProcessedAmount() {
        return this.processedAmount;
    }

    public String getRechargeAmount() {
        return this.rechargeAmount;
    }

    public int getRechargeSuccessCount() {
        return this.rechargeSuccessCount;
    }

    public String getRemcode() {
        return this.remcode;
    }

    public String getRewardAmount() {
        return this.rewardAmount;
    }

    public long getRobbedUserID() {
        return this.robbedUserID;
    }

    public int getSendGuess() {
        return this.sendGuess;
    }

    public String getSendID() {
        return this.sendID;
    }

    public int getSendLei() {
        return this.sendLei;
    }

    public String getSenderFaceURL() {
        return this.senderFaceURL;
    }

    public String getSenderNickname() {
        return this.senderNickname;
    }

    public int getShowType() {
        return this.showType;
    }

    public int getStatus() {
        return this.status;
    }

    public String getSysNotificationConten() {
        return this.sysNotificationConten;
    }

    public String getSysNotificationTitle() {
        return this.sysNotificationTitle;
    }

    public String getTargetAmount() {
        return this.targetAmount;
    }

    public String getTimeStr() {
        return this.timeStr;
    }

    public int getToUserVip() {
        return this.toUserVip;
    }

    public int getTotalMembers() {
        return this.totalMembers;
    }

    public int getType() {
        return this.type;
    }

    public String getUnprocessedAmount() {
        return this.unprocessedAmount;
    }

    public String getUrl() {
        return this.url;
    }

    /**
     * Same caveat as getOriginalVip: 0 also stands for null, blank or unparsable JSON.
     */
    public int getVip() {
        return this.vip;
    }

    public String getYearAmount() {
        return this.yearAmount;
    }

    /**
     * Returns the stored int code rather than a boolean. Values read from JSON booleans are 0 for
     * true and 1 for false, while numeric JSON values pass through unchanged.
     */
    public int isOpenSound() {
        return this.openSound;
    }

    public boolean isRead() {
        return this.isRead;
    }

    public boolean isRedPacketExpanded() {
        return this.redPacketExpanded;
    }

    public boolean isRegister() {
        return this.isRegister;
    }

    public boolean isShowGroupNotice() {
        return this.showGroupNotice;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public void setBigWelfareGroup(int bigWelfareGroup) {
        this.bigWelfareGroup = bigWelfareGroup;
    }

    public void setCanWeChat(int canWeChat) {
        this.canWeChat = canWeChat;
    }

    public void setCountryCode(int countryCode) {
        this.countryCode = countryCode;
    }

    public void setCustomerInfo(CustomerInfo customerInfo) {
        this.customerInfo = customerInfo;
    }

    public void setDiceAmountStr(String diceAmountStr) {
        this.diceAmountStr = diceAmountStr;
    }

    public void setGiftAmount(String giftAmount) {
        this.giftAmount = giftAmount;
    }

    public void setGrabInfos(List<DataProcessor.GrabInfoModel> grabInfos) {
        this.grabInfos = grabInfos;
    }

    public void setGradUserID(long gradUserID) {
        this.gradUserID = gradUserID;
    }

    /**
     * Accepts null. getGradUserIds then replaces it with an empty list on its next call.
     */
    public void setGradUserIds(List<Long> gradUserIds) {
        this.gradUserIds = gradUserIds;
    }

    public void setGroupAmountArr(List<Integer> groupAmountArr) {
        this.groupAmountArr = groupAmountArr;
    }

    public void setGroupInfo(io.openim.android.sdk.models.GroupInfo groupInfo) {
        this.groupInfo = groupInfo;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }

    public void setImcode(String imcode) {
        this.imcode = imcode;
    }

    public void setIntroSendId(String introSendId) {
        this.introSendId = introSendId;
    }

    public void setIntroTime(String introTime) {
        this.introTime = introTime;
    }

    public void setInvite(String invite) {
        this.invite = invite;
    }

    public void setIsSearchAndJoin(String isSearchAndJoin) {
        this.isSearchAndJoin = isSearchAndJoin;
    }

    public void setJoinGroupCheckBalance(int joinGroupCheckBalance) {
        this.joinGroupCheckBalance = joinGroupCheckBalance;
    }

    public void setLastMsgTime(long lastMsgTime) {
        this.lastMsgTime = lastMsgTime;
    }

    public void setLookOnline(int lookOnline) {
        this.lookOnline = lookOnline;
    }

    public void setLookPhone(int lookPhone) {
        this.lookPhone = lookPhone;
    }

    public void setNoticeSendId(String noticeSendId) {
        this.noticeSendId = noticeSendId;
    }

    /**
     * Assigning directly bypasses OpenSoundTypeAdapter, so callers pass the int code themselves.
     * The adapter would produce 0 from a JSON true.
     */
    public void setOpenSound(int openSound) {
        this.openSound = openSound;
    }

    public void setOriginalVip(int originalVip) {
        this.originalVip = originalVip;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPinPos(int pinPos) {
        this.PinPos = pinPos;
    }

    public void setRead(boolean isRead) {
        this.isRead = isRead;
    }

    public void setRedPacketExpanded(boolean redPacketExpanded) {
        this.redPacketExpanded = redPacketExpanded;
    }

    public void setRegister(boolean isRegister) {
        this.isRegister = isRegister;
    }

    public void setRemcode(String remcode) {
        this.remcode = remcode;
    }

    public void setRobbedUserID(long robbedUserID) {
        this.robbedUserID = robbedUserID;
    }

    public void setSendGuess(int sendGuess) {
        this.sendGuess = sendGuess;
    }

    public void setSendID(String sendID) {
        this.sendID = sendID;
    }

    public void setSendLei(int sendLei) {
        this.sendLei = sendLei;
    }

    public void setSenderFaceURL(String senderFaceURL) {
        this.senderFaceURL = senderFaceURL;
    }

    public void setSenderNickname(String senderNickname) {
        this.senderNickname = senderNickname;
    }

    public void setShowGroupNotice(boolean showGroupNotice) {
        this.showGroupNotice = showGroupNotice;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSysNotificationConten(String sysNotificationConten) {
        this.sysNotificationConten = sysNotificationConten;
    }

    public void setSysNotificationTitle(String sysNotificationTitle) {
        this.sysNotificationTitle = sysNotificationTitle;
    }

    public void setTargetAmount(String targetAmount) {
        this.targetAmount = targetAmount;
    }

    public void setTimeStr(String timeStr) {
        this.timeStr = timeStr;
    }

    public void setToUserVip(int toUserVip) {
        this.toUserVip = toUserVip;
    }

    public void setTotalMembers(int totalMembers) {
        this.totalMembers = totalMembers;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    public void setYearAmount(String yearAmount) {
        this.yearAmount = yearAmount;
    }

    /**
     * Bound from a customerInfo JSON object. Its one flag is false when the key is missing, and
     * getCustomerInfo returns null when the whole object is absent.
     */
    public static final class CustomerInfo implements Serializable {
        private boolean isCustomer;

        public boolean isCustomer() {
            return this.isCustomer;
        }

        public void setCustomer(boolean customer) {
            this.isCustomer = customer;
        }
    }

    /**
     * Decodes openSound from any JSON token. Null gives null and booleans are inverted. Numbers
     * pass through. Strings are matched to true/false case-insensitively or parsed as integers.
     * Anything else becomes 0.
     */
    public static class OpenSoundTypeAdapter extends TypeAdapter<Integer> {

        @Override
        public Integer read(JsonReader in) throws IOException {
            // Peeking picks a branch without consuming the token. Each branch then consumes
            // exactly one value, so the next field is read from the right position.
            JsonToken token = in.peek();

            // Unlike SafeIntTypeAdapter, a JSON null yields null here, not 0.
            if (token == JsonToken.NULL) {
                in.nextNull();
                return null;
            }

            if (token == JsonToken.BOOLEAN) {
                boolean boolValue = in.nextBoolean();
                return boolValue ? 0 : 1;  // true → 0 (开启), false → 1 (关闭)
            }

            if (token == JsonToken.NUMBER) {
                // nextInt accepts integral numbers such as 2 or 2.0. A fractional value like 1.5,
                // or one beyond the int range, throws NumberFormatException, which this branch
                // does not catch.
                return in.nextInt();
            }

            if (token == JsonToken.STRING) {
                String value = in.nextString();
                // The string is not trimmed. " 1" fails parseInt and becomes 0, where
                // SafeIntTypeAdapter would give 1.
                if (value == null || value.isEmpty()) {
                    return 0;
                }
                if ("true".equalsIgnoreCase(value)) {
                    return 0;  // "true" → 开启
                }
                if ("false".equalsIgnoreCase(value)) {
                    return 1;  // "false" → 关闭
                }
                // Worked cases: "TRUE" gives 0, "False" gives 1 and "7" gives 7. "3000000000"
                // overflows int, throws, and falls back to 0.
                try {
                    return Integer.parseInt(value);
                } catch (NumberFormatException e) {
                    return 0;
                }
            }

            // Arrays and objects are skipped whole so the reader stays aligned, and they default
            // to 0.
            in.skipValue();
            return 0;
        }

        /**
         * Writes the int as a JSON number. A value read from true is therefore written back as 0,
         * so a round trip does not restore the original token type.
         */
        @Override
        public void write(JsonWriter out, Integer value) throws IOException {
            if (value == null) {
                out.nullValue();
            } else {
                out.value(value);
            }
        }
    }

    /**
     * Lenient int decoder for the vip fields. Null, empty, unparsable and nested values all
     * collapse to 0. Booleans map true to 1 and false to 0. Numbers and numeric strings keep their
     * value.
     */
    public static class SafeIntTypeAdapter extends TypeAdapter<Integer> {

        @Override
        public Integer read(JsonReader in) throws IOException {
            // Every branch consumes exactly one value, including the skip of objects and arrays.
            // This keeps the reader positioned at the next field for Gson.
            JsonToken token = in.peek();

            // 处理 null 值
            if (token == JsonToken.NULL) {
                in.nextNull();
                // Returns 0 rather than null, so a JSON null actively sets the primitive field to
                // 0.
                return 0;
            }

            // 处理数字类型
            if (token == JsonToken.NUMBER) {
                // Same nextInt limits as in OpenSoundTypeAdapter: 1.5 or an out-of-range number
                // throws instead of returning 0.
                return in.nextInt();
            }

            // 处理布尔类型：true → 1, false → 0
            if (token == JsonToken.BOOLEAN) {
                return in.nextBoolean() ? 1 : 0;
            }

            // 处理字符串类型：尝试解析，失败则返回 0
            if (token == JsonToken.STRING) {
                String value = in.nextString();
                if (value == null) {
                    return 0;
                }
                // Trimming first means "  12  " parses to 12 and a blank string counts as empty.
                value = value.trim();
                if (value.isEmpty()) {
                    return 0;
                }
                // 处理 "true"/"false" 字符串
                if ("true".equalsIgnoreCase(value)) {
                    return 1;
                }
                if ("false".equalsIgnoreCase(value)) {
                    return 0;
                }
                // Overflowing or non-integer text, such as "99999999999" or "1.5", lands in the
                // catch and yields 0.
                try {
                    return Integer.parseInt(value);
                } catch (NumberFormatException e) {
                    return 0;
                }
            }

            // 其他类型（对象、数组等）：跳过并返回 0
            in.skipValue();
            return 0;
        }

        /**
         * Writes plain numbers, so a boolean or string read in comes back out as a number. For
         * example, "true" is written as 1.
         */
        @Override
        public void write(JsonWriter out, Integer value) throws IOException {
            if (value == null) {
                out.nullValue();
            } else {
                out.value(value);
            }
        }
    }
}
