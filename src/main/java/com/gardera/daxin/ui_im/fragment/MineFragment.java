/*
 * Shows the signed-in user's profile header and routes taps on its entries to other screens, web
 * pages or the service chat. initData fills the header from the cached login JSON; each onResume
 * then fetches the profile from the server, saves it back into the login cache and the global
 * cache, and redraws. Each resume also asks for notices newer than the newest stored one, stores
 * any that arrive, recounts unread notices and passes the count to IMEvent. The badge count and
 * balance changes come back through EventBus, so the fragment registers in initView and
 * unregisters in onDestroy.
 */
package com.gardera.daxin.ui_im.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.GsonUtils;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.flyjingfish.android_aop_core.annotations.SingleClick;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.OnHttpListener;
import com.hjq.http.request.PostRequest;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppApplication;
import com.gardera.daxin.app.AppFragment;
import com.gardera.daxin.datacache.AppGlobalDataSingletonCache;
import com.gardera.daxin.http.api_im.PhoneLoginAPi;
import com.gardera.daxin.http.api_im.SystemNoticeApi;
import com.gardera.daxin.http.glide.GlideApp;
import com.gardera.daxin.http.model.HttpData;
import com.gardera.daxin.http.model.ModelHelpers;
import com.gardera.daxin.ui_im.DB.OpenIMDatabaseManager;
import com.gardera.daxin.ui_im.activity.BrowserActivity;
import com.gardera.daxin.ui_im.activity.MainActivity;
import com.gardera.daxin.ui_im.activity.account.UsernameResetActivity;
import com.gardera.daxin.ui_im.activity.chat.ChatDescActivity;
import com.gardera.daxin.ui_im.activity.contact.ContactQrcodeActivity;
import com.gardera.daxin.ui_im.activity.setting.PersonalFileActivity;
import com.gardera.daxin.ui_im.activity.setting.SettingActivity;
import com.gardera.daxin.ui_im.activity.setting.SystemNoticeActivity;
import com.gardera.daxin.ui_im.bean.ChatListToDesc;
import com.gardera.daxin.ui_im.bean.MessageEvent;
import com.gardera.daxin.ui_im.im.IMEvent;
import com.gardera.daxin.ui_im.logic.LoginLogic;
import com.gardera.daxin.utils.CurrencyFormatter;
import com.gardera.daxin.utils.LogUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import io.openim.android.sdk.OpenIMClient;

import java.util.List;

/**
 * The "Me" tab: the profile header (avatar, nickname, ID, VIP level, balance) and the entries top up, withdraw,
 * tasks, notifications and customer service. The profile is loaded again every time the tab shows, and so are the
 * system notices, whose unread count the notifications entry shows.
 */
public final class MineFragment extends AppFragment<MainActivity> {

    private ImageView iv_mine_avatar;
    private TextView tv_mine_nickname;
    private TextView tv_mine_vip;
    private TextView tv_mine_id;
    private TextView tv_mine_balance;
    private TextView tv_mine_notice_count;

    /**
     * Profile last drawn by showUserInfo; it stays null until a non-null bean has been shown. The
     * ID tap and openServiceChat read it.
     */
    private PhoneLoginAPi.Bean userInfo;

    public static MineFragment newInstance() {
        return new MineFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mine;
    }

    @Override
    protected void initView() {
        iv_mine_avatar = findViewById(R.id.iv_mine_avatar);
        tv_mine_nickname = findViewById(R.id.tv_mine_nickname);
        tv_mine_vip = findViewById(R.id.tv_mine_vip);
        tv_mine_id = findViewById(R.id.tv_mine_id);
        tv_mine_balance = findViewById(R.id.tv_mine_balance);
        tv_mine_notice_count = findViewById(R.id.tv_mine_notice_count);

        // Each listed view routes its taps to onClick, which dispatches on the view ID.
        setOnClickListener(R.id.rl_mine_head, R.id.iv_mine_qrcode, R.id.tv_mine_id, R.id.rl_mine_recharge,
                R.id.rl_mine_withdraw, R.id.rl_mine_mission, R.id.rl_mine_notice, R.id.rl_mine_service, R.id.rl_mine_setting);

        // EventBus throws when the same subscriber registers twice, so this check keeps a repeated
        // initView from failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void initData() {
        // The cached login info fills the header until the fresh one arrives.
        showUserInfo(GsonUtils.fromJson(LoginLogic.getUserLoginInfo(), PhoneLoginAPi.Bean.class));
    }

    @Override
    public void onResume() {
        super.onResume();
        requestUserInfo();
        refreshSystemNotices();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * SingleClick(1000) collapses repeated taps within 1000 ms into one.
     */
    @SingleClick(1000)
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.rl_mine_head) {
            PersonalFileActivity.start(getAttachActivity(), PersonalFileActivity.EDIT_FILE);
        } else if (id == R.id.iv_mine_qrcode) {
            ContactQrcodeActivity.start(getAttachActivity(), LoginLogic.getUserID());
        } else if (id == R.id.tv_mine_id) {
            // Until a profile has been shown there is no ID to pass, so the tap is ignored.
            if (userInfo != null) {
                UsernameResetActivity.start(getAttachActivity(), userInfo.getImCode());
            }
        } else if (id == R.id.rl_mine_recharge) {
            openH5("vip.html", R.string.s_mine_item_recharge, "");
        } else if (id == R.id.rl_mine_withdraw) {
            // Withdrawing needs the payment password: IMEvent asks for it first when it is not set.
            IMEvent.invokeCheckSetPassword(IMEvent.getInstance());
        } else if (id == R.id.rl_mine_mission) {
            openH5("campaign.html", R.string.s_mine_item_mission, "onlyTaskpage=1");
        } else if (id == R.id.rl_mine_notice) {
            SystemNoticeActivity.start(getAttachActivity());
        } else if (id == R.id.rl_mine_service) {
            openServiceChat();
        } else if (id == R.id.rl_mine_setting) {
            SettingActivity.start(getAttachActivity());
        }
    }

    private void openH5(String page, int titleRes, String param) {
        // ModelHelpers.buildH5Url builds the URL for the page. BrowserActivity starts from the
        // application context with the title text and param, for example onlyTaskpage=1 for the
        // task page and an empty string for top up.
        String url = ModelHelpers.buildH5Url(new StringBuilder(), page);
        BrowserActivity.start(AppApplication.getInstance(), url, getString(titleRes), false, param);
    }

    /** The chat with the customer service user named in the login info. */
    private void openServiceChat() {
        // Before the first profile is shown, the cached login JSON is used instead, so the entry
        // works from the first tap.
        PhoneLoginAPi.Bean bean = userInfo != null ? userInfo
                : GsonUtils.fromJson(LoginLogic.getUserLoginInfo(), PhoneLoginAPi.Bean.class);
        // A missing bean, or a customer user ID of zero or less, means there is no service chat to
        // open, and the tap does nothing.
        if (bean == null || bean.getCustomerUserID() <= 0) {
            return;
        }
        String serviceID = String.valueOf(bean.getCustomerUserID());
        ChatListToDesc chatInfo = new ChatListToDesc();
        // OpenIM gives the conversation ID for the service user ID with session type 1. The same
        // ID string also serves as the service ID and the receiver.
        chatInfo.conversationID = OpenIMClient.getInstance().conversationManager.getConversationIDBySessionType(serviceID, 1);
        chatInfo.chatType = 4;
        chatInfo.isService = true;
        chatInfo.ServiceId = serviceID;
        chatInfo.revUserID = serviceID;
        chatInfo.sendName = getString(R.string.s_mine_item_service);
        ChatDescActivity.start(getAttachActivity(), chatInfo);
    }

    // -------------------------------------------------------------------------------------------------------------
    // Profile

    private void requestUserInfo() {
        ((PostRequest) ModelHelpers.applyUserInfoApi(EasyHttp.post(this)))
                .request(new OnHttpListener<HttpData<PhoneLoginAPi.Bean>>() {
                    @Override
                    public void onHttpSuccess(@NonNull HttpData<PhoneLoginAPi.Bean> result) {
                        // Only a 200 code with data counts. The bean is saved to the login cache
                        // and the global cache before drawing, so the next initData and the
                        // openServiceChat fallback see the fresh profile.
                        if (result.getCode() == 200 && result.getData() != null) {
                            LoginLogic.saveUserLoginInfo(GsonUtils.toJson(result.getData()));
                            AppGlobalDataSingletonCache.getInstance().setUserInfo(result.getData());
                            showUserInfo(result.getData());
                        }
                    }

                    @Override
                    public void onHttpFail(@NonNull Throwable throwable) {
                        // On failure the header keeps the cached or last fetched profile.
                        LogUtil.e(LogUtil.IM, "user info not loaded: " + throwable.getMessage());
                    }
                });
    }

    private void showUserInfo(PhoneLoginAPi.Bean bean) {
        // The response can arrive after the fragment has left its activity. getString would then
        // throw, so such calls are dropped, and so are null beans.
        if (bean == null || !isAdded()) {
            return;
        }
        userInfo = bean;
        // An empty avatar URL loads the default drawable directly, and a failed load falls back to
        // it too. Center crop runs before the circle crop so that non-square images fill the
        // circle.
        GlideApp.with(this)
                .load(TextUtils.isEmpty(bean.getAvatorimg()) ? R.drawable.icon_default_avatar : bean.getAvatorimg())
                .error(R.drawable.icon_default_avatar)
                .transform(new MultiTransformation<>(new CenterCrop(), new CircleCrop()))
                .into(iv_mine_avatar);
        tv_mine_nickname.setText(bean.getNickname());
        // A null IM code is formatted as an empty ID rather than the text null.
        tv_mine_id.setText(getString(R.string.s_mine_id, bean.getImCode() == null ? "" : bean.getImCode()));
        // Levels above zero show as, for example, VIP3 for level 3; zero or less hides the label.
        tv_mine_vip.setText(bean.getVip() > 0 ? "VIP" + bean.getVip() : "");
        tv_mine_vip.setVisibility(bean.getVip() > 0 ? View.VISIBLE : View.GONE);
        tv_mine_balance.setText(getString(R.string.s_mine_balance, formatBalance(bean.getBalance())));
    }

    /** The balance arrives in cents as text; text that is not a number is shown as it is. */
    private static String formatBalance(String balance) {
        // Empty or null text shows as a zero amount. Surrounding spaces are trimmed before
        // parsing, so " 500 " is read as 500.
        if (TextUtils.isEmpty(balance)) {
            return CurrencyFormatter.formatPhpAmount(0L, false);
        }
        try {
            return CurrencyFormatter.formatPhpAmount(Long.parseLong(balance.trim()), false);
        } catch (NumberFormatException e) {
            // Text such as 12.50 fails Long.parseLong and is returned unformatted.
            return balance;
        }
    }

    /**
     * Events arrive on the main thread, so the views can be updated here directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        switch (event.getType()) {
            case "SystemCountForMine":
                int count = 0;
                try {
                    // Data that is null or not an integer leaves count at 0, which hides the
                    // badge. A count of 150 shows 99+, and 7 shows 7.
                    count = Integer.parseInt(String.valueOf(event.getData()));
                } catch (NumberFormatException ignored) {
                }
                tv_mine_notice_count.setText(count > 99 ? "99+" : String.valueOf(count));
                tv_mine_notice_count.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
                break;
            case "updateBalance":
                // The event's own amount is not used; the whole profile is fetched again. While
                // the fragment is paused nothing is fetched, since onResume does it anyway.
                if (isResumed()) {
                    requestUserInfo();
                }
                break;
            default:
                break;
        }
    }

    // -------------------------------------------------------------------------------------------------------------
    // System notices

    /** Asks the server for notices newer than the newest stored one and stores them; the badge is counted after. */
    private void refreshSystemNotices() {
        String userID = LoginLogic.getUserID();
        // Without a signed-in user ID there is nothing to query, and the badge is left as it is.
        if (TextUtils.isEmpty(userID)) {
            return;
        }
        // The newest stored notice time is read inside a database transaction. The callback then
        // checks that the fragment is still attached before starting the request.
        OpenIMDatabaseManager.getInstance().runInTransaction(() -> ChatFragment.latestNoticeTime(userID), (timeStr, throwable) -> {
            if (!isAdded()) {
                return;
            }
            // A null time is sent as an empty string.
            EasyHttp.post(this)
                    .api(new SystemNoticeApi().setTimeStr(timeStr == null ? "" : timeStr))
                    .request(new OnHttpListener<HttpData<List<SystemNoticeApi.Bean>>>() {
                        @Override
                        public void onHttpSuccess(@NonNull HttpData<List<SystemNoticeApi.Bean>> result) {
                            // New notices are stored in a transaction before counting. With none,
                            // or with a non-200 code, the badge is recounted from the notices
                            // already stored.
                            if (result.getCode() == 200 && result.getData() != null && !result.getData().isEmpty()) {
                                OpenIMDatabaseManager.getInstance().runInTransaction(
                                        new ListStringCallable(result.getData(), userID, 1), new ContactClickListener(MineFragment.this, 1));
                            } else {
                                countUnreadNotices();
                            }
                        }

                        @Override
                        public void onHttpFail(@NonNull Throwable throwable) {
                            // A failed request leaves the badge untouched until the next resume.
                            LogUtil.e(LogUtil.IM, "system notices not loaded: " + throwable.getMessage());
                        }
                    });
        });
    }

    /** Stores the notices; a failure is reported as false, the way the caller expects a Boolean. */
    public static Boolean insertSystemAnnouncementsSafe(String userID, List<SystemNoticeApi.Bean> notices) {
        // A RuntimeException while inserting is logged and turned into FALSE instead of
        // propagating.
        try {
            return OpenIMDatabaseManager.getInstance().insertSystemAnnouncements(notices, userID);
        } catch (RuntimeException e) {
            LogUtil.e(LogUtil.IM, "system notices not stored", e);
            return Boolean.FALSE;
        }
    }

    /**
     * The method is static and takes the fragment as a parameter, so it can be called from outside
     * an instance. An error is logged without recounting. Any other outcome, FALSE included,
     * triggers a recount if the fragment is still attached.
     */
    public static void callInsertNoticeResult(MineFragment fragment, Boolean result, Throwable throwable) {
        if (throwable != null) {
            LogUtil.e(LogUtil.IM, "system notices not stored", throwable);
            return;
        }
        if (fragment.isAdded()) {
            fragment.countUnreadNotices();
        }
    }

    /** Hands the unread notice count to IMEvent, which posts it to this tab, the chat list and the main screen. */
    private void countUnreadNotices() {
        String userID = LoginLogic.getUserID();
        // The count is computed inside a transaction; an error or a null count leaves the badge as
        // it was.
        OpenIMDatabaseManager.getInstance().runInTransaction(() -> ChatFragment.countUnreadNotices(userID), (count, throwable) -> {
            if (throwable != null || count == null) {
                return;
            }
            // The count is set before the notify call, so the posted badge carries the new value.
            IMEvent.setSystemCount(IMEvent.getInstance(), count);
            IMEvent.notifySystemBadge(IMEvent.getInstance());
        });
    }
}
