/*
 * Lists the user's friends from the OpenIM SDK in letter-grouped sections, with a tappable letter
 * index beside them. Each resume starts a pull-to-refresh, which resets the page, clears the list
 * and calls doGetFriends; load-more raises the page and calls it too. doGetFriends first reads the
 * SDK friend list, then asks the server for a page of friend records and copies each record's ex
 * onto the matching UserInfo. showFriends then groups the list with ContactLogic. allContacts
 * holds the groups of the latest load and feeds both the contact adapter and the index letters, so
 * an index position maps straight to a group.
 */
package com.gardera.daxin.ui_im.fragment;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.GsonUtils;
import com.flyjingfish.android_aop_core.annotations.SingleClick;
import com.hjq.base.BaseAdapter;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.OnHttpListener;
import com.hjq.widget.layout.WrapRecyclerView;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppFragment;
import com.gardera.daxin.http.api_im.MyFriendsApi;
import com.gardera.daxin.http.model.HttpData;
import com.gardera.daxin.ui_im.activity.MainActivity;
import com.gardera.daxin.ui_im.activity.contact.ContactInfoActivity;
import com.gardera.daxin.ui_im.activity.contact.PhoneContactActivity;
import com.gardera.daxin.ui_im.adapter.LetterIndexAdapter;
import com.gardera.daxin.ui_im.adapter.contact.MyContactAdapter;
import com.gardera.daxin.ui_im.adapter.decoration.LetterIndexItemDecoration;
import com.gardera.daxin.ui_im.bean.contact.MyContactGroup;
import com.gardera.daxin.ui_im.listener.SafeCallback;
import com.gardera.daxin.ui_im.logic.ContactLogic;
import com.gardera.daxin.utils.LogUtil;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import io.openim.android.sdk.OpenIMClient;
import io.openim.android.sdk.models.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class FriendFragment extends AppFragment<MainActivity> implements BaseAdapter.OnItemClickListener, OnRefreshLoadMoreListener {
    private WrapRecyclerView rv_contact_friend_contact;
    private WrapRecyclerView rv_contact_friend_index;
    private SmartRefreshLayout rl_contact_friend_refresh;
    private LinearLayout ll_phone_contact;
    private MyContactAdapter adapter;
    /**
     * Groups from the most recent load only; after a load-more it holds just the appended groups,
     * and the index is rebuilt from them.
     */
    private List<MyContactGroup> allContacts;
    private LetterIndexAdapter litterIndexAdapter;
    /**
     * Server page number, reset to 1 on refresh and raised by one on each load-more; it is read
     * when the server request is built, after the SDK has answered.
     */
    private int page = 1;
    /**
     * Page size sent with every server request; it does not limit the SDK list, which is always
     * fetched whole.
     */
    private int size = 10000;
    public static FriendFragment newInstance() {
        return new FriendFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_friend;
    }
    @Override
    public void initView() {
        //得到列表 解析列表加载适配器
        //得到通讯联系人
        rv_contact_friend_contact = findViewById(R.id.rv_contact_friend_contact);
        rv_contact_friend_index = findViewById(R.id.rv_contact_friend_index);
        rl_contact_friend_refresh = findViewById(R.id.rl_contact_friend_refresh);
        ll_phone_contact=findViewById(R.id.ll_phone_contact);
        //构造索引列表匹配器加载
        litterIndexAdapter = new LetterIndexAdapter(getContext());
        //加载加载索引适配器
        rv_contact_friend_index.setLayoutManager(new LinearLayoutManager(getContext()));
        rv_contact_friend_index.addItemDecoration(new LetterIndexItemDecoration(getResources().getDimensionPixelSize(R.dimen.dp_2)));
        // Index taps come back to this fragment's onItemClick, which tells the two lists apart by
        // RecyclerView id.
        litterIndexAdapter.setOnItemClickListener(this);
        rv_contact_friend_index.setAdapter(litterIndexAdapter);
        ll_phone_contact.setOnClickListener(v->{
            PhoneContactActivity.start(getContext());
        });
        //加载加载列表适配器
        //加载刷新事件
        rl_contact_friend_refresh.setOnRefreshLoadMoreListener(this);
        adapter = new MyContactAdapter(getContext());
        rv_contact_friend_contact.setLayoutManager(new LinearLayoutManager(getContext()));
        //列表加载索引加载监听
        adapter.setOnContactClickListener(contact -> openContactInfo(contact));
        rv_contact_friend_contact.setAdapter(adapter);
    }


    @Override
    public void initData() {

    }


    /**
     * Marked SingleClick with a 1000 ms interval, so rapid repeat taps on the index are not all
     * handled.
     */
    @SingleClick(1000L)
    @Override
    public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
        if (recyclerView.getId()==R.id.rv_contact_friend_index){
           // The index keys are built in the same order as allContacts, so the tapped position is
           // also a group index; for example keys [A, C, D] and a tap at 1 give C.
           String key = allContacts.get(position).getLetter();
            int adapterPosition = adapter.getPositionByLetter(key);
            // -1 means the contact adapter has no section for that letter, so nothing scrolls.
            if (adapterPosition!=-1){
                // The scroll runs 50 ms later on the contact list's message queue instead of
                // during the tap.
                rv_contact_friend_contact.postDelayed(()->{
                    scrollToPosition(adapterPosition);
                },50);
            }
        }
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // Only the server page changes; the SDK list is fetched in full again and its groups are
        // appended.
        page++;
        doGetFriends(true);
    }
    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
     // 下拉刷新
        page = 1;
        // The list is cleared before the fetch, so if the SDK call fails it stays empty until the
        // next refresh.
        adapter.clearData();
        doGetFriends(false);
    }

    private void doGetFriends(boolean isMore){
        OpenIMClient.getInstance().friendshipManager.getFriendList(new SafeCallback<List<UserInfo>>(FriendFragment.this) {

            @Override
            public void onErrorSafe(int code, String error) {
                LogUtil.e(LogUtil.IM, "得到我的好友 getFriendListPage onError:" + error + "(" + code + ")");
                // Both callbacks must end the matching refresh or load-more state, or the header
                // or footer keeps spinning.
                if (isMore) {
                    rl_contact_friend_refresh.finishLoadMore();
                } else {
                    rl_contact_friend_refresh.finishRefresh();
                }
            }

            @Override
            public void onSuccessSafe(List<UserInfo> list) {
                if (isMore) {
                    rl_contact_friend_refresh.finishLoadMore();
                } else {
                    rl_contact_friend_refresh.finishRefresh();
                }
                LogUtil.e(LogUtil.IM, "得到我的好友数量 getFriendListPage :" + GsonUtils.toJson(list));
                // An empty SDK list returns before the server call, so a refresh leaves the
                // cleared list empty and the index unchanged.
                if (list.isEmpty()) {
                    return;
                }

                // The server call starts only after the SDK answers, so remarks are matched
                // against the list just received.
                EasyHttp.post(getAttachActivity())
                        .api(new MyFriendsApi().setPageNum(page).setPageSize(size))
                        .request(new OnHttpListener<HttpData<MyFriendsApi.Bean>>() {
                            @Override
                            public void onHttpSuccess(HttpData<MyFriendsApi.Bean> result) {
                                // Remarks are taken only from code 200 with records; the SDK
                                // friends are shown either way, but load-more appends them only
                                // when the server had another page.
                                Map<String, String> map = new HashMap<>();
                                boolean hasRecords = false;
                                if (result.getCode()==200){
                                    if (result.getData()!=null){
                                        List<MyFriendsApi.Bean.FriendInfo> records = result.getData().getRecords();
                                        if (!records.isEmpty()){
                                           hasRecords = true;
                                           // Records without an ex are skipped; a repeated friend
                                           // id keeps the last remark.
                                           for (MyFriendsApi.Bean.FriendInfo info : records) {
                                               if (info.getEx() != null) {
                                                   map.put(info.getFriend_user_id(), info.getEx());
                                               }
                                           }
                                        }
                                    }
                                }
                                if (isMore && !hasRecords) {
                                    return;
                                }
                                            // Remarks overwrite ex only for user ids found in map;
                                            // every other UserInfo keeps the ex the SDK gave it.
                                            list.forEach(it -> applyExtra(map,it));
                                            showFriends(list, isMore);
                            }

                            @Override
                            public void onHttpFail(Throwable throwable) {
                                throwable.printStackTrace();
                                // A refresh still shows the SDK friends, without remarks; load-more
                                // appends nothing, as when the server has no other page.
                                if (!isMore) {
                                    showFriends(list, false);
                                }
                            }
                        });
            }
        }, false);
    }

    private void showFriends(List<UserInfo> list, boolean isMore) {
        // The whole list is regrouped on each load; allContacts is replaced, not merged.
        allContacts=ContactLogic.ContactsGroup(list);
        LogUtil.e(LogUtil.IM, "allGroups:" + GsonUtils.toJson(allContacts));
        if (!isMore){
            // A refresh replaces the adapter's sections; load-more appends the new groups after
            // the existing ones.
            adapter.setData(allContacts);
        }else{
            adapter.addData(allContacts);
        }
        // Rebuilt after every load so the letters follow allContacts.
        setupLetterIndex();
    }
    /**
     * Looks up the remark by user id and sets it only when one exists; a missing id leaves
     * contactBean as it was.
     */
    static void applyExtra(Map<String,String> map, UserInfo contactBean) {
        String s = map.get(contactBean.getUserID());
        if (s!=null){
            contactBean.setEx(s);
        }
    }

    //构造索引
    private void setupLetterIndex() {
        // Keys keep the order of allContacts so that onItemClick can index allContacts by the
        // tapped position.
        List<String> keys = new ArrayList<>(); //key 即是首字母
        for (MyContactGroup group : allContacts) {
            keys.add(group.getLetter());
        }
        litterIndexAdapter.setData(keys);
    }

    private void scrollToPosition(int n) { // 滚动到 n (底部参考置顶)
        // Returns early when the contact list has no layout manager, since there is nothing to
        // scroll.
        LinearLayoutManager layoutManager = (LinearLayoutManager) rv_contact_friend_contact.getLayoutManager();
        if (layoutManager == null)
            return;
        // Offset 0 places item n at the top edge of the contact list.
        layoutManager.scrollToPositionWithOffset(n, 0);
    }


    @Override
    public void onResume() {
        super.onResume();
        // autoRefresh calls onRefresh through the listener set in initView, so the list is
        // reloaded every time the fragment becomes visible.
        rl_contact_friend_refresh.autoRefresh();
    }

    /**
     * Static entry point that forwards to the private instance method for code holding a fragment
     * reference.
     */
    static void openContactInfo(FriendFragment fragment, UserInfo contactBean) {
        fragment.openContactInfo(contactBean);
    }

    private void openContactInfo(UserInfo contactBean) {
        LogUtil.e(LogUtil.IM, "contactBean:" + GsonUtils.toJson(contactBean));
        // Only the user id is passed on; ContactInfoActivity receives no other UserInfo fields,
        // including ex.
        ContactInfoActivity.start(getContext(), contactBean.getUserID());
    }
}
