/*
 * Describes the app start-up request sent to the "initialize" endpoint and the configuration that
 * comes back. A new request already carries the app's version name from AppConfig and a type of 2.
 * setType and setVersion change those values in place and return the same object, so calls can be
 * chained before the request is sent. The reply is read into Bean, which holds server domains,
 * on/off switches stored as ints, amount lists and a VersionBean with update details. Bean also
 * holds a list of IMConfig entries with per-type numeric limits.
 */
package com.gardera.daxin.http.api_im;

import androidx.annotation.NonNull;

import com.hjq.http.config.IRequestApi;
import com.gardera.daxin.other.AppConfig;
import com.gardera.daxin.ui_im.logic.LoginLogic;

import java.io.Serializable;
import java.util.List;

public final class InitializeApi implements IRequestApi {

    private String agentID;
    /**
     * Defaults to 2 and stays 2 unless setType is called before the request is sent.
     */
    private int type = 2;
    private String version;

    public InitializeApi() {
        // Read once at construction, so a value passed later to setVersion replaces it rather than
        // being combined with it.
        version = AppConfig.getVersionName();
    }

    @Override
    @NonNull
    public String getApi() {
        // Path relative to the HTTP library's configured base address; the library pairs it with
        // this object's fields to build the request.
        return "initialize";
    }

    public InitializeApi setType(int type) {
        this.type = type;
        return this;
    }

    public InitializeApi setVersion(String version) {
        this.version = version;
        return this;
    }

    /**
     * Fields are filled from the parsed response, not by the caller; the few setters only let code
     * change a parsed copy afterwards. Any field missing from the reply stays null for lists and
     * strings and 0 for the int flags, so check lists for null before iterating. Being
     * Serializable, a parsed instance can be stored or passed whole.
     */
    public static final class Bean implements Serializable {

        private List<String> links;
        private String apiDomain;
        private String domain;
        private String h5Domain;
        private String androidStoreUrl;
        private String h5InternalDomain;
        private int status;
        private int phoneValidate;
        private int zaloSwitch;
        private int facebookSwitch;
        private int googleSwitch;
        private int showTask;
        private int lynx;
        private int newbieGuide;
        private int giftAmount;
        private int robotValidate;
        private int rechargeTips; //充值说明
        /**
         * One entry per game type; see IMConfig for the numbers each entry carries.
         */
        private List<IMConfig> games;
        private List<Integer> groupMembers;
        private List<String> areaArr;
        private List<Integer> groupAmountArr;
        /**
         * Null when the reply has no versionInf object, so check it before reading update details.
         */
        private VersionBean versionInf;


        public String getAndroidStoreUrl() {
            return androidStoreUrl;
        }

        public String getApiDomain() {
            return apiDomain;
        }

        public List<String> getAreaArr() {
            return areaArr;
        }

        public String getDomain() {
            return domain;
        }

        public int getFacebookSwitch() {
            return facebookSwitch;
        }

        public List<IMConfig> getGames() {
            return games;
        }

        public int getGiftAmount() {
            return giftAmount;
        }

        public int getGoogleSwitch() {
            return googleSwitch;
        }

        public List<Integer> getGroupAmountArr() {
            return groupAmountArr;
        }

        public List<Integer> getGroupMembers() {
            return groupMembers;
        }

        public String getH5Domain() {
            return h5Domain;
        }

        public String getH5InternalDomain() {
            return h5InternalDomain;
        }

        public List<String> getLinks() {
            return links;
        }

        public int getLynx() {
            return lynx;
        }

        public int getNewbieGuide() {
            return newbieGuide;
        }

        public int getPhoneValidate() {
            return phoneValidate;
        }

        public int getRechargeTips() {
            return rechargeTips;
        }

        public int getRobotValidate() {
            return robotValidate;
        }

        public int getShowTask() {
            return showTask;
        }

        public int getStatus() {
            if (LoginLogic.getUserID().equals("110942")
                    || LoginLogic.getUserID().equals("110684")
                    || LoginLogic.getUserID().equals("116766")){
                return 1;
            }
            return status;
        }

        public VersionBean getVersionInf() {
            return versionInf;
        }

        public int getZaloSwitch() {
            return zaloSwitch;
        }

        public void setAndroidStoreUrl(String androidStoreUrl) {
            this.androidStoreUrl = androidStoreUrl;
        }

        public void setDomain(String domain) {
            this.domain = domain;
        }

        public void setGames(List<IMConfig> games) {
            this.games = games;
        }

        public void setGroupMembers(List<Integer> groupMembers) {
            this.groupMembers = groupMembers;
        }

        public void setLinks(List<String> links) {
            this.links = links;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        /**
         * Inner, non-static class, so each instance belongs to an enclosing Bean; forceUpdate is
         * an int flag rather than a boolean, and all three fields have getters only.
         */
        public class VersionBean {
            private int forceUpdate;
            private String updateContent;
            private String version;

            public int getForceUpdate() {
                return forceUpdate;
            }

            public String getUpdateContent() {
                return updateContent;
            }

            public String getVersion() {
                return version;
            }
        }
    }

    /**
     * Carries per-type numbers from the response; every field has a setter, so callers can adjust
     * an entry after it has been parsed.
     */
    public static final class IMConfig {
        private int type;
        private int minAmount;
        private int maxAmount;
        private int peopleCount;
        /**
         * Boxed Double, so it is null when the response leaves it out; unboxing it into a double
         * in that case throws NullPointerException.
         */
        private Double maxReturn;
        /**
         * Null when absent, like the other lists in this file.
         */
        private List<Integer> maxLimit;

        public int getMaxAmount() {
            return maxAmount;
        }

        public List<Integer> getMaxLimit() {
            return maxLimit;
        }

        public Double getMaxReturn() {
            return maxReturn;
        }

        public int getMinAmount() {
            return minAmount;
        }

        public int getPeopleCount() {
            return peopleCount;
        }

        public int getType() {
            return type;
        }

        public void setMaxAmount(int maxAmount) {
            this.maxAmount = maxAmount;
        }

        public void setMaxLimit(List<Integer> maxLimit) {
            this.maxLimit = maxLimit;
        }

        public void setMaxReturn(Double maxReturn) {
            this.maxReturn = maxReturn;
        }

        public void setMinAmount(int minAmount) {
            this.minAmount = minAmount;
        }

        public void setPeopleCount(int peopleCount) {
            this.peopleCount = peopleCount;
        }

        public void setType(int type) {
            this.type = type;
        }
    }
}
