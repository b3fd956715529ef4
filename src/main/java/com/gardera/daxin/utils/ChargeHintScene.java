/*
 * Holds fixed scene strings grouped by area: bottom tabs, red packets, the reward application,
 * recharge and withdrawal pages, search, chat timeouts, profile viewing by free users and return
 * to the foreground. Every member is a public static final String with its own distinct lowercase
 * value, so values can be compared with equals or used as switch labels and stored keys. The
 * prefixes of the values show their kind: tab_, action_, activity_, chat_desc_ and app_.
 */
package com.gardera.daxin.utils;

/**
 * 流失卡点场景（固定字符串）
 */
public class ChargeHintScene {

    // --------------------------
    // 底部TAB切换（Home）
    // --------------------------
    public static final String TAB_CHAT = "tab_chat";         // 对话Tab
    public static final String TAB_AI = "tab_ai";             // Ai Tab
    public static final String TAB_CONTACT = "tab_contact";   // 通讯录Tab
    public static final String TAB_MINE = "tab_mine";         // 我的Tab

    // --------------------------
    // 抢红包
    // --------------------------
    public static final String ACTION_GRAB_RED_PACKET = "action_grab_red_packet";      // 点击“拆红包”
    /**
     * Clicks use the action_ prefix and pages use activity_, so a value tells a button press apart
     * from a page.
     */
    public static final String ACTION_SEND_RED_PACKET = "action_send_red_packet";      // 点击“发红包”
    public static final String ACTIVITY_RED_DETAIL = "activity_red_detail";            // 红包详情页

    // --------------------------
    // 申请一领袖（LynxReward）
    // --------------------------
    public static final String ACTIVITY_LYNX_REWARD = "activity_lynx_reward";          // 申请页

    // --------------------------
    // 充值/提现（Recharge/Withdraw）
    // --------------------------
    public static final String ACTIVITY_RECHARGE = "activity_recharge";                // 充值页
    public static final String ACTIVITY_WITHDRAW = "activity_withdraw";                // 提现页
    public static final String ACTIVITY_COUPON = "activity_coupon";                    // 卡券页
    public static final String ACTIVITY_FUND = "activity_fund";                        // 账户总金额

    // --------------------------
    // 搜索（Search）
    // --------------------------
    public static final String ACTIVITY_SEARCH = "activity_search";                    // 搜索页

    // --------------------------
    // 聊天超时
    // --------------------------
    public static final String CHAT_DESC_SERVICE = "chat_desc_service";
    /**
     * Shares the chat_desc_ prefix with the service and group values, which together make up the
     * timeout scenes.
     */
    public static final String CHAT_DESC_PRIVATE = "chat_desc_private";
    // 群组超时
    public static final String CHAT_DESC_GROUP = "chat_desc_group";

    // --------------------------
    // 免费人员在群组、联系人列表查看
    // --------------------------
    // 设置页（跳查看我的主页）
    public static final String ACTIVITY_SETTING = "activity_setting";
    // 他人信息页（跳查看他人主页）
    public static final String ACTIVITY_PERSON_INFO = "activity_person_info";
    // 群成员页（跳查看群成员、群主主页）
    public static final String ACTIVITY_MEMBER = "activity_member";
    // 群设置页（跳查看群主页）
    public static final String ACTIVITY_GROUP_INFO = "activity_group_info";
    // 我的群聊页（跳查看群信息）
    public static final String ACTIVITY_MY_GROUP = "activity_my_group";


    // --------------------------
    // 其他
    // --------------------------
    public static final String APP_RESUME = "app_resume";                              // 应用回到前台
}
