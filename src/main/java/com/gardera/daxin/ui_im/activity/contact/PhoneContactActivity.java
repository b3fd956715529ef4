/*
 * Shows the phone's address book as letter-grouped lists, in two views: all contacts, and contacts
 * whose number is not in the server's registration reply. Once READ_CONTACTS is fully granted,
 * contacts are read on a worker thread and their numbers are posted to PhoneContactApi.
 * processContactsWithRegistration then tags each member and builds two sorted complete lists. Each
 * list reaches its RecyclerView in batches of 20 groups: the first batch is requested after
 * processing, later ones by scrolling near the end, and one isLoadingMore flag is shared by both
 * lists. The checkbox picks which list, side bar letters and scroll listener are active, and the
 * side bar jumps to row positions counted over the groups loaded so far.
 */
package com.gardera.daxin.ui_im.activity.contact;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.GsonUtils;
import com.flyjingfish.android_aop_annotation.AndroidAopJoinPoint;
import com.flyjingfish.android_aop_annotation.aop_anno.AopKeep;
import com.flyjingfish.android_aop_core.annotations.SingleClick;
import com.hjq.bar.TitleBar;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallbackProxy;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppActivity;
import com.gardera.daxin.app.AppApplication;
import com.gardera.daxin.http.api_im.PhoneContactApi;
import com.gardera.daxin.http.model.HttpData;
import com.gardera.daxin.other.PermissionInterceptor;
import com.gardera.daxin.ui_im.adapter.contact.PhoneContactAdapter;
import com.gardera.daxin.ui_im.bean.contact.MyContactBean;
import com.gardera.daxin.ui_im.bean.contact.MyContactGroup;
import com.gardera.daxin.ui_im.entity.EX;
import com.gardera.daxin.ui_im.logic.ContactLogic;
import com.gardera.daxin.ui_im.logic.LoginLogic;
import com.gardera.daxin.utils.ContactQueryUtils;
import com.gardera.daxin.utils.LogUtil;
import com.gardera.daxin.utils.PinyinUtils;
import com.gardera.daxin.widget.SideBar;

import io.openim.android.sdk.models.UserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PhoneContactActivity extends AppActivity {

    /**
     * View references, all filled once in initView before the other methods use them.
     */
    private TitleBar tb_phone_contact_titleBar;
    private ImageView iv_phone_contact_back;
    private TextView tv_phone_contact_titleName;
    private CheckBox cb_phone_contact_select;
    private RecyclerView rv_all_contacts;
    private RecyclerView rv_unregistered_contacts;
    private SideBar side_bar;
    private TextView tv_loading_more;

    // 点击事件的 AOP 连接点，首次点击时创建
    private volatile AndroidAopJoinPoint onClickJoinPoint;

    // 适配器
    private PhoneContactAdapter allContactsAdapter;
    private PhoneContactAdapter unregisteredContactsAdapter;

    // 布局管理器
    private LinearLayoutManager allContactsLayoutManager;
    private LinearLayoutManager unregisteredContactsLayoutManager;

    // 数据列表
    private List<MyContactGroup> allCompleteGroups = new ArrayList<>();
    /**
     * Complete lists hold every sorted group after processing; the unregistered one only has
     * letters that still have at least one unregistered member.
     */
    private List<MyContactGroup> unregisteredCompleteGroups = new ArrayList<>();
    /**
     * Paged lists hold what has been handed to each adapter so far: the first groups of the
     * matching complete list, grown one batch at a time.
     */
    private List<MyContactGroup> allPagedGroups = new ArrayList<>();
    private List<MyContactGroup> unregisteredPagedGroups = new ArrayList<>();

    // 分页相关
    private int batchSize = 20; // 分组级别分批大小
    /**
     * Batch counters count finished batches; with batchSize 20, batch 2 covers groups 40 to 59 of
     * the complete list.
     */
    private int currentAllBatch = 0;
    private int currentUnregisteredBatch = 0;
    /**
     * One flag guards both lists, so a batch in flight for one list blocks loading for the other
     * until it finishes.
     */
    private boolean isLoadingMore = false;
    /**
     * Cleared when a batch reaches the end of its complete list, and set from emptiness in
     * resetBatchLoading.
     */
    private boolean hasMoreAllData = true;
    private boolean hasMoreUnregisteredData = true;

    // 滚动监听器
    private RecyclerView.OnScrollListener allContactsScrollListener;
    private RecyclerView.OnScrollListener unregisteredContactsScrollListener;

    // 线程管理
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    // 索引映射缓存
    private Map<String, Integer> allContactsLetterMap = new HashMap<>();
    /**
     * The letter maps give each letter's first adapter row, and the letter lists are the sorted
     * letters fed to the side bar; buildLetterIndex rebuilds both from the paged lists after each
     * batch.
     */
    private Map<String, Integer> unregisteredContactsLetterMap = new HashMap<>();
    private List<String> allContactsLetters = new ArrayList<>();
    private List<String> unregisteredContactsLetters = new ArrayList<>();

    /**
     * Launches with a plain intent and no extras; all data is loaded later by initData.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, PhoneContactActivity.class);
        context.startActivity(intent);
    }

    /**
     * Shows a contact list without any registration lookup: every contact counts as unregistered.
     */
    public static void applyContactList(PhoneContactActivity activity, List<MyContactGroup> contactsGroup) {
        // The dialog is hidden here because this path has no network reply that would hide it.
        activity.hideLoadingDialog();
        activity.processContactsWithRegistration(contactsGroup, null);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_phone_contact;
    }

    /**
     * Drives which RecyclerView is visible, which list the side bar shows and scrolls, which
     * scroll listener loads more, and which list loadFirstBatch fills.
     */
    private boolean showUnregisteredOnly = false; // 是否只显示未注册通讯录


    @Override
    public void initView() {
        // Views are bound first because the adapters, listeners and optimizeRecyclerView below all
        // use them.
        tb_phone_contact_titleBar = findViewById(R.id.tb_phone_contact_titleBar);
        iv_phone_contact_back = findViewById(R.id.iv_phone_contact_back);
        tv_phone_contact_titleName = findViewById(R.id.tv_phone_contact_titleName);
        cb_phone_contact_select = findViewById(R.id.cb_phone_contact_select);
        tv_loading_more = findViewById(R.id.tv_loading_more);
        rv_all_contacts = findViewById(R.id.rv_all_contacts);
        rv_unregistered_contacts = findViewById(R.id.rv_unregistered_contacts);
        side_bar = findViewById(R.id.side_bar);

        // 初始化适配器
        allContactsAdapter = new PhoneContactAdapter(this);
        unregisteredContactsAdapter = new PhoneContactAdapter(this);

        // Both adapters react to a selection the same way: the passed UserInfo is ignored and the
        // QR code screen opens for the logged-in user's ID.
        allContactsAdapter.setOnSelectionChangeListener(new PhoneContactAdapter.OnSelectionChangeListener() {
            @Override
            public void onSelectionChanged(UserInfo selectedCount) {
                ContactQrcodeActivity.start(PhoneContactActivity.this, LoginLogic.getUserID());
            }
        });
        unregisteredContactsAdapter.setOnSelectionChangeListener(new PhoneContactAdapter.OnSelectionChangeListener() {
            @Override
            public void onSelectionChanged(UserInfo selectedCount) {
                ContactQrcodeActivity.start(PhoneContactActivity.this, LoginLogic.getUserID());
            }
        });


        // 初始化布局管理器
        allContactsLayoutManager = new LinearLayoutManager(this);
        unregisteredContactsLayoutManager = new LinearLayoutManager(this);

        // Back icon clicks arrive in onClick, which routes through the join point to the renamed
        // handler that finishes the activity.
        setOnClickListener(R.id.iv_phone_contact_back);

        // 设置复选框监听
        cb_phone_contact_select.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The mode is stored first, since switchContactList and everything it calls read
            // showUnregisteredOnly.
            showUnregisteredOnly = isChecked;
            switchContactList();
        });

        // 设置RecyclerView
        rv_all_contacts.setLayoutManager(allContactsLayoutManager);
        rv_all_contacts.setAdapter(allContactsAdapter);
        rv_all_contacts.setItemAnimator(null); // 禁用动画

        rv_unregistered_contacts.setLayoutManager(unregisteredContactsLayoutManager);
        rv_unregistered_contacts.setAdapter(unregisteredContactsAdapter);
        rv_unregistered_contacts.setItemAnimator(null);

        // 设置滚动监听
        setupScrollListeners();
        setupSideBarListener();

        // 优化RecyclerView滚动性能
        optimizeRecyclerView(rv_all_contacts);
        optimizeRecyclerView(rv_unregistered_contacts);
    }

    @Override
    public void initData() {
        // The dialog stays up until a refusal, an empty number list, a server reply, a request
        // failure or a read error hides it.
        showLoadingDialog();

        // READ_CONTACTS is requested through PermissionInterceptor; reading starts only after a
        // full grant.
        XXPermissions.with(this)
                .permission(Permission.READ_CONTACTS)
                .interceptor(new PermissionInterceptor())
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(@NonNull List<String> permissions, boolean allGranted) {
                        // A partial grant only closes the dialog; only a full grant starts the
                        // worker thread that reads contacts.
                        if (!allGranted) {
                            hideLoadingDialog();
                            return;
                        }
                        // 在子线程获取联系人数据
                        new Thread(() -> loadContactsInBackground()).start();
                    }

                    @Override
                    public void onDenied(@NonNull List<String> permissions, boolean doNotAskAgain) {
                        // Refusal shows the same failure toast used when reading contacts throws.
                        hideLoadingDialog();
                        toast(getString(R.string.s_contact_phone_contact_fail));
                    }

                    /**
                     * 在子线程加载联系人数据
                     */
                    private void loadContactsInBackground() {
                        try {
                            // 获取手机联系人数据
                            List<MyContactGroup> contactsGroup = ContactLogic.ContactsGroup(ContactQueryUtils.getAllContacts(AppApplication.getInstance()));
                            LogUtil.e(LogUtil.IM, "获取到联系人分组数: " + contactsGroup.size());

                            // 提取手机号用于查询注册状态
                            List<String> phoneNumbers = new ArrayList<>();
                            // Numbers come from each member's remark field; empty ones are skipped
                            // and duplicates are kept, so two contacts sharing one number send it
                            // twice.
                            for (MyContactGroup group : contactsGroup) {
                                for (MyContactBean bean : group.getMembers()) {
                                    String phone = bean.getContacts().getRemark();
                                    if (!TextUtils.isEmpty(phone)) {
                                        phoneNumbers.add(phone);
                                    }
                                }
                            }
                            LogUtil.e(LogUtil.IM, "提取到手机号数量: " + phoneNumbers.size());

                            // With no numbers to look up, the groups are shown directly and every
                            // contact counts as unregistered.
                            if (phoneNumbers.isEmpty()) {
                                runOnUiThread(() -> applyContactList(PhoneContactActivity.this, contactsGroup));
                                return;
                            }

                            // 在主线程发起注册状态查询，使用 HttpData 包装返回结果
                            runOnUiThread(() -> {
                                // The request is started from the main thread and sends the whole
                                // number list in one call.
                                EasyHttp.post(PhoneContactActivity.this)
                                        .api(new PhoneContactApi().setPhoneArr(phoneNumbers))
                                        .request(new HttpCallbackProxy<HttpData<List<PhoneContactApi.Bean>>>(PhoneContactActivity.this) {
                                            @Override
                                            public void onHttpSuccess(HttpData<List<PhoneContactApi.Bean>> result) {
                                                hideLoadingDialog();

                                                // Only code 200 with a non-null list counts as a
                                                // lookup; any other reply falls back to treating
                                                // everyone as unregistered.
                                                if (result.getCode() == 200 && result.getData() != null) {
                                                    LogUtil.e("phoneContactTag", "获取到注册信息数量: " + result.getData().size());
                                                    // 在主线程处理联系人数据
                                                    processRegisteredContacts(contactsGroup, result);
                                                } else {
                                                    // 请求成功但业务失败，使用原始通讯录数据
                                                    processContactsWithRegistration(contactsGroup, null);
                                                }

                                            }

                                            /**
                                             * 按注册信息处理联系人数据
                                             * */
                                            private void processRegisteredContacts(List<MyContactGroup> contactsGroup, HttpData<List<PhoneContactApi.Bean>> result){
                                                processContactsWithRegistration(contactsGroup, result.getData());
                                            }

                                            @Override
                                            public void onHttpFail(Throwable throwable) {
                                                // The superclass handler runs before the fallback
                                                // that shows the raw contacts as all unregistered.
                                                super.onHttpFail(throwable);
                                                hideLoadingDialog();
                                                // 请求失败，使用原始通讯录数据
                                                processContactsWithRegistration(contactsGroup, null);
                                            }
                                        });
                            });

                        } catch (Exception e) {
                            // Any exception while reading or grouping contacts ends with the
                            // failure toast on the UI thread, and the lists stay empty.
                            LogUtil.e(LogUtil.IM, "获取联系人数据异常: " + e.getMessage());
                            runOnUiThread(() -> {
                                showPermissionFailure();
                            });
                        }
                    }

                    private void showPermissionFailure() {
                        hideLoadingDialog();
                        toast(getString(R.string.s_contact_phone_contact_fail));
                    }
                });
    }


    /**
     * Rebuilds both complete lists, tags each contact with its registration state, sorts, then
     * restarts paging. A null registerList marks every contact unregistered. It runs on the main
     * thread, and the first batch is requested from the main thread.
     */
    private void processContactsWithRegistration(List<MyContactGroup> contactsGroup, List<PhoneContactApi.Bean> registerList) {
        LogUtil.e("DataProcess", "开始处理联系人数据，总分组数: " + contactsGroup.size());

        // Clearing both complete lists first makes a repeated call replace, not append to, earlier
        // results.
        allCompleteGroups.clear();
        unregisteredCompleteGroups.clear();

        // 按字母分组收集数据
        Map<String, List<MyContactBean>> allContactsByLetter = new HashMap<>();
        Map<String, List<MyContactBean>> unregisteredContactsByLetter = new HashMap<>();

        for (MyContactGroup group : contactsGroup) {
            String letter = group.getLetter();

            // Keying by letter merges input groups that share a letter; both maps get a bucket
            // even if it stays empty.
            if (!allContactsByLetter.containsKey(letter)) {
                allContactsByLetter.put(letter, new ArrayList<>());
            }
            if (!unregisteredContactsByLetter.containsKey(letter)) {
                unregisteredContactsByLetter.put(letter, new ArrayList<>());
            }

            for (MyContactBean member : group.getMembers()) {
                String phone = member.getContacts().getRemark();
                // A null registerList makes every check false, so each member lands in both lists.
                boolean isRegistered = checkIfRegistered(phone, registerList);

                // 设置注册状态
                setRegistrationStatus(member, isRegistered);

                // 添加到所有联系人
                allContactsByLetter.get(letter).add(member);

                // 如果未注册，添加到未注册列表
                if (!isRegistered) {
                    // The same member object sits in both maps, so the register flag written into
                    // its ex is seen from either list.
                    unregisteredContactsByLetter.get(letter).add(member);
                }
            }
        }

        // 转换为分组列表并排序
        for (Map.Entry<String, List<MyContactBean>> entry : allContactsByLetter.entrySet()) {
            // Empty buckets are dropped; for example, a letter whose members are all registered
            // gets no group in the unregistered list.
            if (!entry.getValue().isEmpty()) {
                allCompleteGroups.add(new MyContactGroup(entry.getKey(), entry.getValue()));
            }
        }

        for (Map.Entry<String, List<MyContactBean>> entry : unregisteredContactsByLetter.entrySet()) {
            if (!entry.getValue().isEmpty()) {
                unregisteredCompleteGroups.add(new MyContactGroup(entry.getKey(), entry.getValue()));
            }
        }

        // 排序
        sortContactGroups(allCompleteGroups);
        // Both lists need sorting because the HashMap loops above produce groups in no defined
        // order.
        sortContactGroups(unregisteredCompleteGroups);

        LogUtil.e("DataProcess", "处理完成 - 所有联系人分组: " + allCompleteGroups.size());
        LogUtil.e("DataProcess", "处理完成 - 未注册联系人分组: " + unregisteredCompleteGroups.size());

        // 重置分页状态并在主线程加载第一页
        resetBatchLoading();
        // Paging was reset just before, so this first batch starts at group 0 with hasMore flags
        // taken from the new lists.
        runOnUiThread(() -> loadFirstBatch());
    }

    /**
     * Orders groups by letter with "#" forced last, then sorts each group's members in place by
     * the pinyin of their nicknames.
     */
    private void sortContactGroups(List<MyContactGroup> groups) {
        // 按字母排序
        Collections.sort(groups, (g1, g2) -> {
            String letter1 = g1.getLetter();
            String letter2 = g2.getLetter();
            // Example: letters "#", "B", "A" sort to "A", "B", "#"; all other letters use plain
            // String compareTo order.
            if ("#".equals(letter1) && !"#".equals(letter2)) return 1;
            if (!"#".equals(letter1) && "#".equals(letter2)) return -1;
            return letter1.compareTo(letter2);
        });

        // 组内按名称拼音排序
        for (MyContactGroup group : groups) {
            // Pinyin strings that differ only in case tie, and Collections.sort is stable, so
            // those members keep their prior order.
            Collections.sort(group.getMembers(), (m1, m2) -> {
                String name1 = m1.getContacts().getNickname();
                String name2 = m2.getContacts().getNickname();
                return PinyinUtils.getPinyin(name1).compareToIgnoreCase(
                        PinyinUtils.getPinyin(name2));
            });
        }
    }

    /**
     * 加载第一批数据
     * */
    private void loadFirstBatch() {
        // Only the visible list gets its first batch here; the other is filled on its first switch
        // by switchContactList.
        if (showUnregisteredOnly) {
            loadUnregisteredBatch();
        } else {
            loadAllContactsBatch();
        }
    }

    /**
     * 加载所有联系人的下一批数据
     * */
    private void loadAllContactsBatch() {
        // Stops overlapping batches and stops after the end was reached; loadMoreAllContacts and
        // the scroll trigger check the same flags.
        if (isLoadingMore || !hasMoreAllData) return;

        isLoadingMore = true;
        showLoadingMore();

        new Thread(() -> {
            try {
                // Example with 45 groups: batches cover 0-20, 20-40 and 40-45, and after the third
                // hasMoreAllData becomes false because end equals size.
                final int start = currentAllBatch * batchSize;
                final int end = Math.min(start + batchSize, allCompleteGroups.size());

                LogUtil.e("BatchLoad", "加载所有联系人批次: " + currentAllBatch + ", 范围: " + start + " - " + end);

                // A start at or past the size means nothing is left; the flag is set on the worker
                // thread and only the loading text reset goes to the UI thread.
                if (start >= allCompleteGroups.size()) {
                    hasMoreAllData = false;
                    runOnUiThread(() -> {
                        hideLoadingMore();
                        isLoadingMore = false;
                    });
                    return;
                }

                // The slice is copied on the worker thread; the adapter and paged list are only
                // changed in the UI-thread block below.
                final List<MyContactGroup> newGroups = new ArrayList<>();
                for (int i = start; i < end; i++) {
                    newGroups.add(allCompleteGroups.get(i));
                }

                // Captured now because currentAllBatch is only incremented later, inside the
                // UI-thread block.
                final boolean isFirstLoad = currentAllBatch == 0;

                runOnUiThread(() -> {
                    if (isFirstLoad) {
                        allPagedGroups.clear();
                    }

                    allPagedGroups.addAll(newGroups);
                    // The index is rebuilt over the whole paged list, not just the new groups, so
                    // row positions stay counted from the top.
                    buildLetterIndex(allPagedGroups, allContactsLetterMap, allContactsLetters);

                    if (isFirstLoad) {
                        // The first batch hands the paged list itself to the adapter; later
                        // batches pass only the new groups.
                        allContactsAdapter.setData(allPagedGroups);
                    } else {
                        allContactsAdapter.addData(newGroups);
                    }
                    updateSideBarForCurrentList();
                    // Counter and flag change only after the groups are shown, so a batch that
                    // threw before this point is retried with the same start.
                    currentAllBatch++;
                    hasMoreAllData = end < allCompleteGroups.size();
                    hideLoadingMore();
                    isLoadingMore = false;
                    LogUtil.e("BatchLoad", "所有联系人加载完成，当前批次: " + currentAllBatch
                            + ", 已加载分组: " + allPagedGroups.size() + ", 还有更多: " + hasMoreAllData);
                });

            } catch (Exception e) {
                LogUtil.e("BatchLoad", "加载所有联系人批次失败: " + e.getMessage());
                // Failure leaves the batch counter untouched and clears the loading flag, so
                // scrolling can trigger the same batch again.
                runOnUiThread(() -> {
                    hideLoadingMore();
                    isLoadingMore = false;
                    toast("加载失败");
                });
            }
        }).start();
    }

    /**
     * 加载未注册联系人的下一批数据
     * */
    private void loadUnregisteredBatch() {
        // Mirrors loadAllContactsBatch over the unregistered lists, sharing the same isLoadingMore
        // flag and batchSize.
        if (isLoadingMore || !hasMoreUnregisteredData) return;

        isLoadingMore = true;
        showLoadingMore();

        new Thread(() -> {
            try {
                // Example: 25 unregistered groups load as 0-20 then 20-25, after which
                // hasMoreUnregisteredData is false.
                final int start = currentUnregisteredBatch * batchSize;
                final int end = Math.min(start + batchSize, unregisteredCompleteGroups.size());

                LogUtil.e("BatchLoad", "加载未注册联系人批次: " + currentUnregisteredBatch + ", 范围: " + start + " - " + end);

                if (start >= unregisteredCompleteGroups.size()) {
                    hasMoreUnregisteredData = false;
                    runOnUiThread(() -> {
                        hideLoadingMore();
                        isLoadingMore = false;
                    });
                    return;
                }

                final List<MyContactGroup> newGroups = new ArrayList<>();
                for (int i = start; i < end; i++) {
                    newGroups.add(unregisteredCompleteGroups.get(i));
                }

                final boolean isFirstLoad = currentUnregisteredBatch == 0;

                runOnUiThread(() -> {
                    if (isFirstLoad) {
                        unregisteredPagedGroups.clear();
                    }

                    unregisteredPagedGroups.addAll(newGroups);
                    buildLetterIndex(unregisteredPagedGroups, unregisteredContactsLetterMap, unregisteredContactsLetters);

                    if (isFirstLoad) {
                        unregisteredContactsAdapter.setData(unregisteredPagedGroups);
                    } else {
                        unregisteredContactsAdapter.addData(newGroups);
                    }
                    updateSideBarForCurrentList();
                    currentUnregisteredBatch++;
                    hasMoreUnregisteredData = end < unregisteredCompleteGroups.size();
                    hideLoadingMore();
                    isLoadingMore = false;
                    LogUtil.e("BatchLoad", "未注册联系人加载完成，当前批次: " + currentUnregisteredBatch
                            + ", 已加载分组: " + unregisteredPagedGroups.size() + ", 还有更多: " + hasMoreUnregisteredData);
                });

            } catch (Exception e) {
                LogUtil.e("BatchLoad", "加载未注册联系人批次失败: " + e.getMessage());
                runOnUiThread(() -> {
                    hideLoadingMore();
                    isLoadingMore = false;
                    toast("加载失败");
                });
            }
        }).start();
    }

    /**
     * The null check skips the change if the view was not found in the layout.
     */
    private void showLoadingMore() {
        if (tv_loading_more != null) {
            tv_loading_more.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoadingMore() {
        if (tv_loading_more != null) {
            tv_loading_more.setVisibility(View.GONE);
        }
    }

    /**
     * Each listener loads more only for its own list and only while that list's mode is active, so
     * the hidden list never pages on its own.
     */
    private void setupScrollListeners() {
        // 所有联系人滚动监听
        allContactsScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // 检查是否接近底部，加载更多
                if (!showUnregisteredOnly && !isLoadingMore && hasMoreAllData) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    if (layoutManager != null) {
                        int visibleItemCount = layoutManager.getChildCount();
                        int totalItemCount = layoutManager.getItemCount();
                        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                        // 当滚动到剩余5个item时开始加载
                        if (firstVisibleItem + visibleItemCount >= totalItemCount - 5) {
                            // Example: first visible 10, 8 visible, 22 rows: 18 is at least 17, so
                            // the next batch loads once five or fewer rows remain beyond the
                            // screen.
                            loadMoreAllContacts();
                        }
                    }
                }
            }

        };

        // 未注册联系人滚动监听
        unregisteredContactsScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // 检查是否接近底部，加载更多
                if (showUnregisteredOnly && !isLoadingMore && hasMoreUnregisteredData) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    if (layoutManager != null) {
                        int visibleItemCount = layoutManager.getChildCount();
                        int totalItemCount = layoutManager.getItemCount();
                        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                        // 当滚动到剩余5个item时开始加载
                        if (firstVisibleItem + visibleItemCount >= totalItemCount - 5) {
                            // Same trigger for the unregistered list, using its own adapter's item
                            // count.
                            loadMoreUnregisteredContacts();
                        }
                    }
                }
            }
        };

        // 注册滚动监听
        rv_all_contacts.addOnScrollListener(allContactsScrollListener);
        rv_unregistered_contacts.addOnScrollListener(unregisteredContactsScrollListener);
    }

    /**
     * Both outputs are cleared first so letters from earlier data disappear, and an empty or null
     * group list leaves them empty.
     */
    private void buildLetterIndex(List<MyContactGroup> groups, Map<String, Integer> letterMap, List<String> letters) {
        letterMap.clear();
        letters.clear();

        if (groups == null || groups.isEmpty()) {
            return;
        }

        int position = 0;
        for (int i = 0; i < groups.size(); i++) {
            MyContactGroup group = groups.get(i);
            String letter = group.getLetter();

            // 如果字母为空，设置为"#"
            if (TextUtils.isEmpty(letter)) {
                // Empty letters are indexed under "#", matching the lookup in
                // getPositionForLetterInList.
                letter = "#";
            }

            // 记录第一个出现该字母的位置
            if (!letterMap.containsKey(letter)) {
                // Only the first group with a letter is recorded, so a repeated letter points at
                // its first occurrence.
                letterMap.put(letter, position);
                letters.add(letter);
            }

            // Rows count one letter row plus one per member: group A with 3 members and B with 2
            // put A at row 0 and B at row 4.
            position += 1 + group.getMembers().size(); // 字母项 + 成员数量
        }

        // 排序字母列表
        Collections.sort(letters, (l1, l2) -> {
            // 确保"#"排在最后
            if ("#".equals(l1) && !"#".equals(l2)) return 1;
            // The letter list uses the same order as the groups: "#" last, other letters by
            // compareTo.
            if (!"#".equals(l1) && "#".equals(l2)) return -1;
            return l1.compareTo(l2);
        });

    }

    /**
     * Returns early if the side bar is missing; repeated calls from switchContactList just replace
     * the listener.
     */
    private void setupSideBarListener() {
        if (side_bar == null) {
            return;
        }

        // 先移除之前的监听器避免重复
        side_bar.setOnLetterChangeListener(null);

        side_bar.setOnLetterChangeListener(new SideBar.OnLetterChangeListener() {
            @Override
            public void onLetterChange(String letter) {
                // Both a letter change and a final selection scroll the visible list to that
                // letter.
                scrollToLetter(letter);
            }

            @Override
            public void onLetterSelected(String letter) {
                scrollToLetter(letter);
            }
        });
    }

    /**
     * Looks up the letter only in the paged list of the current mode, so a letter whose groups are
     * not loaded yet finds no row and nothing scrolls.
     */
    private void scrollToLetter(String letter) {
        if (TextUtils.isEmpty(letter)) {
            return;
        }

        if (showUnregisteredOnly) {
            int position = getPositionForLetterInList(unregisteredPagedGroups, letter);
            if (position >= 0) {
                // Offset 0 puts the letter row at the top of the list.
                unregisteredContactsLayoutManager.scrollToPositionWithOffset(position, 0);
            }
        } else {
            int position = getPositionForLetterInList(allPagedGroups, letter);
            if (position >= 0) {
                allContactsLayoutManager.scrollToPositionWithOffset(position, 0);
            }
        }
    }

    // 直接在当前分页列表中查找字母位置
    private int getPositionForLetterInList(List<MyContactGroup> groups, String letter) {
        // Walks the groups with the same row count as buildLetterIndex instead of reading the
        // letter map, returning -1 for an empty list or an unknown letter.
        if (groups == null || groups.isEmpty()) {
            return -1;
        }

        int position = 0;
        for (MyContactGroup group : groups) {
            String groupLetter = group.getLetter();
            if (TextUtils.isEmpty(groupLetter)) {
                groupLetter = "#";
            }

            if (letter.equals(groupLetter)) {
                return position;
            }

            position += 1 + group.getMembers().size(); // 字母项 + 成员数量
        }

        return -1;
    }

    // 加载更多所有联系人
    private void loadMoreAllContacts() {
        if (isLoadingMore || !hasMoreAllData) return;

        loadAllContactsBatch();
    }

    // 加载更多未注册联系人
    private void loadMoreUnregisteredContacts() {
        if (isLoadingMore || !hasMoreUnregisteredData) return;

        loadUnregisteredBatch();
    }

    /**
     * 检查手机号是否在注册列表中
     * 比较 phone 字段
     */
    private boolean checkIfRegistered(String phone, List<PhoneContactApi.Bean> registerList) {
        // A null list (no lookup) or an empty phone counts as unregistered; otherwise the reply is
        // scanned in full, so the cost is members times replies.
        if (registerList == null || TextUtils.isEmpty(phone)) {
            return false;
        }

        for (PhoneContactApi.Bean item : registerList) {
            // 直接比较 phone 字段
            String registeredPhone = item.getPhone();
            // Exact string match only: "138 0000 0000" does not equal "13800000000".
            if (phone.equals(registeredPhone)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Title and right title-bar clicks do nothing on this screen.
     */
    @Override
    public void onTitleClick(TitleBar titleBar) {

    }

    @Override
    public void onRightClick(TitleBar titleBar) {

    }

    // 点击事件经 AOP 切面（防重复点击）转发到实际处理方法
    @Override
    @AopKeep(keepName = "onClick")
    @SingleClick(1000L)
    public void onClick(View view) {
        // Double-checked creation: with the volatile field and the lock, at most one join point is
        // stored even if clicks race, and every later click reuses it.
        if (onClickJoinPoint == null) {
            synchronized (this) {
                if (onClickJoinPoint == null) {
                    AndroidAopJoinPoint point = new AndroidAopJoinPoint("com_gardera_daxin_ui_im_activity_contact_PhoneContactActivity$Invoke92270b15155d366e8f4fbba7aa423ac5",
                            PhoneContactActivity.class, "onClick",
                            "onClick$$96b9f987361c14458206b3e6f2fb6db7$$AndroidAOP", this);
                    point.k = new String[0];
                    point.c_3 = new Class[]{View.class};
                    point.e = new String[]{"view"};
                    point.d = void.class;
                    point.c(new PhoneContactActivity$Invoke92270b15155d366e8f4fbba7aa423ac5());
                    onClickJoinPoint = point;
                }
            }
        }
        onClickJoinPoint.b(new Object[]{view});
    }

    @AopKeep(keepName = "onClick$$96b9f987361c14458206b3e6f2fb6db7$$AndroidAOP")
    public final void onClick$$96b9f987361c14458206b3e6f2fb6db7$$AndroidAOP(View view) {
        // Only the back icon is handled; any other view ID is ignored.
        if (view.getId() == R.id.iv_phone_contact_back) {
            finish();
        }
    }


    /**
     * 优化RecyclerView性能
     * */
    private void optimizeRecyclerView(RecyclerView recyclerView) {
        // Fixed size tells RecyclerView its own size does not depend on adapter contents; up to 50
        // off-screen item views are kept for reuse while scrolling.
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(50);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        recyclerView.setNestedScrollingEnabled(true);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    /**
     * 移除监听并清理消息
     * */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // 移除滚动监听
        if (rv_all_contacts != null && allContactsScrollListener != null) {
            // Detaching the scroll listeners keeps them from starting batches for a destroyed
            // activity.
            rv_all_contacts.removeOnScrollListener(allContactsScrollListener);
        }
        if (rv_unregistered_contacts != null && unregisteredContactsScrollListener != null) {
            rv_unregistered_contacts.removeOnScrollListener(unregisteredContactsScrollListener);
        }

        mainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 重置批次加载状态
     * */
    private void resetBatchLoading() {
        // Resets both lists' paging at once, clearing both paged lists, even when only one list is
        // about to load.
        currentAllBatch = 0;
        currentUnregisteredBatch = 0;
        allPagedGroups.clear();
        unregisteredPagedGroups.clear();
        isLoadingMore = false;
        // An empty complete list starts with no more data, so its loader returns at once instead
        // of showing the loading text.
        hasMoreAllData = !allCompleteGroups.isEmpty();
        hasMoreUnregisteredData = !unregisteredCompleteGroups.isEmpty();
    }

    private void switchContactList() {
        // Toggles visibility, then loads the first batch of the list now shown only if none of it
        // is loaded and it has data; otherwise it just points the side bar at that list's letters.
        if (showUnregisteredOnly) {
            // 切换到未注册联系人列表
            rv_all_contacts.setVisibility(View.GONE);
            rv_unregistered_contacts.setVisibility(View.VISIBLE);

            // 如果未注册列表还没加载数据，则加载第一批
            if (unregisteredPagedGroups.isEmpty() && !unregisteredCompleteGroups.isEmpty()) {
                // resetBatchLoading also clears the other mode's paged list, so switching back
                // later reloads that list from its first batch.
                resetBatchLoading();
                loadFirstBatch();
            } else {
                // 更新侧边栏到未注册列表
                updateSideBarForCurrentList();
            }
        } else {
            // 切换到所有联系人列表
            rv_unregistered_contacts.setVisibility(View.GONE);
            rv_all_contacts.setVisibility(View.VISIBLE);

            // 如果所有联系人列表还没加载数据，则加载第一批
            if (allPagedGroups.isEmpty() && !allCompleteGroups.isEmpty()) {
                resetBatchLoading();
                loadFirstBatch();
            } else {
                // 更新侧边栏到所有联系人列表
                updateSideBarForCurrentList();
            }
        }

        // 确保侧边栏监听器已设置
        setupSideBarListener();
    }

    private void updateSideBarForCurrentList() {
        if (side_bar == null) {
            return;
        }

        // The side bar is hidden when the current list has no letters, for example in unregistered
        // mode when every contact is registered.
        if (showUnregisteredOnly) {
            side_bar.setLetters(unregisteredContactsLetters);
            side_bar.setVisibility(unregisteredContactsLetters.isEmpty() ? View.GONE : View.VISIBLE);
        } else {
            side_bar.setLetters(allContactsLetters);
            side_bar.setVisibility(allContactsLetters.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * 设置联系人的注册状态
     */
    private void setRegistrationStatus(MyContactBean bean, boolean isRegistered) {
        // Reads the contact's ex JSON, sets the register flag and writes it back as JSON; blank
        // JSON starts from a fresh EX.
        try {
            String exString = bean.getContacts().getEx();
            EX ex = null;

            if (!TextUtils.isEmpty(exString)) {
                ex = GsonUtils.fromJson(exString, EX.class);
                // A null parse result also starts from a fresh EX.
                if (ex == null) {
                    ex = new EX();
                }
            } else {
                ex = new EX();
            }

            ex.setRegister(isRegistered);
            String newEx = GsonUtils.toJson(ex);
            bean.getContacts().setEx(newEx);

        } catch (Exception e) {
            // Errors are only printed, leaving the member's ex unchanged while the contact stays
            // in the lists.
            e.printStackTrace();
        }
    }

}
