/*
 * Builds a dialog with a title and a single-choice list of strings, keeps the chosen string and
 * its index in the builder, and reports close and confirm taps to an optional listener. The list
 * adapter pushes each new selection into the amount and pos fields, and onConfirm receives them as
 * they stand. Taps reach onClick, which builds one AndroidAOP join point per builder on the first
 * click and hands it the view. The handler with the AndroidAOP suffix then dispatches by view id.
 */
package com.gardera.daxin.ui_im.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.flyjingfish.android_aop_annotation.AndroidAopJoinPoint;
import com.flyjingfish.android_aop_annotation.aop_anno.AopKeep;
import com.flyjingfish.android_aop_core.annotations.SingleClick;
import com.hjq.base.BaseDialog;
import com.gardera.daxin.R;
import com.gardera.daxin.ui_im.adapter.group.GroupRedPacketCountAdapter;

import java.util.List;

public final class CreateGroupAmountDialog {
    /**
     * onClose has an empty default, so implementers only need to supply onConfirm.
     */
    public interface OnListener {
        default void onClose(BaseDialog dialog) {
        }

        void onConfirm(BaseDialog dialog, String amount,int pos);
    }

    public static class Builder
            extends BaseDialog.Builder<Builder> {

        @Nullable
        private OnListener mListener;
        /**
         * Join point for onClick, built on the first click and then reused; volatile so a thread
         * that sees it non-null also sees its fields fully set.
         */
        private volatile AndroidAopJoinPoint onClick$$7d699a12d903d81610806112a10983b5$$AndroidAOPField;
        private final RecyclerView rv_create_group_member;
        private final TextView tv_dialog_title;
        /**
         * Current selection; when datas is empty no adapter is set, these keep their initial
         * values, and confirm reports those.
         */
        private String amount = "";
        private int pos = 0;

        public Builder(Context context, String title, List<String> datas, int position) {
            super(context);
            setContentView(R.layout.dialog_create_group_amount);

            rv_create_group_member = findViewById(R.id.rv_create_group_member);
            tv_dialog_title = findViewById(R.id.tv_dialog_title);
            tv_dialog_title.setText(title);


            rv_create_group_member.setLayoutManager(new LinearLayoutManager(getContext()));
            // position must be a valid index into a non-empty datas, or datas.get throws
            // IndexOutOfBoundsException; the adapter's preselection, amount and pos all start from
            // it.
            if(!datas.isEmpty()){
                GroupRedPacketCountAdapter adapter = new GroupRedPacketCountAdapter(getContext());
                adapter.setData(datas);
                adapter.setDefaultSelected(position);
                amount = datas.get(position);
                pos = position;
                adapter.setOnGroupCountListener(new GroupRedPacketCountAdapter.OnGroupCountListener() {
                    @Override
                    public void onGroupCount(int pos, String count) {
                        // Qualified with Builder.this because the callback's own pos parameter
                        // shadows the field.
                        CreateGroupAmountDialog.Builder.this.pos = pos;
                        amount = count;
                    }
                });
                rv_create_group_member.setAdapter(adapter);
            }

            setOnClickListener(R.id.dialog_close_iv, R.id.sb_amount_sure);
        }

        @Override
        @AopKeep(keepName = "onClick")
        @SingleClick(1000L)
        public void onClick(View view) {
            // 首次点击时创建切面连接点，之后复用
            if (onClick$$7d699a12d903d81610806112a10983b5$$AndroidAOPField == null) {
                // The second null check inside the lock means two threads racing on the first
                // click still build only one join point.
                synchronized (this) {
                    if (onClick$$7d699a12d903d81610806112a10983b5$$AndroidAOPField == null) {
                        AndroidAopJoinPoint point = new AndroidAopJoinPoint("com_gardera_daxin_ui_im_dialog_CreateGroupAmountDialog$Builder$Invokeeb54026f1ab62f3159498cda2a28e631",
                                Builder.class, "onClick", "onClick$$7d699a12d903d81610806112a10983b5$$AndroidAOP", this);
                        point.k = new String[0];
                        point.c_3 = new Class[]{View.class};
                        point.e = new String[]{"view"};
                        point.d = void.class;
                        point.c(new CreateGroupAmountDialog$Builder$Invokeeb54026f1ab62f3159498cda2a28e631());
                        onClick$$7d699a12d903d81610806112a10983b5$$AndroidAOPField = point;
                    }
                }
            }
            onClick$$7d699a12d903d81610806112a10983b5$$AndroidAOPField.b(new Object[]{view});
        }

        @AopKeep(keepName = "onClick$$7d699a12d903d81610806112a10983b5$$AndroidAOP")
        public final void onClick$$7d699a12d903d81610806112a10983b5$$AndroidAOP(View view) {
            int id = view.getId();

            if (id == R.id.dialog_close_iv) {

                if (mListener != null) {
                    // Close only notifies the listener; nothing in this class dismisses the dialog
                    // here.
                    mListener.onClose(getDialog());
                }

            }else if (id == R.id.sb_amount_sure) {
                if (mListener != null) {
                    // Sends the last selection reported by the adapter callback, or the initial
                    // position if the user never changed it.
                    mListener.onConfirm(getDialog(),amount,pos);
                }
            }
        }

        public Builder setListener(OnListener listener) {
            mListener = listener;
            return this;
        }
    }
}
