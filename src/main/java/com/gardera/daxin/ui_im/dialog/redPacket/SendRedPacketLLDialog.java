/*
 * Shows a top-aligned dialog that sends a group red packet in mode 1 (landmine, with a typed
 * number) or mode 2 (lucky). The radio listener sets mode and calls setMode, whose join point runs
 * a body that refreshes the user via PhoneLoginAPi and rebuilds the amount grid and tips. The
 * submit click is routed the same way. It fills a CreateRedPacketApi from mode, the landmine
 * input, the chosen config and selectAmount, posts it and reports to OnListener. A newbie guide
 * over the grid, the landmine input and the submit button advances a per-user step counter kept in
 * SPUtils.
 */
package com.gardera.daxin.ui_im.dialog.redPacket;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPUtils;
import com.flyjingfish.android_aop_annotation.AndroidAopJoinPoint;
import com.flyjingfish.android_aop_annotation.aop_anno.AopKeep;
import com.flyjingfish.android_aop_core.annotations.CheckNetwork;
import com.flyjingfish.android_aop_core.annotations.SingleClick;
import com.hjq.base.BaseDialog;
import com.hjq.base.action.AnimAction;
import com.hjq.http.EasyHttp;
import com.hjq.http.exception.NullBodyException;
import com.hjq.http.listener.OnHttpListener;
import com.hjq.shape.layout.ShapeRadioGroup;
import com.hjq.shape.view.ShapeButton;
import com.hjq.shape.view.ShapeRadioButton;
import com.hjq.toast.Toaster;
import com.hjq.widget.view.ClearEditText;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppActivity;
import com.gardera.daxin.app.AppApplication;
import com.gardera.daxin.datacache.AppGlobalDataSingletonCache;
import com.gardera.daxin.http.api_im.CommonBean;
import com.gardera.daxin.http.api_im.InitializeApi;
import com.gardera.daxin.http.api_im.PhoneLoginAPi;
import com.gardera.daxin.http.api_im.redPacket.CreateRedPacketApi;
import com.gardera.daxin.http.model.HttpData;
import com.gardera.daxin.ui_im.activity.setting.SetPasswordActivity;
import com.gardera.daxin.ui_im.activity.setting.ThirdBindActivity;
import com.gardera.daxin.ui_im.adapter.SendRedPacketLLSelectAdapter;
import com.gardera.daxin.ui_im.bean.SendRedPacketMoney;
import com.gardera.daxin.ui_im.dialog.SetPasswordDialog;
import com.gardera.daxin.ui_im.logic.LoginLogic;
import com.gardera.daxin.utils.CurrencyFormatter;
import com.gardera.daxin.utils.LogUtil;
import com.gardera.daxin.widget.GuideView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * description:拼手气/踩地雷红包
 */
public final class SendRedPacketLLDialog {

    /**
     * 弹窗监听器
     */
    public interface OnListener {
        /**
         * 点击确定时回调
         */
        void onConfirm(BaseDialog dialog);

        /**
         * 点击取消时回调
         */
        void onCancel(BaseDialog dialog);

        /**
         * 发送引导中发完红包时回调
         */
        void onNext(BaseDialog dialog);
    }

    /**
     * Holds all state of one dialog. The view fields are final and resolved once in the
     * constructor. Mode, selection, config, user info and the guide view change as the user and
     * the network callbacks act on them.
     */
    public static final class Builder
            extends BaseDialog.Builder<Builder> {

        // 上下文
        private AppActivity mAct;
        /**
         * Stays null until setListener is called. Without it the submit click does nothing and the
         * close click notifies no one.
         */
        @Nullable
        private OnListener mListener;

        // AOP 切点
        private volatile AndroidAopJoinPoint onClick$$6261e4a45d2c092c29acfdba8d873f84$$AndroidAOPField;
        /**
         * Filled by the first setMode call and reused by every later mode switch.
         */
        private volatile AndroidAopJoinPoint setMode$$a30933aa0dabd16324793aecd20de13f$$AndroidAOPField;

        private final ShapeRadioGroup rg_sendRedPacket_mode;  // 拼手气/地雷红包模式切换
        private final ShapeRadioButton rb_sendRedPacket_lucky;  // 拼手气红包
        private final ShapeRadioButton rb_sendRedPacket_landmine;  // 地雷红包
        /**
         * Filled by setDoubleRedText with the tip for the current mode; in mode 1 the tip includes
         * the config's max return.
         */
        private final AppCompatTextView tv_sendRedPacket_tip;  // 红包提示
        private final RecyclerView rv_sendRedPacket_list;  // 选手气红包 - 列表
        /**
         * Reports taps through OnAmountCountListener, which writes selectAmount. The guide also
         * uses its lockSelection and unlockSelection.
         */
        private final SendRedPacketLLSelectAdapter mAdapter;  // 选手气红包 - 适配器
        /**
         * Rewritten with the formatted public balance after each successful user refresh.
         */
        private final AppCompatTextView tv_sendRedPacket_tip_money;  // 余额提示文字
        /**
         * Made visible in mode 1 only when the user's useCoupon flag is 1; its text carries the
         * summed type-1 coupon count.
         */
        private final AppCompatTextView tv_sendRedPacket_use_coupon;  // 使用优惠券提示文字
        private final AppCompatTextView tv_sendRedPacket_use_money;
        /**
         * Filled by setRedText with the config's people count, which is drawn red and bold.
         */
        private final AppCompatTextView tv_sendRedPacket_number;  // 红包数量
        /**
         * setMode shows it in mode 1 and hides it in mode 2. It is also the area highlighted by
         * the landmine-number guide.
         */
        private final LinearLayout ll_sendRedPacket_landmine;  // 地雷红包布局
        /**
         * Its text is parsed with Integer.parseInt on submit in mode 1. A single-character
         * insertion here can start the send-button guide.
         */
        private final ClearEditText et_sendRedPacket_landmine_number;  // 地雷红包 - 输入框
        /**
         * Also the target of the send guide, which calls onClick with this view.
         */
        private final ShapeButton sb_sendRedPacket_submit;  // 提交
        private final AppCompatImageView iv_sendRedPacket_close;  // 关闭

        /**
         * Read again when the asynchronous user refresh returns, so the UI is built for whatever
         * mode is current at that moment. It is also sent unchanged as the packet type.
         */
        private int mode = 1;  // 模式 1-地雷包 2-拼手气包
        /**
         * Preferred default tile. When it is not below the tile count, tile 0 is selected instead.
         */
        private int selectIndex = 0;  // 选中的索引
        /**
         * Decimal string of the chosen tile amount, e.g. "100". It is written by the adapter
         * callback, by setMode's default selection and by the list guide, and is parsed to int on
         * submit. An empty value leaves the total amount unset.
         */
        private String selectAmount = "";  // 拼手气红包 - 选中的金额
        /**
         * Chosen in setMode as the first games entry whose type equals the mode (2 for lucky, 1
         * for landmine). When no entry matches, the previous value is kept. Submit reads its
         * people count.
         */
        private InitializeApi.IMConfig redPacketConfig = null;  // 入口配置类（从InitializeApi里取）
        private List<Integer> amountList = null;  // 红包金额
        /**
         * Null until the first successful PhoneLoginAPi refresh; submit is ignored while it is
         * null.
         */
        private PhoneLoginAPi.Bean userInfo;  // 用户信息
        private String groupId;  // 当前群
        /**
         * Set by setData and passed as is into the create request.
         */
        private String groupInviteCode = null;  // 创建红包所需的邀请码
        /**
         * At most one guide is open at a time. Each of the three guide builders returns early
         * while this is non-null, and every guide callback dismisses it and sets it back to null.
         */
        private GuideView guideView;  // 红包新手引导

        /**
         * Captured from the activity window in the constructor before it is overridden. It is put
         * back on the close click and on dismiss.
         */
        private int originalSoftInputMode;  // 保存原始的 softInputMode
        /**
         * Per-user preference file named "sp_userid_" plus the login user ID, e.g. "sp_userid_42"
         * for user 42. It holds need_send_guide, need_send_guide_step and guide_group_id.
         */
        private final SPUtils spUtils;

        /**
         * initializeBean and amountList are captured by the radio listener below, so every mode
         * switch rebuilds the grid from the same objects.
         */
        public Builder(AppActivity activity, InitializeApi.Bean initializeBean, List<Integer> amountList, String groupId) {
            super(activity);
            mAct = activity;
            this.groupId = groupId;

            // The content layout is set before the lookups below, which search this layout for
            // each view id.
            setContentView(R.layout.dialog_send_red_packet_ll);
            setAnimStyle(AnimAction.ANIM_IOS);
            setCancelable(true);
            setCanceledOnTouchOutside(true);
            setGravity(Gravity.TOP | Gravity.START);

            // 初始化控件
            rg_sendRedPacket_mode = findViewById(R.id.rg_sendRedPacket_mode);
            rb_sendRedPacket_lucky = findViewById(R.id.rb_sendRedPacket_lucky);
            rb_sendRedPacket_landmine = findViewById(R.id.rb_sendRedPacket_landmine);
            tv_sendRedPacket_tip = findViewById(R.id.tv_sendRedPacket_tip);
            rv_sendRedPacket_list = findViewById(R.id.rv_sendRedPacket_list);
            tv_sendRedPacket_tip_money = findViewById(R.id.tv_sendRedPacket_tip_money);
            tv_sendRedPacket_use_coupon = findViewById(R.id.tv_sendRedPacket_use_coupon);
            tv_sendRedPacket_use_money = findViewById(R.id.tv_sendRedPacket_use_money);
            tv_sendRedPacket_number = findViewById(R.id.tv_sendRedPacket_number);
            ll_sendRedPacket_landmine = findViewById(R.id.ll_sendRedPacket_landmine);
            et_sendRedPacket_landmine_number = findViewById(R.id.et_sendRedPacket_landmine_number);
            sb_sendRedPacket_submit = findViewById(R.id.sb_sendRedPacket_submit);
            iv_sendRedPacket_close = findViewById(R.id.iv_sendRedPacket_close);

            // 设置点击事件
            setOnClickListener(new int[]{
                    R.id.iv_sendRedPacket_close,  // 关闭
                    R.id.sb_sendRedPacket_submit,  // 提交
            });

            spUtils = SPUtils.getInstance("sp_userid_" + LoginLogic.getUserID());

            // 点击外部隐藏软键盘并关闭弹窗
            View vRoot = findViewById(R.id.ll_root);
            vRoot.setClickable(true);
            // The root and the blank area both hide the keyboard before dismissing, so the
            // keyboard closes together with the dialog.
            vRoot.setOnClickListener(v -> {
                hideKeyboard(et_sendRedPacket_landmine_number);
                dismiss();
            });

            View vBlank = findViewById(R.id.view_blank);
            vBlank.setClickable(true);
            vBlank.setOnClickListener(v -> {
                hideKeyboard(et_sendRedPacket_landmine_number);
                dismiss();
            });

            // 点击内容隐藏软键盘
            View vContent = findViewById(R.id.ll_content);
            vContent.setClickable(true);
            // Taps on the content only hide the keyboard and do not dismiss, unlike taps on the
            // root and the blank area.
            vContent.setOnClickListener(v -> hideKeyboard(et_sendRedPacket_landmine_number));

            // 设置 RecyclerView
            rv_sendRedPacket_list.setLayoutManager(new GridLayoutManager(getContext(), 2));
            // The grid has two columns. When amountList supplies amounts, at most 4 tiles are
            // built, which gives two rows.
            mAdapter = new SendRedPacketLLSelectAdapter(activity);
            mAdapter.setOnAmountCountListener(new SendRedPacketLLSelectAdapter.OnAmountCountListener() {
                @Override
                public void onAmountCount(String amount) {
                    // Keeps selectAmount equal to the tile the user tapped, which is the amount
                    // sent on submit.
                    selectAmount = amount;
                }
            });
            rv_sendRedPacket_list.setAdapter(mAdapter);

            // 初始化状态
            mode = 1;

            // 设置切换监听器
            rg_sendRedPacket_mode.setOnCheckedChangeListener((group, checkedId) -> {
                // Each switch first sets mode and then re-runs setMode, which refetches the user
                // and rebuilds the grid. Switching modes therefore costs one network request.
                if (checkedId == R.id.rb_sendRedPacket_lucky) {
                    LogUtil.e(LogUtil.IM, "\u9009\u62e9\u62fc\u624b\u6c14\u7ea2\u5305\u5e78\u8fd0\u5229\u662f");
                    mode = 2;
                    setMode(activity, initializeBean, amountList);
                } else if (checkedId == R.id.rb_sendRedPacket_landmine) {
                    LogUtil.e(LogUtil.IM, "\u9009\u62e9\u5730\u96f7\u7ea2\u5305\u5e78\u8fd0\u5229\u662f");
                    mode = 1;
                    setMode(activity, initializeBean, amountList);
                }
            });
            // Checking the landmine button after the listener is attached is what runs the first
            // setup, in mode 1.
            rg_sendRedPacket_mode.check(R.id.rb_sendRedPacket_landmine);

            // 设置软键盘弹出时的窗口样式
            if (mAct != null && mAct.getWindow() != null) {
                // 保存原始的 softInputMode
                originalSoftInputMode = mAct.getWindow().getAttributes().softInputMode;

                // The activity window keeps its layout while the keyboard is up (ADJUST_NOTHING)
                // and starts with the keyboard hidden. The dialog's own window gets ADJUST_RESIZE
                // in onDialogCreate.
                mAct.getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN |
                                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            }

            // 弹窗创建时设置软键盘模式
            setOnCreateListener(Builder::onDialogCreate);

            // 设置弹窗监听事件
            addOnDismissListener(this::onDialogDismiss);

            // 显示发送指引
            et_sendRedPacket_landmine_number.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // 输入了一个字符
                    if (count == 1) {
                        // count == 1 means exactly one character was inserted in this change, e.g.
                        // typing "3". Pasting several characters or deleting (count 0) does not
                        // trigger it. The keyboard is hidden first, then the check runs 300 ms
                        // later.
                        hideKeyboard(et_sendRedPacket_landmine_number);
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The send guide appears only while the guide flag is on and the
                                // stored guide group equals this dialog's group. The step counter
                                // is not checked here.
                                if (spUtils.getBoolean("need_send_guide", false) && spUtils.getString("guide_group_id").equals(groupId)) {
                                    showSendGuide();
                                }
                            }
                        }, 300); // 0.3秒后执行
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }

        /**
         * 设置监听器
         */
        public Builder setListener(OnListener listener) {
            // Returns this for chaining. Submit requires a listener, and close only notifies one
            // when it is present.
            mListener = listener;
            return this;
        }

        /**
         * 邀请码
         */
        public Builder setData(String invite) {
            groupInviteCode = invite;
            return this;
        }

        /**
         * Click entry for the close and submit views registered in the constructor, and for the
         * send guide's synthetic click. It does not handle the click itself. It builds the join
         * point once, giving it an Invoke4f51499dff92fb7b9a10afad9a41a38b instance whose invoke
         * calls the body below, then passes the view to it in an Object array.
         */
        @Override
        @AopKeep(keepName = "onClick")
        @SingleClick(1000L)
        public void onClick(View v) {
            // Double-checked locking: the unsynchronized test avoids taking the lock on later
            // clicks, and the second test inside the lock stops two threads from both building a
            // join point.
            if (onClick$$6261e4a45d2c092c29acfdba8d873f84$$AndroidAOPField == null) {
                synchronized (this) {
                    if (onClick$$6261e4a45d2c092c29acfdba8d873f84$$AndroidAOPField == null) {
                        // Built with the declaring class, the visible method name and the name of
                        // the body method to run.
                        AndroidAopJoinPoint point = new AndroidAopJoinPoint("com_gardera_daxin_ui_im_dialog_redPacket_SendRedPacketLLDialog$Builder$Invoke4f51499dff92fb7b9a10afad9a41a38b",
                                Builder.class, "onClick", "onClick$$6261e4a45d2c092c29acfdba8d873f84$$AndroidAOP", this);
                        point.k = new String[0];
                        point.c_3 = new Class[]{View.class};
                        point.e = new String[]{"view"};
                        point.d = void.class;
                        point.c(new SendRedPacketLLDialog$Builder$Invoke4f51499dff92fb7b9a10afad9a41a38b());
                        onClick$$6261e4a45d2c092c29acfdba8d873f84$$AndroidAOPField = point;
                    }
                }
            }
            onClick$$6261e4a45d2c092c29acfdba8d873f84$$AndroidAOPField.b(new Object[]{v});
        }

        /**
         * Holds the real click logic. It is reached through the join point and the invoker, not
         * called directly in this class.
         */
        @AopKeep(keepName = "onClick$$6261e4a45d2c092c29acfdba8d873f84$$AndroidAOP")
        public final void onClick$$6261e4a45d2c092c29acfdba8d873f84$$AndroidAOP(View v) {
            int viewId = v.getId();
            if (viewId == R.id.sb_sendRedPacket_submit) {
                // Nothing is sent until a listener is set and the user refresh in setMode has
                // succeeded.
                if (mListener != null && userInfo != null) {
                    // A user without a transaction password is sent to set one first, and this
                    // click ends without a request. Confirming opens ThirdBindActivity when no
                    // phone is stored, otherwise SetPasswordActivity with argument 3.
                    if (!userInfo.isSetTransPassword()) {
                        new SetPasswordDialog.Builder(getContext())
                                .setListener(new SetPasswordDialog.OnListener() {
                                    @Override
                                    public void onCancel(BaseDialog dialog) {
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void onConfirm(BaseDialog dialog) {
                                        dialog.dismiss();
                                        if (TextUtils.isEmpty(userInfo.getPhone())) {
                                            ThirdBindActivity.start(AppApplication.getInstance());
                                        } else {
                                            SetPasswordActivity.start(getContext(), 3);
                                        }
                                    }
                                })
                                .show();
                        return;
                    }

                    // 创建请求
                    CreateRedPacketApi api = new CreateRedPacketApi(mAct);

                    // 设置模式
                    if (mode == 1) {  // 地雷红包
                        // 地雷
                        String landmineNumber = et_sendRedPacket_landmine_number.getText().toString();
                        // Mode 1 requires a landmine number; an empty field stops the submit
                        // before any request is built.
                        if (TextUtils.isEmpty(landmineNumber)) {
                            Toaster.b(R.string.s_sendRedPacket_landmine_input_hint);
                            return;
                        }

                        // The text is parsed as an int, e.g. "7" sets 7. Mode 2 never sets a
                        // landmine number.
                        api.setPacketLandmineNum(Integer.parseInt(landmineNumber));
                    }

                    // 邀请码
                    api.setPacketGroupInviteCode(groupInviteCode);

                    // 数量
                    api.setPacketTotalCount(redPacketConfig.getPeopleCount());

                    // 金额
                    if (!TextUtils.isEmpty(selectAmount)) {
                        // The total amount is only set when a tile amount is known, e.g.
                        // selectAmount "100" gives 100. The total count set above comes from the
                        // config chosen by the last setMode.
                        api.setPacketTotalAmount(Integer.parseInt(selectAmount));
                    }

                    // 地雷或拼手气
                    api.setPacketType(mode);

                    // 请求
                    EasyHttp.post(AppApplication.getInstance())
                            .api(api)
                            .request(new OnHttpListener<HttpData<CommonBean.Bean>>() {
                                // Success needs code 200 and a non-null data body. Then the result
                                // is logged as JSON, the server's success message goes to
                                // Toaster.d and the landmine input is cleared. Otherwise the
                                // server message is used, or a fallback string resource when it is
                                // empty.
                                @Override
                                public void onHttpSuccess(HttpData<CommonBean.Bean> data) {
                                    // 请求成功回调
                                    if (data.getCode() == 200 && data.getData() != null) {
                                        LogUtil.e(LogUtil.HTTP, "\u53d1\u7ea2\u5305\u6210\u529f|" + GsonUtils.toJson(data));

                                        Toaster.d(data.getData().getSuccessMsg());

                                        // 清空输入框
                                        et_sendRedPacket_landmine_number.setText("");
                                    } else {
                                        if (TextUtils.isEmpty(data.getMessage())) {
                                            Toaster.b(R.string.s_sendRedPacket_http_fail);
                                        } else {
                                            Toaster.d(data.getMessage());
                                        }
                                    }

                                    // 检查是否需要继续引导
                                    if (spUtils.getBoolean("need_send_guide", false)) {
                                        // The listener is called after every response, good or
                                        // bad. It gets onNext while the guide flag is on and
                                        // onConfirm otherwise, so the caller decides whether the
                                        // dialog closes or the guide goes on.
                                        mListener.onNext(getDialog()); // 继续引导
                                    } else {
                                        // 不需要引导时正常确认
                                        mListener.onConfirm(getDialog());
                                    }
                                }

                                @Override
                                public void onHttpFail(Throwable throwable) {
                                    // 请求失败回调
                                    LogUtil.e(LogUtil.HTTP, "\u53d1\u7ea2\u5305\u5931\u8d25|");

                                    // A NullBodyException whose message is exactly "dialog
                                    // showing...." produces no error string. Any other failure,
                                    // including one with a null message, passes
                                    // http_network_error.
                                    if (throwable instanceof NullBodyException) {
                                        if (throwable.getMessage() == null || !throwable.getMessage().equals("dialog showing....")) {
                                            Toaster.b(R.string.http_network_error);
                                        }
                                    } else {
                                        Toaster.b(R.string.http_network_error);
                                    }

                                    // 检查是否需要继续引导
                                    if (spUtils.getBoolean("need_send_guide", false)) {
                                        // Same listener choice as on success, so a failed send
                                        // still moves the caller's guide flow on.
                                        mListener.onNext(getDialog()); // 继续引导
                                    } else {
                                        // 不需要引导时正常确认
                                        mListener.onConfirm(getDialog());
                                    }
                                }
                            });
                }
            } else if (viewId == R.id.iv_sendRedPacket_close) {
                // 恢复原始的 softInputMode
                if (mAct != null && mAct.getWindow() != null) {
                    // The close button restores the activity's input mode and reports onCancel,
                    // but does not dismiss. Dismissing is left to the listener, and
                    // onDialogDismiss restores the mode again if it runs.
                    mAct.getWindow().setSoftInputMode(originalSoftInputMode);
                }

                if (mListener != null) {
                    mListener.onCancel(getDialog());
                }
            }
        }

        /**
         * [AOP拦截方法] 设置地雷包模式 + 拼手气包模式
         *
         * @param context     上下文
         * @param initializeBean  红包配置（从 InitializeApi 取）
         * @param amountList  金额列表
         */
        @AopKeep(keepName = "setMode")
        @CheckNetwork
        private void setMode(Context context, InitializeApi.Bean initializeBean, List<Integer> amountList) {
            // Entry for a mode rebuild, annotated with CheckNetwork. It lazily builds its join
            // point with the same double-checked locking as onClick, bound to an
            // Invoke1532e57f2826d2807e4c7bf60d94e4a3 instance. It then passes context, bean and
            // list on in an Object array.
            if (setMode$$a30933aa0dabd16324793aecd20de13f$$AndroidAOPField == null) {
                synchronized (this) {
                    if (setMode$$a30933aa0dabd16324793aecd20de13f$$AndroidAOPField == null) {
                        AndroidAopJoinPoint point = new AndroidAopJoinPoint("com_gardera_daxin_ui_im_dialog_redPacket_SendRedPacketLLDialog$Builder$Invoke1532e57f2826d2807e4c7bf60d94e4a3",
                                Builder.class, "setMode", "setMode$$a30933aa0dabd16324793aecd20de13f$$AndroidAOP", this);
                        point.k = new String[0];
                        point.c_3 = new Class[]{Context.class, InitializeApi.Bean.class, List.class};
                        point.e = new String[]{"context", "bean", "amountList"};
                        point.d = void.class;
                        point.c(new SendRedPacketLLDialog$Builder$Invoke1532e57f2826d2807e4c7bf60d94e4a3());
                        setMode$$a30933aa0dabd16324793aecd20de13f$$AndroidAOPField = point;
                    }
                }
            }
            // Every call, including repeated mode switches, goes through the join point built on
            // the first call.
            setMode$$a30933aa0dabd16324793aecd20de13f$$AndroidAOPField.b(new Object[]{context, initializeBean, amountList});
        }

        /**
         * Real body of setMode. All UI work happens inside the PhoneLoginAPi success callback, so
         * until the refresh returns the grid shows its previous contents. moneys is filled inside
         * the callback and handed to the adapter at the end.
         */
        @AopKeep(keepName = "setMode$$a30933aa0dabd16324793aecd20de13f$$AndroidAOP")
        public final void setMode$$a30933aa0dabd16324793aecd20de13f$$AndroidAOP(Context context,
                InitializeApi.Bean initializeBean, List<Integer> amountList) {
            // 构造个人红包对应的金额数据
            List<SendRedPacketMoney> moneys = new ArrayList<>();

            // 1. 请求用户余额信息
            EasyHttp.post((AppActivity) getContext())
                    .api(new PhoneLoginAPi())
                    .request(new OnHttpListener<HttpData<PhoneLoginAPi.Bean>>() {
                        @Override
                        public void onHttpSuccess(@NonNull HttpData<PhoneLoginAPi.Bean> data) {
                            // 刷新了用户信息
                            if (data.getCode() == 200 && data.getData() != null) {
                                // The fresh user object replaces userInfo, which lets submit
                                // proceed. It is also saved through LoginLogic as JSON and placed
                                // in the global cache.
                                userInfo = data.getData();

                                LoginLogic.saveUserLoginInfo(GsonUtils.toJson(userInfo));
                                AppGlobalDataSingletonCache.getInstance().setUserInfo(userInfo);

                                // Both branches show the public balance, a numeric string parsed
                                // as long and formatted by CurrencyFormatter. Mode 2 uses the
                                // balance string and mode 1 the use-balance string.
                                if (mode == 2) {
                                    tv_sendRedPacket_tip_money.setText(
                                            getString(R.string.s_sendRedPacket_balance,
                                                    CurrencyFormatter.formatPhpAmount(Long.parseLong(userInfo.getPublicBalance()), false)
                                            )
                                    );
                                } else {
                                    tv_sendRedPacket_tip_money.setText(
                                            getString(R.string.s_sendRedPacket_use_balance,
                                                    CurrencyFormatter.formatPhpAmount(Long.parseLong(userInfo.getPublicBalance()), false)
                                            )
                                    );
                                }

                                // 2. 配置不同模式的UI
                                if (mode == 2) {  // 拼手气
                                    // 设置双红色文字
                                    setDoubleRedText(
                                            getString(R.string.s_sendRedPacket_lucky_tip),
                                            getString(R.string.s_sendRedPacket_lucky_tip_key),
                                            getString(R.string.s_sendRedPacket_lucky_tip_key2),
                                            tv_sendRedPacket_tip
                                    );

                                    // 地雷红包布局
                                    ll_sendRedPacket_landmine.setVisibility(View.GONE);

                                    // 优惠券
                                    tv_sendRedPacket_use_coupon.setVisibility(View.GONE);

                                    // 获取拼手气红包配置
                                    for (InitializeApi.IMConfig im : initializeBean.getGames()) {
                                        // Mode 2 hides the landmine layout and the coupon text,
                                        // then takes the first games entry of type 2. If none
                                        // matches, redPacketConfig keeps the config from an
                                        // earlier call, and it is still null on the first call.
                                        if (im.getType() == 2) {
                                            redPacketConfig = im;
                                            break;
                                        }
                                    }

                                    // With a price table, only its first 4 amounts become tiles,
                                    // e.g. [10, 20, 50, 100, 200] shows 10, 20, 50 and 100.
                                    if (amountList != null && !amountList.isEmpty()) {
                                        // 有价格表，最多取前4个
                                        int amountSize = Math.min(amountList.size(), 4);
                                        for (int i = 0; i < amountSize; i++) {
                                            // 把list的值，对应加到金额
                                            SendRedPacketMoney moneyObj = new SendRedPacketMoney();
                                            moneyObj.setMoney(String.valueOf(amountList.get(i)));

                                            // 是否有优惠券
                                            moneyObj.setUseCoupon(userInfo.getUseCoupon());
                                            // The coupon count defaults to 0 and is replaced by
                                            // the count of the first type-3 coupon whose amount
                                            // equals this tile. For example, tile 50 with a coupon
                                            // {type 3, amount 50, count 2} gets 2. useCoupon is
                                            // copied from the user for each tile.
                                            moneyObj.setCouponCount(0);
                                            if (userInfo.getCouponArr() != null && !userInfo.getCouponArr().isEmpty()) {
                                                for (PhoneLoginAPi.CouponsRecord coupon : userInfo.getCouponArr()) {
                                                    if (coupon.getType() == 3 && coupon.getAmount() == amountList.get(i)) {
                                                        moneyObj.setCouponCount(coupon.getCouponCount());
                                                        int count = coupon.getCouponCount();
                                                        break;
                                                    }
                                                }
                                            }

                                            // 添加到列表
                                            moneys.add(moneyObj);
                                        }

                                        // 设置默认选项
                                        if (selectIndex < amountSize) {
                                            // The default selection is selectIndex when it is in
                                            // range, else tile 0. selectAmount is set to the same
                                            // amount, so a submit without any tap sends the
                                            // selected tile.
                                            mAdapter.setSelectedPosition(selectIndex);
                                            selectAmount = String.valueOf(amountList.get(selectIndex));  // 设置选中的金额
                                        } else {
                                            mAdapter.setSelectedPosition(0);
                                            selectAmount = String.valueOf(amountList.get(0));  // 设置选中的金额
                                        }
                                    } else {
                                        // 没有价格表，从配置里取
                                        int moneySize = redPacketConfig.getMaxLimit().size();
                                        // Without a price table, every getMaxLimit entry of the
                                        // chosen config becomes a tile, with no cap of 4. Coupons
                                        // are matched the same way as above.
                                        for (int i = 0; i < moneySize; i++) {
                                            // 把list的值，对应加到金额
                                            SendRedPacketMoney moneyObj = new SendRedPacketMoney();
                                            moneyObj.setMoney(String.valueOf(redPacketConfig.getMaxLimit().get(i)));
                                            moneyObj.setCouponCount(0);

                                            // 是否有优惠券
                                            moneyObj.setUseCoupon(userInfo.getUseCoupon());
                                            if (userInfo.getCouponArr() != null && !userInfo.getCouponArr().isEmpty()) {
                                                for (PhoneLoginAPi.CouponsRecord coupon : userInfo.getCouponArr()) {
                                                    if (coupon.getType() == 3 && coupon.getAmount() == redPacketConfig.getMaxLimit().get(i)) {
                                                        moneyObj.setCouponCount(coupon.getCouponCount());
                                                        int count = coupon.getCouponCount();
                                                        break;
                                                    }
                                                }
                                            }

                                            // 默认选中
                                            if (selectIndex < moneySize) {
                                                mAdapter.setSelectedPosition(selectIndex);
                                                selectAmount = String.valueOf(redPacketConfig.getMaxLimit().get(selectIndex));  // 设置选中的金额
                                            } else {
                                                mAdapter.setSelectedPosition(0);
                                                selectAmount = String.valueOf(redPacketConfig.getMaxLimit().get(0));  // 设置选中的金额
                                            }

                                            // 添加到列表
                                            moneys.add(moneyObj);
                                        }
                                    }

                                    // 人数
                                    setRedText(
                                            String.format(getString(R.string.s_sendRedPacket_number_tip), redPacketConfig.getPeopleCount()),
                                            String.valueOf(redPacketConfig.getPeopleCount()),
                                            tv_sendRedPacket_number
                                    );
                                } else {
                                    // 地雷红包布局
                                    ll_sendRedPacket_landmine.setVisibility(View.VISIBLE);

                                    // 优惠券
                                    if (userInfo.getUseCoupon() == 1) {
                                        // Mode 1 shows the landmine layout. It shows the coupon
                                        // text only when the user's useCoupon flag is 1.
                                        tv_sendRedPacket_use_coupon.setVisibility(View.VISIBLE);
                                    } else {
                                        tv_sendRedPacket_use_coupon.setVisibility(View.GONE);
                                    }

                                    // 获取地雷红包配置
                                    for (InitializeApi.IMConfig im : initializeBean.getGames()) {
                                        // First games entry of type 1. As in mode 2, no match
                                        // keeps the earlier config.
                                        if (im.getType() == 1) {
                                            redPacketConfig = im;
                                            break;
                                        }
                                    }

                                    // 设置双红色文字
                                    setDoubleRedText(
                                            getString(R.string.s_sendRedPacket_landmine_tip, redPacketConfig.getMaxReturn()),
                                            getString(R.string.s_sendRedPacket_lucky_tip_key),
                                            String.valueOf(redPacketConfig.getMaxReturn()),
                                            tv_sendRedPacket_tip
                                    );

                                    // 可用优惠券总数
                                    int useCouponCount = 0;

                                    // useCouponCount sums the type-1 coupon counts over the
                                    // matched tiles, e.g. tiles 10 and 20 matched with counts 1
                                    // and 3 give 4. The total feeds the use-coupon text after the
                                    // grid is built.
                                    if (amountList != null && !amountList.isEmpty()) {
                                        // 有价格表，最多取前4个
                                        int amountSize = Math.min(amountList.size(), 4);
                                        for (int i = 0; i < amountSize; i++) {
                                            SendRedPacketMoney moneyObj = new SendRedPacketMoney();
                                            moneyObj.setMoney(String.valueOf(amountList.get(i)));
                                            moneyObj.setCouponCount(0);

                                            // 是否有优惠券
                                            moneyObj.setUseCoupon(userInfo.getUseCoupon());
                                            if (userInfo.getCouponArr() != null && !userInfo.getCouponArr().isEmpty()) {
                                                for (PhoneLoginAPi.CouponsRecord coupon : userInfo.getCouponArr()) {
                                                    // Mode 1 matches type-1 coupons where mode 2 matched
                                                    // type 3. Only the first matching coupon per tile
                                                    // counts.
                                                    if (coupon.getType() == 1 && coupon.getAmount() == amountList.get(i)) {
                                                        moneyObj.setCouponCount(coupon.getCouponCount());
                                                        useCouponCount += coupon.getCouponCount();
                                                        break;
                                                    }
                                                }
                                            }

                                            // 添加到列表
                                            moneys.add(moneyObj);
                                        }

                                        if (selectIndex < amountSize) {
                                            mAdapter.setSelectedPosition(selectIndex);
                                            selectAmount = String.valueOf(amountList.get(selectIndex));  // 设置选中的金额
                                        } else {
                                            mAdapter.setSelectedPosition(0);
                                            selectAmount = String.valueOf(amountList.get(0));  // 设置选中的金额
                                        }
                                    } else {
                                        // 没有价格表，从配置里取
                                        int moneySize = redPacketConfig.getMaxLimit().size();
                                        for (int i = 0; i < moneySize; i++) {
                                            SendRedPacketMoney moneyObj = new SendRedPacketMoney();
                                            moneyObj.setMoney(String.valueOf(redPacketConfig.getMaxLimit().get(i)));
                                            moneyObj.setCouponCount(0);

                                            // 是否有优惠券
                                            moneyObj.setUseCoupon(userInfo.getUseCoupon());
                                            if (userInfo.getCouponArr() != null && !userInfo.getCouponArr().isEmpty()) {
                                                for (PhoneLoginAPi.CouponsRecord coupon : userInfo.getCouponArr()) {
                                                    if (coupon.getType() == 1 && coupon.getAmount() == redPacketConfig.getMaxLimit().get(i)) {
                                                        moneyObj.setCouponCount(coupon.getCouponCount());
                                                        useCouponCount += coupon.getCouponCount();
                                                        break;
                                                    }
                                                }
                                            }

                                            // 添加到列表
                                            moneys.add(moneyObj);
                                        }

                                        if (selectIndex < moneySize) {
                                            mAdapter.setSelectedPosition(selectIndex);
                                            selectAmount = String.valueOf(redPacketConfig.getMaxLimit().get(selectIndex));  // 设置选中的金额
                                        } else {
                                            mAdapter.setSelectedPosition(0);
                                            selectAmount = String.valueOf(redPacketConfig.getMaxLimit().get(0));  // 设置选中的金额
                                        }
                                    }

                                    // 人数
                                    setRedText(
                                            String.format(getString(R.string.s_sendRedPacket_number_tip), redPacketConfig.getPeopleCount()),
                                            String.valueOf(redPacketConfig.getPeopleCount()),
                                            tv_sendRedPacket_number
                                    );

                                    // 优惠券
                                    tv_sendRedPacket_use_coupon.setText(getString(R.string.s_sendRedPacket_use_coupon, String.valueOf(useCouponCount)));
                                }

                                // 列表数据
                                mAdapter.setData(moneys);

                                // 通过 LoginLogic 获取初始化信息
                                InitializeApi.Bean initInfoBean = LoginLogic.getInitInfoBean();

                                // 检查是否需要显示地雷红包发送指引
                                if (mode == 1 &&
                                        initInfoBean != null &&
                                        initInfoBean.getNewbieGuide() == 1 &&
                                        spUtils.getBoolean("need_send_guide", false) &&
                                        spUtils.getInt("need_send_guide_step", 0) == 3 &&
                                        spUtils.getString("guide_group_id").equals(groupId)) {

                                    // 找到第一个可选中的红包位置
                                    int guidePosition = 0;
                                    // The list guide runs only when the mode is 1, the init info
                                    // has newbieGuide 1, the guide flag is on, the step is 3 and
                                    // the stored guide group is this group. Among the first 4
                                    // tiles it picks the first with useCoupon 1 and a positive
                                    // coupon count, else tile 0. For example, counts [0, 0, 2, 1]
                                    // with useCoupon 1 pick tile 2.
                                    int amountSize = Math.min(mAdapter.getData().size(), 4);

                                    // 从前面开始找，找到第一个有优惠券的红包
                                    for (int i = 0; i < amountSize; i++) {
                                        SendRedPacketMoney item = mAdapter.getItem(i);
                                        if (item.getUseCoupon() == 1 && item.getCouponCount() > 0) {
                                            guidePosition = i;
                                            break;
                                        }
                                    }

                                    // 显示红包的列表引导
                                    showListGuide(guidePosition);
                                }
                            } else {
                                // 刷新失败
                                Toaster.d(data.getMessage());
                            }
                        }

                        @Override
                        public void onHttpFail(@NonNull Throwable throwable) {
                            // A failed refresh leaves userInfo, the grid and the tips as they
                            // were.
                            Toaster.b(R.string.http_network_error);
                        }
                    });
        }

        /**
         * Colours every literal occurrence of both targets red. Pattern.quote keeps characters
         * such as '.' or '+' from acting as regex syntax. The second search is skipped when both
         * targets are equal, so the same text does not get two spans. Example: fullText "x 5 y 5"
         * with target "5" gets spans at 2-3 and 6-7.
         */
        private void setDoubleRedText(String fullText, String targetText1, String targetText2, TextView textView) {
            SpannableString spannableString = new SpannableString(fullText);

            // 查找并标红第一个文字
            Pattern pattern1 = Pattern.compile(Pattern.quote(targetText1));
            Matcher matcher1 = pattern1.matcher(fullText);

            while (matcher1.find()) {
                int start = matcher1.start();
                int end = matcher1.end();
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.RED);
                spannableString.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // 查找并标红第二个文字（如果与第一个不同）
            if (!targetText1.equals(targetText2)) {
                Pattern pattern2 = Pattern.compile(Pattern.quote(targetText2));
                Matcher matcher2 = pattern2.matcher(fullText);

                while (matcher2.find()) {
                    int start = matcher2.start();
                    int end = matcher2.end();
                    ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.RED);
                    spannableString.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

            textView.setText(spannableString);
        }

        /**
         * Colours and bolds only the first occurrence of targetText; if the target is absent, the
         * text is set unstyled. Example: "5 of 5 people" with target "5" styles index 0 to 1 only.
         */
        private void setRedText(String fullText, String targetText, TextView textView) {
            SpannableString spannableString = new SpannableString(fullText);

            // 找到目标文字在完整文字中的位置
            int start = fullText.indexOf(targetText);
            if (start >= 0) {
                int end = start + targetText.length();

                // 只给目标文字设置红色
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.RED);
                spannableString.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // 设置加粗
                StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
                spannableString.setSpan(boldSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            textView.setText(spannableString);
        }

        /**
         * 延迟后显示指定位置的列表引导
         */
        public void showListGuide(int position) {
            // Waits 300 ms through the list's own postDelayed before looking up the item view,
            // giving the grid time to lay out the data just set by setMode.
            rv_sendRedPacket_list.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showListGuideItem(position);
                }
            }, 300); // 延迟0.3秒执行
        }

        /**
         * 显示单个列表项引导
         */
        private void showListGuideItem(final int position) {
            // The guide stops silently if any of these is absent: the layout manager, a laid-out
            // item view, or rl_red_packet_bg inside that view. It also stops if a guide is already
            // open.
            RecyclerView.LayoutManager layoutManager = rv_sendRedPacket_list.getLayoutManager();
            if (layoutManager == null) {
                return;
            }

            // 获取指定位置的item
            View firstVisibleView = layoutManager.findViewByPosition(position);
            if (firstVisibleView == null) {
                LogUtil.e("GuideView", "\u7b2c\u4e00\u4e2aitem\u4e3anull\uff0c\u53ef\u80fd\u8fd8\u6ca1\u6e32\u67d3");
                // When the item view is not laid out yet, the list scrolls to it and the method
                // returns, so no guide is shown on this call.
                rv_sendRedPacket_list.scrollToPosition(position); // 滚动到该位置
                return;
            }

            // 查找红包背景视图
            final View packetBgView = firstVisibleView.findViewById(R.id.rl_red_packet_bg);
            if (packetBgView == null) {
                LogUtil.e("GuideView", "\u76ee\u6807View\u4e3anull");
                return;
            }

            // 确保guideView未创建
            if (guideView != null) {
                LogUtil.e("GuideView", "guideView\u5df2\u7ecf\u5b58\u5728");
                return;
            }

            // 获取Dialog的ContentView在屏幕中的位置
            int[] contentViewLocation = new int[2];
            // The dialog content's screen Y becomes the guide's Y offset, with an X offset of 0.
            // For example, content at screen Y 120 gives offset (0, 120).
            getDialog().getContentView().getLocationOnScreen(contentViewLocation);
            float dialogOffsetY = contentViewLocation[1];

            // 创建GuideView
            guideView = new GuideView(getContext(), packetBgView);

            // 设置参数
            guideView
                    .setOffset(0, dialogOffsetY) // 设置偏移量，补偿Dialog的Y轴偏移
                    .setHintText(getString(R.string.s_guide_select_coupon)) // 显示指引文字
                    .setShowFingerOnHole(true) // 显示手指
                    .setFingerPosition(GuideView.FingerPosition.BOTTOM_RIGHT) // 设置手指位置为右下方
                    .showNextButton(false);

            // 设置监听
            guideView.setOnGuideListener(new GuideView.OnGuideListener() {
                // Tapping next behaves like tapping the tile. The tile is selected, selectAmount
                // takes its money, the adapter locks that selection, the step becomes 4 and the
                // landmine guide follows. guideView is set to null first because showNumberGuide
                // returns early while it is non-null.
                @Override
                public void onNext() {
                    // 和点击了按钮是一样的效果
                    LogUtil.e("GuideView", "\u70b9\u51fb\u4e86\u4e0b\u4e00\u6b65");
                    guideView.dismiss();
                    guideView = null;

                    // 1. 选中该item
                    mAdapter.setSelectedPosition(position);
                    selectAmount = mAdapter.getItem(position).getMoney();

                    // 2. 锁定列表
                    mAdapter.lockSelection(position);

                    // 3. 更新引导步骤
                    if (spUtils != null) {
                        // The third argument false makes SPUtils write with apply rather than
                        // commit, so the step is saved asynchronously.
                        spUtils.put("need_send_guide_step", 4, false);
                    }

                    // 4. 继续显示下一个引导
                    showNumberGuide();
                }

                // Skipping unlocks the grid, re-enables the list and clears the guide flag. The
                // step value is left as it is, and onDialogDismiss later resets it to 3 unless it
                // is 6.
                @Override
                public void onSkip() {
                    LogUtil.e("GuideView", "\u70b9\u51fb\u4e86\u8df3\u8fc7");
                    guideView.dismiss();
                    guideView = null;

                    // 解锁列表
                    mAdapter.unlockSelection();
                    rv_sendRedPacket_list.setEnabled(true);

                    // 清除引导标记
                    if (spUtils != null) {
                        spUtils.put("need_send_guide", false, false);
                    }
                }

                // Same effect as onNext above, so tapping the highlighted tile and pressing next
                // both lead to step 4.
                @Override
                public void onTargetClick() {
                    LogUtil.e("GuideView", "\u70b9\u51fb\u4e86\u9ad8\u4eae\u533a\u57df");
                    guideView.dismiss();
                    guideView = null;

                    // 模拟点击效果，选中该item
                    mAdapter.setSelectedPosition(position);
                    selectAmount = mAdapter.getItem(position).getMoney();

                    // 锁定列表，不允许用户修改选择
                    mAdapter.lockSelection(position);

                    // 更新引导步骤
                    if (spUtils != null) {
                        spUtils.put("need_send_guide_step", 4, false);
                    }

                    // 继续下一个引导
                    showNumberGuide();
                }
            });

            // 将GuideView添加到Dialog的DecorView中，这样它会显示在Dialog上面而不被裁剪
            Dialog dialog = getDialog();
            // Adding the guide to the dialog's decor view puts it above all dialog content. When
            // the dialog or its window is null, the guide is created but not attached.
            if (dialog != null && dialog.getWindow() != null) {
                ViewGroup decorView = (ViewGroup) dialog.getWindow().getDecorView();
                decorView.addView(guideView);
                LogUtil.e("GuideView", "GuideView\u5df2\u6dfb\u52a0\u5230Dialog\u7684DecorView\uff0cchild count: " + decorView.getChildCount());
                LogUtil.e("GuideView", "GuideView\u5df2\u6dfb\u52a0\uff0cchild count: " + decorView.getChildCount());
            }
        }

        /**
         * 显示地雷数输入引导
         */
        public void showNumberGuide() {
            // 确保没有多余的引导视图
            if (guideView != null) {
                // Same single-guide guard as the list step.
                LogUtil.e("GuideView", "guideView\u5df2\u7ecf\u5b58\u5728");
                return;
            }

            // 获取Dialog的ContentView在屏幕中的位置
            int[] contentViewLocation = new int[2];
            // Highlights the landmine input layout, offset by the dialog content's screen Y like
            // the list guide. Neither next nor a target tap opens another guide; both only move
            // the step to 5. The send guide comes later from the text watcher, when a character is
            // typed.
            getDialog().getContentView().getLocationOnScreen(contentViewLocation);
            float dialogOffsetY = contentViewLocation[1];

            // 创建新的GuideView
            guideView = new GuideView(getContext(), ll_sendRedPacket_landmine);

            // 设置参数
            guideView.setOffset(0, dialogOffsetY) // 设置偏移量
                    .setHintText(getString(R.string.s_guide_enter_bomb)) // 显示指引文字
                    .setHintPosition(GuideView.HintPosition.REVERSE) // 设置文字位置：反转方式
                    .setDrawConnectionLine(false)
                    .setShowFingerOnHole(true) // 显示手指
                    .setFingerPosition(GuideView.FingerPosition.BOTTOM_RIGHT) // 设置手指位置为右下方
                    .showNextButton(false);

            // 设置监听
            guideView.setOnGuideListener(new GuideView.OnGuideListener() {
                @Override
                public void onNext() {
                    LogUtil.e("GuideView", "\u70b9\u51fb\u4e86\u4e0b\u4e00\u6b65");
                    guideView.dismiss();
                    guideView = null;

                    // 更新引导步骤，为最终的发送按钮引导做准备
                    if (spUtils != null) {
                        spUtils.put("need_send_guide_step", 5, false);
                    }
                }

                @Override
                public void onSkip() {
                    LogUtil.e("GuideView", "\u70b9\u51fb\u4e86\u8df3\u8fc7");
                    guideView.dismiss();
                    guideView = null;

                    // 解锁列表
                    mAdapter.unlockSelection();

                    // 清除所有引导标记
                    if (spUtils != null) {
                        // Skipping here unlocks the grid locked by the list step and clears the
                        // flag. Unlike the list step's skip, it does not touch the list's enabled
                        // state.
                        spUtils.put("need_send_guide", false, false);
                    }
                }

                @Override
                public void onTargetClick() {
                    LogUtil.e("GuideView", "\u70b9\u51fb\u4e86\u9ad8\u4eae\u533a\u57df");
                    guideView.dismiss();
                    guideView = null;

                    // 更新引导步骤，为最终的发送按钮引导做准备
                    if (spUtils != null) {
                        spUtils.put("need_send_guide_step", 5, false);
                    }
                }
            });

            // 将GuideView添加到Dialog的DecorView中
            Dialog dialog = getDialog();
            if (dialog != null && dialog.getWindow() != null) {
                ViewGroup decorView = (ViewGroup) dialog.getWindow().getDecorView();
                decorView.addView(guideView);
                LogUtil.d("GuideView", "GuideView\u5df2\u6dfb\u52a0\u5230Dialog\u7684DecorView\uff0cchild count: " + decorView.getChildCount());
                LogUtil.d("GuideView", "GuideView\u5df2\u6dfb\u52a0\uff0cchild count: " + decorView.getChildCount());
            }
        }

        /**
         * 显示发送按钮引导
         */
        public void showSendGuide() {
            // 确保没有多余的引导视图
            if (guideView != null) {
                LogUtil.e("GuideView", "guideView\u5df2\u7ecf\u5b58\u5728");
                return;
            }

            // Positions the guide over the submit button, using the decor view's screen position
            // as the offset. For example, decor at (0, 60) and button at (40, 900) give offset (0,
            // 60); the relative position (40, 840) is only logged.
            Dialog dialog = getDialog();
            if (dialog != null && dialog.getWindow() != null) {
                ViewGroup decorView = (ViewGroup) dialog.getWindow().getDecorView();

                // 获取DecorView的位置（作为相对的坐标系）
                int[] decorViewLocation = new int[2];
                decorView.getLocationOnScreen(decorViewLocation);

                // 获取目标View在屏幕中的坐标
                int[] buttonScreenLocation = new int[2];
                sb_sendRedPacket_submit.getLocationOnScreen(buttonScreenLocation);

                // 计算目标View在GuideView坐标系中的相对位置
                float relativeX = buttonScreenLocation[0] - decorViewLocation[0];
                float relativeY = buttonScreenLocation[1] - decorViewLocation[1];

                // 调试信息
                LogUtil.e("GuideView", "DecorView\u4f4d\u7f6e: X=" + (float) decorViewLocation[0] + ", Y=" + (float) decorViewLocation[1]);
                LogUtil.e("GuideView", "\u76ee\u6807View\u5c4f\u5e55\u4f4d\u7f6e: X=" + buttonScreenLocation[0] + ", Y=" + buttonScreenLocation[1]);
                LogUtil.e("GuideView", "\u76ee\u6807View\u5728GuideView\u4e2d\u4f4d\u7f6e: X=" + relativeX + ", Y=" + relativeY);

                // 创建GuideView时传入目标View作为定位点
                guideView = new GuideView(getContext(), sb_sendRedPacket_submit);

                // 设置参数 - 偏移量使用DecorView的位置
                guideView.setOffset(decorViewLocation[0], decorViewLocation[1])
                        .setHintText(getString(R.string.s_guide_start_send))
                        .setHintPosition(GuideView.HintPosition.REVERSE)
                        .setShowFingerOnHole(true)
                        .setFingerPosition(GuideView.FingerPosition.BOTTOM_RIGHT)
                        .setDrawConnectionLine(false)
                        .showNextButton(false);

                // 设置监听
                guideView.setOnGuideListener(new GuideView.OnGuideListener() {
                    // The step is written as 6 before the synthetic click, so onDialogDismiss will
                    // not reset it to 3. The click then goes through onClick and the join point as
                    // a real tap would. The guide flag is still on, so the response leads to the
                    // listener's onNext.
                    @Override
                    public void onNext() {
                        // 和点击了按钮是一样的效果
                        guideView.dismiss();
                        guideView = null;

                        if (spUtils != null) {
                            spUtils.put("need_send_guide_step", 6, false);
                        }

                        // 执行发送操作
                        onClick(sb_sendRedPacket_submit);
                    }

                    // Skipping the last step unlocks the grid and clears the flag without sending
                    // anything.
                    @Override
                    public void onSkip() {
                        // 跳过整个引导流程
                        guideView.dismiss();
                        guideView = null;

                        // 解锁列表
                        mAdapter.unlockSelection();

                        // 清除所有引导标记
                        if (spUtils != null) {
                            spUtils.put("need_send_guide", false, false);
                        }
                    }

                    @Override
                    public void onTargetClick() {
                        // 点击了发送按钮
                        guideView.dismiss();
                        guideView = null;

                        // 更新状态
                        if (spUtils != null) {
                            spUtils.put("need_send_guide_step", 6, false);
                        }

                        // 执行发送操作
                        onClick(sb_sendRedPacket_submit);
                    }
                });

                // 将GuideView添加到DecorView中
                decorView.addView(guideView);
            }
        }

        /**
         * Static because it only touches the dialog passed in. The dialog window resizes above the
         * keyboard while the activity behind it stays at ADJUST_NOTHING, as set in the
         * constructor; the keyboard starts hidden.
         */
        private static void onDialogCreate(BaseDialog dialog) {
            // 设置软键盘顶替弹窗样式
            if (dialog.getWindow() != null) {
                dialog.getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN |
                                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                );
            }
        }

        /**
         * Restores the activity's input mode captured in the constructor, then adjusts the guide
         * step.
         */
        private void onDialogDismiss(BaseDialog dialog) {
            // 恢复原始的 softInputMode
            if (mAct != null && mAct.getWindow() != null) {
                mAct.getWindow().setSoftInputMode(originalSoftInputMode);
            }

            // 未完成发送引导时回到第3步
            if (!(spUtils.getInt("need_send_guide_step") == 6)) {
                // Any step other than 6 is rewritten to 3. A dialog closed at step 4 or 5
                // therefore restarts the guide from the list step, which setMode checks for. Step
                // 6 means the guided send was triggered, and it is kept.
                spUtils.put("need_send_guide_step", 3, false);
            }
        }
    }

}
