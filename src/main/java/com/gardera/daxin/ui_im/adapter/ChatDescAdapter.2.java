package com.gardera.daxin.ui_im.adapter;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.blankj.utilcode.util.GsonUtils;
import com.hjq.shape.layout.ShapeLinearLayout;
import com.hjq.shape.view.ShapeTextView;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppAdapter;
import com.gardera.daxin.app.AppApplication;
import com.gardera.daxin.http.api_im.GetVideoListApi;
import com.gardera.daxin.http.glide.GlideApp;
import com.gardera.daxin.ui_im.activity.chat.ChatDescActivity;
import com.gardera.daxin.ui_im.bean.RedPacketGrabResult;
import com.gardera.daxin.ui_im.bean.RedPacketMsgBody;
import com.gardera.daxin.ui_im.entity.EX;
import com.gardera.daxin.ui_im.entity.NotificationMessage;
import com.gardera.daxin.ui_im.logic.ChatLogic;
import com.gardera.daxin.ui_im.logic.ChatMessageLogic;
import com.gardera.daxin.utils.ChatLinkUtil;
import com.gardera.daxin.utils.IMTimeUtils;
import com.gardera.daxin.utils.JsonParserUtil;
import com.gardera.daxin.utils.LogUtil;
import io.openim.android.sdk.models.Message;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * ClassName ChatDescAdapter
 * chat desc adapter
 */
public final class ChatDescAdapter extends AppAdapter<Object> {

public final class ViewRightImageHolder extends BaseImageHolder {

    private final ProgressBar iv_cdItem_image_progress = findViewById(R.id.iv_cdItem_image_progress);
    private final LottieAnimationView la_cdItem_image_progress = findViewById(R.id.la_cdItem_image_progress);
    private final ImageView tv_cdItem_image_fail = findViewById(R.id.tv_cdItem_image_fail);

    public ViewRightImageHolder() {
        super(R.layout.item_chat_desc_image_r);
    }

    @Override
    public void onBindSpecial(Message message, int pos) {
        // Progress and failure views follow the message send status. This runs on every bind, so a
        // recycled row shows the status of its current message.
        ChatLogic.updateStatusView(message, la_cdItem_image_progress, tv_cdItem_image_fail);
        // Resend when the failure icon is tapped
        tv_cdItem_image_fail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A resend is only possible when the adapter lives in a ChatDescActivity, because
                // sendMsg needs that activity. In any other context the tap does nothing.
                if (ChatDescAdapter.this.getContext() instanceof ChatDescActivity) {
                    // The flag set to true marks this call as a resend of the existing message,
                    // not a new one.
                    ChatMessageLogic.sendMsg(ChatDescAdapter.this, message, null, i(ChatDescAdapter.this), null, null, true, (ChatDescActivity) ChatDescAdapter.this.getContext());
                }
            }
        });
    }
}

public final class ViewLeftImageHolder extends BaseImageHolder {

    private ShapeTextView tv_cdItem_image_name;

    public ViewLeftImageHolder() {
        super(R.layout.item_chat_desc_image_l);
        tv_cdItem_image_name = findViewById(R.id.tv_cdItem_image_name);
    }


    @Override
    public void onBindSpecial(Message message, int pos) {
        tv_cdItem_image_name.setText(message.getSenderNickname());
    }


}

/**
 * right video holder
 */
public final class ViewRightVideoHolder extends BaseVideoHolder {
    private final ProgressBar iv_cdItem_video_progress = findViewById(R.id.iv_cdItem_video_progress);
    private final LottieAnimationView la_cdItem_video_progress = findViewById(R.id.la_cdItem_video_progress);
    private final ImageView tv_cdItem_video_fail = findViewById(R.id.tv_cdItem_video_fail);

    public ViewRightVideoHolder() {
        super(R.layout.item_chat_desc_video_r);
    }

    /**
     * Static accessor for the progress animation, for callers outside the holder.
     */
    public static LottieAnimationView b(ViewRightVideoHolder holder) {
        return holder.la_cdItem_video_progress;
    }

    public static ImageView c(ViewRightVideoHolder holder) {
        return holder.tv_cdItem_video_fail;
    }


    @Override
    public void onBindSpecial(Message message, int pos) {
        ChatLogic.updateStatusView(message, la_cdItem_video_progress, tv_cdItem_video_fail);
        // Resend when the failure icon is tapped
        tv_cdItem_video_fail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ChatDescAdapter.this.getContext() instanceof ChatDescActivity) {
                    ChatMessageLogic.sendMsg(ChatDescAdapter.this, message, null, i(ChatDescAdapter.this), null, null, true, (ChatDescActivity) ChatDescAdapter.this.getContext());
                    // The status views are refreshed right after the resend starts, so the failure
                    // icon is replaced by progress at once.
                    ChatLogic.updateStatusView(message, la_cdItem_video_progress, tv_cdItem_video_fail);
                }
            }
        });
    }
}


/**
 * left video holder
 */
public final class ViewLeftVideoHolder extends BaseVideoHolder {
    private final ShapeTextView tv_cdItem_video_name;

    public ViewLeftVideoHolder() {
        super(R.layout.item_chat_desc_video_l);
        tv_cdItem_video_name = findViewById(R.id.tv_cdItem_video_name);
    }


    @Override
    public void onBindSpecial(Message message, int pos) {
        tv_cdItem_video_name.setText(message.getSenderNickname());
    }
}

public final class ViewRightAudioHolder extends BaseAudioHolder {
    private final ProgressBar iv_cdItem_audio_progress = findViewById(R.id.iv_cdItem_audio_progress);
    private final LottieAnimationView la_cdItem_audio_progress = findViewById(R.id.la_cdItem_audio_progress);
    private final ImageView tv_cdItem_audio_fail = findViewById(R.id.tv_cdItem_audio_fail);

    public ViewRightAudioHolder() {
        // The second constructor argument is passed as 0 for both audio sides.
        super(R.layout.item_chat_desc_audio_r, 0);
    }

    /**
     * Static accessor for the progress animation, for callers outside the holder.
     */
    public static LottieAnimationView e(ViewRightAudioHolder holder) {
        return holder.la_cdItem_audio_progress;
    }

    public static ImageView f(ViewRightAudioHolder holder) {
        return holder.tv_cdItem_audio_fail;
    }

    @Override
    public void onBindSpecial(Message message, int pos) {
        ChatLogic.updateStatusView(message, la_cdItem_audio_progress, tv_cdItem_audio_fail);
        // Resend when the failure icon is tapped
        tv_cdItem_audio_fail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ChatDescAdapter.this.getContext() instanceof ChatDescActivity) {
                    ChatMessageLogic.sendMsg(ChatDescAdapter.this, message, null, i(ChatDescAdapter.this), null, null, true, (ChatDescActivity) ChatDescAdapter.this.getContext());
                    ChatLogic.updateStatusView(message, la_cdItem_audio_progress, tv_cdItem_audio_fail);
                }
            }
        });
    }
}

/**
 * left audio holder
 */
public final class ViewLeftAudioHolder extends BaseAudioHolder {
    private final ShapeTextView tv_cdItem_audio_name = findViewById(R.id.tv_cdItem_audio_name);

    public ViewLeftAudioHolder() {
        super(R.layout.item_chat_desc_audio_l, 0);
    }

    @Override
    public void onBindSpecial(Message message, int pos) {
        tv_cdItem_audio_name.setText(message.getSenderNickname());
    }
}

public final class ViewRightRedPacketHolder extends BaseRedPacketHolder {
    private final ProgressBar iv_cdItem_redPacket_progress = findViewById(R.id.iv_cdItem_redPacket_progress);
    private final LottieAnimationView la_cdItem_redPacket_progress = findViewById(R.id.la_cdItem_redPacket_progress);
    private final ImageView tv_cdItem_redPacket_fail = findViewById(R.id.tv_cdItem_redPacket_fail);

    public ViewRightRedPacketHolder() {
        super(R.layout.item_chat_desc_redpacket_r);
    }

    @Override
    public void onBindSpecial(Message message, int position) {
        ChatLogic.updateStatusView(message, la_cdItem_redPacket_progress, tv_cdItem_redPacket_fail);
        // The red packet body is parsed here but not used yet by this holder.
        RedPacketMsgBody bean = GsonUtils.fromJson(message.getCustomElem().getData(), RedPacketMsgBody.class);

    }

}

public final class ViewLeftRedPacketHolder extends BaseRedPacketHolder {

    private final ShapeTextView tv_cdItem_redPacket_name = findViewById(R.id.tv_cdItem_redPacket_name);

    public ViewLeftRedPacketHolder() {
        super(R.layout.item_chat_desc_redpacket_l);
    }


    @Override
    public void onBindSpecial(Message message, int pos) {
        // The sender nickname for left red packets comes from the ex payload, not from the message
        // itself.
        EX ex = JsonParserUtil.safeExParseFromMessage(message);
        tv_cdItem_redPacket_name.setText(ex.getSenderNickname());
        RedPacketMsgBody bean = GsonUtils.fromJson(message.getCustomElem().getData(), RedPacketMsgBody.class);
    }
}

public final class ViewRightTransferHolder extends BaseTransferHolder {
    private final LottieAnimationView la_cdItem_transfer_progress = findViewById(R.id.la_cdItem_transfer_progress);
    private final ImageView tv_cdItem_transfer_fail = findViewById(R.id.tv_cdItem_transfer_fail);

    public ViewRightTransferHolder() {
        super(R.layout.item_chat_desc_transfer_r);
    }

    @Override
    public void onBindSpecial(Message message, int position) {
        ChatLogic.updateStatusView(message, la_cdItem_transfer_progress, tv_cdItem_transfer_fail);
    }


}

public final class ViewLeftTransferHolder extends BaseTransferHolder {

    private final ShapeTextView tv_cdItem_transfer_name = findViewById(R.id.tv_cdItem_transfer_name);

    public ViewLeftTransferHolder() {
        super(R.layout.item_chat_desc_transfer_l);
    }

    @Override
    public void onBindSpecial(Message message, int pos) {
        // The parse result is discarded; the name shown comes from the message's sender nickname.
        JsonParserUtil.safeExParseFromMessage(message);
        tv_cdItem_transfer_name.setText(message.getSenderNickname());
    }
}

public final class ViewRightFileHolder extends BaseFileHolder {
    private final ProgressBar iv_cdItem_file_progress = findViewById(R.id.iv_cdItem_file_progress);
    private final LottieAnimationView la_cdItem_file_progress = findViewById(R.id.la_cdItem_file_progress);
    private final ImageView tv_cdItem_file_fail = findViewById(R.id.tv_cdItem_file_fail);

    public ViewRightFileHolder() {
        super(R.layout.item_chat_desc_file_r);
    }

    @Override
    public void onBindSpecial(Message message, int pos) {
        ChatLogic.updateStatusView(message, la_cdItem_file_progress, tv_cdItem_file_fail);
    }

}

public final class ViewLeftFileHolder extends BaseFileHolder {
    private AppCompatTextView tv_cdItem_file_name;

    public ViewLeftFileHolder() {
        super(R.layout.item_chat_desc_file_l);
        tv_cdItem_file_name = findViewById(R.id.tv_cdItem_file_name);
    }

    @Override
    public void onBindSpecial(Message message, int pos) {
        tv_cdItem_file_name.setText(message.getSenderNickname());
    }
}

public final class ViewRightCardHolder extends BaseCardHolder {
    private final ProgressBar iv_cdItem_card_progress = findViewById(R.id.iv_cdItem_card_progress);
    private final LottieAnimationView la_cdItem_card_progress = findViewById(R.id.la_cdItem_card_progress);
    private final ImageView tv_cdItem_card_fail = findViewById(R.id.tv_cdItem_card_fail);

    public ViewRightCardHolder() {
        super(R.layout.item_chat_desc_card_r);
    }

    @Override
    public void onBindSpecial(Message message, int pos) {
        ChatLogic.updateStatusView(message, la_cdItem_card_progress, tv_cdItem_card_fail);
    }
}

public final class ViewLeftCardHolder extends BaseCardHolder {
    private ShapeTextView tv_cdItem_card_name;

    public ViewLeftCardHolder() {
        super(R.layout.item_chat_desc_card_l);
        tv_cdItem_card_name = findViewById(R.id.tv_cdItem_card_name);
    }


    @Override
    public void onBindSpecial(Message message, int pos) {
        tv_cdItem_card_name.setText(message.getSenderNickname());
    }
}

public class ViewNotificationMessageHolder extends AppViewHolder {
    protected TextView tv_cdItem_nm_time;
    protected TextView tv_cdItem_nm_text;

    public ViewNotificationMessageHolder() {
        super(R.layout.item_chat_desc_notification_message);
        tv_cdItem_nm_time = findViewById(R.id.tv_cdItem_nm_time);
        tv_cdItem_nm_text = findViewById(R.id.tv_cdItem_nm_text);

    }

    /**
     * Colours the last match of the first word and, when it differs, the last match of the second
     * word in totalText, then sets the result on textView. Despite the parameter names, both words
     * are coloured red and neither is set in italics.
     */
    private void setDoubleRedText(String totalText, String word1ToItalic, String word2ToHighlight, TextView textView) {
        SpannableString spannableString = new SpannableString(totalText);

        setLastOccurrenceSpan(spannableString, totalText, word1ToItalic, Color.RED);

        // Only colour the second word when it differs from the first
        if (!word1ToItalic.equals(word2ToHighlight)) {
            setLastOccurrenceSpan(spannableString, totalText, word2ToHighlight, Color.RED);
        }


        textView.setText(spannableString);
    }

    // Colours the last occurrence of the word in the full text
    private void setLastOccurrenceSpan(SpannableString spannableString, String fullText, String wordToHighlight, int colorString) {
        if (!TextUtils.isEmpty(wordToHighlight)) {

            // Pattern.quote makes nicknames and strings containing regex characters such as "." or
            // "*" match literally, not as a pattern.
            Pattern pattern = Pattern.compile(Pattern.quote(wordToHighlight));
            Matcher matcher = pattern.matcher(fullText);
            int lastIndex = -1, lastEnd = -1;
            // The loop keeps the start and end of the final match. For example, in "a b a" with
            // word "a", matches start at 0 and 4, so 4 to 5 is coloured.
            while (matcher.find()) {
                lastIndex = matcher.start();
                lastEnd = matcher.end();
            }
            if (lastIndex >= 0 && lastEnd > lastIndex) {
                // SPAN_EXCLUSIVE_EXCLUSIVE keeps the colour from spreading to text inserted at
                // either edge of the span.
                spannableString.setSpan(new ForegroundColorSpan(colorString), lastIndex, lastEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

    }

    @Override

    public void onBindView(int position) {

        Message msg = (Message) getItem(position);
        if (msg == null) return;
        String time = IMTimeUtils.formatPhTime(msg.getSendTime());

        tv_cdItem_nm_time.setText(time);

        // Content types of 1000 and above are treated as system notifications and read from the
        // notification element; lower types are parsed from the custom element's ex payload
        // instead.
        if (msg.getContentType() >= 1000) {
            NotificationMessage notificationMessage = GsonUtils.fromJson(msg.getNotificationElem().getDetail(), NotificationMessage.class);

            String tips = ChatLogic.getNotificationContent(msg.getContentType(), msg);

            tv_cdItem_nm_text.setText(tips);
            // For content type 1520 the group name from the notification detail is passed to the
            // listener through onGroupTitle, so the title can follow the change; the listener may
            // be null, so it is checked first.
            if (msg.getContentType() == 1520) {
                if (n(ChatDescAdapter.this) != null) {
                    n(ChatDescAdapter.this).onGroupTitle(notificationMessage.getGroup().getGroupName());
                }

            }
        } else {

            EX ex = JsonParserUtil.safeExParseFromMessage(msg);
            LogUtil.e(LogUtil.IM, "\u663e\u793a\u7ea2\u5305\u4fe1\u606f|ex|" + GsonUtils.toJson(ex));
            // When the ex payload cannot be parsed, the row shows the old-message placeholder and
            // the red packet text is skipped.
            if (ex == null) {
                String oldEx = getString(R.string.s_cd_redWars_old_message);
                tv_cdItem_nm_text.setText(oldEx);
                return;
            }
            // Type 2 is a grab result. The four branches pick the wording by who sent the packet
            // (robbed ID) and who grabbed it (grad ID), checking the case where both are the
            // current user first, so it is not caught by either single-user branch.
            if (ex.getType() == 2) {
                // grabbed
                RedPacketGrabResult bean = GsonUtils.fromJson(msg.getCustomElem().getData(), RedPacketGrabResult.class);
                LogUtil.e(LogUtil.IM, "\u663e\u793a\u7ea2\u5305\u4fe1\u606f|bean|" + GsonUtils.toJson(bean));
                // One builder is shared by all branches, but only one branch runs per bind, so the
                // text never holds parts from two branches.
                StringBuilder sb = new StringBuilder();
                // Both IDs are turned into strings before the isSentByMe check, so a missing
                // numeric ID is compared as its string form and not as null.
                if (ChatLogic.isSentByMe(String.valueOf(bean.getRobbedUserID())) && ChatLogic.isSentByMe(String.valueOf(bean.getGradUserID()))) {
                    String you = sb.append(getString(R.string.s_cd_redWars_you)).append(" ").append(getString(R.string.s_cd_redWars_grabbed)).append(" ").append(getString(R.string.s_cd_redWars_myself)).append(" ").append(getString(R.string.s_cd_redWars_send)).toString();
                    String grabMyRedPacket = getString(R.string.s_cd_redWars);
                    String word = getString(R.string.s_cd_redWars_myself);
                    setDoubleRedText(you, word, grabMyRedPacket, tv_cdItem_nm_text);
                } else if (ChatLogic.isSentByMe(String.valueOf(bean.getRobbedUserID()))) {
                    String what = sb.append(bean.getGradNickname()).append(" ").append(getString(R.string.s_cd_redWars_grabbed)).append(" ").append(getString(R.string.s_cd_redWars_you)).append(" ").append(getString(R.string.s_cd_redWars_send)).toString();
                    String grabMyRedPacket = getString(R.string.s_cd_redWars);
                    String word = bean.getRobbedNickName();
                    setDoubleRedText(what, word, grabMyRedPacket, tv_cdItem_nm_text);

                } else if (ChatLogic.isSentByMe(String.valueOf(bean.getGradUserID()))) {
                    String you = sb.append(getString(R.string.s_cd_redWars_you)).append(" ").append(getString(R.string.s_cd_redWars_grabbed)).append(" ").append(bean.getRobbedNickName()).append(" ").append(getString(R.string.s_cd_redWars_send)).toString();
                    String grabMyRedPacket = getString(R.string.s_cd_redWars);
                    String word = bean.getRobbedNickName();
                    setDoubleRedText(you, word, grabMyRedPacket, tv_cdItem_nm_text);
                } else {
                    // When neither party is the current user, both nicknames are needed to build
                    // the sentence; if either is empty the old-message placeholder is shown.
                    if (TextUtils.isEmpty(bean.getGradNickname()) || TextUtils.isEmpty(bean.getRobbedNickName())) {
                        String oldEx = getString(R.string.s_cd_redWars_old_message);
                        tv_cdItem_nm_text.setText(oldEx);
                        return;
                    }
                    String you = sb.append(bean.getGradNickname()).append(" ").append(getString(R.string.s_cd_redWars_grabbed)).append(" ").append(bean.getRobbedNickName()).append(" ").append(getString(R.string.s_cd_redWars_send)).toString();
                    String grabMyRedPacket = getString(R.string.s_cd_redWars);
                    String word = bean.getRobbedNickName();
                    setDoubleRedText(you, word, grabMyRedPacket, tv_cdItem_nm_text);
                }
            } else if (ex.getType() == 3) {
            } else if (ex.getType() == 4) {
            }


        }
    }
}

public class ServiceMessageHolder extends AppViewHolder {
    private final TextView tv_cdItem_service_time = findViewById(R.id.tv_cdItem_service_time);
    private final TextView tv_cdItem_service_name = findViewById(R.id.tv_cdItem_service_name);
    private final TextView tv_cdItem_service_content = findViewById(R.id.tv_cdItem_service_content);
    private final FrameLayout fl_cdItem_video = findViewById(R.id.fl_cdItem_video);
    private final ImageView iv_cdItem_service_image = findViewById(R.id.iv_cdItem_service_image);
    private final ImageView iv_cdItem_service_play = findViewById(R.id.iv_cdItem_service_play);
    private final ShapeLinearLayout ll_service_main = findViewById(R.id.ll_service_main);

    public ServiceMessageHolder() {
        super(R.layout.item_chat_desc_service_message);
    }

    public static ShapeLinearLayout a(ServiceMessageHolder holder) {
        return holder.ll_service_main;
    }

    @Override
    public void onBindView(int position) {
        Message msg = (Message) getItem(position);
        v(ChatDescAdapter.this);
        if (msg == null) return;
        String time = IMTimeUtils.formatChatTime(msg.getSendTime());
        tv_cdItem_service_time.setText(time);
        JsonParserUtil.safeExParseFromMessage(msg);
        GetVideoListApi.Bean bean = GsonUtils.fromJson(msg.getCustomElem().getData(), GetVideoListApi.Bean.class);
        // The snapshot is loaded only when a URL is present. Otherwise the image view keeps
        // whatever a recycled holder drew last.
        if (bean.getSnapshotUrl() != null && !TextUtils.isEmpty(bean.getSnapshotUrl())) {

            // Loading with the application context ties the request to the app, not to this
            // screen's lifecycle.
            GlideApp.with(AppApplication.getInstance())
                    .load(bean.getSnapshotUrl())
                    .placeholder(R.drawable.bg_default_service_video)
                    .error(R.drawable.bg_default_service_video)
                    .into(iv_cdItem_service_image);
        }
        tv_cdItem_service_content.setText(bean.getTitle());
        // Link detection runs on the text just set from the bean title, so it has to follow
        // setText.
        ChatLinkUtil.setClickableLinks(m(ChatDescAdapter.this), tv_cdItem_service_content, tv_cdItem_service_content.getText().toString());

        // A non-empty memo marks the message as having a video. That decides whether the video
        // frame is shown and whether content clicks are ignored.
        if (TextUtils.isEmpty(bean.getMemo())) {
            // No video attached
            fl_cdItem_video.setVisibility(View.GONE);
        } else {
            fl_cdItem_video.setVisibility(View.VISIBLE);
        }

        iv_cdItem_service_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, not captured at bind, so it stays correct
                // after items move; NO_POSITION means the holder is detached and the click is
                // dropped.
                int p = getViewHolderPosition();
                if (p != RecyclerView.NO_POSITION && n(ChatDescAdapter.this) != null) {
                    n(ChatDescAdapter.this).onPlayVideoClick(p);
                }
            }
        });

        ll_service_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int p = getViewHolderPosition();
                if (p != RecyclerView.NO_POSITION) {
                    // Messages with a video do not react to content clicks
                    if (!TextUtils.isEmpty(bean.getMemo())) {
                        return;
                    }
                    if (n(ChatDescAdapter.this) != null) {
                        n(ChatDescAdapter.this).onContentClick(p);
                    }
                }

            }
        });

        ll_service_main.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                int p = getViewHolderPosition();
                if (p != RecyclerView.NO_POSITION) {
                    // Messages with a video do not react to long clicks
                    if (!TextUtils.isEmpty(bean.getMemo())) {
                        // Returning false for video messages leaves the long press unconsumed;
                        // every other case consumes it, even when no listener is set.
                        return false;
                    }
                    if (n(ChatDescAdapter.this) != null) {
                        n(ChatDescAdapter.this).onContentLongClick(ll_service_main, p);
                    }
                }
                return true;
            }
        });
        // Subclasses add their own binding here after the shared views are filled.
        onBindSpecial(msg, position);
    }

    /**
     * Hook for holder-specific binding.
     *
     * @param message bound message
     * @param pos     item position
     */
    public void onBindSpecial(Message message, int pos) {

    }
}

}
