/*
 * Shows one group member's avatar, name, online state and VIP level with six admin rights, and
 * lets the user toggle those rights and then either save them or switch the member between
 * ordinary member and admin. The Builder constructor fills the views from the member bean and
 * copies the rights into six boolean fields. Clicks on the rows flip those fields and their
 * checkboxes. Confirm and save both go through doChangeSetting, which packs the flags as JSON into
 * a SetGroupMemberInfo and sends it through the OpenIM group manager. On success the caller's
 * OnListener learns which of the two actions finished.
 */
package com.gardera.daxin.ui_im.dialog;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.blankj.utilcode.util.GsonUtils;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.flyjingfish.android_aop_annotation.AndroidAopJoinPoint;
import com.flyjingfish.android_aop_annotation.aop_anno.AopKeep;
import com.flyjingfish.android_aop_core.annotations.SingleClick;
import com.hjq.base.BaseDialog;
import com.hjq.shape.layout.ShapeLinearLayout;
import com.hjq.shape.view.ShapeButton;
import com.hjq.widget.layout.SettingBar;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppActivity;
import com.gardera.daxin.app.AppApplication;
import com.gardera.daxin.datacache.AppGlobalDataSingletonCache;
import com.gardera.daxin.http.api_im.group.GetMembersInfoApi;
import com.gardera.daxin.http.glide.GlideApp;
import com.gardera.daxin.ui_im.activity.contact.ContactInfoActivity;
import com.gardera.daxin.ui_im.activity.group.AddAdminActivity;
import com.gardera.daxin.ui_im.entity.GroupMemberEX;
import com.gardera.daxin.utils.LogUtil;
import com.gardera.daxin.widget.CircleTextImage;

import io.openim.android.sdk.OpenIMClient;
import io.openim.android.sdk.listener.OnBase;
import io.openim.android.sdk.models.SetGroupMemberInfo;

/**
 * desc   : 群管理员权限设置对话框
 */
public final class AdminSettingDialog {

    /**
     * Holds both the views and the working copy of the member's rights; its behaviour is set by
     * the three constructor arguments and an optional listener.
     */
    public static final class Builder
            extends BaseDialog.Builder<AdminSettingDialog.Builder> {

        /**
         * Views are looked up once in the constructor after setContentView, so each of these IDs
         * must exist in dialog_admin_per.
         */
        private final AppCompatImageView iv_admin_headPic;
        private final ImageView mCloseView;
        private final ShapeLinearLayout rl_admin_main;
        private final ImageView iv_vip_image;
        private final TextView tv_level;
        private final AppCompatTextView tv_admin_name;
        private final AppCompatTextView tv_admin_status;
        private final SettingBar sb_status_edit;
        private final SettingBar sb_status_delete;
        private final SettingBar sb_status_mute;
        private final SettingBar sb_status_pin;
        private final SettingBar sb_status_notice;
        private final SettingBar sb_status_kick;
        private final CheckBox cb_status_edit;
        private final CheckBox cb_status_delete;
        private final CheckBox cb_status_mute;
        private final CheckBox cb_status_pin;
        private final CheckBox cb_status_notice;
        private final CheckBox cb_status_kick;
        private final ShapeButton sb_confirm_member;
        private final ShapeButton sb_save_member;
        private final TextView tv_admin_level;

        /**
         * 两种进入方式
         * 1 首次点击群管理员查看管理员详情信息
         * 2 进入设置成员管理权限页面
         */
        private int enterType = ENTER_TYPE_GROUP_MANAGER;

        private static final int ENTER_TYPE_GROUP_MANAGER = 1;
        /**
         * Add-admin mode is chosen only when the hosting activity is an AddAdminActivity; any
         * other activity keeps the group-manager default.
         */
        private static final int ENTER_TYPE_ADD_ADMIN = 2;

        /**
         * 成员管理权限参数
         */

        private boolean canEdit = false;
        /**
         * With canEdit, these form the dialog's working copy of the rights: they are loaded from
         * the member's ex data in the constructor, flipped by row clicks, and written back only by
         * doChangeSetting.
         */
        private boolean canDelete = false;
        private boolean canMute = false;
        private boolean canPin = false;
        private boolean canNotice = false;
        private boolean canKick = false;

        private AppActivity mAct;
        /**
         * Supplies the displayed data, the user ID, and the role that confirm and save send back.
         */
        private GetMembersInfoApi.Bean member;
        private String Sharelink;
        /**
         * Passed unchanged into every SetGroupMemberInfo request.
         */
        private String groupId;

        /**
         * setContentView must run before the findViewById calls below, which is why it comes
         * straight after super.
         */
        public Builder(AppActivity app, GetMembersInfoApi.Bean mMember, String mGroupId) {
            super(app);

            setContentView(R.layout.dialog_admin_per);
            setCancelable(true);
            member = mMember;
            groupId = mGroupId;
            mAct = app;
            if (app instanceof AddAdminActivity) {
                enterType = ENTER_TYPE_ADD_ADMIN;
            }

            mCloseView = findViewById(R.id.iv_admin_close);
            iv_admin_headPic = findViewById(R.id.iv_admin_headPic);
            rl_admin_main = findViewById(R.id.rl_admin_main);
            iv_vip_image = findViewById(R.id.iv_vip_image);
            tv_level = findViewById(R.id.tv_level);
            tv_admin_name = findViewById(R.id.tv_admin_name);
            tv_admin_status = findViewById(R.id.tv_admin_status);
            sb_status_edit = findViewById(R.id.sb_status_edit);
            sb_status_delete = findViewById(R.id.sb_status_delete);
            sb_status_mute = findViewById(R.id.sb_status_mute);
            sb_status_pin = findViewById(R.id.sb_status_pin);
            sb_status_notice = findViewById(R.id.sb_status_notice);
            sb_status_kick = findViewById(R.id.sb_status_kick);
            cb_status_edit = findViewById(R.id.cb_status_edit);
            cb_status_delete = findViewById(R.id.cb_status_delete);
            cb_status_mute = findViewById(R.id.cb_status_mute);
            cb_status_pin = findViewById(R.id.cb_status_pin);
            cb_status_notice = findViewById(R.id.cb_status_notice);
            cb_status_kick = findViewById(R.id.cb_status_kick);
            sb_confirm_member = findViewById(R.id.sb_confirm_member);
            sb_save_member = findViewById(R.id.sb_save_member);
            tv_admin_level = findViewById(R.id.tv_admin_level);

            // The checkboxes only mirror state and react to nothing themselves. The SettingBar
            // rows registered below are the only place that flips a flag and its checkbox
            // together, which keeps the two in step.
            cb_status_edit.setOnClickListener(null);
            cb_status_delete.setOnClickListener(null);
            cb_status_mute.setOnClickListener(null);
            cb_status_pin.setOnClickListener(null);
            cb_status_notice.setOnClickListener(null);
            cb_status_kick.setOnClickListener(null);

            cb_status_edit.setClickable(false);
            cb_status_delete.setClickable(false);
            cb_status_mute.setClickable(false);
            cb_status_pin.setClickable(false);
            cb_status_notice.setClickable(false);
            cb_status_kick.setClickable(false);

            cb_status_edit.setFocusable(false);
            cb_status_delete.setFocusable(false);
            cb_status_mute.setFocusable(false);
            cb_status_pin.setFocusable(false);
            cb_status_notice.setFocusable(false);
            cb_status_kick.setFocusable(false);


            //如果是设置成员管理页，则没有保存按钮
            if (enterType == ENTER_TYPE_ADD_ADMIN) {
                sb_save_member.setVisibility(View.GONE);
            }

            // The checkboxes are not in this list, so every toggle arrives as a click on its row.
            setOnClickListener(mCloseView,
                    rl_admin_main,
                    sb_status_edit,
                    sb_status_delete,
                    sb_status_kick,
                    sb_status_mute,
                    sb_status_pin,
                    sb_confirm_member,
                    sb_save_member,
                    sb_status_notice
            );

            // The avatar is center-cropped and then cut to a circle; the default avatar shows
            // while loading and if the load fails.
            GlideApp.with(getContext())
                    .load(member.getFaceURL())
                    .placeholder(R.drawable.icon_default_avatar)
                    .error(R.drawable.icon_default_avatar)
                    .transform(new MultiTransformation<>(new CenterCrop(),
                            new CircleCrop()))
                    .into(iv_admin_headPic);
            tv_admin_name.setText(member.getNickname());
            // The user's own entry always reads online, whatever the privacy setting.
            if (member.getUserID() == AppGlobalDataSingletonCache.getInstance().getUserInfo().getId()) {
                tv_admin_status.setText(getString(R.string.s_member_info_online));
            } else {
                // lookOnline decides who may see the real status: 0 shows it to everyone, 1 only
                // to friends, and 2 to no one. For example, with lookOnline 1 an online non-friend
                // still shows offline; any other value leaves the layout's text in place.
                if (member.getLookOnline() == 0) {
                    tv_admin_status.setText(member.isOnline() ? getString(R.string.s_member_info_online) : getString(R.string.s_member_info_offline));

                } else if (member.getLookOnline() == 1) {
                    if (member.isMyFriend()) {
                        tv_admin_status.setText(member.isOnline() ? getString(R.string.s_member_info_online) : getString(R.string.s_member_info_offline));
                    } else {
                        tv_admin_status.setText(getString(R.string.s_member_info_offline));
                    }
                } else if (member.getLookOnline() == 2) {
                    tv_admin_status.setText(getString(R.string.s_member_info_offline));
                }
            }
            // The badge views are hidden when isOnlineVersion is set, or when neither the current
            // nor the original VIP level is above zero; the avatar margins are then cleared so the
            // avatar sits without the badge offset.
            if (member.isOnlineVersion() || (member.getVip() <= 0 && member.getOriginalVip() <= 0)) {
                iv_vip_image.setVisibility(View.GONE);
                tv_level.setVisibility(View.GONE);
                tv_admin_level.setVisibility(View.GONE);
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) iv_admin_headPic.getLayoutParams();
                lp.setMargins(0, 0, 0, 0);
                iv_admin_headPic.setLayoutParams(lp);
            } else {
                iv_vip_image.setVisibility(View.VISIBLE);
                tv_level.setVisibility(View.VISIBLE);
                tv_admin_level.setVisibility(View.VISIBLE);
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) iv_admin_headPic.getLayoutParams();
                // Margins are 3 dp left and right and 9 dp on top, converted to pixels with the
                // application context.
                lp.setMargins(CircleTextImage.dpToPx(AppApplication.getInstance(), 3), CircleTextImage.dpToPx(AppApplication.getInstance(), 9), CircleTextImage.dpToPx(AppApplication.getInstance(), 3), 0);
                iv_admin_headPic.setLayoutParams(lp);
                // A member whose current level is 0 but who once had a level shows the old level
                // in the grey style; for example, vip 0 and originalVip 4 gives a grey "V4".
                // Otherwise the current level is shown in the highlighted style, so vip 2 gives
                // "V2".
                if (member.getVip() == 0 && member.getOriginalVip() > 0) {
                    tv_level.setText("V" + member.getOriginalVip());
                    tv_level.setTextColor(getColor(R.color.im_textColor_CCCCCC));
                    iv_vip_image.setImageDrawable(getDrawable(R.drawable.char_desc_level_gray));
                    tv_admin_level.setBackground(getDrawable(R.drawable.icon_chat_desc_name_vip_gray));
                    tv_admin_level.setText(("V" + member.getOriginalVip()));
                    tv_admin_level.setTextColor(getColor(R.color.im_textColor_BBBBBB));
                } else {
                    tv_level.setText("V" + member.getVip());
                    tv_level.setTextColor(getColor(com.hjq.base.R.color.white));
                    iv_vip_image.setImageDrawable(getDrawable(R.drawable.char_desc_level));
                    tv_admin_level.setBackground(getDrawable(R.drawable.icon_chat_desc_name_vip));
                    tv_admin_level.setText(("V" + member.getVip()));
                    tv_admin_level.setTextColor(getColor(R.color.im_textColor_ECC15B));
                }
            }

            // Without ex data the six flags stay false and the checkboxes keep the state the
            // layout gives them, so the first toggle or save starts from all rights off.
            if (member.getEx() != null) {
                canEdit = member.getEx().isCanEdit();
                canDelete = member.getEx().isCanDelete();
                canMute = member.getEx().isCanMute();
                canPin = member.getEx().isCanPin();
                canNotice = member.getEx().isCanNotice();
                canKick = member.getEx().isCanKick();

                cb_status_edit.setChecked(canEdit);
                cb_status_delete.setChecked(canDelete);
                cb_status_mute.setChecked(canMute);
                cb_status_pin.setChecked(canPin);
                cb_status_notice.setChecked(canNotice);
                cb_status_kick.setChecked(canKick);
            }

            // 角色等级 60 为群管理员
            if (member.getRole() == 60) {
                sb_confirm_member.setText(getString(R.string.s_dialog_admin_manage_menu_remove));
            } else {
                sb_confirm_member.setText(getString(R.string.s_dialog_admin_manage_menu_add));
            }
        }

        /**
         * Created on the first click and reused afterwards; it is volatile so the double-checked
         * lock below never hands another thread a half-built join point.
         */
        private volatile AndroidAopJoinPoint onClickAopJoinPoint;
        @AopKeep(keepName = {"onClick"})
        @SingleClick(1000)
        @Override
        public void onClick(View view) {
            // The second null check inside the lock stops two threads that both saw null from each
            // building a join point.
            if (onClickAopJoinPoint == null) {
                synchronized (this) {
                    if (onClickAopJoinPoint == null) {
                        // The join point is tied by name to the Invoke bridge class and to the
                        // renamed method that holds the real click logic.
                        AndroidAopJoinPoint aopJoinPoint = new AndroidAopJoinPoint("com_gardera_daxin_ui_im_dialog_AdminSettingDialog$Builder$Invoke2cf683e39320a638a5cead6885390a3b", Builder.class,
                                "onClick",
                                "onClick$$5f601077cc9c4c0b69b319fdc5f8ff42$$AndroidAOP",this);
                        aopJoinPoint.k = new String[0];
                        aopJoinPoint.c_3 = new Class[]{View.class};
                        aopJoinPoint.e = new String[]{"view"};
                        aopJoinPoint.d = void.class;
                        aopJoinPoint.c(new AdminSettingDialog$Builder$Invoke2cf683e39320a638a5cead6885390a3b());
                        onClickAopJoinPoint= aopJoinPoint;
                    }
                }
            }
            // Every click, including the first, wraps the view in a one-element array for the join
            // point.
            onClickAopJoinPoint.b(new Object[]{view});
        }

        /**
         * Holds the real click handling under this name so the join point can reach it; each
         * registered view has one branch, and any other view is ignored.
         */
        @AopKeep(keepName = {"onClick$$5f601077cc9c4c0b69b319fdc5f8ff42$$AndroidAOP"})
        public final void onClick$$5f601077cc9c4c0b69b319fdc5f8ff42$$AndroidAOP(View view) {
            if (view == mCloseView) {
                dismiss();
            } else if (view == rl_admin_main) {
                //查看用户详情
                ContactInfoActivity.start(mAct, String.valueOf(member.getUserID()));
            } else if (view == sb_status_edit) {
                // A toggle changes only the local flag and its checkbox; nothing reaches the
                // server until confirm or save.
                canEdit = !canEdit;
                cb_status_edit.setChecked(canEdit);
            } else if (view == sb_status_delete) {
                canDelete = !canDelete;
                cb_status_delete.setChecked(canDelete);
            } else if (view == sb_status_mute) {
                canMute = !canMute;
                cb_status_mute.setChecked(canMute);
            } else if (view == sb_status_pin) {
                canPin = !canPin;
                cb_status_pin.setChecked(canPin);
            } else if (view == sb_status_notice) {
                canNotice = !canNotice;
                cb_status_notice.setChecked(canNotice);
            } else if (view == sb_status_kick) {
                canKick = !canKick;
                cb_status_kick.setChecked(canKick);
            } else if (view == sb_confirm_member) {
                // Confirm switches the role between member and admin in both flows; save keeps it.
                doChangeSetting(member.getRole(), true);
            } else if (view == sb_save_member) {
                // The save button is hidden in add-admin mode, so this branch runs only from the
                // group-manager flow.
                doChangeSetting(member.getRole(), false);
            }
        }

        /**
         * Sends the member's nickname, face URL and rights; the role is toggled when switchRole is
         * set and kept otherwise.
         */
        private void doChangeSetting(int role, boolean switchRole) {
            // Builds the full member record on each call, so the nickname and face URL are resent
            // unchanged alongside the new rights and role.
            SetGroupMemberInfo info = new SetGroupMemberInfo();
            info.setGroupID(groupId);
            info.setUserID(String.valueOf(member.getUserID()));
            info.setNickname(member.getNickname());
            info.setFaceURL(member.getFaceURL());
            GroupMemberEX mEX;
            // An existing ex object is reused, so anything else it carries is serialized along
            // with the six flags; a fresh object is used when the member has none.
            if (member.getEx() != null) {
                mEX = member.getEx();
            } else {
                mEX = new GroupMemberEX();
            }
            mEX.setCanEdit(canEdit);
            mEX.setCanDelete(canDelete);
            mEX.setCanMute(canMute);
            mEX.setCanPin(canPin);
            mEX.setCanNotice(canNotice);
            mEX.setCanKick(canKick);
            // The rights travel as a JSON string of the ex object.
            info.setEx(GsonUtils.toJson(mEX));
            // Save sends the role unchanged, while confirm flips it: role 20 becomes 60 and 60
            // becomes 20.
            if (!switchRole) {
                info.setRoleLevel(role);
            } else {
                // 在普通成员(20)与管理员(60)之间切换
                if (role == 20) {
                    info.setRoleLevel(60);
                } else if (role == 60) {
                    info.setRoleLevel(20);
                }
            }
            // The call is asynchronous; neither callback here dismisses the dialog.
            OpenIMClient.getInstance()
                    .groupManager
                    .setGroupMemberInfo(info, new OnBase<String>() {
                        @Override
                        public void onError(int i, String s) {
                            // Failures are only logged: the listener is not called, and the local
                            // flags keep their toggled values.
                            LogUtil.e(LogUtil.IM, "操作管理员出错 code =" + i + " error = " + s);
                        }

                        @Override
                        public void onSuccess(String s) {
                            LogUtil.e(LogUtil.IM, "操作管理员成功");
                            // Save reports onSaved, while confirm reports onCompleted with the
                            // role held before the change, for example 20 after a member was made
                            // admin.
                            if (mListener != null) {
                                if (!switchRole) {
                                    mListener.onSaved(getDialog());
                                } else {
                                    mListener.onCompleted(getDialog(), role);
                                }
                            }
                        }
                    });
        }


        /**
         * 监听器，见 {@link Builder#setListener(OnListener)}
         */
        @Nullable
        private OnListener mListener;

        /**
         * Returns the Builder for chaining; a null listener silences the success callbacks.
         */
        public AdminSettingDialog.Builder setListener(OnListener listener) {
            mListener = listener;
            return this;
        }

    }

    /**
     * The dialog calls onSaved or onCompleted after a successful request, passing the result of
     * getDialog().
     */
    public interface OnListener {

        /**
         * 点击取消回调
         */
        void onCancel(BaseDialog dialog);

        /**
         * 点击保存
         */
        void onSaved(BaseDialog dialog);

        /**
         * 设置管理员完成回调
         *
         * @param dialog 对话框对象
         * @param data   修改前的角色等级
         */
        void onCompleted(BaseDialog dialog, int data);
    }
}
