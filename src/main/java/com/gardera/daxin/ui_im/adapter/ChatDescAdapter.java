/*
 * Binds a chat conversation to a RecyclerView. setMessageData groups the incoming Message list by
 * date through IMTimeUtils and flattens it into one list, where each date header String is
 * followed by that day's messages. getItemViewType picks a row type from the item's class, the
 * message content type, whether ChatLogic says the current user sent it and, for content type 110,
 * the type read by JsonParserUtil; onCreateViewHolder turns each type into one of the inner
 * holders. The holders share adapter state: expandedPositions and expandedNotices for collapsible
 * lists, the selection fields for long-press highlighting, sCurrentPlayingUrl for audio playback,
 * isOnline for VIP badges and chatListToDesc for service chats. User actions reach the screen
 * through OnItemContentClickListener, which may be unset.
 */
package com.gardera.daxin.ui_im.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.airbnb.lottie.LottieAnimationView;
import com.blankj.utilcode.util.GsonUtils;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppAdapter;
import com.gardera.daxin.app.AppApplication;
import com.gardera.daxin.http.api_im.GetTransferApi;
import com.gardera.daxin.http.api_im.GetVideoListApi;
import com.gardera.daxin.http.api_im.PhoneLoginAPi;
import com.gardera.daxin.http.glide.GlideApp;
import com.gardera.daxin.http.model.ModelHelpers;
import com.gardera.daxin.manager.InitManager;
import com.gardera.daxin.manager.MediaManager;
import com.gardera.daxin.ui_im.activity.chat.ChatDescActivity;
import com.gardera.daxin.ui_im.activity.contact.ContactInfoActivity;
import com.gardera.daxin.ui_im.bean.ChatListToDesc;
import com.gardera.daxin.ui_im.bean.RedPacketGrabResult;
import com.gardera.daxin.ui_im.bean.RedPacketMsgBody;
import com.gardera.daxin.ui_im.entity.DateGroupedMessage;
import com.gardera.daxin.ui_im.entity.EX;
import com.gardera.daxin.ui_im.entity.NewMemberInfos;
import com.gardera.daxin.ui_im.entity.NotificationMessage;
import com.gardera.daxin.ui_im.logic.ChatLogic;
import com.gardera.daxin.ui_im.logic.ChatMessageLogic;
import com.gardera.daxin.ui_im.logic.LoginLogic;
import com.gardera.daxin.utils.ChatLinkUtil;
import com.gardera.daxin.utils.CurrencyFormatter;
import com.gardera.daxin.utils.DataProcessor;
import com.gardera.daxin.utils.IMTimeUtils;
import com.gardera.daxin.utils.JsonParserUtil;
import com.gardera.daxin.utils.LogUtil;
import com.hjq.base.action.OnDebouncedClickListener;
import com.hjq.shape.layout.ShapeLinearLayout;
import com.hjq.shape.layout.ShapeRelativeLayout;
import com.hjq.shape.view.ShapeTextView;
import io.openim.android.sdk.OpenIMClient;
import io.openim.android.sdk.listener.OnBase;
import io.openim.android.sdk.models.CardElem;
import io.openim.android.sdk.models.CustomElem;
import io.openim.android.sdk.models.FriendshipInfo;
import io.openim.android.sdk.models.Message;
import io.openim.android.sdk.models.SoundElem;
import org.json.JSONObject;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Items are typed Object because the flat list mixes date header Strings with Message rows. Every
 * holder except DateHeaderHolder casts getItem(position) to Message, so a header String has to
 * reach DateHeaderHolder alone; getItemViewType ensures this by testing for String before anything
 * else.
 */
public final class ChatDescAdapter extends AppAdapter<Object> {

    // 类型常量
    private static final int TYPE_SEND_TEXT = 1;
    /**
     * The view-type constants come in send/receive pairs. getItemViewType returns one of them and
     * onCreateViewHolder switches on the same values; any value outside that switch is built as a
     * ViewLeftTextHolder by its default case.
     */
    private static final int TYPE_RECEIVE_TEXT = 2;
    private static final int TYPE_SEND_AUDIO = 3;
    private static final int TYPE_RECEIVE_AUDIO = 4;
    private static final int TYPE_SEND_IMAGE = 5;
    private static final int TYPE_RECEIVE_IMAGE = 6;
    private static final int TYPE_SEND_VIDEO = 7;
    private static final int TYPE_RECEIVE_VIDEO = 8;
    private static final int TYPE_SEND_RED_PACKET = 9;
    private static final int TYPE_RECEIVE_RED_PACKET = 10;
    private static final int TYPE_SEND_FILE = 11;
    private static final int TYPE_RECEIVE_FILE = 12;
    private static final int TYPE_SEND_CARD = 13;
    private static final int TYPE_RECEIVE_CARD = 14;
    private static final int TYPE_SEND_EXCHANGE = 15;
    private static final int TYPE_RECEIVE_EXCHANGE = 16;
    private static final int TYPE_RECEIVE_SERVICE = 17;
    private static final int TYPE_RECEIVE_EXPAND = 18;
    private static final int TYPE_RECEIVE_GRAND_PRIZE = 19;
    private static final int TYPE_SEND_GRAND_PRIZE = 20;
    /**
     * Used for content types of 1000 and above, and for content type 110 when the parse result is
     * null or its type matches none of the handled values; ViewNotificationMessageHolder handles
     * both paths.
     */
    private static final int TYPE_NOTIFICATION_MESSAGE = 100;
    /**
     * Kept apart from every message type so a header row never gets a message holder, whose bind
     * would cast the header String to Message.
     */
    private static final int TYPE_DATE_HEADER = 1001; // 日期标题类型

    private EditText et_content;
    /**
     * Conversation settings read by many holders: isService and ServiceId decide whether a sender
     * is drawn as the service account, and groupType changes the layout of red packet type 4.
     */
    private ChatListToDesc chatListToDesc;
    /**
     * The chat screen, used for scrollToBottom after an expand and as the host passed to
     * ChatLinkUtil when links are made clickable.
     */
    private ChatDescActivity mAct;
    private String shareLinkUrl = "";
    /**
     * URL of the clip marked as playing, or null when none is. Every audio holder compares its own
     * sound source URL with this value when binding, so only rows with a matching URL show the
     * animation and stop icon. startNewPlay sets it; stopCurrentPlay, playback completion and
     * playback errors clear it.
     */
    private String sCurrentPlayingUrl = null;
    /**
     * Taken from the MediaManager singleton when the adapter is built; the audio holders start and
     * stop playback through this reference.
     */
    private MediaManager sMediaManager = MediaManager.getInstance();

    /**
     * May stay null; every click handler checks it before calling, so taps without a listener do
     * nothing beyond local view changes.
     */
    private OnItemContentClickListener mListener;
    /**
     * Filled in by onAttachedToRecyclerView and null before that; clearExpandStates and
     * scrollToBottom return early while it is null.
     */
    private RecyclerView mRecyclerView;
    /**
     * Flat adapter position, header rows included, set 50 ms after a text long press; -1 means
     * nothing is selected.
     */
    private int selectedPosition = -1; // 当前选中内容的位置
    /**
     * Holds the position cleared by the last clearAllSelection, so the next clear also asks that
     * row to rebind.
     */
    private int previousSelectedPosition = -1; // 记录上一个选中位置
    /**
     * Points at a view, not a row. RecyclerView reuses holder views, so after scrolling this view
     * can be showing a different message than the one that was long-pressed.
     */
    private ShapeTextView selectedTextView = null; // 当前选中的TextView
    /**
     * setMessageData returns at once when this is already true, so a call made while a previous
     * call is still running is dropped rather than queued.
     */
    private boolean mIsDataChanging = false; // 防止数据过载保护机制
    /**
     * VIP badges in the holders are drawn only when this is false; setOnline changes it without
     * asking any row to rebind.
     */
    private boolean isOnline; // 是否在线
    /**
     * Maps a flat position to true when that red packet row shows its grab records. setMessageData
     * rebuilds it by matching clientMsgID, so the expanded state follows a message when headers or
     * new messages shift positions.
     */
    private SparseBooleanArray expandedPositions = new SparseBooleanArray();
    /**
     * Expanded flags for the collapsible member-list rows, keyed by flat position. setMessageData
     * does not remap this array, so after a data change an entry stays at the position where it
     * was toggled.
     */
    private SparseBooleanArray expandedNotices = new SparseBooleanArray();
    // 添加一个标志位，控制是否允许更新
    private boolean allowUpdates = true;

    // 添加一个扁平化数据列表（消息+日期标题）
    private List<Object> flatData = new ArrayList<>();

    /**
     * Stores the references the holders read later; no view lookup or data load happens here, and
     * mRecyclerView stays null until the adapter is attached.
     */
    public ChatDescAdapter(Context context, EditText et_content,
                           ChatListToDesc chatListToDesc,
                           ChatDescActivity mAct) {
        super(context);
        this.et_content = et_content;
        this.chatListToDesc = chatListToDesc;
        this.mAct = mAct;
    }

    /**
     * Highlights by repainting the bubble's shape background white; no text selection is made.
     * Empty text is left untouched, and any exception from the shape builder is swallowed so a
     * bind never fails here.
     */
    private void selectAllText(ShapeTextView textView) {
        try {
            if (TextUtils.isEmpty(textView.getText())) {
                return;
            }
            // The white background stays on the view until something repaints it;
            // clearAllSelection asks the affected rows to rebind for that.
            textView.getShapeDrawableBuilder().setSolidColor(Color.WHITE).intoBackground();
        } catch (Exception ignored) {}
    }

    // Re-applies the long-press highlight to the bubble that is selected now.
    private void highlightSelectedText() {
        // Both the view and the position are needed. After clearAllSelection the view is null and
        // the position -1, so rebinds during that time repaint nothing.
        if (selectedTextView != null && selectedPosition != -1) {
            selectAllText(selectedTextView);
        }
    }

    // 清除所有选中状态
    public void clearAllSelection() {
        // Drops the view reference first, so any row rebinding as a result sees no selection to
        // highlight.
        if (selectedTextView != null) {
            selectedTextView = null;
        }

        // Rebinding both recorded positions lets the normal bind path redraw their bubbles.
        // Example: selected 5 and previous 2 asks rows 2 and 5 to rebind, after which previous
        // becomes 5 and selected becomes -1.
        if (previousSelectedPosition != -1) {
            notifyItemChanged(previousSelectedPosition);
        }
        if (selectedPosition != -1) {
            notifyItemChanged(selectedPosition);
        }

        // The order matters: the position that was just cleared moves into
        // previousSelectedPosition before selectedPosition is reset, so the next clear refreshes
        // it again.
        previousSelectedPosition = selectedPosition;
        selectedPosition = -1;
    }

    /**
     * Keeps expand flags only for the rows on screen and drops all others. The cast needs a
     * LinearLayoutManager; any other layout manager type throws ClassCastException here.
     */
    public void clearExpandStates() {
        // 仅重置当前显示的条目
        if (mRecyclerView != null) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
            if (layoutManager != null) {
                int firstVisible = layoutManager.findFirstVisibleItemPosition();
                int lastVisible = layoutManager.findLastVisibleItemPosition();

                SparseBooleanArray newExpandedPositions = new SparseBooleanArray();
                // When nothing is visible, findFirstVisibleItemPosition returns -1 and the i >= 0
                // test ends the loop before it starts, leaving an empty array.
                for (int i = firstVisible; i <= lastVisible && i >= 0; i++) {
                    if (i < expandedPositions.size()) {
                        newExpandedPositions.put(i, expandedPositions.get(i, false));
                    }
                }
                expandedPositions = newExpandedPositions;
            }
        }
    }

    // 添加方法供外部清除选择
    public void clearSelectionFromOutside() {
        clearAllSelection();
    }

    @Override
    public int getItemViewType(int position) {

        // getItem returns the flat-list entry, which is either a date header String or a Message.
        Object item = getItem(position);

        // 处理日期标题类型
        if (item instanceof String) { // 日期标题是String类型
            return TYPE_DATE_HEADER;
        } else if (item instanceof Message) {

            Message msg = (Message) item;
            // The side of the bubble for most types comes from the message's own sender ID;
            // ChatLogic.isSentByMe decides whether that is the current user.
            boolean isSelf = ChatLogic.isSentByMe(msg.getSendID());
            // Logged on every call, and RecyclerView calls this for each row it lays out.
            LogUtil.e(LogUtil.IM, "消息类型：" + msg.getContentType() + "| 谁发起（true 我；false 别人）|" + isSelf);

            // The checks run in order, so content type 1519 is matched as text before the general
            // test for 1000 and above; moving that test earlier would turn 1519 rows into
            // notification rows.
            if (msg.getContentType() == 101) {
                return isSelf ? TYPE_SEND_TEXT : TYPE_RECEIVE_TEXT;
            } else if (msg.getContentType() == 103) {
                return isSelf ? TYPE_SEND_AUDIO : TYPE_RECEIVE_AUDIO;
            } else if (msg.getContentType() == 102) {
                return isSelf ? TYPE_SEND_IMAGE : TYPE_RECEIVE_IMAGE;
            } else if (msg.getContentType() == 104) {
                return isSelf ? TYPE_SEND_VIDEO : TYPE_RECEIVE_VIDEO;
            } else if (msg.getContentType() == 110) {
                EX ex = JsonParserUtil.safeExParseFromMessage(msg); // 解析扩展字段
                // A type-110 message whose payload cannot be parsed is drawn as a notification row
                // instead of failing in a typed holder.
                if (ex == null) {
                    return TYPE_NOTIFICATION_MESSAGE;
                }

                // Red packet rows pick their side from the sender ID inside the parsed ex value,
                // not from msg.getSendID(), so the two IDs can give different sides.
                boolean isExpireSelf = ChatLogic.isSentByMe(ex.getSendID());

                // 红包类型
                if (ex.getType() == 1) {
                    // Type 1 maps to the red packet holders.
                    return isExpireSelf ? TYPE_SEND_RED_PACKET : TYPE_RECEIVE_RED_PACKET;
                }
                // 交易
                else if (ex.getType() == 5 || ex.getType() == 6 || ex.getType() == 7) {
                    // Types 5, 6 and 7 share the transfer holders and use the message's own sender
                    // for the side. The getCustomElem call has no effect on the result.
                    msg.getCustomElem();
                    return isSelf ? TYPE_SEND_EXCHANGE : TYPE_RECEIVE_EXCHANGE;
                }
                //领取红包、中奖红包
                else if (ex.getType() == 10) {
                    LogUtil.i(LogUtil.IM, "ex.getType() == 10: " + ChatLogic.isSentByMe(ex.getSendID()));
                    // Type 10 maps to the grand prize holders; its side comes from the parsed ex
                    // sender ID, like the red packet case.
                    return ChatLogic.isSentByMe(ex.getSendID()) ? TYPE_SEND_GRAND_PRIZE : TYPE_RECEIVE_GRAND_PRIZE;
                }
                //客服消息的头像以及昵称特殊处理
                else if (ex.getType() == 20) {
                    // Type 20 has only a receive layout, so service rows never show on the
                    // sender's side.
                    return TYPE_RECEIVE_SERVICE;
                }
                //多条入账  直接折叠显示
                else if (ex.getType() == 21) {
                    // Type 21 has only a receive layout too; ExpandMessageHolder shows its member
                    // list collapsed by default.
                    return TYPE_RECEIVE_EXPAND;
                }

                // 通知类信息
                return TYPE_NOTIFICATION_MESSAGE;
            } else if (msg.getContentType() == 105) {
                // Content type 105 maps to the file holders and 108 below to the card holders.
                return isSelf ? TYPE_SEND_FILE : TYPE_RECEIVE_FILE;
            } else if (msg.getContentType() == 108) {
                // 处理名片消息
                return isSelf ? TYPE_SEND_CARD : TYPE_RECEIVE_CARD;
            } else if (msg.getContentType() == 1519) {
                // 按文本消息显示
                return isSelf ? TYPE_SEND_TEXT : TYPE_RECEIVE_TEXT;
            } else if (msg.getContentType() >= 1000) {
                // Any content type of 1000 or more that was not matched above is treated as a
                // notification.
                return TYPE_NOTIFICATION_MESSAGE;
            }
        }

        // Reached for items that are neither String nor Message and for content types none of the
        // branches match; onCreateViewHolder's default case builds a left text holder for a value
        // outside its cases.
        return super.getItemViewType(position);
    }

    /**
     * Returns a new list holding only the Message entries, in flat-list order, with the date
     * headers removed; when the adapter has no data it returns an empty list.
     */
    public List<Message> getMessageList() {
        List<Object> data = getData();
        if (data == null) return new ArrayList<>();
        List<Message> messages = new ArrayList<>(data.size());
        for (Object item : data) {
            if (item instanceof Message) {
                messages.add((Message) item);
            }
        }
        return messages;
    }

    public MediaManager getsMediaManager() {
        return sMediaManager;
    }

    public boolean isOnline() {
        return isOnline;
    }

    // 判断某位置是否展开
    public boolean isRedPacketExpanded(int position) {
        // Looked up by flat position, header rows included; a position never toggled reads as
        // collapsed.
        return expandedPositions.get(position, false);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Keeping the RecyclerView lets scrollToBottom and clearExpandStates reach the layout
        // manager and the outer adapter.
        this.mRecyclerView = recyclerView;
    }

    // 设置是否允许更新的方法
    public void setAllowUpdates(boolean allowUpdates) {
        // When false, the expand and collapse taps on red packet and member-list rows do nothing;
        // other clicks are not affected.
        this.allowUpdates = allowUpdates;
    }

    /**
     * Replaces the whole list while keeping which red packet rows were expanded. Example: the old
     * flat list [header, A, B] with B expanded at 2 becomes [header1, A, header2, B] after a new
     * day starts between them, so B's flag moves to position 3.
     */
    public void setMessageData(@Nullable List<Message> newData) {
        // Guards against a call made while one is already running; the newer list is dropped, not
        // stored for later.
        if (mIsDataChanging) {
            return;
        }

        mIsDataChanging = true;
        try {
            // 保存旧数据中各条目的展开状态
            HashMap<String, Boolean> expandedStateMap = new HashMap<>();
            List<Object> oldData = getData();

            if (oldData != null) {
                for (int i = 0; i < oldData.size(); i++) {
                    Object item = oldData.get(i);
                    if (item instanceof Message) {
                        Message message = (Message) item;
                        // Reads the flags by old flat position and stores them by clientMsgID,
                        // because positions change once headers are added or messages inserted.
                        if (expandedPositions.get(i, false)) {
                            expandedStateMap.put(message.getClientMsgID(), true);
                        }
                    }
                }
            }

            // 创建新的扁平化数据列表（包含日期标题）
            List<Object> newFlatData = new ArrayList<>();

            // A null or empty list yields an empty flat list, which clears the adapter and, with
            // it, every expanded red packet flag.
            if (newData != null && !newData.isEmpty()) {
                // 分组
                List<DateGroupedMessage> dateGroupedMessages = IMTimeUtils.groupMessagesByDate(newData);
                for (DateGroupedMessage group : dateGroupedMessages) {
                    // 添加日期标题
                    newFlatData.add(group.getDateHeader());
                    // 添加该日期的消息
                    newFlatData.addAll(group.getMessages());
                }
            }

            // 恢复展开状态
            SparseBooleanArray newExpandedPositions = new SparseBooleanArray();
            for (int i = 0; i < newFlatData.size(); i++) {
                Object item = newFlatData.get(i);
                if (item instanceof Message) {
                    Message message = (Message) item;
                    String messageId = message.getClientMsgID();
                    // Duplicate clientMsgIDs share one map entry, so every row with a matching ID
                    // comes back expanded. Map.getOrDefault needs API level 24 or higher on
                    // Android.
                    if (expandedStateMap.getOrDefault(messageId, false)) {
                        newExpandedPositions.put(i, true);
                    }
                }
            }

            // Assigned before setData so the binds that setData triggers read flags for the new
            // positions.
            expandedPositions = newExpandedPositions;
            super.setData(newFlatData);
        } finally {
            // Cleared in finally so an exception while grouping does not leave the adapter
            // refusing every later call.
            mIsDataChanging = false;
        }
    }

    /**
     * Scrolls the attached list to its last row (header rows of a wrapping list included).
     */
    public void scrollToBottom(boolean smooth) {
        // Does nothing before attachment or when the RecyclerView has no adapter.
        if (mRecyclerView == null || mRecyclerView.getAdapter() == null) {
            return;
        }
        // Counted from the RecyclerView's own adapter, which may be a wrapper holding extra rows,
        // not from this adapter's list.
        int last = mRecyclerView.getAdapter().getItemCount() - 1;
        // An empty list gives -1, and the method returns without scrolling.
        if (last < 0) {
            return;
        }
        if (smooth) {
            mRecyclerView.smoothScrollToPosition(last);
        } else {
            mRecyclerView.scrollToPosition(last);
        }
    }

    // Replaces the row at a flat position and rebinds it; an out-of-range position is ignored.
    public void updateItem(int position, Object item) {
        if (position < 0 || position >= getData().size()) {
            return;
        }
        // The new item replaces the entry in the backing list, and notifyItemChanged makes
        // RecyclerView ask getItemViewType again, so a changed item can get a different holder
        // type.
        getData().set(position, item);
        notifyItemChanged(position);
    }

    public void setOnItemContentClickListener(OnItemContentClickListener listener) {
        mListener = listener;
    }

    // 点击事件监听
    public interface OnItemContentClickListener {
        void onContentClick(int position);
        /**
         * Called from ViewNotificationMessageHolder while it binds a content-type 1520 row, so it
         * can fire again each time that row scrolls into view.
         */
        void onGroupTitle(String content);
        /**
         * Receives the user ID shown on a contact card, not the sender of the card message.
         */
        void onAddFriend(String uid);
        /**
         * Fired from the image of a service message row, whatever its memo holds.
         */
        void onPlayVideoClick(int pos);
        /**
         * The view passed is the part of the row that was long-pressed, for use as an anchor.
         */
        void onContentLongClick(View view, int position);
    }

    public void setOnline(boolean online) {
        // Only changes the flag; rows already on screen keep their badges until they rebind.
        isOnline = online;
    }

    // 展开/折叠的局部刷新
    @Override
    public void onBindViewHolder(@NonNull AppAdapter<Object>.AppViewHolder holder, int position, @NonNull List<Object> payloads) {
        // The partial path runs only when the payload list holds both marker strings; a list
        // holding just one of them goes to the full bind in super.
        if (!payloads.isEmpty() && payloads.contains("toggle_redpacket_expand") && payloads.contains("toggle_notice_expand")) {
            if (holder instanceof BaseRedPacketHolder) {
                BaseRedPacketHolder redPacketHolder = (BaseRedPacketHolder) holder;
                // This path rebinds only the collapsible list and its menu label; time, avatar and
                // card views keep what they already show.
                Message message = (Message) getItem(position);
                if (message != null && position >= 0 && position < getData().size()) {
                    EX ex = JsonParserUtil.safeExParseFromMessage(message);
                    List<DataProcessor.GrabInfoModel> grabInfos = null;
                    if (ex != null) {
                        grabInfos = ex.getGrabInfos();
                    }
                    if (grabInfos != null && !grabInfos.isEmpty()) {
                        redPacketHolder.mAdapter.setData(grabInfos);
                        // The flag is read by flat position, matching the key the toggle handler
                        // stored.
                        boolean isExpanded = expandedPositions.get(position, false);
                        redPacketHolder.rv_cdItem_redPacket_records.setVisibility(isExpanded ? View.VISIBLE : View.GONE);
                        // s_cd_rd_tip_6 is shown while expanded and s_cd_rd_tip_5 while collapsed,
                        // the same pair onBindView uses.
                        redPacketHolder.tv_cdItem_redPacket_menu.setText(isExpanded ? getString(R.string.s_cd_rd_tip_6)
                                : getString(R.string.s_cd_rd_tip_5));
                        return;
                    }
                    // Without grab records the list is emptied and both the list and its menu are
                    // hidden.
                    redPacketHolder.mAdapter.setData(new ArrayList<>());
                    redPacketHolder.rv_cdItem_redPacket_records.setVisibility(View.GONE);
                    redPacketHolder.ll_cdItem_redPacket_menu.setVisibility(View.GONE);
                    return;
                }
            } else if (holder instanceof ExpandMessageHolder) {
                ExpandMessageHolder expandHolder = (ExpandMessageHolder) holder;
                Message message = (Message) getItem(position);
                if (message != null && position >= 0 && position < getData().size()) {
                    JsonParserUtil.safeExParseFromMessage(message);
                    // The member list is read from the custom element JSON through NewMemberInfos;
                    // the separate parse call above does not affect it.
                    List<String> infos = GsonUtils.fromJson(message.getCustomElem().getData(),
                            NewMemberInfos.class).getInfos();
                    if (infos != null && !infos.isEmpty()) {
                        expandHolder.mAdapter.setData(infos);
                        // Member-list rows use expandedNotices, not expandedPositions.
                        boolean isExpanded = expandedNotices.get(position, false);
                        expandHolder.rv_cdItem_expand_records.setVisibility(isExpanded ? View.VISIBLE : View.GONE);
                        expandHolder.tv_cdItem_expand_button.setText(isExpanded ? getString(R.string.s_cd_rd_tip_6)
                                : getString(R.string.s_cd_rd_tip_5));
                        return;
                    }
                    expandHolder.mAdapter.setData(new ArrayList<>());
                    expandHolder.rv_cdItem_expand_records.setVisibility(View.GONE);
                }
            }
            // Every payload bind that reaches this block ends here, so holder types other than the
            // two above get no rebind in that case.
            return;
        }
        // Any other payload list, including an empty one, is passed to the base adapter.
        super.onBindViewHolder(holder, position, payloads);
    }

    @NonNull
    @Override
    public AppAdapter<Object>.AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each case builds a new holder, and each holder constructor passes its own layout ID to
        // AppViewHolder.
        switch (viewType) {
            case TYPE_NOTIFICATION_MESSAGE:
                return new ViewNotificationMessageHolder();
            case TYPE_DATE_HEADER:
                return new DateHeaderHolder();
            case TYPE_SEND_TEXT:
                return new ViewRightTextHolder();
            case TYPE_RECEIVE_TEXT:
                return new ViewLeftTextHolder();
            case TYPE_SEND_AUDIO:
                return new ViewRightAudioHolder();
            case TYPE_RECEIVE_AUDIO:
                return new ViewLeftAudioHolder();
            case TYPE_SEND_IMAGE:
                return new ViewRightImageHolder();
            case TYPE_RECEIVE_IMAGE:
                return new ViewLeftImageHolder();
            case TYPE_SEND_VIDEO:
                return new ViewRightVideoHolder();
            case TYPE_RECEIVE_VIDEO:
                return new ViewLeftVideoHolder();
            case TYPE_SEND_RED_PACKET:
                return new ViewRightRedPacketHolder();
            case TYPE_RECEIVE_RED_PACKET:
                return new ViewLeftRedPacketHolder();
            case TYPE_SEND_FILE:
                return new ViewRightFileHolder();
            case TYPE_RECEIVE_FILE:
                return new ViewLeftFileHolder();
            case TYPE_SEND_CARD:
                return new ViewRightCardHolder();
            case TYPE_RECEIVE_CARD:
                return new ViewLeftCardHolder();
            case TYPE_SEND_EXCHANGE:
                return new ViewRightTransferHolder();
            case TYPE_RECEIVE_EXCHANGE:
                return new ViewLeftTransferHolder();
            case TYPE_RECEIVE_SERVICE:
                return new ServiceMessageHolder();
            case TYPE_RECEIVE_EXPAND:
                return new ExpandMessageHolder();
            case TYPE_RECEIVE_GRAND_PRIZE:
                return new ViewLeftGrandPrizeHolder();
            case TYPE_SEND_GRAND_PRIZE:
                return new ViewGrandPrizeHolder();
            default:
                return new ViewLeftTextHolder();
        }
    }

    // 日期标题
    public final class DateHeaderHolder extends AppViewHolder {
        /**
         * A field initializer like this runs after the superclass constructor returns, so the
         * layout passed to super is already available when findViewById runs.
         */
        private final ShapeTextView tvDateHeader = findViewById(R.id.tv_date_header);

        public DateHeaderHolder() {
            super(R.layout.item_chat_date_header);
        }

        @Override
        public void onBindView(int position) {
            // String.valueOf gives the header text as stored in the flat list.
            tvDateHeader.setText(String.valueOf(getItem(position)));
        }
    }

    public final class ViewRightTextHolder extends BaseTextHolder {
        private final ProgressBar iv_cdItem_text_progress = findViewById(R.id.iv_cdItem_text_progress);
        private final LottieAnimationView la_cdItem_text_progress = findViewById(R.id.la_cdItem_text_progress);
        private final ImageView tv_cdItem_text_fail = findViewById(R.id.tv_cdItem_text_fail);

        public ViewRightTextHolder() {
            super(R.layout.item_chat_desc_text_r);
            // The text view of the sender's bubble is made non-clickable at creation;
            // BaseTextHolder sets its click listeners later, on each bind.
            tv_cdItem_text_text.setClickable(false);
        }

        @Override
        public void onBindSpecial(Message message, int position) {
            // The send-status icons come from the message's state through ChatLogic, so a pending
            // or failed send is shown on this bubble.
            ChatLogic.updateStatusView(message, la_cdItem_text_progress, tv_cdItem_text_fail);
        }
    }

    public final class ViewLeftTextHolder extends BaseTextHolder {
        private final TextView tv_cdItem_text_name = findViewById(R.id.tv_cdItem_text_name);

        public ViewLeftTextHolder() {
            super(R.layout.item_chat_desc_text_l);
            tv_cdItem_text_text.setClickable(false);
        }

        @Override
        public void onBindSpecial(Message message, int position) {
            // 解析扩展字段
            EX ex = null;
            // Parsing is skipped when the message carries no ex string, leaving ex null so the
            // customer test below fails.
            if (message.getEx() != null) {
                ex = JsonParserUtil.safeExParseFromMessage(message);
            }

            // 客服消息显示客服名称，其余显示发送者昵称
            if ((chatListToDesc.isService && message.getSendID().equals(chatListToDesc.ServiceId)) ||
                    (ex != null && ex.getCustomerInfo() != null && ex.getCustomerInfo().isCustomer())) {
                // The service label replaces the nickname in two cases: in a service chat when the
                // sender is the chat's ServiceId, and when the parsed customer info marks the
                // sender as a customer.
                tv_cdItem_text_name.setText(AppApplication.getInstance().getString(R.string.s_mine_item_service));
            } else {
                tv_cdItem_text_name.setText(message.getSenderNickname());
            }
        }
    }

    public final class ViewLeftAudioHolder extends BaseAudioHolder {
        private final ShapeTextView tv_cdItem_audio_name = findViewById(R.id.tv_cdItem_audio_name);


        public ViewLeftAudioHolder() {
            // The second argument is passed on to BaseAudioHolder, which documents it as unused.
            super(R.layout.item_chat_desc_audio_l, 0);
        }

        @Override
        public void onBindSpecial(Message message, int position) {
            // Shows the nickname stored on the message itself.
            tv_cdItem_audio_name.setText(message.getSenderNickname());
        }

    }

    public final class ViewLeftImageHolder extends BaseImageHolder {
        private ShapeTextView tv_cdItem_image_name = findViewById(R.id.tv_cdItem_image_name);

        public ViewLeftImageHolder() {
            super(R.layout.item_chat_desc_image_l);
        }

        @Override
        public void onBindSpecial(Message message, int position) {
            // Shows the nickname stored on the message, like the other receive holders.
            tv_cdItem_image_name.setText(message.getSenderNickname());
        }

    }

    public final class ViewLeftVideoHolder extends BaseVideoHolder {
        private final ShapeTextView tv_cdItem_video_name = findViewById(R.id.tv_cdItem_video_name);

        public ViewLeftVideoHolder() {
            super(R.layout.item_chat_desc_video_l);
        }

        @Override
        public void onBindSpecial(Message message, int position) {
            tv_cdItem_video_name.setText(message.getSenderNickname());
        }

    }

    // 右侧红包Holder
    public final class ViewRightRedPacketHolder extends BaseRedPacketHolder {
        private final ProgressBar iv_cdItem_redPacket_progress = findViewById(R.id.iv_cdItem_redPacket_progress);
        private final LottieAnimationView la_cdItem_redPacket_progress = findViewById(R.id.la_cdItem_redPacket_progress);
        private final ImageView tv_cdItem_redPacket_fail = findViewById(R.id.tv_cdItem_redPacket_fail);

        public ViewRightRedPacketHolder() {
            super(R.layout.item_chat_desc_redpacket_r);
        }

        @Override
        public void onBindSpecial(Message message, int position) {
            // Only the send-status views are updated here; the shared red packet card is drawn by
            // BaseRedPacketHolder.onBindView before this hook runs.
            ChatLogic.updateStatusView(message, la_cdItem_redPacket_progress, tv_cdItem_redPacket_fail);
            RedPacketMsgBody redPacket = GsonUtils.fromJson(message.getCustomElem().getData(), RedPacketMsgBody.class);
        }

    }

    // 左侧红包Holder
    public final class ViewLeftRedPacketHolder extends BaseRedPacketHolder {
        private final ShapeTextView tv_cdItem_redPacket_name = findViewById(R.id.tv_cdItem_redPacket_name);

        public ViewLeftRedPacketHolder() {
            super(R.layout.item_chat_desc_redpacket_l);
        }

        @Override
        public void onBindSpecial(Message message, int position) {
            // 设置发送者昵称
            EX ex = JsonParserUtil.safeExParseFromMessage(message);
            // The name comes from the parsed ex value, not from message.getSenderNickname(), which
            // matches getItemViewType picking the side from the ex sender.
            tv_cdItem_redPacket_name.setText(ex.getSenderNickname());

            RedPacketMsgBody redPacket = GsonUtils.fromJson(message.getCustomElem().getData(), RedPacketMsgBody.class);
        }
    }

    public final class ViewRightImageHolder extends BaseImageHolder {

        private final ProgressBar iv_cdItem_image_progress = findViewById(R.id.iv_cdItem_image_progress);
        private final LottieAnimationView la_cdItem_image_progress = findViewById(R.id.la_cdItem_image_progress);
        private final ImageView tv_cdItem_image_fail = findViewById(R.id.tv_cdItem_image_fail);

        public ViewRightImageHolder() {
            super(R.layout.item_chat_desc_image_r);
        }

        @Override
        public void onBindSpecial(Message message, int pos) {
            // Status icons reflect the current send state each time the row binds.
            ChatLogic.updateStatusView(message, la_cdItem_image_progress, tv_cdItem_image_fail);
            // Resend when the failure icon is tapped
            tv_cdItem_image_fail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retries only when the adapter's context is a ChatDescActivity; the listener
                    // captures the message bound at that time and calls sendMsg with the resend
                    // flag set to true.
                    if (ChatDescAdapter.this.getContext() instanceof ChatDescActivity) {
                        ChatMessageLogic.sendMsg(ChatDescAdapter.this, message, null, chatListToDesc, null, null, true, (ChatDescActivity) ChatDescAdapter.this.getContext());
                    }
                }
            });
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
         * Static accessor returning this holder's progress animation view.
         */
        public static LottieAnimationView b(ViewRightVideoHolder holder) {
            return holder.la_cdItem_video_progress;
        }

        /**
         * Static accessor returning this holder's failure icon.
         */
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
                        ChatMessageLogic.sendMsg(ChatDescAdapter.this, message, null, chatListToDesc, null, null, true, (ChatDescActivity) ChatDescAdapter.this.getContext());
                        // The status icons are refreshed right after sendMsg returns, so they show
                        // whatever state the message has at that moment.
                        ChatLogic.updateStatusView(message, la_cdItem_video_progress, tv_cdItem_video_fail);
                    }
                }
            });
        }
    }

    public final class ViewRightAudioHolder extends BaseAudioHolder {
        private final ProgressBar iv_cdItem_audio_progress = findViewById(R.id.iv_cdItem_audio_progress);
        private final LottieAnimationView la_cdItem_audio_progress = findViewById(R.id.la_cdItem_audio_progress);
        private final ImageView tv_cdItem_audio_fail = findViewById(R.id.tv_cdItem_audio_fail);

        public ViewRightAudioHolder() {
            super(R.layout.item_chat_desc_audio_r, 0);
        }

        /**
         * Static accessor returning this holder's progress animation view.
         */
        public static LottieAnimationView e(ViewRightAudioHolder holder) {
            return holder.la_cdItem_audio_progress;
        }

        /**
         * Static accessor returning this holder's failure icon.
         */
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
                        // The same resend path as the image and video holders, followed by an
                        // immediate refresh of the status icons.
                        ChatMessageLogic.sendMsg(ChatDescAdapter.this, message, null, chatListToDesc, null, null, true, (ChatDescActivity) ChatDescAdapter.this.getContext());
                        ChatLogic.updateStatusView(message, la_cdItem_audio_progress, tv_cdItem_audio_fail);
                    }
                }
            });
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
            // Only the send-status views are set here; amount, status and arrow come from
            // BaseTransferHolder.onBindView.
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
            JsonParserUtil.safeExParseFromMessage(message);
            // The name comes from the message's own nickname; the parse call before it does not
            // affect the output.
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
            // Shows the pending or failed state of a sent file.
            ChatLogic.updateStatusView(message, la_cdItem_file_progress, tv_cdItem_file_fail);
        }

    }

    public final class ViewLeftFileHolder extends BaseFileHolder {
        private AppCompatTextView tv_cdItem_file_name;

        public ViewLeftFileHolder() {
            super(R.layout.item_chat_desc_file_l);
            // Looked up in the constructor after super has set up the layout, the same timing a
            // field initializer would have.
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
            // Shows the pending or failed state of a sent card.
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

    /**
     * Draws group notifications (content type 1000 and above) and, for other rows routed here, red
     * packet grab results with highlighted words.
     */
    public class ViewNotificationMessageHolder extends AppViewHolder {
        protected TextView tv_cdItem_nm_time;
        protected TextView tv_cdItem_nm_text;

        public ViewNotificationMessageHolder() {
            super(R.layout.item_chat_desc_notification_message);
            tv_cdItem_nm_time = findViewById(R.id.tv_cdItem_nm_time);
            tv_cdItem_nm_text = findViewById(R.id.tv_cdItem_nm_text);

        }

        /**
         * Adds a red ForegroundColorSpan to the last occurrence of each word; no italic style is
         * applied. When both words are equal, the span is added once.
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

                Pattern pattern = Pattern.compile(Pattern.quote(wordToHighlight));
                Matcher matcher = pattern.matcher(fullText);
                int lastIndex = -1, lastEnd = -1;
                while (matcher.find()) {
                    lastIndex = matcher.start();
                    lastEnd = matcher.end();
                }
                // lastEnd > lastIndex rules out an empty match span.
                if (lastIndex >= 0 && lastEnd > lastIndex) {
                    spannableString.setSpan(new ForegroundColorSpan(colorString), lastIndex, lastEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

        }

        @Override

        public void onBindView(int position) {

            Message msg = (Message) getItem(position);
            if (msg == null) return;
            // Notification rows format the time with formatPhTime, like most other holders.
            String time = IMTimeUtils.formatPhTime(msg.getSendTime());

            tv_cdItem_nm_time.setText(time);

            if (msg.getContentType() >= 1000) {
                // The detail JSON is parsed for every notification row; only the 1520 branch below
                // reads the group name from it.
                NotificationMessage notificationMessage = GsonUtils.fromJson(msg.getNotificationElem().getDetail(), NotificationMessage.class);

                // ChatLogic builds the displayed text from the content type and the message.
                String tips = ChatLogic.getNotificationContent(msg.getContentType(), msg);

                tv_cdItem_nm_text.setText(tips);
                // The group name is handed to the screen during binding, so the listener sees it
                // again whenever this row is rebound.
                if (msg.getContentType() == 1520) {
                    if (mListener != null) {
                        mListener.onGroupTitle(notificationMessage.getGroup().getGroupName());
                    }

                }
            } else {

                // Reached for rows below 1000, which getItemViewType routes here for content type
                // 110 when the parse fails or the ex type is not handled.
                EX ex = JsonParserUtil.safeExParseFromMessage(msg);
                LogUtil.e(LogUtil.IM, "\u663e\u793a\u7ea2\u5305\u4fe1\u606f|ex|" + GsonUtils.toJson(ex));
                // A row without parsable ex data shows the s_cd_redWars_old_message text and
                // nothing else.
                if (ex == null) {
                    String oldEx = getString(R.string.s_cd_redWars_old_message);
                    tv_cdItem_nm_text.setText(oldEx);
                    return;
                }
                if (ex.getType() == 2) {
                    // grabbed
                    RedPacketGrabResult bean = GsonUtils.fromJson(msg.getCustomElem().getData(), RedPacketGrabResult.class);
                    LogUtil.e(LogUtil.IM, "\u663e\u793a\u7ea2\u5305\u4fe1\u606f|bean|" + GsonUtils.toJson(bean));
                    // One builder for whichever branch runs; each branch appends the grabber, the
                    // grabbed string, the owner and the send string, separated by spaces.
                    StringBuilder sb = new StringBuilder();
                    // Both IDs belong to the current user: the text reads as the user grabbing
                    // their own packet, using the you and myself strings.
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
                        // When neither ID belongs to the current user, both nicknames are needed;
                        // an empty one falls back to the old-message text.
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

        /**
         * Static accessor returning the row's main container.
         */
        public static ShapeLinearLayout a(ServiceMessageHolder holder) {
            return holder.ll_service_main;
        }

        @Override
        public void onBindView(int position) {
            Message msg = (Message) getItem(position);
            // Runs before the null check, so the stored selection is repainted on every bind of
            // this holder type, whichever row is bound.
            highlightSelectedText();
            if (msg == null) return;
            // Service rows use formatChatTime, while the other holders use formatPhTime.
            String time = IMTimeUtils.formatChatTime(msg.getSendTime());
            tv_cdItem_service_time.setText(time);
            JsonParserUtil.safeExParseFromMessage(msg);
            // Title, snapshot URL and memo all come from the custom element JSON, read as
            // GetVideoListApi.Bean.
            GetVideoListApi.Bean bean = GsonUtils.fromJson(msg.getCustomElem().getData(), GetVideoListApi.Bean.class);
            // Without a snapshot URL no load is started, so the image view keeps whatever drawable
            // it already holds.
            if (bean.getSnapshotUrl() != null && !TextUtils.isEmpty(bean.getSnapshotUrl())) {

                GlideApp.with(AppApplication.getInstance())
                        .load(bean.getSnapshotUrl())
                        .placeholder(R.drawable.bg_default_service_video)
                        .error(R.drawable.bg_default_service_video)
                        .into(iv_cdItem_service_image);
            }
            tv_cdItem_service_content.setText(bean.getTitle());
            // Links are made clickable from the text just set, so this has to stay after setText.
            ChatLinkUtil.setClickableLinks(mAct, tv_cdItem_service_content, tv_cdItem_service_content.getText().toString());

            // A non-empty memo is what marks a row as carrying video: it shows the video frame
            // here and blocks the content click and long click below.
            if (TextUtils.isEmpty(bean.getMemo())) {
                // No video attached
                fl_cdItem_video.setVisibility(View.GONE);
            } else {
                fl_cdItem_video.setVisibility(View.VISIBLE);
            }

            iv_cdItem_service_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when tapped, not at bind time, so it stays right after
                    // rows shift; NO_POSITION means the holder is no longer bound.
                    int p = getViewHolderPosition();
                    if (p != RecyclerView.NO_POSITION && mListener != null) {
                        mListener.onPlayVideoClick(p);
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
                            // Video rows ignore content taps; playback goes through the image
                            // listener above.
                            return;
                        }
                        if (mListener != null) {
                            mListener.onContentClick(p);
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
                            // Returning false leaves the long press unconsumed for video rows.
                            return false;
                        }
                        if (mListener != null) {
                            mListener.onContentLongClick(ll_service_main, p);
                        }
                    }
                    // Other rows always consume the long press, even when no listener is set.
                    return true;
                }
            });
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

    /**
     * Shows a member list that opens and closes in place, for rows whose parsed ex type is 21.
     */
    public final class ExpandMessageHolder extends AppViewHolder {
        protected TextView tv_cdItem_expand_text;
        protected TextView tv_cdItem_expand_button;
        protected MemberJoinedAdapter mAdapter;
        protected RecyclerView rv_cdItem_expand_records;

        public ExpandMessageHolder(){
            super(R.layout.item_chat_desc_expand_message);

            tv_cdItem_expand_text = findViewById(R.id.tv_cdItem_expand_text);
            tv_cdItem_expand_button = findViewById(R.id.tv_cdItem_expand_button);
            rv_cdItem_expand_records = findViewById(R.id.rv_cdItem_expand_records);

            // Set up the list of joined members
            mAdapter = new MemberJoinedAdapter(getContext());
            rv_cdItem_expand_records.setLayoutManager(new LinearLayoutManager(getContext()));
            rv_cdItem_expand_records.setAdapter(mAdapter);
        }

        @Override
        public void onBindView(int position) {
            Message message = (Message) getItem(position);
            if (message == null) return;

            // Parse the extension payload of the message
            EX exMessage = JsonParserUtil.safeExParseFromMessage(message);
            // Rows of other ex types, or without ex data, set nothing on the list and keep what
            // the holder showed before.
            if (exMessage != null && exMessage.getType() == 21) {
                NewMemberInfos memberInfos = (NewMemberInfos) GsonUtils.fromJson(message.getCustomElem().getData(), NewMemberInfos.class);
                List<String> infos = memberInfos.getInfos();

                if (infos != null && !infos.isEmpty()) {
                    // Collapsible message
                    mAdapter.setData(infos);
                    rv_cdItem_expand_records.setVisibility(View.GONE);
                    // The state is read by flat position from expandedNotices.
                    boolean mExpand = expandedNotices.get(position, false);
                    rv_cdItem_expand_records.setVisibility(mExpand ? View.VISIBLE : View.GONE);

                    tv_cdItem_expand_button.setText(mExpand ? getString(R.string.s_cd_rd_tip_6) : getString(R.string.s_cd_rd_tip_5));
                    tv_cdItem_expand_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The toggle uses the position captured when this row was bound as its
                            // key, and does nothing while allowUpdates is false.
                            if (allowUpdates) {
                                boolean newState = !expandedNotices.get(position, false);
                                expandedNotices.put(position, newState);
                                // With only this marker in the payload list, onBindViewHolder
                                // passes the update to super.onBindViewHolder.
                                notifyItemChanged(position, "toggle_notice_expand");
                                // Keep the expanded last item in view
                                if (newState && position == getItemCount() - 1) {
                                    mAct.scrollToBottom();
                                }
                            }
                        }
                    });


                } else {
                    // Not a collapsible message
                    mAdapter.setData(new ArrayList<>());
                    rv_cdItem_expand_records.setVisibility(View.GONE);
                }
            }

            onBindSpecial(message, position);
        }

      

        @Override
        public void onRecycled() {
            super.onRecycled();
        }

        public void onBindSpecial(Message message, int position) {
        }
    }

    /**
     * Shared holder for red-packet chat items. It binds the time, avatar, VIP badge, the
     * type-specific card, grab records and click handlers. Subclasses supply onBindSpecial. The
     * layout passed in must contain every ID looked up here, or the fields stay null.
     */
    public abstract class BaseRedPacketHolder extends AppViewHolder {

        protected boolean isShow = false;
        protected ShapeTextView tv_cdItem_redPacket_time;
        protected ImageView iv_cdItem_redPacket_avatar;
        protected ImageView iv_red_item_bg;
        protected ImageView iv_vip_image;
        protected LinearLayout ll_red_packet_type,ll_cdItem_redPacket_menu;
        protected ShapeTextView tv_cdItem_redPacket_detail,tv_cdItem_redPacket_menu;
        protected GrabRedRecordAdapter mAdapter;
        protected RecyclerView rv_cdItem_redPacket_records;
        protected RelativeLayout iv_cdItem_redPacket_ll;
        protected ImageView iv_cdItem_redPacket_ll_type;
        protected ImageView iv_cdItem_redPacket_ll_avatar;
        protected TextView tv_cdItem_redPacket_ll_name;
        protected TextView tv_cdItem_redPacket_ll_tip;
        protected TextView tv_cdItem_redPacket_ll_tip_2;
        protected AppCompatTextView tv_cdItem_redPacket_ll_type2;
        protected AppCompatTextView tv_cdItem_redPacket_ll_tip3;
        protected AppCompatTextView tv_cdItem_redPacket_ll_tip4;
        protected TextView tv_cdItem_redPacket_ll_money;
        protected TextView tv_cdItem_redPacket_level;

        /**
         * Every lookup below expects an ID in the given layout; both red packet layouts share this
         * constructor.
         */
        public BaseRedPacketHolder(int layoutResId) {
            super(layoutResId);
            tv_cdItem_redPacket_time = findViewById(R.id.tv_cdItem_redPacket_time);
            iv_cdItem_redPacket_avatar = findViewById(R.id.iv_cdItem_redPacket_avatar);
            iv_red_item_bg = findViewById(R.id.iv_red_item_bg);
            iv_vip_image = findViewById(R.id.iv_vip_image);
            ll_red_packet_type = findViewById(R.id.ll_red_packet_type);
            ll_cdItem_redPacket_menu = findViewById(R.id.ll_cdItem_redPacket_menu);
            tv_cdItem_redPacket_detail = findViewById(R.id.tv_cdItem_redPacket_detail);
            tv_cdItem_redPacket_menu = findViewById(R.id.tv_cdItem_redPacket_menu);
            rv_cdItem_redPacket_records = findViewById(R.id.rv_cdItem_redPacket_records);
            iv_cdItem_redPacket_ll = findViewById(R.id.iv_cdItem_redPacket_ll);
            iv_cdItem_redPacket_ll_type = findViewById(R.id.iv_cdItem_redPacket_ll_type);
            iv_cdItem_redPacket_ll_avatar = findViewById(R.id.iv_cdItem_redPacket_ll_avatar);
            tv_cdItem_redPacket_ll_name = findViewById(R.id.tv_cdItem_redPacket_ll_name);
            tv_cdItem_redPacket_ll_tip = findViewById(R.id.tv_cdItem_redPacket_ll_tip);
            tv_cdItem_redPacket_ll_tip_2 = findViewById(R.id.tv_cdItem_redPacket_ll_tip_2);
            tv_cdItem_redPacket_ll_type2 = findViewById(R.id.tv_cdItem_redPacket_ll_type2);
            tv_cdItem_redPacket_ll_tip3 = findViewById(R.id.tv_cdItem_redPacket_ll_tip3);
            tv_cdItem_redPacket_ll_tip4 = findViewById(R.id.tv_cdItem_redPacket_ll_tip4);
            tv_cdItem_redPacket_ll_money = findViewById(R.id.tv_cdItem_redPacket_ll_money);
            tv_cdItem_redPacket_level = findViewById(R.id.tv_cdItem_redPacket_level);

            // Set up the list of grab records
            mAdapter = new GrabRedRecordAdapter(getContext());
            // Each holder gets its own GrabRedRecordAdapter and layout manager, so the grab
            // records of two rows never mix.
            rv_cdItem_redPacket_records.setLayoutManager(new LinearLayoutManager(getContext()));
            rv_cdItem_redPacket_records.setAdapter(mAdapter);
        }

        /**
         * Converts dp to px.
         */
        private int dpToPx(int dp) {
            // Example: density 2.75 and 16 dp give 44.0, and density 1.5 with 22 dp gives 33.0;
            // Math.round then turns the product into whole pixels.
            float px = getResources().getDisplayMetrics().density * dp;
            return Math.round(px);
        }

        /**
         * Sets the tip text with the given part underlined.
         * 
         * @param text the part to underline
         */
        private void setUnderLineText(String text) {
            // Builds s_cd_rd_tip, a space, the text, a space and s_cd_rd_tip_3, then underlines
            // the text's first occurrence.
            StringBuilder stringBuilder = new StringBuilder();
            
            stringBuilder.append(getString(R.string.s_cd_rd_tip)).append(" ").append(text).append(" ").append(getString(R.string.s_cd_rd_tip_3));
            
            SpannableString spannableString = new SpannableString(stringBuilder.toString());
            
            // Locate the text and underline it
            int startIndex = stringBuilder.indexOf(text);
            if (startIndex >= 0) {
                int endIndex = startIndex + text.length();
                
                spannableString.setSpan(new UnderlineSpan(), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            
            // The result is shown in tv_cdItem_redPacket_ll_type2, which the type 3 and type 4
            // branches make visible.
            tv_cdItem_redPacket_ll_type2.setText(spannableString);
        }

        @Override
        public void onBindView(int adapterPosition) {
            Message message = ((Message) getItem(adapterPosition));
            if (message == null) return;
            InitManager.getAcceptLanguage(AppApplication.getInstance());
            EX ex = JsonParserUtil.safeExParseFromMessage(message);
            // The time above the card uses formatPhTime.
            String time = IMTimeUtils.formatPhTime(message.getSendTime());
            tv_cdItem_redPacket_time.setText(time);

            // Service senders and customers get the service icon on both the row avatar and the
            // card avatar. The VIP badge is set only in the else branch, so these rows keep the
            // badge state the holder had before.
            if ((chatListToDesc.isService && message.getSendID().equals(chatListToDesc.ServiceId)) || (ex.getCustomerInfo() != null && ex.getCustomerInfo().isCustomer())) {
                //客服头像

                GlideApp.with(AppApplication.getInstance())
                        .load(R.drawable.icon_chat_service)
                        .transform(new MultiTransformation(new CenterCrop(), new CircleCrop()))
                        .into(iv_cdItem_redPacket_avatar);
                GlideApp.with(AppApplication.getInstance())
                        .load(R.drawable.icon_chat_service)
                        .transform(new MultiTransformation(new CenterCrop(), new CircleCrop()))
                        .into(iv_cdItem_redPacket_ll_avatar);
            } else {
                // An empty head picture loads the default avatar directly; the same URL feeds both
                // avatar views.
                String picture = ChatLogic.getHeadPicture(message);
                GlideApp.with(AppApplication.getInstance())
                        .load(TextUtils.isEmpty(picture) ? R.drawable.icon_default_avatar : picture)
                        .placeholder(R.drawable.icon_default_avatar)
                        .error(R.drawable.icon_default_avatar)//当图片加载失败显示的图片
                        .transform(new MultiTransformation<>(new CenterCrop(), new CircleCrop()))
                        .into(iv_cdItem_redPacket_avatar);
                GlideApp.with(AppApplication.getInstance())
                        .load(TextUtils.isEmpty(picture) ? R.drawable.icon_default_avatar : picture)
                        .placeholder(R.drawable.icon_default_avatar)
                        .error(R.drawable.icon_default_avatar)//当图片加载失败显示的图片
                        .transform(new MultiTransformation<>(new CenterCrop(), new CircleCrop()))
                        .into(iv_cdItem_redPacket_ll_avatar);

                //VIP
                if (!isOnline && (ex.getVip() > 0 || ex.getOriginalVip() > 0)) {
                    iv_vip_image.setVisibility(View.VISIBLE);
                    tv_cdItem_redPacket_level.setVisibility(View.VISIBLE);
                    if (ex.getVip() == 0 && ex.getOriginalVip() > 0) {
                        iv_vip_image.setImageDrawable(getDrawable(R.drawable.icon_chat_desc_vip_gray));
                        tv_cdItem_redPacket_level.setBackground(getDrawable(R.drawable.icon_chat_desc_name_vip_gray));
                        ModelHelpers.appendOriginalVipToView(ex, new StringBuilder("V"), tv_cdItem_redPacket_level);
                        tv_cdItem_redPacket_level.setTextColor(getColor(R.color.im_textColor_BBBBBB));
                    } else {
                        iv_vip_image.setImageDrawable(getDrawable(R.drawable.icon_chat_desc_vip));
                        tv_cdItem_redPacket_level.setBackground(getDrawable(R.drawable.icon_chat_desc_name_vip));
                        ModelHelpers.appendVipToView(ex, new StringBuilder("V"), tv_cdItem_redPacket_level);
                        tv_cdItem_redPacket_level.setTextColor(getColor(R.color.im_textColor_ECC15B));
                    }
                } else {
                    iv_vip_image.setVisibility(View.GONE);
                    tv_cdItem_redPacket_level.setVisibility(View.GONE);
                }
            }
            LogUtil.e(LogUtil.IM, "红包消息|message|" + GsonUtils.toJson(message));
            LogUtil.e(LogUtil.IM, "红包消息|ex|" + GsonUtils.toJson(ex));
            // Card type, amount, counts, nickname and open time all come from the custom element
            // JSON, read as RedPacketMsgBody.
            RedPacketMsgBody redPacketMsgBody = (RedPacketMsgBody) GsonUtils.fromJson(message.getCustomElem().getData(), RedPacketMsgBody.class);
            LogUtil.e(LogUtil.IM, "红包消息|json|" + GsonUtils.toJson(redPacketMsgBody));
            // The LayoutParams object is changed and set back on ll_red_packet_type in each type
            // branch; the cast needs a RelativeLayout parent.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ll_red_packet_type.getLayoutParams();
            // A default amount line; the status branches and the dice branch below may overwrite
            // it with a label or a per-share value.
            tv_cdItem_redPacket_ll_money.setText(CurrencyFormatter.formatPhpAmount(parseAmount(redPacketMsgBody.getTotalAmount())));
            // Only types 1 to 6 are handled. Any other type leaves the card views as the holder
            // last drew them.
            switch (redPacketMsgBody.getType()) {
                case 1://炸弹
                    // Type 1 hides the name line, uses a 16 dp offset, shows the type icon and
                    // tip4, and puts the body's landmine number in tip4.
                    tv_cdItem_redPacket_ll_name.setVisibility(View.GONE);
                    layoutParams.topMargin = dpToPx(16);
                    layoutParams.leftMargin = dpToPx(16);
                    ll_red_packet_type.setLayoutParams(layoutParams);
                    iv_cdItem_redPacket_ll_type.setImageResource(R.drawable.icon_bomb);
                    tv_cdItem_redPacket_ll_tip4.setVisibility(View.VISIBLE);
                    tv_cdItem_redPacket_ll_type2.setVisibility(View.GONE);
                    tv_cdItem_redPacket_ll_tip3.setVisibility(View.VISIBLE);
                    iv_cdItem_redPacket_ll_type.setVisibility(View.VISIBLE);
                    //color
                    tv_cdItem_redPacket_ll_tip.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                    tv_cdItem_redPacket_ll_tip3.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                    tv_cdItem_redPacket_ll_money.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                    tv_cdItem_redPacket_ll_tip4.setText( String.valueOf(redPacketMsgBody.getLandmineNum()));
                    // The card background is a drawable resource loaded through Glide into
                    // iv_red_item_bg.
                    GlideApp.with(AppApplication.getInstance())
                            .load(R.drawable.list_red_packet_bg_en)
                            .into(iv_red_item_bg);

                    // Status 2 fades the card only when the current user's ID is in the grab list;
                    // status 3 and 4 always fade and replace the amount; any other status shows
                    // full opacity. Status 2 with a null or empty grab list changes nothing.
                    if (ex != null) {
                        if (ex.getStatus() == 2) {
                            List<Long> gradUserIds = ex.getGradUserIds();
                            String userID = LoginLogic.getUserID();
                            if (gradUserIds != null && !gradUserIds.isEmpty()) {
                                // Long.parseLong needs the stored user ID to be numeric and throws
                                // NumberFormatException otherwise.
                                if (gradUserIds.contains(Long.parseLong(userID))) {
                                    iv_red_item_bg.setAlpha(0.5f);
                                    tv_cdItem_redPacket_ll_tip.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                    tv_cdItem_redPacket_ll_tip3.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                    tv_cdItem_redPacket_ll_type2.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                    tv_cdItem_redPacket_ll_money.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                    tv_cdItem_redPacket_ll_name.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                    tv_cdItem_redPacket_ll_tip_2.setTextColor(getColor(R.color.im_textColor_F79FA5));
                                    // The grabbed label replaces the amount text set before the
                                    // switch.
                                    tv_cdItem_redPacket_ll_money.setText(R.string.s_list_redList_grabbed);
                                } else {
                                    iv_red_item_bg.setAlpha(1f);
                                    tv_cdItem_redPacket_ll_tip.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                    tv_cdItem_redPacket_ll_tip3.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                    tv_cdItem_redPacket_ll_type2.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                    tv_cdItem_redPacket_ll_money.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                    tv_cdItem_redPacket_ll_name.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                    tv_cdItem_redPacket_ll_tip_2.setTextColor(getColor(R.color.im_textColor_D60420));
                                }
                            }
                        } else if (ex.getStatus() == 3) {
                            iv_red_item_bg.setAlpha(0.5f);
                            tv_cdItem_redPacket_ll_tip.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                            tv_cdItem_redPacket_ll_tip3.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                            tv_cdItem_redPacket_ll_money.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                            tv_cdItem_redPacket_ll_type2.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                            tv_cdItem_redPacket_ll_name.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                            // Status 3 shows the grabbed-finish label and status 4 below shows the
                            // over label.
                            tv_cdItem_redPacket_ll_money.setText(R.string.s_list_redList_grabbed_finish);
                            tv_cdItem_redPacket_ll_tip_2.setTextColor(getColor(R.color.im_textColor_EF999D));
                        } else if (ex.getStatus() == 4) {
                            iv_red_item_bg.setAlpha(0.5f);
                            tv_cdItem_redPacket_ll_tip.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                            tv_cdItem_redPacket_ll_tip3.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                            tv_cdItem_redPacket_ll_money.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                            tv_cdItem_redPacket_ll_type2.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                            tv_cdItem_redPacket_ll_name.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                            tv_cdItem_redPacket_ll_money.setText(R.string.s_list_redList_over);
                            tv_cdItem_redPacket_ll_tip_2.setTextColor(getColor(R.color.im_textColor_EF999D));
                        } else {
                            iv_red_item_bg.setAlpha(1f);
                            tv_cdItem_redPacket_ll_tip.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                            tv_cdItem_redPacket_ll_tip3.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                            tv_cdItem_redPacket_ll_money.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                            tv_cdItem_redPacket_ll_type2.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                            tv_cdItem_redPacket_ll_name.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                            tv_cdItem_redPacket_ll_tip_2.setTextColor(getColor(R.color.im_textColor_DF333C));
                        }
                    }
                    break;
                case 2://拼手气
                    // Type 2 uses the same layout as type 1 with the lucky icon and tip4 hidden.
                    tv_cdItem_redPacket_ll_name.setVisibility(View.GONE);
                    layoutParams.topMargin = dpToPx(16);
                    layoutParams.leftMargin = dpToPx(16);
                    ll_red_packet_type.setLayoutParams(layoutParams);
                    tv_cdItem_redPacket_ll_tip3.setVisibility(View.VISIBLE);
                    iv_cdItem_redPacket_ll_type.setVisibility(View.VISIBLE);
                    iv_cdItem_redPacket_ll_type.setImageResource(R.drawable.icon_lucky);
                    tv_cdItem_redPacket_ll_type2.setVisibility(View.GONE);
                    tv_cdItem_redPacket_ll_tip4.setVisibility(View.GONE);
                    //color
                    tv_cdItem_redPacket_ll_tip.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                    tv_cdItem_redPacket_ll_tip3.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                    tv_cdItem_redPacket_ll_money.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                    GlideApp.with(AppApplication.getInstance())
                            .load(R.drawable.list_red_lucky_bg_en)
                            .into(iv_red_item_bg);
                    if (ex != null) {
                        if (ex.getStatus() == 2) {
                            List<Long> gradUserIds = ex.getGradUserIds();
                            String userID = LoginLogic.getUserID();
                            if (gradUserIds != null && !gradUserIds.isEmpty()) {
                                if (gradUserIds.contains(Long.parseLong(userID))) {
                                    iv_red_item_bg.setAlpha(0.5f);
                                    tv_cdItem_redPacket_ll_tip.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                    tv_cdItem_redPacket_ll_tip3.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                    tv_cdItem_redPacket_ll_type2.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                    tv_cdItem_redPacket_ll_money.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                    tv_cdItem_redPacket_ll_name.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                    tv_cdItem_redPacket_ll_tip_2.setTextColor(getColor(R.color.im_textColor_F79FA5));
                                    tv_cdItem_redPacket_ll_money.setText(R.string.s_list_redList_grabbed);
                                } else {
                                    iv_red_item_bg.setAlpha(1f);
                                    tv_cdItem_redPacket_ll_tip.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                    tv_cdItem_redPacket_ll_tip3.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                    tv_cdItem_redPacket_ll_type2.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                    tv_cdItem_redPacket_ll_money.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                    tv_cdItem_redPacket_ll_name.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                    tv_cdItem_redPacket_ll_tip_2.setTextColor(getColor(R.color.im_textColor_D60420));
                                }
                            }
                        } else if (ex.getStatus() == 3) {
                            iv_red_item_bg.setAlpha(0.5f);
                            tv_cdItem_redPacket_ll_tip.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                            tv_cdItem_redPacket_ll_tip3.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                            tv_cdItem_redPacket_ll_money.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                            tv_cdItem_redPacket_ll_type2.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                            tv_cdItem_redPacket_ll_name.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                            tv_cdItem_redPacket_ll_money.setText(R.string.s_list_redList_grabbed_finish);
                            tv_cdItem_redPacket_ll_tip_2.setTextColor(getColor(R.color.im_textColor_EF999D));
                        } else if (ex.getStatus() == 4) {
                            iv_red_item_bg.setAlpha(0.5f);
                            tv_cdItem_redPacket_ll_tip.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                            tv_cdItem_redPacket_ll_tip3.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                            tv_cdItem_redPacket_ll_money.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                            tv_cdItem_redPacket_ll_type2.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                            tv_cdItem_redPacket_ll_name.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                            tv_cdItem_redPacket_ll_money.setText(R.string.s_list_redList_over);
                            tv_cdItem_redPacket_ll_tip_2.setTextColor(getColor(R.color.im_textColor_EF999D));
                        } else {
                            iv_red_item_bg.setAlpha(1f);
                            tv_cdItem_redPacket_ll_tip.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                            tv_cdItem_redPacket_ll_tip3.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                            tv_cdItem_redPacket_ll_money.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                            tv_cdItem_redPacket_ll_type2.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                            tv_cdItem_redPacket_ll_name.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                            tv_cdItem_redPacket_ll_tip_2.setTextColor(getColor(R.color.im_textColor_DF333C));
                        }
                    }
                    break;
                case 3://专属红包
                    // Type 3 drops the type icon and both tips, moves the block down to 22 dp and
                    // shows the underlined tip line in type2.
                    tv_cdItem_redPacket_ll_name.setVisibility(View.GONE);
                    layoutParams.topMargin = dpToPx(22);
                    layoutParams.leftMargin = dpToPx(16);
                    ll_red_packet_type.setLayoutParams(layoutParams);
                    iv_cdItem_redPacket_ll_type.setVisibility(View.GONE);
                    tv_cdItem_redPacket_ll_tip3.setVisibility(View.GONE);
                    tv_cdItem_redPacket_ll_tip4.setVisibility(View.GONE);
                    tv_cdItem_redPacket_ll_type2.setVisibility(View.VISIBLE);
                    //color
                    tv_cdItem_redPacket_ll_type2.setTextColor(getColor(R.color.im_textColor_D60420));
                    tv_cdItem_redPacket_ll_money.setTextColor(getColor(R.color.im_textColor_D60420));
                    GlideApp.with(AppApplication.getInstance())
                            .load(R.drawable.list_red_packet_private_bg_en)
                            .into(iv_red_item_bg);
                    // Must run after type2 is made visible above; it builds the tip text around
                    // s_cd_redWars_size.
                    setUnderLineText(getString(R.string.s_cd_redWars_size));
                    if (ex != null) {
                        if (ex.getStatus() == 2) {
                            List<Long> gradUserIds = ex.getGradUserIds();
                            String userID = LoginLogic.getUserID();
                            if (gradUserIds != null && !gradUserIds.isEmpty()) {
                                if (gradUserIds.contains(Long.parseLong(userID))) {
                                    iv_red_item_bg.setAlpha(0.5f);
                                    // Faded type 3 cards switch money, type2 and tip_2 to one
                                    // lighter colour; the other statuses restore the deeper one.
                                    tv_cdItem_redPacket_ll_money.setTextColor(getColor(R.color.im_textColor_F79FA5));
                                    tv_cdItem_redPacket_ll_type2.setTextColor(getColor(R.color.im_textColor_F79FA5));
                                    tv_cdItem_redPacket_ll_tip_2.setTextColor(getColor(R.color.im_textColor_F79FA5));
                                    tv_cdItem_redPacket_ll_money.setText(R.string.s_list_redList_grabbed);
                                } else {
                                    iv_red_item_bg.setAlpha(1f);
                                    tv_cdItem_redPacket_ll_money.setTextColor(getColor(R.color.im_textColor_D60420));
                                    tv_cdItem_redPacket_ll_type2.setTextColor(getColor(R.color.im_textColor_D60420));
                                    tv_cdItem_redPacket_ll_tip_2.setTextColor(getColor(R.color.im_textColor_D60420));
                                }
                            }
                        } else if (ex.getStatus() == 3) {
                            iv_red_item_bg.setAlpha(0.5f);
                            tv_cdItem_redPacket_ll_money.setTextColor(getColor(R.color.im_textColor_F79FA5));
                            tv_cdItem_redPacket_ll_type2.setTextColor(getColor(R.color.im_textColor_F79FA5));
                            tv_cdItem_redPacket_ll_money.setText(R.string.s_list_redList_grabbed_finish);
                            tv_cdItem_redPacket_ll_tip_2.setTextColor(getColor(R.color.im_textColor_EF999D));
                        } else if (ex.getStatus() == 4) {
                            iv_red_item_bg.setAlpha(0.5f);
                            tv_cdItem_redPacket_ll_money.setTextColor(getColor(R.color.im_textColor_F79FA5));
                            tv_cdItem_redPacket_ll_type2.setTextColor(getColor(R.color.im_textColor_F79FA5));
                            tv_cdItem_redPacket_ll_money.setText(R.string.s_list_redList_over);
                            tv_cdItem_redPacket_ll_tip_2.setTextColor(getColor(R.color.im_textColor_EF999D));
                        } else {
                            iv_red_item_bg.setAlpha(1f);
                            tv_cdItem_redPacket_ll_money.setTextColor(getColor(R.color.im_textColor_D60420));
                            tv_cdItem_redPacket_ll_type2.setTextColor(getColor(R.color.im_textColor_D60420));
                            tv_cdItem_redPacket_ll_tip_2.setTextColor(getColor(R.color.im_textColor_D60420));
                        }
                    }
                    break;
                case 4://群炸弹
                    // Type 4 hides the icon and both tips, then takes one of two layouts by
                    // chatListToDesc.groupType.
                    iv_cdItem_redPacket_ll_type.setVisibility(View.GONE);
                    tv_cdItem_redPacket_ll_tip3.setVisibility(View.GONE);
                    tv_cdItem_redPacket_ll_tip4.setVisibility(View.GONE);
                    // groupType 1 uses the type 3 style layout with the underlined
                    // s_cd_redWars_exclusive text.
                    if (chatListToDesc.groupType == 1) {
                        tv_cdItem_redPacket_ll_name.setVisibility(View.GONE);
                        layoutParams.topMargin = dpToPx(22);
                        layoutParams.leftMargin = dpToPx(16);
                        ll_red_packet_type.setLayoutParams(layoutParams);
                        tv_cdItem_redPacket_ll_type2.setTextColor(getColor(R.color.im_textColor_D60420));
                        tv_cdItem_redPacket_ll_money.setTextColor(getColor(R.color.im_textColor_D60420));
                        GlideApp.with(AppApplication.getInstance())
                                .load(R.drawable.list_red_packet_private_bg_en)
                                .into(iv_red_item_bg);

                        tv_cdItem_redPacket_ll_money.setTextColor(getColor(R.color.im_textColor_D60420));
                        tv_cdItem_redPacket_ll_type2.setTextColor(getColor(R.color.im_textColor_D60420));
                        tv_cdItem_redPacket_ll_tip_2.setTextColor(getColor(R.color.im_textColor_D60420));
                        setUnderLineText(getString(R.string.s_cd_redWars_exclusive));
                        if (ex != null) {
                            if (ex.getStatus() == 2) {
                                List<Long> gradUserIds = ex.getGradUserIds();
                                String userID = LoginLogic.getUserID();
                                if (gradUserIds != null && !gradUserIds.isEmpty()) {
                                    if (gradUserIds.contains(Long.parseLong(userID))) {
                                        iv_red_item_bg.setAlpha(0.5f);
                                        tv_cdItem_redPacket_ll_money.setTextColor(getColor(R.color.im_textColor_F79FA5));
                                        tv_cdItem_redPacket_ll_type2.setTextColor(getColor(R.color.im_textColor_F79FA5));
                                        tv_cdItem_redPacket_ll_tip_2.setTextColor(getColor(R.color.im_textColor_F79FA5));
                                        tv_cdItem_redPacket_ll_money.setText(R.string.s_list_redList_grabbed);
                                    } else {
                                        iv_red_item_bg.setAlpha(1f);
                                        tv_cdItem_redPacket_ll_money.setTextColor(getColor(R.color.im_textColor_D60420));
                                        tv_cdItem_redPacket_ll_type2.setTextColor(getColor(R.color.im_textColor_D60420));
                                        tv_cdItem_redPacket_ll_tip_2.setTextColor(getColor(R.color.im_textColor_D60420));
                                    }
                                }
                            } else if (ex.getStatus() == 3) {
                                iv_red_item_bg.setAlpha(0.5f);
                                tv_cdItem_redPacket_ll_money.setTextColor(getColor(R.color.im_textColor_F79FA5));
                                tv_cdItem_redPacket_ll_type2.setTextColor(getColor(R.color.im_textColor_F79FA5));
                                tv_cdItem_redPacket_ll_money.setText(R.string.s_list_redList_grabbed_finish);
                                tv_cdItem_redPacket_ll_tip_2.setTextColor(getColor(R.color.im_textColor_EF999D));
                            } else if (ex.getStatus() == 4) {
                                iv_red_item_bg.setAlpha(0.5f);
                                tv_cdItem_redPacket_ll_money.setTextColor(getColor(R.color.im_textColor_F79FA5));
                                tv_cdItem_redPacket_ll_type2.setTextColor(getColor(R.color.im_textColor_F79FA5));
                                tv_cdItem_redPacket_ll_money.setText(R.string.s_list_redList_over);
                                tv_cdItem_redPacket_ll_tip_2.setTextColor(getColor(R.color.im_textColor_EF999D));
                            } else {
                                iv_red_item_bg.setAlpha(1f);
                                tv_cdItem_redPacket_ll_money.setTextColor(getColor(R.color.im_textColor_D60420));
                                tv_cdItem_redPacket_ll_type2.setTextColor(getColor(R.color.im_textColor_D60420));
                                tv_cdItem_redPacket_ll_tip_2.setTextColor(getColor(R.color.im_textColor_D60420));
                            }
                        }
                    } else {
                        // Other group types show the name line and a 30 dp offset, and underline
                        // the whole target nickname.
                        tv_cdItem_redPacket_ll_name.setVisibility(View.VISIBLE);
                        tv_cdItem_redPacket_ll_name.setText(getString(R.string.s_cd_redWars_tip_bomb_list));
                        layoutParams.topMargin = dpToPx(30);
                        layoutParams.leftMargin = dpToPx(16);
                        ll_red_packet_type.setLayoutParams(layoutParams);
                        tv_cdItem_redPacket_ll_type2.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                        tv_cdItem_redPacket_ll_money.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                        String textValue = redPacketMsgBody.getToUserNickName();
                        SpannableString spannableString = new SpannableString(textValue);
                        // The span runs from 0 to the nickname length, so getToUserNickName() must
                        // not be null here.
                        int end = redPacketMsgBody.getToUserNickName().length();
                        spannableString.setSpan(new UnderlineSpan(), 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        tv_cdItem_redPacket_ll_type2.setText(spannableString);
                        GlideApp.with(AppApplication.getInstance())
                                .load(R.drawable.list_red_packet_bg_en)
                                .into(iv_red_item_bg);
                        //color
                        tv_cdItem_redPacket_ll_tip.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                        tv_cdItem_redPacket_ll_tip3.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                        tv_cdItem_redPacket_ll_money.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                        tv_cdItem_redPacket_ll_type2.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                        tv_cdItem_redPacket_ll_name.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                        tv_cdItem_redPacket_ll_tip_2.setTextColor(getColor(R.color.im_textColor_DF333C));
                        if (ex != null) {
                            if (ex.getStatus() == 2) {
                                List<Long> gradUserIds = ex.getGradUserIds();
                                String userID = LoginLogic.getUserID();
                                if (gradUserIds != null && !gradUserIds.isEmpty()) {
                                    if (gradUserIds.contains(Long.parseLong(userID))) {
                                        iv_red_item_bg.setAlpha(0.5f);
                                        tv_cdItem_redPacket_ll_tip.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                        tv_cdItem_redPacket_ll_tip3.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                        tv_cdItem_redPacket_ll_type2.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                        tv_cdItem_redPacket_ll_money.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                        tv_cdItem_redPacket_ll_name.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                        tv_cdItem_redPacket_ll_tip_2.setTextColor(getColor(R.color.im_textColor_F79FA5));
                                        tv_cdItem_redPacket_ll_money.setText(R.string.s_list_redList_grabbed);
                                    } else {
                                        iv_red_item_bg.setAlpha(1f);
                                        tv_cdItem_redPacket_ll_tip.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                        tv_cdItem_redPacket_ll_tip3.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                        tv_cdItem_redPacket_ll_type2.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                        tv_cdItem_redPacket_ll_money.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                        tv_cdItem_redPacket_ll_name.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                        tv_cdItem_redPacket_ll_tip_2.setTextColor(getColor(R.color.im_textColor_D60420));
                                    }
                                }
                            } else if (ex.getStatus() == 3) {
                                iv_red_item_bg.setAlpha(0.5f);
                                tv_cdItem_redPacket_ll_tip.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                tv_cdItem_redPacket_ll_tip3.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                tv_cdItem_redPacket_ll_money.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                tv_cdItem_redPacket_ll_type2.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                tv_cdItem_redPacket_ll_name.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                tv_cdItem_redPacket_ll_money.setText(R.string.s_list_redList_grabbed_finish);
                                tv_cdItem_redPacket_ll_tip_2.setTextColor(getColor(R.color.im_textColor_EF999D));
                            } else if (ex.getStatus() == 4) {
                                iv_red_item_bg.setAlpha(0.5f);
                                tv_cdItem_redPacket_ll_tip.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                tv_cdItem_redPacket_ll_tip3.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                tv_cdItem_redPacket_ll_money.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                tv_cdItem_redPacket_ll_type2.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                tv_cdItem_redPacket_ll_name.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                tv_cdItem_redPacket_ll_money.setText(R.string.s_list_redList_over);
                                tv_cdItem_redPacket_ll_tip_2.setTextColor(getColor(R.color.im_textColor_EF999D));
                            } else {
                                iv_red_item_bg.setAlpha(1f);
                                tv_cdItem_redPacket_ll_tip.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                tv_cdItem_redPacket_ll_tip3.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                tv_cdItem_redPacket_ll_money.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                tv_cdItem_redPacket_ll_type2.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                tv_cdItem_redPacket_ll_name.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                tv_cdItem_redPacket_ll_tip_2.setTextColor(getColor(R.color.im_textColor_DF333C));
                            }
                        }
                    }
                    // Made visible after both sub-branches, so type2 shows whichever text the
                    // branch set.
                    tv_cdItem_redPacket_ll_type2.setVisibility(View.VISIBLE);
                    break;
                case 5://点数
                    // Type 5 shows the dice icon and writes a per-share amount instead of the
                    // total.
                    tv_cdItem_redPacket_ll_name.setVisibility(View.GONE);
                    layoutParams.topMargin = dpToPx(16);
                    layoutParams.leftMargin = dpToPx(16);
                    ll_red_packet_type.setLayoutParams(layoutParams);
                    tv_cdItem_redPacket_ll_tip3.setVisibility(View.VISIBLE);
                    iv_cdItem_redPacket_ll_type.setVisibility(View.VISIBLE);
                    iv_cdItem_redPacket_ll_type.setImageResource(R.drawable.icon_dice);
                    tv_cdItem_redPacket_ll_type2.setVisibility(View.GONE);
                    tv_cdItem_redPacket_ll_tip4.setVisibility(View.GONE);
                    //color
                    tv_cdItem_redPacket_ll_tip.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                    tv_cdItem_redPacket_ll_tip3.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                    tv_cdItem_redPacket_ll_money.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                    GlideApp.with(AppApplication.getInstance())
                            .load(R.drawable.list_dice_packet_bg_en)
                            .into(iv_red_item_bg);
                    // Integer division of the parsed total by the count. Example: "1000" over 4
                    // gives 250, shown as the formatted 250 followed by ×4; "1001" over 4 also
                    // gives 250; a count of 0 gives 0.
                    int intValue = redPacketMsgBody.getTotalCount() > 0 ? parseAmount(redPacketMsgBody.getTotalAmount()) / redPacketMsgBody.getTotalCount() : 0;
                    tv_cdItem_redPacket_ll_money.setText(CurrencyFormatter.formatPhpAmount(intValue) + "×" + redPacketMsgBody.getTotalCount());
                    if (ex != null) {
                        if (ex.getStatus() == 2) {
                            List<Long> gradUserIds = ex.getGradUserIds();
                            String userID = LoginLogic.getUserID();
                            if (gradUserIds != null && !gradUserIds.isEmpty()) {
                                boolean b1 = gradUserIds.contains(Long.parseLong(userID));
                                long openTime = 0;
                                // An open time of 0 leaves openTime at 0. The body's open time is
                                // compared with the current time in seconds; for example 1700
                                // against 1600 gives 100.
                                if (redPacketMsgBody.getOpenTime() != 0) {
                                    long l = System.currentTimeMillis() / 1000;
                                    openTime = redPacketMsgBody.getOpenTime() - l;
                                }
                                // The faded grabbed state needs both conditions: the user is among
                                // the grabbers, and openTime is 0 or less. A positive
                                // difference, meaning the open time is still ahead, falls
                                // through to the full-opacity branch.
                                if (b1 && openTime <= 0) {
                                    iv_red_item_bg.setAlpha(0.5f);
                                    tv_cdItem_redPacket_ll_tip.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                    tv_cdItem_redPacket_ll_tip3.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                    tv_cdItem_redPacket_ll_type2.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                    tv_cdItem_redPacket_ll_money.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                    tv_cdItem_redPacket_ll_name.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                    tv_cdItem_redPacket_ll_tip_2.setTextColor(getColor(R.color.im_textColor_F79FA5));
                                    tv_cdItem_redPacket_ll_money.setText(R.string.s_list_redList_grabbed);
                                } else {
                                    iv_red_item_bg.setAlpha(1f);
                                    tv_cdItem_redPacket_ll_tip.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                    tv_cdItem_redPacket_ll_tip3.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                    tv_cdItem_redPacket_ll_type2.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                    tv_cdItem_redPacket_ll_money.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                    tv_cdItem_redPacket_ll_name.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                    tv_cdItem_redPacket_ll_tip_2.setTextColor(getColor(R.color.im_textColor_D60420));
                                }
                            }
                        } else if (ex.getStatus() == 3) {
                            iv_red_item_bg.setAlpha(0.5f);
                            tv_cdItem_redPacket_ll_tip.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                            tv_cdItem_redPacket_ll_tip3.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                            tv_cdItem_redPacket_ll_money.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                            tv_cdItem_redPacket_ll_type2.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                            tv_cdItem_redPacket_ll_name.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                            // Status 3 on a dice card shows the s_cd_redWars_time_open label
                            // instead of the finished label used by other types.
                            tv_cdItem_redPacket_ll_money.setText(R.string.s_cd_redWars_time_open);
                            tv_cdItem_redPacket_ll_tip_2.setTextColor(getColor(R.color.im_textColor_EF999D));
                        } else if (ex.getStatus() == 4) {
                            iv_red_item_bg.setAlpha(0.5f);
                            tv_cdItem_redPacket_ll_tip.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                            tv_cdItem_redPacket_ll_tip3.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                            tv_cdItem_redPacket_ll_money.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                            tv_cdItem_redPacket_ll_type2.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                            tv_cdItem_redPacket_ll_name.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                            List<Long> gradUserIds1 = ex.getGradUserIds();
                            // Status 4 picks its label from the grab list: empty or null shows the
                            // over label, any entry shows the time_open label.
                            if (gradUserIds1 == null || gradUserIds1.isEmpty()) {
                                tv_cdItem_redPacket_ll_money.setText(R.string.s_list_redList_over);
                            } else {
                                tv_cdItem_redPacket_ll_money.setText(R.string.s_cd_redWars_time_open);
                            }
                            tv_cdItem_redPacket_ll_tip_2.setTextColor(getColor(R.color.im_textColor_EF999D));
                        } else {
                            iv_red_item_bg.setAlpha(1f);
                            tv_cdItem_redPacket_ll_tip.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                            tv_cdItem_redPacket_ll_tip3.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                            tv_cdItem_redPacket_ll_money.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                            tv_cdItem_redPacket_ll_type2.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                            tv_cdItem_redPacket_ll_name.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                            tv_cdItem_redPacket_ll_tip_2.setTextColor(getColor(R.color.im_textColor_DF333C));
                        }
                    }
                    break;
                case 6://点数群
                    // Type 6 uses the group layout of type 4 with the dice-list name string and
                    // the underlined target nickname.
                    iv_cdItem_redPacket_ll_type.setVisibility(View.GONE);
                    tv_cdItem_redPacket_ll_tip3.setVisibility(View.GONE);
                    tv_cdItem_redPacket_ll_tip4.setVisibility(View.GONE);
                    tv_cdItem_redPacket_ll_name.setVisibility(View.VISIBLE);
                    tv_cdItem_redPacket_ll_name.setText(getString(R.string.s_cd_redWars_tip_dice_list));
                    layoutParams.topMargin = dpToPx(30);
                    layoutParams.leftMargin = dpToPx(16);
                    ll_red_packet_type.setLayoutParams(layoutParams);
                    tv_cdItem_redPacket_ll_type2.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                    tv_cdItem_redPacket_ll_money.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                    String textValue1 = redPacketMsgBody.getToUserNickName();
                    SpannableString spannableString1 = new SpannableString(textValue1);
                    // As in type 4, the nickname has to be non-null for the span length.
                    int length1 = redPacketMsgBody.getToUserNickName().length();
                    spannableString1.setSpan(new UnderlineSpan(), 0, length1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tv_cdItem_redPacket_ll_type2.setText(spannableString1);

                    GlideApp.with(AppApplication.getInstance())
                            .load(R.drawable.list_red_packet_bg_en)
                            .into(iv_red_item_bg);
                    //color
                    tv_cdItem_redPacket_ll_tip.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                    tv_cdItem_redPacket_ll_tip3.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                    tv_cdItem_redPacket_ll_money.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                    tv_cdItem_redPacket_ll_type2.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                    tv_cdItem_redPacket_ll_name.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                    tv_cdItem_redPacket_ll_tip_2.setTextColor(getColor(R.color.im_textColor_DF333C));
                    if (ex != null) {
                        if (ex.getStatus() == 2) {
                            List<Long> gradUserIds = ex.getGradUserIds();
                            String userID = LoginLogic.getUserID();
                            if (gradUserIds != null && !gradUserIds.isEmpty()) {
                                if (gradUserIds.contains(Long.parseLong(userID))) {
                                    iv_red_item_bg.setAlpha(0.5f);
                                    tv_cdItem_redPacket_ll_tip.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                    tv_cdItem_redPacket_ll_tip3.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                    tv_cdItem_redPacket_ll_type2.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                    tv_cdItem_redPacket_ll_money.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                    tv_cdItem_redPacket_ll_name.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                    tv_cdItem_redPacket_ll_tip_2.setTextColor(getColor(R.color.im_textColor_F79FA5));
                                    tv_cdItem_redPacket_ll_money.setText(R.string.s_list_redList_grabbed);
                                } else {
                                    iv_red_item_bg.setAlpha(1f);
                                    tv_cdItem_redPacket_ll_tip.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                    tv_cdItem_redPacket_ll_tip3.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                    tv_cdItem_redPacket_ll_type2.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                    tv_cdItem_redPacket_ll_money.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                    tv_cdItem_redPacket_ll_name.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                                    tv_cdItem_redPacket_ll_tip_2.setTextColor(getColor(R.color.im_textColor_D60420));
                                }
                            }
                        } else if (ex.getStatus() == 3) {
                            iv_red_item_bg.setAlpha(0.5f);
                            tv_cdItem_redPacket_ll_tip.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                            tv_cdItem_redPacket_ll_tip3.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                            tv_cdItem_redPacket_ll_money.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                            tv_cdItem_redPacket_ll_type2.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                            tv_cdItem_redPacket_ll_name.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                            tv_cdItem_redPacket_ll_money.setText(R.string.s_list_redList_grabbed_finish);
                            tv_cdItem_redPacket_ll_tip_2.setTextColor(getColor(R.color.im_textColor_EF999D));
                        } else if (ex.getStatus() == 4) {
                            iv_red_item_bg.setAlpha(0.5f);
                            tv_cdItem_redPacket_ll_tip.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                            tv_cdItem_redPacket_ll_tip3.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                            tv_cdItem_redPacket_ll_money.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                            tv_cdItem_redPacket_ll_type2.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                            tv_cdItem_redPacket_ll_name.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                            tv_cdItem_redPacket_ll_money.setText(R.string.s_list_redList_over);
                            tv_cdItem_redPacket_ll_tip_2.setTextColor(getColor(R.color.im_textColor_EF999D));
                        } else {
                            iv_red_item_bg.setAlpha(1f);
                            tv_cdItem_redPacket_ll_tip.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                            tv_cdItem_redPacket_ll_tip3.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                            tv_cdItem_redPacket_ll_money.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                            tv_cdItem_redPacket_ll_type2.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                            tv_cdItem_redPacket_ll_name.setTextColor(getColor(R.color.im_textColor_FDE2BD));
                            tv_cdItem_redPacket_ll_tip_2.setTextColor(getColor(R.color.im_textColor_DF333C));
                        }
                    }
                    tv_cdItem_redPacket_ll_type2.setVisibility(View.VISIBLE);
                    break;
            }

            // The avatar click and the grab records need parsed ex data; without it the previous
            // listener and list state stay on the holder.
            if (ex != null) {
                //头像点击跳转
                iv_cdItem_redPacket_avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the contact page of the ex sender, which getItemViewType also used
                        // to choose the side.
                        ContactInfoActivity.start(getContext(), ex.getSendID());
                    }
                });
                List<DataProcessor.GrabInfoModel> grabInfo = ex.getGrabInfos();
                if (grabInfo != null && !grabInfo.isEmpty()) {
                    // The records list is filled on each bind, and the menu is shown only when
                    // records exist.
                    mAdapter.setData(grabInfo);
                    ll_cdItem_redPacket_menu.setVisibility(View.VISIBLE);
                    mAdapter.notifyItemChanged(adapterPosition);
                    // Binding the last flat row asks the screen to scroll to the bottom, and this
                    // happens on every bind of that row.
                    if (adapterPosition == getItemCount() - 1) {
                        mAct.scrollToBottom();
                    }
                    // Applies the stored flag, so a rebound row shows the same open or closed
                    // state as before.
                    boolean isExpanded = expandedPositions.get(adapterPosition, false);
                    rv_cdItem_redPacket_records.setVisibility(isExpanded ? View.VISIBLE : View.GONE);
                    tv_cdItem_redPacket_menu.setText(isExpanded ? getString(R.string.s_cd_rd_tip_6) : getString(R.string.s_cd_rd_tip_5));
                    ll_cdItem_redPacket_menu.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (allowUpdates) {
                                // Uses the position captured at bind time as the key, not the
                                // holder's current position.
                                boolean isExpanded = expandedPositions.get(adapterPosition, false);
                                expandedPositions.put(adapterPosition, !isExpanded); // 切换状态
                                // This marker alone sends onBindViewHolder to the super call, not
                                // to the partial red packet path.
                                notifyItemChanged(adapterPosition, "toggle_redpacket_expand"); // 使用 Payloads 通知更新
                                // Scrolls only when the last row is being expanded, not when it
                                // collapses.
                                if (!isExpanded && adapterPosition == getItemCount() - 1) {
                                    mAct.scrollToBottom();
                                }
                            }
                        }
                    });
                } else {
                    // Rows without records get an empty list and hide both the list and the menu.
                    mAdapter.setData(new ArrayList<>());
                    rv_cdItem_redPacket_records.setVisibility(View.GONE);
                    ll_cdItem_redPacket_menu.setVisibility(View.GONE);
                }

            }

            // 设置内容区域点击和长按事件
            iv_cdItem_redPacket_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Content clicks read the holder's current position, unlike the expand toggle
                    // above.
                    int position = getViewHolderPosition();
                    if (position != RecyclerView.NO_POSITION && mListener != null) {
                        mListener.onContentClick(position);
                    }
                }
            });
            // 长按事件
            iv_cdItem_redPacket_ll.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int position = getViewHolderPosition();
                    if (position != RecyclerView.NO_POSITION && mListener != null) {
                        mListener.onContentLongClick(iv_cdItem_redPacket_ll, position);
                    }
                    // The long press is consumed even when no listener is set.
                    return true; // 消费事件
                }
            });
            onBindSpecial(message, adapterPosition);
        }

        /**
         * Integer.parseInt throws NumberFormatException for null, decimals or values beyond int
         * range, so "500" gives 500 while "12.50", null and "9999999999" all give 0.
         */
        private int parseAmount(String amount) {
            try {
                return Integer.parseInt(amount);
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        @Override
        public void onRecycled() {
            super.onRecycled();
        }

        public void onBindSpecial(Message message, int position) {
        }
    }

    public final class ViewLeftGrandPrizeHolder extends AppViewHolder {
      /**
       * Initialized after the superclass constructor has set up the layout, like the other field
       * initializers here.
       */
      protected TextView tv_cdItem_nm_time = findViewById(R.id.item_cd_grand_prize_time);
        private TextView item_grand_prize_ds;
        private ImageView item_iv_grand_prize_img;
        private ImageView iv_cdItem_grand_prize_avatar;
        private ImageView iv_vip_image;
        private final ShapeTextView tv_cdItem_grand_prize_name;
        private final TextView tv_cdItem_grand_prize_level;

        public ViewLeftGrandPrizeHolder() {
            super(R.layout.item_chat_desc_grand_prize_l);
            item_grand_prize_ds = findViewById(R.id.item_grand_prize_ds);
            item_iv_grand_prize_img = findViewById(R.id.item_iv_grand_prize_img);
            iv_cdItem_grand_prize_avatar = findViewById(R.id.iv_cdItem_grand_prize_avatar);
            iv_vip_image = findViewById(R.id.iv_vip_image);
            tv_cdItem_grand_prize_name = findViewById(R.id.tv_cdItem_grand_prize_name);
            tv_cdItem_grand_prize_level = findViewById(R.id.tv_cdItem_grand_prize_level);
        }

        @Override
        public void onBindView(int position) {
            Message message = (Message) getItem(position);
            if (message == null) return;

            // Parse the extension payload of the message
            EX exMessage = JsonParserUtil.safeExParseFromMessage(message);
            // Only type-10 rows are filled in; other rows keep what the holder showed, though the
            // click listeners below are still set.
            if (exMessage != null && exMessage.getType() == 10) {

                CustomElem customElem = message.getCustomElem();
                LogUtil.i(LogUtil.IM,"\u663e\u793a\u4e2d\u5927\u5956\u4fe1\u606f|customElem|"+GsonUtils.toJson(customElem));
                if (customElem != null && customElem.getData() != null) {
                    LogUtil.i(LogUtil.IM,"\u663e\u793a\u4e2d\u5927\u5956\u4fe1\u606f|customElem|"+GsonUtils.toJson(customElem));
                    try{
                        String data = customElem.getData();
                        // optString returns an empty string when "content" is missing; a parse
                        // failure is logged and leaves the previous text.
                        JSONObject jsonObject = new JSONObject(data);
                        item_grand_prize_ds.setText(jsonObject.optString("content"));

                    } catch (Exception e) {
                        LogUtil.e(LogUtil.IM, "\u89e3\u6790\u4e2d\u5927\u5956\u4fe1\u606f\u5931\u8d25: " + e.getMessage());
                    }
                }

                String timeText = IMTimeUtils.formatPhTime(message.getSendTime());
                tv_cdItem_nm_time.setText(timeText);

                // Sender info
                tv_cdItem_grand_prize_name.setText(exMessage.getSenderNickname());

                // Customers get the service icon; everyone else gets the head picture, or the
                // default avatar when it is empty.
                if(exMessage.getCustomerInfo() != null && exMessage.getCustomerInfo().isCustomer()){
                    GlideApp.with(AppApplication.getInstance())
                            .load(R.drawable.icon_chat_service)
                            .transform(new MultiTransformation<>(new CenterCrop(), new CircleCrop()))
                            .into(iv_cdItem_grand_prize_avatar);
                }else{
                    String headPicture = ChatLogic.getHeadPicture(message);
                    GlideApp.with(AppApplication.getInstance())
                            .load(TextUtils.isEmpty(headPicture) ? (Object) R.drawable.icon_default_avatar : (Object) headPicture)
                            .placeholder(R.drawable.icon_default_avatar)
                            .error(R.drawable.icon_default_avatar)
                            .transform(new MultiTransformation<>(new CenterCrop(), new CircleCrop()))
                            .into(iv_cdItem_grand_prize_avatar);
                }

                // On top of the usual rule, the badge is hidden for the chat's service sender and
                // for customers.
                if (!isOnline && (exMessage.getVip() > 0 || exMessage.getOriginalVip()>0) &&
                    (!chatListToDesc.isService
                        || !message.getSendID().equals(chatListToDesc.ServiceId)) &&
                    !(exMessage.getCustomerInfo() != null && exMessage.getCustomerInfo().isCustomer())) {
                    iv_vip_image.setVisibility(View.VISIBLE);
                    tv_cdItem_grand_prize_level.setVisibility(View.VISIBLE);

                    if(exMessage.getVip()==0&&exMessage.getOriginalVip()>0){
                        // Lapsed VIP
                        iv_vip_image.setImageDrawable(getDrawable(R.drawable.icon_chat_desc_vip_gray));
                        tv_cdItem_grand_prize_level.setBackground(getDrawable(R.drawable.icon_chat_desc_name_vip_gray));
                        // The level text is built here as "V" plus the level. Example: vip 0 and
                        // originalVip 3 shows a grey V3; vip 5 shows a gold V5.
                        tv_cdItem_grand_prize_level.setText(new StringBuilder("V").append(exMessage.getOriginalVip()));
                        tv_cdItem_grand_prize_level.setTextColor(getColor(R.color.im_textColor_BBBBBB));
                    }else{
                        // VIP member
                        iv_vip_image.setImageDrawable(getDrawable(R.drawable.icon_chat_desc_vip));
                        tv_cdItem_grand_prize_level.setBackground(getDrawable(R.drawable.icon_chat_desc_name_vip));
                        tv_cdItem_grand_prize_level.setText(new StringBuilder("V").append(exMessage.getVip()));
                        tv_cdItem_grand_prize_level.setTextColor(getColor(R.color.im_textColor_ECC15B));
                    }
                   
                } else {
                    iv_vip_image.setVisibility(View.GONE);
                    tv_cdItem_grand_prize_level.setVisibility(View.GONE);
                }
            }

            // OnDebouncedClickListener is used for the prize image, and the tap forwards the
            // holder's current position.
            item_iv_grand_prize_img.setOnClickListener(new OnDebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    int position = getViewHolderPosition();
                    if (position != -1 && mListener != null) {
                        mListener.onContentClick(position);
                    }
                }
            });

            iv_cdItem_grand_prize_avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Service and customer-service senders do not open the contact page
                    if (!chatListToDesc.isService
                            || !message.getSendID().equals(chatListToDesc.ServiceId)) {
                        if (exMessage == null || exMessage.getCustomerInfo() == null || !exMessage.getCustomerInfo().isCustomer()) {
                            ContactInfoActivity.start(getContext(), exMessage.getSendID());
                        }
                    }
                }
            });
        }
    }
    public final class ViewGrandPrizeHolder extends AppViewHolder {


        private TextView item_grand_prize_ds;
        private ImageView item_iv_grand_prize_img;
        protected TextView itme_grand_prize_time;

        public ViewGrandPrizeHolder() {
            super(R.layout.item_chat_desc_grand_prize_r);
            item_grand_prize_ds = findViewById(R.id.item_grand_prize_ds);
            item_iv_grand_prize_img = findViewById(R.id.item_iv_grand_prize_img);
            itme_grand_prize_time = findViewById(R.id.item_cd_grand_prize_time);
        }


        @Override
        public void onBindView(int position) {
            Message message = (Message) getItem(position);
            if (message == null) return;

            // Parse the extension payload of the message
            EX exMessage = JsonParserUtil.safeExParseFromMessage(message);
            // Only type-10 rows get content and time; this holder has no avatar, name or badge.
            if (exMessage != null && exMessage.getType() == 10) {
                CustomElem customElem = message.getCustomElem();
                if (customElem!=null && customElem.getData()!=null) {
                    LogUtil.i(LogUtil.IM,"\u663e\u793a\u6211\u4e2d\u5927\u5956\u4fe1\u606f|customElem|"+GsonUtils.toJson(customElem));
                    try {
                        String data = customElem.getData();
                        JSONObject jsonObject = new JSONObject(data);
                        // An absent "content" key gives an empty string rather than an exception.
                        item_grand_prize_ds.setText(jsonObject.optString("content"));

                    } catch (Exception e) {
                        LogUtil.e(LogUtil.IM, "\u89e3\u6790\u4e2d\u5927\u5956\u4fe1\u606f\u5931\u8d25: " + e.getMessage());
                    }
                }

                String timeText = IMTimeUtils.formatPhTime(message.getSendTime());
                itme_grand_prize_time.setText(timeText);
            }

            // The click listener is set for every row, whatever its type.
            item_iv_grand_prize_img.setOnClickListener(new OnDebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    int position = getViewHolderPosition();
                    if (position != -1 && mListener != null) {
                        mListener.onContentClick(position);
                    }
                }
            });



        }
    }

    public abstract class BaseTransferHolder extends AppAdapter<Object>.AppViewHolder {

        protected ShapeTextView tv_cdItem_transfer_time;
        protected ImageView iv_cdItem_transfer_avatar;
        protected ShapeRelativeLayout cdItem_transfer_ll;
        protected ImageView iv_cdItem_transfer_status;
        protected ImageView iv_transfer_arrow;
        protected TextView tv_cdItem_transfer_amount;
        protected TextView tv_cdItem_transfer_status;
        protected ImageView iv_vip_image;
        protected TextView tv_cdItem_transfer_level;

        /**
         * Both transfer layouts need every ID looked up below.
         */
        public BaseTransferHolder(@LayoutRes int resId) {
            super(resId);
            tv_cdItem_transfer_time = findViewById(R.id.tv_cdItem_transfer_time);
            iv_cdItem_transfer_avatar = findViewById(R.id.iv_cdItem_transfer_avatar);
            cdItem_transfer_ll = findViewById(R.id.cdItem_transfer_ll);
            iv_cdItem_transfer_status = findViewById(R.id.iv_cdItem_transfer_status);
            iv_transfer_arrow = findViewById(R.id.iv_transfer_arrow);
            tv_cdItem_transfer_amount = findViewById(R.id.tv_cdItem_transfer_amount);
            tv_cdItem_transfer_status = findViewById(R.id.tv_cdItem_transfer_status);
            iv_vip_image = findViewById(R.id.iv_vip_image);
            tv_cdItem_transfer_level = findViewById(R.id.tv_cdItem_transfer_level);
        }

        @Override
        public void onBindView(int position) {
            Message message = (Message) getItem(position);
            if (message == null) return;
            String sendTimeStr = IMTimeUtils.formatPhTime(message.getSendTime());
            tv_cdItem_transfer_time.setText(sendTimeStr);
            EX ex = JsonParserUtil.safeExParseFromMessage(message);

            // Decides the arrow direction: right-hand arrows for the user's own messages,
            // left-hand arrows otherwise.
            final boolean isSelf = ChatLogic.isSentByMe(message.getSendID());

            // Service senders and customers get the service icon.
            if ((chatListToDesc.isService && (message.getSendID().equals(chatListToDesc.ServiceId)))
                    || (ex.getCustomerInfo() != null && ex.getCustomerInfo().isCustomer())) {
                GlideApp.with(AppApplication.getInstance()).load(R.drawable.icon_chat_service).transform(new MultiTransformation<>(new CenterCrop(), new CircleCrop())).into(iv_cdItem_transfer_avatar);
            } else {
                String headImg = ChatLogic.getHeadPicture(message);
                GlideApp.with(AppApplication.getInstance()).load(TextUtils.isEmpty(headImg) ? R.drawable.icon_default_avatar : headImg).placeholder(R.drawable.icon_default_avatar) // 加载中图片
                        .error(R.drawable.icon_default_avatar).transform(new MultiTransformation<>(new CenterCrop(), new CircleCrop())).into(iv_cdItem_transfer_avatar);
            }

            CustomElem customElem = message.getCustomElem();
            LogUtil.e(LogUtil.IM, "显示转账信息|message|" + GsonUtils.toJson(message));
            LogUtil.e(LogUtil.IM, "显示转账信息|ex|" + GsonUtils.toJson(ex));
            // The amount and fromUserID come from the custom element JSON, read as
            // GetTransferApi.Bean.
            GetTransferApi.Bean transferBean = GsonUtils.fromJson(customElem.getData(), GetTransferApi.Bean.class);
            LogUtil.e(LogUtil.IM, "显示转账信息|bean|" + GsonUtils.toJson(transferBean));

            tv_cdItem_transfer_amount.setText(CurrencyFormatter.formatPhpAmount(transferBean.getAmount(), false));

            //点击头像
            iv_cdItem_transfer_avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ContactInfoActivity.start(getContext(), ex.getSendID());
                }
            });

            // Status 0 draws the waiting state, 1 the success state and 2 the error state. Other
            // values leave the status views as they were.
            switch (ex.getStatus()) {
                case 0: {
                    //待领取，类型 7 不在此处理
                    if (ex.getType() != 7) {
                        GlideApp.with(AppApplication.getInstance()).load(R.drawable.icon_transfer_waiting).into(iv_cdItem_transfer_status);
                        // The bubble colour is set through the shape builder, so each status
                        // repaints it.
                        cdItem_transfer_ll.getShapeDrawableBuilder().setSolidColor(getColor(R.color.im_bg_FFA54C)).intoBackground();
                        tv_cdItem_transfer_status.setText(getString(R.string.s_cd_transfer_waiting));
                        GlideApp.with(AppApplication.getInstance()).load(isSelf ? R.drawable.icon_orange_right_arrow : R.drawable.icon_orange_left_arrow).into(iv_transfer_arrow);

                        // The VIP badge shows only when isOnline is false,
                        // the chat is not a service chat, and the sender has a current or original
                        // VIP level. Both views are hidden otherwise so recycled rows do not keep
                        // a stale badge.
                        if (!isOnline && (ex.getVip() > 0 || ex.getOriginalVip() > 0) && !chatListToDesc.isService) {
                            iv_vip_image.setVisibility(View.VISIBLE);
                            tv_cdItem_transfer_level.setVisibility(View.VISIBLE);
                            // A current VIP of 0 with an earlier level above 0 is shown grey
                            // through appendOriginalVipToView; any current level uses the gold style
                            // through appendVipToView.
                            if (ex.getVip() == 0 && ex.getOriginalVip() > 0) {
                                iv_vip_image.setImageDrawable(getDrawable(R.drawable.icon_chat_desc_vip_gray));
                                tv_cdItem_transfer_level.setBackground(getDrawable(R.drawable.icon_chat_desc_name_vip_gray));
                                ModelHelpers.appendOriginalVipToView(ex, new StringBuilder("V"), tv_cdItem_transfer_level);
                                tv_cdItem_transfer_level.setTextColor(getColor(R.color.im_textColor_BBBBBB));
                            } else {
                                iv_vip_image.setImageDrawable(getDrawable(R.drawable.icon_chat_desc_vip));
                                tv_cdItem_transfer_level.setBackground(getDrawable(R.drawable.icon_chat_desc_name_vip));
                                ModelHelpers.appendVipToView(ex, new StringBuilder("V"), tv_cdItem_transfer_level);
                                tv_cdItem_transfer_level.setTextColor(getColor(R.color.im_textColor_ECC15B));
                            }
                        } else {
                            iv_vip_image.setVisibility(View.GONE);
                            tv_cdItem_transfer_level.setVisibility(View.GONE);
                        }
                    }
                    break;
                }

                case 1: {
                    GlideApp.with(AppApplication.getInstance()).load(R.drawable.icon_transfer_success).into(iv_cdItem_transfer_status);

                    cdItem_transfer_ll.getShapeDrawableBuilder().setSolidColor(getColor(R.color.im_bg_FACDA2)).intoBackground();

                    if (isSelf) {
                        GlideApp.with(AppApplication.getInstance()).load(R.drawable.icon_light_orange_right_arrow).into(iv_transfer_arrow);
                        // When the message's sender is the transfer's fromUserID the received
                        // string is shown with the sender's badge; otherwise the plain success
                        // string is shown.
                        if (message.getSendID().equals(String.valueOf(transferBean.getFromUserID()))) {
                            tv_cdItem_transfer_status.setText(getString(R.string.s_cd_transfer_success_received));
                            if (!isOnline && (ex.getVip() > 0 || ex.getOriginalVip() > 0) && !chatListToDesc.isService) {
                                iv_vip_image.setVisibility(View.VISIBLE);
                                tv_cdItem_transfer_level.setVisibility(View.VISIBLE);
                                if (ex.getVip() == 0 && ex.getOriginalVip() > 0) {
                                    iv_vip_image.setImageDrawable(getDrawable(R.drawable.icon_chat_desc_vip_gray));
                                    tv_cdItem_transfer_level.setBackground(getDrawable(R.drawable.icon_chat_desc_name_vip_gray));
                                    ModelHelpers.appendOriginalVipToView(ex, new StringBuilder("V"), tv_cdItem_transfer_level);
                                    tv_cdItem_transfer_level.setTextColor(getColor(R.color.im_textColor_BBBBBB));
                                } else {
                                    iv_vip_image.setImageDrawable(getDrawable(R.drawable.icon_chat_desc_vip));
                                    tv_cdItem_transfer_level.setBackground(getDrawable(R.drawable.icon_chat_desc_name_vip));
                                    ModelHelpers.appendVipToView(ex, new StringBuilder("V"), tv_cdItem_transfer_level);
                                    tv_cdItem_transfer_level.setTextColor(getColor(R.color.im_textColor_ECC15B));
                                }
                            } else {
                                iv_vip_image.setVisibility(View.GONE);
                                tv_cdItem_transfer_level.setVisibility(View.GONE);
                            }

                        } else {
                            tv_cdItem_transfer_status.setText(getString(R.string.s_cd_transfer_success));
                            // Unlike the other branches, this only ever shows the VIP image and
                            // never hides it or the level text, so both can carry over from a
                            // recycled row. The service-chat check of the other branches is absent
                            // here.
                            if (!isOnline && ex.getToUserVip() > 0) {
                                iv_vip_image.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        // Rows from the other party use the same fromUserID test and then draw the
                        // left-hand light arrow after the branch.
                        if (message.getSendID().equals(String.valueOf(transferBean.getFromUserID()))) {
                            tv_cdItem_transfer_status.setText(getString(R.string.s_cd_transfer_success_received));
                            if (!isOnline && (ex.getVip() > 0 || ex.getOriginalVip() > 0) && !chatListToDesc.isService) {
                                iv_vip_image.setVisibility(View.VISIBLE);
                                tv_cdItem_transfer_level.setVisibility(View.VISIBLE);
                                if (ex.getVip() == 0 && ex.getOriginalVip() > 0) {
                                    iv_vip_image.setImageDrawable(getDrawable(R.drawable.icon_chat_desc_vip_gray));
                                    tv_cdItem_transfer_level.setBackground(getDrawable(R.drawable.icon_chat_desc_name_vip_gray));
                                    ModelHelpers.appendOriginalVipToView(ex, new StringBuilder("V"), tv_cdItem_transfer_level);
                                    tv_cdItem_transfer_level.setTextColor(getColor(R.color.im_textColor_BBBBBB));
                                } else {
                                    iv_vip_image.setImageDrawable(getDrawable(R.drawable.icon_chat_desc_vip));
                                    tv_cdItem_transfer_level.setBackground(getDrawable(R.drawable.icon_chat_desc_name_vip));
                                    ModelHelpers.appendVipToView(ex, new StringBuilder("V"), tv_cdItem_transfer_level);
                                    tv_cdItem_transfer_level.setTextColor(getColor(R.color.im_textColor_ECC15B));
                                }
                            } else {
                                iv_vip_image.setVisibility(View.GONE);
                                tv_cdItem_transfer_level.setVisibility(View.GONE);
                            }

                        } else {
                            tv_cdItem_transfer_status.setText(getString(R.string.s_cd_transfer_success));
                            // Same rule as the self-sent branch above; the VIP image is shown
                            // from the receiver's level, but the image and level text are never
                            // set or hidden here.
                            if (!isOnline && ex.getToUserVip() > 0 && !chatListToDesc.isService) {
                                iv_vip_image.setVisibility(View.VISIBLE);
                            }
                        }
                        GlideApp.with(AppApplication.getInstance()).load(R.drawable.icon_light_orange_left_arrow).into(iv_transfer_arrow);
                    }

                    break;
                }

                case 2: {
                    GlideApp.with(AppApplication.getInstance()).load(R.drawable.icon_transfer_error).into(iv_cdItem_transfer_status);
                    tv_cdItem_transfer_status.setText(getString(R.string.s_cd_transfer_error));
                    // Error rows use the same light background as success rows, but with the error
                    // icon and text.
                    cdItem_transfer_ll.getShapeDrawableBuilder().setSolidColor(getColor(R.color.im_bg_FACDA2)).intoBackground();

                    if (!isOnline && (ex.getVip() > 0 || ex.getOriginalVip() > 0) && !chatListToDesc.isService) {
                        iv_vip_image.setVisibility(View.VISIBLE);
                        tv_cdItem_transfer_level.setVisibility(View.VISIBLE);
                        if (ex.getVip() == 0 && ex.getOriginalVip() > 0) {
                            iv_vip_image.setImageDrawable(getDrawable(R.drawable.icon_chat_desc_vip_gray));
                            tv_cdItem_transfer_level.setBackground(getDrawable(R.drawable.icon_chat_desc_name_vip_gray));
                            ModelHelpers.appendOriginalVipToView(ex, new StringBuilder("V"), tv_cdItem_transfer_level);
                            tv_cdItem_transfer_level.setTextColor(getColor(R.color.im_textColor_BBBBBB));
                        } else {
                            iv_vip_image.setImageDrawable(getDrawable(R.drawable.icon_chat_desc_vip));
                            tv_cdItem_transfer_level.setBackground(getDrawable(R.drawable.icon_chat_desc_name_vip));
                            ModelHelpers.appendVipToView(ex, new StringBuilder("V"), tv_cdItem_transfer_level);
                            tv_cdItem_transfer_level.setTextColor(getColor(R.color.im_textColor_ECC15B));
                        }
                    } else {
                        iv_vip_image.setVisibility(View.GONE);
                        tv_cdItem_transfer_level.setVisibility(View.GONE);
                    }

                    // The arrow still follows isSelf, in the light style.
                    GlideApp.with(AppApplication.getInstance()).load(isSelf ? R.drawable.icon_light_orange_right_arrow : R.drawable.icon_light_orange_left_arrow).into(iv_transfer_arrow);
                    break;
                }
            }

            cdItem_transfer_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // -1 is RecyclerView.NO_POSITION, which is read when the holder has no
                    // position.
                    int position1 = getViewHolderPosition();
                    if (position1 != -1 && mListener != null) {
                        mListener.onContentClick(position1);
                    }
                }
            });

            cdItem_transfer_ll.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int position1 = getViewHolderPosition();
                    if (position1 != -1 && mListener != null) {
                        mListener.onContentLongClick(cdItem_transfer_ll, position1);
                    }
                    return true;
                }
            });

            onBindSpecial(message, position);
        }

        public void onBindSpecial(Message message, int position) {
        }

    }

    /**
     * 文件通用视图
     */
    public abstract class BaseFileHolder extends AppAdapter<Object>.AppViewHolder {
        /**
         * These initializers run after BaseFileHolder's super(id) call returns, so the layout is
         * already set.
         */
        protected TextView tv_cdItem_file_time = findViewById(R.id.tv_cdItem_file_time);
        protected ImageView iv_cdItem_file_avatar = findViewById(R.id.iv_cdItem_file_avatar);
        protected ImageView iv_cdItem_file_image = findViewById(R.id.iv_cdItem_file_image);
        protected ImageView iv_vip_image = findViewById(R.id.iv_vip_image);
        protected TextView tv_cdItem_file_level = findViewById(R.id.tv_cdItem_file_level);

        public BaseFileHolder(int id) {
            super(id);
        }

        @Override
        public void onBindView(int position) {
            Message message = (Message) getItem(position);
            if (null == message) return;
            String time = IMTimeUtils.formatPhTime(message.getSendTime());
            tv_cdItem_file_time.setText(time);

            // Only the chat's service sender gets the service icon here; that branch also skips
            // the badge update.
            if (chatListToDesc.isService
                    && message.getSendID().equals(chatListToDesc.ServiceId)) {
                //客服
                GlideApp.with(AppApplication.getInstance()).load(R.drawable.icon_chat_service).transform(new MultiTransformation(new CenterCrop(), new CircleCrop())).into(iv_cdItem_file_avatar);
            } else {
                String faceURL = ChatLogic.getHeadPicture(message);
                GlideApp.with(AppApplication.getInstance())
                        .load(TextUtils.isEmpty(faceURL)
                                ? R.drawable.icon_default_avatar : faceURL)
                        .placeholder(R.drawable.icon_default_avatar)
                        .error(R.drawable.icon_default_avatar)
                        .transform(new MultiTransformation(new CenterCrop(), new CircleCrop()))
                        .into(iv_cdItem_file_avatar);

                if (message.getEx() != null) {
                    // Parsed only when the message carries an ex string; without one the badge
                    // keeps its previous state.
                    EX ex = JsonParserUtil.safeExParseFromMessage(message);
                    if (ex.getCustomerInfo() != null) {
                        if (ex.getCustomerInfo().isCustomer()) {
                            // A second load into the same view replaces the head-picture request
                            // started above, so customers end with the service icon.
                            GlideApp.with(AppApplication.getInstance()).load(R.drawable.icon_chat_service).transform(new MultiTransformation(new CenterCrop(), new CircleCrop())).into(iv_cdItem_file_avatar);
                        }
                    }
                    // The badge shows only when isOnline is false and either level is above
                    // zero. For example, vip=0 and originalVip=0 hides it.
                    if (!isOnline && (ex.getVip() > 0 || ex.getOriginalVip() > 0)) {
                        iv_vip_image.setVisibility(View.VISIBLE);
                        tv_cdItem_file_level.setVisibility(View.VISIBLE);
                        if (ex.getVip() == 0 && ex.getOriginalVip() > 0) {
                            //检查VIP是否关闭
                            iv_vip_image.setImageDrawable(getDrawable(R.drawable.icon_chat_desc_vip_gray));
                            tv_cdItem_file_level.setBackground(getDrawable(R.drawable.icon_chat_desc_name_vip_gray));
                            ModelHelpers.appendOriginalVipToView(ex, new StringBuilder("V"), tv_cdItem_file_level);
                            tv_cdItem_file_level.setTextColor(getColor(R.color.im_textColor_BBBBBB));
                        } else {
                            iv_vip_image.setImageDrawable(getDrawable(R.drawable.icon_chat_desc_vip));
                            tv_cdItem_file_level.setBackground(getDrawable(R.drawable.icon_chat_desc_name_vip));
                            ModelHelpers.appendVipToView(ex, new StringBuilder("V"), tv_cdItem_file_level);
                            tv_cdItem_file_level.setTextColor(getColor(R.color.im_textColor_ECC15B));
                        }
                    } else {
                        iv_vip_image.setVisibility(View.GONE);
                        tv_cdItem_file_level.setVisibility(View.GONE);
                    }
                }
            }

            iv_cdItem_file_avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The service sender's avatar does not open the contact page.
                    if (chatListToDesc.isService
                            && message.getSendID().equals(chatListToDesc.ServiceId)) {
                        return;
                    }
                    ContactInfoActivity.start(getContext(), message.getSendID());
                }
            });
            //处理点击与长按事件
            iv_cdItem_file_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // -1 matches RecyclerView.NO_POSITION; file taps and long presses are
                    // forwarded with the current position.
                    int position = getViewHolderPosition();
                    if (position != -1 && mListener != null)
                        mListener.onContentClick(position);
                }
            });

            iv_cdItem_file_image.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    int position = getViewHolderPosition();
                    if (position != -1 && mListener != null)
                        mListener.onContentLongClick(iv_cdItem_file_image, position);
                    return true;
                }
            });
            onBindSpecial(message, position);
        }

        public void onBindSpecial(Message message, int position) {
        }
    }


    /**
     * 名片通用视图
     */
    public abstract class BaseCardHolder extends AppAdapter<Object>.AppViewHolder {
        /**
         * Initialized after BaseCardHolder's super(id) has set up the layout.
         */
        protected ShapeTextView tv_cdItem_card_time = findViewById(R.id.tv_cdItem_card_time);
        protected LinearLayout ll_contact_info = findViewById(R.id.ll_contact_info);
        protected ImageView iv_cdItem_card_avatar = findViewById(R.id.iv_cdItem_card_avatar);
        protected ShapeLinearLayout ll_card_content = findViewById(R.id.ll_card_content);
        protected ImageView iv_cdItem_content_avatar = findViewById(R.id.iv_cdItem_content_avatar);
        protected TextView iv_cdItem_content_name = findViewById(R.id.iv_cdItem_content_name);
        protected TextView tv_cdItem_send_message = findViewById(R.id.tv_cdItem_send_message);
        protected ImageView iv_vip_image = findViewById(R.id.iv_vip_image);
        protected ImageView iv_vip_content_image = findViewById(R.id.iv_vip_content_image);
        protected LinearLayout ll_not_friend = findViewById(R.id.ll_not_friend);
        protected TextView tv_desc_hello = findViewById(R.id.tv_desc_hello);
        protected TextView tv_desc_add = findViewById(R.id.tv_desc_add);
        protected TextView tv_cdItem_card_level = findViewById(R.id.tv_cdItem_card_level);
        protected TextView iv_cdItem_content_level = findViewById(R.id.iv_cdItem_content_level);

        public BaseCardHolder(int id) {
            super(id);
        }

        @Override
        public void onBindView(int position) {
            Message message = (Message) getItem(position);
            if (null == message) return;
            String time = IMTimeUtils.formatPhTime(message.getSendTime());
            tv_cdItem_card_time.setText(time);

            if (chatListToDesc.isService
                    && message.getSendID().equals(chatListToDesc.ServiceId)) {
                //客服
                GlideApp.with(AppApplication.getInstance()).load(R.drawable.icon_chat_service).transform(new MultiTransformation(new CenterCrop(), new CircleCrop())).into(iv_cdItem_card_avatar);
            } else {
                String faceURL = ChatLogic.getHeadPicture(message);
                GlideApp.with(AppApplication.getInstance())
                        .load(TextUtils.isEmpty(faceURL)
                                ? R.drawable.icon_default_avatar : faceURL)
                        .placeholder(R.drawable.icon_default_avatar)
                        .error(R.drawable.icon_default_avatar)
                        .transform(new MultiTransformation(new CenterCrop(), new CircleCrop()))
                        .into(iv_cdItem_card_avatar);

                if (message.getEx() != null) {
                    EX ex = JsonParserUtil.safeExParseFromMessage(message);
                    if (ex.getCustomerInfo() != null) {
                        if (ex.getCustomerInfo().isCustomer()) {
                            GlideApp.with(AppApplication.getInstance()).load(R.drawable.icon_chat_service).transform(new MultiTransformation(new CenterCrop(), new CircleCrop())).into(iv_cdItem_card_avatar);
                        }
                    }
                    if (!isOnline && (ex.getVip() > 0 || ex.getOriginalVip() > 0)) {
                        iv_vip_image.setVisibility(View.VISIBLE);
                        tv_cdItem_card_level.setVisibility(View.VISIBLE);
                        if (ex.getVip() == 0 && ex.getOriginalVip() > 0) {
                            //检查VIP是否关闭
                            iv_vip_image.setImageDrawable(getDrawable(R.drawable.icon_chat_desc_vip_gray));
                            tv_cdItem_card_level.setBackground(getDrawable(R.drawable.icon_chat_desc_name_vip_gray));
                            ModelHelpers.appendOriginalVipToView(ex, new StringBuilder("V"), tv_cdItem_card_level);
                            tv_cdItem_card_level.setTextColor(getColor(R.color.im_textColor_BBBBBB));
                        } else {
                            iv_vip_image.setImageDrawable(getDrawable(R.drawable.icon_chat_desc_vip));
                            tv_cdItem_card_level.setBackground(getDrawable(R.drawable.icon_chat_desc_name_vip));
                            ModelHelpers.appendVipToView(ex, new StringBuilder("V"), tv_cdItem_card_level);
                            tv_cdItem_card_level.setTextColor(getColor(R.color.im_textColor_ECC15B));
                        }
                    } else {
                        iv_vip_image.setVisibility(View.GONE);
                        tv_cdItem_card_level.setVisibility(View.GONE);
                    }
                }
            }
            // The card element gives the shared contact's avatar, nickname, user ID and ex string.
            CardElem cardElem = message.getCardElem();
            GlideApp.with(AppApplication.getInstance())
                    .load(TextUtils.isEmpty(cardElem.getFaceURL()) ? R.drawable.icon_default_avatar : cardElem.getFaceURL())
                    .placeholder(R.drawable.icon_default_avatar)
                    .error(R.drawable.icon_default_avatar).transform(new MultiTransformation(new CenterCrop(), new CircleCrop()))
                    .into(iv_cdItem_content_avatar);
            iv_cdItem_content_name.setText(cardElem.getNickname());
            // A card showing the current user hides both the add-friend row and the send-message
            // button.
            if (LoginLogic.getUserID().equals(cardElem.getUserID())) {
                //如果是自己的名片，则不能显示申请添加好友
                ll_not_friend.setVisibility(View.GONE);
                tv_cdItem_send_message.setVisibility(View.GONE);
            } else {
                //检查是否为好友
                List<String> ids = new ArrayList<>();
                ids.add(cardElem.getUserID());
                // The friendship check runs on each bind, and its callback writes to this holder's
                // views whenever the result arrives.
                OpenIMClient.getInstance().friendshipManager.checkFriend(new OnBase<List<FriendshipInfo>>() {
                    @Override
                    public void onError(int i, String s) {
                        // On error the result is only logged, so the two views keep the visibility
                        // they had.
                        ModelHelpers.logValue("获取好友关系出错:", s, LogUtil.IM);
                    }

                    @Override
                    public void onSuccess(List<FriendshipInfo> list) {
                        if (list == null || list.isEmpty()) {
                            return;
                        }
                        for (FriendshipInfo friendshipInfo : list) {
                            if (friendshipInfo.getUserID().equals(cardElem.getUserID())) {
                                // A result of 0 shows the not-friend row with its hello and add
                                // actions; any other value shows the send-message button.
                                if (friendshipInfo.getResult() == 0) {
                                    //非好友
                                    ll_not_friend.setVisibility(View.VISIBLE);
                                    tv_cdItem_send_message.setVisibility(View.GONE);
                                } else {
                                    tv_cdItem_send_message.setVisibility(View.VISIBLE);
                                    ll_not_friend.setVisibility(View.GONE);
                                }
                                break;
                            }
                        }
                    }
                }, ids);
            }

            // Badge data for the shared contact is parsed from the card's own ex string with Gson;
            // an empty string leaves that badge untouched.
            if (!TextUtils.isEmpty(cardElem.getEx())) {
                EX ex = GsonUtils.fromJson(cardElem.getEx(), EX.class);
                if (!isOnline && (ex.getVip() > 0 || ex.getOriginalVip() > 0)) {
                    iv_vip_content_image.setVisibility(View.VISIBLE);
                    iv_cdItem_content_level.setVisibility(View.VISIBLE);
                    if (ex.getVip() == 0 && ex.getOriginalVip() > 0) {
                        //检查VIP是否关闭
                        iv_vip_content_image.setImageDrawable(getDrawable(R.drawable.icon_chat_desc_vip_gray));
                        iv_cdItem_content_level.setBackground(getDrawable(R.drawable.icon_chat_desc_name_vip_gray));
                        ModelHelpers.appendOriginalVipToView(ex, new StringBuilder("V"), iv_cdItem_content_level);
                        iv_cdItem_content_level.setTextColor(getColor(R.color.im_textColor_BBBBBB));

                    } else {
                        iv_vip_content_image.setImageDrawable(getDrawable(R.drawable.icon_chat_desc_vip));
                        iv_cdItem_content_level.setBackground(getDrawable(R.drawable.icon_chat_desc_name_vip));
                        ModelHelpers.appendVipToView(ex, new StringBuilder("V"), iv_cdItem_content_level);
                        iv_cdItem_content_level.setTextColor(getColor(R.color.im_textColor_ECC15B));
                    }
                } else {
                    iv_vip_content_image.setVisibility(View.GONE);
                    iv_cdItem_content_level.setVisibility(View.GONE);
                }
            }
            iv_cdItem_card_avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (chatListToDesc.isService
                            && message.getSendID().equals(chatListToDesc.ServiceId)) {
                        return;
                    }
                    ContactInfoActivity.start(getContext(), message.getSendID());
                }
            });

            ll_contact_info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the shared contact's page, not the sender's.
                    ContactInfoActivity.start(getContext(), cardElem.getUserID());
                }
            });

            tv_cdItem_send_message.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getViewHolderPosition();
                    if (position != -1 && mListener != null)
                        mListener.onContentClick(position);
                }
            });

            tv_desc_hello.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The hello action reports a content click with the current position, the same
                    // call the send-message button makes.
                    int position = getViewHolderPosition();
                    if (position != -1 && mListener != null)
                        mListener.onContentClick(position);
                }
            });

            tv_desc_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Add friend hands the card's user ID to the listener; the position is checked
                    // but not passed.
                    int position = getViewHolderPosition();
                    if (position != -1 && mListener != null)
                        mListener.onAddFriend(cardElem.getUserID());
                }
            });

            //处理长按事件
            ll_card_content.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    int position = getViewHolderPosition();
                    if (position != -1 && mListener != null)
                        mListener.onContentLongClick(ll_card_content, position);
                    // The card long press is consumed even without a listener.
                    return true;
                }
            });
            onBindSpecial(message, position);
        }

        public void onBindSpecial(Message message, int position) {

        }
    }

    /**
     * 视频基础类
     */
    public abstract class BaseVideoHolder extends AppAdapter<Object>.AppViewHolder {
        /**
         * 视频时间
         */
        private final ShapeTextView tv_cdItem_video_time;
        /**
         * 视频头像
         */
        private final ImageView iv_cdItem_video_avatar;
        /**
         * 视频截图
         */
        private final ImageView iv_cdItem_video_image;
        /**
         * 视频等级icon
         */
        private final ImageView iv_vip_image;
        /**
         * 视频等级标签
         */
        private final TextView tv_cdItem_video_level;

        /**
         * Every lookup expects the ID in both video layouts.
         */
        public BaseVideoHolder(int id) {
            super(id);
            tv_cdItem_video_time = findViewById(R.id.tv_cdItem_video_time);
            iv_cdItem_video_avatar = findViewById(R.id.iv_cdItem_video_avatar);
            iv_cdItem_video_image = findViewById(R.id.iv_cdItem_video_image);
            iv_vip_image = findViewById(R.id.iv_vip_image);
            tv_cdItem_video_level = findViewById(R.id.tv_cdItem_video_level);
        }

        /**
         * 获取视频截图控件
         */
        public static ImageView a(BaseVideoHolder holder) {
            // Static accessor used by the long-press handler to pass the snapshot view as the
            // anchor.
            return holder.iv_cdItem_video_image;
        }

        /**
         * 特殊处理操作
         *
         * @param message item
         * @param position 列表项的位置
         */
        public void onBindSpecial(Message message, int position) {

        }

        @Override
        public void onBindView(int position) {
            // 时间渲染，头像渲染，视频截图渲染
            Message message = (Message) getItem(position);
            // The time, avatar and badge are drawn before the snapshot URL is loaded.
            if (message == null) {
                return;
            }
            // 时间渲染
            String time = IMTimeUtils.formatPhTime(message.getSendTime());
            tv_cdItem_video_time.setText(time);
            // 头像渲染
            if (chatListToDesc.isService
                    && message.getSendID().equals(chatListToDesc.ServiceId)) {
                GlideApp.with(AppApplication.getInstance())
                        .load(R.drawable.icon_chat_service)
                        .transform(new MultiTransformation<>(
                                new CenterCrop(),
                                new CircleCrop()))
                        .into(iv_cdItem_video_avatar);
            }else {
                String headPicture = ChatLogic.getHeadPicture(message);
                GlideApp.with(AppApplication.getInstance())
                        .load(TextUtils.isEmpty(headPicture) ? R.drawable.icon_default_avatar : headPicture)
                        .placeholder(R.drawable.icon_default_avatar)
                        .error(R.drawable.icon_default_avatar)
                        .transform(new MultiTransformation<>(
                                new CenterCrop(),
                                new CircleCrop()))
                        .into(iv_cdItem_video_avatar);

                // ex 解析
                if (message.getEx() != null) {
                    // Parsed only when an ex string exists; a customer's icon replaces the head
                    // picture load started above.
                    EX ex = JsonParserUtil.safeExParseFromMessage(message);
                    if (ex.getCustomerInfo() != null && ex.getCustomerInfo().isCustomer()) {
                        GlideApp.with(AppApplication.getInstance())
                                .load(R.drawable.icon_chat_service)
                                .transform(new MultiTransformation<>(
                                        new CenterCrop(),
                                        new CircleCrop()))
                                .into(iv_cdItem_video_avatar);
                    }
                    // VIP标签展示
                    if (!isOnline && (ex.getVip() > 0 || ex.getOriginalVip() > 0)) {
                        iv_vip_image.setVisibility(View.VISIBLE);
                        tv_cdItem_video_level.setVisibility(View.VISIBLE);
                        // A current level of 0 with an original level above 0 gets the gray style
                        // through appendOriginalVipToView. Any other visible case gets the gold
                        // style through appendVipToView.
                        if (ex.getVip() == 0 && ex.getOriginalVip() > 0) {
                            iv_vip_image.setImageDrawable(getDrawable(R.drawable.icon_chat_desc_vip_gray));
                            tv_cdItem_video_level.setBackground(getDrawable(R.drawable.icon_chat_desc_name_vip_gray));
                            ModelHelpers.appendOriginalVipToView(ex, new StringBuilder("V"), tv_cdItem_video_level);
                            tv_cdItem_video_level.setTextColor(getColor(R.color.im_textColor_BBBBBB));
                        }else {
                            iv_vip_image.setImageDrawable(getDrawable(R.drawable.icon_chat_desc_vip));
                            tv_cdItem_video_level.setBackground(getDrawable(R.drawable.icon_chat_desc_name_vip));
                            ModelHelpers.appendVipToView(ex, new StringBuilder("V"), tv_cdItem_video_level);
                            tv_cdItem_video_level.setTextColor(getColor(R.color.im_textColor_ECC15B));
                        }
                    }else {
                        iv_vip_image.setVisibility(View.GONE);
                        tv_cdItem_video_level.setVisibility(View.GONE);
                    }
                }

            }
            // 视频截图渲染
            GlideApp.with(AppApplication.getInstance())
                    .load(message.getVideoElem().getSnapshotUrl())
                    .placeholder(R.drawable.update_app_top_bg)
                    .error(R.drawable.update_app_top_bg)
                    .into(iv_cdItem_video_image);


            // 视频截图点击
            iv_cdItem_video_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Snapshot taps forward the holder's current position; -1 means it is not
                    // bound.
                    int viewHolderPosition = getViewHolderPosition();
                    if (viewHolderPosition != -1) {
                        if (mListener != null) {
                            mListener.onContentClick(viewHolderPosition);
                        }
                    }

                }
            });
            // 视频截图长按
            iv_cdItem_video_image.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int viewHolderPosition = getViewHolderPosition();
                    if (viewHolderPosition != -1) {
                        if (mListener != null) {
                            // The static accessor returns the snapshot view, which becomes the
                            // anchor of the long press.
                            mListener
                                    .onContentLongClick(BaseVideoHolder.a(BaseVideoHolder.this), viewHolderPosition);
                        }
                    }
                    return true;
                }
            });
            // 头像点击，展示该用户信息
            iv_cdItem_video_avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The service sender's avatar does not open the contact page.
                    if (chatListToDesc.isService
                            && message.getSendID().equals(chatListToDesc.ServiceId)) {
                        return;
                    }
                    ContactInfoActivity.start(getContext(), message.getSendID());
                }
            });


            onBindSpecial(message, position);
        }
    }

    /**
     * 音频基础类
     */
    public abstract class BaseAudioHolder extends AppAdapter<Object>.AppViewHolder {
        /**
         * 音频时间
         */
        private final AppCompatTextView tv_cdItem_audio_time;
        /**
         * 音频容器
         */
        private final ShapeLinearLayout ll_cdItem_audio_content;
        /**
         * 音频头像
         */
        private final ImageView iv_cdItem_audio_avatar;
        /**
         * 音频播放/停止按钮
         */
        private final ImageView iv_cdItem_audio_icon;
        /**
         * 音频时间长度
         */
        private final TextView tv_cdItem_audio_duration;
        /**
         * 音频状态
         */
        private final ImageView iv_cdItem_audio_status;
        /**
         * 等级标签icon
         */
        private final ImageView iv_vip_image;
        /**
         * 等级标签
         */
        private final TextView tv_cdItem_audio_level;

        /**
         * 默认drawable
         */
        private Drawable defaultDrawable;

        /**
         * 动画drawable
         */
        private AnimationDrawable animationDrawable;

        /**
         * 获取播放动画
         */
        public static AnimationDrawable a(BaseAudioHolder holder) {
            // Static accessor for the holder's play animation.
            return holder.animationDrawable;
        }

        /**
         * 获取音频容器
         */
        public static ShapeLinearLayout b(BaseAudioHolder holder) {
            // Static accessor for the holder's tappable audio bubble.
            return holder.ll_cdItem_audio_content;
        }

        /**
         * 刷新可见区域所有音频项
         */
        public static void c(BaseAudioHolder holder) {
            // Static bridge that lets the playback callbacks refresh the visible audio rows.
            holder.notifyVisibleItemsChanged();
        }

        /**
         * 切换播放：播放/停止
         */
        public static void d(BaseAudioHolder holder, SoundElem elem, int position) {
            // Static bridge used by the click handler to toggle playback.
            holder.togglePlay(elem, position);
        }

        /**
         * 刷新可见区域所有音频项
         */
        private void notifyVisibleItemsChanged() {
            // Works only on attached children, so rows off screen pick up the state when they next
            // bind.
            if (getRecyclerView() == null) {
                return;
            }
            for (int i = 0; i < getRecyclerView().getChildCount(); i++) {
                View child = getRecyclerView().getChildAt(i);
                RecyclerView.ViewHolder viewHolder = getRecyclerView().getChildViewHolder(child);
                if (viewHolder instanceof BaseAudioHolder) {
                    // Positions are read from each child's holder, and holders with NO_POSITION
                    // are skipped.
                    int position = viewHolder.getPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        continue;
                    }
                    Message item = (Message) getItem(position);
                    // A row counts as playing only when sCurrentPlayingUrl is non-null and equals that row's
                    // sound source URL. Every other audio row is drawn as stopped.
                    if (sCurrentPlayingUrl != null &&
                            item.getSoundElem().getSourceUrl().equals(sCurrentPlayingUrl)) {
                        // 播放状态：正在播放中
                        ((BaseAudioHolder) viewHolder).updatePlayState(true);
                    }else {
                        // 播放状态：已经结束播放
                        ((BaseAudioHolder) viewHolder).updatePlayState(false);
                    }
                    // The direct updatePlayState call changes the icons at once; the rebind then
                    // draws the same state through onBindView.
                    notifyItemChanged(position);
                }
            }
        }


        /**
         * 开始新的播放逻辑
         *
         * @param path 要播放的音频
         * @param soundElem item的音频元素
         * @param position 位置
         */
        private void startNewPlay(String path, SoundElem soundElem, int position) {
            // The URL is stored before playAudio starts, so the callbacks below can tell whether
            // they still belong to the current clip.
            sCurrentPlayingUrl = path;
            updatePlayState(true);
            // 启动播放
            sMediaManager.playAudio(path, new MediaManager.OnPlayListener() {
                @Override
                public void onDownloadStart(String url) {
                    // 开始下载
                }

                @Override
                public void onDownloadProgress(String url, int progress) {
                    // 下载进度

                }

                @Override
                public void onConverting(String url, boolean conv) {
                    // 开始转换
                }

                @Override
                public void onPlayStart(String url) {
                    // 开始播放音频
                    if (url.equals(sCurrentPlayingUrl)) {
                        updatePlayState( true);
                    }
                }

                @Override
                public void onPlaying(String url, int progress, int duration) {
                    // 播放音频过程中进度
                    LogUtil.e(LogUtil.IM, "progress = " + progress + ", duration = " + duration);

                }

                @Override
                public void onPlayComplete(String url) {
                    // 播放音频完成
                    if (url.equals(sCurrentPlayingUrl)) {
                        sCurrentPlayingUrl = null;
                        BaseAudioHolder.c(BaseAudioHolder.this);
                    }
                }

                @Override
                public void onPlayError(String url, String error) {
                    if(url.equals(sCurrentPlayingUrl)) {
                        // On error this holder's own animation is stopped first; the refresh then
                        // redraws every visible audio row as stopped.
                        if (BaseAudioHolder.a(BaseAudioHolder.this).isRunning()) {
                            BaseAudioHolder.a(BaseAudioHolder.this).stop();
                        }
                        sCurrentPlayingUrl = null;
                        BaseAudioHolder.c(BaseAudioHolder.this);
                    }
                }
            });
        }


        /**
         * 停止当前播放
         */
        private void stopCurrentPlay(int position) {
            // The stop call is skipped when sMediaManager is null, but the stored value and this
            // holder's icons are still reset.
            if (sMediaManager != null) {
                sMediaManager.stopPlaying();
            }
            // Clearing the URL makes later binds draw this clip's row as stopped.
            sCurrentPlayingUrl = null;
            updatePlayState(false);
        }

        /**
         * 停止之前的音频播放 重置状态：item状态
         */
        private void stopPreviousPlay() {
            if (sMediaManager != null) {
                // The media manager is stopped but the URL is not cleared here; startNewPlay
                // replaces it right after, before the queued rebinds run.
                sMediaManager.stopPlaying();
            }
            notifyVisibleItemsChanged();
        }

        /**
         * 切换播放：播放/停止
         *
         * @param soundElem 音频元素
         * @param position 位置
         */
        @SuppressLint("NotifyDataSetChanged")
        private void togglePlay(SoundElem soundElem, int position) {
            String path = soundElem.getSourceUrl();
            // A message without a source URL cannot be played, so the tap does nothing to
            // playback.
            if (TextUtils.isEmpty(path)) {
                return;
            }
            // Tapping the item whose URL matches sCurrentPlayingUrl stops it. Any other URL stops whatever was
            // playing and then starts this one, so only one clip is marked as playing at a time.
            if (path.equals(sCurrentPlayingUrl)) {
                // This check always passes, because path is non-empty here and equals sCurrentPlayingUrl. It has
                // no effect on the branch taken.
                if (sCurrentPlayingUrl != null) {
                    stopCurrentPlay(position);
                }
            }else {
                // stopPreviousPlay runs only when sCurrentPlayingUrl is non-null. Nothing is stopped when no clip
                // has been started.
                if (sCurrentPlayingUrl != null) {
                    stopPreviousPlay();
                }
                // Starts the new clip after any previous one was stopped.
                startNewPlay(path, soundElem, position);
            }

        }

        /**
         * 音频基础布局
         *
         * @param id 音频的布局id
         * @param voiceAnimation 未使用
         */
        public BaseAudioHolder(int id, int voiceAnimation) {
            // Delegates to the private constructor; voiceAnimation is not used.
            this(id);
        }

        /**
         * 音频基础布局
         *
         * @param id 音频的布局id
         */
        @SuppressLint("UseCompatLoadingForDrawables")
        private BaseAudioHolder(int id) {
            super(id);
            tv_cdItem_audio_time = findViewById(R.id.tv_cdItem_audio_time);
            ll_cdItem_audio_content = findViewById(R.id.ll_cdItem_audio_content);
            iv_cdItem_audio_avatar = findViewById(R.id.iv_cdItem_audio_avatar);
            iv_cdItem_audio_icon = findViewById(R.id.iv_cdItem_audio_icon);
            tv_cdItem_audio_duration = findViewById(R.id.tv_cdItem_audio_duration);
            iv_cdItem_audio_status = findViewById(R.id.tv_cdItem_audio_status);
            iv_vip_image = findViewById(R.id.iv_vip_image);
            tv_cdItem_audio_level = findViewById(R.id.tv_cdItem_audio_level);
            // Each holder loads its own still image and animation from resources.
            defaultDrawable = getResources().getDrawable(R.drawable.audio_three);
            // The cast needs the animation resource to be an AnimationDrawable, or construction
            // throws ClassCastException.
            animationDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.audio_animation_right_list);
            // New holders start with the still image until a bind decides the play state.
            iv_cdItem_audio_status.setImageDrawable(defaultDrawable);
        }

        /**
         * 特殊处理操作
         *
         * @param message item
         * @param position 列表项的位置
         */
        public void onBindSpecial(Message message, int position) {

        }

        @Override
        public void onBindView(int position) {
            Message message = (Message) getItem(position);
            if (message == null) {
                return;
            }
            // 时间渲染
            String time = IMTimeUtils.formatPhTime(message.getSendTime());
            tv_cdItem_audio_time.setText(time);
            // 头像渲染
            if (chatListToDesc.isService
                    && message.getSendID().equals(chatListToDesc.ServiceId)) {
                GlideApp.with(AppApplication.getInstance())
                        .load(R.drawable.icon_chat_service)
                        .transform(new MultiTransformation<>(
                                new CenterCrop(),
                                new CircleCrop()))
                        .into(iv_cdItem_audio_avatar);
            }else {
                String headPicture = ChatLogic.getHeadPicture(message);
                GlideApp.with(AppApplication.getInstance())
                        .load(TextUtils.isEmpty(headPicture) ? R.drawable.icon_default_avatar : headPicture)
                        .placeholder(R.drawable.icon_default_avatar)
                        .error(R.drawable.icon_default_avatar)
                        .transform(new MultiTransformation<>(
                                new CenterCrop(),
                                new CircleCrop()))
                        .into(iv_cdItem_audio_avatar);

                if (message.getEx() != null) {
                    // ex 解析
                    EX ex = JsonParserUtil.safeExParseFromMessage(message);
                    if (ex.getCustomerInfo() != null && ex.getCustomerInfo().isCustomer()) {
                        GlideApp.with(AppApplication.getInstance())
                                .load(R.drawable.icon_chat_service)
                                .transform(new MultiTransformation<>(
                                        new CenterCrop(),
                                        new CircleCrop()))
                                .into(iv_cdItem_audio_avatar);
                    }
                    // VIP标签展示
                    if (!isOnline && (ex.getVip() > 0 || ex.getOriginalVip() > 0)) {
                        iv_vip_image.setVisibility(View.VISIBLE);
                        tv_cdItem_audio_level.setVisibility(View.VISIBLE);
                        if (ex.getVip() == 0 && ex.getOriginalVip() > 0) {
                            iv_vip_image.setImageDrawable(getDrawable(R.drawable.icon_chat_desc_vip_gray));
                            tv_cdItem_audio_level.setBackground(getDrawable(R.drawable.icon_chat_desc_name_vip_gray));
                            ModelHelpers.appendOriginalVipToView(ex, new StringBuilder("V"), tv_cdItem_audio_level);
                            tv_cdItem_audio_level.setTextColor(getColor(R.color.im_textColor_BBBBBB));
                        }else {
                            iv_vip_image.setImageDrawable(getDrawable(R.drawable.icon_chat_desc_vip));
                            tv_cdItem_audio_level.setBackground(getDrawable(R.drawable.icon_chat_desc_name_vip));
                            ModelHelpers.appendVipToView(ex, new StringBuilder("V"), tv_cdItem_audio_level);
                            tv_cdItem_audio_level.setTextColor(getColor(R.color.im_textColor_ECC15B));
                        }
                    }else {
                        iv_vip_image.setVisibility(View.GONE);
                        tv_cdItem_audio_level.setVisibility(View.GONE);
                    }
                }
            }

            // Example: a duration of 5 is shown as 5 followed by two apostrophes.
            SoundElem soundElem = message.getSoundElem();
            // 音频时间长度渲染
            tv_cdItem_audio_duration.setText(String.valueOf(soundElem.getDuration()) + "''");
            // 音频状态渲染
            iv_cdItem_audio_status.setImageDrawable(defaultDrawable);
            // The row counts as playing when its source URL equals sCurrentPlayingUrl; a null
            // source URL always draws as stopped.
            if (soundElem.getSourceUrl() != null
                    && soundElem.getSourceUrl().equals(sCurrentPlayingUrl)) {
                iv_cdItem_audio_status.setImageDrawable(animationDrawable);
                if (!animationDrawable.isRunning()) {
                    animationDrawable.start();
                }
                // 音频播放按钮
                GlideApp.with(AppApplication.getInstance())
                        .load(R.drawable.audio_stop)
                        .into(iv_cdItem_audio_icon);
            }else {
                iv_cdItem_audio_status.setImageDrawable(defaultDrawable);
                if (animationDrawable.isRunning()) {
                    animationDrawable.stop();
                }
                // 音频播放按钮
                GlideApp.with(AppApplication.getInstance())
                        .load(R.drawable.audio_play)
                        .into(iv_cdItem_audio_icon);
            }

            // 音频播放
            ll_cdItem_audio_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tap toggles playback with the position captured at bind, then also
                    // reports a content click with the current position.
                    BaseAudioHolder.d(BaseAudioHolder.this, soundElem, position);
                    int viewHolderPosition = getViewHolderPosition();
                    if (viewHolderPosition != -1) {
                        if (mListener != null) {
                            mListener.onContentClick(viewHolderPosition);
                        }
                    }
                }
            });
            // 音频长按
            ll_cdItem_audio_content.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int viewHolderPosition = getViewHolderPosition();
                    if (viewHolderPosition != -1) {
                        if (mListener != null) {
                            mListener
                                    .onContentLongClick(BaseAudioHolder.b(BaseAudioHolder.this), viewHolderPosition);
                        }
                    }
                    return true;
                }

            });

            // 头像点击，展示该用户信息
            iv_cdItem_audio_avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The service sender's avatar does not open the contact page.
                    if (chatListToDesc.isService
                            && message.getSendID().equals(chatListToDesc.ServiceId)) {
                        return;
                    }
                    ContactInfoActivity.start(getContext(), message.getSendID());
                }
            });


            onBindSpecial(message, position);
        }

        @Override
        public void onRecycled() {
            super.onRecycled();
            // Stops the animation so a recycled holder does not keep it running while the row is
            // off screen.
            if (animationDrawable != null) {
                if (animationDrawable.isRunning()) {
                    animationDrawable.stop();
                }
            }
        }

        /**
         * 更新播放状态
         *
         * @param isPlaying 是否正在播放中
         */
        public void updatePlayState(boolean isPlaying) {
            // Changes only this holder's status image and button; other rows are updated through
            // notifyVisibleItemsChanged.
            if (isPlaying) {
                // 动画播放
                iv_cdItem_audio_status.setImageDrawable(animationDrawable);
                if (!animationDrawable.isRunning()) {
                    animationDrawable.start();
                }
                // 音频播放按钮
                GlideApp.with(AppApplication.getInstance())
                        .load(R.drawable.audio_stop)
                        .into(iv_cdItem_audio_icon);
            } else {
                // 停止播放动画
                if (animationDrawable != null) {
                    if (animationDrawable.isRunning()) {
                        animationDrawable.stop();
                    }
                }
                iv_cdItem_audio_status.setImageDrawable(defaultDrawable);
                // 音频播放按钮
                GlideApp.with(AppApplication.getInstance())
                        .load(R.drawable.audio_play)
                        .into(iv_cdItem_audio_icon);
            }
        }
    }


    /**
     * Base holder for message items that show an image.
     */
    public abstract class BaseImageHolder extends AppAdapter<Object>.AppViewHolder {
        private final ShapeTextView tv_cdItem_image_time;
        private final ImageView iv_cdItem_image_avatar;
        private final ImageView iv_cdItem_image_image;
        private final ImageView iv_vip_image;
        private final TextView tv_cdItem_image_level;

        /**
         * Both image layouts need every ID looked up below.
         */
        public BaseImageHolder(@LayoutRes int id) {
            super(id);
            tv_cdItem_image_time = findViewById(R.id.tv_cdItem_image_time);
            iv_cdItem_image_avatar = findViewById(R.id.iv_cdItem_image_avatar);
            iv_cdItem_image_image = findViewById(R.id.iv_cdItem_image_image);
            iv_vip_image = findViewById(R.id.iv_vip_image);
            tv_cdItem_image_level = findViewById(R.id.tv_cdItem_image_level);
        }

        @Override
        public void onBindView(int position) {
            Message message = (Message) ChatDescAdapter.this.getItem(position);
            if (message == null) return;
            String formattedTime = IMTimeUtils.formatPhTime(message.getSendTime());
            tv_cdItem_image_time.setText(formattedTime);
            // The service sender gets the service icon and skips the badge update.
            if (chatListToDesc.isService
                    && message.getSendID().equals(chatListToDesc.ServiceId)) {
                GlideApp.with(AppApplication.getInstance())
                        .load(Integer.valueOf(R.drawable.icon_chat_service))
                        .transform(new MultiTransformation<>(new CenterCrop(), new CircleCrop()))
                        .into(iv_cdItem_image_avatar);
            } else {
                String picture = ChatLogic.getHeadPicture(message);
                GlideApp.with(AppApplication.getInstance())
                        .load(TextUtils.isEmpty(picture) ? (Object) Integer.valueOf(R.drawable.icon_default_avatar) : (Object) picture)
                        .placeholder(R.drawable.icon_default_avatar)
                        .error(R.drawable.icon_default_avatar)
                        .transform(new MultiTransformation<>(new CenterCrop(), new CircleCrop()))
                        .into(iv_cdItem_image_avatar);
                // Parsed only when an ex string exists; customers get the service icon over the
                // head picture.
                if (message.getEx() != null) {
                    EX ex = JsonParserUtil.safeExParseFromMessage(message);
                    if (ex.getCustomerInfo() != null && ex.getCustomerInfo().isCustomer()) {
                        GlideApp.with(AppApplication.getInstance())
                                .load(Integer.valueOf(R.drawable.icon_chat_service))
                                .transform(new MultiTransformation<>(new CenterCrop(), new CircleCrop()))
                                .into(iv_cdItem_image_avatar);
                    }

                    // The badge uses the shared rule: hidden when online or both levels are zero,
                    // grey when only the original level is set.
                    if (!isOnline && (ex.getVip() > 0 || ex.getOriginalVip() > 0)) {
                        iv_vip_image.setVisibility(View.VISIBLE);
                        tv_cdItem_image_level.setVisibility(View.VISIBLE);
                        if (ex.getVip() == 0 && ex.getOriginalVip() > 0) {
                            iv_vip_image.setImageDrawable(ChatDescAdapter.this.getDrawable(R.drawable.icon_chat_desc_vip_gray));
                            tv_cdItem_image_level.setBackground(ChatDescAdapter.this.getDrawable(R.drawable.icon_chat_desc_name_vip_gray));
                            ModelHelpers.appendOriginalVipToView(ex, new StringBuilder("V"), tv_cdItem_image_level);
                            tv_cdItem_image_level.setTextColor(ChatDescAdapter.this.getColor(R.color.im_textColor_BBBBBB));
                        } else {
                            iv_vip_image.setImageDrawable(ChatDescAdapter.this.getDrawable(R.drawable.icon_chat_desc_vip));
                            tv_cdItem_image_level.setBackground(ChatDescAdapter.this.getDrawable(R.drawable.icon_chat_desc_name_vip));
                            ModelHelpers.appendVipToView(ex, new StringBuilder("V"), tv_cdItem_image_level);
                            tv_cdItem_image_level.setTextColor(ChatDescAdapter.this.getColor(R.color.im_textColor_ECC15B));
                        }
                    } else {
                        iv_vip_image.setVisibility(View.GONE);
                        tv_cdItem_image_level.setVisibility(View.GONE);
                    }
                }
            }

            iv_cdItem_image_avatar.setOnClickListener(v -> {
                if (chatListToDesc.isService
                        && message.getSendID().equals(chatListToDesc.ServiceId)) {
                    return;
                }
                ContactInfoActivity.start(ChatDescAdapter.this.getContext(), message.getSendID());
            });

            // A missing big picture loads the fallback drawable instead of a URL.
            GlideApp.with(AppApplication.getInstance())
                    .load(message.getPictureElem().getBigPicture() != null ? (Object) message.getPictureElem().getBigPicture().getUrl() : (Object) Integer.valueOf(R.drawable.update_app_top_bg))
                    .placeholder(R.drawable.update_app_top_bg)
                    .error(R.drawable.update_app_top_bg)
                    .into(iv_cdItem_image_image);

            iv_cdItem_image_image.setOnClickListener(view -> {
                // Image taps forward the holder's current position; NO_POSITION means it is not
                // bound.
                int pos = getViewHolderPosition();
                if (pos != RecyclerView.NO_POSITION && mListener != null) {
                    mListener.onContentClick(pos);
                }
            });

            iv_cdItem_image_image.setOnLongClickListener(view -> {
                int pos = getViewHolderPosition();
                if (pos != RecyclerView.NO_POSITION && mListener != null) {
                    mListener.onContentLongClick(iv_cdItem_image_image, pos);
                }
                return true;
            });

            onBindSpecial(message, position);
        }

        public void onBindSpecial(Message message, int position) {

        }
    }

    /**
     * Base holder for message items that show text.
     */
    public abstract class BaseTextHolder extends AppAdapter<Object>.AppViewHolder {
        protected TextView tv_cdItem_text_time;
        protected ImageView iv_vip_image;
        protected TextView tv_cdItem_text_level;
        protected ImageView iv_cdItem_text_avatar;
        protected ShapeTextView tv_cdItem_text_text;

        public BaseTextHolder(@LayoutRes int id) {
            super(id);
            tv_cdItem_text_time = findViewById(R.id.tv_cdItem_text_time);
            iv_vip_image = findViewById(R.id.iv_vip_image);
            tv_cdItem_text_level = findViewById(R.id.tv_cdItem_text_level);
            iv_cdItem_text_avatar = findViewById(R.id.iv_cdItem_text_avatar);
            tv_cdItem_text_text = findViewById(R.id.tv_cdItem_text_text);
        }

        @Override
        public void onBindView(int position) {
            Message message = (Message) ChatDescAdapter.this.getItem(position);
            // Runs before the null check, so every text bind repaints the stored selected view,
            // whichever row it now shows.
            highlightSelectedText();
            if (message == null) return;
            String formattedTime = IMTimeUtils.formatPhTime(message.getSendTime());
            tv_cdItem_text_time.setText(formattedTime);

            // The service sender gets the service icon and skips the badge update.
            if (chatListToDesc.isService
                    && message.getSendID().equals(chatListToDesc.ServiceId)) {
                GlideApp.with(AppApplication.getInstance())
                        .load(Integer.valueOf(R.drawable.icon_chat_service))
                        .transform(new MultiTransformation<>(new CenterCrop(), new CircleCrop()))
                        .into(iv_cdItem_text_avatar);
            } else {
                String picture = ChatLogic.getHeadPicture(message);
                GlideApp.with(AppApplication.getInstance())
                        .load(TextUtils.isEmpty(picture) ? (Object) Integer.valueOf(R.drawable.icon_default_avatar) : (Object) picture)
                        .placeholder(R.drawable.icon_default_avatar)
                        .error(R.drawable.icon_default_avatar)
                        .transform(new MultiTransformation<>(new CenterCrop(), new CircleCrop()))
                        .into(iv_cdItem_text_avatar);

                // Parsed only when an ex string exists; customers get the service icon over the
                // head picture.
                if (message.getEx() != null) {
                    EX ex = JsonParserUtil.safeExParseFromMessage(message);
                    if (ex.getCustomerInfo() != null && ex.getCustomerInfo().isCustomer()) {
                        GlideApp.with(AppApplication.getInstance())
                                .load(Integer.valueOf(R.drawable.icon_chat_service))
                                .transform(new MultiTransformation<>(new CenterCrop(), new CircleCrop()))
                                .into(iv_cdItem_text_avatar);
                    }
                    if (!isOnline && (ex.getVip() > 0 || ex.getOriginalVip() > 0)) {
                        iv_vip_image.setVisibility(View.VISIBLE);
                        tv_cdItem_text_level.setVisibility(View.VISIBLE);
                        if (ex.getVip() == 0 && ex.getOriginalVip() > 0) {
                            iv_vip_image.setImageDrawable(ChatDescAdapter.this.getDrawable(R.drawable.icon_chat_desc_vip_gray));
                            tv_cdItem_text_level.setBackground(ChatDescAdapter.this.getDrawable(R.drawable.icon_chat_desc_name_vip_gray));
                            ModelHelpers.appendOriginalVipToView(ex, new StringBuilder("V"), tv_cdItem_text_level);
                            tv_cdItem_text_level.setTextColor(ChatDescAdapter.this.getColor(R.color.im_textColor_BBBBBB));
                        } else {
                            iv_vip_image.setImageDrawable(ChatDescAdapter.this.getDrawable(R.drawable.icon_chat_desc_vip));
                            tv_cdItem_text_level.setBackground(ChatDescAdapter.this.getDrawable(R.drawable.icon_chat_desc_name_vip));
                            ModelHelpers.appendVipToView(ex, new StringBuilder("V"), tv_cdItem_text_level);
                            tv_cdItem_text_level.setTextColor(ChatDescAdapter.this.getColor(R.color.im_textColor_ECC15B));
                        }
                    } else {
                        iv_vip_image.setVisibility(View.GONE);
                        tv_cdItem_text_level.setVisibility(View.GONE);
                    }
                }
            }
            // 101: text message, 1519: group info notification
            if (message.getContentType() == 101) {
                tv_cdItem_text_text.setText(message.getTextElem().getContent());
            } else if (message.getContentType() == 1519) {
                NotificationMessage notificationMessage = (NotificationMessage) GsonUtils.fromJson(message.getNotificationElem().getDetail(), NotificationMessage.class);
                // Without group data the text is not set and keeps what the holder showed before.
                if (notificationMessage.getGroup() != null) {
                    EX ex = JsonParserUtil.safeExParseFromGroupInfo(notificationMessage.getGroup());
                    if (!isOnline && (ex.getVip() > 0 || ex.getOriginalVip() > 0)) {
                        iv_vip_image.setVisibility(View.VISIBLE);
                        tv_cdItem_text_level.setVisibility(View.VISIBLE);
                        if (ex.getVip() == 0 && ex.getOriginalVip() > 0) {
                            iv_vip_image.setImageDrawable(ChatDescAdapter.this.getDrawable(R.drawable.icon_chat_desc_vip_gray));
                            tv_cdItem_text_level.setBackground(ChatDescAdapter.this.getDrawable(R.drawable.icon_chat_desc_name_vip_gray));
                            ModelHelpers.appendOriginalVipToView(ex, new StringBuilder("V"), tv_cdItem_text_level);
                            tv_cdItem_text_level.setTextColor(ChatDescAdapter.this.getColor(R.color.im_textColor_BBBBBB));
                        } else {
                            iv_vip_image.setImageDrawable(ChatDescAdapter.this.getDrawable(R.drawable.icon_chat_desc_vip));
                            tv_cdItem_text_level.setBackground(ChatDescAdapter.this.getDrawable(R.drawable.icon_chat_desc_name_vip));
                            ModelHelpers.appendVipToView(ex, new StringBuilder("V"), tv_cdItem_text_level);
                            tv_cdItem_text_level.setTextColor(ChatDescAdapter.this.getColor(R.color.im_textColor_ECC15B));
                        }
                    } else {
                        iv_vip_image.setVisibility(View.GONE);
                        tv_cdItem_text_level.setVisibility(View.GONE);
                    }

                    // The notice label and the group notification are joined with a newline.
                    tv_cdItem_text_text.setText(ChatDescAdapter.this.getString(R.string.s_member_info_notice) + "\n" + notificationMessage.getGroup().getNotification());
                }
            }


            // Has to run after the text is set, because the links are taken from the text now
            // shown.
            ChatLinkUtil.setClickableLinks(mAct, tv_cdItem_text_text, tv_cdItem_text_text.getText().toString());

            tv_cdItem_text_text.setOnClickListener(view -> {
                int pos = getViewHolderPosition();
                if (pos != RecyclerView.NO_POSITION) {
                    // A tap clears any long-press selection before reporting the click.
                    ChatDescAdapter.this.clearAllSelection();
                    if (mListener != null) {
                        mListener.onContentClick(pos);
                    }
                }
            });

            tv_cdItem_text_text.setOnLongClickListener(view -> {
                int pos = getViewHolderPosition();
                if (pos != RecyclerView.NO_POSITION) {
                    // Example: with row 4 selected, a long press on row 9 first asks row 4 to
                    // rebind, then after 50 ms sets selectedPosition 9 and
                    // previousSelectedPosition -1 and calls the listener with this text view.
                    ChatDescAdapter.this.clearAllSelection();
                    view.postDelayed(() -> {
                        selectedTextView = tv_cdItem_text_text;
                        previousSelectedPosition = selectedPosition;
                        selectedPosition = pos;

                        if (mListener != null) {
                            mListener.onContentLongClick(tv_cdItem_text_text, pos);
                        }
                    }, 50L);
                }
                // The long press is consumed at once, even though the selection is stored only
                // after the delay.
                return true;
            });

            iv_cdItem_text_avatar.setOnClickListener(v -> {
                EX ex = null;
                if (message.getEx() != null) {
                    ex = JsonParserUtil.safeExParseFromMessage(message);
                }
                // Avatars of the service sender or of a customer open a customer service chat
                // instead of a contact page.
                if ((chatListToDesc.isService
                        && message.getSendID().equals(chatListToDesc.ServiceId))
                        || (ex != null && ex.getCustomerInfo() != null && ex.getCustomerInfo().isCustomer())) {
                    // The customer service ID comes from the stored login JSON; if it is missing
                    // or not above 0, the tap does nothing.
                    PhoneLoginAPi.Bean bean = (PhoneLoginAPi.Bean) GsonUtils.fromJson(LoginLogic.getUserLoginInfo(), PhoneLoginAPi.Bean.class);
                    if (bean != null && bean.getCustomerUserID() > 0) {
                        // The conversation ID is looked up for that user with session type 1, and
                        // the new chat is opened with chatType 4 and isService set.
                        String conversationID = OpenIMClient.getInstance().conversationManager.getConversationIDBySessionType(String.valueOf(bean.getCustomerUserID()), 1);
                        ChatListToDesc chatInfo = new ChatListToDesc();
                        chatInfo.conversationID = conversationID;
                        chatInfo.chatType = 4;
                        chatInfo.isService = true;
                        chatInfo.ServiceId = String.valueOf(bean.getCustomerUserID());
                        chatInfo.revUserID = String.valueOf(bean.getCustomerUserID());
                        chatInfo.sendName = ChatDescAdapter.this.getString(R.string.s_mine_item_service);
                        ChatDescActivity.start(ChatDescAdapter.this.getContext(), chatInfo);
                    }
                    return;
                }
                // Every other sender opens the contact page for the message's sender ID.
                ContactInfoActivity.start(ChatDescAdapter.this.getContext(), message.getSendID());
            });

            onBindSpecial(message, position);
        }

        public void onBindSpecial(Message message, int position) {

        }
    }

}
