/*
 * Applies subscribed online status to the activity's member list as the final step of the load
 * chain. It also records the owner, moves the owner to the front and pushes the list into the
 * adapter. isLoadMore decides whether the list is appended or replaces the adapter's data. Each
 * successful pass advances the activity's offset by its page size.
 */
package com.gardera.daxin.ui_im.activity.group;

import android.os.Build;

import androidx.annotation.RequiresApi;

import com.blankj.utilcode.util.GsonUtils;
import com.gardera.daxin.ui_im.logic.LoginLogic;
import com.gardera.daxin.utils.LogUtil;

import io.openim.android.sdk.listener.OnBase;
import io.openim.android.sdk.models.UsersOnlineStatus;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

class MembersOnlineStatusCallback implements OnBase<List<UsersOnlineStatus>> {
    final GroupManagerActivity activity;

    public MembersOnlineStatusCallback(GroupManagerActivity activity) {
        this.activity = activity;
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    public void onSuccess(List<UsersOnlineStatus> data) {
        // A null or empty result ends the chain without touching the adapter; it only stops the
        // refresh layout.
        if (data != null && !data.isEmpty()) {
            // toMap throws on duplicate user IDs or on a null status, which would abort the pass
            // before the adapter is touched.
            Map<String, Integer> map = data.stream().collect(Collectors.toMap(UsersOnlineStatus::getUserID, UsersOnlineStatus::getStatus));
            GroupManagerActivity.getMembers(activity).forEach(member -> {
                Integer status = map.get(String.valueOf(member.getUserID()));
                // Members missing from the status map keep their previous online flag but are
                // still checked for ownership.
                if (status != null) {
                    // 用户 ID 不大于 100000 的账号以及自己始终视为在线
                    if (member.getUserID() <= 100000) {
                        member.setOnline(true);
                    } else if (String.valueOf(member.getUserID()).equals(LoginLogic.getUserID())) {
                        member.setOnline(true);
                    } else {
                        // For example, status 1 marks the member online and any other value marks
                        // them offline.
                        member.setOnline(status == 1);
                    }
                }
                // The owner is found by comparing the owner ID string with the bean's numeric ID
                // as a string.
                if (GroupManagerActivity.getGroupInfo(activity).getOwnerUserID().equals(String.valueOf(member.getUserID()))) {
                    GroupManagerActivity.setOwner(activity, member);
                }
            });
            // Collections.sort is stable, so the comparator puts the owner first and leaves
            // everyone else in the server's order.
            Collections.sort(GroupManagerActivity.getMembers(activity), new OwnerFirstComparator(this));
            LogUtil.e(LogUtil.IM, "获取群主和管理员列表成功:" + GsonUtils.toJson(GroupManagerActivity.getMembers(activity)));
            // Load more appends the whole current list, while refresh clears the adapter first and
            // then sets the list.
            if (GroupManagerActivity.isLoadMore(activity)) {
                GroupManagerActivity.getAdapter(activity).addData(GroupManagerActivity.getMembers(activity));
                GroupManagerActivity.getRefreshLayout(activity).finishLoadMore();
            } else {
                GroupManagerActivity.getAdapter(activity).clearData();
                GroupManagerActivity.getAdapter(activity).setData(GroupManagerActivity.getMembers(activity));
                GroupManagerActivity.getRefreshLayout(activity).finishRefresh();
            }
            // With the default size, offset 0 becomes 100.
            GroupManagerActivity.setOffset(activity, GroupManagerActivity.getOffset(activity) + GroupManagerActivity.getSize(activity));
        } else if (GroupManagerActivity.isLoadMore(activity)) {
            GroupManagerActivity.getRefreshLayout(activity).finishLoadMore();
        } else {
            GroupManagerActivity.getRefreshLayout(activity).finishRefresh();
        }
    }

    @Override
    public void onError(int code, String error) {
        if (GroupManagerActivity.isLoadMore(activity)) {
            GroupManagerActivity.getRefreshLayout(activity).finishLoadMore();
        } else {
            GroupManagerActivity.getRefreshLayout(activity).finishRefresh();
        }
    }
}
