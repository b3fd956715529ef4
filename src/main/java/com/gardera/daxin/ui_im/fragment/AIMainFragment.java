/*
 * Runs the AI home screen: a question box, a menu of creation tiles and a side drawer listing past
 * chat sessions grouped by date. Each start action creates a session in ChatRepository on a worker
 * thread, then on the UI thread swaps an AIFragment into the lower container through the child
 * fragment manager and its back stack. The isChildFragmentShowing flag tracks whether that
 * container is open; the back-press callback, navigateBack and closeSubFragmentIfNeeded all pop
 * it, hide it and clear the flag. History reads also run on worker threads, replace dateGroups,
 * then post adapter updates to the UI thread. Each onResume asks the init API whether the menu
 * should be shown.
 */
package com.gardera.daxin.ui_im.fragment;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.flyjingfish.android_aop_core.annotations.SingleClick;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.bar.TitleBar;
import com.hjq.base.BaseActivity;
import com.hjq.base.BaseDialog;
import com.hjq.base.BaseFragment;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.OnHttpListener;
import com.hjq.http.request.PostRequest;
import com.hjq.shape.layout.ShapeLinearLayout;
import com.hjq.shape.layout.ShapeRelativeLayout;
import com.hjq.widget.layout.WrapRecyclerView;
import com.hjq.widget.view.ClearEditText;
import com.gardera.daxin.R;
import com.gardera.daxin.app.TitleBarFragment;
import com.gardera.daxin.http.api_im.InitializeApi;
import com.gardera.daxin.http.model.HttpData;
import com.gardera.daxin.http.model.ModelHelpers;
import com.gardera.daxin.ui_im.DB.ChatRepository;
import com.gardera.daxin.ui_im.DB.ChatSession;
import com.gardera.daxin.ui_im.DB.DateGroup;
import com.gardera.daxin.ui_im.activity.MainActivity;
import com.gardera.daxin.ui_im.adapter.group.AiHistoryAdapter;
import com.gardera.daxin.ui_im.dialog.BaseMessageDialog;
import com.gardera.daxin.ui_im.logic.LoginLogic;
import com.gardera.daxin.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class AIMainFragment extends TitleBarFragment<MainActivity> {

    private ClearEditText et_content_ask_ai;

    private TitleBar tb_ai_titleBar;

    private DrawerLayout dl_ai_drawer;

    /**
     * Shown only by replaceFragment and hidden again by each back path, so its visibility always
     * matches isChildFragmentShowing.
     */
    private FrameLayout fl_sub_container;    // 下部子Fragment容器

    private ImageView iv_ai_history,iv_send_ai;

    private ImageView iv_ai_back_main;

    private ShapeRelativeLayout rl_create_pic,rl_analyze_pic,rl_create_text,rl_create_voice;

    private ShapeLinearLayout ll_ai_menu;

    private WrapRecyclerView rv_ask_history;

    /**
     * Reassigned on worker threads after every repository read, then handed to the adapter on the
     * UI thread; a new list replaces the old one rather than being edited.
     */
    private List<DateGroup> dateGroups = new ArrayList<>();

    private AiHistoryAdapter historyAdapter;



    public static AIMainFragment newInstance() {
          return new AIMainFragment();
    }

    private ChatRepository chatRepository;


    @Override
    public int getLayoutId() {
        return R.layout.fragment_ai_main;
    }

    private OnBackPressedCallback mBackPressedCallback;

    @Override
    public void initView() {
        tb_ai_titleBar = findViewById(R.id.tb_ai_titleBar);
        dl_ai_drawer = findViewById(R.id.dl_ai_drawer);
        iv_send_ai = findViewById(R.id.iv_send_ai);
        iv_ai_history = findViewById(R.id.iv_ai_history);
        iv_ai_back_main = findViewById(R.id.iv_ai_back_main);
        et_content_ask_ai = findViewById(R.id.et_content_ask_ai);

        ll_ai_menu = findViewById(R.id.ll_ai_menu);
        rl_create_pic = findViewById(R.id.rl_create_pic);
        rl_analyze_pic = findViewById(R.id.rl_analyze_pic);
        rl_create_text = findViewById(R.id.rl_create_text);
        rl_create_voice = findViewById(R.id.rl_create_voice);

        fl_sub_container = findViewById(R.id.fl_sub_container);

        rv_ask_history = findViewById(R.id.rv_ask_history);

        iv_ai_back_main.setVisibility(View.GONE);


        // All these ids are routed to onClick, which tells them apart by view id.
        setOnClickListener(R.id.iv_ai_history,R.id.iv_ai_back_main,R.id.iv_send_ai,R.id.rl_create_pic,R.id.rl_analyze_pic,R.id.rl_create_text,R.id.rl_create_voice);


        // Pushes the history panel down by the status bar height so the drawer content is not
        // drawn under it.
        ImmersionBar.setTitleBarMarginTop(getActivity(), ImmersionBar.getStatusBarHeight(getActivity()),findViewById(R.id.ll_ask_history));


        // Locked closed so edge swipes cannot open the drawer; openDrawer from the history icon
        // still opens it.
        dl_ai_drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED ,Gravity.START);

        // Sessions are scoped to the logged-in user ID; this must be set before initData, whose
        // worker thread reads from it.
        chatRepository  = new ChatRepository(getContext(), LoginLogic.getUserID());


        // The adapter has to exist before the setHistoryData that loadDateGroups posts from
        // initData.
        initHistoryRecyclerView();

    }

    /**
     * Set true in replaceFragment and cleared by the back-press callback, navigateBack and
     * closeSubFragmentIfNeeded.
     */
    private boolean isChildFragmentShowing = false;
    @Override
    public void initData() {

        new Thread(() -> {
            loadDateGroups();
        }).start();




    }

    public boolean isChildFragmentShowing() {
        return isChildFragmentShowing;
    }

    /**
     * Does the same work as navigateBack without reporting whether anything was closed; only the
     * top back-stack entry is popped, and the container is hidden either way.
     */
    public void closeSubFragmentIfNeeded() {
        if (isChildFragmentShowing) {
            FragmentManager manager = getChildFragmentManager();
            int count = manager.getBackStackEntryCount();
            if (count > 0) {
                manager.popBackStack();
            }
            fl_sub_container.setVisibility(View.GONE);
            isChildFragmentShowing = false;
        }
    }

    /**
     * Returns true when it consumed the back action by closing the child screen, false when the
     * caller should do its own back handling.
     */
    public boolean navigateBack() {
        if (isChildFragmentShowing) {
            FragmentManager manager = getChildFragmentManager();
            int count = manager.getBackStackEntryCount();
            if (count > 0) {
                manager.popBackStack();
            }
            fl_sub_container.setVisibility(View.GONE);
            isChildFragmentShowing = false;
            return true;
        }
        return false;
    }



    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // Enabled from the start, so while this fragment is attached every back press reaches this
        // callback first.
        mBackPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                LogUtil.e(LogUtil.MAIN, "🔥 handleOnBackPressed 被触发！");

                if (isChildFragmentShowing) {
                    // 关闭子 Fragment
                    FragmentManager manager = getChildFragmentManager();
                    int count = manager.getBackStackEntryCount();
                    if (count > 0) {
                        manager.popBackStack();
                    }
                    fl_sub_container.setVisibility(View.GONE);
                    isChildFragmentShowing = false;
                } else {
                    // 子 Fragment 不可见，交给 Activity 执行默认返回行为
                    // 先禁用回调，避免再次进入本回调
                    setEnabled(false);
                    requireActivity().onBackPressed();
                    // Re-enabled after the activity's default back handling so the next back press
                    // checks for an open child screen again.
                    setEnabled(true);
                }
            }
        };

        // 注册到 Dispatcher
        requireActivity().getOnBackPressedDispatcher().addCallback(this, mBackPressedCallback);

    }

    /**
     * Repeat clicks within 1000 ms are dropped by the annotation, which keeps a double tap from
     * starting two sessions.
     */
    @SingleClick(1000)
    @Override
    public void onClick(View view) {
        int id = view.getId();

        if(id == R.id.iv_ai_history){
            dl_ai_drawer.openDrawer(GravityCompat.START);

            // Re-reads sessions each time the drawer opens, so sessions created since the first
            // load show up.
            refreshHistory();


        }else if(id == R.id.iv_ai_back_main){

        }else if(id == R.id.iv_send_ai){
            // Only a zero-length question is rejected; text made only of spaces passes this check.
            if(TextUtils.isEmpty(et_content_ask_ai.getText().toString())){
                toast(R.string.s_chat_edit_question_empty_hint);
                return;
            }

            // createAskSession reads the field again on the worker thread, so the text sent is
            // whatever the field holds at that moment.
            new Thread(() -> {
                createAskSession();
            }).start();





        }else if(id == R.id.rl_create_pic){
            // Each tile uses a fixed session type code (picture 1, voice 2, text 3, picture
            // analysis 4, typed question 0); the same number is stored with the session and passed
            // to AIFragment, and openChatSession reopens a session with its stored type.
            new Thread(() -> {
                createPicSession();
            }).start();
        }else if(id == R.id.rl_analyze_pic){
            new Thread(() -> {
                createAnalyzePicSession();
            }).start();
        }else if(id == R.id.rl_create_text){
            new Thread(() -> {
                createTextSession();
            }).start();
        }else if(id == R.id.rl_create_voice){
            new Thread(() -> {
                createVoiceSession();
            }).start();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        ((PostRequest) ModelHelpers.applyInitApi(EasyHttp.post((BaseActivity) getContext())))
                .request(new OnHttpListener<HttpData<InitializeApi.Bean>>() {
                    @Override
                    public void onHttpSuccess(@NonNull HttpData<InitializeApi.Bean> result) {
                        // Visibility changes only for code 200 with non-null data: status 1 shows
                        // the menu, any other status hides it; failures and other codes leave it
                        // as it was.
                        if(result.getCode() == 200){
                            if(result.getData() != null){
                                if(result.getData().getStatus() == 1){
                                    ll_ai_menu.setVisibility(View.VISIBLE);
                                }else {
                                    ll_ai_menu.setVisibility(View.GONE);
                                }
                            }
                        }
                    }

                    @Override
                    public void onHttpFail(@NonNull Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    @Override
    public void onDetach() {
        // Removing the callback here stops it from intercepting back presses, and calling fragment
        // methods, after detach.
        super.onDetach();
        if (mBackPressedCallback != null) {
            mBackPressedCallback.remove();
            mBackPressedCallback = null;
        }
    }

    @Override
    public void onLeftClick(TitleBar titleBar) {

    }


    @Override
    public void onRightClick(TitleBar titleBar) {

    }

    @Override
    public void onTitleClick(TitleBar titleBar) {

    }

    private void initHistoryRecyclerView() {
        rv_ask_history.setLayoutManager(new LinearLayoutManager(getContext()));

        // 初始化适配器
        historyAdapter = new AiHistoryAdapter(getAttachActivity());
        historyAdapter.setOnItemClickListener(new AiHistoryAdapter.OnItemClickListener() {
            @Override
            public void onDateDeleteClick(DateGroup group) {
            }

            @Override
            public void onDeleteClick(ChatSession session) {
                // Deletion happens only after the user confirms; dismissing the dialog leaves the
                // session in place.
                new BaseMessageDialog.Builder(getAttachActivity())
                        .setTitle(getString(R.string.s_chat_local_history_delete_title))
                        .setMessage(getString(R.string.s_chat_local_history_delete_hint))
                        .setListener(new BaseMessageDialog.OnListener() {
                            @Override
                            public void onConfirm(BaseDialog dialog) {
                                deleteOneSession(session);
                            }
                        }).show();
            }

            @Override
            public void onSessionItemClick(ChatSession session) {
                openChatSession(session);
            }
        });
        rv_ask_history.setAdapter(historyAdapter);
    }


    private void refreshHistory(){
        new Thread(this::refreshHistoryData).start();
    }

    private void deleteDateSessions(DateGroup dateGroup){
        new Thread(() -> { deleteDateSessionsFor(dateGroup);  }).start();
    }

    private void deleteOneSession(ChatSession session){
        new Thread(() -> {
            deleteSessionInBackground(session);
        }).start();
    }

    /**
     * Runs on the UI thread after a single-session delete; it clears the adapter before rebinding
     * so the deleted row disappears.
     */
    private void closeDrawerAndReset() {
        // 关闭抽屉
        dl_ai_drawer.closeDrawers();
        historyAdapter.clearData();
        historyAdapter.setData(dateGroups); // 重新设置数据
    }

    /**
     * Entry points for the helper runnables; both run on a worker thread.
     */
    static void deleteSessionInBackground(AIMainFragment fragment, ChatSession chatSession) {
        fragment.deleteSessionInBackground(chatSession);
    }

    static void deleteDateSessionsFor(AIMainFragment fragment, DateGroup dateGroup) {
        fragment.deleteDateSessionsFor(dateGroup);
    }

    /**
     * Deletes by session id, re-reads all groups so empty date groups drop out, then closes the
     * drawer and rebinds on the UI thread.
     */
    private void deleteSessionInBackground(ChatSession chatSession) {
        chatRepository.deleteSession(chatSession.getId());

        dateGroups = chatRepository.getAllSessionsGroupedByDate();
        getAttachActivity().runOnUiThread(this::closeDrawerAndReset);

    }

    /**
     * Removes every session under the group's date key, then rebinds on the UI thread without
     * closing the drawer.
     */
    private void deleteDateSessionsFor(DateGroup dateGroup){

        chatRepository.deleteSessionsByDate(dateGroup.getDateKey());

        dateGroups = chatRepository.getAllSessionsGroupedByDate();

        getAttachActivity().runOnUiThread(this::clearAndSetHistory);
    }


    private void loadDateGroups(){
        // 按日期分组
        dateGroups = chatRepository.getAllSessionsGroupedByDate();

        // The first load sets the data without clearing it first; later refreshes go through
        // clearAndSetHistory.
        getAttachActivity().runOnUiThread(this::setHistoryData);

    }

    private void setHistoryData(){
        historyAdapter.setData(dateGroups);
    }

    /**
     * The typed question is saved as the new session's first message with type 0; the two trailing
     * nulls are passed through as they stand.
     */
    private void createAskSession(){
        try {
            String sessionId = chatRepository.createNewSessionWithMessage(et_content_ask_ai.getText().toString(),
                                                    0, null,null);

            // When the fragment is no longer attached, the session is still created but no child
            // screen is opened.
            if(getAttachActivity() != null){
                getAttachActivity().runOnUiThread(() -> openAskFragment(sessionId));
            }

        }catch (Exception e){
            // Any repository failure is only logged, so no child screen opens and the question
            // stays in the field.
            e.printStackTrace();
        }
    }

    private void openAskFragment(String sessionId){
        // The question is passed to AIFragment before the field is cleared; reversing these two
        // lines would send an empty question.
        replaceFragment(this, AIFragment.newInstance(0,et_content_ask_ai.getText().toString(),sessionId));
        et_content_ask_ai.setText("");
    }

    private void createPicSession(){
        try {
            // The session title comes from a string resource, so it follows the device language at
            // creation time.
            String sessionId = chatRepository.createNewSession(getString(R.string.s_chat_ai_create_pic),1);

            if(getAttachActivity() != null){
                getAttachActivity().runOnUiThread(() -> openCreatePicFragment(sessionId));
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void openCreatePicFragment(String sessionId){
        replaceFragment(this, AIFragment.newInstance(1,"",sessionId));
    }

    private void createAnalyzePicSession(){
        try {
            String sessionId = chatRepository.createNewSession(getString(R.string.s_chat_ai_pic_seeking),4);

            if(getAttachActivity() != null){
                getAttachActivity().runOnUiThread(() -> openAnalyzePicFragment(sessionId));
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void openAnalyzePicFragment(String sessionId){
        replaceFragment(this, AIFragment.newInstance(4,"",sessionId));
    }

    private void createTextSession(){
        try {
            String sessionId = chatRepository.createNewSession(getString(R.string.s_chat_ai_create_text),3);

            if(getAttachActivity() != null){
                getAttachActivity().runOnUiThread(() -> openCreateTextFragment(sessionId));
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void openCreateTextFragment(String sessionId){
        replaceFragment(this, AIFragment.newInstance(3,"",sessionId));
    }

    private void createVoiceSession(){
        try {
            String sessionId = chatRepository.createNewSession(getString(R.string.s_chat_ai_create_voice),2);

            if(getAttachActivity() != null){
                getAttachActivity().runOnUiThread(() -> openCreateVoiceFragment(sessionId));
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void openCreateVoiceFragment(String sessionId){
        replaceFragment(this, AIFragment.newInstance(2,"",sessionId));
    }


    /**
     * Clearing before setting keeps the adapter from showing stale rows alongside the new groups.
     */
    private void clearAndSetHistory(){
        historyAdapter.clearData();
        historyAdapter.setData(dateGroups);
    }


    /**
     * Worker-thread refresh behind the history icon; failures are logged and the drawer keeps its
     * old list.
     */
    private void refreshHistoryData() {
        try {
            // 在后台线程获数据

            dateGroups = chatRepository.getAllSessionsGroupedByDate();

            // 在UI线程更新界面
            if (getActivity() != null) {
                getActivity().runOnUiThread(this::clearAndSetHistory);  // 确保在UI线程更新
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 打开聊天会话
    private void openChatSession(ChatSession session) {
        // Closing the drawer first lets the reopened session show above the home screen without
        // the list over it.
        dl_ai_drawer.closeDrawers();

        // Reopens with the stored session type and an empty question, so AIFragment gets no new
        // text to send.
        replaceFragment(this, AIFragment.newInstance(session.getSessionType(),"",session.getId()));

    }

    /**
     * Shows the container and sets the flag before the transaction, so the back paths see the
     * child as open as soon as this returns.
     */
    private void replaceFragment(BaseFragment baseFragment , BaseFragment subFragment) {
        fl_sub_container.setVisibility(View.VISIBLE);
        isChildFragmentShowing = true;

        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();

        // Replace removes whatever child is currently in the container; the "AI_answer" tag and
        // back-stack entry let popBackStack in the back paths undo it.
        ft.replace(R.id.fl_sub_container, subFragment, "AI_answer");
        // 加入返回栈
        ft.addToBackStack("AI_answer");
        // commit is applied asynchronously on the main thread, so the child view appears on a
        // later frame.
        ft.commit();
    }

    private void showDeleteDateDialog(DateGroup dateGroup){

    }
}
