/*
 * Receives the server's member beans for the owner and admin IDs and makes them the activity's
 * member list. It then overlays mute end time, ex data and role level from the IM SDK entries it
 * got at construction, matched by user ID. On success it hands the IDs to checkOnlineVersion to
 * continue the load. On an empty list, a non-200 code, null data or a failure, it stops whichever
 * indicator isLoadMore selects.
 */
package com.gardera.daxin.ui_im.activity.group;

import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import com.blankj.utilcode.util.GsonUtils;
import com.hjq.http.listener.HttpCallbackProxy;
import com.hjq.http.listener.OnHttpListener;
import com.gardera.daxin.http.api_im.group.GetMembersInfoApi;
import com.gardera.daxin.http.model.HttpData;
import com.gardera.daxin.ui_im.entity.GroupMemberEX;
import com.gardera.daxin.utils.LogUtil;

import io.openim.android.sdk.models.GroupMembersInfo;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

class GroupMembersStatusCallback extends HttpCallbackProxy<HttpData<List<GetMembersInfoApi.Bean>>> {
    final GroupManagerActivity activity;
    final List<GroupMembersInfo> datas;
    final List<Integer> ids;

    public GroupMembersStatusCallback(GroupManagerActivity activity,
                                      OnHttpListener onHttpListener,
                                      List<GroupMembersInfo> datas,
                                      List<Integer> ids) {
        // The activity passed in as the listener is wrapped by the proxy. onHttpFail below calls
        // super, so failures reach the activity too.
        super(onHttpListener);
        this.activity = activity;
        this.datas = datas;
        this.ids = ids;
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    public void onHttpSuccess(HttpData<List<GetMembersInfoApi.Bean>> result) {
        LogUtil.e(LogUtil.IM, GsonUtils.toJson(result));
        if (result.getCode() == 200 && result.getData() != null) {
            // A 200 response with an empty list keeps members at its old value and only finishes
            // the refresh layout.
            if (!result.getData().isEmpty()) {
                GroupManagerActivity.setMembers(activity, result.getData());
                // Collectors.toMap throws on duplicate user IDs and on null values, such as a null
                // mute end time; members with a null ex are left out of exMap. Keys are strings, so
                // the numeric bean IDs are converted before lookup.
                Map<String, Long> muteEndTimeMap = this.datas.stream().collect(Collectors.toMap(GroupMembersInfo::getUserID, GroupMembersInfo::getMuteEndTime));
                Map<String, String> exMap = this.datas.stream().filter(info -> info.getEx() != null).collect(Collectors.toMap(GroupMembersInfo::getUserID, GroupMembersInfo::getEx));
                Map<String, Integer> roleMap = this.datas.stream().collect(Collectors.toMap(GroupMembersInfo::getUserID, GroupMembersInfo::getRoleLevel));
                // Lookups use the string form of each bean's numeric ID, so bean ID 1001 matches
                // SDK entry "1001". Beans with no match keep their own values.
                GroupManagerActivity.getMembers(activity).forEach(member -> {
                    Long muteEndTime = muteEndTimeMap.get(String.valueOf(member.getUserID()));
                    String ex = exMap.get(String.valueOf(member.getUserID()));
                    Integer role = roleMap.get(String.valueOf(member.getUserID()));
                    if (muteEndTime != null) {
                        member.setMuteEndTime(muteEndTime);
                    }
                    // ex holds JSON, which is parsed into GroupMemberEX. A null or empty string
                    // leaves the bean's ex untouched.
                    if (!TextUtils.isEmpty(ex)) {
                        member.setEx(GsonUtils.fromJson(ex, GroupMemberEX.class));
                    }
                    if (role != null) {
                        member.setRole(role);
                    }
                });
                // The chain continues only on this branch, and the online-status step finishes the
                // indicator later.
                GroupManagerActivity.checkOnlineVersionFor(activity, this.ids);
            } else if (GroupManagerActivity.isLoadMore(activity)) {
                GroupManagerActivity.getRefreshLayout(activity).finishLoadMore();
            } else {
                GroupManagerActivity.getRefreshLayout(activity).finishRefresh();
            }
        } else {
            if (GroupManagerActivity.isLoadMore(activity)) {
                GroupManagerActivity.getRefreshLayout(activity).finishLoadMore();
            } else {
                GroupManagerActivity.getRefreshLayout(activity).finishRefresh();
            }
            // The server's message is shown only for a non-200 code or null data.
            activity.toast(result.getMessage());
        }
    }

    @Override
    public void onHttpFail(Throwable error) {
        super.onHttpFail(error);
        error.printStackTrace();
        if (GroupManagerActivity.isLoadMore(activity)) {
            GroupManagerActivity.getRefreshLayout(activity).finishLoadMore();
        } else {
            GroupManagerActivity.getRefreshLayout(activity).finishRefresh();
        }
    }
}
