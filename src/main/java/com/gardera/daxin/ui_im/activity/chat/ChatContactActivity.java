/*
 * A contact picker that lists the user's friends by letter and passes the chosen friend back as a
 * "sendContact" EventBus message. initData takes the friend list from the IM SDK and overlays ex
 * strings from the server's friend records. showContacts then groups the result and keeps it in
 * allContactsWithStatus, which search filtering and search reset both read. Those paths rebuild
 * letterPositionMap and allLetters, which the side bar uses to scroll. Clicks go through a lazily
 * built AOP join point into the real click body. Selection for chat type 1 first fetches the
 * target user and asks for confirmation in a dialog.
 */
package com.gardera.daxin.ui_im.activity.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.GsonUtils;
import com.flyjingfish.android_aop_annotation.AndroidAopJoinPoint;
import com.flyjingfish.android_aop_annotation.aop_anno.AopKeep;
import com.flyjingfish.android_aop_core.annotations.SingleClick;
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.hjq.bar.TitleBar;
import com.hjq.base.BaseDialog;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallbackProxy;
import com.hjq.http.listener.OnHttpListener;
import com.hjq.http.request.PostRequest;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppActivity;
import com.gardera.daxin.http.api_im.GetUserApi;
import com.gardera.daxin.http.api_im.MyFriendsApi;
import com.gardera.daxin.http.model.HttpData;
import com.gardera.daxin.ui_im.adapter.ChatContactAdapter;
import com.gardera.daxin.ui_im.bean.MessageEvent;
import com.gardera.daxin.ui_im.bean.contact.MyContactBean;
import com.gardera.daxin.ui_im.bean.contact.MyContactGroup;
import com.gardera.daxin.ui_im.dialog.SendContactDialog;
import com.gardera.daxin.ui_im.entity.EX;
import com.gardera.daxin.ui_im.listener.SafeCallback;
import com.gardera.daxin.ui_im.logic.ContactLogic;
import com.gardera.daxin.utils.LogUtil;
import com.gardera.daxin.widget.SideBar;

import io.openim.android.sdk.OpenIMClient;
import io.openim.android.sdk.models.UserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Registers itself with the adapter so a tapped friend comes back through onSelectionChanged.
 */
public final class ChatContactActivity extends AppActivity implements ChatContactAdapter.OnSelectionChangeListener {
    /**
     * These keys are written by start and read back with getString and getInt in
     * onSelectionChanged, so both sides must use the same names.
     */
    private final static String INTENT_KEY_AVATAR = "avatar";
    private final static String INTENT_KEY_NAME = "name";
    private final static String INTENT_KEY_USERID = "userId";
    private final static String INTENT_KEY_CHAT_TYPE = "chatType";

    private ImageView iv_chat_contact_back;
    private RecyclerView mFriends;
    private EditText et_search;
    private ChatContactAdapter mAdapter;
    private List<Integer> invitedUserIDs = new ArrayList<>();
    private List<MyContactGroup> allContactsWithStatus;// 保存从服务器返回的完整联系人列表

    private LinearLayoutManager layoutManager;
    private SideBar side_bar;
    private List<MyContactGroup> currentDisplayContacts; // 当前显示的联系人列表
    /**
     * Maps a section letter, with "#" for a blank letter, to the adapter position of that group's
     * first row. calculateLetterPositions rebuilds it for whichever list is on screen.
     */
    private Map<String, Integer> letterPositionMap = new HashMap<>();
    /**
     * Holds the same letters in display order without duplicates, so findNearestLetter can walk
     * them.
     */
    private List<String> allLetters = new ArrayList<>();
    private boolean isSideBarTouching = false;
    /**
     * Bound to the main looper, so the debounced filter runs on the UI thread and can touch the
     * adapter.
     */
    private Handler filterHandler = new Handler(Looper.getMainLooper());
    /**
     * The pending debounced search, kept so the next keystroke or an emptied field can cancel it.
     */
    private Runnable filterRunnable;
    private boolean isFilter = false; // 标记正在执行搜索过滤
    private boolean isProcessingFilter = false; // 添加过滤过程标志
    // 点击事件经AOP切面分发时使用的连接点，延迟创建
    private volatile AndroidAopJoinPoint onClickJoinPoint;

    //初始化页面
    public static void start(Context context, String avatar, String name, String userId, int chatType) {
        // A chatType of 1 makes selection look up userId on the server, so userId must then parse
        // as an int.
        Intent intent = new Intent(context, ChatContactActivity.class);
        intent.putExtra(INTENT_KEY_AVATAR, avatar);
        intent.putExtra(INTENT_KEY_NAME, name);
        intent.putExtra(INTENT_KEY_USERID, userId);
        intent.putExtra(INTENT_KEY_CHAT_TYPE, chatType);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_chat_contact;
    }

    @Override
    public void initData() {
        // Friends come from the IM SDK first. The server's records only add ex strings onto those
        // UserInfo objects before display.
        OpenIMClient.getInstance().friendshipManager.getFriendList(new SafeCallback<List<UserInfo>>(this) {
            @Override
            public void onSuccessSafe(List<UserInfo> data) {
                // With no friends, showContacts is never called, so neither the adapter nor the
                // side bar is set up and the server is not asked.
                if (data.isEmpty()){
                    return;
                }
                // Page 1 with a size of 10000 requests all records in one call, so no paging
                // follows.
                PostRequest getApi = EasyHttp.post(ChatContactActivity.this)
                        .api(new MyFriendsApi()
                                .setPageNum(1)
                                .setPageSize(10000));
                getApi.request(new OnHttpListener<HttpData<MyFriendsApi.Bean>>() {

                    @Override
                    public void onHttpFail(Throwable e) {
                        e.printStackTrace();
                        // Without the server records the friends still show, with the Ex they hold.
                        showContacts(data);
                    }

                    @RequiresApi
                    @Override
                    public void onHttpSuccess(HttpData<MyFriendsApi.Bean> result) {
                        // Only code 200 with non-null data and at least one record reaches
                        // showContacts; any other result leaves the screen without contacts.
                        if (result.getCode() == 200) {
                            if (result.getData() == null) {
                                return;
                            }
                            List<MyFriendsApi.Bean.FriendInfo> records = result.getData().getRecords();
                            if (records.isEmpty()) {
                                return;
                            }

                            // A later record with the same friend id replaces an earlier one, and
                            // a null ex is stored as no value.
                            Map<String, String> mapping = new HashMap<>();
                            records.forEach(record -> mapping.put(record.getFriend_user_id(), record.getEx()));

                            // Example: records {u1:"{...}"} and friends u1 and u2. u1's ex is
                            // replaced by the record's string, and u2 keeps the ex the SDK gave
                            // it.
                            data.forEach(userInfo -> {
                                // 查找匹配的记录
                                String userId = mapping.get(userInfo.getUserID());
                                if (userId != null) {
                                    // 合并数据
                                    userInfo.setEx(userId);
                                }
                            });

                            showContacts(data);
                        }
                    }
                });
            }

            // An SDK error is ignored, so the list simply stays empty.
            @Override
            public void onErrorSafe(int errorCode, String errorMsg) {

            }
        },false);
    }

    /** Groups the friends by letter and shows them with their side bar. */
    private void showContacts(List<UserInfo> data) {
        // This grouped list becomes the source that filtering and clearing the search both start
        // from.
        allContactsWithStatus = ContactLogic.ContactsGroup(data);
        LogUtil.e(LogUtil.IM, "allGroups:" + GsonUtils.toJson(allContactsWithStatus));
        mAdapter.setData(allContactsWithStatus);
        calculateLetterPositions(allContactsWithStatus);
        // Runs after setData so the height pass counts the new item total.
        setRecyclerViewHeight();
        setupSideBar();
    }

    @Override
    public void initView() {
        iv_chat_contact_back = findViewById(R.id.iv_chat_contact_back);
        mFriends = findViewById(R.id.rv_my_friends);
        et_search = findViewById(R.id.et_search);
        side_bar = findViewById(R.id.side_bar);
        // Registration is undone in onDestroy. updateStatus is the subscriber method that lets
        // this class register.
        EventBus.getDefault().register(this);
        // Routes the back arrow to onClick, which ends the screen.
        setOnClickListener(R.id.iv_chat_contact_back);
        // 设置recyclerView布局管理器
        layoutManager = new LinearLayoutManager(this);
        mFriends.setLayoutManager(layoutManager);
        // Size is not fixed, because setRecyclerViewHeight changes the list's height by hand after
        // each load.
        mFriends.setHasFixedSize(false);

        mAdapter = new ChatContactAdapter(getContext());
        mAdapter.setOnSelectionChangeListener(this);
        mFriends.setAdapter(mAdapter);

        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Non-empty text is debounced. Example: typing "a" then "ab" within 300 ms cancels
                // the "a" run, so only "ab" is filtered, 300 ms after the last key. Empty text
                // cancels any pending run and restores the full list at once.
                if (s.length()>0) {
                    // 延迟300ms执行，避免输入过快
                    if (filterRunnable != null) {
                        filterHandler.removeCallbacks(filterRunnable);
                    }
                    filterRunnable = new Runnable() {
                        @Override
                        public void run() {
                            filterContacts(s.toString());
                        }
                    };
                    filterHandler.postDelayed(filterRunnable, 300);
                }else {
                    if (filterRunnable != null) {
                        filterHandler.removeCallbacks(filterRunnable);
                    }
                    showAllContacts();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Keeps members whose nickname contains key, case-sensitively. Groups left with no match are
     * dropped, and surviving groups keep their letter and get a new member list. With no loaded
     * contacts, the screen shows an empty list and hides the side bar.
     */
    private void filterContacts(String key) {
        if(allContactsWithStatus==null ||allContactsWithStatus.isEmpty()){
            currentDisplayContacts = new ArrayList<>();
            mAdapter.setData(currentDisplayContacts);
            side_bar.setVisibility(View.GONE);
            return;
        }
        List<MyContactGroup> filterlist = new ArrayList<>();
        for (MyContactGroup group:allContactsWithStatus){
            List<MyContactBean> matchedMembers = new ArrayList<>();
            for (MyContactBean bean:group.getMembers()){
                if (bean.getContacts().getNickname().contains(key)){
                    matchedMembers.add(bean);
                }
            }
            if (!matchedMembers.isEmpty()){
                MyContactGroup filterGroup = new MyContactGroup();
                filterGroup.setLetter(group.getLetter());
                filterGroup.setMembers(matchedMembers);
                filterlist.add(filterGroup);
            }
        }
        // 按字母排序，没有字母的按 "#" 处理
        Collections.sort(filterlist, (first, second) ->
                (first.getLetter() != null ? first.getLetter() : "#")
                        .compareTo(second.getLetter() != null ? second.getLetter() : "#"));
        currentDisplayContacts = filterlist;

        // Positions are recomputed so side-bar jumps land on rows of the filtered list, not the
        // full one.
        mAdapter.setData(currentDisplayContacts);
        calculateLetterPositions(currentDisplayContacts);
        setupSideBar();
        filterlist.size();
    }

    /**
     * Restores the unfiltered view from allContactsWithStatus. An empty or missing source gives an
     * empty list and a hidden side bar.
     */
    private void showAllContacts() {
        if (allContactsWithStatus == null || allContactsWithStatus.isEmpty()) {
            currentDisplayContacts = new ArrayList<>();
            mAdapter.setData(currentDisplayContacts);
            side_bar.setVisibility(View.GONE);
            return;
        }

        // The copy gives the adapter its own list, separate from the list kept in
        // allContactsWithStatus.
        currentDisplayContacts = deepCopyContacts(allContactsWithStatus);
        mAdapter.setData(currentDisplayContacts);

        // 重新计算字母位置
        calculateLetterPositions(currentDisplayContacts);

        // 重新设置侧边栏
        setupSideBar();

        // 滚动到顶部
        if (mFriends != null && layoutManager != null && !currentDisplayContacts.isEmpty()) {
            mFriends.scrollToPosition(0);
        }

        int dataCount = currentDisplayContacts.size();
    }

    /**
     * 设置侧边栏字母监听
     */
    private void setupSideBar() {
        // The old listener is cleared before the new one is attached. Both dragging over a letter
        // and releasing on it scroll the same way.
        side_bar.setOnLetterChangeListener(null);
        side_bar.setOnLetterChangeListener(new SideBar.OnLetterChangeListener() {
            @Override
            public void onLetterChange(String letter) {
                scrollToLetter(letter);
            }

            @Override
            public void onLetterSelected(String letter) {
                scrollToLetter(letter);
            }
        });
    }

    /**
     * 滚动到指定字母位置
     */
    private void scrollToLetter(String letter) {

        // Null or empty letters are ignored.
        if (letter == null || letter.isEmpty()) {
            return;
        }
        // 在Map中查找字母对应的位置
        Integer position = letterPositionMap.get(letter);
        if (position != null) {
            layoutManager.scrollToPositionWithOffset(position, 0);
        } else {
            // 如果没有找到精确匹配，尝试找到最接近的字母
            String nearestLetter = findNearestLetter(letter);
            if (nearestLetter != null) {
                Integer nearestPosition = letterPositionMap.get(nearestLetter);
                if (nearestPosition != null) {
                    // 滚动到最接近字母的位置
                    layoutManager.scrollToPositionWithOffset(nearestPosition, 0);
                }
            }
        }
    }

    /**
     * 查找最接近的字母
     */
    private String findNearestLetter(String targetLetter) {
        // Example: with allLetters [A, C, F], target "D" gives "F", target "G" falls through to
        // the last letter "F", and target "#" gives "#" if present, else the last letter. For
        // other targets the first letter in display order that compares equal or greater, ignoring
        // case, wins.
        if (allLetters == null || allLetters.isEmpty()) {
            return null;
        }

        // 特殊处理 "#"
        if ("#".equals(targetLetter)) {
            // 查找最后一个 "#" 位置
            for (int i = allLetters.size() - 1; i >= 0; i--) {
                String letter = allLetters.get(i);
                if ("#".equals(letter)) {
                    return letter;
                }
            }
            // 如果没有找到 "#"，返回最后一个字母
            return allLetters.get(allLetters.size() - 1);
        }

        // 查找比目标字母大的第一个字母
        for (String letter : allLetters) {
            if (letter.compareToIgnoreCase(targetLetter) >= 0) {
                return letter;
            }
        }

        // 如果没有找到更大的字母，返回最后一个字母
        return allLetters.get(allLetters.size() - 1);
    }


    /**
     * 计算每个字母在列表中的位置
     */
    private void calculateLetterPositions(List<MyContactGroup> groups) {
        if (groups != null) {
            int totalPositions = groups.size();
        }

        // Both structures are cleared first so letters from the previous list cannot survive into
        // the new one.
        letterPositionMap.clear();
        allLetters.clear();

        if (groups == null || groups.isEmpty()) {
            return;
        }

        int currentPosition = 0;

        // Each group takes one header row plus its members. Example: A with 2 members and B with 3
        // map A to 0 and B to 3.
        for (MyContactGroup group : groups) {
            String letter = group.getLetter();
            if (TextUtils.isEmpty(letter)) {
                letter = "#";
            }

            // 记录当前字母组第一个元素的位置
            if (!letterPositionMap.containsKey(letter)) {
                letterPositionMap.put(letter, currentPosition);
                allLetters.add(letter);
            }

            // 更新位置：每个组长度 = 1（分组项）+ 成员数量
            currentPosition++; // 分组项本身

            // 加上组内成员数量
            if (group.getMembers() != null) {
                currentPosition += group.getMembers().size();
            }
        }

        int totalLetters = allLetters.size();
    }


    /**
     * A null input gives an empty list. A Gson round trip builds new group and member objects. The
     * anonymous TypeToken subclass captures List<MyContactGroup> so Gson knows the element type.
     */
    private List<MyContactGroup> deepCopyContacts(List<MyContactGroup> original) {
        if (original == null) {
            return new ArrayList<>();
        }

        try {
            // 尝试使用Gson的深拷贝
            Gson gson = new Gson();
            String json = gson.toJson(original);
            return gson.fromJson(json, new TypeToken<List<MyContactGroup>>() {
            }.getType());
        } catch (Exception e) {
            // On failure the fallback is a new list that still shares its group objects with the
            // original.
            e.printStackTrace();
            // 如果深拷贝失败，使用浅拷贝
            List<MyContactGroup> copy = new ArrayList<>();
            copy.addAll(original);
            return copy;
        }
    }

    /**
     * Posting defers the measurement until the view has been laid out, so visible rows report real
     * heights. The resulting height is never below 500dp, and any exception sets 500dp.
     */
    private void setRecyclerViewHeight() {
        if (mAdapter == null) {
            return;
        }
        mFriends.post(() -> {
            try {
                int totalHeight = calculateRecyclerViewHeight();
                // 限制最小高度
                totalHeight = Math.max(totalHeight, dpToPx(500));// 最小高度 500dp
                // 应用高度
                ViewGroup.LayoutParams params = mFriends.getLayoutParams();
                params.height = totalHeight;
                mFriends.setLayoutParams(params);
            } catch (Exception e) {
                e.getMessage();
                // 出错时设置一个默认高度
                ViewGroup.LayoutParams params = mFriends.getLayoutParams();
                params.height = dpToPx(500);
                mFriends.setLayoutParams(params);
            }
        });
    }

    /**
     * Adds the height of every laid-out row and 72dp for each position with no view yet. Example:
     * 20 rows with none laid out give 1440dp, while 5 rows give 360dp, which is raised to 500dp.
     */
    private int calculateRecyclerViewHeight() {
        if (mAdapter == null) {
            return 0;
        }

        int totalHeight = 0;

        // 遍历已有的子View
        RecyclerView.Adapter adapter = mFriends.getAdapter();
        // Reads the manager back from the view, which is the same object initView stored in the
        // field.
        RecyclerView.LayoutManager layoutManager = mFriends.getLayoutManager();

        if (adapter != null && layoutManager != null) {
            for (int i = 0; i < adapter.getItemCount(); i++) {
                View view = layoutManager.findViewByPosition(i);
                if (view != null) {
                    totalHeight += view.getHeight();
                } else {
                    // 如果View还没创建，使用预估高度
                    totalHeight += dpToPx(72);
                }
            }
        }

        // 确保有最小高度
        return Math.max(totalHeight, dpToPx(500));
    }

    /**
     * Unregisters from EventBus, cancels any pending search run, and detaches the adapter from the
     * list.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

        if (filterHandler != null) {
            if (filterRunnable != null) {
                filterHandler.removeCallbacks(filterRunnable);
            }
            filterHandler = null;
        }

        if (mFriends != null) {
            mFriends.setAdapter(null);
        }
    }

    /**
     * Title bar callbacks do nothing here; the back arrow is handled by onClick instead.
     */
    @Override
    public void onRightClick(TitleBar titleBar) {

    }

    @Override
    public void onTitleClick(TitleBar titleBar) {

    }

    /**
     * The join point is built once under double-checked locking, and the volatile field makes the
     * finished object visible to later calls. It names
     * onClick$$134b5c3d32ec082679fc1dc9b5361b47$$AndroidAOP with a View parameter, so that body
     * method must keep this name and signature for the invoker class to reach it.
     */
    @AopKeep(keepName = "onClick")
    @SingleClick(1000L)
    @Override
    public void onClick(View v) {
        if (onClickJoinPoint == null) {
            synchronized (this) {
                if (onClickJoinPoint == null) {
                    AndroidAopJoinPoint joinPoint = new AndroidAopJoinPoint("com_gardera_daxin_ui_im_activity_chat_ChatContactActivity$Invoke328e636a2801d6246648cf92f3359a7d",
                            ChatContactActivity.class, "onClick",
                            "onClick$$134b5c3d32ec082679fc1dc9b5361b47$$AndroidAOP", this);
                    joinPoint.k = new String[0];
                    joinPoint.c_3 = new Class[]{View.class};
                    joinPoint.e = new String[]{"view"};
                    joinPoint.d = void.class;
                    joinPoint.c(new ChatContactActivity$Invoke328e636a2801d6246648cf92f3359a7d());
                    onClickJoinPoint = joinPoint;
                }
            }
        }
        // Each click is handed on with the clicked view as the single argument.
        onClickJoinPoint.b(new Object[]{v});
    }

    @AopKeep(keepName = "onClick$$134b5c3d32ec082679fc1dc9b5361b47$$AndroidAOP")
    public final void onClick$$134b5c3d32ec082679fc1dc9b5361b47$$AndroidAOP(View v) {
        int viewId = v.getId();
        if (viewId == R.id.iv_chat_contact_back) {
            finish();
        }
    }

    //成员被选中
    @Override
    public void onSelectionChanged(UserInfo member, boolean isOnline) {

        int toUserVip = 0;
        int toUserOriginalVip = 0;
        if (!TextUtils.isEmpty(member.getEx())) {
            EX ex = GsonUtils.fromJson(member.getEx(), EX.class);
            if (!isOnline){
                toUserVip = ex.getVip();
                toUserOriginalVip = ex.getOriginalVip();
            }
        }
        if (getInt(INTENT_KEY_CHAT_TYPE) == 1) {
            // Final copies are needed because the outer locals are reassigned, and the anonymous
            // callback can only capture effectively final values.
            int finalToUserVip = toUserVip;
            int finalToUserOriginalVip = toUserOriginalVip;
            PostRequest getApi = EasyHttp.post(this)
                    .api(new GetUserApi()
                            .setUserID(Integer.parseInt(getString(INTENT_KEY_USERID))));
            getApi.request(new HttpCallbackProxy<HttpData<GetUserApi.Bean>>(this) {

                @Override
                public void onHttpFail(Throwable e) {
                    super.onHttpFail(e);
                    e.printStackTrace();
                    toast(getString(R.string.s_contact_info_user_fail));
                }

                @Override
                public void onHttpSuccess(@NonNull HttpData<GetUserApi.Bean> result) {
                    if (result.getCode() == 200) {
                        if (result.getData() == null) {
                            toast(getString(R.string.s_contact_info_user_fail));
                            return;
                        }
                        LogUtil.e("ContactInfo", "获得用户信息：" + GsonUtils.toJson(result.getData()));
                        GetUserApi.Bean bean = result.getData();

                        // These locals hold the fetched user's VIP values and default to 0 when
                        // that user has no ex. They go to setToUserVip, while the member's values
                        // go to setVip.
                        int toUserVip = 0;
                        int toUserOriginalVip = 0;
                        if (bean.getEx() != null) {
                            toUserVip = bean.getEx().getVip();
                            toUserOriginalVip = bean.getEx().getOriginalVip();
                        }
                        //获取用户成功，弹出发送弹窗
                        new SendContactDialog.Builder(ChatContactActivity.this)
                                .setToUserName(getString(INTENT_KEY_NAME))
                                .setToUserAvatarUrl(getString(INTENT_KEY_AVATAR))
                                .setSendName(member.getNickname())
                                .setSendAvatarUrl(member.getFaceURL())
                                .setToUserVip(toUserVip,toUserOriginalVip,isOnline)
                                .setVip(finalToUserVip, finalToUserOriginalVip,isOnline)
                                .setListener(new SendContactDialog.OnListener() {
                                    @Override
                                    public void onCancel(BaseDialog dialog) {
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void onCompleted(BaseDialog dialog) {
                                        dialog.dismiss();
                                        // Only the face URL, nickname, user id and ex are copied
                                        // into a new UserInfo, and that copy is the JSON posted
                                        // under "sendContact".
                                        UserInfo userInfo = new UserInfo();
                                        userInfo.setFaceURL(member.getFaceURL());
                                        userInfo.setNickname(member.getNickname());
                                        userInfo.setUserID(member.getUserID());
                                        userInfo.setEx(member.getEx());
                                        EventBus.getDefault().post(new MessageEvent<>("sendContact", GsonUtils.toJson(userInfo)));
                                        finish();
                                    }
                                })
                                .show();
                        return;
                    }
                    // A code other than 200 gets the same failure toast as a null body.
                    toast(getString(R.string.s_contact_info_user_fail));
                }
            });
            return;
        }

        // Non-lookup path: the same four-field copy is posted at once and the screen closes.
        UserInfo userInfo = new UserInfo();
        userInfo.setFaceURL(member.getFaceURL());
        userInfo.setNickname(member.getNickname());
        userInfo.setUserID(member.getUserID());
        userInfo.setEx(member.getEx());
        EventBus.getDefault().post(new MessageEvent<>("sendContact", GsonUtils.toJson(userInfo)));
        finish();

    }

    /**
     * An empty subscriber; events it receives change nothing.
     */
    @Subscribe
    public void updateStatus(MessageEvent content) {
    }
}
