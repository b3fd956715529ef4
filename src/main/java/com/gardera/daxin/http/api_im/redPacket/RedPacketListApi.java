/*
 * Describes a paged request to "game/groupRedPacketList" for a group's red packet history, and the
 * types its page of results is read into. The caller chains setGroupInviteCode, setType,
 * setPageNum and setPageSize, and the EasyHttp client sends those four fields as parameters. The
 * reply fills Bean with paging values and a list of RedPacketRecord summaries.
 */
package com.gardera.daxin.http.api_im.redPacket;

import androidx.annotation.NonNull;

import com.hjq.http.config.IRequestApi;

import java.io.Serializable;
import java.util.List;

// 红包列表 （历史记录）
public final class RedPacketListApi implements IRequestApi {

    @NonNull
    @Override
    public String getApi() {
        return "game/groupRedPacketList";
    }

    /**
     * Fields left unset keep Java defaults: 0 for the ints and null for the invite code.
     */
    private String groupInviteCode; // 群聊
    private int pageSize;
    private int pageNum; // 页码
    private int type;

    /**
     * Each setter returns this so a full request is built in one chain.
     */
    public RedPacketListApi setGroupInviteCode(String groupInviteCode) {
        this.groupInviteCode = groupInviteCode;
        return this;
    }

    public RedPacketListApi setType(int type) {
        this.type = type;
        return this;
    }

    public RedPacketListApi setPageNum(int pageNum) {
        this.pageNum = pageNum;
        return this;
    }

    public RedPacketListApi setPageSize(int pageSize) {
        this.pageSize = pageSize;
        return this;
    }

    /**
     * 实体
     */
    public static final class Bean implements Serializable {
        /**
         * Paging values as returned with the page; Bean has no setters, so they are read-only
         * here.
         */
        private int totalCount;
        private int pageSize;
        private int pageNum;
        private List<RedPacketRecord> records;

        public int getTotalCount() {
            return totalCount;
        }

        public int getPageSize() {
            return pageSize;
        }

        public int getPageNum() {
            return pageNum;
        }

        public List<RedPacketRecord> getRecords() {
            return records;
        }
    }


    /**
     * Summary of one packet in the list; id and packetID are separate fields, each filled from its
     * own response key, and nothing here maps one to the other.
     */
    public static final class RedPacketRecord {
        private int id; //红包id
        private int packetID;
        private int type;// 红包类型
        private String nickname;// 发包用户昵称
        private String avatorimg;// 头像url
        private int totalCount;// 总数
        /**
         * Both default to 0 when not set.
         */
        private int vip = 0;
        private int originalVip = 0;
        private int landmineNum;// 雷号
        private float totalAmount;// 总额

        public int getPacketID() {
            return packetID;
        }

        public int getVip() {
            return vip;
        }

        public int getOriginalVip() {
            return originalVip;
        }

        public String getNickname() {
            return nickname;
        }

        public String getAvatorimg() {
            return avatorimg;
        }

        public float getTotalAmount() {
            return totalAmount;
        }

        public int getId() {
            return id;
        }

        public int getType() {
            return type;
        }

        public int getTotalCount() {
            return totalCount;
        }

        public int getLandmineNum() {
            return landmineNum;
        }

        /**
         * Setters let a list item be built or adjusted locally instead of only through the
         * response parser.
         */
        public void setPacketID(int packetID) {
            this.packetID = packetID;
        }

        public void setVip(int vip) {
            this.vip = vip;
        }

        public void setOriginalVip(int originalVip) {
            this.originalVip = originalVip;
        }

        public void setTotalAmount(float totalAmount) {
            this.totalAmount = totalAmount;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public void setAvatorimg(String avatorimg) {
            this.avatorimg = avatorimg;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setTotalCount(int totalCount) {
            this.totalCount = totalCount;
        }

        public void setLandmineNum(int landmineNum) {
            this.landmineNum = landmineNum;
        }
    }

}
