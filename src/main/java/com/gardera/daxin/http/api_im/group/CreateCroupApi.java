/*
 * Builds the group creation request to group/createCroup from a name, face URL, type, amount,
 * diceAmount and member count. Bean returns the new groupID and a success message. Unlike most
 * replies here it also has setters, so a caller can fill or change it after parsing.
 */
package com.gardera.daxin.http.api_im.group;

import androidx.annotation.NonNull;

import com.hjq.http.config.IRequestApi;

import java.io.Serializable;

public final class CreateCroupApi implements IRequestApi {


    @NonNull
    @Override
    public String getApi() {
        return "group/createCroup";
    }

    public static final class Bean implements Serializable {
        private int groupID;
        private String successMsg;

        public int getGroupID() {
            return groupID;
        }

        public String getSuccessMsg() {
            return successMsg;
        }

        public void setGroupID(int groupID) {
            this.groupID = groupID;
        }

        public void setSuccessMsg(String successMsg) {
            this.successMsg = successMsg;
        }
    }


    private String groupName;

    /**
     * setFaceURL assigns this field without this., which works only because its parameter faceURL
     * differs in case.
     */
    private String FaceURL;

    private int groupType;

    /**
     * amount and diceAmount are Strings, so they go out as the text given, with no numeric
     * formatting here.
     */
    private String amount;

    private String diceAmount;

    /**
     * groupMembers and groupType default to 0 when their setters are skipped.
     */
    private int groupMembers;

    public CreateCroupApi setAmount(String amount) {
        this.amount = amount;
        return this;
    }

    public CreateCroupApi setDiceAmount(String diceAmount) {
        this.diceAmount = diceAmount;
        return this;
    }

    public CreateCroupApi setFaceURL(String faceURL) {
        FaceURL = faceURL;
        return this;
    }

    public CreateCroupApi setGroupMembers(int groupMembers) {
        this.groupMembers = groupMembers;
        return this;
    }

    public CreateCroupApi setGroupName(String groupName) {
        this.groupName = groupName;
        return this;
    }

    public CreateCroupApi setGroupType(int groupType) {
        this.groupType = groupType;
        return this;
    }
}
