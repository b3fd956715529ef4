/*
 * Shows a transfer screen for sending an amount to the user whose ID start() puts in the Intent.
 * initData fetches the current user's info, saves it through LoginLogic and shows the private
 * balance, and only then asks the OpenIM SDK for the receiver's avatar, nickname and VIP badge. A
 * confirm click checks the amount and opens PayPasswordDialog. Completing the dialog posts a
 * TransferApi request; a successful reply posts a "sendTransfer" MessageEvent on EventBus and
 * closes the screen. Clicks pass through an AndroidAOP join point that onClick builds lazily, and
 * static accessors let the anonymous callbacks reach the private views and methods.
 */
package com.gardera.daxin.ui_im.activity.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.GsonUtils;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.flyjingfish.android_aop_annotation.AndroidAopJoinPoint;
import com.flyjingfish.android_aop_annotation.aop_anno.AopKeep;
import com.flyjingfish.android_aop_core.annotations.SingleClick;
import com.hjq.base.BaseDialog;
import com.hjq.bar.TitleBar;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallbackProxy;
import com.hjq.http.request.PostRequest;
import com.hjq.shape.view.ShapeButton;
import com.hjq.toast.Toaster;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppActivity;
import com.gardera.daxin.http.api_im.PhoneLoginAPi;
import com.gardera.daxin.http.api_im.TransferApi;
import com.gardera.daxin.http.glide.GlideApp;
import com.gardera.daxin.http.model.HttpData;
import com.gardera.daxin.ui_im.bean.MessageEvent;
import com.gardera.daxin.ui_im.dialog.PayPasswordDialog;
import com.gardera.daxin.ui_im.entity.EX;
import com.gardera.daxin.ui_im.logic.LoginLogic;
import com.gardera.daxin.utils.CurrencyFormatter;
import com.gardera.daxin.utils.LogUtil;

import io.openim.android.sdk.OpenIMClient;
import io.openim.android.sdk.listener.OnBase;
import io.openim.android.sdk.models.PublicUserInfo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import com.gardera.daxin.http.model.ModelHelpers;

public final class ChatExchangeActivity
extends AppActivity {
    /**
     * Extra key shared by start(), which writes the receiver's ID, and by doExchange and
     * getUserInfo, which read it back.
     */
    private static final String INTENT_ID = "userId";
    private ImageView iv_chat_exchange_back;
    private TextView tv_chat_exchange_titleName;
    private TextView tv_exchange_receiver;
    private TextView tv_exchange_desc;
    private ImageView iv_exchange_avatar;
    private ImageView iv_vip_image;
    private TextView tv_level;
    private EditText et_exchange_amount;
    private TextView tv_my_balance;
    private ShapeButton sb_confirm_exchange;
    /**
     * Join point for onClick, built at most once; it is volatile so a thread that sees it non-null
     * also sees its fully set fields.
     */
    private volatile AndroidAopJoinPoint onClick$$b624a773125ae869222e648319b8d918$$AndroidAOPField;

    /**
     * Order matters here: the receiver lookup starts only after a 200 reply with data, so on a
     * failed or empty reply the receiver header stays as laid out.
     */
    public void initData() {
        ((PostRequest)ModelHelpers.applyUserInfoApi(EasyHttp.post(this))).request(new HttpCallbackProxy<HttpData<PhoneLoginAPi.Bean>>(this){

            @SuppressLint("SetTextI18n")
            public void onHttpSuccess(HttpData<PhoneLoginAPi.Bean> httpData) {
                if (httpData.getCode() == 200 && httpData.getData() != null) {
                    LoginLogic.saveUserLoginInfo(GsonUtils.toJson(httpData.getData()));
                    // The label is the s_exchange_balance string followed directly by
                    // CurrencyFormatter's form of the private balance, with no separator added
                    // here.
                    ChatExchangeActivity.getBalanceView(ChatExchangeActivity.this).setText(ChatExchangeActivity.this.getString(R.string.s_exchange_balance) + CurrencyFormatter.formatPhpAmount(httpData.getData().getPrivateBalance()));
                    ChatExchangeActivity.requestUserInfo(ChatExchangeActivity.this);
                } else {
                    Toaster.d(httpData.getMessage());
                }
            }

            // Transport failures are ignored without a message, leaving both the balance label and
            // the receiver header unfilled.
            public void onHttpFail(Throwable throwable) {
            }
        });
    }

    public int getLayoutId() {
        return R.layout.activity_chat_exchange;
    }

    public void initView() {
        this.iv_chat_exchange_back = (ImageView)this.findViewById(R.id.iv_chat_exchange_back);
        this.tv_chat_exchange_titleName = (TextView)this.findViewById(R.id.tv_chat_exchange_titleName);
        this.tv_exchange_receiver = (TextView)this.findViewById(R.id.tv_exchange_receiver);
        this.tv_exchange_desc = (TextView)this.findViewById(R.id.tv_exchange_desc);
        this.iv_exchange_avatar = (ImageView)this.findViewById(R.id.iv_exchange_avatar);
        this.iv_vip_image = (ImageView)this.findViewById(R.id.iv_vip_image);
        this.tv_level = (TextView)this.findViewById(R.id.tv_level);
        this.et_exchange_amount = (EditText)this.findViewById(R.id.et_exchange_amount);
        this.tv_my_balance = (TextView)this.findViewById(R.id.tv_my_balance);
        this.sb_confirm_exchange = (ShapeButton)this.findViewById(R.id.sb_confirm_exchange);
        // Only these two views route to onClick, and the click body handles exactly their two ids.
        this.setOnClickListener(new View[]{this.iv_chat_exchange_back, this.sb_confirm_exchange});
        // Registered here and unregistered in onDestroy, so the subscription lasts as long as the
        // activity.
        EventBus.getDefault().register(this);
    }

    @Override
    @AopKeep(keepName = "onClick")
    @SingleClick(1000L)
    public void onClick(View view) {
        // Dispatches the click through the AOP join point so @SingleClick is applied.
        if (onClick$$b624a773125ae869222e648319b8d918$$AndroidAOPField == null) {
            // Double-checked locking: the second null test inside the lock stops two racing clicks
            // from building two join points.
            synchronized (this) {
                if (onClick$$b624a773125ae869222e648319b8d918$$AndroidAOPField == null) {
                    // The first argument is the invoker class name written with underscores; the
                    // two method names tie the public onClick to the renamed body below.
                    AndroidAopJoinPoint point = new AndroidAopJoinPoint("com_gardera_daxin_ui_im_activity_chat_ChatExchangeActivity$Invokee72ef4916fec71aeea4c83fad01f2c1c",
                            ChatExchangeActivity.class, "onClick",
                            "onClick$$b624a773125ae869222e648319b8d918$$AndroidAOP", this);
                    point.k = new String[0];
                    // These parameter types and names describe onClick(View view) and must stay in
                    // step with that signature if it changes.
                    point.c_3 = new Class[]{View.class};
                    point.e = new String[]{"view"};
                    point.d = void.class;
                    point.c(new ChatExchangeActivity$Invokee72ef4916fec71aeea4c83fad01f2c1c());
                    // The point is published only after all its fields are set, so the
                    // unsynchronized first null check never hands out a half-built point.
                    onClick$$b624a773125ae869222e648319b8d918$$AndroidAOPField = point;
                }
            }
        }
        // The one-element array matches the single View parameter that the invoker reads as
        // args[0].
        onClick$$b624a773125ae869222e648319b8d918$$AndroidAOPField.b(new Object[]{view});
    }

    /**
     * Holds the real click logic; the AopKeep name must match the string given to the join point
     * and the call in the Invoke class, since both refer to this method by that name.
     */
    @AopKeep(keepName = "onClick$$b624a773125ae869222e648319b8d918$$AndroidAOP")
    public final void onClick$$b624a773125ae869222e648319b8d918$$AndroidAOP(View view) {
        int viewId = view.getId();
        if (viewId == R.id.iv_chat_exchange_back) {
            this.finish();
        } else if (viewId == R.id.sb_confirm_exchange) {
            String amount = this.et_exchange_amount.getText().toString();
            // Empty text and text that is not a number are both rejected before the password dialog.
            if (TextUtils.isEmpty(amount)) {
                this.toast(this.getString(R.string.s_exchange_amount_hint));
                return;
            }
            try {
                // Parsed only to validate: "abc" or "1.2.3" throw and are rejected, while "10",
                // "0.5", "-5" and "1e3" all pass, so sign and size are not checked here.
                new BigDecimal(amount);
            } catch (NumberFormatException e) {
                this.toast(this.getString(R.string.s_exchange_amount_hint));
                return;
            }
            // The password is collected before any request is made; the transfer starts only from
            // onCompleted, and cancelling just closes the dialog.
            new PayPasswordDialog.Builder(this).setListener(new PayPasswordDialog.OnListener(){

                public void onCancel(BaseDialog baseDialog) {
                    baseDialog.dismiss();
                }

                public void onCompleted(BaseDialog baseDialog, String payPassword) {
                    baseDialog.dismiss();
                    // amount is the text read at click time and captured by the listener, so edits
                    // to the field while the dialog is open do not change the request.
                    ChatExchangeActivity.startExchange(ChatExchangeActivity.this, amount, payPassword);
                }
            }).show();
        }
    }

    /**
     * Title bar callbacks are empty; going back is handled by iv_chat_exchange_back in the click
     * body.
     */
    public void onTitleClick(TitleBar titleBar) {
    }

    public void onRightClick(TitleBar titleBar) {
    }

    /**
     * The amount goes from BigDecimal to double, so "12.50" is sent as 12.5; the receiver ID must
     * be a decimal integer, or Integer.parseInt throws NumberFormatException before any request is
     * sent.
     */
    private void doExchange(String amount, String transPassword) {
        ((PostRequest)EasyHttp.post(this).api(new TransferApi().setAmount(new BigDecimal(amount).doubleValue()).setToUserID(Integer.parseInt(this.getString(INTENT_ID))).setTransPassWord(transPassword))).request(new HttpCallbackProxy<HttpData<TransferApi.Bean>>(this){

            @SuppressLint("SetTextI18n")
            public void onHttpSuccess(HttpData<TransferApi.Bean> httpData) {
                // A non-200 code toasts the server message and keeps the screen open, so the user
                // can try again.
                if (httpData.getCode() != 200) {
                    String err = httpData.getMessage();
                    ChatExchangeActivity.this.toast(err);
                } else {
                    // A 200 reply without data or without a success message returns without a
                    // toast or event, and the screen stays open.
                    if (httpData.getData() == null || httpData.getData().getSuccessMsg() == null) {
                        return;
                    }
                    String msg = httpData.getData().getSuccessMsg();
                    ChatExchangeActivity.this.toast(msg);
                    // Tells other EventBus subscribers that a transfer was sent, before this
                    // screen finishes.
                    EventBus.getDefault().post(new MessageEvent<String>("sendTransfer", "1"));
                    ChatExchangeActivity.this.finish();
                }
            }

            public void onHttpFail(Throwable throwable) {
                // Request failures show the throwable's message as a toast and leave the screen
                // open.
                ChatExchangeActivity.this.toast(throwable.getMessage());
            }
        });
    }

    private void getUserInfo() {
        // The SDK takes a list of IDs; here the list holds only the receiver's ID.
        ArrayList<String> uidList = new ArrayList<String>();
        uidList.add(this.getString(INTENT_ID));
        OpenIMClient.getInstance().userInfoManager.getUsersInfo(new OnBase<List<PublicUserInfo>>(){

            public void onError(int code, String error) {
                // Lookup errors are only logged, with a fixed prefix and the error text; the
                // header keeps its layout defaults.
                ModelHelpers.logValue("\u83b7\u53d6\u5bf9\u65b9\u5934\u50cf\u548c\u540d\u5b57\u51fa\u9519:", error, LogUtil.IM);
            }

            public void onSuccess(List<PublicUserInfo> publicUserInfos) {
                // A null or empty result leaves the header unchanged.
                if (publicUserInfos == null || publicUserInfos.isEmpty()) {
                    return;
                }
                for (PublicUserInfo publicUserInfo : publicUserInfos) {
                    // Entries whose ID differs from the receiver's are skipped; the first match is
                    // drawn, and a break ends the loop after it.
                    if (!publicUserInfo.getUserID().equals(ChatExchangeActivity.this.getString(INTENT_ID))) continue;
                    LogUtil.e(LogUtil.IM, "\u83b7\u5f97\u5bf9\u65b9\u7528\u6237\u4fe1\u606f\uff1a" + GsonUtils.toJson(publicUserInfo));
                    // The avatar is centre-cropped and then circle-cropped; a failed load shows
                    // icon_default_avatar.
                    GlideApp.with(ChatExchangeActivity.this.getContext()).load(publicUserInfo.getFaceURL()).error(R.drawable.icon_default_avatar).transform(new MultiTransformation(new CenterCrop(), new CircleCrop())).into(ChatExchangeActivity.getAvatarView(ChatExchangeActivity.this));
                    ChatExchangeActivity.getReceiverView(ChatExchangeActivity.this).setText(publicUserInfo.getNickname());
                    // With an empty ex string, the VIP views and the avatar margins are left as
                    // laid out.
                    if (!TextUtils.isEmpty(publicUserInfo.getEx())) {
                        EX ex = (EX) GsonUtils.fromJson(publicUserInfo.getEx(), EX.class);
                        // Either level being non-zero shows the badge and the level text (0 is
                        // VISIBLE) and gives the avatar 3dp side margins and a 9dp top margin.
                        if (ex.getVip() != 0 || ex.getOriginalVip() != 0) {
                            ChatExchangeActivity.getVipView(ChatExchangeActivity.this).setVisibility(0);
                            ChatExchangeActivity.getLevelView(ChatExchangeActivity.this).setVisibility(0);
                            ViewGroup.MarginLayoutParams avatarLayoutParams = (ViewGroup.MarginLayoutParams)ChatExchangeActivity.getAvatarView(ChatExchangeActivity.this).getLayoutParams();
                            avatarLayoutParams.setMargins(ChatExchangeActivity.this.dpToPx(3), ChatExchangeActivity.this.dpToPx(9), ChatExchangeActivity.this.dpToPx(3), 0);
                            ChatExchangeActivity.getAvatarView(ChatExchangeActivity.this).setLayoutParams(avatarLayoutParams);
                            // Only an original level with no current level uses the gray style:
                            // vip=0, originalVip=3 comes here, while vip=2, originalVip=0 goes to
                            // the white style, as does vip=0 with a negative originalVip.
                            if (ex.getVip() == 0 && ex.getOriginalVip() > 0) {
                                ModelHelpers.appendOriginalVipToView(ex, new StringBuilder("V"), ChatExchangeActivity.getLevelView(ChatExchangeActivity.this));
                                ChatExchangeActivity.getLevelView(ChatExchangeActivity.this).setTextColor(ChatExchangeActivity.this.getColor(R.color.im_textColor_CCCCCC));
                                ChatExchangeActivity.getVipView(ChatExchangeActivity.this).setImageDrawable(ChatExchangeActivity.this.getDrawable(R.drawable.char_desc_level_gray));
                            } else {
                                ModelHelpers.appendVipToView(ex, new StringBuilder("V"), ChatExchangeActivity.getLevelView(ChatExchangeActivity.this));
                                ChatExchangeActivity.getLevelView(ChatExchangeActivity.this).setTextColor(ChatExchangeActivity.this.getColor(com.hjq.base.R.color.white));
                                ChatExchangeActivity.getVipView(ChatExchangeActivity.this).setImageDrawable(ChatExchangeActivity.this.getDrawable(R.drawable.char_desc_level));
                            }
                            // Leaves the loop after the VIP branch, so the hiding code below does
                            // not run.
                            break;
                        }
                        // Both levels are zero here: the badge and the level text are hidden (8 is
                        // GONE) and the avatar margins are reset to zero.
                        ChatExchangeActivity.getVipView(ChatExchangeActivity.this).setVisibility(8);
                        ChatExchangeActivity.getLevelView(ChatExchangeActivity.this).setVisibility(8);
                        ViewGroup.MarginLayoutParams avatarLayoutParams = (ViewGroup.MarginLayoutParams)ChatExchangeActivity.getAvatarView(ChatExchangeActivity.this).getLayoutParams();
                        avatarLayoutParams.setMargins(0, 0, 0, 0);
                        ChatExchangeActivity.getAvatarView(ChatExchangeActivity.this).setLayoutParams(avatarLayoutParams);
                    }
                    break;
                }
            }
        }, uidList);
    }

    @Subscribe
    public void updateStatus(MessageEvent event) {
    }

    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initView, so EventBus keeps no reference to the
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Accessors like this one let the anonymous callbacks reach private views and methods through
     * the outer instance.
     */
    public static ImageView getAvatarView(ChatExchangeActivity chatExchangeActivity) {
        return chatExchangeActivity.iv_exchange_avatar;
    }

    public static ImageView getVipView(ChatExchangeActivity chatExchangeActivity) {
        return chatExchangeActivity.iv_vip_image;
    }

    public static TextView getReceiverView(ChatExchangeActivity chatExchangeActivity) {
        return chatExchangeActivity.tv_exchange_receiver;
    }

    public static TextView getLevelView(ChatExchangeActivity chatExchangeActivity) {
        return chatExchangeActivity.tv_level;
    }

    public static TextView getBalanceView(ChatExchangeActivity chatExchangeActivity) {
        return chatExchangeActivity.tv_my_balance;
    }

    /**
     * Bridge from the password dialog listener to the private doExchange.
     */
    public static void startExchange(ChatExchangeActivity chatExchangeActivity, String amount, String payPassword) {
        chatExchangeActivity.doExchange(amount, payPassword);
    }

    public static void requestUserInfo(ChatExchangeActivity chatExchangeActivity) {
        chatExchangeActivity.getUserInfo();
    }

    /**
     * Entry point: userId becomes the Intent extra read back under INTENT_ID, and doExchange later
     * needs it to be an integer string.
     */
    public static void start(Context context, String userId) {
        Intent intent = new Intent(context, ChatExchangeActivity.class);
        intent.putExtra(INTENT_ID, userId);
        context.startActivity(intent);
    }
}
