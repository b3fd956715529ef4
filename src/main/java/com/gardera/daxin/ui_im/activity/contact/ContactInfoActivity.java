/*
 * Shows another user's profile and lets the viewer chat, mute, share, add, delete, block or
 * unblock that user, and join groups that user created. Loading is a strict callback chain.
 * checkFriend hands its matching result to checkBlackList, which sets isFriend and inBlack and
 * then calls getUserInfo. That fills user and runs setContactUI, which queries presence or goes
 * straight to getUserGroupCreated, and that step ends by calling getConversation to fill
 * conversationId and isNoticed. A missing match or a failure anywhere leaves later fields at their
 * defaults. Click handlers and updateBlackUI read this shared state.
 */
package com.gardera.daxin.ui_im.activity.contact;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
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
import com.hjq.shape.layout.ShapeLinearLayout;
import com.hjq.shape.layout.ShapeRelativeLayout;
import com.hjq.toast.Toaster;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppActivity;
import com.gardera.daxin.app.AppApplication;
import com.gardera.daxin.datacache.AppGlobalDataSingletonCache;
import com.gardera.daxin.http.api_im.GetUserApi;
import com.gardera.daxin.http.api_im.InitializeApi;
import com.gardera.daxin.http.api_im.PhoneLoginAPi;
import com.gardera.daxin.http.api_im.group.GetUserGroupApi;
import com.gardera.daxin.http.api_im.group.JoinGroupApi;
import com.gardera.daxin.http.glide.GlideApp;
import com.gardera.daxin.http.model.HttpData;
import com.gardera.daxin.http.model.ModelHelpers;
import com.gardera.daxin.manager.ActivityManager;
import com.gardera.daxin.manager.ChargeHintManager;
import com.gardera.daxin.ui_im.activity.BrowserActivity;
import com.gardera.daxin.ui_im.activity.MainActivity;
import com.gardera.daxin.ui_im.activity.chat.ChatDescActivity;
import com.gardera.daxin.ui_im.adapter.contact.ContactGroupAdapter;
import com.gardera.daxin.ui_im.bean.ChatListToDesc;
import com.gardera.daxin.ui_im.bean.MessageEvent;
import com.gardera.daxin.ui_im.dialog.BaseMessageDialog;
import com.gardera.daxin.ui_im.entity.EX;
import com.gardera.daxin.ui_im.logic.LoginLogic;
import com.gardera.daxin.utils.CurrencyFormatter;
import com.gardera.daxin.utils.LogUtil;

import io.openim.android.sdk.OpenIMClient;
import io.openim.android.sdk.listener.OnBase;
import io.openim.android.sdk.models.ConversationInfo;
import io.openim.android.sdk.models.ConversationReq;
import io.openim.android.sdk.models.FriendshipInfo;
import io.openim.android.sdk.models.UserInfo;
import io.openim.android.sdk.models.UsersOnlineStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 联系人信息页面
 */
public class ContactInfoActivity extends AppActivity implements ContactGroupAdapter.OnJoinGroupListener {

    /**
     * Extra key under which start stores the contact ID; every later getString(INTENT_KEY_ID)
     * reads that ID back, and several calls parse it with Integer.parseInt, so it must be a
     * decimal int string.
     */
    private static final String INTENT_KEY_ID = "USER_ID";
    private static final String TAG = "ContactInfo";
    private ImageView iv_contact_info_back, iv_contact_avatar, iv_vip_image, iv_share_icon, iv_contact_notice, iv_chat_icon;
    private TextView tv_level, tv_contact_nickname, tv_contact_status, tv_contact_share, tv_contact_notice, tv_contact_chat;
    private ShapeRelativeLayout rl_contact_share, rl_contact_notice, rl_contact_chat;
    private ShapeLinearLayout ll_user_create_group_info;
    /**
     * Profile returned by GetUserApi; it is null until getUserInfo succeeds, so handlers that read
     * it only act on loaded data after that point.
     */
    private GetUserApi.Bean user;
    /**
     * True when the one-to-one conversation's receive option is 0; getConversation sets it, and
     * the mute click flips it after the SDK accepts the new option.
     */
    private boolean isNoticed = true;

    /**
     * Opens this screen for one user; the ID travels as a String extra and is read back by the
     * same key.
     */
    public static void start(Context context, String id) {
        Intent intent = new Intent(context, ContactInfoActivity.class);
        intent.putExtra(INTENT_KEY_ID, id);
        context.startActivity(intent);
    }

    private LinearLayout ll_user_name, ll_user_mobile, ll_user_email, ll_contact_add, ll_contact_delete, ll_contact_remark;
    private TextView tv_contact_name, tv_contact_phone, tv_contact_email, tv_contact_add, tv_contact_delete, tv_contact_black, tv_contact_remark, tv_contact_level;
    private ImageView iv_contact_name_copy, iv_contact_phone_copy, iv_contact_email_copy;
    private RecyclerView rv_contact_group_create;
    private ContactGroupAdapter mAdapter;
    /**
     * Page size for the created-groups request; with the page fixed at 1, one request returns at
     * most 10000 records and no further pages are fetched.
     */
    private int size = 10000;
    /**
     * Backing list handed to mAdapter; onJoinGroup indexes it by adapter position, so it must hold
     * the same records in the same order as the adapter.
     */
    private List<GetUserGroupApi.Bean.GroupRecord> mDatas = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_contact_info;
    }

    /**
     * Whether the contact is on the viewer's blacklist; written by checkBlackList, blockContact
     * and blockOffContact, and read by updateBlackUI and the block toggle click.
     */
    private boolean inBlack = false;

    /**
     * Starts true and is overwritten by checkBlackList before getUserInfo runs, so setContactUI
     * always sees the checkFriend result.
     */
    private boolean isFriend = true;

    /**
     * Binds every view, attaches the vertical group list whose join buttons call back into
     * onJoinGroup, routes clicks to onClick, and registers with EventBus; onDestroy unregisters.
     */
    @Override
    public void initView() {
        iv_contact_info_back = findViewById(R.id.iv_contact_info_back);
        iv_contact_avatar = findViewById(R.id.iv_contact_avatar);
        iv_vip_image = findViewById(R.id.iv_vip_image);
        tv_level = findViewById(R.id.tv_level);
        tv_contact_nickname = findViewById(R.id.tv_contact_nickname);
        tv_contact_status = findViewById(R.id.tv_contact_status);
        rl_contact_share = findViewById(R.id.rl_contact_share);
        rl_contact_notice = findViewById(R.id.rl_contact_notice);
        rl_contact_chat = findViewById(R.id.rl_contact_chat);
        iv_share_icon = findViewById(R.id.iv_share_icon);
        tv_contact_share = findViewById(R.id.tv_contact_share);
        iv_contact_notice = findViewById(R.id.iv_contact_notice);
        tv_contact_notice = findViewById(R.id.tv_contact_notice);
        iv_chat_icon = findViewById(R.id.iv_chat_icon);
        tv_contact_chat = findViewById(R.id.tv_contact_chat);
        ll_user_name = findViewById(R.id.ll_user_name);
        ll_user_mobile = findViewById(R.id.ll_user_mobile);
        ll_user_email = findViewById(R.id.ll_user_email);
        tv_contact_name = findViewById(R.id.tv_contact_name);
        tv_contact_phone = findViewById(R.id.tv_contact_phone);
        tv_contact_email = findViewById(R.id.tv_contact_email);
        iv_contact_name_copy = findViewById(R.id.iv_contact_name_copy);
        iv_contact_phone_copy = findViewById(R.id.iv_contact_phone_copy);
        iv_contact_email_copy = findViewById(R.id.iv_contact_email_copy);
        ll_contact_add = findViewById(R.id.ll_contact_add);
        tv_contact_add = findViewById(R.id.tv_contact_add);
        ll_contact_delete = findViewById(R.id.ll_contact_delete);
        tv_contact_delete = findViewById(R.id.tv_contact_delete);
        ll_contact_remark = findViewById(R.id.ll_contact_remark);
        tv_contact_remark = findViewById(R.id.tv_contact_remark);
        tv_contact_black = findViewById(R.id.tv_contact_black);
        rv_contact_group_create = findViewById(R.id.rv_contact_group_create);
        ll_user_create_group_info = findViewById(R.id.ll_user_create_group_info);
        tv_contact_level = findViewById(R.id.tv_contact_level);
        rv_contact_group_create.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mAdapter = new ContactGroupAdapter(getContext());
        mAdapter.setOnJoinGroupListener(this);
        rv_contact_group_create.setAdapter(mAdapter);
        // Listeners are set here, before setContactUI and updateBlackUI call setClickable(false),
        // so those later calls can switch off clicks on share, notice and chat.
        setOnClickListener(iv_contact_info_back, iv_contact_avatar, rl_contact_share, rl_contact_notice, rl_contact_chat, ll_contact_add, ll_contact_delete, tv_contact_black,
                ll_contact_remark, iv_contact_name_copy, iv_contact_phone_copy, iv_contact_email_copy);
        // 订阅者注册
        EventBus.getDefault().register(this);
    }

    @Override
    public void initData() {
        ChargeHintManager.getInstance(this).tryShowChargeHint("activity_person_info");
        checkFriend();
    }

    private String conversationId;
    private String avatarName, avatarUrl;

    /**
     * Dispatches every bound view; share needs user, and mute needs conversationId, both filled by
     * the loading chain.
     */
    @SingleClick(1000L)
    @SuppressLint("StringFormatMatches")
    @Override
    public void onClick(View view) {
        if (view == iv_contact_info_back) {
            finish();
        } else if (view == iv_contact_avatar) {

        } else if (view == rl_contact_share) { // 分享
            if (user != null) {
                ContactQrcodeActivity.start(getContext(), String.valueOf(user.getUserID()));
            }
        } else if (view == rl_contact_notice) { // 免打扰
            // conversationId comes from getConversation, the last step of the loading chain; until
            // it arrives the mute toggle only logs.
            if (conversationId == null) {
                LogUtil.e("contactInfo", "没找到会话ID");
                return;
            }
            ConversationReq conversationReq = new ConversationReq();
            // A stored option of 0 (isNoticed true) is switched to 2 and anything else back to 0,
            // matching how getConversation derives isNoticed from option 0.
            conversationReq.setRecvMsgOpt(isNoticed ? 2 : 0);
            OpenIMClient.getInstance().conversationManager.setConversation(new OnBase<String>() {
                @Override
                public void onError(int code, String error) {
                    LogUtil.e("contactInfo", "取消失败 code=" + code + ",error=" + error);
                }

                @Override
                public void onSuccess(String data) {
                    LogUtil.e("contactInfo", "取消成功");
                    // Local state flips only on success, so a failed call leaves isNoticed
                    // matching what the SDK last reported.
                    isNoticed = !isNoticed;
                    updateBlackUI();
                }
            }, conversationId, conversationReq);
        } else if (view == rl_contact_chat) {
            // Opens the one-to-one chat with chatType 1, the contact ID and whatever
            // conversationId getConversation last stored.
            ChatListToDesc listToDesc = new ChatListToDesc();
            listToDesc.conversationID = conversationId;
            listToDesc.chatType = 1;
            listToDesc.revUserID = getString(INTENT_KEY_ID);
            listToDesc.sendName = avatarName;
            ChatDescActivity.start(getContext(), listToDesc);
        } else if (view == ll_contact_add) {
            // Sends a friend request carrying the s_contact_apply_friend text; success only toasts
            // and does not change isFriend or the buttons.
            OpenIMClient.getInstance().friendshipManager.addFriend(new OnBase<String>() {
                @Override
                public void onError(int code, String error) {
                    LogUtil.e("contactInfo", "添加失败 code=" + code + ",error=" + error);
                    toast("添加失败");
                }

                @Override
                public void onSuccess(String data) {
                    LogUtil.e("contactInfo", "添加成功");
                    toast("添加成功");
                }
            }, getString(INTENT_KEY_ID), getString(R.string.s_contact_apply_friend));
        } else if (view == ll_contact_delete) {
            // Deletion runs only after confirmation; the message formats in avatarName, or an
            // empty string before the profile loads.
            new BaseMessageDialog.Builder(getContext())
                    .setTitle(getString(R.string.s_contact_info_user_delete))
                    .setMessage(getString(R.string.s_contact_info_user_delete_hint, avatarName == null ? "" : avatarName))
                    .setConfirm(getString(R.string.s_contact_info_user_delete_button))
                    .setListener(new BaseMessageDialog.OnListener() {
                        @Override
                        public void onConfirm(BaseDialog dialog) {
                            dialog.dismiss();
                            deleteContact();
                        }
                    })
                    .show();
        } else if (view == tv_contact_black) {
            // One view toggles both ways: inBlack picks the SDK call, and each call's success
            // flips inBlack and refreshes the labels.
            if (inBlack) {
                blockOffContact();
            } else {
                blockContact();
            }
        } else if (view == ll_contact_remark) {

        } else if (view == iv_contact_name_copy) {
            EX ex = user.getEx();
            if (ex != null) {
                copyToClipboard(ex.getImcode());
                Toaster.d(getString(R.string.s_contact_info_copy_name_success));
            }
        } else if (view == iv_contact_phone_copy) {
            EX ex = user.getEx();
            if (ex != null) {
                // Joins area code and number with no separator, e.g. area "63" and phone "912"
                // give "63912".
                copyToClipboard(ex.getArea() + ex.getPhone());
                Toaster.d(getString(R.string.s_contact_info_copy_phone_success));
            }
        } else if (view == iv_contact_email_copy) {
            // Copies the email from the signed-in account's stored login JSON, not from the
            // contact's profile; nothing happens when that JSON is empty.
            if (!TextUtils.isEmpty(LoginLogic.getUserLoginInfo())) {
                PhoneLoginAPi.Bean bean = GsonUtils.fromJson(LoginLogic.getUserLoginInfo(), PhoneLoginAPi.Bean.class);
                copyToClipboard(bean.getEmail());
                Toaster.d(AppApplication.getInstance().getString(R.string.s_group_copy_success));
            }
        }
    }

    /**
     * Fetches the contact's profile over HTTP. Only a code of 200 with non-null data counts as
     * success, which fills user, avatarName and avatarUrl, draws the avatar and passes control to
     * setContactUI; anything else toasts a failure and the chain stops.
     */
    private void getUserInfo() {
        EasyHttp.post(this)
                .api(new GetUserApi()
                        .setUserID(Integer.parseInt(getString(INTENT_KEY_ID))))
                .request(new HttpCallbackProxy<HttpData<GetUserApi.Bean>>(this) {

                    @Override
                    public void onHttpFail(Throwable throwable) {
                        super.onHttpFail(throwable);
                        throwable.printStackTrace();
                        toast(getString(R.string.s_contact_info_user_fail));
                    }

                    @Override
                    public void onHttpSuccess(@NonNull HttpData<GetUserApi.Bean> result) {
                        if (result.getCode() == 200 && result.getData() != null) {
                            LogUtil.e(TAG, "获得用户信息：" + GsonUtils.toJson(result.getData()));
                            user = result.getData();
                            // CenterCrop then CircleCrop crops the image to a square and then to a
                            // circle; the default avatar shows while loading and on error.
                            GlideApp.with(getContext())
                                    .load(user.getFaceURL())
                                    .placeholder(R.drawable.icon_default_avatar)
                                    .error(R.drawable.icon_default_avatar)
                                    .transform(new MultiTransformation<Bitmap>(new CenterCrop(), new CircleCrop()))
                                    .into(iv_contact_avatar);
                            avatarName = user.getNickname();
                            avatarUrl = user.getFaceURL();
                            tv_contact_nickname.setText(user.getNickname());
                            setContactUI();
                        } else {
                            toast(getString(R.string.s_contact_info_user_fail));
                        }
                    }
                });
    }

    /**
     * Loads the groups the contact created, fills the list and, on the viewer's own profile,
     * overrides fields with the stored login data. Once the server answers it always calls
     * getConversation, even with an error code, but not when the HTTP request itself fails.
     */
    private void getUserGroupCreated() {
        EasyHttp.post(this)
                .api(new GetUserGroupApi()
                        .setUserID(Integer.parseInt(getString(INTENT_KEY_ID)))
                        .setPageNum(1)
                        .setPageSize(size))
                .request(new HttpCallbackProxy<HttpData<GetUserGroupApi.Bean>>(this) {

                    @Override
                    public void onHttpFail(Throwable throwable) {
                        super.onHttpFail(throwable);
                        throwable.printStackTrace();
                    }

                    @Override
                    public void onHttpSuccess(HttpData<GetUserGroupApi.Bean> result) {
                        if (result.getCode() == 200 && result.getData() != null) {
                            List<GetUserGroupApi.Bean.GroupRecord> records = result.getData().getRecords();
                            // records is dereferenced directly, so with code 200 the server must
                            // send a list, possibly empty; an empty list hides the whole groups
                            // block.
                            if (records.isEmpty()) {
                                ll_user_create_group_info.setVisibility(View.GONE);
                            } else {
                                ll_user_create_group_info.setVisibility(View.VISIBLE);
                            }
                            mDatas.clear();
                            mDatas.addAll(records);
                            mAdapter.setData(mDatas);
                            PhoneLoginAPi.Bean loginInfo = AppGlobalDataSingletonCache.getInstance().getUserInfo();
                            // user is already set here because this method is reached only through
                            // setContactUI, after getUserInfo stored it. When the ID matches the
                            // signed-in account, the screen shows the viewer's own IM code,
                            // nickname and phone, forces the status to online, and hides add,
                            // delete, remark and block.
                            if (loginInfo != null && user.getUserID() == loginInfo.getId()) {
                                tv_contact_name.setText(loginInfo.getImCode());
                                if (!TextUtils.isEmpty(loginInfo.getImCode()))
                                    iv_contact_name_copy.setVisibility(View.VISIBLE);
                                tv_contact_nickname.setText(loginInfo.getNickname());
                                tv_contact_status.setText(getString(R.string.s_member_info_online));
                                ll_contact_add.setVisibility(View.GONE);
                                ll_contact_delete.setVisibility(View.GONE);
                                ll_contact_remark.setVisibility(View.GONE);
                                tv_contact_black.setVisibility(View.GONE);
                                ll_user_mobile.setVisibility(View.VISIBLE);
                                rl_contact_notice.setClickable(false);
                                tv_contact_phone.setText(loginInfo.getArea() + loginInfo.getPhone());
                                // The check runs on the concatenation, so the copy icon appears if
                                // either area or phone is non-empty.
                                if (!TextUtils.isEmpty(loginInfo.getArea() + loginInfo.getPhone()))
                                    iv_contact_phone_copy.setVisibility(View.VISIBLE);
                            }
                        } else {
                            toast(result.getMessage());
                        }
                        // Last link of the loading chain; the mute toggle stays inert until this
                        // fills conversationId.
                        getConversation();
                    }
                });
    }

    /**
     * Subscribes to presence for this single ID, writes the status text from the matching entry,
     * then continues the chain with getUserGroupCreated. On an error, an empty list or no entry
     * for this ID, the chain stops here, and the groups and conversation are not loaded.
     */
    private void getUserOnline() {
        List<String> userIds = new ArrayList<>();
        userIds.add(getString(INTENT_KEY_ID));
        OpenIMClient.getInstance().userInfoManager.subscribeUsersOnlineStatus(new OnBase<List<UsersOnlineStatus>>() {
            @Override
            public void onError(int code, String error) {
            }

            @Override
            public void onSuccess(List<UsersOnlineStatus> data) {
                if (data == null || data.isEmpty()) return;
                for (UsersOnlineStatus onlineStatus : data) {
                    if (onlineStatus.getUserID().equals(getString(INTENT_KEY_ID))) {
                        // IDs up to 100000 always show online whatever the reported status; e.g.
                        // "100000" shows online, while "100001" with status 0 shows offline. The
                        // ID string must parse as an int.
                        if (Integer.parseInt(onlineStatus.userID) <= 100000) {
                            tv_contact_status.setText(getString(R.string.s_member_info_online));
                        } else if (onlineStatus.getStatus() == 1) {
                            tv_contact_status.setText(getString(R.string.s_member_info_online));
                        } else {
                            tv_contact_status.setText(getString(R.string.s_member_info_offline));
                        }
                        getUserGroupCreated();
                        return;
                    }
                }
            }
        }, userIds);
    }

    /**
     * 设置用户界面的状态
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    private void setContactUI() {
        // Applies the loaded profile's EX fields: IM code, phone row, presence lookup, friend
        // buttons, VIP badge and the action bar. If EX is null it returns at once, so neither the
        // presence lookup nor getUserGroupCreated runs and the chain ends.
        EX ex = user.getEx();
        if (ex == null) return;
        if (TextUtils.isEmpty(ex.getImcode())) {
            tv_contact_name.setText(getString(R.string.s_contact_info_user_no_nickname));
            tv_contact_name.setTextColor(getColor(R.color.im_textColor_C5));
        } else {
            tv_contact_name.setText(ex.getImcode());
            iv_contact_name_copy.setVisibility(View.VISIBLE);
        }
        // lookPhone 0 shows the phone row to everyone, 1 only to friends and 2 to nobody; any
        // other value leaves the row as the layout set it. The number text below is filled whether
        // or not the row is shown.
        if (ex.getLookPhone() == 0) {
            ll_user_mobile.setVisibility(View.VISIBLE);
        } else if (ex.getLookPhone() == 1) {
            ll_user_mobile.setVisibility(isFriend ? View.VISIBLE : View.GONE);
        } else if (ex.getLookPhone() == 2) {
            ll_user_mobile.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(ex.getPhone())) {
            tv_contact_phone.setText(ex.getArea() + ex.getPhone());
            iv_contact_phone_copy.setVisibility(View.VISIBLE);
        }
        // lookOnline uses the same 0/1/2 scale. When presence is hidden, the status reads offline
        // and the chain skips straight to getUserGroupCreated. A value outside 0 to 2 calls
        // neither, which ends the chain.
        if (ex.getLookOnline() == 0) {
            getUserOnline();
        } else if (ex.getLookOnline() == 1) {
            if (isFriend) {
                getUserOnline();
            } else {
                tv_contact_status.setText(getString(R.string.s_member_info_offline));
                getUserGroupCreated();
            }
        } else if (ex.getLookOnline() == 2) {
            tv_contact_status.setText(getString(R.string.s_member_info_offline));
            getUserGroupCreated();
        }
        // isFriend here is the checkFriend result stored by checkBlackList; non-friends lose the
        // email, delete and remark rows and get the add button.
        if (isFriend) {
            ll_contact_delete.setVisibility(View.VISIBLE);
            ll_contact_add.setVisibility(View.GONE);
        } else {
            ll_user_email.setVisibility(View.GONE);
            ll_contact_delete.setVisibility(View.GONE);
            ll_contact_remark.setVisibility(View.GONE);
            ll_contact_add.setVisibility(View.VISIBLE);
        }
        // The VIP badge depends on a separate init request that completes on its own, so it may
        // appear after the rest of the screen. An init status of 1 leaves the badge views as the
        // layout set them.
        ModelHelpers.applyInitApi(EasyHttp.post(this)).request(new OnHttpListener<HttpData<InitializeApi.Bean>>() {

            @Override
            public void onHttpFail(@NonNull Throwable throwable) {
                throwable.printStackTrace();
            }

            @Override
            public void onHttpSuccess(@NonNull HttpData<InitializeApi.Bean> data) {
                if (data.getCode() == 200 && data.getData() != null) {
                    if (data.getData().getStatus() == 1) return;
                    if (ex.getVip() > 0 || ex.getOriginalVip() > 0) {
                        iv_vip_image.setVisibility(View.VISIBLE);
                        tv_level.setVisibility(View.VISIBLE);
                        tv_contact_level.setVisibility(View.VISIBLE);
                        // With vip 0 and originalVip 3, the gray branch shows the originalVip
                        // level. With vip 2, the colored branch shows the current vip level
                        // whatever originalVip is. With both 0, no badge is shown.
                        if (ex.getVip() == 0 && ex.getOriginalVip() > 0) {
                            iv_vip_image.setImageDrawable(getDrawable(R.drawable.char_desc_level_gray));
                            ModelHelpers.appendOriginalVipToView(ex, new StringBuilder("V"), tv_level);
                            tv_level.setTextColor(getColor(R.color.im_textColor_CCCCCC));
                            tv_contact_level.setBackground(getDrawable(R.drawable.icon_chat_desc_name_vip_gray));
                            ModelHelpers.appendOriginalVipToView(ex, new StringBuilder("V"), tv_contact_level);
                            tv_contact_level.setTextColor(getColor(R.color.im_textColor_BBBBBB));
                        } else {
                            iv_vip_image.setImageDrawable(getDrawable(R.drawable.char_desc_level));
                            ModelHelpers.appendVipToView(ex, new StringBuilder("V"), tv_level);
                            tv_level.setTextColor(getColor(com.hjq.base.R.color.white));
                            tv_contact_level.setBackground(getDrawable(R.drawable.icon_chat_desc_name_vip));
                            ModelHelpers.appendVipToView(ex, new StringBuilder("V"), tv_contact_level);
                            tv_contact_level.setTextColor(getColor(R.color.im_textColor_ECC15B));
                        }
                    }
                }
            }
        });
        // On the viewer's own profile, share, mute and chat are disabled and grayed; for anyone
        // else, updateBlackUI sets them from inBlack, isFriend and canWeChat.
        if (LoginLogic.getUserID().equals(String.valueOf(user.getUserID()))) {
            rl_contact_share.setClickable(false);
            rl_contact_notice.setClickable(false);
            rl_contact_chat.setClickable(false);
            iv_share_icon.setImageDrawable(getDrawable(R.drawable.icon_share_gray));
            iv_contact_notice.setImageDrawable(getDrawable(R.drawable.icon_group_remind));
            iv_chat_icon.setImageDrawable(getDrawable(R.drawable.icon_chat_gray));
            tv_contact_notice.setText(getString(R.string.s_mine_item_notice));
            tv_contact_share.setTextColor(getColor(R.color.im_textColor_BBBBBB));
            tv_contact_notice.setTextColor(getColor(R.color.im_textColor_BBBBBB));
            tv_contact_chat.setTextColor(getColor(R.color.im_textColor_BBBBBB));
        } else {
            updateBlackUI();
        }
    }

    /**
     * 删除好友
     */
    private void deleteContact() {
        // Removes the friendship through the SDK behind a loading dialog. On success,
        // handleConversationAndFinish hides the dialog and leaves the screen; on error, the dialog
        // is hidden and a toast shown.
        String userID = getString(INTENT_KEY_ID);
        showLoadingDialog();
        OpenIMClient.getInstance().friendshipManager.deleteFriend(new OnBase<String>() {
            @Override
            public void onError(int code, String error) {
                hideLoadingDialog();
                LogUtil.e(LogUtil.IM, "将 B 从 A 的好友列表中删除失败，code=" + code + ", error=" + error);
                toast("删除好友失败");
            }

            @Override
            public void onSuccess(String data) {
                LogUtil.e(LogUtil.IM, "成功将 B 从 A 的好友列表中删除");
                handleConversationAndFinish();
            }
        }, userID);
    }

    /**
     * 判断黑名单状态
     */
    private void checkBlackList(int result) {
        // Stores isFriend from the checkFriend result, scans the blacklist for this ID, then calls
        // getUserInfo. Only onSuccess is overridden, so a failed blacklist query never reaches
        // getUserInfo. A non-empty list without this ID leaves inBlack at its current value, false
        // on first load.
        OpenIMClient.getInstance().friendshipManager.getBlacklist(new OnBase<List<UserInfo>>() {
            @Override
            public void onSuccess(List<UserInfo> data) {
                // A checkFriend result of 1 is taken as friendship.
                isFriend = result == 1;
                if (data == null || data.isEmpty()) {
                    inBlack = false;
                } else {
                    for (UserInfo u : data) {
                        if (u.getUserID().equals(getString(INTENT_KEY_ID))) {
                            inBlack = true;
                            break;
                        }
                    }
                }
                getUserInfo();
            }
        });
    }

    /**
     * 判断是否好友
     */
    private void checkFriend() {
        // First step of the loading chain: asks the SDK about friendship with this one ID and
        // forwards the matching entry's result to checkBlackList. If the list is empty or lacks
        // the ID, or the call errors, nothing further loads and the screen keeps its layout
        // defaults.
        List<String> iDs = new ArrayList<>();
        iDs.add(getString(INTENT_KEY_ID));
        OpenIMClient.getInstance().friendshipManager.checkFriend(new OnBase<List<FriendshipInfo>>() {
            @Override
            public void onError(int code, String error) {
                OnBase.super.onError(code, error);
            }

            @Override
            public void onSuccess(List<FriendshipInfo> data) {
                if (data != null && !data.isEmpty()) {
                    for (FriendshipInfo f : data) {
                        if (f.getUserID().equals(getString(INTENT_KEY_ID))) {
                            checkBlackList(f.getResult());
                            return;
                        }
                    }
                }
            }
        }, iDs);
    }

    /**
     * 根据黑名单状态更新界面
     */
    @SuppressLint({"UseCompatLoadingForDrawables", "SetTextI18n"})
    private void updateBlackUI() {
        // Does nothing until user and its EX are loaded. setContactUI returns before calling this
        // when EX is null.
        if (user == null || user.getEx() == null) return;
        // Sets the share, mute and chat buttons' clickability, icons and colors, plus the block
        // label, from inBlack, isFriend and the EX canWeChat flag; it runs after loading and after
        // each block, unblock or mute change.
        EX ex = user.getEx();
        tv_contact_black.setText(inBlack ? getString(R.string.s_contact_info_user_black_off) : getString(R.string.s_contact_info_user_black));
        // 如果在黑名单，不能分享，不能消息免打扰，不能聊天
        rl_contact_share.setClickable(!inBlack);
        rl_contact_notice.setClickable(!inBlack);
        // Chat is enabled only when not blocked and either canWeChat is 0, or canWeChat is 1 and
        // the viewer is a friend. For example, canWeChat 1 with isFriend false disables it, and
        // canWeChat 2 disables it for everyone. The same condition is repeated for the chat icon
        // and text color, and all three copies must stay identical.
        rl_contact_chat.setClickable(!inBlack && (ex.getCanWeChat() == 0 || (isFriend && ex.getCanWeChat() == 1)));
        // Glide draws the Drawables already resolved by getDrawable; a blocked contact gets the
        // gray share icon and the remind icon for notice.
        GlideApp.with(getContext())
                .load(inBlack ? getDrawable(R.drawable.icon_share_gray) : getDrawable(R.drawable.icon_group_share))
                .into(iv_share_icon);
        GlideApp.with(getContext())
                .load(inBlack ? getDrawable(R.drawable.icon_group_remind) : getDrawable(R.drawable.icon_group_notice))
                .into(iv_contact_notice);
        tv_contact_notice.setText(inBlack ? getString(R.string.s_member_info_remind) : getString(R.string.s_mine_item_notice));
        GlideApp.with(getContext())
                .load(!inBlack && (ex.getCanWeChat() == 0 || (isFriend && ex.getCanWeChat() == 1)) ? getDrawable(R.drawable.icon_contact_chat) : getDrawable(R.drawable.icon_chat_gray))
                .into(iv_chat_icon);
        tv_contact_share.setTextColor(inBlack ? getColor(R.color.im_textColor_BBBBBB) : getColor(R.color.im_textColor_91B224));
        tv_contact_notice.setTextColor(inBlack ? getColor(R.color.im_textColor_BBBBBB) : getColor(R.color.im_textColor_E5992E));
        tv_contact_chat.setTextColor(!inBlack && (ex.getCanWeChat() == 0 || (isFriend && ex.getCanWeChat() == 1)) ? getColor(R.color.im_textColor_0063BA) : getColor(R.color.im_textColor_BBBBBB));
    }

    /**
     * 添加黑名单
     */
    private void blockContact() {
        // Adds the contact to the blacklist, handling only success. inBlack becomes true, the
        // buttons refresh, and a sticky InBlackList event with true is posted so subscribers
        // registering later still receive the latest value.
        OpenIMClient.getInstance().friendshipManager.addBlacklist(new OnBase<String>() {
            @Override
            public void onSuccess(String data) {
                toast(getString(R.string.s_contact_info_user_black_success));
                inBlack = true;
                updateBlackUI();
                EventBus.getDefault().postSticky(new MessageEvent<>("InBlackList", true));
            }
        }, getString(INTENT_KEY_ID));
    }

    /**
     * 解除黑名单
     */
    private void blockOffContact() {
        // Mirror of blockContact: success sets inBlack false, refreshes the buttons and posts a
        // sticky InBlackList event with false, which replaces the earlier sticky MessageEvent.
        OpenIMClient.getInstance().friendshipManager.removeBlacklist(new OnBase<String>() {
            @Override
            public void onSuccess(String data) {
                toast(getString(R.string.s_contact_info_user_black_off_success));
                inBlack = false;
                updateBlackUI();
                EventBus.getDefault().postSticky(new MessageEvent<>("InBlackList", false));
            }
        }, getString(INTENT_KEY_ID));
    }

    /**
     * 提示删除成功并返回首页
     */
    private void handleConversationAndFinish() {
        // Called only after a successful delete. It hides the loading dialog started by
        // deleteContact, opens MainActivity with the value 2 through the application context, and
        // finishes this screen.
        hideLoadingDialog();
        toast(getString(R.string.s_contact_info_user_delete_success));
        MainActivity.start(ActivityManager.getInstance().getApplication(), 2);
        finish();
    }

    /**
     * 获取会话ID
     */
    private void getConversation() {
        // Looks up the conversation for this ID with type 1 and stores its ID and receive option;
        // a null result leaves both unchanged, so the mute toggle keeps only logging.
        OpenIMClient.getInstance().conversationManager.getOneConversation(new OnBase<ConversationInfo>() {
            @Override
            public void onSuccess(ConversationInfo data) {
                if (data == null) return;
                // isNoticed is true only for option 0; any other value, such as the 2 written by
                // the mute toggle, reads as false.
                isNoticed = data.getRecvMsgOpt() == 0;
                conversationId = data.getConversationID();
            }
        }, getString(INTENT_KEY_ID), 1);
    }

    /**
     * 复制内容到剪切板
     */
    public void copyToClipboard(String content) {
        // Uses the application's clipboard service to store content as plain text under the label
        // "label", replacing the current primary clip.
        ClipboardManager clipboard = (ClipboardManager) AppApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("label", content);
        clipboard.setPrimaryClip(clip);
    }

    @Subscribe
    public void updateStatus(MessageEvent messageEvent) {

    }

    /**
     * Unregistering pairs with the register in initView, so EventBus stops holding this activity
     * once it is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // 订阅者解除注册
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onRightClick(TitleBar titleBar) {

    }

    @Override
    public void onTitleClick(TitleBar titleBar) {

    }

    /**
     * Joins the group at position p of mDatas by its invite code with invite type 3. On success
     * the row is marked joined and redrawn, and the group conversation (type 3) is fetched to open
     * its chat. On failure, a low-balance code can show a recharge dialog; other failures toast
     * the server message.
     */
    @Override
    public void onJoinGroup(View v, final int p) {
        GetUserGroupApi.Bean.GroupRecord record = mDatas.get(p);
        EasyHttp.post(this)
                .api(new JoinGroupApi()
                        .setGroupInviteCode(record.getGroupInviteCode())
                        .setInviteType(3))
                .request(new OnHttpListener<HttpData<JoinGroupApi.Bean>>() {
                    @Override
                    public void onHttpFail(@NonNull Throwable throwable) {
                        // A NullBodyException whose message is "dialog showing...." stays silent;
                        // every other failure, including a NullBodyException with a null message,
                        // shows the network error toast.
                        if (throwable instanceof NullBodyException) {
                            if (throwable.getMessage() == null ||
                                    !throwable.getMessage().equals("dialog showing....")) {
                                Toaster.b(R.string.http_network_error);
                            }
                        } else {
                            Toaster.b(R.string.http_network_error);
                        }
                    }

                    @Override
                    public void onHttpSuccess(@NonNull HttpData<JoinGroupApi.Bean> result) {
                        if (result.getCode() == 200 && result.getData() != null) {
                            LogUtil.e(LogUtil.IM, "加入群成功");
                            record.setIsJoin(1);
                            mAdapter.notifyItemChanged(p);
                            OpenIMClient.getInstance().conversationManager.getOneConversation(new OnBase<ConversationInfo>() {
                                @Override
                                public void onError(int code, String error) {
                                }

                                @Override
                                public void onSuccess(ConversationInfo data) {
                                    ChatListToDesc viewModel = new ChatListToDesc();
                                    viewModel.conversationID = data.getConversationID();
                                    viewModel.chatType = 3;
                                    viewModel.revGroupID = String.valueOf(record.getGroupID());
                                    viewModel.isCreateGroup = false;
                                    // Without EX JSON, isNotice keeps ChatListToDesc's own
                                    // default; with it, isNotice is true only when the receive
                                    // option is not 2 and openSound is 0.
                                    if (!TextUtils.isEmpty(data.getEx())) {
                                        EX ex = GsonUtils.fromJson(data.getEx(), EX.class);
                                        if (ex != null)
                                            viewModel.isNotice = data.getRecvMsgOpt() != 2 && ex.isOpenSound() == 0;
                                    }
                                    ChatDescActivity.start(ContactInfoActivity.this, viewModel);
                                }
                            }, String.valueOf(record.getGroupID()), 3);
                        } else {
                            LogUtil.e(LogUtil.IM, "加入群失败");
                            InitializeApi.Bean initInfoBean = LoginLogic.getInitInfoBean();
                            // 余额不足，提示充值
                            if (initInfoBean != null && initInfoBean.getStatus() != 1
                                    && result.getCode() == 10402 && result.getData() != null) {
                                // The dialog needs code 10402 with data while the init status is
                                // not 1; an empty amount still reaches the return below, so that
                                // case shows neither the dialog nor the toast. The amount must
                                // parse as a float.
                                if (!TextUtils.isEmpty(result.getData().getAmount())) {
                                    String message = AppApplication.getInstance().getString(R.string.s_contact_group_join_failed_balance_hint) + "\n"
                                            + CurrencyFormatter.formatPhpAmount(Float.parseFloat(result.getData().getAmount()), false) + "\n"
                                            + AppApplication.getInstance().getString(R.string.s_contact_group_join_failed_balance_hint2);
                                    SpannableString spannableString = new SpannableString(message);
                                    // The formatted amount is quoted so symbols and dots match
                                    // literally; the loop keeps the last match, so the red span
                                    // lands on the last occurrence of that text in the message.
                                    Pattern pattern = Pattern.compile(Pattern.quote(CurrencyFormatter.formatPhpAmount(Float.parseFloat(result.getData().getAmount()), false)));
                                    Matcher matcher = pattern.matcher(spannableString);
                                    int start = -1, end = -1;
                                    while (matcher.find()) {
                                        start = matcher.start();
                                        end = matcher.end();
                                    }
                                    if (start >= 0 && end > start) {
                                        ForegroundColorSpan colorSpan = new ForegroundColorSpan(getColor(R.color.im_textColor_E93838));
                                        spannableString.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    }
                                    new BaseMessageDialog.Builder(ContactInfoActivity.this)
                                            .setTitle(getString(R.string.im_tips))
                                            .setMessage(spannableString)
                                            .setConfirm(getString(R.string.s_mine_item_recharge))
                                            .setListener(new BaseMessageDialog.OnListener() {
                                                @Override
                                                public void onConfirm(BaseDialog dialog) {
                                                    // Confirm opens vip.html under the H5 base URL in
                                                    // the in-app browser, titled with the recharge
                                                    // string.
                                                    String url = ModelHelpers.joinUrl(ModelHelpers.h5BaseUrl(dialog), "vip.html");
                                                    BrowserActivity.start(AppApplication.getInstance(), url, AppApplication.getInstance().getString(R.string.s_mine_item_recharge), false, "");
                                                }
                                            }).show();
                                }
                                return;
                            }
                            Toaster.d(result.getMessage());
                        }
                    }
                });
    }
}
