/*
 * Builds the request for the "login" endpoint and models the account data that comes back. Chained
 * setters fill area, phone, code, device ID, password and a type value; platformTyp and
 * platFormType are fixed at 2 and have no setters. The reply is read into Bean, a large snapshot
 * of profile, balances, coupons, custody and VIP state and payout channels. Bean and the nested
 * BankCfgList and CouponsRecord classes are Serializable, so the snapshot can be serialized whole.
 * Some Bean fields have setters, so the stored snapshot can be updated after login without asking
 * again.
 */
package com.gardera.daxin.http.api_im;

import androidx.annotation.NonNull;

import com.hjq.http.config.IRequestApi;

import java.io.Serializable;
import java.util.List;

public class PhoneLoginAPi implements IRequestApi {

    private String area;
    private String phone;
    /**
     * This class makes none of these fields required; any field whose setter is never called stays
     * null in the request.
     */
    private String code;
    private String deviceID;
    private String passWord;
    /**
     * Two separately named fields, both fixed at 2; each is its own field on the request, and
     * callers cannot change either.
     */
    private int platformTyp = 2;
    private int platFormType = 2;
    /**
     * Defaults to 0 when setType is not called.
     */
    private int type;

    @Override
    @NonNull
    public String getApi() {
        return "login";
    }

    public PhoneLoginAPi setArea(String area) {
        this.area = area;
        return this;
    }

    public PhoneLoginAPi setCode(String code) {
        this.code = code;
        return this;
    }

    public PhoneLoginAPi setDeviceID(String deviceID) {
        this.deviceID = deviceID;
        return this;
    }

    /**
     * The setter is named setPassword, but the value lands in the field passWord, and it is the
     * field that the request carries.
     */
    public PhoneLoginAPi setPassword(String passWord) {
        this.passWord = passWord;
        return this;
    }

    public PhoneLoginAPi setPhone(String phone) {
        this.phone = phone;
        return this;
    }

    public PhoneLoginAPi setType(int type) {
        this.type = type;
        return this;
    }

    /**
     * Populated from the login response. Money amounts such as rewardAmount, balance and
     * minWithdraw are strings, while maxReturn and fundingRatio are doubles and privateBalance is
     * an int. Parse the string amounts before doing arithmetic, and expect a NumberFormatException
     * from Double.parseDouble or Integer.parseInt on non-numeric text.
     */
    public static final class Bean implements Serializable {
        private String token;
        private int isOpenVip;
        private int canWeChat;
        private String imToken;
        private int openTask;
        /**
         * A long, unlike the int fields around it; this class does not fix its unit.
         */
        private long imExpireTime;
        /**
         * A boolean field with an is prefix: its accessor is isTaskNotification() and its setter
         * is setTaskNotification.
         */
        private boolean isTaskNotification;
        /**
         * Kept as a raw string; any structure inside it is left to callers to decode.
         */
        private String customerHelps;
        private String dailyAnnouncement;
        private int customerUserID;
        private String rewardAmount;
        private String couponRewardAmount;
        private int isRecharge;
        private String targetAmount;
        private String processedAmount;
        private String minWithdraw;
        private String firstWithdrawReturn;
        private String multiple;
        /**
         * A primitive double, so a missing value reads as 0.0, unlike IMConfig's boxed maxReturn
         * in InitializeApi, which reads as null.
         */
        private double maxReturn;
        private String yearAmount;
        private String hostedNum;
        private String minExclusiveAmount;
        private String checkInRewardAmount;
        private String incomeGift;
        private String remcode;
        private String publicBalance;
        private String balance;
        private String fullRefundBalance;
        private String couponAmount;
        private String couponCount;
        /**
         * Null when the response has no coupon list; each CouponsRecord carries count, type and
         * amount, with title set only through setTitle or parsing.
         */
        private List<CouponsRecord> couponArr;
        private String expirationTime;
        private String area;
        private String avatorimg;
        private String contact;
        private String contact1;
        private String contact6;
        private String contact7;
        private String email;
        private String firstName;
        private int gradCount;
        /**
         * An int here, while InitializeApi.Bean.getGroupMembers returns a list of integers.
         */
        private int groupMembers;
        private int id;
        private String imCode;
        private String nickname;
        private int phoneValidate;
        private String phone;
        private String surname;
        private int vip;
        private int lookOnline;
        private int lookPhone;
        private boolean isSignUp;
        private int taskCount;
        private int withdrawSuccess;
        private int custodyCount;
        private int originalVip;
        /**
         * An int with both getter and setter, so code can overwrite the parsed value locally
         * without a new login.
         */
        private int privateBalance;
        private String firstVipPrice;
        private boolean isGiveAmount;
        private boolean isGiveCoupon;
        private boolean isPassword;
        private int firstEarningsAmount;
        private double fundingRatio;
        private String groupID;
        /**
         * These four start at 0 and keep that value when the response omits them.
         */
        private int custodyGroupID = 0;
        private int custodyTaskID = 0;
        private int showType = 0;
        private int rechargeCount = 0;
        private String userIdCode;
        private int useCoupon;
        private int custodyStatus;
        /**
         * setTransPassword and verifyPhone are booleans whose getters use the is prefix:
         * isSetTransPassword and isVerifyPhone.
         */
        private boolean setTransPassword;
        private boolean verifyPhone;
        /**
         * Amount lists arrive as strings here, while InitializeApi.Bean.groupAmountArr holds
         * integers.
         */
        private List<String> diceAmountArr;
        private List<String> groupAmountArr;
        /**
         * Payout channels the user can withdraw to, and the account and name last used for them.
         */
        private List<BankCfgList> bankCfgList;
        /**
         * Stored beside bankCfgList as two plain strings; both are null if the response omits
         * them.
         */
        private String pixAccount;
        private String pixName;

        public List<BankCfgList> getBankCfgList() {
            return bankCfgList;
        }

        public String getPixAccount() {
            return pixAccount;
        }

        public String getPixName() {
            return pixName;
        }

        public int getCustodyGroupID() {
            return custodyGroupID;
        }

        public int getCustodyTaskID() {
            return custodyTaskID;
        }

        /**
         * The setters on this Bean let callers update the cached login data in place. Only fields
         * with a setter can change this way; the rest keep their parsed values until a new Bean
         * replaces this one.
         */
        public void setPrivateBalance(int privateBalance) {
            this.privateBalance = privateBalance;
        }

        public int getShowType() {
            return showType;
        }

        public int getOriginalVip() {
            return originalVip;
        }

        public String getArea() {
            return area;
        }

        public String getAvatorimg() {
            return avatorimg;
        }

        /**
         * Returned as raw text: a reply of "12.50" comes back unchanged and must be parsed before
         * it is compared with a number.
         */
        public String getBalance() {
            return balance;
        }

        public int getCanWeChat() {
            return canWeChat;
        }

        public void setVip(int vip) {
            this.vip = vip;
        }

        /**
         * Lets a newly obtained IM token replace the one from login; imExpireTime has its own
         * setter and is not changed here.
         */
        public void setImToken(String imToken) {
            this.imToken = imToken;
        }

        public int getPrivateBalance() {
            return privateBalance;
        }

        public String getCheckInRewardAmount() {
            return checkInRewardAmount;
        }

        public String getContact() {
            return contact;
        }

        public String getContact1() {
            return contact1;
        }

        public String getContact6() {
            return contact6;
        }

        public String getContact7() {
            return contact7;
        }

        public String getCouponAmount() {
            return couponAmount;
        }

        public List<CouponsRecord> getCouponArr() {
            return couponArr;
        }

        public boolean isSetTransPassword() {
            return setTransPassword;
        }

        public String getCouponCount() {
            return couponCount;
        }

        public String getCouponRewardAmount() {
            return couponRewardAmount;
        }

        public int getCustodyCount() {
            return custodyCount;
        }

        public int getCustodyStatus() {
            return custodyStatus;
        }

        public String getCustomerHelps() {
            return customerHelps;
        }

        public int getCustomerUserID() {
            return customerUserID;
        }

        public String getDailyAnnouncement() {
            return dailyAnnouncement;
        }

        public List<String> getDiceAmountArr() {
            return diceAmountArr;
        }

        public String getEmail() {
            return email;
        }

        public String getExpirationTime() {
            return expirationTime;
        }

        public int getFirstEarningsAmount() {
            return firstEarningsAmount;
        }

        public String getFirstName() {
            return firstName;
        }

        public String getFirstVipPrice() {
            return firstVipPrice;
        }

        public String getFirstWithdrawReturn() {
            return firstWithdrawReturn;
        }

        public String getFullRefundBalance() {
            return fullRefundBalance;
        }

        /**
         * A double, so it keeps fractions such as 0.25 that the int fields cannot hold.
         */
        public double getFundingRatio() {
            return fundingRatio;
        }

        public int getGradCount() {
            return gradCount;
        }

        public List<String> getGroupAmountArr() {
            return groupAmountArr;
        }

        public String getGroupID() {
            return groupID;
        }

        public int getGroupMembers() {
            return groupMembers;
        }

        public String getHostedNum() {
            return hostedNum;
        }

        public int getId() {
            return id;
        }

        public String getImCode() {
            return imCode;
        }

        public long getImExpireTime() {
            return imExpireTime;
        }

        public String getImToken() {
            return imToken;
        }

        public String getIncomeGift() {
            return incomeGift;
        }

        public int getIsOpenVip() {
            return isOpenVip;
        }

        public int getIsRecharge() {
            return isRecharge;
        }

        public int getLookOnline() {
            return lookOnline;
        }

        public int getLookPhone() {
            return lookPhone;
        }

        public double getMaxReturn() {
            return maxReturn;
        }

        public String getMinExclusiveAmount() {
            return minExclusiveAmount;
        }

        public String getMinWithdraw() {
            return minWithdraw;
        }

        public String getMultiple() {
            return multiple;
        }

        public String getNickname() {
            return nickname;
        }

        public int getOpenTask() {
            return openTask;
        }

        public String getPhone() {
            return phone;
        }

        public int getPhoneValidate() {
            return phoneValidate;
        }

        public String getProcessedAmount() {
            return processedAmount;
        }

        public String getPublicBalance() {
            return publicBalance;
        }

        public int getRechargeCount() {
            return rechargeCount;
        }

        public String getRemcode() {
            return remcode;
        }

        public String getRewardAmount() {
            return rewardAmount;
        }

        public String getSurname() {
            return surname;
        }

        public String getTargetAmount() {
            return targetAmount;
        }

        public int getTaskCount() {
            return taskCount;
        }

        public String getToken() {
            return token;
        }

        public int getUseCoupon() {
            return useCoupon;
        }

        public String getUserIdCode() {
            return userIdCode;
        }

        public int getVip() {
            return vip;
        }

        public int getWithdrawSuccess() {
            return withdrawSuccess;
        }

        public String getYearAmount() {
            return yearAmount;
        }

        public boolean isGiveAmount() {
            return isGiveAmount;
        }

        public boolean isGiveCoupon() {
            return isGiveCoupon;
        }

        public boolean isPassword() {
            return isPassword;
        }

        public boolean isSignUp() {
            return isSignUp;
        }

        public boolean isTaskNotification() {
            return isTaskNotification;
        }

        public boolean isVerifyPhone() {
            return verifyPhone;
        }

        public void setArea(String area) {
            this.area = area;
        }

        public void setAvatorimg(String avatorimg) {
            this.avatorimg = avatorimg;
        }

        public void setBalance(String balance) {
            this.balance = balance;
        }

        public void setCanWeChat(int canWeChat) {
            this.canWeChat = canWeChat;
        }

        public void setCouponArr(List<CouponsRecord> couponArr) {
            this.couponArr = couponArr;
        }

        public void setCustomerHelps(String customerHelps) {
            this.customerHelps = customerHelps;
        }

        public void setCustomerUserID(int customerUserID) {
            this.customerUserID = customerUserID;
        }

        public void setDailyAnnouncement(String dailyAnnouncement) {
            this.dailyAnnouncement = dailyAnnouncement;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public void setFirstEarningsAmount(int firstEarningsAmount) {
            this.firstEarningsAmount = firstEarningsAmount;
        }

        public void setFirstName(String firstName) {
            this.firstName = firstName;
        }

        public void setFirstWithdrawReturn(String firstWithdrawReturn) {
            this.firstWithdrawReturn = firstWithdrawReturn;
        }

        /**
         * The setter names drop the is prefix of isGiveAmount and isGiveCoupon, but they assign
         * those same fields.
         */
        public void setGiveAmount(boolean giveAmount) {
            isGiveAmount = giveAmount;
        }

        public void setGiveCoupon(boolean giveCoupon) {
            isGiveCoupon = giveCoupon;
        }

        public void setGroupMembers(int groupMembers) {
            this.groupMembers = groupMembers;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setImCode(String imCode) {
            this.imCode = imCode;
        }

        public void setImExpireTime(long imExpireTime) {
            this.imExpireTime = imExpireTime;
        }

        public void setLookOnline(int lookOnline) {
            this.lookOnline = lookOnline;
        }

        public void setLookPhone(int lookPhone) {
            this.lookPhone = lookPhone;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        /**
         * Sets the Bean's isPassword flag, which is separate from the outer request's passWord
         * field.
         */
        public void setPassword(boolean password) {
            isPassword = password;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public void setPhoneValidate(int phoneValidate) {
            this.phoneValidate = phoneValidate;
        }

        public void setPublicBalance(String publicBalance) {
            this.publicBalance = publicBalance;
        }

        public void setRemcode(String remcode) {
            this.remcode = remcode;
        }

        public void setSetTransPassword(boolean setTransPassword) {
            this.setTransPassword = setTransPassword;
        }

        public void setSurname(String surname) {
            this.surname = surname;
        }

        public void setTaskNotification(boolean taskNotification) {
            isTaskNotification = taskNotification;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public void setUseCoupon(int useCoupon) {
            this.useCoupon = useCoupon;
        }

        public void setUserIdCode(String userIdCode) {
            this.userIdCode = userIdCode;
        }

        public void setVerifyPhone(boolean verifyPhone) {
            this.verifyPhone = verifyPhone;
        }
    }

    /**
     * One payout channel for withdrawals: its name, the kind of account it pays to, and the share
     * of the amount kept as a fee, in percent.
     */
    public static final class BankCfgList implements Serializable {
        /**
         * percent is a float, so a value of 2.5 on an amount of 100 gives 2.5 as the fee and
         * leaves 97.5.
         */
        private String name;
        private String type;
        private float percent;

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }

        public float getPercent() {
            return percent;
        }
    }

    /**
     * Four string fields, zh, vi, en and url, readable through getters only; with no setters or
     * constructor, values come only from parsing.
     */
    public static final class Helps implements Serializable{
        private String zh;
        private String vi;
        private String en;

        private String url;
        public String getEn() {
            return en;
        }

        public String getUrl() {
            return url;
        }

        public String getVi() {
            return vi;
        }

        public String getZh() {
            return zh;
        }
    }

    /**
     * Unlike the other response classes here, it has a constructor, so callers can build records
     * locally; title is not a constructor argument and stays null until setTitle is called.
     */
    public static final class CouponsRecord implements Serializable{
        private String title;
        private int couponCount;
        private int type;
        private int amount;

        /**
         * The argument order is couponCount, type, amount; passing them in another order still
         * compiles because all three are int.
         */
        public CouponsRecord(int couponCount , int type, int amount) {
            this.couponCount = couponCount;
            this.type = type;
            this.amount = amount;
        }

        public int getAmount() {
            return amount;
        }

        public int getCouponCount() {
            return couponCount;
        }

        public String getTitle() {
            return title;
        }

        public int getType() {
            return type;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
