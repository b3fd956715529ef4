/*
 * Builds a bottom dialog that lists a group's members under index letters, with a search box and a
 * letter sidebar. The constructor wires the views and then asks the OpenIM SDK for the member
 * list. Only the success callback sets allContacts, allGroups, filteredGroups and the member
 * adapter, so until it arrives the search does nothing and the sidebar is empty. Typing rebuilds
 * filteredGroups in place from allContacts and refreshes both the member list and the sidebar.
 * Tapping a member passes it to the OnListener, and tapping a letter scrolls the member list to
 * that letter's section.
 */
package com.gardera.daxin.ui_im.dialog.redPacket;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.GsonUtils;
import com.flyjingfish.android_aop_annotation.AndroidAopJoinPoint;
import com.flyjingfish.android_aop_annotation.aop_anno.AopKeep;
import com.flyjingfish.android_aop_core.annotations.SingleClick;
import com.hjq.base.BaseAdapter;
import com.hjq.base.BaseDialog;
import com.hjq.base.action.AnimAction;
import com.hjq.widget.layout.WrapRecyclerView;
import com.gardera.daxin.R;
import com.gardera.daxin.ui_im.adapter.LetterIndexAdapter;
import com.gardera.daxin.ui_im.adapter.decoration.LetterIndexItemDecoration;
import com.gardera.daxin.ui_im.adapter.group.GroupMemberAdapter;
import com.gardera.daxin.ui_im.bean.group.GroupMember;
import com.gardera.daxin.ui_im.bean.group.GroupMemberBean;
import com.gardera.daxin.ui_im.logic.ContactLogic;
import com.gardera.daxin.utils.LogUtil;

import io.openim.android.sdk.OpenIMClient;
import io.openim.android.sdk.enums.GroupMemberFilter;
import io.openim.android.sdk.listener.OnBase;
import io.openim.android.sdk.models.GroupInfo;
import io.openim.android.sdk.models.GroupMembersInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public final class SelectGroupMemberDialog {

    /**
     * Receives the dialog and the tapped member. This class never dismisses the dialog itself, so
     * closing it is left to the listener.
     */
    public interface OnListener {
        void onConfirm(BaseDialog dialog, GroupMemberBean groupMemberBean);
    }

    public static final class Builder
            extends BaseDialog.Builder<Builder>
            implements
            BaseAdapter.OnItemClickListener {
        /**
         * Holds the grouped full member list from the last successful fetch. An empty search
         * restores the view from it.
         */
        private List<GroupMember> allGroups;
        private GroupMemberAdapter adapter;
        private final RecyclerView rv_select_contact;
        private final WrapRecyclerView rv_letter_index;
        /**
         * Holds the ungrouped members. Searches match against their nicknames, and the matches are
         * regrouped.
         */
        private List<GroupMembersInfo> allContacts;
        private final AppCompatEditText et_select_contact_search;
        private final LetterIndexAdapter litterIndexAdapter;
        /**
         * Holds the groups currently shown by the member adapter. The sidebar lists one letter per
         * entry, in the same order.
         */
        private List<GroupMember> filteredGroups;
        @Nullable
        private OnListener mListener;
        /**
         * The field is volatile so that the double-checked creation in onClick hands other threads
         * a fully built join point.
         */
        private volatile AndroidAopJoinPoint onClickJoinPoint;
        public GroupInfo groupInfo;

        public Builder(Context context, GroupInfo groupInfo) {
            super(context);
            setContentView(R.layout.dialog_select_contact);
            setAnimStyle(AnimAction.ANIM_IOS);
            setGravity(Gravity.BOTTOM);
            setCancelable(true);

            this.groupInfo = groupInfo;

            et_select_contact_search = findViewById(R.id.et_select_contact_search);
            rv_select_contact = findViewById(R.id.rv_select_contact);
            rv_letter_index = findViewById(R.id.rv_letter_index);

            litterIndexAdapter = new LetterIndexAdapter(context);
            rv_letter_index.setLayoutManager(new LinearLayoutManager(context));
            rv_letter_index.addItemDecoration(new LetterIndexItemDecoration(
                    getResources().getDimensionPixelSize(com.hjq.base.R.dimen.dp_2)));
            // A letter tap comes back to this builder's onItemClick.
            litterIndexAdapter.setOnItemClickListener(this);
            rv_letter_index.setAdapter(litterIndexAdapter);

            et_select_contact_search.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Trimming makes "  an " search as "an", and input of only spaces counts as
                    // empty, which restores the full list.
                    String query = s.toString().trim();
                    filterContacts(query);
                }
            });
            // The request asks for all members, starting at offset 0 and capped at 10000.
            OpenIMClient.getInstance().groupManager.getGroupMemberList(
                    new OnBase<List<GroupMembersInfo>>() {
                @Override
                public void onError(int errCode, String errMsg) {
                    // On failure the error is only logged. The adapter stays null, so the dialog
                    // shows no members.
                    LogUtil.e(LogUtil.IM, "获取群成员列表失败:" + errMsg + "(" + errCode + ")");
                }

                @Override
                public void onSuccess(List<GroupMembersInfo> groupMembersInfos) {
                    LogUtil.e(LogUtil.IM, "获取群成员列表成功:" +
                            GsonUtils.toJson(groupMembersInfos));

                    allContacts = groupMembersInfos;
                    allGroups = ContactLogic.groupContacts(groupMembersInfos);
                    // A copy is made so that filtering can clear filteredGroups without emptying
                    // allGroups.
                    filteredGroups = new ArrayList<>(allGroups);
                    LogUtil.e(LogUtil.IM, "allGroups:" + GsonUtils.toJson(allGroups));
                    adapter = new GroupMemberAdapter(context, filteredGroups);
                    rv_select_contact.setLayoutManager(new LinearLayoutManager(context));
                    // A tap on a member row reaches the listener only if setListener was called.
                    adapter.setOnContactClickListener(new GroupMemberAdapter.OnContactClickListener() {
                        @Override
                        public void onContactClick(GroupMemberBean contact, int position) {
                            if (mListener != null) {
                                mListener.onConfirm(getDialog(), contact);
                            }
                        }
                    });
                    rv_select_contact.setAdapter(adapter);
                    // The sidebar is built last, once filteredGroups holds every group.
                    setupLetterIndex();
                }
            }, groupInfo.getGroupID(), GroupMemberFilter.All.ordinal(),0, 10000);
        }

        private void filterContacts(String query) {
            // The adapter is null until the fetch succeeds, and allContacts is null too, so
            // returning early keeps typing before load from touching them.
            if (adapter == null) {
                return;
            }
            if (TextUtils.isEmpty(query)) {
                filteredGroups.clear();
                filteredGroups.addAll(allGroups);
            } else {
                // The match is a case-insensitive substring test. For example, the query "AN"
                // matches the nicknames "Anna" and "Dan".
                List<GroupMembersInfo> filteredList = new ArrayList<>();
                for (GroupMembersInfo contact : allContacts) {
                    String lowerCaseQuery = query.toLowerCase();
                    if (contact.getNickname().toLowerCase().contains(lowerCaseQuery)) {
                        filteredList.add(contact);
                    }
                }
                // The list is cleared and refilled rather than replaced, so it stays the same
                // object that was passed to GroupMemberAdapter.
                filteredGroups.clear();
                filteredGroups.addAll(ContactLogic.groupContacts(filteredList));
            }
            adapter.notifyDataSetChanged();
            // The sidebar is rebuilt from the new groups so that its positions keep lining up with
            // filteredGroups.
            ArrayList<String> list = new ArrayList<>();
            for (GroupMember s : filteredGroups) {
                list.add(s.getLetter());
            }
            litterIndexAdapter.clearData();
            litterIndexAdapter.addData(list);
            litterIndexAdapter.notifyDataSetChanged();
        }


        /**
         * Runs only after the first successful fetch. Position n in the sidebar is group n, and
         * onItemClick relies on that.
         */
        private void setupLetterIndex() {
            ArrayList<String> list = new ArrayList<>();
            for (GroupMember s : filteredGroups) {
                list.add(s.getLetter());
            }
            litterIndexAdapter.setData(list);
        }

        /**
         * Each character is the base letter plus a value from 0 to 25, so letters may repeat. For
         * example, a count of 3 with uppercase set could give "KQK".
         */
        public String getRandomLettersWithRepeat(int count, boolean isUpperCase) {
            Random random = new Random();
            StringBuilder result = new StringBuilder();
            char baseChar = isUpperCase ? 'A' : 'a';
            for (int i = 0; i < count; i++) {
                char randomChar = (char) (baseChar + random.nextInt(26));
                result.append(randomChar);
            }
            return result.toString();
        }

        @Override
        @AopKeep(keepName = "onClick")
        @SingleClick(1000L)
        public void onClick(View view) {
            // Route the click through the AOP join point so the @SingleClick aspect applies
            if (onClickJoinPoint == null) {
                // The second null check inside the lock stops two racing clicks from each building
                // a join point.
                synchronized (this) {
                    if (onClickJoinPoint == null) {
                        AndroidAopJoinPoint point = new AndroidAopJoinPoint("com_gardera_daxin_ui_im_dialog_redPacket_SelectGroupMemberDialog$Builder$Invoke895fe7d2ebafafcb28a26871d032ecdc",
                                Builder.class, "onClick", "onClick$$b03d5642447a599dc79006c844a6a2b2$$AndroidAOP", this);
                        point.k = new String[0];
                        point.c_3 = new Class[]{View.class};
                        point.e = new String[]{"view"};
                        point.d = void.class;
                        point.c(new SelectGroupMemberDialog$Builder$Invoke895fe7d2ebafafcb28a26871d032ecdc());
                        onClickJoinPoint = point;
                    }
                }
            }
            // Every click after the first reuses the join point built above.
            onClickJoinPoint.b(new Object[]{view});
        }

        @AopKeep(keepName = "onClick$$b03d5642447a599dc79006c844a6a2b2$$AndroidAOP")
        public final void onClick$$b03d5642447a599dc79006c844a6a2b2$$AndroidAOP(View view) {
            int id = view.getId();
        }

        @Override
        public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
            if (mListener != null) {
                // The position comes from the sidebar, which holds one letter per filteredGroups
                // entry in the same order, so it indexes the matching group. The scroll runs only
                // when a listener is set.
                String targetLetter = filteredGroups.get(position).getLetter(); // 目标字母
                int targetPosition =
                        adapter.getPositionByLetter(targetLetter); // 使用适配器获取位置

                // A value of -1 means the adapter did not find the letter, and in that case the
                // list is not scrolled.
                if (targetPosition != -1) {
                    rv_select_contact.postDelayed(() -> invokeScrollToPosition(targetPosition), 50);
                }
            }
        }

        public Builder setListener(OnListener listener) {
            mListener = listener;
            return this;
        }

        public Builder setData() {
            return this;
        }

        /**
         * The layout manager can be absent, so a null one skips the scroll.
         */
        private void invokeScrollToPosition(int position) {
            LinearLayoutManager layoutManager =
                    (LinearLayoutManager) rv_select_contact.getLayoutManager();
            if (layoutManager == null) {
                return;
            }
            // An offset of 0 puts the row at the top edge. For example, position 12 lands as the
            // first visible row, not merely somewhere on screen.
            layoutManager.scrollToPositionWithOffset(position, 0);
        }
    }
}
