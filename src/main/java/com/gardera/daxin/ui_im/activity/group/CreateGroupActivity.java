/*
 * Runs one screen in two modes chosen by the "type" extra: "ADD" creates a group through the
 * backend, and any other value edits an existing group's name, avatar and introduction. In create
 * mode, initData loads the user profile, fills the red-packet and dice amount lists, and then
 * calls getInitData for the member-count choices; onClick collects the group type, member count
 * and amounts and posts the create request. A created group is then looked up by polling the
 * OpenIM conversation list until it appears, and the user is sent to its description page. Edit
 * mode loads the group from the OpenIM SDK and saves changes as a chain: rename, then the avatar
 * (if one was uploaded), then the introduction (if it changed), then setResult. Avatar picking,
 * cropping and uploading run on worker threads and write the uploaded URL into imageUrl, which the
 * save chain reads later.
 */
package com.gardera.daxin.ui_im.activity.group;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.GsonUtils;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.flyjingfish.android_aop_core.annotations.SingleClick;
import com.hjq.bar.TitleBar;
import com.hjq.base.BaseDialog;
import com.hjq.http.EasyHttp;
import com.hjq.http.exception.NullBodyException;
import com.hjq.http.listener.HttpCallbackProxy;
import com.hjq.http.listener.OnHttpListener;
import com.hjq.http.model.FileContentResolver;
import com.hjq.http.request.PostRequest;
import com.hjq.shape.layout.ShapeLinearLayout;
import com.hjq.shape.layout.ShapeRelativeLayout;
import com.hjq.shape.view.ShapeButton;
import com.hjq.shape.view.ShapeTextView;
import com.hjq.toast.Toaster;
import com.hjq.widget.view.ClearEditText;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppActivity;
import com.gardera.daxin.datacache.AppGlobalDataSingletonCache;
import com.gardera.daxin.http.api_im.InitializeApi;
import com.gardera.daxin.http.api_im.PhoneLoginAPi;
import com.gardera.daxin.http.api_im.group.CreateCroupApi;
import com.gardera.daxin.http.api_im.group.EditGroupApi;
import com.gardera.daxin.http.api_im.group.SendGroupAvatarApi;
import com.gardera.daxin.http.glide.GlideApp;
import com.gardera.daxin.http.model.HttpData;
import com.gardera.daxin.http.model.ModelHelpers;
import com.gardera.daxin.ui_im.activity.chat.ChatDescActivity;
import com.gardera.daxin.ui_im.activity.setting.ImageCropActivity;
import com.gardera.daxin.ui_im.activity.setting.ImageSelectActivity;
import com.gardera.daxin.ui_im.adapter.group.GroupMemberCountAdapter;
import com.gardera.daxin.ui_im.bean.ChatListToDesc;
import com.gardera.daxin.ui_im.bean.MessageEvent;
import com.gardera.daxin.ui_im.dialog.CreateGroupAmountDialog;
import com.gardera.daxin.ui_im.dialog.CreateGroupHelpDialog;
import com.gardera.daxin.ui_im.dialog.TipsDialog;
import com.gardera.daxin.ui_im.entity.EX;
import com.gardera.daxin.ui_im.listener.SafeCallback;
import com.gardera.daxin.ui_im.logic.LoginLogic;
import com.gardera.daxin.utils.CurrencyFormatter;
import com.gardera.daxin.utils.JsonParserUtil;
import com.gardera.daxin.utils.LogUtil;
import com.gardera.daxin.widget.CircleTextImage;


import io.openim.android.sdk.OpenIMClient;
import io.openim.android.sdk.listener.OnBase;
import io.openim.android.sdk.listener.OnPutFileListener;
import io.openim.android.sdk.models.ConversationInfo;
import io.openim.android.sdk.models.GroupInfo;
import io.openim.android.sdk.models.PutArgs;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 *  创建群
 */
public final class CreateGroupActivity extends AppActivity {
    /**
     * Intent extra keys shared by start() and the getString(...) lookups in initView and initData.
     */
    private static final String INTENT_KEY_GROUP_ID = "group_id";
    private static final String INTENT_KEY_TYPE ="type";

    private AppCompatImageView iv_createGroup_back;
    private NestedScrollView nsv;
    private ClearEditText et_create_group_name;
    private AppCompatTextView tv_create_group_title;
    private ShapeRelativeLayout ll_create_public_group;
    private AppCompatCheckBox cb_create_public_group;
    private ShapeRelativeLayout ll_create_private_group;
    private AppCompatCheckBox cb_create_private_group;
    /**
     * Member count sent with the create request; 0 means nothing has been chosen, and the submit
     * handler refuses to create the group in that case.
     */
    private int groupMemberCount = 0;
    private ShapeLinearLayout ll_default_count;
    private ShapeLinearLayout ll_vip_count;
    private ShapeLinearLayout ll_red_packet_max_count;
    private ImageView iv_create_group_hint;
    private ShapeRelativeLayout rl_choose_red_packet;
    private TextView tv_create_red_packet_amount;
    private RelativeLayout rl_group_avatar;
    private ImageView iv_group_avatar;
    private CircleTextImage civ_group_avatar;
    private Uri mAvatarUrl;
    /**
     * First entry of the member-count list from getInitData; stays 0 if that request fails or
     * returns an empty list.
     */
    private int defaultCount = 0;
    /**
     * Group type sent to the backend: 2 for a public group and 1 for a private one.
     */
    private int groupType = 0;
    /**
     * Set when the init API reports status 1; while true, the VIP and red-packet rows stay hidden
     * even after the public option is chosen again.
     */
    private boolean isOnline = false;
    /**
     * groupAmountArr holds the raw amounts sent to the server and showAmountArr holds their
     * display strings; the two are index-aligned, so the position picked in the dialog selects the
     * raw value from the other list. The dice lists below follow the same rule.
     */
    private List<String> groupAmountArr = new ArrayList<>();
    private List<String> showAmountArr = new ArrayList<>();
    private List<String> diceAmountArr = new ArrayList<>();
    private List<String> showDiceArr = new ArrayList<>();
    private String groupRedPacketCount;
    private String diceRedPacketCount;
    /**
     * URL of the uploaded avatar, taken from the upload response; the edit chain sends it only
     * when it is non-empty.
     */
    private String imageUrl;
    private RecyclerView rv_create_group_member;
    private GroupMemberCountAdapter mAdapter;
    private ShapeTextView tv_create_group_default;
    private ShapeButton sb_create_group;
    private LinearLayout ll_group_desc;
    private ClearEditText et_group_desc;
    private AppCompatTextView tv_input_count;
    /**
     * Upper limit for the introduction, used by the input filter and by the counter colour
     * thresholds.
     */
    private int MAX_LENGTH = 200;
    /**
     * Index of the current choice in each amount dialog, passed back in so the dialog opens on the
     * previous pick.
     */
    private int selected = 0;
    private int diceSelected = 0;
    private String showRedPacketCount;
    private String showDicePacketCount;
    private ShapeRelativeLayout rl_choose_dice_packet;
    private TextView tv_create_dice_packet_amount;
    private String interType;
    /**
     * Introduction as loaded in edit mode; the save chain compares the edited text with it to
     * decide whether the introduction needs to be saved.
     */
    private String desc = "";
    /**
     * Loaded group, used by doChangeGroupInfo for the group ID and existing ex JSON; if it is
     * null, doChangeGroupInfo does nothing.
     */
    private GroupInfo groupInfo;
    private String originName;
    private String originUrl;
    /**
     * Invite code read from the group's ex data; the rename and avatar requests identify the group
     * by it rather than by the group ID.
     */
    private String inviteCode;
    private TextView tv_vip_hint2;
    private PhoneLoginAPi.Bean userInfo;
    /**
     * Paths of temporary cache copies to delete after upload. The set is filled on the upload
     * worker thread and emptied in the SDK callbacks, which is why it is synchronized.
     */
    private final Set<String> mDeleteAfterUpload = Collections.synchronizedSet(new HashSet<>());


    /**
     * Both extras are required by the code that follows: the type selects the mode, and the group
     * ID is read in edit mode.
     */
    public static void start(Context context, String type, String GroupID) {
        Intent intent = new Intent(context, CreateGroupActivity.class);
        intent.putExtra(INTENT_KEY_TYPE, type);
        intent.putExtra(INTENT_KEY_GROUP_ID, GroupID);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_create_group;
    }

    @Override
    public void initView() {
        iv_createGroup_back = findViewById(R.id.iv_createGroup_back);
        nsv = findViewById(R.id.nsv);
        et_create_group_name = findViewById(R.id.et_create_group_name);
        tv_create_group_title = findViewById(R.id.tv_create_group_title);
        ll_create_public_group = findViewById(R.id.ll_create_public_group);
        cb_create_public_group = findViewById(R.id.cb_create_public_group);
        ll_create_private_group = findViewById(R.id.ll_create_private_group);
        cb_create_private_group = findViewById(R.id.cb_create_private_group);
        ll_default_count = findViewById(R.id.ll_default_count);
        ll_vip_count = findViewById(R.id.ll_vip_count);
        ll_red_packet_max_count = findViewById(R.id.ll_red_packet_max_count);
        iv_create_group_hint = findViewById(R.id.iv_create_group_hint);
        rl_choose_red_packet = findViewById(R.id.rl_choose_red_packet);
        tv_create_red_packet_amount = findViewById(R.id.tv_create_red_packet_amount);
        rl_group_avatar = findViewById(R.id.rl_group_avatar);
        iv_group_avatar = findViewById(R.id.iv_group_avatar);
        civ_group_avatar = findViewById(R.id.civ_group_avatar);
        tv_create_group_default = findViewById(R.id.tv_create_group_default);
        rv_create_group_member = findViewById(R.id.rv_create_group_member);
        sb_create_group = findViewById(R.id.sb_create_group);
        ll_group_desc = findViewById(R.id.ll_group_desc);
        et_group_desc = findViewById(R.id.et_group_desc);
        tv_input_count = findViewById(R.id.tv_input_count);
        rl_choose_dice_packet = findViewById(R.id.rl_choose_dice_packet);
        tv_create_dice_packet_amount = findViewById(R.id.tv_create_dice_packet_amount);
        tv_vip_hint2 = findViewById(R.id.tv_vip_hint2);

        // The mode string read here drives every later branch: "ADD" means create, and all other
        // values take the edit paths in initData, onClick and sbStatus.
        interType = getString(INTENT_KEY_TYPE);

        // Edit mode hides the type, member-count and amount rows and shows the avatar row, so only
        // the name, avatar and introduction can be changed.
        if (interType.equals("EDIT")) {
            ll_create_public_group.setVisibility(View.GONE);
            ll_create_private_group.setVisibility(View.GONE);
            ll_default_count.setVisibility(View.GONE);
            ll_vip_count.setVisibility(View.GONE);
            ll_red_packet_max_count.setVisibility(View.GONE);
            rl_group_avatar.setVisibility(View.VISIBLE);
            tv_create_group_title.setText(getString(R.string.s_member_name_edit));
            sb_create_group.setText(getString(R.string.s_member_name_edit_finish));


        }

        // Public is preselected in both modes, so the submit button's type check passes unless a
        // checkbox is cleared elsewhere.
        cb_create_public_group.setChecked(true);
        groupType = 2;

        // All listed views route to onClick; a checkbox and its surrounding row share one branch
        // so that tapping either has the same effect.
        setOnClickListener(new int[]{R.id.iv_createGroup_back, R.id.ll_create_public_group, R.id.cb_create_public_group,
                                     R.id.ll_create_private_group, R.id.cb_create_private_group, R.id.sb_create_group,
                                     R.id.tv_create_group_default, R.id.iv_group_avatar, R.id.civ_group_avatar, R.id.rl_choose_red_packet,
                                     R.id.iv_create_group_hint, R.id.rl_choose_dice_packet});

        // Register EventBus
        EventBus.getDefault().register(this);

        et_create_group_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The name is trimmed before the check, so a name of only spaces keeps the submit
                // button disabled.
                String input = editable.toString().trim();
                sbStatus(input);
            }
        });

        // The length filter stops input past 200 characters, so the counter normally shows at most
        // 200.
        InputFilter[] filters = {new InputFilter.LengthFilter(MAX_LENGTH)};
        et_group_desc.setFilters(filters);

        tv_input_count.setText(getString(R.string.s_advise_input_count, String.valueOf(0)));

        et_group_desc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int length = s.length();
                tv_input_count.setText(getString(R.string.s_advise_input_count, String.valueOf(length)));

                // The counter turns orange above 80% of the limit, for example at 161 of 200
                // characters, and is grey at 160 or fewer.
                if (length > MAX_LENGTH) {
                    tv_input_count.setTextColor(Color.RED);
                } else if (length > MAX_LENGTH * 0.8) {
                    tv_input_count.setTextColor(Color.parseColor("#FFA500"));
                } else {
                    tv_input_count.setTextColor(Color.parseColor("#888888"));
                }
            }
            @Override
            public void afterTextChanged(Editable s) { }
        });

        // Highlights the "VIP" part of the hint text.
        setColorText(getString(R.string.s_create_group_vip_amount_hint), "VIP", tv_vip_hint2);
    }

    /**
     * 设置文字的颜色
     */
    private void setColorText(String content, String wantText, TextView tvContent) {
        SpannableString spannableString = new SpannableString(content);

        // Only the first occurrence is coloured; if the text is not found, indexOf returns -1 and
        // the span is skipped, leaving plain text.
        int startIndex = content.indexOf(wantText);
        int endIndex = startIndex + wantText.length();

        // 判断是否找到子串
        if (startIndex >= 0) {
            // 设置指定部分的字体颜色
            spannableString.setSpan(
                    new ForegroundColorSpan(getColor(R.color.im_textColor_C5923F)),
                    startIndex,
                    endIndex,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );
        }

        tvContent.setText(spannableString);
    }

    @Override
    public void initData() {

        // Create mode: the profile is fetched first, and getInitData is called only from its
        // success branch, so userInfo is already set when the member-count adapter is built.
        if (interType.equals("ADD")){
            ((PostRequest) ModelHelpers.applyUserInfoApi(EasyHttp.post(this)))
                    .request(new HttpCallbackProxy<HttpData<PhoneLoginAPi.Bean>>(this) {

                        @Override
                        public void onHttpFail(Throwable throwable) {
                            Toaster.b(R.string.user_info_fail);
                            throwable.printStackTrace();
                        }


                        @SuppressLint("SetTextI18n")
                        @Override
                        public void onHttpSuccess(@NonNull HttpData<PhoneLoginAPi.Bean> data) {

                            // Only code 200 with a body counts as success; any other reply shows
                            // the server message, and the VIP data is never requested.
                            if (data.getCode() == 200 && data.getData() != null) {

                                // The profile is also stored in the global cache and the saved
                                // login info, which doChangeGroupInfo later reads back.
                                userInfo = data.getData();

                                LogUtil.e(LogUtil.IM, "initData userInfo " + GsonUtils.toJson(userInfo));
                                AppGlobalDataSingletonCache.getInstance().setUserInfo(userInfo);
                                LoginLogic.saveUserLoginInfo(GsonUtils.toJson(userInfo));

                                // An empty amount list hides the red-packet row, and
                                // groupRedPacketCount stays null for the create request.
                                groupAmountArr = userInfo.getGroupAmountArr();
                                if (!groupAmountArr.isEmpty()) {
                                    // 改变显示的金额
                                    changeAmountStr();
                                } else {
                                    ll_red_packet_max_count.setVisibility(View.INVISIBLE);
                                }

                                // An empty dice list leaves the dice amount unset, with no
                                // visibility change.
                                diceAmountArr = userInfo.getDiceAmountArr();
                                if (!diceAmountArr.isEmpty()) {
                                    // 改变显示的金额
                                    changeDiceAmountStr();
                                }

                                // 获取剩下的VIP数据
                                getInitData();

                            } else {
                                Toaster.d(data.getMessage());
                            }
                        }
                    });
        } else {

            // Edit mode asks the SDK for just the one group ID passed in the intent.
            List<String> list = new ArrayList<>();
            list.add(getString(INTENT_KEY_GROUP_ID));

            OpenIMClient.getInstance().groupManager.getGroupsInfo(new OnBase<List<GroupInfo>>() {
                @Override
                public void onError(int code, String error) {
                    LogUtil.e(LogUtil.IM, "群信息失败|" + code + "|" + error);
                }

                @Override
                public void onSuccess(List<GroupInfo> result) {

                    final int size = result.size();

                    if (size > 0) {
                        for (int i = 0; i < size; i ++) {
                            // The result is matched against the requested ID rather than taking
                            // the first entry.
                            if (getString(INTENT_KEY_GROUP_ID).equals(result.get(i).getGroupID())) {
                                groupInfo = result.get(i);
                                LogUtil.e(LogUtil.IM, "得到群信息：" + GsonUtils.toJson(groupInfo));
                                break;
                            }
                        }

                        // The loaded name, face URL and introduction fill the form and act as the
                        // baseline for later change checks.
                        originName = groupInfo.getGroupName();
                        originUrl = groupInfo.getFaceURL();
                        desc = groupInfo.getIntroduction();

                        // Without a face URL, a circular text image built from the group name is
                        // shown instead of a loaded picture.
                        if (TextUtils.isEmpty(originUrl)) {
                            civ_group_avatar.setVisibility(View.VISIBLE);
                            iv_group_avatar.setVisibility(View.GONE);
                            civ_group_avatar.setText4CircleImage(originName);
                        } else {
                            civ_group_avatar.setVisibility(View.GONE);
                            iv_group_avatar.setVisibility(View.VISIBLE);
                            GlideApp.with(getContext())
                                    .load(originUrl)
                                    .placeholder(R.drawable.icon_default_avatar)
                                    .error(R.drawable.icon_default_avatar)
                                    .transform(new MultiTransformation<>(new CenterCrop(), new CircleCrop()))
                                    .into(iv_group_avatar);
                        }

                        et_create_group_name.setText(originName);

                        // The invite code comes from the group's ex JSON and is required by both
                        // the rename and avatar requests.
                        EX safeEx = JsonParserUtil.safeExParseFromGroupInfo(groupInfo);

                        inviteCode = safeEx.getInvite();

                        if (!TextUtils.isEmpty(desc)) {
                            et_group_desc.setText(desc);
                        }


                    } else {
                        // An empty result leaves the form blank and shows an error toast.
                        toast(R.string.s_hint_group_error);
                    }
                }
            },list);
        }
    }

    /*
        获取VIP的初始化数据
     */
    private void getInitData() {
        ((PostRequest) ModelHelpers.applyInitApi(EasyHttp.post(this))
        ).request(new OnHttpListener<HttpData<InitializeApi.Bean>>() {
            @Override
            public void onHttpSuccess(@NonNull HttpData<InitializeApi.Bean> data) {

                // 进来先获取一下群成员VIP列表等信息

                if (data.getData() == null) return;

                // 创建群聊页面隐藏VIP相关功能
                final int status = data.getData().getStatus();

                // Status 1 hides the VIP and red-packet rows and records isOnline so that the type
                // handlers keep them hidden.
                if (status == 1) {

                    isOnline = true;

                    ll_vip_count.setVisibility(View.INVISIBLE);
                    ll_red_packet_max_count.setVisibility(View.INVISIBLE);
                } else {
                    ll_vip_count.setVisibility(View.VISIBLE);
                    ll_red_packet_max_count.setVisibility(View.VISIBLE);
                }


                // With no member counts available, the count rows are hidden and groupMemberCount
                // stays 0, so submitting in create mode shows the "select member count" toast.
                if (data.getData().getGroupMembers().isEmpty()) {
                    ll_default_count.setVisibility(View.INVISIBLE);
                    ll_vip_count.setVisibility(View.INVISIBLE);
                    return;
                }

                // The first entry is the default count and becomes the initial selection. For
                // example, with [50, 100, 200] the default chip shows 50 and groupMemberCount
                // starts at 50.
                defaultCount = data.getData().getGroupMembers().get(0);
                groupMemberCount = defaultCount; // 默认是默认的那个选项
                tv_create_group_default.setText(String.valueOf(data.getData().getGroupMembers().get(0)));

                GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
                rv_create_group_member.setLayoutManager(gridLayoutManager);

                // Falls back to defaultCount when the profile is missing; the value comes from the
                // user profile, not from this list.
                mAdapter = new GroupMemberCountAdapter(getContext(), userInfo != null ? userInfo.getGroupMembers() : defaultCount);

                // 因为多了一个默认的，所以要舍去
                List<Integer> tempList = new ArrayList<>();
                // Skips index 0, so with [50, 100, 200] the grid shows only 100 and 200 in three
                // columns, next to the separate default chip.
                for (int i = 0; i < data.getData().getGroupMembers().size(); i++) {
                    if (i != 0) {
                        tempList.add(data.getData().getGroupMembers().get(i));
                    }
                }

                // 这里的VIP数据要显示的只是除了第一个默认的其它的  而count数据则还是原来的数据，包含默认的
                mAdapter.setData(tempList);

                // Picking a grid item turns the default chip back to its unselected white look and
                // replaces the member count with the picked value.
                mAdapter.setOnGroupCountListener(new GroupMemberCountAdapter.OnGroupCountListener() {
                    @Override
                    public void onGroupCount(int count) {

                        tv_create_group_default.getShapeDrawableBuilder()
                                .setSolidColor(Color.WHITE)
                                .setStrokeColor(getColor(R.color.im_textColor_666))
                                .intoBackground();
                        tv_create_group_default.setTextColor(getColor(R.color.im_textColor_222));

                        groupMemberCount = count;

                    }
                });

                rv_create_group_member.setAdapter(mAdapter);


            }

            @Override
            public void onHttpFail(Throwable throwable) {
                LogUtil.e(LogUtil.HTTP, "初始化数据失败|");
                throwable.printStackTrace();
            }
        });
    }

    /**
     * All clicks from the registered views are dispatched here by view ID.
     */
    @SingleClick(1000L)
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_createGroup_back) {
            finish();

        } else if (view.getId() == R.id.ll_create_public_group || view.getId() == R.id.cb_create_public_group) {

            // Choosing public shows the default-count row again; the VIP and red-packet rows
            // appear only when isOnline is false.
            groupType = 2; // 选择的是公开群，类型固定为 2
            cb_create_public_group.setChecked(true);
            cb_create_private_group.setChecked(false);

            ll_default_count.setVisibility(View.VISIBLE);
            sbStatus(et_create_group_name.getText().toString());

            if (!isOnline) {
                ll_vip_count.setVisibility(View.VISIBLE);
                ll_red_packet_max_count.setVisibility(View.VISIBLE);
            } else {
                ll_vip_count.setVisibility(View.INVISIBLE);
                ll_red_packet_max_count.setVisibility(View.INVISIBLE);
            }

            // Switching type resets the count to the default but does not clear the grid's
            // highlighted item.
            groupMemberCount = defaultCount;

        } else if (view.getId() == R.id.ll_create_private_group  || view.getId() == R.id.cb_create_private_group) {

            // A private group hides all count and amount rows while still sending the default
            // member count.
            groupType = 1; // 选择的是私有群，类型固定为 1
            cb_create_public_group.setChecked(false);
            cb_create_private_group.setChecked(true);

            sbStatus(et_create_group_name.getText().toString());

            ll_default_count.setVisibility(View.INVISIBLE);
            ll_red_packet_max_count.setVisibility(View.INVISIBLE);
            ll_vip_count.setVisibility(View.INVISIBLE);

            groupMemberCount = defaultCount;

        } else if (view.getId() == R.id.tv_create_group_default) {

            // 置空
            if (mAdapter != null) mAdapter.setSelectedPosition(-1);
            // After the grid selection is cleared with position -1, the default chip is drawn as
            // selected and the count goes back to the default.
            tv_create_group_default.getShapeDrawableBuilder()
                    .setSolidColor(getColor(R.color.im_bg_58B0FC))
                    .setStrokeColor(getColor(R.color.im_bg_58B0FC))
                    .intoBackground();
            tv_create_group_default.setTextColor(Color.WHITE);

            groupMemberCount = defaultCount;


        } else if (view.getId() == R.id.rl_choose_red_packet) {

            // 弹出dialog
            new CreateGroupAmountDialog.Builder(this, getString(R.string.s_create_group_red_packet_count),
                    showAmountArr, selected)
                    .setListener(new CreateGroupAmountDialog.OnListener() {
                        @Override
                        public void onClose(BaseDialog dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onConfirm(BaseDialog dialog, String content, int position) {

                            dialog.dismiss();

                            // The dialog returns a display string and its position; the raw amount
                            // for the request is read from groupAmountArr at that same position.
                            selected = position;
                            showRedPacketCount = content;

                            groupRedPacketCount = groupAmountArr.get(position);
                            tv_create_red_packet_amount.setText(showRedPacketCount);

                        }
                    })
                    .show();

        } else if (view.getId() == R.id.rl_choose_dice_packet) {

            // 弹出dialog
            new CreateGroupAmountDialog.Builder(this, getString(R.string.s_create_group_dice_packet_count),
                    showDiceArr, diceSelected)
                    .setListener(new CreateGroupAmountDialog.OnListener() {
                        @Override
                        public void onClose(BaseDialog dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onConfirm(BaseDialog dialog, String content, int position) {

                            dialog.dismiss();

                            diceSelected = position;
                            showDicePacketCount = content;

                            // Same index mapping as the red-packet dialog, using the dice lists.
                            diceRedPacketCount = diceAmountArr.get(position);
                            tv_create_dice_packet_amount.setText(showDicePacketCount);
                        }
                    })
                    .show();

        } else if (view.getId() == R.id.iv_create_group_hint) {
            // 弹出dialog
            new CreateGroupHelpDialog.Builder(this)
                    .setListener(new CreateGroupHelpDialog.OnListener() {
                        @Override
                        public void onClose(BaseDialog dialog) {
                            dialog.dismiss();
                        }
                    })
                    .show();

        } else if (view.getId() == R.id.iv_group_avatar || view.getId() == R.id.civ_group_avatar) {

            // Only the first selected file is used as the avatar source, and it goes through
            // cropping before upload.
            ImageSelectActivity.start(this, new ImageSelectActivity.OnPhotoSelectListener() {

                @Override
                public void onSelected(List<String> files) {

                    final String path = files.get(0);

                    cropImageFile(new File(path));
                }
            });

        } else if (view.getId() == R.id.sb_create_group) {

            // 如果群名字为空
            if (TextUtils.isEmpty(et_create_group_name.getText())) {
                // An empty name stops submission in both modes before any request is made.
                toast(R.string.s_create_group_name_input_tip);
                return;
            }

            final String groupName = et_create_group_name.getText().toString();

            // Create mode checks that a type is chosen and that the member count is non-zero;
            // other modes go to doChangeGroupName.
            if (interType.equals("ADD")){
                // 判断群类型
                if (!cb_create_public_group.isChecked() && !cb_create_private_group.isChecked()) {
                    toast(R.string.s_create_group_select_one);
                    return;
                }

                // 判断群人数
                if (groupMemberCount == 0) {
                    // Reached when getInitData failed or returned no member counts.
                    toast(R.string.s_create_group_member_count_select);
                    return;
                }

                // 创建群聊
                ((PostRequest) EasyHttp.post(CreateGroupActivity.this)
                        .api(new CreateCroupApi()
                                .setGroupName(groupName)
                                .setGroupType(groupType)
                                .setGroupMembers(groupMemberCount)
                                .setAmount(groupRedPacketCount)
                                .setDiceAmount(diceRedPacketCount)
                                .setFaceURL(""))).request(new HttpCallbackProxy<HttpData<CreateCroupApi.Bean>>(this) {

                            // A NullBodyException whose message is "dialog showing...." is ignored
                            // without a toast; every other failure shows the network error.
                            @Override
                            public void onHttpFail(Throwable e) {
                                if (e instanceof NullBodyException) {
                                    if (e.getMessage() != null && e.getMessage().equals("dialog showing....")) return;
                                    Toaster.b(R.string.http_network_error);
                                } else {
                                    Toaster.b(R.string.http_network_error);
                                }
                            }

                            @Override
                            public void onHttpSuccess(HttpData<CreateCroupApi.Bean> data) {

                                if (data.getCode() == 200 && data.getData() != null) {

                                    // The backend returns only a group ID, so getConversationID
                                    // polls the SDK until the matching conversation exists before
                                    // opening it.
                                    toast(R.string.s_create_group_create_success);

                                    // 可以拿到群id之后，获取所有会话的ID，对比后，然后进入群聊描述页
                                    getConversationID(String.valueOf(data.getData().getGroupID()));

                                } else {
                                    toast(data.getMessage());
                                }
                            }
                        });
            } else {
                // 修改群名

                doChangeGroupName(groupName);
            }


        }
    }

    /*
        更改群聊名称
     */
    private void doChangeGroupName(String groupName) {

        ((PostRequest) EasyHttp.post(this)
                .api(
                        new EditGroupApi()
                                .setGroupName(groupName)
                                .setGroupInviteCode(inviteCode)
                )
        ).request(new HttpCallbackProxy<HttpData<EditGroupApi.Bean>>(this) {
            // Every failure in the rename step shows the same edit-failed toast and ends the
            // chain.
            @Override
            public void onHttpFail(@NonNull Throwable throwable) {
                super.onHttpFail(throwable);
                toast(R.string.s_member_name_edit_fail);
            }

            @Override
            public void onHttpSuccess(@NonNull HttpData<EditGroupApi.Bean> data) {

                // A non-200 code ends the chain with an error dialog showing the server message.
                if (data.getCode() != 200) {
                    setResult(data.getCode(), "", data.getMessage());
                    return;
                }

                // A new avatar goes next; sendImageMessage then edits the introduction.
                if (!TextUtils.isEmpty(imageUrl)) {
                    sendImageMessage(imageUrl);
                    return;
                }

                // 不仅要编辑群名，还要编辑群简介
                if (!TextUtils.isEmpty(et_group_desc.getText())) {
                    // The introduction is saved only when the field is non-empty and differs from
                    // the loaded text; clearing the field leaves the old introduction in place.
                    if (!desc.equals(et_group_desc.getText().toString())) {
                        doChangeGroupInfo();
                        return;
                    }
                }

                // Without a new avatar or introduction, the rename result is shown straight away.
                setResult(data.getCode(), data.getData() != null ? data.getData().getSuccessMsg() : "",
                        data.getMessage());

            }
        });

    }

    /*
        发送群图片
     */
    private void sendImageMessage(String url) {

        ((PostRequest) EasyHttp.post(this)
                .api(
                        new SendGroupAvatarApi()
                                .setFaceURL(url)
                                .setGroupInviteCode(inviteCode)
                )
        ).request(new HttpCallbackProxy<HttpData<SendGroupAvatarApi.Bean>>(this) {
            // Avatar failures also end the chain with the edit-failed toast, after the rename has
            // already succeeded.
            @Override
            public void onHttpFail(@NonNull Throwable throwable) {
                super.onHttpFail(throwable);
                toast(R.string.s_member_name_edit_fail);
            }

            @Override
            public void onHttpSuccess(@NonNull HttpData<SendGroupAvatarApi.Bean> data) {

                // The success dialog here shows the avatar request's message, unless the
                // introduction step runs next.
                if (data.getCode() != 200) {
                    setResult(data.getCode(), "", data.getMessage());
                    return;
                }

                // 不仅要编辑群名，还要编辑群简介
                if (!TextUtils.isEmpty(et_group_desc.getText())) {
                    // Same introduction check as in doChangeGroupName, so the introduction is
                    // saved last in either order of steps.
                    if (!desc.equals(et_group_desc.getText().toString())) {
                        doChangeGroupInfo();
                        return;
                    }
                }

                setResult(data.getCode(), data.getData() != null ? data.getData().getSuccessMsg() : "",
                        data.getMessage());
            }
        });

    }

    /*
        获取群聊所有会话列表，看是否有了这个群聊会话
     */
    private void getConversationID(String revGroupID) {

        // Scans every conversation for the new group's ID. When it is missing, or the call fails,
        // the same lookup is scheduled again after 500 ms, with no retry limit.
        OpenIMClient.getInstance().conversationManager.getAllConversationList(new SafeCallback<List<ConversationInfo>>(CreateGroupActivity.this) {
            @Override
            public void onSuccessSafe(List<ConversationInfo> data) {
                LogUtil.e(LogUtil.IM,"创建群聊所有会话列表数目|"+data.size());

                for(ConversationInfo info : data) {
                    // The first conversation whose group ID matches opens the description page and
                    // ends the polling.
                    if (info.getGroupID().equals(revGroupID)) {
                        LogUtil.e(LogUtil.IM,"拿到："+info.getConversationID());
                        // 这个groupID有了，去跳转
                        toActivity(info);
                        return;
                    }
                }

                // The new group's conversation may not exist yet when creation returns, so the
                // lookup is retried after a delay.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.e(LogUtil.IM,"没有拿到，再一次拿");
                        getConversationID(revGroupID);
                    }
                },500);
            }

            @Override
            public void onErrorSafe(int errCode, String errMsg) {
                // Errors are retried on the same 500 ms schedule, with no message shown to the
                // user.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getConversationID(revGroupID);
                    }
                },500);
            }
        });
    }

    /*
        根据状态控制按钮颜色、是否可点击
     */
    private void sbStatus(String input) {
        // An empty name always disables the button and greys it out.
        if (input.isEmpty()) {
            sb_create_group.setEnabled(false);
            sb_create_group.getShapeDrawableBuilder()
                    .setSolidColor(getColor(R.color.im_bg_D7))
                    .intoBackground();
        } else {
            // In create mode, the button is enabled only when a group type is checked; in edit
            // mode, any non-empty name enables it.
            if (interType.equals("ADD")) {
                if (cb_create_public_group.isChecked() || cb_create_private_group.isChecked()) {
                    sb_create_group.setEnabled(true);
                    sb_create_group.getShapeDrawableBuilder()
                            .setSolidColor(getColor(R.color.im_strokeColor_37F3D3))
                            .intoBackground();
                } else {
                    sb_create_group.setEnabled(false);
                    sb_create_group.getShapeDrawableBuilder()
                            .setSolidColor(getColor(R.color.im_bg_D7))
                            .intoBackground();
                }
            } else {
                sb_create_group.setEnabled(true);
                sb_create_group.getShapeDrawableBuilder()
                        .setSolidColor(getColor(R.color.im_strokeColor_37F3D3))
                        .intoBackground();
            }
        }

    }

    /*
         改变显示的金额
     */
    private void changeAmountStr() {
        // Guards the get(0) calls below.
        if (groupAmountArr.isEmpty()) return;

        // 改变显示的数据
        showAmountArr = CurrencyFormatter.formatToPhilippineCurrencyRegex(groupAmountArr);

        // 设置值发送后台
        groupRedPacketCount = groupAmountArr.get(0);
        // The first amount is preselected, in line with selected starting at 0.
        showRedPacketCount = showAmountArr.get(0);
        tv_create_red_packet_amount.setText(showRedPacketCount);

    }

    /*
         改变显示的金额
     */
    private void changeDiceAmountStr() {
        if (diceAmountArr.isEmpty()) return;

        // 改变显示的数据
        showDiceArr = CurrencyFormatter.formatToPhilippineCurrencyRegex(diceAmountArr);

        // 设置值发送后台
        diceRedPacketCount = diceAmountArr.get(0);
        showDicePacketCount = showDiceArr.get(0);
        tv_create_dice_packet_amount.setText(showDicePacketCount);

    }

    /**
     *  uri --> file
     */
    private File prepareFileForUpload(File file) throws IOException {
        // Only FileContentResolver instances are copied, into a timestamped upload_<millis>.jpg in
        // the external cache directory; any other File is returned unchanged.
        if (file instanceof FileContentResolver) {
            final Uri uri = ((FileContentResolver) file).getContentUri();
            final File dir = getExternalCacheDir();
            final String name = "upload_" + System.currentTimeMillis() + ".jpg";
            final File tempFile = new File(dir, name);
            // The stream copy runs only on API 26 and above; below that, the returned temp file
            // has not been written.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                try (InputStream in = getContentResolver().openInputStream(uri);
                     OutputStream out = Files.newOutputStream(tempFile.toPath())) {
                    // A null stream from the resolver is turned into an IOException, so callers
                    // see it as a failure.
                    if (in == null) throw new IOException("无法打开文件流");
                    byte[] buffer = new byte[4096];
                    int bytesRead;
                    while ((bytesRead = in.read(buffer)) != -1) {
                        out.write(buffer, 0, bytesRead);
                    }
                }
            }
            // On success, returns the path of the copy, which updateCropImage later tests against
            // the cache directory to decide whether to delete it.
            return tempFile;
        } else {
            return file;
        }
    }

    private void cropImageFile(File sourceFile) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || !sourceFile.getPath().startsWith("content://")) {
            startCropActivity(sourceFile);
            return;
        }

        // content:// 路径需要先复制到缓存目录再裁剪
        new Thread(() -> {
            try {
                // File preparation runs off the UI thread, and the crop screen is started back on
                // the UI thread.
                final File preparedFile = prepareFileForUpload(sourceFile);
                runOnUiThread(() -> startCropActivity(preparedFile));
            } catch (IOException e) {
                e.printStackTrace();
                runOnUiThread(() -> toast(R.string.im_crop_photo_fail));
            }
        }).start();
    }

    private void startCropActivity(File sourceFile) {
        // Crops to a 1:1 square.
        ImageCropActivity.start(this, sourceFile,
                1, 1, new ImageCropActivity.OnCropListener() {

                    // If cropping fails, the original picture is uploaded, with isDelete false so
                    // the source file is never marked for deletion.
                    @Override
                    public void onImageCropError(String errorMessage) {
                        // 裁剪失败
                        updateCropImage(sourceFile, false);
                    }

                    @Override
                    public void onImageCropSuccess(Uri resultUri, String mediaType) {
                        // 裁剪成功
                        File file;
                        // On Android 10 and above, the crop result Uri is wrapped as a
                        // FileContentResolver, so prepareFileForUpload copies it to the cache
                        // before upload.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            // Android 10 及以上直接用 Uri 包装成文件
                            file = new FileContentResolver(CreateGroupActivity.this, resultUri, mediaType);
                        } else {
                            try {
                                // Converts a file: URI to a File; a bad URI falls back to using
                                // the Uri's string as a plain path.
                                file = new File(new URI(resultUri.toString()));
                            } catch (URISyntaxException e) {
                                // Uri 解析失败时，直接通过路径去实例化 File 对象
                                e.printStackTrace();
                                file = new File(resultUri.toString());
                            }
                        }

                        updateCropImage(file, true);
                    }
                });
    }


    private void updateCropImage(File file, boolean isDelete) {
        if (file instanceof FileContentResolver) {
            // Remembers the local source for the immediate preview: a content Uri or a file Uri.
            mAvatarUrl = ((FileContentResolver) file).getContentUri();
        } else {
            mAvatarUrl = Uri.fromFile(file);
        }
        // 给旧控件显示
        // 先隐藏文字
        civ_group_avatar.setVisibility(View.GONE);
        iv_group_avatar.setVisibility(View.VISIBLE);
        // The local crop is shown at once, before the upload finishes; the upload success later
        // swaps in the remote URL.
        GlideApp.with(this)
                .load(mAvatarUrl)
                .transform(new MultiTransformation<>(new CenterCrop(), new CircleCrop()))
                .into(iv_group_avatar);

        // 开始上传文件
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {

                    // Preparation and upload run on a worker thread because prepareFileForUpload
                    // may copy a whole stream.
                    final File needToSendFile = prepareFileForUpload(file);

                    // A missing prepared file, for example an unwritten temp copy, stops the
                    // upload and is only logged.
                    if (needToSendFile != null && needToSendFile.exists()) {
                        if (isDelete) {
                            // 如果是裁剪的文件出来的需要删除
                            // 判断这个文件是否在私有目录中的文件夹
                            if (needToSendFile.getPath().contains(getExternalCacheDir().getPath())) {
                                // Only cropped output that lies under the external cache directory
                                // is marked for deletion, so user files outside the cache are
                                // kept.
                                mDeleteAfterUpload.add(needToSendFile.getPath());
                            }
                        }
                        // 开始上传
                        uploadFileToServer(needToSendFile);
                    } else {
                        runOnUiThread(() -> LogUtil.e(LogUtil.IM, "文件准备失败"));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(() ->  {
                        // 失败提示
                        LogUtil.e(LogUtil.IM, "上传失败 error = " + e.getMessage());
                    });
                }
            }
        }).start();
    }


    // 通过 OpenIM SDK 上传文件到 open im 服务器
    private void uploadFileToServer(File file) {

        // The SDK upload takes the file path; the OnPutFileListener below is left empty, so only
        // the OnBase callbacks act on the result.
        PutArgs args = new PutArgs(file.getPath());

        OpenIMClient.getInstance()
                .uploadFile(new OnBase<String>() {
                    @Override
                    public void onError(int code, String error) {
                        // remove returns true only for marked paths, so a temp copy is deleted at
                        // most once, whether the upload fails or succeeds.
                        if (mDeleteAfterUpload.remove(file.getPath())) file.delete();
                        runOnUiThread(() -> LogUtil.e(LogUtil.IM, "上传文件失败，code =" + code + ", error = " + error));
                    }

                    @Override
                    public void onSuccess(String data) {

                        // The temp file is removed before the UI update, because the remote URL
                        // replaces the local preview.
                        if (mDeleteAfterUpload.remove(file.getPath())) file.delete();

                        runOnUiThread(() -> {
                            if (!TextUtils.isEmpty(data)) {
                                LogUtil.e(LogUtil.IM, "上传文件成功，路径 = " + data);

                                // Convert JSON string to EX object
                                EX safeEx = GsonUtils.fromJson(data, EX.class);

                                // The response is parsed as EX JSON and its url becomes imageUrl,
                                // which the next save in edit mode sends with sendImageMessage.
                                imageUrl = safeEx.getUrl();

                                civ_group_avatar.setVisibility(View.GONE);
                                iv_group_avatar.setVisibility(View.VISIBLE);
                                GlideApp.with(CreateGroupActivity.this)
                                        .load(imageUrl)
                                        .transform(new MultiTransformation<>(new CenterCrop(), new CircleCrop()))
                                        .into(iv_group_avatar);


                            } else {
                                LogUtil.e(LogUtil.IM, "上传文件失败，路径为空");
                            }
                        });


                    }
                }, new OnPutFileListener() {
                    @Override
                    public void complete(long size, String url, long type) {

                    }
                }, args);

    }


    /*
        修改群信息： 先改群名，再改群简介
     */
    private void doChangeGroupInfo() {

        // With no loaded group, for example in create mode, the method returns without updating
        // anything or showing a dialog.
        if (groupInfo != null) {
            // Create a new GroupInfo object
            GroupInfo groupInfoNew = new GroupInfo();
            // Only the ID, ex and, when changed, the introduction are set, so setGroupInfo
            // receives a GroupInfo carrying just these fields.
            groupInfoNew.setGroupID(groupInfo.getGroupID());

            // Safely extract and initialize the EX object
            EX safeEx;
            // The group's existing ex JSON is kept and extended; an empty ex starts from a fresh
            // EX object.
            if (TextUtils.isEmpty(groupInfo.getEx())) {
                safeEx = new EX();
            } else {
                safeEx = GsonUtils.fromJson(groupInfo.getEx(), EX.class);
            }

            // Update the EX object with the current user login info
            String userLoginJson = LoginLogic.getUserLoginInfo();
            // The introduction author is taken from the login info saved in initData or earlier;
            // without saved info, only the time is updated.
            if (!TextUtils.isEmpty(userLoginJson)) {
                PhoneLoginAPi.Bean userInfo = GsonUtils.fromJson(userLoginJson, PhoneLoginAPi.Bean.class);
                safeEx.setIntroSendId(String.valueOf(userInfo.getId()));
            }
            // The introduction time is stored as epoch milliseconds in string form.
            safeEx.setIntroTime(String.valueOf(System.currentTimeMillis()));

            // Convert the EX object back to JSON and set it in the GroupInfoNew object
            groupInfoNew.setEx(GsonUtils.toJson(safeEx));

            if (et_group_desc.getText() != null) {
                // The introduction is set only when the text differs from the loaded one; the
                // callers have already checked this.
                if (!desc.equals(et_group_desc.getText().toString())) {
                    groupInfoNew.setIntroduction(et_group_desc.getText().toString());
                }
            }

            // Call the setGroupInfo API
            OpenIMClient.getInstance().groupManager.setGroupInfo(groupInfoNew, new OnBase<String>() {
                @Override
                public void onError(int code, String error) {
                    LogUtil.e(LogUtil.IM, "设置群信息失败： code = " +
                            code + " error = " + error);
                    toast(R.string.s_member_name_edit_fail);
                }

                @Override
                public void onSuccess(String mes) {
                    LogUtil.e(LogUtil.IM, "设置群信息成功： mes = "+mes);

                    // Ends the edit chain with code 200, so the success dialog closes the screen
                    // and posts the changeGroupName event.
                    setResult(200,
                            getString(R.string.im_success),
                            getString(R.string.s_member_name_edit_fail));

                }
            });
        }

    }

    /*
        跳转至群聊描述页
     */
    private void toActivity(ConversationInfo data) {

        ChatListToDesc chatListToDesc = new ChatListToDesc();
        chatListToDesc.conversationID = data.getConversationID();
        // Opens the description page with chat type 3, flagged as a newly created group.
        chatListToDesc.chatType = 3;
        chatListToDesc.isCreateGroup = true;
        chatListToDesc.revGroupID = data.getGroupID();

        if (!TextUtils.isEmpty(data.getEx())) {

            EX exObj = GsonUtils.fromJson(data.getEx(), EX.class);

            if (exObj != null) {
                // Notifications are marked on only when the conversation's openSound is 0; a
                // missing or unparsable ex leaves the default.
                chatListToDesc.isNotice = exObj.isOpenSound() != 0 ? false : true;
            }

        }

        ChatDescActivity.start(this, chatListToDesc);

        // Closes the create screen so that back navigation skips it.
        finish();
    }

    /*
        弹出结果提示，成功后通知前一个页面并关闭
     */
    private void setResult(int code, String successTip, String failTip) {
        int iconType;
        String tipMessage;

        // Only 200 is treated as success; every other code shows the error icon with failTip.
        switch (code) {
            case 200:
                iconType = TipsDialog.ICON_FINISH;
                tipMessage = successTip;
                break;
            default:
                iconType = TipsDialog.ICON_ERROR;
                tipMessage = failTip;
                break;
        }

        // The tip stays for 2000 ms, and further action happens only when it is dismissed.
        new TipsDialog.Builder(this)
                .setIcon(iconType)
                .setMessage(tipMessage)
                .setDuration(2000)
                .addOnDismissListener(dialog -> {

                    // On success, the current name is posted as a changeGroupName event and the
                    // screen closes; on failure, the user stays on the form.
                    if (code == 200) {
                        EventBus.getDefault().post(new MessageEvent<>("changeGroupName", et_create_group_name.getText().toString()));
                        finish();
                    }
                })
                .show();
    }


    @Override
    public void onRightClick(TitleBar titleBar) {

    }

    @Override
    public void onTitleClick(TitleBar titleBar) {

    }

    @Override
    public void onDestroy() {
        // Unregisters the EventBus registration made in initView.
        super.onDestroy();
        // UnregisterEventBus
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void updateStatus(MessageEvent<String> messageEvent) {

    }
}
