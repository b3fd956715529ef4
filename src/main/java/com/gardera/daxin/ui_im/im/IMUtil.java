/*
 * Static helpers for the chat UI. They build message preview text and colored prefix tags, order
 * conversations with pinned ones first and then newest first, and set the time-header flags on
 * message lists. They also decide which message types count as signaling.
 */
package com.gardera.daxin.ui_im.im;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;

import com.gardera.daxin.R;
import com.gardera.daxin.manager.ActivityManager;
import com.gardera.daxin.ui_im.entity.EX;
import com.gardera.daxin.ui_im.entity.MsgConversation;
import com.gardera.daxin.ui_im.entity.MsgExpand;
import com.gardera.daxin.utils.JsonParserUtil;

import io.openim.android.sdk.models.ConversationInfo;
import io.openim.android.sdk.models.Message;
import io.openim.android.sdk.models.TextElem;

import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class IMUtil {

    /**
     * Fixed platform identifier exposed as a constant for callers.
     */
    public static final int PLATFORM_ID = 2;
    public static final String AT_ALL = "AtAllTag";
    private static final String TAG = "IMUtil";


    /**
     * The key is ignored and the default is always returned.
     */
    public static String getSelfName(String key, String defaultValue) {
        return defaultValue;
    }

    /**
     * Returns its input unchanged, so the text stored by buildExpandInfo carries no link spans.
     */
    private static SpannableStringBuilder handleHyperLink(@NonNull SpannableStringBuilder ssb) {
        return ssb;

    }

    /**
     * Colors the first occurrence of targetString, and makes it clickable when a span is given. If
     * the target is absent, indexOf gives -1 and setSpan throws. That exception is caught, so the
     * builder comes back unstyled. The clickable span uses EXCLUSIVE_INCLUSIVE, so text inserted
     * right after the target joins the click range but not the color.
     */
    public static CharSequence buildClickAndColorSpannable(@NotNull SpannableStringBuilder style, String targetString, @ColorRes int targetColor, ClickableSpan clickableSpan) {

        try {

            ForegroundColorSpan colorSpan = new ForegroundColorSpan(ActivityManager.getInstance().getApplication().getResources().getColor(targetColor));

            int start = style.toString().indexOf(targetString);

            int end = style.toString().indexOf(targetString) + targetString.length();

            if (clickableSpan != null) {
                style.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }

            style.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception ignored) {

        }
        return style;
    }

    /**
     * 比较置顶状态，然后比较时间
     */
    public static int compareConversations(MsgConversation o1, MsgConversation o2) {
        return compareByPinnedAndTime(o1, o2);
    }

    /**
     * Conversations with the same pin state are ranked by the later of their draft time and last
     * message time, descending. For example, with both unpinned, A at 500 and B at 900,
     * Long.compare(900, 500) returns 1, so B sorts first. Otherwise, the pinned one wins.
     */
    private static int compareByPinnedAndTime(MsgConversation o1, MsgConversation o2) {
        // 置顶状态对比
        if (o1.conversationInfo.isPinned() && o2.conversationInfo.isPinned() ||
                !o1.conversationInfo.isPinned() && !o2.conversationInfo.isPinned()) {
            // 置顶状态相同，按时间对比
            long o1Timestamp = Math.max(o1.conversationInfo.getDraftTextTime(), o1.conversationInfo.getLatestMsgSendTime());
            long o2Timestamp = Math.max(o2.conversationInfo.getDraftTextTime(), o2.conversationInfo.getLatestMsgSendTime());
            return Long.compare(o2Timestamp, o1Timestamp);
        } else if (o1.conversationInfo.isPinned()) {
            // 只有o1是置顶的，置顶项优先级更高
            return -1;
        } else {
            // 只有o2是置顶的，置顶项优先级更高
            return 1;
        }
    }

    //用于列表比较
    public static Comparator<MsgConversation> simpleComparator() {
        // Comparator for sorting conversation lists in the pinned-then-newest order.
        return IMUtil::compareConversations;
    }

    public static CharSequence buildClickAndColorSpannable(@NotNull SpannableStringBuilder style, String targetString, ClickableSpan clickableSpan) {
        return buildClickAndColorSpannable(style, targetString, R.color.theme, clickableSpan);
    }

    /**
     * The nickname prefix is added only when showSender is true. Type 101 yields the text content,
     * 102 a localized picture label, and every other type the unsupported label. If an exception
     * is thrown, for example a missing text element, only the prefix is returned.
     */
    public static CharSequence getMsgParse(Message msg, boolean showSender) {
        String senderNick = showSender ? msg.getSenderNickname() + ": " : "";

        try {

            switch (msg.getContentType()) {
                case 101:

                    return senderNick + msg.getTextElem().getContent();
                case 102://图片

                    return senderNick + "[" + ActivityManager.getInstance().getApplication().getString(R.string.picture) + "]";

                default:
                    return senderNick + "[" + ActivityManager.getInstance().getApplication().getString(R.string.unsupported_type)
                            + "]";
            }
        } catch (Exception ignored) {

            ignored.getMessage();
        }

        return senderNick;
    }

    public static CharSequence getMsgParse(Message msg) {
        return getMsgParse(msg, false);
    }

    public static Message buildExpandInfo(Message msg) {
        // The ext must be null or a MsgExpand. The cast sits outside the try block, so any other
        // type throws to the caller.
        MsgExpand expand = (MsgExpand) msg.getExt();

        if (expand == null) {
            expand = new MsgExpand();
        }

        msg.setExt(expand);


        // Only text messages (type 101) get their sequence rebuilt. Any other type keeps whatever
        // sequence its ext already had.
        try {
            if (msg.getContentType() == 101) {
                TextElem textElem = msg.getTextElem();
                expand.sequence = handleHyperLink(new SpannableStringBuilder(textElem.getContent()));
            }

        } catch (Exception e) {

            e.printStackTrace();
        }

        msg.setExt(expand);


        return msg;
    }

    /**
     * Walks from the last index to the first. The first qualifying message always shows a time,
     * and each later one shows a time only if it is more than 600,000 ms past the last shown time.
     * For example, times 1,000,000, 1,300,000 and 1,700,000 show at the first and third only.
     * Types of 1000 and above, and 2101, are never given a new ext, but an existing ext is still
     * reset to hide the time.
     */
    public static List<Message> calChatTimeInterval(List<Message> msgList) {

        long lastTimestamp = 0;
        for (int i = msgList.size() - 1; i >= 0; i--) {
            Message msg = msgList.get(i);
            MsgExpand expand = (MsgExpand) msg.getExt();

            if (expand == null) {
                expand = new MsgExpand();
            }
            expand.isShowTime = false;

            if (msg.getContentType() < 1000 && msg.getContentType() != 2101) {
                if (lastTimestamp == 0 || msg.getSendTime() - lastTimestamp > 600 * 1000) {
                    lastTimestamp = msg.getSendTime();
                    expand.isShowTime = true;
                }

                //重设展示信息
                msg.setExt(expand);
            }
        }

        return msgList;
    }

    /**
     * Types 101 to 109 are never signaling. Type 110 is signaling unless its EX parses with type
     * 1, 5 or 6, and an unparseable EX counts as signaling. Every other content type is signaling.
     */
    public static boolean isSignalingMsg(Message msg) {
        if (msg.getContentType() == 101
                || msg.getContentType() == 102
                || msg.getContentType() == 103
                || msg.getContentType() == 104
                || msg.getContentType() == 105
                || msg.getContentType() == 106
                || msg.getContentType() == 107
                || msg.getContentType() == 108
                || msg.getContentType() == 109) {
            return false;
        } else {
            if (msg.getContentType() == 110) {
                //首先，考虑 EX消息是不是需要提醒
                EX ex = JsonParserUtil.safeExParseFromMessage(msg);
                if (ex == null) {
                    return true;
                }

                if (ex.getType() == 1
                        || ex.getType() == 5
                        || ex.getType() == 6
                ) {
                    return false;
                }

                return true;
            }
            return true;
        }
    }

    /**
     * Group at-types 1 to 4 get a bracketed localized label in front of the content, colored with
     * the theme color. Any other value, or an exception, returns the content unchanged.
     */
    public static CharSequence getPrefixTag(CharSequence content, ConversationInfo info) {
        try {
            String tag = "";
            switch (info.getGroupAtType()) {
                case 2:
                    tag = "[" + ActivityManager.getInstance().getApplication().getString(R.string.at_all) + "]";
                    break;
                case 1:
                    tag = "[" + ActivityManager.getInstance().getApplication().getString(R.string.a_person_at_you) + "]";
                    break;
                case 3:
                    tag = "[" + ActivityManager.getInstance().getApplication().getString(R.string.at_all_at_me) + "]";
                    break;
                case 4:
                    tag = "[" + ActivityManager.getInstance().getApplication().getString(R.string.group_bulletin) + "]";
                    break;
            }

            if (TextUtils.isEmpty(tag)) {
                return content;
            }
            SpannableStringBuilder builder = new SpannableStringBuilder(tag + content);

            return buildClickAndColorSpannable(builder, tag, R.color.theme, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return content;
    }
}
