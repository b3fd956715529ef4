/*
 * Shows the details of one red packet opened from chat. start passes a ChatDescToReadPacketDesc
 * extra, and initData fetches the packet by its packetID. The result is sent by type (1, 2, 3, or
 * 4 and 6) to a method that fills the grabbed or not-grabbed header, and setDownData then fills
 * the count line and a fresh list adapter. The records reach that adapter only after two chained
 * requests: checkOnlineVersion sets an online flag on each record, and checkVip then copies vip
 * levels from a member lookup. Separately, per-user SharedPreferences counters decide whether to
 * show an explanation overlay on the header and then a second one on the current user's list row.
 * A guide overlay that is still showing postpones the explanation through isGuide and hasExplain.
 */
package com.gardera.daxin.ui_im.activity.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPUtils;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.flyjingfish.android_aop_core.annotations.SingleClick;
import com.hjq.bar.TitleBar;
import com.hjq.base.BaseActivity;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallbackProxy;
import com.hjq.http.listener.OnHttpListener;
import com.hjq.http.request.PostRequest;
import com.hjq.toast.Toaster;
import com.hjq.widget.layout.WrapRecyclerView;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppActivity;
import com.gardera.daxin.http.api_im.InitializeApi;
import com.gardera.daxin.http.api_im.group.GetMembersInfoApi;
import com.gardera.daxin.http.api_im.redPacket.RedPacketInfApi;
import com.gardera.daxin.http.glide.GlideApp;
import com.gardera.daxin.http.model.HttpData;
import com.gardera.daxin.http.model.ModelHelpers;
import com.gardera.daxin.manager.ChargeHintManager;
import com.gardera.daxin.ui_im.adapter.RedPacketDescAdapter;
import com.gardera.daxin.ui_im.bean.ChatDescToReadPacketDesc;
import com.gardera.daxin.ui_im.bean.MessageEvent;
import com.gardera.daxin.ui_im.logic.LoginLogic;
import com.gardera.daxin.utils.CurrencyFormatter;
import com.gardera.daxin.utils.LogUtil;
import com.gardera.daxin.widget.ExplainView;
import com.gardera.daxin.widget.GuideView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public final class RedPacketDescActivity extends AppActivity {
    /**
     * Extra key shared by start, which writes the serialized chat data, and initData, which reads
     * it back with getSerializable.
     */
    private static final String                 INTENT_KEY_IN_TYPE = "type";
    private              TitleBar               tb_redPacketDesc_titleBar;
    private              AppCompatImageView     iv_redPacketDesc_back;
    private              TextView               tv_desc_title;
    private              LinearLayout           ll_redPacketDesc_grab;
    private              AppCompatImageView     redPacketDesc_grab_avatar_iv;
    private              AppCompatTextView      redPacketDesc_grab_name_tv;
    private              AppCompatTextView      redPacketDesc_grab_type_tv;
    private              AppCompatTextView      redPacketDesc_grab_money_tv;
    private              AppCompatTextView      redPacketDesc_grab_tip_tv;
    private              AppCompatImageView     redPacketDesc_grab_face_iv;
    private              AppCompatTextView      redPacketDesc_grab_over_time;
    private              AppCompatTextView      redPacketDesc_no_grab_over_time;
    private              LinearLayout           ll_redPacketDesc_noGrab;
    private              AppCompatImageView     redPacketDesc_noGrab_avatar_iv;
    private              AppCompatTextView      redPacketDesc_noGrab_name_tv;
    private              AppCompatTextView      redPacketDesc_noGrab_type_tv;
    private              LinearLayout           ll_redPacketDesc_three_detail;
    private              AppCompatTextView      redPacketDesc_number_tv;
    private              WrapRecyclerView       rv_redPacketDesc;
    private              RelativeLayout         ll_redPacketDesc_exclusive;
    private              AppCompatImageView     iv_redPacketDesc_exclusive_avatar;
    private              AppCompatTextView      tv_redPacketDesc_exclusive_name;
    private              AppCompatTextView      tv_redPacketDesc_exclusive_time;
    private              AppCompatTextView      tv_redPacketDesc_exclusive_result;
    private              RedPacketDescAdapter   redPacketDescAdapter;
    private              AppCompatTextView      redPacketDesc_noGrab_landmine_tv;
    private              RelativeLayout         redPacketDesc_noGrab_landmine_rl;
    private              RelativeLayout         redPacketDesc_landmine_rl;
    private              AppCompatTextView      redPacketDesc_landmine_tv;
    // 记录当前是第几个红包
    private              int                    count              = 1;
    // 判断是否已经排弹
    private              int hasBomb = 0;
    // 引导是否正在显示
    private              boolean                isGuide            = false;
    // 引导显示期间是否有待显示的说明
    private              boolean                hasExplain         = false;
    /**
     * Non-null while the guide overlay is attached to the decor view. showRedGuide returns early
     * while it is set, and onSkip clears it.
     */
    private              GuideView              guideRedView;
    /**
     * Holds whichever explanation overlay is attached, either the header one or the list-row one.
     * showExplainView and showFinishView both refuse to attach another while it is set, and each
     * onNext nulls it.
     */
    private              ExplainView            explainView;

    /**
     * Read in initData. packetID selects the packet to fetch, and groupType (1 single chat, 2
     * group chat) chooses the title background and the type-4 label and title.
     */
    private ChatDescToReadPacketDesc chatDataForChatList;
    /**
     * Per-user preferences file named "sp_userid_" plus the logged-in user ID, so the guide and
     * explanation counters are kept apart for each account. It is null until initData assigns it,
     * which is why showRedGuide checks it.
     */
    private SPUtils          spUtils;

    /**
     * Counts the delayed retries in showFinishView. It is reset to 0 both on success and after
     * giving up, so a later call starts with the full allowance.
     */
    private int retryCount = 0; // 重试次数标记
    /**
     * With a 100 ms delay between tries, showFinishView makes at most six attempts: the first call
     * plus five retries, about 500 ms of waiting in all.
     */
    private static final int MAX_RETRY = 5;     // 最多重试次数

    /**
     * The chat data travels as an Intent extra, so ChatDescToReadPacketDesc must be Serializable
     * for initData's getSerializable read and cast to work.
     */
    public static void start(Context context, ChatDescToReadPacketDesc mChatDataForChatList) {
        Intent intent = new Intent(context, RedPacketDescActivity.class);
        intent.putExtra(INTENT_KEY_IN_TYPE, mChatDataForChatList);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_redpacket_desc;
    }

    @Override
    public void initData() {
        // The extra must be present: packetID is read from this object a few lines below, and
        // groupType is read later by the type-4 rendering.
        chatDataForChatList = (ChatDescToReadPacketDesc) getSerializable(INTENT_KEY_IN_TYPE);
        ChargeHintManager.getInstance(this).tryShowChargeHint("activity_red_detail");
        // Opens the per-user preferences before the counters below are read from it.
        spUtils = SPUtils.getInstance("sp_userid_" + LoginLogic.getUserID());
        // Defaults to 1 on first use. The stored value is only ever written back as count+1, so
        // visits step it 1, 2, 3 and so on, and initData checks it against 1, 5 and 10.
        count = spUtils.getInt("user_get_packet_no_bomb",1);
        // Defaults to 0. Only the value 1 selects the bomb path of the explanation, and finishing
        // that explanation writes 2, so the trigger does not fire again.
        hasBomb = spUtils.getInt("user_get_bomb",0);
        // Fetches the packet. HttpCallbackProxy forwards the callbacks to this activity, and only
        // a code of 200 with non-null data reaches the rendering in initData(Bean).
        EasyHttp.post(this)
                .api(new RedPacketInfApi().setPacketID(chatDataForChatList.packetID))
                .request(new HttpCallbackProxy<HttpData<RedPacketInfApi.Bean>>(this) {
                    @Override
                    public void onHttpFail(Throwable throwable) {
                        Toaster.b(R.string.s_cd_redDesc_fail);
                        throwable.printStackTrace();
                    }

                    @Override
                    public void onHttpSuccess(@NonNull HttpData<RedPacketInfApi.Bean> data) {
                        // Any other server code, or a missing body, shows the server's message
                        // instead of rendering, so the views keep their layout defaults.
                        if (data.getCode() == 200 && data.getData() != null) {
                            initData(data.getData());
                        }else {
                            Toaster.d(data.getMessage());
                        }
                    }
                });
    }

    @Override
    public void initView() {
        // Binds every view the network callbacks later write into. Rendering fills these fields,
        // so they must be bound before a response is handled.
        tb_redPacketDesc_titleBar = findViewById(R.id.tb_redPacketDesc_titleBar);
        iv_redPacketDesc_back = findViewById(R.id.iv_redPacketDesc_back);
        tv_desc_title = findViewById(R.id.tv_desc_title);
        ll_redPacketDesc_grab = findViewById(R.id.ll_redPacketDesc_grab);
        redPacketDesc_grab_avatar_iv = findViewById(R.id.redPacketDesc_grab_avatar_iv);
        redPacketDesc_grab_name_tv = findViewById(R.id.redPacketDesc_grab_name_tv);
        redPacketDesc_grab_type_tv = findViewById(R.id.redPacketDesc_grab_type_tv);
        redPacketDesc_grab_money_tv = findViewById(R.id.redPacketDesc_grab_money_tv);

        redPacketDesc_grab_tip_tv = findViewById(R.id.redPacketDesc_grab_tip_tv);
        redPacketDesc_grab_face_iv = findViewById(R.id.redPacketDesc_grab_face_iv);
        redPacketDesc_grab_over_time = findViewById(R.id.redPacketDesc_grab_over_time);
        redPacketDesc_no_grab_over_time = findViewById(R.id.redPacketDesc_no_grab_over_time);
        ll_redPacketDesc_noGrab = findViewById(R.id.ll_redPacketDesc_noGrab);
        redPacketDesc_noGrab_avatar_iv = findViewById(R.id.redPacketDesc_noGrab_avatar_iv);
        redPacketDesc_noGrab_name_tv = findViewById(R.id.redPacketDesc_noGrab_name_tv);
        redPacketDesc_noGrab_type_tv = findViewById(R.id.redPacketDesc_noGrab_type_tv);
        ll_redPacketDesc_three_detail = findViewById(R.id.ll_redPacketDesc_three_detail);
        redPacketDesc_number_tv = findViewById(R.id.redPacketDesc_number_tv);
        rv_redPacketDesc = findViewById(R.id.rv_redPacketDesc);
        ll_redPacketDesc_exclusive = findViewById(R.id.ll_redPacketDesc_exclusive);
        iv_redPacketDesc_exclusive_avatar = findViewById(R.id.iv_redPacketDesc_exclusive_avatar);
        tv_redPacketDesc_exclusive_name = findViewById(R.id.tv_redPacketDesc_exclusive_name);
        tv_redPacketDesc_exclusive_time = findViewById(R.id.tv_redPacketDesc_exclusive_time);
        tv_redPacketDesc_exclusive_result = findViewById(R.id.tv_redPacketDesc_exclusive_result);
        redPacketDesc_noGrab_landmine_tv = findViewById(R.id.redPacketDesc_noGrab_landmine_tv);
        redPacketDesc_noGrab_landmine_rl = findViewById(R.id.redPacketDesc_noGrab_landmine_rl);
        redPacketDesc_landmine_tv = findViewById(R.id.redPacketDesc_landmine_tv);
        redPacketDesc_landmine_rl = findViewById(R.id.redPacketDesc_landmine_rl);
        // Only the back arrow is routed to onClick, which finishes the activity.
        setOnClickListener(R.id.iv_redPacketDesc_back);
        // Paired with the unregister in onDestroy. EventBus requires the class to declare at least
        // one @Subscribe method, which updateStatus provides.
        EventBus.getDefault().register(this);
    }

    /**
     * Sends the packet to a renderer by type: 1, 2 and 3 each have their own method, and 4 and 6
     * share redPackt4. Any other type fills no views but still runs the explanation check below.
     */
    private void initData(RedPacketInfApi.Bean data) {
        if (data.getType() == 1) {
            redPack1(data);
        } else if (data.getType() == 2) {
            redPack2(data);
        } else if (data.getType() == 3) {
            redPack3(data);
        } else if (data.getType() == 4 || data.getType() == 6) {
            // Type = 4，炸雷
            redPackt4(data);
        }
        LoginLogic.getInitInfoBean();
        // The explanation shows only when the stored packet ID matches this packet, and either of
        // two conditions holds. The first is that count is 1, 5 or 10 and the no-bomb step equals
        // 3. The second is that hasBomb was 1 on entry and the stored bomb flag is still 1. For
        // example, with count 5, step 3 and a matching ID, the explanation shows and count is not
        // advanced here; showFinishView's onNext advances it instead. Otherwise count+1 is stored.
        // Passing false as isCommit makes SPUtils use apply, which writes asynchronously.
        if (spUtils.getInt("user_get_packet_id") == chatDataForChatList.packetID &&
                (((count == 1 || count == 5 || count == 10) && spUtils.getInt("user_get_packet_no_bomb_step") == 3)||(hasBomb==1 && spUtils.getInt("user_get_bomb")==1))) {
            // showExplainView may only set hasExplain, if the guide overlay is currently showing.
            showExplainView(data.getRecord());
        }else {
            spUtils.put("user_get_packet_no_bomb", count+1, false);
        }
    }

    /**
     * Type 1, labelled landmine by showRedPacket. A positive win amount selects the grabbed header
     * with amount, tip and face image; otherwise the not-grabbed header is used. Both show the
     * landmine count.
     */
    private void redPack1(RedPacketInfApi.Bean data) {
        tb_redPacketDesc_titleBar.setBackground(getDrawable(R.drawable.redpacket_desc_top_bg));
        if (data.getWinAmount() > 0) {
            ll_redPacketDesc_grab.setVisibility(View.VISIBLE);
            ll_redPacketDesc_noGrab.setVisibility(View.GONE);
            ll_redPacketDesc_three_detail.setVisibility(View.VISIBLE);
            ll_redPacketDesc_exclusive.setVisibility(View.GONE);
            GlideApp.with(getContext())
                    .load(data.getAvatorimg())
                    .placeholder(R.drawable.icon_default_avatar)
                    .error(R.drawable.icon_default_avatar)
                    .transform(new MultiTransformation<>(new CenterCrop(), new CircleCrop()))
                    .into(redPacketDesc_grab_avatar_iv);
            redPacketDesc_grab_name_tv.setText(data.getNickname());
            redPacketDesc_landmine_rl.setVisibility(View.VISIBLE);
            redPacketDesc_landmine_tv.setText(String.valueOf(data.getLandmineNum()));
            // For every state except 2, the over-time label is hidden and the formatted amount is
            // shown. In state 2 the over-time label keeps its layout visibility while the amount,
            // tip and face are hidden below.
            if (data.getState() != 2) {
                redPacketDesc_grab_over_time.setVisibility(View.GONE);
                redPacketDesc_grab_money_tv.setText(CurrencyFormatter.formatPhpAmount(data.getWinAmount(), true));
            }
            //0:已领完未中 1:已领完中金额 -1:未领完或未到时间
            switch (data.getState()) {
                // INVISIBLE rather than GONE keeps the tip and face space reserved, so the header
                // does not shift when a result arrives later.
                case -1: {
                    redPacketDesc_grab_tip_tv.setVisibility(View.INVISIBLE);
                    redPacketDesc_grab_face_iv.setVisibility(View.INVISIBLE);
                    break;
                }
                case 0: {
                    redPacketDesc_grab_tip_tv.setVisibility(View.VISIBLE);
                    redPacketDesc_grab_face_iv.setVisibility(View.VISIBLE);
                    redPacketDesc_grab_tip_tv.setText(R.string.s_cd_redDesc_landmine_noWin);
                    redPacketDesc_grab_face_iv.setImageResource(R.drawable.redpacket_desc_smile);
                    break;
                }
                case 1: {
                    redPacketDesc_grab_tip_tv.setVisibility(View.VISIBLE);
                    redPacketDesc_grab_face_iv.setVisibility(View.VISIBLE);
                    redPacketDesc_grab_tip_tv.setText(R.string.s_cd_redDesc_landmine_win);
                    redPacketDesc_grab_face_iv.setImageResource(R.drawable.redpacket_desc_giddy);
                    break;
                }
                case 2: {
                    redPacketDesc_grab_money_tv.setVisibility(View.GONE);
                    redPacketDesc_grab_tip_tv.setVisibility(View.GONE);
                    redPacketDesc_grab_face_iv.setVisibility(View.GONE);
                    break;
                }
                // Any other state leaves the tip and face as they were laid out.
                default: {
                }
            }
        } else {
            // No win amount: only the not-grabbed header is filled, with no amount, tip or face to
            // manage.
            ll_redPacketDesc_grab.setVisibility(View.GONE);
            ll_redPacketDesc_noGrab.setVisibility(View.VISIBLE);
            ll_redPacketDesc_three_detail.setVisibility(View.VISIBLE);
            ll_redPacketDesc_exclusive.setVisibility(View.GONE);
            GlideApp.with(getContext())
                    .load(data.getAvatorimg())
                    .placeholder(R.drawable.icon_default_avatar)
                    .error(R.drawable.icon_default_avatar)
                    .transform(new MultiTransformation<>(new CenterCrop(), new CircleCrop()))
                    .into(redPacketDesc_noGrab_avatar_iv);
            redPacketDesc_noGrab_name_tv.setText(data.getNickname());
            redPacketDesc_noGrab_landmine_rl.setVisibility(View.VISIBLE);
            redPacketDesc_noGrab_landmine_tv.setText(String.valueOf(data.getLandmineNum()));
        }
        showRedPacket(data);
        setDownData(data);
    }

    /**
     * Type 2 follows the same steps as redPack1 but shows no landmine rows. State -1 shows a
     * pending-result text with the unknown face rather than hiding them, and the face images for
     * states 0 and 1 are the reverse of redPack1's (giddy for 0, smile for 1).
     */
    private void redPack2(RedPacketInfApi.Bean data) {
        tb_redPacketDesc_titleBar.setBackground(getDrawable(R.drawable.redpacket_desc_top_bg));
        if (data.getWinAmount() > 0) {
            ll_redPacketDesc_grab.setVisibility(View.VISIBLE);
            ll_redPacketDesc_noGrab.setVisibility(View.GONE);
            ll_redPacketDesc_three_detail.setVisibility(View.VISIBLE);
            ll_redPacketDesc_exclusive.setVisibility(View.GONE);
            GlideApp.with(getContext())
                    .load(data.getAvatorimg())
                    .placeholder(R.drawable.icon_default_avatar)
                    .error(R.drawable.icon_default_avatar)
                    .transform(new MultiTransformation<>(new CenterCrop(), new CircleCrop()))
                    .into(redPacketDesc_grab_avatar_iv);
            redPacketDesc_grab_name_tv.setText(data.getNickname());
            if (data.getState() != 2) {
                redPacketDesc_grab_over_time.setVisibility(View.GONE);
                redPacketDesc_grab_money_tv.setText(CurrencyFormatter.formatPhpAmount(data.getWinAmount(), true));
            }
            //0:已领完未中 1:已领完中金额 -1:未领完或未到时间
            switch (data.getState()) {
                case -1: {
                    redPacketDesc_grab_tip_tv.setVisibility(View.VISIBLE);
                    redPacketDesc_grab_face_iv.setVisibility(View.VISIBLE);
                    redPacketDesc_grab_tip_tv.setText(R.string.s_cd_redDesc_size_result);
                    redPacketDesc_grab_face_iv.setImageResource(R.drawable.redpacket_desc_unknown);
                    break;
                }
                case 0: {
                    redPacketDesc_grab_tip_tv.setVisibility(View.VISIBLE);
                    redPacketDesc_grab_face_iv.setVisibility(View.VISIBLE);
                    redPacketDesc_grab_tip_tv.setText(R.string.s_cd_redDesc_size_noWin);
                    redPacketDesc_grab_face_iv.setImageResource(R.drawable.redpacket_desc_giddy);
                    break;
                }
                case 1: {
                    redPacketDesc_grab_tip_tv.setVisibility(View.VISIBLE);
                    redPacketDesc_grab_face_iv.setVisibility(View.VISIBLE);
                    redPacketDesc_grab_tip_tv.setText(R.string.s_cd_redDesc_size_win);
                    redPacketDesc_grab_face_iv.setImageResource(R.drawable.redpacket_desc_smile);
                    break;
                }
                case 2: {
                    redPacketDesc_grab_money_tv.setVisibility(View.GONE);
                    redPacketDesc_grab_tip_tv.setVisibility(View.GONE);
                    redPacketDesc_grab_face_iv.setVisibility(View.GONE);
                    break;
                }
                default:
            }
        } else {
            ll_redPacketDesc_grab.setVisibility(View.GONE);
            ll_redPacketDesc_noGrab.setVisibility(View.VISIBLE);
            ll_redPacketDesc_three_detail.setVisibility(View.VISIBLE);
            ll_redPacketDesc_exclusive.setVisibility(View.GONE);
            GlideApp.with(getContext())
                    .load(data.getAvatorimg())
                    .placeholder(R.drawable.icon_default_avatar)
                    .error(R.drawable.icon_default_avatar)
                    .transform(new MultiTransformation<>(new CenterCrop(), new CircleCrop()))
                    .into(redPacketDesc_noGrab_avatar_iv);
            redPacketDesc_noGrab_name_tv.setText(data.getNickname());
        }
        showRedPacket(data);
        setDownData(data);
    }

    /**
     * Type 3 always uses the grabbed header with the private-chat background, whatever the win
     * amount. State 2 hides amount, tip and face. Otherwise, a positive win amount shows the
     * amount with the exclusive tip and no face. A zero amount outside state 2 leaves those views
     * as laid out.
     */
    private void redPack3(RedPacketInfApi.Bean data) {
        tb_redPacketDesc_titleBar.setBackground(getDrawable(R.drawable.redpacket_desc_private_top_bg));
        ll_redPacketDesc_grab.setVisibility(View.VISIBLE);
        ll_redPacketDesc_noGrab.setVisibility(View.GONE);
        ll_redPacketDesc_three_detail.setVisibility(View.VISIBLE);
        ll_redPacketDesc_exclusive.setVisibility(View.GONE);
        GlideApp.with(getContext())
                .load(data.getAvatorimg())
                .placeholder(R.drawable.icon_default_avatar)
                .error(R.drawable.icon_default_avatar)
                .transform(new MultiTransformation<>(new CenterCrop(), new CircleCrop()))
                .into(redPacketDesc_grab_avatar_iv);
        redPacketDesc_grab_name_tv.setText(data.getNickname());
        //0:已领完未中 1:已领完中金额 -1:未领完或未到时间
        if (data.getState() == 2) {
            redPacketDesc_grab_money_tv.setVisibility(View.GONE);
            redPacketDesc_grab_tip_tv.setVisibility(View.GONE);
            redPacketDesc_grab_face_iv.setVisibility(View.GONE);
        } else if (data.getWinAmount() > 0) {
            redPacketDesc_grab_over_time.setVisibility(View.GONE);
            redPacketDesc_grab_money_tv.setText(CurrencyFormatter.formatPhpAmount(data.getWinAmount(), true));
            redPacketDesc_grab_tip_tv.setVisibility(View.VISIBLE);
            redPacketDesc_grab_face_iv.setVisibility(View.GONE);
            redPacketDesc_grab_tip_tv.setText(R.string.s_cd_redWars_exclusive_tip);
        }
        showRedPacket(data);
        setDownData(data);
    }

    /**
     * Types 4 and 6. The background follows groupType, and the title text is replaced only in
     * group chat (groupType 2), chosen by type. The amount comes from the first record rather than
     * the packet's win amount. An empty or null record list outside state 2 leaves the amount, tip
     * and face as laid out.
     */
    private void redPackt4(RedPacketInfApi.Bean data) {
        // groupType ，1是单聊，2是群聊
        if (chatDataForChatList.groupType == 1) {
            tb_redPacketDesc_titleBar.setBackground(getDrawable(R.drawable.redpacket_desc_private_top_bg));
        } else {
            tb_redPacketDesc_titleBar.setBackground(getDrawable(R.drawable.redpacket_desc_top_bg));
        }
        if (chatDataForChatList.groupType == 2) {
            if (data.getType() == 4) {
                tv_desc_title.setText(getString(R.string.s_cd_redWars_tip_bomb_title));
            } else if (data.getType() == 6) {
                tv_desc_title.setText(getString(R.string.s_cd_redWars_tip_dice_title));
            }
        }
        ll_redPacketDesc_grab.setVisibility(View.VISIBLE);
        ll_redPacketDesc_noGrab.setVisibility(View.GONE);
        ll_redPacketDesc_three_detail.setVisibility(View.VISIBLE);
        ll_redPacketDesc_exclusive.setVisibility(View.GONE);
        GlideApp.with(getContext())
                .load(data.getAvatorimg())
                .placeholder(R.drawable.icon_default_avatar)
                .error(R.drawable.icon_default_avatar)
                .transform(new MultiTransformation<>(new CenterCrop(), new CircleCrop()))
                .into(redPacketDesc_grab_avatar_iv);
        redPacketDesc_grab_name_tv.setText(data.getNickname());
        //0:已领完未中 1:已领完中金额 -1:未领完或未到时间
        if (data.getState() == 2) {
            redPacketDesc_grab_money_tv.setVisibility(View.GONE);
            redPacketDesc_grab_tip_tv.setVisibility(View.GONE);
            redPacketDesc_grab_face_iv.setVisibility(View.GONE);
        } else if (data.getRecord() != null && !data.getRecord().isEmpty()) {
            // Takes element 0 in the order the server returned the records.
            redPacketDesc_grab_money_tv.setText(CurrencyFormatter.formatPhpAmount(data.getRecord().get(0).getAmount(), true));
            redPacketDesc_grab_over_time.setVisibility(View.GONE);
            redPacketDesc_grab_tip_tv.setVisibility(View.VISIBLE);
            redPacketDesc_grab_face_iv.setVisibility(View.GONE);
            redPacketDesc_grab_tip_tv.setText(R.string.s_cd_redWars_hint);
        }
        showRedPacket(data);
        setDownData(data);
    }

    /**
     * Builds the claimed-count line from noRemainCount and totalCount; for example, 3 and 10 are
     * formatted into the count string. It then installs a new empty adapter for this packet type.
     * The list data is filled in later by checkVip, which reuses this adapter field.
     */
    private void setDownData(RedPacketInfApi.Bean data) {
        String status = "";
        String num = "";
        String numTip = String.format(getString(R.string.s_cd_redDesc_num_tip), String.valueOf(data.getNoRemainCount()), String.valueOf(data.getTotalCount()));
        // In state 2 the time-over message plus a space is put in front of the count.
        // setLastOccurrenceSpan colours the message red and sets the text on the count view
        // itself.
        if (data.getState() == 2) {
            status = getString(R.string.s_cd_redWars_time_over_message) + " ";
            SpannableString spannableString = new SpannableString(status + numTip);
            setLastOccurrenceSpan(spannableString, status + numTip, getString(R.string.s_cd_redWars_time_over_message), getColor(R.color.im_textColor_E93838));
        } else {
            num = numTip;
            redPacketDesc_number_tv.setText(num);
        }
        // The adapter is created before the record requests start, because checkVip's success
        // callback calls setData on this field.
        redPacketDescAdapter = new RedPacketDescAdapter(this,data.getType());
        redPacketDescAdapter.setLandNumber(String.valueOf(data.getLandmineNum()));
        rv_redPacketDesc.setAdapter(redPacketDescAdapter);
        // With no records, the two lookup requests are skipped and the list stays empty.
        if (data.getRecord() != null && !data.getRecord().isEmpty()) {
            checkOnlineVersion(data.getRecord());
        }
    }

    /**
     * Runs the init request built by ModelHelpers.applyInitApi. On a 200 response it marks every
     * record as online-version exactly when the returned status is 1, then moves on to the VIP
     * lookup. On failure, or on a non-200 code, checkVip is never reached, so the records never
     * reach the adapter.
     */
    private void checkOnlineVersion(List<RedPacketInfApi.RedPacketRecord> list) {
        ((PostRequest) ModelHelpers.applyInitApi(EasyHttp.post((BaseActivity) this.getContext())))
                .request(new OnHttpListener<HttpData<InitializeApi.Bean>>() {
                    @Override
                    public void onHttpFail(Throwable throwable) {
                        throwable.printStackTrace();
                    }

                    @Override
                    public void onHttpSuccess(@NonNull HttpData<InitializeApi.Bean> data) {
                        if (data.getCode() == 200 && data.getData() != null) {
                            for (RedPacketInfApi.RedPacketRecord record : list) {
                                record.setOnlineVersion(data.getData().getStatus() == 1);
                            }
                            // 获取Vip信息
                            checkVip(list);
                        }
                    }
                });
    }

    /**
     * Collects the user IDs in record order, keeping duplicates, and asks for member info in one
     * request. The VIP results are merged into the same record objects before they are handed to
     * the adapter.
     */
    private void checkVip(List<RedPacketInfApi.RedPacketRecord> list) {
        List<Integer> uid = new ArrayList<>();
        for (RedPacketInfApi.RedPacketRecord item : list) {
            uid.add(item.getUserID());
        }
        EasyHttp.post(this)
                .api(new GetMembersInfoApi().setUserIDs(uid))
                .request(new HttpCallbackProxy<HttpData<List<GetMembersInfoApi.Bean>>>(this) {

                    @Override
                    public void onHttpFail(Throwable throwable) {
                        super.onHttpFail(throwable);
                        throwable.printStackTrace();
                    }

                    // List.forEach and Consumer are Java 8 APIs available on Android from API 24,
                    // hence the RequiresApi(N) marker on this callback.
                    @RequiresApi(api = Build.VERSION_CODES.N)
                    @Override
                    public void onHttpSuccess(@NonNull HttpData<List<GetMembersInfoApi.Bean>> data) {
                        LogUtil.e(LogUtil.IM, GsonUtils.toJson(data));
                        if (data.getCode() == 200 && data.getData() != null) {
                            // An empty member list means setData is never called, so the list view
                            // stays empty.
                            if (!data.getData().isEmpty()) {
                                List<GetMembersInfoApi.Bean> data1 = data.getData();
                                // Maps each user ID to its vip and originalVip. If the response
                                // repeats a user, the later entry overwrites the earlier one.
                                HashMap<Integer, Integer> vipMap = new HashMap<>();
                                HashMap<Integer, Integer> originalVipMap = new HashMap<>();
                                for (GetMembersInfoApi.Bean bean : data1) {
                                    vipMap.put(bean.getUserID(), bean.getVip());
                                    originalVipMap.put(bean.getUserID(), bean.getOriginalVip());
                                }

                                class ApplyVipInfo implements Consumer<RedPacketInfApi.RedPacketRecord> {

                                    @Override
                                    public void accept(RedPacketInfApi.RedPacketRecord v) {
                                        // Records whose user is missing from the response get 0.
                                        // For example, a record for user 7 with no returned entry
                                        // ends with vip 0 and originalVip 0.
                                        v.setVip(vipMap.get(v.getUserID()) == null ? 0 : vipMap.get(v.getUserID()));
                                        v.setOriginalVip(originalVipMap.get(v.getUserID()) != null ? originalVipMap.get(v.getUserID()) : 0);
                                    }
                                }
                                list.forEach(new ApplyVipInfo());
                                // Passes the same list object that was marked in
                                // checkOnlineVersion, now carrying both the online flag and the
                                // VIP levels.
                                redPacketDescAdapter.setData(list);
                            }

                        }else {
                            toast(data.getMessage());
                        }
                    }
                });
    }

    /**
     * Colours only the last literal match of substring in text, then sets the spannable on the
     * count view. Pattern.quote makes regex symbols in the message match literally. For example,
     * text "Over Over 3/10" with substring "Over" matches at 0–4 and 5–9, so only 5–9 is coloured.
     */
    private void setLastOccurrenceSpan(SpannableString spannableString, String text, String substring, int color) {
        // An empty substring returns before setText, so the count view keeps its previous text in
        // that case.
        if (TextUtils.isEmpty(substring)) return;

        Pattern pattern = Pattern.compile(Pattern.quote(substring));
        Matcher matcher = pattern.matcher(text);

        int lastStart = -1;
        int lastEnd = -1;

        // 遍历所有匹配，记录最后一个的位置
        while (matcher.find()) {
            lastStart = matcher.start();
            lastEnd = matcher.end();
        }

        // 如果找到了，设置 Span
        if (lastStart >= 0 && lastEnd > lastStart) {
            spannableString.setSpan(new ForegroundColorSpan(color),
                    lastStart, lastEnd,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // 最后再设置给 TextView
        redPacketDesc_number_tv.setText(spannableString);
    }

    /**
     * 显示红包抢夺列表第一条新手教程（引导打开红包抢夺列表）
     */
    public void showRedGuide(List<RedPacketInfApi.RedPacketRecord> mNetDataList) {
        // Prevents stacking a second guide overlay while one is attached.
        if (guideRedView != null) {
            LogUtil.e("GuideView", "guideView已经存在");
            return;
        }
        // spUtils is null if this runs before initData, so the preference writes are skipped.
        if (spUtils != null) {
            spUtils.put("need_guide", false, false);
            spUtils.put("need_guide_step", 6, false);
        }

        // While isGuide is true, showExplainView only records hasExplain, so the two overlays
        // never appear together.
        isGuide = true;
        guideRedView = new GuideView(getActivity(), ll_redPacketDesc_grab);
        guideRedView.setHintText(getString(R.string.s_guide_red_list))
                .setNextText(getString(R.string.s_guide_Done))
                .showNextButton(true)    // 显示"下一步"按钮
                .setShowFingerOnButton(false)
                .setSkipHide(true)
                .setOnGuideListener(new GuideView.OnGuideListener() {
                    @Override
                    public void onNext() {
                        LogUtil.e("GuideView", "点击了下一步");
                        // 点击"下一步"按钮时的回调，和onSkip处理相同
                        onSkip();
                    }

                    @Override
                    public void onSkip() {
                        LogUtil.e("GuideView", "点击了跳过");
                        // 跳过引导
                        guideRedView.dismiss();
                        guideRedView = null;
                        isGuide = false;
                        if (spUtils != null) {
                            spUtils.put("need_guide", false, false);
                            spUtils.put("need_guide_step", 6, false);
                        }
                        if (hasExplain) {
                            showExplainView(mNetDataList);
                            // Cleared after showing, so a later skip does not show the explanation
                            // a second time.
                            hasExplain = false;
                        }
                    }

                    @Override
                    public void onTargetClick() {
                        LogUtil.e("GuideView", "点击了高亮区域");
                        // 点击高亮区域
                        onSkip();  // 直接关闭引导
                    }
                });

// 添加到Activity
        ViewGroup decorView = (ViewGroup) getActivity().getWindow().getDecorView();
        // Adding to the decor view draws the overlay above the whole window content, including the
        // title bar.
        decorView.addView(guideRedView);
        LogUtil.d("GuideView", "GuideView已添加，child count: " + decorView.getChildCount());
    }

    /**
     * Attaches the header explanation, with text chosen by hasBomb. Its onNext stores progress so
     * the initData trigger no longer matches, then continues to the list-row explanation with the
     * same records.
     */
    private void showExplainView(List<RedPacketInfApi.RedPacketRecord> record) {
        if (isGuide) {
            LogUtil.e("explainView", "guideRedView在弹出，等候");
            // 引导显示中，等引导关闭后再显示
            hasExplain = true;
            return;
        }
        // Prevents stacking a second explanation overlay.
        if (explainView != null) {
            LogUtil.e("explainView", "explainView已经存在");
            return;
        }
        explainView = new ExplainView(getActivity(), ll_redPacketDesc_grab);
        String resultHint = hasBomb==1?getString(R.string.s_explain_result_bomb):getString(R.string.s_explain_result_no_bomb);
        explainView.setHintText(resultHint)
                .setOnGuideListener(new ExplainView.OnGuideListener() {
                    @Override
                    public void onNext() {
                        // explainView must be nulled before showFinishView runs, because that
                        // method returns early while an overlay is recorded.
                        explainView.dismiss();
                        explainView = null;
                        // The bomb path writes 2, and the no-bomb path moves the step from 3 to 4.
                        // Either write makes the matching condition in initData fail on the next
                        // visit.
                        if (hasBomb == 1){
                            spUtils.put("user_get_bomb", 2, false);
                        }else {
                            spUtils.put("user_get_packet_no_bomb_step", 4, false);
                        }

                        showFinishView(record);
                    }

                    @Override
                    public void onTargetClick() {
                        onNext();
                    }
                });
// 添加到Activity
        ViewGroup decorView = (ViewGroup) getActivity().getWindow().getDecorView();
        decorView.addView(explainView);
    }

    /**
     * Points the second explanation at the current user's row, or at row 0 if the user has no
     * record. Rows may not be laid out yet, because the adapter is filled only after two requests,
     * so it retries every 100 ms until MAX_RETRY.
     */
    private void showFinishView(List<RedPacketInfApi.RedPacketRecord> record) {
        if (explainView != null) {
            LogUtil.e("explainView", "explainView已经存在");
            return;
        }
        if (record == null || record.isEmpty()) return;

        int index = 0;
        for (int i = 0; i < record.size(); i++) {
            // getUserID returns a String, so the record's int ID is converted before comparing;
            // for example, user 1024 becomes "1024".
            if (LoginLogic.getUserID().equals(String.valueOf(record.get(i).getUserID()))){
                index = i;
                break;
            }
        }


        // Without a layout manager, no row view can be located.
        if (rv_redPacketDesc.getLayoutManager() == null) return;

        // findViewByPosition returns null for a position that is not currently laid out, whether
        // the data has not arrived yet or the row is off screen.
        View firstItem = rv_redPacketDesc.getLayoutManager().findViewByPosition(index);
        if (firstItem == null) {
            // 条目还未布局，延迟后重试
            StringBuilder builder = new StringBuilder("找不到firstItem，重试次数：");
            ModelHelpers.appendAndLog(retryCount, LogUtil.IM, builder);
            if (retryCount < MAX_RETRY) {
                retryCount++;
                // Runs again on the main thread after 100 ms, capturing the same record list.
                rv_redPacketDesc.postDelayed(() -> showFinishView(record), 100);
            } else {
                LogUtil.e(LogUtil.IM, "重试超时，放弃显示引导");
                retryCount = 0;
            }
        }else {
            retryCount = 0;
            // 成功找到，执行正常逻辑
            View protectView = firstItem.findViewById(R.id.rl_item_content);
            // 检查protectView是否有效
            if (protectView == null) {
                LogUtil.e("GuideView", "目标View为null");
                return;
            }
            // The second overlay is anchored to the row, with the hint and button text chosen by
            // hasBomb.
            explainView = new ExplainView(getActivity(), protectView);
            String result = "";
            String btnText = "";
            if (hasBomb == 1){
                result = getString(R.string.s_explain_result_bomb2);
                btnText = getString(R.string.s_explain_next_bomb);
            }else {
                result = getString(R.string.s_explain_result_no_bomb2);
                btnText = getString(R.string.s_explain_next_no_bomb);
            }
            explainView.setHintText(result)
                    .setNextText(btnText)
                    .setOnGuideListener(new ExplainView.OnGuideListener() {
                        @Override
                        public void onNext() {
                            explainView.dismiss();
                            explainView = null;
                            // The two writes go to the same key, so the stored bomb flag ends as
                            // 2.
                            if (hasBomb == 1){
                                spUtils.put("user_get_bomb", 4, false);
                                spUtils.put("user_get_bomb", 2, false);
                            }else {
                                // Records the final no-bomb step and advances the visit counter;
                                // for example, count 5 is stored as 6, which does not match 1, 5
                                // or 10 on the next visit.
                                spUtils.put("user_get_packet_no_bomb_step", 6, false);
                                spUtils.put("user_get_packet_no_bomb", count+1, false);
                            }
                        }

                        @Override
                        public void onTargetClick() {
                            onNext();
                        }
                    });
// 添加到Activity
            ViewGroup decorView = (ViewGroup) getActivity().getWindow().getDecorView();
            decorView.addView(explainView);
        }
    }

    /**
     * Writes the type label into both the grabbed and the not-grabbed header, so it is correct
     * whichever one is visible. Type 4 uses the exclusive label in single chat (groupType 1) and
     * the bomb-list label otherwise. Types other than 1, 2, 3, 4 and 6 leave the labels unchanged.
     */
    private void showRedPacket(RedPacketInfApi.Bean data) {
        switch (data.getType()) {
            case 1:
                redPacketDesc_grab_type_tv.setText(R.string.s_cd_redWars_type_landmine);
                redPacketDesc_noGrab_type_tv.setText(R.string.s_cd_redWars_type_landmine);
                break;
            case 2:
                redPacketDesc_grab_type_tv.setText(R.string.s_cd_redWars_type_lucky);
                redPacketDesc_noGrab_type_tv.setText(R.string.s_cd_redWars_type_lucky);
                break;
            case 3:
                redPacketDesc_grab_type_tv.setText(R.string.s_cd_redWars_type_size);
                redPacketDesc_noGrab_type_tv.setText(R.string.s_cd_redWars_type_size);
                break;
            case 4:
                if (chatDataForChatList.groupType == 1) {
                    redPacketDesc_grab_type_tv.setText(R.string.s_cd_redWars_type_exclusive);
                    redPacketDesc_noGrab_type_tv.setText(R.string.s_cd_redWars_type_exclusive);
                } else {
                    redPacketDesc_grab_type_tv.setText(R.string.s_cd_redWars_tip_bomb_list);
                    redPacketDesc_noGrab_type_tv.setText(R.string.s_cd_redWars_tip_bomb_list);
                }
                break;
            case 6:
                redPacketDesc_grab_type_tv.setText(R.string.s_cd_redWars_tip_dice_list);
                redPacketDesc_noGrab_type_tv.setText(R.string.s_cd_redWars_tip_dice_list);
                break;
            default:
                break;
        }
    }

    /**
     * The SingleClick AOP annotation with 1000 drops repeated taps within that interval, so a
     * double tap does not call finish twice.
     */
    @SingleClick(1000)
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_redPacketDesc_back) {
            finish();
        }
    }

    /**
     * Title bar right and title taps do nothing on this screen.
     */
    @Override
    public void onRightClick(TitleBar titleBar) {

    }

    @Override
    public void onTitleClick(TitleBar titleBar) {

    }

    /**
     * Unregisters the EventBus subscription made in initView, so the bus no longer holds this
     * destroyed activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void updateStatus(MessageEvent event) {

    }



}
