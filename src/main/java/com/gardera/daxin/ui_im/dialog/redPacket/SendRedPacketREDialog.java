/*
 * Builds the dialog that sends a red packet into a group in random mode (3) or exclusive mode (4),
 * switched by a radio group that relayouts the form through setMode. On submit, the amount is
 * checked against the limits of the first game config in initInfo whose type equals the mode, a
 * CreateRedPacketApi is filled in and posted, and the caller's OnListener.onConfirm follows either
 * outcome. The host Activity's soft input mode is saved in the constructor, replaced while the
 * dialog is up, and written back on dismiss, on close and after the request. Submit does nothing
 * unless setListener was called.
 */
package com.gardera.daxin.ui_im.dialog.redPacket;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.blankj.utilcode.util.GsonUtils;
import com.flyjingfish.android_aop_core.annotations.SingleClick;
import com.hjq.base.BaseDialog;
import com.hjq.base.action.AnimAction;
import com.hjq.http.EasyHttp;
import com.hjq.http.exception.NullBodyException;
import com.hjq.http.listener.OnHttpListener;
import com.hjq.http.request.PostRequest;
import com.hjq.shape.view.ShapeButton;
import com.hjq.shape.view.ShapeRadioButton;
import com.hjq.toast.Toaster;
import com.hjq.widget.view.ClearEditText;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppActivity;
import com.gardera.daxin.app.AppApplication;
import com.gardera.daxin.http.api_im.CommonBean;
import com.gardera.daxin.http.api_im.InitializeApi;
import com.gardera.daxin.http.api_im.PhoneLoginAPi;
import com.gardera.daxin.http.api_im.redPacket.CreateRedPacketApi;
import com.gardera.daxin.http.model.HttpData;
import com.gardera.daxin.ui_im.bean.group.GroupMemberBean;
import com.gardera.daxin.utils.CurrencyFormatter;
import com.gardera.daxin.utils.LogUtil;

import io.openim.android.sdk.models.GroupInfo;

/**
 * @ModuleName: app
 * @Description: 发红包-抢红包
 */
public final class SendRedPacketREDialog {

    /**
     * Holds the form views and the state gathered from them. The constructor wires everything up,
     * onClick validates and submits, and the HTTP callbacks report back through mListener.
     */
    public static final class Builder extends BaseDialog.Builder<Builder> {

        /**
         * Its member count fills the random-mode label and caps the count entered there, and it is
         * handed to the member picker.
         */
        private GroupInfo groupInfo;
        /**
         * Searched on submit for the per-type game config that supplies the amount limits.
         */
        private InitializeApi.Bean initInfo;

        /**
         * Used both as the request context and as the window whose soft input mode is saved and
         * restored.
         */
        private AppActivity mAct;

        /**
         * Read once in the constructor, so it stays 0 if the Activity window was null at that
         * point.
         */
        private int originalSoftInputMode;  // 保存原始的键盘模式

        // 标题
        private RadioGroup rg_sendRedPacket_re_mode;
        private ShapeRadioButton rb_sendRedPacket_random, rb_sendRedPacket_exclusive;

        private AppCompatTextView tv_sendRedPacket_re_tip; // 副标题
        private ClearEditText et_sendRedPacket_re_wish;  // 祝福语
        /**
         * The money tip shows the private balance and is refreshed on every mode switch; the
         * group-member label shows the member count in random mode only.
         */
        private AppCompatTextView tv_sendRedPacket_tip_money, tv_sendRedPacket_re_group_member;
        private ClearEditText et_sendRedPacket_re_money;
        /**
         * In exclusive mode, tapping this opens SelectGroupMemberDialog, and the label then shows
         * the chosen nickname.
         */
        private AppCompatTextView tv_sendRedPacket_group_select_member;
        private ClearEditText et_sendRedPacket_group_select_member;
        private AppCompatTextView tv_sendRedPacket_re_person;

        private AppCompatImageView iv_sendRedPacket_re_triangle, iv_sendRedPacket_re_close;
        private ShapeButton sb_sendRedPacket_re_submit;

        /**
         * Sent as the packet type and used as the key into the game configs. The radio listener
         * sets it before calling setMode, which reads it.
         */
        private int mode = 3;
        /**
         * Sent unchanged with every request, so it stays null unless setData supplied a value.
         */
        private String groupInviteCode = null;
        /**
         * Exclusive-mode recipient; exclusive submit is refused while it is null. Switching back
         * to random mode does not clear it.
         */
        private GroupMemberBean selectGroupMemberBean;

        private InitializeApi.IMConfig redPacketConfig = null;

        /**
         * While this is null, the submit button does nothing, and the close button only restores
         * the keyboard mode.
         */
        @Nullable
        private OnListener mListener;

        // 根视图、空白区域和内容区域共用的点击监听器
        private class REPacketClickListener implements View.OnClickListener {
            private final int viewType; // 0=root, 1=blank, 2=content
            
            /**
             * The outer argument is not stored; the listener reaches the builder through its
             * implicit enclosing instance, Builder.this.
             */
            public REPacketClickListener(Builder outer, int viewType) {
                this.viewType = viewType;
            }
            
            @Override
            public void onClick(View v) {
                // A viewType outside 0 to 2 matches no case, so the click is ignored.
                switch (viewType) {
                    case 0: // ll_root - 点击外部区域，关闭弹窗
                        dismiss();
                        break;
                    case 1: // view_blank - 点击空白区域，关闭键盘并关闭弹窗
                        hideKeyboardAndDismiss(Builder.this, v);
                        break;
                    case 2: // ll_content - 点击内容区域，只关闭键盘，不关闭弹窗
                        hideKeyboard(v);
                        break;
                }
            }
        }

        /**
         * 设置 Dialog 的软键盘模式
         */
        private static void setDialogSoftInputMode(BaseDialog dialog) {
            // This applies to the dialog's own window, separately from the Activity window. It
            // keeps the keyboard hidden when the window gains focus and resizes the window when
            // the keyboard does open.
            if (dialog.getWindow() != null) {
                dialog.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | 
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                );
            }
        }

        /**
         * 隐藏软键盘并关闭弹窗
         */
        private static void hideKeyboardAndDismiss(Builder builder, View v) {
            // The keyboard is hidden through v before the dialog goes, while v is still attached.
            builder.hideKeyboard(v);
            builder.dismiss();
        }

        /**
         * userBean is not stored; the radio listener captures it, so each mode switch reads its
         * private balance again. groupInfo is dereferenced immediately, so it must not be null.
         */
        public Builder(AppActivity mAct, InitializeApi.Bean initInfo, PhoneLoginAPi.Bean userBean, GroupInfo groupInfo) {
            super(mAct);
            this.mAct = mAct;
            // 设置布局
            setContentView(R.layout.dialog_send_red_packet_re);
            setAnimStyle(AnimAction.ANIM_IOS);
            setGravity(Gravity.CENTER_HORIZONTAL);
            setCancelable(true);
            setCanceledOnTouchOutside(true);

            rg_sendRedPacket_re_mode = findViewById(R.id.rg_sendRedPacket_re_mode);
            rb_sendRedPacket_random = findViewById(R.id.rb_sendRedPacket_random);
            rb_sendRedPacket_exclusive = findViewById(R.id.rb_sendRedPacket_exclusive);

            tv_sendRedPacket_re_tip = findViewById(R.id.tv_sendRedPacket_re_tip);
            et_sendRedPacket_re_wish = findViewById(R.id.et_sendRedPacket_re_wish);
            tv_sendRedPacket_tip_money = findViewById(R.id.tv_sendRedPacket_tip_money);
            et_sendRedPacket_re_money = findViewById(R.id.et_sendRedPacket_re_money);

            tv_sendRedPacket_re_group_member = findViewById(R.id.tv_sendRedPacket_re_group_member);
            tv_sendRedPacket_group_select_member = findViewById(R.id.tv_sendRedPacket_group_select_member);
            // EditText（随机红包模式下使用，输入群成员数）
            et_sendRedPacket_group_select_member = findViewById(R.id.et_sendRedPacket_group_select_member);

            tv_sendRedPacket_re_person = findViewById(R.id.tv_sendRedPacket_re_person);
            iv_sendRedPacket_re_triangle = findViewById(R.id.iv_sendRedPacket_re_triangle);

            sb_sendRedPacket_re_submit = findViewById(R.id.sb_sendRedPacket_re_submit);
            iv_sendRedPacket_re_close = findViewById(R.id.iv_sendRedPacket_re_close);

            // Only these three ids reach onClick below; the root, blank and content areas get
            // their own listeners.
            setOnClickListener(new int[]{R.id.tv_sendRedPacket_group_select_member, R.id.iv_sendRedPacket_re_close, R.id.sb_sendRedPacket_re_submit});
            
            // 根视图：点击外部区域，关闭弹窗
            View rootView = findViewById(R.id.ll_root);
            // Because the content area is itself clickable, a tap on it is consumed there and only
            // hides the keyboard. Only taps outside it reach the root and dismiss.
            rootView.setClickable(true);
            rootView.setOnClickListener(new REPacketClickListener(this, 0));
            
            // 空白区域：点击时关闭键盘并关闭弹窗
            View blankView = findViewById(R.id.view_blank);
            blankView.setClickable(true);
            blankView.setOnClickListener(new REPacketClickListener(this, 1));
            
            // 内容区域：点击时只关闭键盘，不关闭弹窗
            View contentView = findViewById(R.id.ll_content);
            contentView.setClickable(true);
            contentView.setOnClickListener(new REPacketClickListener(this, 2));

            // 全局变量赋值
            this.initInfo = initInfo;
            this.groupInfo = groupInfo;
            // 群成员数量
            tv_sendRedPacket_re_group_member.setText(String.format(getString(R.string.s_sendRedPacket_group_member), groupInfo.getMemberCount()));

            this.mode = 3;
            // This is registered before the check call below, because setMode only runs from this
            // listener. check() fires it only if the random button was not already checked;
            // otherwise the labels keep their layout state.
            rg_sendRedPacket_re_mode.setOnCheckedChangeListener((group, checkedId) -> {
                if (checkedId == R.id.rb_sendRedPacket_random) {
                    LogUtil.e(LogUtil.IM, "选择随机红包利是");
                    mode = 3;
                    setMode(mAct, userBean);
                } else if (checkedId == R.id.rb_sendRedPacket_exclusive) {
                    LogUtil.e(LogUtil.IM, "选择专属红包利是");
                    mode = 4;
                    setMode(mAct, userBean);
                }
            });
            rg_sendRedPacket_re_mode.check(R.id.rb_sendRedPacket_random);
            
            // 保存 Activity 原始的键盘模式，并在弹窗期间改为 adjustNothing + stateAlwaysHidden
            if (mAct != null) {
                Window window = mAct.getWindow();
                if (window != null) {
                    // Saved before the Activity window is overwritten; every restore path writes
                    // this value back.
                    originalSoftInputMode = window.getAttributes().softInputMode;
                    // ADJUST_NOTHING stops the Activity behind the dialog from resizing when the
                    // keyboard opens inside the dialog.
                    window.setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | 
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
                    );
                }
            }

            // 在对话框创建时设置 Dialog 的软键盘模式
            setOnCreateListener(Builder::setDialogSoftInputMode);

            // 在 Dialog 消失时恢复原始模式
            addOnDismissListener(dialog -> {
                // This covers back presses, outside taps and the root and blank listeners. The
                // close button and the HTTP callbacks also restore the mode, so the same saved
                // value may be written more than once.
                if (this.mAct != null) {
                    Window window = this.mAct.getWindow();
                    if (window != null) {
                        window.setSoftInputMode(originalSoftInputMode);
                    }
                }
            });

        }

        /**
         * Any mode other than 3 takes the exclusive branch. Random mode shows the member count and
         * its input, while exclusive mode shows the picker label and triangle instead. Both
         * branches then refresh the balance line through CurrencyFormatter.formatPhpAmount.
         */
        private void setMode(Context context, PhoneLoginAPi.Bean userBean) {
            if (mode == 3) {
                // 随机模式
                tv_sendRedPacket_re_tip.setText(R.string.s_sendRedPacket_random_tip);
                tv_sendRedPacket_re_group_member.setVisibility(View.VISIBLE);
                tv_sendRedPacket_group_select_member.setVisibility(View.GONE);
                et_sendRedPacket_group_select_member.setVisibility(View.VISIBLE);
                tv_sendRedPacket_re_person.setVisibility(View.VISIBLE);
                iv_sendRedPacket_re_triangle.setVisibility(View.GONE);

            } else {
                // 专属模式
                tv_sendRedPacket_re_tip.setText(R.string.s_sendRedPacket_exclusive_tip);
                tv_sendRedPacket_re_group_member.setVisibility(View.GONE);
                tv_sendRedPacket_group_select_member.setVisibility(View.VISIBLE);
                et_sendRedPacket_group_select_member.setVisibility(View.GONE);
                tv_sendRedPacket_re_person.setVisibility(View.GONE);
                iv_sendRedPacket_re_triangle.setVisibility(View.VISIBLE);
            }
            tv_sendRedPacket_tip_money.setText(String.format(getString(R.string.s_sendRedPacket_balance), CurrencyFormatter.formatPhpAmount(userBean.getPrivateBalance())));
        }

        /**
         * The SingleClick aspect drops repeat clicks within 1000 ms, so a quick double tap does
         * not post two packets.
         */
        @SingleClick(1000)
        @Override
        public void onClick(View view) {
            int viewId = view.getId();
            if (viewId == R.id.sb_sendRedPacket_re_submit) {
                // 调用上游接口
                if (mListener != null) {
                    // A new request is built on each attempt, and any validation return below
                    // drops it before anything is sent.
                    CreateRedPacketApi createRedPacketApi = new CreateRedPacketApi(mAct);
                    if (mode == 3) {
                        // 随机模式
                        // 请输入总金额
                        String money = et_sendRedPacket_re_money.getText().toString();
                        if (TextUtils.isEmpty(money)) {
                            Toaster.b(R.string.s_sendRedPacket_tip_2_hint);
                            return;
                        }
                        // 获取配置，拿出该配置的最大金额
                        int maxAmount = 0;
                        // The first config whose type equals mode wins. If none matches, maxAmount
                        // stays 0 and every non-negative amount is rejected by the check below.
                        for (int i = 0, size = initInfo.getGames().size(); i < size; i++) {
                            if (initInfo.getGames().get(i).getType() == mode) {
                                maxAmount = initInfo.getGames().get(i).getMaxAmount();
                                LogUtil.e(LogUtil.IM, "这是拼手气红包最大金额" + maxAmount);
                                break;
                            }
                        }
                        // 输入的金额不能超过最大金额
                        if (Long.parseLong(money) >= maxAmount) {
                            Toaster.b(R.string.s_sendRedPacket_re_max_money);
                            return;
                        }

                        // 金额
                        createRedPacketApi.setPacketTotalAmount(Long.parseLong(money));

                        // 请输入群成员数
                        String groupMember = et_sendRedPacket_group_select_member.getText().toString();
                        if (TextUtils.isEmpty(groupMember)) {
                            Toaster.b(R.string.s_sendRedPacket_re_group_member_hint);
                            return;
                        }
                        // 群成员数不能超过群成员数量
                        if (Integer.parseInt(groupMember) > groupInfo.getMemberCount()) {
                            Toaster.b(R.string.s_sendRedPacket_re_group_member_hint2);
                            return;
                        }

                        // 群成员个数
                        createRedPacketApi.setPacketTotalCount(Integer.parseInt(groupMember));
                    } else {
                        // 专属模式（子模式4）
                        // 请输入金额
                        String money = et_sendRedPacket_re_money.getText().toString();
                        if (TextUtils.isEmpty(money)) {
                            Toaster.b(R.string.s_sendRedPacket_tip_2_hint);
                            return;
                        }

                        // 获取配置，拿出该配置的最大金额和最小金额
                        int maxAmount = 0, minAmount = 0;
                        // This is the same first-match lookup as in random mode, but it also reads
                        // the minimum. With no match, both limits stay 0 and every non-negative
                        // amount fails the maximum check.
                        for (int i = 0, size = initInfo.getGames().size(); i < size; i++) {
                            if (initInfo.getGames().get(i).getType() == mode) {
                                maxAmount = initInfo.getGames().get(i).getMaxAmount();
                                minAmount = initInfo.getGames().get(i).getMinAmount();
                                LogUtil.e(LogUtil.IM, "这是拼手气红包最大金额" + maxAmount + "|" + minAmount);
                                break;
                            }
                        }

                        // 输入的金额不能超过最大金额
                        if (Long.parseLong(money) >= maxAmount) {
                            Toaster.b(R.string.s_sendRedPacket_re_max_money);
                            return;
                        }

                        // 输入的金额不能小于最小金额
                        if (Long.parseLong(money) < minAmount) {
                            Toaster.b(R.string.s_sendRedPacket_re_min_money);
                            return;
                        }

                        // 专属模式不用填写群成员个数，但必须选择群成员
                        if (selectGroupMemberBean == null) {
                            Toaster.b(R.string.s_sendRedPacket_re_select_group_member);
                            return;
                        }

                        // 金额
                        createRedPacketApi.setPacketTotalAmount(Long.parseLong(money));
                        // 专属红包只发给选中的一个群成员
                        createRedPacketApi.setPacketTotalCount(1);
                        // The recipient id is kept as a string in the contacts and parsed to an
                        // int here; a non-numeric id throws.
                        createRedPacketApi.setPacketToUserID(Integer.parseInt(selectGroupMemberBean.getContacts().getUserID()));
                    }

                    // These fields are common to both modes. The blessing text is sent even when
                    // empty, and the invite code is null unless setData was called.
                    createRedPacketApi.setPacketGroupInviteCode(groupInviteCode);
                    createRedPacketApi.setPacketType(mode);
                    createRedPacketApi.setPacketRemark(et_sendRedPacket_re_wish.getText().toString());

                    httpSendRedPacket(createRedPacketApi);

                }
            } else if (viewId == R.id.iv_sendRedPacket_re_close) {
                // 关闭弹窗时恢复原始软键盘模式
                if (mAct != null) {
                    Window window = mAct.getWindow();
                    if (window != null) {
                        window.setSoftInputMode(originalSoftInputMode);
                    }
                }
                if (mListener != null) {
                    mListener.onCancel(getDialog());
                }
            } else if (viewId == R.id.tv_sendRedPacket_group_select_member) {
                // 群成员选择对话框
                SelectGroupMemberDialog.Builder selectGroupMemberDialog = new SelectGroupMemberDialog.Builder(getContext(), groupInfo);
                // The picker callback stores the chosen member and switches the label to the
                // normal text colour in place of its hint look.
                selectGroupMemberDialog.setListener(new SelectGroupMemberDialog.OnListener() {
                    @Override
                    public void onConfirm(BaseDialog dialog, GroupMemberBean item) {
                        selectGroupMemberBean = item;
                        tv_sendRedPacket_group_select_member.setText(item.getContacts().getNickname());
                        tv_sendRedPacket_group_select_member.setTextColor(getResources().getColor(R.color.im_textColor_222));
                        // 打印选中的群成员信息
                        LogUtil.e(LogUtil.IM, "选中的群成员|" + GsonUtils.toJson(item));
                        // Only the picker is dismissed; the send dialog stays open with the
                        // recipient filled in.
                        dialog.dismiss();
                    }

                })
                    .show();
            }
        }

        /**
         * Must be called before submit can do anything; returns the builder for chaining.
         */
        public Builder setListener(OnListener listener) {
            mListener = listener;
            return this;
        }

        /**
         * Supplies the group invite code that every submit sends.
         */
        public Builder setData(String data) {
            this.groupInviteCode = data;
            return this;
        }

        /**
         * Posts the filled request. Both outcomes hand a message to Toaster, restore the saved
         * keyboard mode and call onConfirm. Nothing here dismisses the dialog, so closing it is up
         * to the listener.
         */
        private void httpSendRedPacket(CreateRedPacketApi createRedPacketApi) {
            ((PostRequest) EasyHttp.post(AppApplication.getInstance())
                .api(createRedPacketApi))
                .request(new OnHttpListener<HttpData<CommonBean.Bean>>() {
                    @Override
                    public void onHttpFail(Throwable throwable) {
                        LogUtil.e(LogUtil.HTTP, "发红包失败|");
                        // A NullBodyException whose message equals "dialog showing...." gets no
                        // network-error message; every other failure does.
                        if (throwable instanceof NullBodyException) {
                            if (throwable.getMessage() == null || !throwable.getMessage().equals("dialog showing....")) {
                                Toaster.b(R.string.http_network_error);
                            }
                        } else {
                            Toaster.b(R.string.http_network_error);
                        }
                        throwable.printStackTrace();

                        // 请求失败时也恢复原始软键盘模式
                        if (mAct != null) {
                            Window window = mAct.getWindow();
                            if (window != null) {
                                window.setSoftInputMode(originalSoftInputMode);
                            }
                        }

                        // onConfirm also follows a failed request, so the listener cannot tell
                        // success from failure through this callback.
                        if (mListener != null) {
                            mListener.onConfirm(getDialog());
                        }

                    }

                    @Override
                    public void onHttpSuccess(HttpData<CommonBean.Bean> result) {
                        // Success needs both code 200 and non-null data. Otherwise the server
                        // message is passed on, or a fixed failure string is used when that
                        // message is empty.
                        if (result.getCode() == 200 && result.getData() != null) {
                            LogUtil.e(LogUtil.HTTP, "发红包成功|" + GsonUtils.toJson(result));
                            Toaster.d(result.getData().getSuccessMsg());
                        } else if (TextUtils.isEmpty(result.getMessage())) {
                            Toaster.b(R.string.s_sendRedPacket_http_fail);
                        } else {
                            Toaster.d(result.getMessage());
                        }

                        // 请求结束时恢复原始软键盘模式
                        if (mAct != null) {
                            Window window = mAct.getWindow();
                            if (window != null) {
                                window.setSoftInputMode(originalSoftInputMode);
                            }
                        }

                        if (mListener != null) {
                            mListener.onConfirm(getDialog());
                        }
                    }
                });
        }
    }

    /**
     * onConfirm follows every completed send attempt, whether it succeeded or failed; onCancel
     * comes only from the close button.
     */
    public interface OnListener {
        // 直接确认
        void onConfirm(BaseDialog dialog);

        // 直接取消
        void onCancel(BaseDialog dialog);
    }

}
