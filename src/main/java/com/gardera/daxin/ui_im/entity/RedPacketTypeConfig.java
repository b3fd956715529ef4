/*
 * Builds immutable display settings for a red packet from its numeric type and session type: which
 * icon, label text and colors to show. getConfig maps the int through Type.fromValue, picks a case
 * per type and fills a Builder whose defaults cover anything a case leaves unset. The private
 * constructor copies the Builder's fields once, so a config only comes from build(), and the label
 * strings are looked up each time getConfig runs.
 */
package com.gardera.daxin.ui_im.entity;

import com.gardera.daxin.R;
import com.gardera.daxin.app.AppApplication;

import java.io.Serializable;

public class RedPacketTypeConfig implements Serializable {

    private final int iconResId;
    private final String typeText;

    /**
     * Codes 1 to 4 are what getConfig's int type argument is matched against.
     */
    public enum Type {
        LANDMINE(1),//雷包
        DICE(2),//点数包
        LUCK(3),//手气包
        EXCLUSIVE(4);//专属包
        private final int value;

        Type(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Linear scan over the four constants; an unknown code such as 0 or 7 returns LUCK rather
         * than null, so callers never need a null check.
         */
        public static Type fromValue(int value) {
            for (Type type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return LUCK;
        }
    }

    private final Type type;
    private final boolean showLandmineNum;
    private final boolean showToUserName;
    private final boolean showIcon;
    private final boolean showTypeText;
    private final int textColorResId;
    private final int moneyColorResId;

    /**
     * Copies each Builder field into a final field, so later changes to the Builder do not affect
     * a config already built.
     */
    private RedPacketTypeConfig(Builder builder) {
        this.type = builder.type;
        this.iconResId = builder.iconResId;
        this.showIcon = builder.showIcon;
        this.showTypeText = builder.showTypeText;
        this.typeText = builder.typeText;
        this.showLandmineNum = builder.showLandmineNum;
        this.showToUserName = builder.showToUserName;
        this.textColorResId = builder.textColorResId;
        this.moneyColorResId = builder.moneyColorResId;
    }

    public static class Builder {
        /**
         * Left null unless setType is called; getConfig always sets it, but a Builder used
         * directly can build a config whose getType returns null.
         */
        private Type type;
        /**
         * Zero means no icon resource; the flags below all start false and both colors start at
         * the same color resource, so an unset option shows nothing extra.
         */
        private int iconResId = 0;
        private boolean showIcon = false;
        private boolean showTypeText = false;
        private String typeText = "";
        private boolean showLandmineNum = false;
        private boolean showToUserName = false;
        private int textColorResId = R.color.im_textColor_D60420;
        private int moneyColorResId = R.color.im_textColor_D60420;

        public Builder setType(Type type) {
            this.type = type;
            return this;
        }

        public Builder setIconResId(int iconResId) {
            this.iconResId = iconResId;
            return this;
        }

        public Builder setShowIcon(boolean showIcon) {
            this.showIcon = showIcon;
            return this;
        }

        public Builder setShowTypeText(boolean showTypeText) {
            this.showTypeText = showTypeText;
            return this;
        }

        public Builder setTypeText(String typeText) {
            this.typeText = typeText;
            return this;
        }

        public Builder setShowLandmineNum(boolean showLandmineNum) {
            this.showLandmineNum = showLandmineNum;
            return this;
        }

        public Builder setShowToUserName(boolean showToUserName) {
            this.showToUserName = showToUserName;
            return this;
        }

        public Builder setTextColorResId(int textColorResId) {
            this.textColorResId = textColorResId;
            return this;
        }

        public Builder setMoneyColorResId(int moneyColorResId) {
            this.moneyColorResId = moneyColorResId;
            return this;
        }

        public RedPacketTypeConfig build() {
            return new RedPacketTypeConfig(this);
        }
    }

    public static RedPacketTypeConfig getConfig(int type, int sessionType) {
        Type t = Type.fromValue(type);
        // Session type 2 counts as a group; every other value, including 1, takes the non-group
        // path for EXCLUSIVE.
        boolean isGroup = sessionType == 2;
        Builder builder = new Builder().setType(t);
        // Each case passes one of these two resources for both its text and money color, so the
        // two colors within a config always match.
        int textColorResId = R.color.im_textColor_FDE2BD;
        int moneyColorResId = R.color.im_textColor_D60420;
        switch (t) {
            // LANDMINE shows the bomb icon and the landmine number, and uses textColorResId for
            // both colors, not moneyColorResId.
            case LANDMINE:
                return builder
                        .setIconResId(R.drawable.icon_bomb)
                        .setShowIcon(true)
                        .setShowLandmineNum(true)
                        .setTextColorResId(textColorResId)
                        .setMoneyColorResId(textColorResId)
                        .build();

            case DICE:
                return builder
                        .setIconResId(R.drawable.icon_dice)
                        .setShowIcon(true)
                        .setTextColorResId(textColorResId)
                        .setMoneyColorResId(textColorResId)
                        .build();

            // Example: getConfig(4, 2) shows the type text from s_cd_rd_tip_4 and the target
            // user's name, in textColorResId; getConfig(4, 1) shows s_cd_redWars_exclusive without
            // the name, in moneyColorResId.
            case EXCLUSIVE:
                builder
                        .setShowTypeText(true)
                        ;
                if(isGroup){
                    builder
                            .setShowToUserName(true)
                            .setTypeText(AppApplication.getInstance().getString(R.string.s_cd_rd_tip_4))
                            .setTextColorResId(textColorResId)
                            .setMoneyColorResId(textColorResId);
                }else{
                    builder
                            .setTypeText(AppApplication.getInstance().getString(R.string.s_cd_redWars_exclusive))
                            .setTextColorResId(moneyColorResId)
                            .setMoneyColorResId(moneyColorResId);
                }
                return builder
                        .build();
            // Also reached for any unknown type code, since fromValue maps it here.
            case LUCK:
                return builder
                        .setShowTypeText(true)
                        .setTypeText(AppApplication.getInstance().getString(R.string.s_cd_redWars_size))
                        .setTextColorResId(moneyColorResId)
                        .setMoneyColorResId(moneyColorResId)
                        .build();

            // fromValue never returns null and all four constants have cases, so this runs only
            // for a constant added to Type without its own case, yielding the Builder defaults.
            default:
                return builder.build();
        }
    }

    public int getIconResId() {
        return iconResId;
    }

    public int getMoneyColorResId() {
        return moneyColorResId;
    }

    public int getTextColorResId() {
        return textColorResId;
    }

    public Type getType() {
        return type;
    }

    public String getTypeText() {
        return typeText;
    }

    public boolean isShowIcon() {
        return showIcon;
    }

    public boolean isShowLandmineNum() {
        return showLandmineNum;
    }

    public boolean isShowToUserName() {
        return showToUserName;
    }

    public boolean isShowTypeText() {
        return showTypeText;
    }


}
