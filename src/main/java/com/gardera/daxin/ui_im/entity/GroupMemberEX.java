/*
 * Holds a group member's permission flags as seven independent booleans with plain getters and
 * setters: delete, edit, entry list, kick, mute, notice and pin. Every flag starts false. A member
 * object built without data, or decoded from JSON missing a key, therefore grants none of the
 * matching actions. Nothing links the flags, so callers check each one separately.
 */
package com.gardera.daxin.ui_im.entity;

import java.io.Serializable;

public class GroupMemberEX implements Serializable {
    private boolean canDelete;     //是否可以删除文章
    private boolean canEdit;     //是否可以编辑群备注
    private boolean canEntry;     //是否可以入群列表
    private boolean canKick;     //是否可以踢人
    private boolean canMute;     //是否可以禁言
    private boolean canNotice;     //是否可以发布群公告
    private boolean canPin;     //是否可以置顶/关闭群文章置顶

    public boolean isCanDelete() {
        return this.canDelete;
    }

    public boolean isCanEdit() {
        return this.canEdit;
    }

    public boolean isCanEntry() {
        return this.canEntry;
    }

    public boolean isCanKick() {
        return this.canKick;
    }

    public boolean isCanMute() {
        return this.canMute;
    }

    public boolean isCanNotice() {
        return this.canNotice;
    }

    public boolean isCanPin() {
        return this.canPin;
    }

    public void setCanDelete(boolean canDelete) {
        this.canDelete = canDelete;
    }

    public void setCanEdit(boolean canEdit) {
        this.canEdit = canEdit;
    }

    public void setCanEntry(boolean canEntry) {
        this.canEntry = canEntry;
    }

    public void setCanKick(boolean canKick) {
        this.canKick = canKick;
    }

    public void setCanMute(boolean canMute) {
        this.canMute = canMute;
    }

    public void setCanNotice(boolean canNotice) {
        this.canNotice = canNotice;
    }

    public void setCanPin(boolean canPin) {
        this.canPin = canPin;
    }
}
