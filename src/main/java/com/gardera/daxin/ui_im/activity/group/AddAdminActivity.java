/*
 * Shows a group's members so one can be picked and made or unmade an admin, after building each
 * member's data through a chain of asynchronous calls. initData fetches members from the IM SDK,
 * then checkMembersStatus, checkOnlineVersion, checkFriend and getUserOnline run in that order,
 * each started only from the previous step's success, and each writes more fields into the shared
 * members list. Only the last step puts the list on screen and into allContacts, which the 300 ms
 * debounced nickname search reads. Choosing a member opens AdminSettingDialog, and a completed
 * dialog reloads the whole chain.
 */
package com.gardera.daxin.ui_im.activity.group;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.GsonUtils;
import com.flyjingfish.android_aop_core.annotations.SingleClick;
import com.hjq.bar.TitleBar;
import com.hjq.base.BaseActivity;
import com.hjq.base.BaseDialog;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallbackProxy;
import com.hjq.http.listener.OnHttpListener;
import com.hjq.http.request.PostRequest;
import com.hjq.shape.layout.ShapeRelativeLayout;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppActivity;
import com.gardera.daxin.http.api_im.InitializeApi;
import com.gardera.daxin.http.api_im.group.GetMembersInfoApi;
import com.gardera.daxin.http.model.HttpData;
import com.gardera.daxin.http.model.ModelHelpers;
import com.gardera.daxin.ui_im.adapter.group.AddAdminAdapter;
import com.gardera.daxin.ui_im.bean.MessageEvent;
import com.gardera.daxin.ui_im.dialog.AdminSettingDialog;
import com.gardera.daxin.ui_im.entity.GroupMemberEX;
import com.gardera.daxin.ui_im.logic.LoginLogic;
import com.gardera.daxin.utils.LogUtil;

import io.openim.android.sdk.OpenIMClient;
import io.openim.android.sdk.enums.GroupMemberFilter;
import io.openim.android.sdk.listener.OnBase;
import io.openim.android.sdk.models.FriendshipInfo;
import io.openim.android.sdk.models.GroupMembersInfo;
import io.openim.android.sdk.models.UsersOnlineStatus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The screen has three exclusive views: the full list in mMembers, filtered results in mResult,
 * and the rl_no_result panel. performSearch and getUserOnline switch between them.
 */
public final class AddAdminActivity extends AppActivity {
    private static final String INTENT_KEY_GROUP_ID = "group_id";
    private static final String INTENT_KEY_INVITE_CODE = "invite_code";

    private static final String INTENT_KEY_GROUP_NAME = "group_name";

    private static final String INTENT_KEY_GROUP_MEMBERS = "group_members";

    private List<Integer> invitedUserIDs = new ArrayList<>();

    private AddAdminAdapter mAdapter;
    private RecyclerView mMembers,mResult;
    private ImageView iv_add_member_back;
    private TitleBar tb_add_admin_titleBar;

    private boolean isUserSearch = false;
    private EditText et_search;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * the activity. The search runnable therefore runs on that thread and may touch views.
     */
    private  Handler searchHandler = new Handler();
    private Runnable searchRunnable;
    private static final int SEARCH_DELAY = 300;
    private ShapeRelativeLayout rl_chat_search;
    private RelativeLayout rl_no_result;
    /**
     * Stays null until getUserOnline finishes the chain. Until then searchContacts returns nothing
     * for any query.
     */
    private List<GetMembersInfoApi.Bean> allContacts;
    private AddAdminAdapter sAdapter;
    /**
     * Shared by every step of the loading chain. checkMembersStatus replaces it with the backend
     * result, and each later step sets more fields on the same objects.
     */
    private List<GetMembersInfoApi.Bean> members = new ArrayList<>();

    private int page  = 1;

    /**
     * Passed as the count to getGroupMemberList with offset 0, so a single request asks for the
     * first 10000 members.
     */
    private int size = 10000;

    private NestedScrollView nested_scroll_view;


    /**
     * Only the group ID is put in the intent. initData and both dialogs read it back through
     * getString with the same key.
     */
    public static void start(Context context, String groupId) {
        Intent intent = new Intent(context, AddAdminActivity.class);
        intent.putExtra(INTENT_KEY_GROUP_ID, groupId);
        context.startActivity(intent);
    }



    @Override
    public int getLayoutId() {
        return R.layout.activity_add_admin;
    }

    @Override
    public void initData() {

        // Runs once at startup and again after each completed admin dialog, so a reload repeats
        // the whole chain and redraws the list.
        String groupID = getString(INTENT_KEY_GROUP_ID);

        OpenIMClient.getInstance().groupManager.getGroupMemberList(new OnBase<List<GroupMembersInfo>>() {
            @Override
            public void onError(int i, String s) {
                LogUtil.e(LogUtil.IM, "获取群成员列表失败:" + s +"(" + i +")");
            }

            @Override
            public void onSuccess(List<GroupMembersInfo> groupMembersInfos) {
                LogUtil.e(LogUtil.IM, "获取群成员列表成功，数量:" + groupMembersInfos.size());

                Set<String> existingUserIds = new HashSet<>();
                for (GroupMembersInfo memberInfo : groupMembersInfos) {
                    existingUserIds.add(memberInfo.getUserID());
                }

                // The SDK list goes to the next step as is. Its mute end time, ex and role level
                // are merged into the backend records there, keyed by user ID.
                checkMembersStatus(groupMembersInfos);
            }
        }, groupID, GroupMemberFilter.Nomal.ordinal(), 0, size);


    }



    @Override
    public void initView() {


        iv_add_member_back = findViewById(R.id.iv_add_member_back);
        mMembers = findViewById(R.id.rv_members);
        mResult = findViewById(R.id.rv_members_search);
        rl_chat_search = findViewById(R.id.rl_chat_search);
        et_search = findViewById(R.id.et_search);
        rl_no_result = findViewById(R.id.rl_no_result);
        tb_add_admin_titleBar = findViewById(R.id.tb_add_admin_titleBar);

        setOnClickListener(R.id.iv_add_member_back);


        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Debounces typing: each change cancels the pending search and schedules a new one
            // SEARCH_DELAY ms later. Typing "a", "b", "c" 100 ms apart searches once, 300 ms after
            // "c". The runnable calls s.toString() when it runs, so it reads the field's text at
            // that moment.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // 移除之前的回调任务
                if (searchRunnable != null) {
                    searchHandler.removeCallbacks(searchRunnable);
                }
                // 创建新的回调任务
                searchRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // 调用搜索方法
                        performSearch(s.toString());
                    }
                };
                // 延迟执行回调
                searchHandler.postDelayed(searchRunnable, SEARCH_DELAY);


            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Hides the soft keyboard as soon as the search field loses focus.
        et_search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus){
                    hideKeyboard(et_search);
                }
            }
        });


        mMembers.setLayoutManager(new LinearLayoutManager(getContext()));
        mResult.setLayoutManager(new LinearLayoutManager(getContext()));




        mAdapter = new AddAdminAdapter(getContext());
        mAdapter.setMemberClickListener(new AddAdminAdapter.OnMemberClickListener() {
            @Override
            public void onCheckMember(GetMembersInfoApi.Bean member) {

                // Each tap builds a new dialog for that member and this group ID. No state is kept
                // between dialogs.
                new AdminSettingDialog.Builder(AddAdminActivity.this, member, getString(INTENT_KEY_GROUP_ID))
                        .setListener(new AdminSettingDialog.OnListener() {
                            @Override
                            public void onCompleted(BaseDialog dialog,int position) {
                                dialog.dismiss();
                                // The dialog's result code picks the toast: 20 gives the
                                // add-success text and 60 the remove-success text. Any other code
                                // shows no toast but still reloads.
                                if (position == 20){
                                    toast(getString(R.string.s_dialog_admin_manage_add_success));
                                }else if (position == 60){
                                    toast(getString(R.string.s_dialog_admin_manage_remove_success));
                                }
                                // Reloads from the SDK so role changes appear. The list redraws
                                // only if every step of the chain succeeds.
                                initData();
                            }

                            @Override
                            public void onCancel(BaseDialog dialog) {

                                dialog.dismiss();
                            }

                            @Override
                            public void onSaved(BaseDialog dialog) {

                            }
                        }).show();

            }
        });


        sAdapter = new AddAdminAdapter(getContext());
        sAdapter.setMemberClickListener(new AddAdminAdapter.OnMemberClickListener() {
            @Override
            public void onCheckMember(GetMembersInfoApi.Bean member) {

                new AdminSettingDialog.Builder(AddAdminActivity.this, member, getString(INTENT_KEY_GROUP_ID))
                        .setListener(new AdminSettingDialog.OnListener() {
                            @Override
                            public void onCompleted(BaseDialog dialog,int position) {
                                dialog.dismiss();
                                if (position == 20){
                                    toast(getString(R.string.s_dialog_admin_manage_add_success));
                                }else if (position == 60){
                                    toast(getString(R.string.s_dialog_admin_manage_remove_success));
                                }
                                // From the search list, the screen first resets to the full list
                                // and hides the results, then reloads. The result list would
                                // otherwise keep the old roles.
                                performSearch("");
                                initData();
                            }



                            @Override
                            public void onCancel(BaseDialog dialog) {

                                dialog.dismiss();
                            }

                            @Override
                            public void onSaved(BaseDialog dialog) {

                            }
                        }).show();
            }
        });


        mMembers.setAdapter(mAdapter);
        mResult.setAdapter(sAdapter);


        // Paired with unregister in onDestroy. Registering twice for the same object makes
        // EventBus throw, so this must run only once per instance.
        EventBus.getDefault().register(this);


    }


    @Override
    @SingleClick(1000L)
    public void onClick(View view) {


        if (view.getId() == R.id.iv_add_member_back) {
            finish();
        }


    }

    @Override
    public void onTitleClick(TitleBar titleBar) {

    }

    @Override
    public void onRightClick(TitleBar titleBar) {

    }

    @Subscribe
    public void updateStatus(MessageEvent messageEvent) {


    }



    /**
     * Matches a contact when its lower-cased nickname contains the lower-cased query. For example,
     * "An" matches "Dan" because "an" is inside "dan". An empty query, or a call before loading
     * ends, gives an empty list.
     */
    private List<GetMembersInfoApi.Bean> searchContacts(String query) {
        List<GetMembersInfoApi.Bean> results = new ArrayList<>();
        if (TextUtils.isEmpty(query) || allContacts == null) {
            return results;
        }

        String lowerCaseQuery = query.toLowerCase();
        for (GetMembersInfoApi.Bean contact : allContacts) {
            if (contact.getNickname().toLowerCase().contains(lowerCaseQuery)) {
                results.add(contact);
            }
        }
        if (results.isEmpty()) {
            // 处理搜索无结果的情况
        }
        return results;
    }


    /**
     * An empty key restores the full list. A non-empty key shows either the result list or the
     * no-result panel, never both. Only sAdapter is refilled; mAdapter keeps its data, so clearing
     * the search returns to it without reloading.
     */
    private void performSearch(String key) {
        if (TextUtils.isEmpty(key)) {
            mMembers.setVisibility(View.VISIBLE);
            mResult.setVisibility(View.GONE);
            rl_no_result.setVisibility(View.GONE);
        } else {

            // Before allContacts is set, any non-empty key lands on the no-result panel.
            List<GetMembersInfoApi.Bean> list = searchContacts(key);

            if (list.isEmpty()) {
                // 显示无结果提示

                mMembers.setVisibility(View.GONE);
                mResult.setVisibility(View.GONE);
                rl_no_result.setVisibility(View.VISIBLE);
            } else {
                // 隐藏无结果提示，加载搜索结果


                mMembers.setVisibility(View.GONE);
                mResult.setVisibility(View.VISIBLE);
                rl_no_result.setVisibility(View.GONE);


                sAdapter.clearData();
                sAdapter.setData(list);

            }
        }
    }

    /**
     * Second step of the chain: it asks the backend for member records by numeric ID, then copies
     * SDK-only fields onto them.
     */
    private void checkMembersStatus(List<GroupMembersInfo> datas) {

        List<GroupMembersInfo> simulatedList = new ArrayList<>();
        simulatedList.addAll(datas);

        List<Integer> uidList = new ArrayList<>();

        for (GroupMembersInfo groupMembersInfo : simulatedList) {

            // Backend IDs are integers, so each SDK user ID must be a numeric string, or parseInt
            // throws NumberFormatException here. The same uidList is handed on to the later steps.
            uidList.add(Integer.parseInt(groupMembersInfo.getUserID()));
        }
        EasyHttp.post(this)
                .api(new GetMembersInfoApi()
                        .setUserIDs(uidList)).request(new HttpCallbackProxy<HttpData<List<GetMembersInfoApi.Bean>>>(this) {
                    @Override
                    public void onHttpFail(Throwable throwable) {
                        super.onHttpFail(throwable);
                        throwable.printStackTrace();
                    }

                    @RequiresApi
                    @Override
                    public void onHttpSuccess(HttpData<List<GetMembersInfoApi.Bean>> result) {

                        LogUtil.e(LogUtil.IM, GsonUtils.toJson(result));

                        // The chain stops on a non-200 code (shown as a toast), a null data field,
                        // or an empty list. In all three cases the screen keeps its previous
                        // contents.
                        if (result.getCode() == 200 && result.getData() != null) {
                            if (!result.getData().isEmpty()) {
                                members = result.getData();

                                // Collectors.toMap throws IllegalStateException if a userID
                                // appears twice and NullPointerException on a null value, so each
                                // member must appear once; members with a null ex are left out.
                                Map<String, Long> muteEndTimeMap = datas.stream()
                                        .collect(Collectors.toMap(
                                                GroupMembersInfo::getUserID,
                                                GroupMembersInfo::getMuteEndTime));

                                // Members whose ex is null are left out of this map, so the lookup
                                // below returns null for them and their ex is not set.
                                Map<String, String> exsMap = datas.stream()
                                        .filter(info -> info.getEx() != null)
                                        .collect(Collectors.toMap(
                                                GroupMembersInfo::getUserID,
                                                GroupMembersInfo::getEx));

                                Map<String, Integer> roleLevelMap = datas.stream()
                                        .collect(Collectors.toMap(
                                                GroupMembersInfo::getUserID,
                                                GroupMembersInfo::getRoleLevel));


                                // The maps are keyed by the SDK's string IDs while backend IDs are
                                // numbers, so each lookup converts with String.valueOf. For
                                // example, 123456 becomes "123456". A backend member missing from
                                // the SDK list keeps its own values.
                                members.forEach(member -> {

                                    Long muteEndTime = muteEndTimeMap.get(String.valueOf(member.getUserID()));

                                    String ex = exsMap.get(String.valueOf(member.getUserID()));

                                    Integer roleLevel = roleLevelMap.get(String.valueOf(member.getUserID()));

                                    if (muteEndTime != null) {
                                        member.setMuteEndTime(muteEndTime);
                                    }

                                    // Non-empty ex text is parsed as JSON into GroupMemberEX.
                                    // Empty or missing ex leaves the member's ex untouched.
                                    if (!TextUtils.isEmpty(ex)) {
                                        GroupMemberEX groupMemberEX = GsonUtils.fromJson(ex, GroupMemberEX.class);
                                        member.setEx(groupMemberEX);
                                    }

                                    if (roleLevel != null) {
                                        member.setRole(roleLevel);
                                    }
                                });
                                // Continues only after the merge, so later steps work on the
                                // merged objects.
                                checkOnlineVersion(uidList);
                            }
                        } else {
                            toast(result.getMessage());
                        }
                    }
                });
    }

    /**
     * Third step: it calls the init API and applies its one status value to all members alike.
     * getContext() must be a BaseActivity, or the cast throws ClassCastException.
     */
    private void checkOnlineVersion(List<Integer> uidList) {
        ((PostRequest) ModelHelpers.applyInitApi(EasyHttp.post((BaseActivity) getContext())))
                .request(new OnHttpListener<HttpData<InitializeApi.Bean>>() {
                    @Override
                    public void onHttpSuccess(@NonNull HttpData<InitializeApi.Bean> result) {
                        if (result.getCode() == 200 && result.getData() != null) {

                            // The same flag goes to every member: a status of 1 sets onlineVersion
                            // true for all, and any other value sets it false for all.
                            members.forEach(m -> m.setOnlineVersion(result.getData().getStatus() == 1));

                            // Failure or a non-200 code ends the chain here, so friendship and
                            // online status are never fetched.
                            checkFriend(uidList);

                        } else {
                            toast(result.getMessage());
                        }
                    }

                    @Override
                    public void onHttpFail(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Fourth step: it turns the integer IDs back into strings for the SDK and asks the SDK for the
     * friendship state of each one.
     */
    private void checkFriend(List<Integer> uidList) {
        List<String> userIDList = new ArrayList<>();
        for (Integer uid : uidList) {
            userIDList.add(String.valueOf(uid));
        }
        OpenIMClient.getInstance().friendshipManager.checkFriend(new OnBase<List<FriendshipInfo>>() {
            @Override
            public void onError(int i, String s) {
                OnBase.super.onError(i, s);
            }

            @RequiresApi
            @Override
            public void onSuccess(List<FriendshipInfo> friendInfos) {
                // An empty or null reply ends the chain without redrawing. A list that contains
                // friends depends on this reply not being empty.
                if (friendInfos != null && !friendInfos.isEmpty()) {


                    // Collectors.toMap throws IllegalStateException if the same user ID appears
                    // twice in the reply.
                    Map<String, Integer> objectObjectMap = friendInfos.stream()
                            .collect(Collectors.toMap(
                                    FriendshipInfo::getUserId,
                                    FriendshipInfo::getResult));


                    members.forEach(member -> {

                        Integer resultCode = objectObjectMap.get(String.valueOf(member.getUserID()));

                        if (resultCode != null) {
                            // Only a result of exactly 1 marks a friend. Members missing from the
                            // reply keep their previous flag.
                            member.setMyFriend(1 == resultCode);
                        }
                    });
                    // Runs only after a non-empty friendship reply, so it always sees the friend
                    // flags.
                    getUserOnline(userIDList);
                }

            }
        }, userIDList);
    }


    /**
     * Last step: it subscribes to online status for the same IDs, sets each member's online flag,
     * and only then shows the list.
     */
    private void getUserOnline(List<String> userIDList) {
        OpenIMClient.getInstance().userInfoManager.subscribeUsersOnlineStatus(new OnBase<List<UsersOnlineStatus>>() {
            @Override
            public void onError(int i, String s) {

            }

            @RequiresApi
            @Override
            public void onSuccess(List<UsersOnlineStatus> usersOnlineStatuses) {

                // A null or empty reply leaves the screen as it was, even though the earlier steps
                // changed members.
                if (usersOnlineStatuses != null && !usersOnlineStatuses.isEmpty()) {


                    Map<String, Integer> objectObjectMap = usersOnlineStatuses.stream()
                            .collect(Collectors.toMap(
                                    UsersOnlineStatus::getUserID,
                                    UsersOnlineStatus::getStatus));

                    members.forEach(member -> {

                        Integer status = objectObjectMap.get(String.valueOf(member.getUserID()));

                        if (status != null) {
                            // The status value is used only for IDs above 100000 that are not the
                            // logged-in user's. IDs up to 100000 and the user's own ID are marked
                            // online whenever any entry exists. For example, an entry with status
                            // 0 for ID 50 still sets online to true.
                            if (member.getUserID() <= 100000) {
                                member.setOnline(true);
                            } else if (String.valueOf(member.getUserID()).equals(LoginLogic.getUserID())) {
                                member.setOnline(true);
                            } else {
                                member.setOnline(status == 1);
                            }
                        }
                    });

                    LogUtil.e(LogUtil.IM, "获取群成员列表成功:" + GsonUtils.toJson(members));

                    mMembers.setVisibility(View.VISIBLE);
                    mResult.setVisibility(View.GONE);

                    // Forces the full-list view without touching rl_no_result.
                    mAdapter.clearData();
                    mAdapter.setData(members);
                    // Points at the same list the adapter was given, so search works on the fully
                    // enriched objects. A later reload replaces both references.
                    allContacts = members;

                }
            }
        }, userIDList);
    }


    /**
     * Cancels the pending debounced search so performSearch cannot change views after destroy.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // 移除所有回调任务
        if (searchHandler != null && searchRunnable != null) {
            searchHandler.removeCallbacks(searchRunnable);
        }


        // Undoes the registration in initView so EventBus stops holding this destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
