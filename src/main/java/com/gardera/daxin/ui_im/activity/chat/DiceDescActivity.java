/*
 * Shows a dice red packet's details: the avatar, nickname and amount from the packet info, the
 * three dice faces with their sum when they apply, a no-remain-of-total count, and a list of
 * records tagged with an online-version flag and VIP levels. Data moves through chained requests.
 * initData loads the packet info. setDownData fills the count and attaches a fresh adapter.
 * checkOnlineVersion marks each record, and checkVip fetches member VIP data before handing the
 * records to the adapter. The adapter field is shared state, and setDownData assigns it before it
 * starts the chain that later reads it.
 */
package com.gardera.daxin.ui_im.activity.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.blankj.utilcode.util.GsonUtils;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.flyjingfish.android_aop_annotation.aop_anno.AopKeep;
import com.flyjingfish.android_aop_core.annotations.SingleClick;
import com.hjq.bar.TitleBar;
import com.hjq.base.BaseActivity;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallbackProxy;
import com.hjq.http.listener.OnHttpListener;
import com.hjq.toast.Toaster;
import com.hjq.widget.layout.WrapRecyclerView;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppActivity;
import com.gardera.daxin.http.api_im.InitializeApi;
import com.gardera.daxin.http.api_im.group.GetMembersInfoApi;
import com.gardera.daxin.http.api_im.redPacket.RedPacketInfApi;
import com.gardera.daxin.http.glide.GlideApp;
import com.gardera.daxin.http.model.HttpData;
import com.gardera.daxin.manager.ChargeHintManager;
import com.gardera.daxin.ui_im.adapter.DiceDescAdapter;
import com.gardera.daxin.ui_im.bean.ChatDescToReadPacketDesc;
import com.gardera.daxin.ui_im.bean.MessageEvent;
import com.gardera.daxin.ui_im.logic.LoginLogic;
import com.gardera.daxin.utils.CurrencyFormatter;
import com.gardera.daxin.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * IM 红包详情  骰子的
 */
public final class DiceDescActivity extends AppActivity {



    /**
     * Extra key shared by start() and initData(); both must use the same key for the packet data
     * to reach the page.
     */
    private static final String INTENT_KEY_IN_TYPE = "type";

    /**
     * Packet data read from the launching intent in initData; its packetID selects which packet
     * the first request loads.
     */
    private ChatDescToReadPacketDesc chatDataForChatList;

    private WrapRecyclerView rv_redPacketDesc;
    private AppCompatImageView redPacketDesc_grab_avatar_iv, iv_redPacketDesc_exclusive_avatar;
    private AppCompatTextView redPacketDesc_grab_name_tv, redPacketDesc_grab_over_time;
    private TextView tv_points_result, tv_red_packet_amount;
    private ImageView iv_dice_result1, iv_dice_result2, iv_dice_result3;
    private AppCompatTextView tv_redPacketDesc_exclusive_name, tv_redPacketDesc_exclusive_time, tv_redPacketDesc_exclusive_result, redPacketDesc_number_tv;
    private RelativeLayout ll_redPacketDesc_exclusive;

    private AppCompatImageView iv_redPacketDesc_back;

    /**
     * Recreated by each setDownData call and filled later by checkVip once VIP data arrives; until
     * then the list stays empty.
     */
    private DiceDescAdapter redPacketDescAdapter;

    private TitleBar tb_redPacketDesc_titleBar;

    /**
     * Stores data as an extra under INTENT_KEY_IN_TYPE. initData reads it back by casting the
     * serializable extra, so the object passed here must survive that cast.
     */
    public static void start(Context context, ChatDescToReadPacketDesc data) {
        Intent intent = new Intent(context, DiceDescActivity.class);
        intent.putExtra(INTENT_KEY_IN_TYPE, data);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_dice_packet_desc;
    }

    @Override
    public void initView() {

        tb_redPacketDesc_titleBar = findViewById(R.id.tb_redPacketDesc_titleBar);
        iv_redPacketDesc_back = findViewById(R.id.iv_redPacketDesc_back);

        tv_red_packet_amount = findViewById(R.id.tv_red_packet_amount);

        redPacketDesc_grab_avatar_iv = findViewById(R.id.redPacketDesc_grab_avatar_iv);
        redPacketDesc_grab_name_tv = findViewById(R.id.redPacketDesc_grab_name_tv);
        tv_points_result = findViewById(R.id.tv_points_result);
        iv_dice_result1 = findViewById(R.id.iv_dice_result1);
        iv_dice_result2 = findViewById(R.id.iv_dice_result2);
        iv_dice_result3 = findViewById(R.id.iv_dice_result3);
        redPacketDesc_grab_over_time = findViewById(R.id.redPacketDesc_grab_over_time);

        redPacketDesc_number_tv = findViewById(R.id.redPacketDesc_number_tv);

        rv_redPacketDesc = findViewById(R.id.rv_redPacketDesc);
        ll_redPacketDesc_exclusive = findViewById(R.id.ll_redPacketDesc_exclusive);

        iv_redPacketDesc_exclusive_avatar = findViewById(R.id.iv_redPacketDesc_exclusive_avatar);
        tv_redPacketDesc_exclusive_name = findViewById(R.id.tv_redPacketDesc_exclusive_name);
        tv_redPacketDesc_exclusive_time = findViewById(R.id.tv_redPacketDesc_exclusive_time);
        tv_redPacketDesc_exclusive_result = findViewById(R.id.tv_redPacketDesc_exclusive_result);


        // Only the back icon gets a click listener; its clicks reach onClick below.
        setOnClickListener(R.id.iv_redPacketDesc_back);

        // Registered here and unregistered in onDestroy. The pair must stay balanced so the bus
        // holds no reference to a destroyed activity.
        EventBus.getDefault().register(this);

    }

    @Override
    public void initData() {

        // Cast back from the extra written by start(). The request below reads packetID from it
        // right away, so the page must be opened with packet data.
        chatDataForChatList = (ChatDescToReadPacketDesc) getSerializable(INTENT_KEY_IN_TYPE);
        ChargeHintManager.getInstance(this).tryShowChargeHint("activity_red_detail");
        EasyHttp.post(this)
                .api(new RedPacketInfApi().setPacketID(chatDataForChatList.packetID))
                .request(new HttpCallbackProxy<HttpData<RedPacketInfApi.Bean>>(this) {
                    @Override
                    public void onHttpFail(@NonNull Throwable e) {
                        Toaster.b(R.string.s_cd_redDesc_fail);
                    }

                    @Override
                    public void onHttpSuccess(@NonNull HttpData<RedPacketInfApi.Bean> result) {
                        // On a usable result, every path below calls setDownData exactly once.
                        // Branches that call it early then return, and the rest fall through to
                        // the call after the if-else.
                        if (result.getCode() == 200 && result.getData() != null) {
                            RedPacketInfApi.Bean data = result.getData();
                            // The exclusive-packet block is hidden on every successful load.
                            ll_redPacketDesc_exclusive.setVisibility(View.GONE);
                            // Stays empty when the server sends no dice string, and setDiceResult
                            // then leaves the dice views untouched.
                            List<Integer> dicePoints = new ArrayList<>();
                            if (!TextUtils.isEmpty(data.getDicePoints()))
                                dicePoints = CurrencyFormatter.parseAmountList(data.getDicePoints());
                            GlideApp.with(getContext())
                                    .load(data.getAvatorimg())
                                    .placeholder(R.drawable.icon_default_avatar)
                                    .error(R.drawable.icon_default_avatar)
                                    .transform(new MultiTransformation<>(new CenterCrop(), new CircleCrop()))
                                    .into(redPacketDesc_grab_avatar_iv);

                            redPacketDesc_grab_name_tv.setText(data.getNickname());
                            tv_red_packet_amount.setText(CurrencyFormatter.formatPhpAmount(data.getAmount(), false));
                            // With state 2, dice are shown only when the logged-in user has a
                            // record whose state is not -1. With any other state, dice are shown
                            // when a win amount is present and at least one record's state is not
                            // -1.
                            if (data.getState() != 2) {
                                redPacketDesc_grab_over_time.setVisibility(View.GONE);
                                // A win amount of exactly -1.0 skips the dice and the record scan
                                // and goes straight to setDownData at the end.
                                if (data.getWinAmount() != -1.0f) {
                                    if (data.getRecord() != null && !data.getRecord().isEmpty()) {
                                        boolean haveDice = false;
                                        for (RedPacketInfApi.RedPacketRecord record : data.getRecord()) {
                                            if (record.getState() != -1) {
                                                haveDice = true;
                                                break;
                                            }
                                        }
                                        // No record has a state other than -1, so the list is
                                        // filled without dice. The return keeps setDownData from
                                        // running twice.
                                        if (!haveDice) {
                                            setDownData(data);
                                            return;
                                        }
                                        // The over-time line reappears only when the no-remain
                                        // count is below the total. For example, 2 of 5 shows it,
                                        // while 5 of 5 keeps it hidden.
                                        if (data.getNoRemainCount() < data.getTotalCount())
                                            redPacketDesc_grab_over_time.setVisibility(View.VISIBLE);
                                        setDiceResult(dicePoints);
                                    }
                                }
                            }
                            else {//展示自己的结果
                                if (data.getRecord()!=null&&!data.getRecord().isEmpty()){
                                    boolean showResult = false;
                                    for (RedPacketInfApi.RedPacketRecord item : data.getRecord()) {
                                        // The record's numeric user ID is turned into a string
                                        // before it is matched against the logged-in ID.
                                        if (String.valueOf(item.getUserID()).equals(LoginLogic.getUserID())
                                                && item.getState()!=-1) {
                                            showResult = true;
                                            setDiceResult(dicePoints);
                                            redPacketDesc_grab_over_time.setVisibility(View.VISIBLE);
                                            break;
                                        }
                                    }
                                    // No own record has a usable state, so the dice are skipped
                                    // and the method returns after filling the list.
                                    if (!showResult) {
                                        setDownData(data);
                                        return;
                                    }
                                }else {
                                    // With no records at all, the over-time line is still shown
                                    // before the list is filled.
                                    redPacketDesc_grab_over_time.setVisibility(View.VISIBLE);
                                    setDownData(data);
                                    return;
                                }

                            }
                            // Reached after dice were shown in the state-2 branch, or on any
                            // non-returning path of the other branch.
                            setDownData(data);
                        } else {
                            Toaster.d(result.getMessage());
                        }
                    }
                });


    }

    @Override
    public void onRightClick(TitleBar titleBar) {

    }

    @Override
    public void onTitleClick(TitleBar titleBar) {

    }

    @Override
    @AopKeep(keepName = "onClick")
    @SingleClick(1000L)
    public void onClick(View view) {
        // The body lives in the renamed method, which the companion InvokeMethod class also calls.
        // The 1000 ms argument is the interval given to the single-click annotation.
        onClick$$526d3c6c18bf54a6494a65d4d034fd56$$AndroidAOP(view);
    }

    // 由 AOP 切点按名称回调
    @AopKeep(keepName = "onClick$$526d3c6c18bf54a6494a65d4d034fd56$$AndroidAOP")
    public final void onClick$$526d3c6c18bf54a6494a65d4d034fd56$$AndroidAOP(View view) {
        if (view.getId() == R.id.iv_redPacketDesc_back) {
            finish();
        }
    }

    /**
     * Reads indices 0, 1 and 2 of a non-empty list. For example, points 2, 5 and 6 set faces two,
     * five and six, and the text becomes "13 " followed by the points label.
     */
    private void setDiceResult(List<Integer> dicePoints) {
        if (!dicePoints.isEmpty()) {
            setDiceImage(iv_dice_result1, dicePoints.get(0));
            setDiceImage(iv_dice_result2, dicePoints.get(1));
            setDiceImage(iv_dice_result3, dicePoints.get(2));
            tv_points_result.setText((dicePoints.get(0) + dicePoints.get(1) + dicePoints.get(2))+" "+
                    getString(R.string.s_cd_redWars_points));
         }
    }


    /**
     * Writes the no-remain and total counts into the tip resource as strings (for example, 3 and 5
     * become "3" and "5"), then attaches a new empty adapter. Only a non-empty record list starts
     * the online-version and VIP lookups that fill it.
     */
    private void setDownData(RedPacketInfApi.Bean data) {
        String redDescTips = String.format(getString(R.string.s_cd_redDesc_num_tip), String.valueOf(data.getNoRemainCount()),
                String.valueOf(data.getTotalCount()));
        redPacketDesc_number_tv.setText(redDescTips);
        redPacketDescAdapter = new DiceDescAdapter(this);
        rv_redPacketDesc.setAdapter(redPacketDescAdapter);
        if (data.getRecord() != null && !data.getRecord().isEmpty())
            checkOnlineVersion(data.getRecord());
    }

    @Override
    public void onDestroy() {
        // super runs first, then the bus registration made in initView is undone.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void updateStatus(MessageEvent event) {
    }

    /**
     * Requests the initialize status and sets each record's online-version flag to status == 1
     * before the VIP lookup. On failure it only prints the stack trace, and on a non-200 reply it
     * does nothing, so in both cases the adapter stays empty.
     */
    private void checkOnlineVersion(List<RedPacketInfApi.RedPacketRecord> redPacketRecordList) {
        EasyHttp.post((BaseActivity) getContext())
                .api(new InitializeApi())
                .request(new OnHttpListener<HttpData<InitializeApi.Bean>>() {
                    @Override
                    public void onHttpFail(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onHttpSuccess(@NonNull HttpData<InitializeApi.Bean> httpData) {
                        if (httpData.getCode() == 200 && httpData.getData() != null) {
                            for (RedPacketInfApi.RedPacketRecord item : redPacketRecordList) {
                                item.setOnlineVersion(httpData.getData().getStatus() == 1);
                            }
                            checkVip(redPacketRecordList);
                        }
                    }
                });
    }

    /**
     * Collects every record's user ID in list order, duplicates included, and requests their
     * member info in one call.
     */
    private void checkVip(List<RedPacketInfApi.RedPacketRecord> needToQueries) {
        ArrayList<Integer> userIds = new ArrayList<>();
        for (RedPacketInfApi.RedPacketRecord item : needToQueries) {
            userIds.add(item.getUserID());
        }
        EasyHttp.post(this).api(new GetMembersInfoApi().setUserIDs(userIds))
                .request(new HttpCallbackProxy<HttpData<List<GetMembersInfoApi.Bean>>>(this) {
                    // Marked for API 24 because the List.forEach used below exists only from that
                    // level.
                    @RequiresApi(api = Build.VERSION_CODES.N)
                    @Override
                    public void onHttpSuccess(@NonNull HttpData<List<GetMembersInfoApi.Bean>> result) {
                        LogUtil.e(LogUtil.IM, GsonUtils.toJson(result));
                        // An empty member list leaves the adapter empty, while a non-200 reply
                        // passes the server message to toast instead.
                        if (result.getCode() == 200 && result.getData() != null) {
                            if (!result.getData().isEmpty()) {
                                List<GetMembersInfoApi.Bean> dateList = result.getData();
                                // Both maps are keyed by user ID. If the reply repeats an ID, the
                                // later entry's values win, because put overwrites.
                                HashMap<Integer, Integer> vipMap = new HashMap<>();
                                HashMap<Integer, Integer> originalVipMap = new HashMap<>();
                                for (GetMembersInfoApi.Bean item : dateList) {
                                    vipMap.put(item.getUserID(), item.getVip());
                                    originalVipMap.put(item.getUserID(), item.getOriginalVip());
                                }

                                // Every record gets its VIP values before the same list is handed
                                // to the adapter.
                                needToQueries.forEach(record -> addVipInfo(vipMap, originalVipMap, record));
                                redPacketDescAdapter.setData(needToQueries);

                            }
                        } else toast(result.getMessage());
                    }

                    @Override
                    public void onHttpFail(Throwable t) {
                        // The proxy's own failure handling runs first, then the stack trace is
                        // printed.
                        super.onHttpFail(t);
                        t.printStackTrace();
                    }
                });

    }

    /**
     * Only forwards to setRecordVip, whose Map-typed parameters accept these HashMaps.
     */
    private static void addVipInfo(HashMap<Integer, Integer> vipMap, HashMap<Integer, Integer> originalVipMap,
                                   RedPacketInfApi.RedPacketRecord record) {
        setRecordVip(vipMap,originalVipMap,record);
    }

    /**
     * Looks up the record's user ID in each map and writes 0 when it is absent. For example, with
     * vipMap {7=3}, user 7 gets vip 3 and user 9 gets 0. The null check runs first, so a null
     * Integer is never unboxed.
     */
    private static void setRecordVip(Map<Integer,Integer> vipMap,Map<Integer,Integer> originalVipMap,RedPacketInfApi.RedPacketRecord record) {
        record.setVip(vipMap.get(record.getUserID())==null? 0:
                (vipMap.get(record.getUserID())));
        record.setOriginalVip(originalVipMap.get(record.getUserID())!=null?
                (originalVipMap.get(record.getUserID())):0);
    }

    /**
     * Faces 1 to 6 each get their own drawable; any other value, such as 0 or 7, gets the
     * unknown-face image.
     */
    private void setDiceImage(ImageView view, int point) {
        int imgId;
        switch (point) {
            case 1:
                imgId = R.drawable.icon_dice1;
                break;
            case 2:
                imgId = R.drawable.icon_dice2;
                break;
            case 3:
                imgId = R.drawable.icon_dice3;
                break;
            case 4:
                imgId = R.drawable.icon_dice4;
                break;
            case 5:
                imgId = R.drawable.icon_dice5;
                break;
            case 6:
                imgId = R.drawable.icon_dice6;
                break;
            default:
                imgId = R.drawable.icon_dice_unknown;
        }
        view.setImageResource(imgId);
    }
}
