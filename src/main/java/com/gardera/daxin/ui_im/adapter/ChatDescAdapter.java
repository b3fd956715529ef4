package com.gardera.daxin.ui_im.adapter;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.blankj.utilcode.util.GsonUtils;
import com.hjq.shape.view.ShapeTextView;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppAdapter;
import com.gardera.daxin.app.AppApplication;
import com.gardera.daxin.manager.MediaManager;
import com.gardera.daxin.ui_im.activity.chat.ChatDescActivity;
import com.gardera.daxin.ui_im.bean.ChatListToDesc;
import com.gardera.daxin.ui_im.bean.RedPacketMsgBody;
import com.gardera.daxin.ui_im.entity.DateGroupedMessage;
import com.gardera.daxin.ui_im.entity.EX;
import com.gardera.daxin.ui_im.entity.NewMemberInfos;
import com.gardera.daxin.ui_im.logic.ChatLogic;
import com.gardera.daxin.utils.DataProcessor;
import com.gardera.daxin.utils.IMTimeUtils;
import com.gardera.daxin.utils.JsonParserUtil;
import com.gardera.daxin.utils.LogUtil;
import io.openim.android.sdk.models.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The list is flat and mixes String date headers with Message items. Every position, including
 * expand-state keys, counts headers too.
 */
public final class ChatDescAdapter extends AppAdapter<Object> {

    // 类型常量
    private static final int TYPE_SEND_TEXT = 1;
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
    private static final int TYPE_NOTIFICATION_MESSAGE = 100;
    /**
     * This value sits far above the message types so it cannot clash with them. getItemViewType
     * returns it for every String item.
     */
    private static final int TYPE_DATE_HEADER = 1001; // 日期标题类型

    private EditText et_content;
    private ChatListToDesc chatListToDesc;
    private ChatDescActivity mAct;
    private String shareLinkUrl = "";
    private String sCurrentPlayingUrl = null;
    private MediaManager sMediaManager = MediaManager.getInstance();

    private OnItemContentClickListener mListener;
    private RecyclerView mRecyclerView;
    private int selectedPosition = -1; // 当前选中内容的位置
    private int previousSelectedPosition = -1; // 记录上一个选中位置
    private ShapeTextView selectedTextView = null; // 当前选中的TextView
    /**
     * This is a re-entry guard for setMessageData. A nested call made while data is being swapped
     * in is dropped rather than queued.
     */
    private boolean mIsDataChanging = false; // 防止数据过载保护机制
    private boolean isOnline; // 是否在线
    private SparseBooleanArray expandedPositions = new SparseBooleanArray();
    private SparseBooleanArray expandedNotices = new SparseBooleanArray();
    // 添加一个标志位，控制是否允许更新
    private boolean allowUpdates = true;

    // 添加一个扁平化数据列表（消息+日期标题）
    private List<Object> flatData = new ArrayList<>();

    public ChatDescAdapter(Context context, EditText et_content,
                           ChatListToDesc chatListToDesc,
                           ChatDescActivity mAct) {
        super(context);
        this.et_content = et_content;
        this.chatListToDesc = chatListToDesc;
        this.mAct = mAct;
    }

    /**
     * The text is never actually selected. Only the bubble background turns white, and only when
     * the view has text. Any exception is swallowed.
     */
    private void selectAllText(ShapeTextView textView) {
        try {
            if (TextUtils.isEmpty(textView.getText())) {
                return;
            }
            textView.getShapeDrawableBuilder().setSolidColor(Color.WHITE).intoBackground();
        } catch (Exception ignored) {}
    }

    // 清除所有选中状态
    public void clearAllSelection() {
        if (selectedTextView != null) {
            selectedTextView = null;
        }

        if (previousSelectedPosition != -1) {
            notifyItemChanged(previousSelectedPosition);
        }
        if (selectedPosition != -1) {
            notifyItemChanged(selectedPosition);
        }

        previousSelectedPosition = selectedPosition;
        selectedPosition = -1;
    }

    /**
     * Only entries for visible positions are kept and everything else is dropped. The test against
     * size() compares a position with the number of stored keys, not with the largest key. For
     * example, with keys {3, 40} the size is 2, so visible position 3 is not carried over.
     */
    public void clearExpandStates() {
        // 仅重置当前显示的条目
        if (mRecyclerView != null) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
            if (layoutManager != null) {
                int firstVisible = layoutManager.findFirstVisibleItemPosition();
                int lastVisible = layoutManager.findLastVisibleItemPosition();

                SparseBooleanArray newExpandedPositions = new SparseBooleanArray();
                // findFirstVisibleItemPosition returns -1 when nothing is shown. The i >= 0
                // condition then ends the loop at once and leaves the map empty.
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

        // The type decision runs on every bind and logs each message, so this method runs often.
        Object item = getItem(position);

        // 处理日期标题类型
        if (item instanceof String) { // 日期标题是String类型
            return TYPE_DATE_HEADER;
        } else if (item instanceof Message) {

            Message msg = (Message) item;
            boolean isSelf = ChatLogic.isSentByMe(msg.getSendID());
            LogUtil.e(LogUtil.IM, "消息类型：" + msg.getContentType() + "| 谁发起（true 我；false 别人）|" + isSelf);

            // The content-type codes are checked in this order: 101 text, 103 audio, 102 image,
            // 104 video, 110 custom, 105 file, 108 card, 1519 text. Any other code of 1000 or more
            // is a notification. Codes below 1000 that are not listed fall back to super.
            if (msg.getContentType() == 101) {
                return isSelf ? TYPE_SEND_TEXT : TYPE_RECEIVE_TEXT;
            } else if (msg.getContentType() == 103) {
                return isSelf ? TYPE_SEND_AUDIO : TYPE_RECEIVE_AUDIO;
            } else if (msg.getContentType() == 102) {
                return isSelf ? TYPE_SEND_IMAGE : TYPE_RECEIVE_IMAGE;
            } else if (msg.getContentType() == 104) {
                return isSelf ? TYPE_SEND_VIDEO : TYPE_RECEIVE_VIDEO;
            } else if (msg.getContentType() == 110) {
                // For custom messages the side is picked from EX's sendID for red packets and
                // prizes, but from the outer message's sendID for exchanges. An EX that cannot be
                // parsed shows as a notification.
                EX ex = JsonParserUtil.safeExParseFromMessage(msg); // 解析扩展字段
                if (ex == null) {
                    return TYPE_NOTIFICATION_MESSAGE;
                }

                boolean isExpireSelf = ChatLogic.isSentByMe(ex.getSendID());

                // 红包类型
                if (ex.getType() == 1) {
                    return isExpireSelf ? TYPE_SEND_RED_PACKET : TYPE_RECEIVE_RED_PACKET;
                }
                // 交易
                else if (ex.getType() == 5 || ex.getType() == 6 || ex.getType() == 7) {
                    msg.getCustomElem();
                    return isSelf ? TYPE_SEND_EXCHANGE : TYPE_RECEIVE_EXCHANGE;
                }
                //领取红包、中奖红包
                else if (ex.getType() == 10) {
                    LogUtil.i(LogUtil.IM, "ex.getType() == 10: " + ChatLogic.isSentByMe(ex.getSendID()));
                    // This repeats the isExpireSelf check, so it gives the same answer.
                    return ChatLogic.isSentByMe(ex.getSendID()) ? TYPE_SEND_GRAND_PRIZE : TYPE_RECEIVE_GRAND_PRIZE;
                }
                //客服消息的头像以及昵称特殊处理
                else if (ex.getType() == 20) {
                    return TYPE_RECEIVE_SERVICE;
                }
                //多条入账  直接折叠显示
                else if (ex.getType() == 21) {
                    return TYPE_RECEIVE_EXPAND;
                }

                // 通知类信息
                return TYPE_NOTIFICATION_MESSAGE;
            } else if (msg.getContentType() == 105) {
                return isSelf ? TYPE_SEND_FILE : TYPE_RECEIVE_FILE;
            } else if (msg.getContentType() == 108) {
                // 处理名片消息
                return isSelf ? TYPE_SEND_CARD : TYPE_RECEIVE_CARD;
            } else if (msg.getContentType() == 1519) {
                // 按文本消息显示
                return isSelf ? TYPE_SEND_TEXT : TYPE_RECEIVE_TEXT;
            } else if (msg.getContentType() >= 1000) {
                return TYPE_NOTIFICATION_MESSAGE;
            }
        }

        return super.getItemViewType(position);
    }

    /**
     * Date headers are filtered out. A null backing list gives an empty list, never null.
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
        return expandedPositions.get(position, false);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.mRecyclerView = recyclerView;
    }

    // 设置是否允许更新的方法
    public void setAllowUpdates(boolean allowUpdates) {
        this.allowUpdates = allowUpdates;
    }

    /**
     * Expand state is stored by flat position, which moves whenever headers or messages change. To
     * keep it, state is mapped to clientMsgID before the swap and mapped back to the new positions
     * afterwards. For example, an expanded message at position 4 that becomes position 6 after a
     * new header is added stays expanded at 6. Only expandedPositions is carried over.
     * expandedNotices keeps its old positions.
     */
    public void setMessageData(@Nullable List<Message> newData) {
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
                        if (expandedPositions.get(i, false)) {
                            expandedStateMap.put(message.getClientMsgID(), true);
                        }
                    }
                }
            }

            // 创建新的扁平化数据列表（包含日期标题）
            List<Object> newFlatData = new ArrayList<>();

            // A null or empty list produces empty flat data with no headers.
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
                    // A message whose clientMsgID is null can still be looked up, because HashMap
                    // allows a null key.
                    if (expandedStateMap.getOrDefault(messageId, false)) {
                        newExpandedPositions.put(i, true);
                    }
                }
            }

            expandedPositions = newExpandedPositions;
            // The new expand map is put in place before the data is set, so binds that setData
            // triggers read positions that match the new list.
            super.setData(newFlatData);
        } finally {
            // The finally block resets the guard even if grouping throws, so later updates are not
            // blocked for good.
            mIsDataChanging = false;
        }
    }

    public void setOnItemContentClickListener(OnItemContentClickListener listener) {
        mListener = listener;
    }

    // 点击事件监听
    public interface OnItemContentClickListener {
        void onContentClick(int position);
        void onGroupTitle(String content);
        void onAddFriend(String uid);
        void onPlayVideoClick(int pos);
        void onContentLongClick(View view, int position);
    }

    public void setOnline(boolean online) {
        isOnline = online;
    }

    // 展开/折叠的局部刷新
    @Override
    public void onBindViewHolder(@NonNull AppAdapter<Object>.AppViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Partial rebinds run only when the payload list carries both expand tokens; a payload
        // with just one of them falls through to the full bind in super.
        if (!payloads.isEmpty() && payloads.contains("toggle_redpacket_expand") && payloads.contains("toggle_notice_expand")) {
            if (holder instanceof BaseRedPacketHolder) {
                BaseRedPacketHolder redPacketHolder = (BaseRedPacketHolder) holder;
                // The cast assumes a Message sits at this position. The bounds check comes after
                // getItem, so it only guards the later reads and not the lookup itself.
                Message message = (Message) getItem(position);
                if (message != null && position >= 0 && position < getData().size()) {
                    EX ex = JsonParserUtil.safeExParseFromMessage(message);
                    List<DataProcessor.GrabInfoModel> grabInfos = null;
                    if (ex != null) {
                        grabInfos = ex.getGrabInfos();
                    }
                    if (grabInfos != null && !grabInfos.isEmpty()) {
                        redPacketHolder.mAdapter.setData(grabInfos);
                        // Red packet holders read expandedPositions while the expand holder below
                        // reads expandedNotices. The two maps are keyed by flat position and are
                        // kept apart.
                        boolean isExpanded = expandedPositions.get(position, false);
                        redPacketHolder.rv_cdItem_redPacket_records.setVisibility(isExpanded ? View.VISIBLE : View.GONE);
                        redPacketHolder.tv_cdItem_redPacket_menu.setText(isExpanded ? getString(R.string.s_cd_rd_tip_6)
                                : getString(R.string.s_cd_rd_tip_5));
                        return;
                    }
                    // With no grab records, the list is emptied and the menu row is hidden, so a
                    // recycled holder shows nothing left over from an earlier message.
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
                    // Expand rows take their info lines from the custom element's JSON data as
                    // NewMemberInfos, not from the EX field. The result of the
                    // safeExParseFromMessage call above is never used.
                    List<String> infos = GsonUtils.fromJson(message.getCustomElem().getData(),
                            NewMemberInfos.class).getInfos();
                    if (infos != null && !infos.isEmpty()) {
                        expandHolder.mAdapter.setData(infos);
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
            // A payload bind for any other holder type, or one that fails the checks, returns
            // without a full rebind, so that row keeps its current content.
            return;
        }
        super.onBindViewHolder(holder, position, payloads);
    }

    @NonNull
    @Override
    public AppAdapter<Object>.AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each view type maps to one holder. An unknown type falls back to the received-text
        // layout.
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
        private final ShapeTextView tvDateHeader = findViewById(R.id.tv_date_header);

        public DateHeaderHolder() {
            super(R.layout.item_chat_date_header);
        }

        @Override
        public void onBindView(int position) {
            // String.valueOf prints "null" for a missing item instead of throwing.
            tvDateHeader.setText(String.valueOf(getItem(position)));
        }
    }

    public final class ViewRightTextHolder extends BaseTextHolder {
        private final ProgressBar iv_cdItem_text_progress = findViewById(R.id.iv_cdItem_text_progress);
        private final LottieAnimationView la_cdItem_text_progress = findViewById(R.id.la_cdItem_text_progress);
        private final ImageView tv_cdItem_text_fail = findViewById(R.id.tv_cdItem_text_fail);

        public ViewRightTextHolder() {
            super(R.layout.item_chat_desc_text_r);
            // The bubble text is made non-clickable so the item's own click and long-click
            // handling gets the touch.
            tv_cdItem_text_text.setClickable(false);
        }

        @Override
        public void onBindSpecial(Message message, int position) {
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
            if (message.getEx() != null) {
                ex = JsonParserUtil.safeExParseFromMessage(message);
            }

            // 客服消息显示客服名称，其余显示发送者昵称
            if ((chatListToDesc.isService && message.getSendID().equals(chatListToDesc.ServiceId)) ||
                    (ex != null && ex.getCustomerInfo() != null && ex.getCustomerInfo().isCustomer())) {
                tv_cdItem_text_name.setText(AppApplication.getInstance().getString(R.string.s_mine_item_service));
            } else {
                tv_cdItem_text_name.setText(message.getSenderNickname());
            }
        }
    }

    public final class ViewLeftAudioHolder extends BaseAudioHolder {
        private final ShapeTextView tv_cdItem_audio_name = findViewById(R.id.tv_cdItem_audio_name);


        public ViewLeftAudioHolder() {
            // The second argument is 0 for the left-side audio layout.
            super(R.layout.item_chat_desc_audio_l, 0);
        }

        @Override
        public void onBindSpecial(Message message, int position) {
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
            tv_cdItem_redPacket_name.setText(ex.getSenderNickname());

            RedPacketMsgBody redPacket = GsonUtils.fromJson(message.getCustomElem().getData(), RedPacketMsgBody.class);
        }
    }

}
