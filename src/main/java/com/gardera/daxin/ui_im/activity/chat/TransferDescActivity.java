/*
 * Shows one transfer and lets its receiver accept it. initView binds the views, wires the confirm
 * button, registers with EventBus and reads the transfer id. initData then refreshes the user's
 * profile and shows the balance, and only on that success loads the transfer, whose status sets
 * the status text and decides whether the confirm button and hint stay visible. A confirm click
 * goes through the AOP join point to doTransfer, which posts the accept request; after a
 * successful result dialog closes, it broadcasts a sendTransfer event and finishes. onDestroy
 * undoes the EventBus registration.
 */
package com.gardera.daxin.ui_im.activity.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.GsonUtils;
import com.flyjingfish.android_aop_annotation.AndroidAopJoinPoint;
import com.flyjingfish.android_aop_annotation.aop_anno.AopKeep;
import com.flyjingfish.android_aop_core.annotations.SingleClick;
import com.hjq.bar.TitleBar;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallbackProxy;
import com.hjq.shape.view.ShapeButton;
import com.hjq.toast.Toaster;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppActivity;
import com.gardera.daxin.http.api_im.GetTransferApi;
import com.gardera.daxin.http.api_im.PhoneLoginAPi;
import com.gardera.daxin.http.api_im.ReceivingPaymentApi;
import com.gardera.daxin.http.model.HttpData;
import com.gardera.daxin.ui_im.bean.MessageEvent;
import com.gardera.daxin.ui_im.dialog.TipsDialog;
import com.gardera.daxin.ui_im.logic.ChatLogic;
import com.gardera.daxin.ui_im.logic.LoginLogic;
import com.gardera.daxin.utils.CurrencyFormatter;
import com.gardera.daxin.utils.IMTimeUtils;
import com.gardera.daxin.utils.LogUtil;


import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import com.gardera.daxin.http.model.ModelHelpers;

public final class TransferDescActivity extends AppActivity {

    /**
     * Key under which start stores the id as a String; initView reads it back under the same key.
     */
    private static final String INTENT_ID = "transId";
    private int transferId;
    /**
     * Volatile so a join point published inside the synchronized block is seen fully built by any
     * thread that reads it outside the lock.
     */
    private volatile AndroidAopJoinPoint onClickJoinPoint;


    private TitleBar tb_transfer;
    private ImageView iv_transfer_desc_status;
    private TextView tv_transfer_desc_status;
    private TextView tv_transfer_desc_amount;
    private TextView tv_transfer_my_balance;
    private TextView tv_transfer_over_time;
    private TextView tv_transfer_hint;
    private ShapeButton sb_confirm_transfer;


    public static void start(Context context, String id) {
        Intent intent = new Intent(context, TransferDescActivity.class);
        intent.putExtra(INTENT_ID, id);
        context.startActivity(intent);
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_transfer_desc;
    }

    @Override
    public void initView() {
        tb_transfer = findViewById(R.id.tb_transfer);
        iv_transfer_desc_status = findViewById(R.id.iv_transfer_desc_status);
        tv_transfer_desc_status = findViewById(R.id.tv_transfer_desc_status);
        tv_transfer_desc_amount = findViewById(R.id.tv_transfer_desc_amount);
        tv_transfer_my_balance = findViewById(R.id.tv_transfer_my_balance);
        tv_transfer_over_time = findViewById(R.id.tv_transfer_over_time);
        tv_transfer_hint = findViewById(R.id.tv_transfer_hint);
        sb_confirm_transfer = findViewById(R.id.sb_confirm_transfer);
        //添加接收监听器
        setOnClickListener(sb_confirm_transfer);
        // Paired with unregister in onDestroy; without that call the default bus would keep a
        // reference to this finished activity.
        EventBus.getDefault().register(this);
        // Integer.parseInt throws NumberFormatException if the value read under INTENT_ID is not a
        // decimal integer, so start must be given a numeric id.
        transferId = Integer.parseInt(getString(INTENT_ID));
    }

    @Override
    public void initData() {
        LogUtil.e(LogUtil.IM, "tras = " + transferId);
        // The two requests are chained: the transfer is fetched only from the success branch here,
        // so a non-200 reply or a failed request leaves the amount, time and status unset.
        ModelHelpers.applyUserInfoApi(EasyHttp.post(this))
                .request(new HttpCallbackProxy<HttpData<PhoneLoginAPi.Bean>>(this) {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onHttpSuccess(HttpData<PhoneLoginAPi.Bean> data) {
                        // Both a 200 code and a non-null body are needed. A 200 with null data
                        // falls to the else branch and toasts the server message.
                        if (data.getCode() == 200 && data.getData() != null) {
                            LoginLogic.saveUserLoginInfo(GsonUtils.toJson(data.getData()));
                            tv_transfer_my_balance.setText(CurrencyFormatter.formatPhpAmount(data.getData().getPrivateBalance()));
                            getTransInfo();
                        } else
                            Toaster.d(data.getMessage());
                    }

                    @Override
                    public void onHttpFail(Throwable throwable) {
                    }
                });
    }

    @Override
    @AopKeep(keepName = "onClick")
    @SingleClick(1000L)
    public void onClick(View view) {
        // lazily builds the AOP join point that runs the click body
        if (onClickJoinPoint == null) {
            // Double-checked locking: the first clicks may race, but only one join point is built
            // and stored per activity.
            synchronized (this) {
                if (onClickJoinPoint == null) {
                    AndroidAopJoinPoint point = new AndroidAopJoinPoint("com_gardera_daxin_ui_im_activity_chat_TransferDescActivity$Invoke0ce00058bea97226a91d02530f0d2c74",
                            TransferDescActivity.class, "onClick",
                            "onClick$$76540caf0ab7e114a3e7ec2e38b2f26e$$AndroidAOP", this);
                    point.k = new String[0];
                    point.c_3 = new Class[]{View.class};
                    point.e = new String[]{"view"};
                    point.d = void.class;
                    point.c(new TransferDescActivity$Invoke0ce00058bea97226a91d02530f0d2c74());
                    onClickJoinPoint = point;
                }
            }
        }
        // The click view is passed as the single argument; the invoker set above casts it back to
        // View before running the click body.
        onClickJoinPoint.b(new Object[]{view});
    }

    @AopKeep(keepName = "onClick$$76540caf0ab7e114a3e7ec2e38b2f26e$$AndroidAOP")
    public final void onClick$$76540caf0ab7e114a3e7ec2e38b2f26e$$AndroidAOP(View view) {
        // Only the confirm button leads to a request. Other views routed to this listener do
        // nothing here.
        if (view.getId() == R.id.sb_confirm_transfer) {
            doTransfer();
        }
    }

    @SuppressLint("SetTextI18n")
    private void doTransfer() {
        EasyHttp.post(this)
                .api(new ReceivingPaymentApi()
                        .setTransferId(transferId))
                .request(new HttpCallbackProxy<HttpData<ReceivingPaymentApi.Bean>>(this) {
                    @Override
                    public void onHttpSuccess(HttpData<ReceivingPaymentApi.Bean> data) {
                        String msg;
                        // Starts as the success icon and is switched to the error icon only for a
                        // non-200 code.
                        int code = TipsDialog.ICON_FINISH;
                        if (data.getCode() != 200) {
                            code = TipsDialog.ICON_ERROR;
                            msg = data.getMessage();
                        } else {
                            // A successful reply with no body or no success text shows an empty
                            // message, still with the success icon.
                            msg = (data.getData() == null || data.getData().getSuccessMsg() == null) ? "" : data.getData().getSuccessMsg();
                        }
                        new TipsDialog.Builder(TransferDescActivity.this)
                                .setIcon(code)
                                .setMessage(msg)
                                .setDuration(2000)
                                .addOnDismissListener(dialogInterface -> {
                                    // Checked again when the dialog closes, so only a 200 reply
                                    // broadcasts the sendTransfer event and closes the page; after
                                    // an error the user stays on it and can retry.
                                    if (data.getCode() == 200) {
                                        EventBus.getDefault().post(new MessageEvent<>("sendTransfer", "1"));
                                        finish();
                                    }
                                })
                                .show();
                    }

                    @Override
                    public void onHttpFail(Throwable throwable) {
                        // A transport failure shows the exception message and keeps the activity
                        // open.
                        new TipsDialog.Builder(TransferDescActivity.this)
                                .setIcon(TipsDialog.ICON_ERROR)
                                .setMessage(throwable.getMessage())
                                .setDuration(2000)
                                .show();
                    }
                });
    }

    @Override
    public void onTitleClick(TitleBar titleBar) {

    }

    @Override
    public void onRightClick(TitleBar titleBar) {

    }

    @Subscribe
    public void updateStatus(MessageEvent event) {
    }

    @SuppressLint("SetTextI18n")
    private void getTransInfo() {
        EasyHttp.post(this)
                .api(new GetTransferApi().setTransferId(transferId))
                .request(new HttpCallbackProxy<HttpData<GetTransferApi.Bean>>(this) {
                    @Override
                    public void onHttpSuccess(HttpData<GetTransferApi.Bean> data) {
                        // The time field is a numeric String. Long.parseLong throws
                        // NumberFormatException if it is not, and the status views are then left
                        // unset.
                        if (data.getCode() == 200 && data.getData() != null) {
                            tv_transfer_desc_amount.setText(CurrencyFormatter.formatPhpAmount(data.getData().getAmount(), false));
                            tv_transfer_over_time.setText(IMTimeUtils.formatServerToLocal(Long.parseLong(data.getData().getTransferTime()), "yyyy-MM-dd HH:mm:ss"));
                            // Statuses other than 0, 1 and 2 change none of the views, so the
                            // confirm button stays visible.
                            switch (data.getData().getStatus()) {
                                case 0:
                                    tv_transfer_desc_status.setText(getString(R.string.s_cd_transfer_waiting));
                                    // While waiting, the sender gets no confirm button or hint, so
                                    // only the receiver can accept.
                                    if (ChatLogic.isSentByMe(String.valueOf(data.getData().getFromUserId()))) {
                                        sb_confirm_transfer.setVisibility(View.GONE);
                                        tv_transfer_hint.setVisibility(View.GONE);
                                    }
                                    break;
                                case 1:
                                    // Once received, the sender sees the received wording with the
                                    // hint hidden, and the receiver sees the plain success text.
                                    // The button is hidden for both.
                                    if (ChatLogic.isSentByMe(String.valueOf(data.getData().getFromUserId()))) {
                                        tv_transfer_desc_status.setText(getString(R.string.s_cd_transfer_success_received));
                                        tv_transfer_hint.setVisibility(View.GONE);
                                    } else
                                        tv_transfer_desc_status.setText(getString(R.string.s_cd_transfer_success));
                                    sb_confirm_transfer.setVisibility(View.GONE);
                                    break;
                                // Status 2 shows the error text and removes the button, so it
                                // cannot be accepted.
                                case 2:
                                    tv_transfer_desc_status.setText(getString(R.string.s_cd_transfer_error));
                                    sb_confirm_transfer.setVisibility(View.GONE);
                                    break;
                            }
                        }
                    }

                    @Override
                    public void onHttpFail(Throwable throwable) {
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistered after super.onDestroy, matching the register call in initView.
        EventBus.getDefault().unregister(this);
    }
}
