/*
 * Declares an activity that uses the activity_test_chat layout and implements the refresh,
 * chat-item click and keyboard observer callbacks with empty bodies. Apart from returning the
 * layout ID, nothing here sets up views, loads data or responds to a callback, so every event it
 * receives is ignored.
 */
package com.gardera.daxin.ui_im.activity.chat;

import android.view.View;

import androidx.annotation.NonNull;

import com.hjq.bar.TitleBar;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppActivity;
import com.gardera.daxin.ui_im.adapter.ChatDescAdapter;
import com.gardera.daxin.widget.KeyBoardObserver;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

/**
 * This activity can be passed as a listener to any of these interfaces, and each callback returns
 * without effect.
 */
public class TestChatDescActivity extends AppActivity implements OnRefreshListener, ChatDescAdapter.OnItemContentClickListener, KeyBoardObserver {


    @Override
    public int getLayoutId() {
        return R.layout.activity_test_chat;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {

    }

    @Override
    public void onTitleClick(TitleBar titleBar) {

    }

    @Override
    public void onRightClick(TitleBar titleBar) {

    }

    @Override
    public void update(boolean shouldSnapToBottom, int attachmentHeight) {

    }

    @Override
    public void onContentClick(int position) {

    }

    @Override
    public void onContentLongClick(View view, int position) {

    }

    @Override
    public void onAddFriend(String friendID) {

    }

    @Override
    public void onGroupTitle(String groupID) {

    }

    @Override
    public void onPlayVideoClick(int position) {

    }
}
