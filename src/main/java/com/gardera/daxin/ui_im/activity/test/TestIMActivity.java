/*
 * Test screen that turns each of thirteen buttons into one call against the OpenIM SDK managers or
 * the app's HTTP group APIs, then logs the outcome. initView registers the button IDs, and
 * onClick, guarded by @SingleClick, dispatches on the clicked view's ID through an if-else chain.
 * Friend, blacklist and message actions go to OpenIMClient.getInstance() with anonymous OnBase or
 * OnMsgSendCallback listeners that only log. Group actions post request objects through EasyHttp
 * with a HttpCallbackProxy built on this activity. No state is kept between clicks, and every
 * request uses fixed user IDs, codes and texts.
 */
package com.gardera.daxin.ui_im.activity.test;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.flyjingfish.android_aop_core.annotations.SingleClick;
import com.hjq.bar.TitleBar;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallbackProxy;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppActivity;
import com.gardera.daxin.http.api_im.CommonBean;
import com.gardera.daxin.http.api_im.group.CreateCroupApi;
import com.gardera.daxin.http.api_im.group.InviteUserToGroupApi;
import com.gardera.daxin.http.api_im.group.JoinGroupApi;
import com.gardera.daxin.http.model.HttpData;
import com.gardera.daxin.utils.LogUtil;
import com.gardera.daxin.utils.Logs;

import io.openim.android.sdk.OpenIMClient;
import io.openim.android.sdk.listener.OnBase;
import io.openim.android.sdk.listener.OnMsgSendCallback;
import io.openim.android.sdk.models.FriendInfo;
import io.openim.android.sdk.models.Message;
import io.openim.android.sdk.models.OfflinePushInfo;
import io.openim.android.sdk.models.UpdateFriendsReq;
import io.openim.android.sdk.models.UserInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import com.gardera.daxin.http.model.ModelHelpers;

public final class TestIMActivity extends AppActivity {
    /**
     * Opens this screen with an explicit Intent from the caller's context; no extras are attached,
     * and nothing on this screen reads any.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, TestIMActivity.class));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_im_test;
    }

    @Override
    public void initView() {
        // 设置点击监听
        setOnClickListener(
                R.id.btn_test_addFriend,    //添加好友
                R.id.btn_test_myFriend,     //得到我的好友 带详情
                R.id.btn_test_myFriendPage,     //得到我的好友的分页
                R.id.btn_test_sendMsg,     //发送消息
                R.id.btn_test_delFriend,     //从好友列表删除
                R.id.btn_test_blackFriend,     //加入黑名单
                R.id.btn_test_getBlackFriendList,  //获取黑名单列表
                R.id.btn_test_removeBlackFriend,   //把好友从黑名单中移除
                R.id.btn_test_searchFriend,    //在自己的好友列表中通过关键词搜索
                R.id.btn_test_updateFriend,      //更新好友信息

                R.id.btn_test_createGroup,  //创建一个群
                R.id.btn_test_inviteUserToGroup, //邀请成员 加群
                R.id.btn_test_addGroup //主动 加群 (申请加群)
                );
    }

    /**
     * Left empty because every request starts from a button press, so nothing is fetched when the
     * screen opens.
     */
    @Override
    public void initData() {
    }

    @SingleClick(1000L)
    @Override
    public void onClick(View view) {
        // Only the view ID selects the action, and the chain below has no final else, so an
        // unmatched ID is ignored.
        final int id = view.getId();
        if (id == R.id.btn_test_addFriend) {
            // 添加好友
            OnBase<String> action = new OnBase<String>() {
                @Override
                public void onError(int code, String error) {
                    ModelHelpers.logConcatenated(code,"加好友发送失败|","|",error, LogUtil.IM);
                }

                @Override
                public void onSuccess(String data) {
                    Logs.info("加好友发送成功",data, LogUtil.IM);
                }
            };
            // Sends a friend request with the text 加好友 to the fixed user ID; the callback logs
            // only whether sending succeeded, and the other user's answer is not observed here.
            OpenIMClient.getInstance().friendshipManager.addFriend(action, "3747335117", "加好友");
        } else if (id == R.id.btn_test_myFriend) {
            //得到我的好友 带详情
            OnBase<List<UserInfo>> action = new OnBase<List<UserInfo>>() {
                @Override
                public void onError(int code, String error) {
                    LogUtil.e(LogUtil.IM,Logs.format("得到我的好友 getFriendListPage onError:", error, "(",code,")"));
                }

                @Override
                public void onSuccess(List<UserInfo> data) {
                    // An empty list logs only this count line, with 0, and skips the loop.
                    LogUtil.e(LogUtil.IM,"得到我的好友数量 getFriendListPage :" + data.size());
                    if (!data.isEmpty()) {
                        for(int j=0;j<data.size();j++) {
                            LogUtil.e(LogUtil.IM,"得到我的好友 getFriendListPage :" + data.get(j).getUserID()+ "|"+ data.get(j).getNickname());
                        }
                    }
                }
            };
            // Delivers the whole friend list in one callback, unlike the paged call in the next
            // branch; each entry logs its user ID and nickname.
            OpenIMClient.getInstance().friendshipManager.getFriendList(action,false);
        }

        else if (id == R.id.btn_test_myFriendPage) {
            ////得到我的好友的分页
            OnBase<List<UserInfo>> action = new OnBase<List<UserInfo>>() {
                @Override
                public void onError(int code, String error) {
                    LogUtil.e(LogUtil.IM,Logs.format("得到我的好友分页 getFriendListPage onError:", error, "(",code,")"));
                }

                @Override
                public void onSuccess(List<UserInfo> data) {
                    LogUtil.e(LogUtil.IM,"得到我的好友数量分页 getFriendListPage :" + data.size());
                    if (!data.isEmpty()) {
                        for(int j=0;j<data.size();j++) {
                            LogUtil.e(LogUtil.IM,"得到我的好友分页 getFriendListPage :" + data.get(j).getNickname());
                        }
                    }
                }
            };
            // Requests a page from offset 0 with a count of 1000, so with 1200 friends only the
            // first 1000 arrive in this one callback and only nicknames are logged.
            OpenIMClient.getInstance().friendshipManager.getFriendListPage(action,0,1000,false);
        }

        else if (id == R.id.btn_test_sendMsg) {
            // 发送消息
            Message tMessage = OpenIMClient.getInstance().messageManager.createTextMessage("hello");
            // Passed empty, so no custom offline push content is set for the recipient.
            OfflinePushInfo tOfflinePushInfo = new OfflinePushInfo();
            // Besides success and error, the send callback reports progress values, and each one
            // is logged as it arrives.
            OnMsgSendCallback  tOnMsgSendCallback = new OnMsgSendCallback() {
                @Override
                public void onError(int code, String error) {
                    LogUtil.e(LogUtil.IM,Logs.format("发送消息 onError:", error, "(",code,")"));
                }

                @Override
                public void onSuccess(Message message) {
                    LogUtil.e(LogUtil.IM,"发送消息 onSuccess:" + message.getClientMsgID());
                }

                @Override
                public void onProgress(long progress) {
                    LogUtil.e(LogUtil.IM,"发送消息 进度:" + progress);
                }
            };
            // One-to-one send: the recipient is the fixed user ID and the group ID argument is an
            // empty string.
            OpenIMClient.getInstance().messageManager.sendMessage(tOnMsgSendCallback, tMessage,
                    "3747335117", "",  tOfflinePushInfo);

        } else if (id == R.id.btn_test_delFriend) {
            //从好友列表删除
            OnBase<String> action = new  OnBase<String>() {
                @Override
                public void onError(int code, String error) {
                    LogUtil.e(LogUtil.IM,Logs.format("删除好友失败:", error, "(",code,")"));
                }

                @Override
                public void onSuccess(String data) {
                    Logs.info("删除好友成功:",data, LogUtil.IM);
                }
            };
            // Uses the same fixed user ID as the add, blacklist and update branches, so all these
            // buttons act on one test contact.
            OpenIMClient.getInstance().friendshipManager.deleteFriend(action,"3747335117");
        }

        else if (id == R.id.btn_test_blackFriend) {
            //加入黑名单
            OnBase<String> action = new  OnBase<String>() {
                @Override
                public void onError(int code, String error) {
                    LogUtil.e(LogUtil.IM,Logs.format("添加黑名单:", error, "(",code,")"));
                }

                @Override
                public void onSuccess(String data) {
                    Logs.info("添加黑名单:",data, LogUtil.IM);
                }
            };
            // Blacklists that user; the removeBlackFriend button reverses this for the same ID.
            OpenIMClient.getInstance().friendshipManager.addBlacklist(action,"3747335117");
        }

        else if (id == R.id.btn_test_getBlackFriendList) {
            ////获取黑名单列表
            OnBase<List<UserInfo>> action = new  OnBase<List<UserInfo>>() {
                @Override
                public void onError(int code, String error) {
                    LogUtil.e(LogUtil.IM,Logs.format("得到黑名单列表失败:", error, "(",code,")"));
                }

                @Override
                public void onSuccess(List<UserInfo> data) {
                    LogUtil.e(LogUtil.IM,"得到黑名单列表数量" + data.size());
                    // Without an empty check an empty list still works here: the count line logs 0
                    // and the loop body never runs.
                    for(int j=0;j<data.size();j++) {
                        LogUtil.e(LogUtil.IM,"得到黑名单列表" + data.get(j).getNickname());
                    }
                }
            };
            // Takes only the callback, because the list is always the signed-in user's own
            // blacklist.
            OpenIMClient.getInstance().friendshipManager.getBlacklist(action);
        }

        else if (id == R.id.btn_test_removeBlackFriend) {
            //把好友从黑名单中移除
            OnBase<String> action = new  OnBase<String>() {
                @Override
                public void onError(int code, String error) {
                    LogUtil.e(LogUtil.IM,Logs.format("把好友从黑名单中移除失败:", error, "(",code,")"));
                }

                @Override
                public void onSuccess(String data) {
                    Logs.info("把好友从黑名单中移除成功:",data, LogUtil.IM);
                }
            };
            // Targets the same ID that the blackFriend branch adds, so the two buttons can be
            // pressed in turn to toggle that user.
            OpenIMClient.getInstance().friendshipManager.removeBlacklist(action,"3747335117");
        }

        else if (id == R.id.btn_test_searchFriend) {
            //在自己的好友列表中通过关键词搜索
            List<String> keywords = Arrays.asList("x","1");
            // Searches with the two keywords "x" and "1"; the three boolean flags passed below are
            // all true, turning on every match option they control.
            OnBase<List<FriendInfo>> action = new  OnBase<List<FriendInfo>>() {
                @Override
                public void onError(int code, String error) {
                    LogUtil.e(LogUtil.IM,Logs.format("在自己的好友列表中通过关键词搜索失败:", error, "(",code,")"));
                }

                @Override
                public void onSuccess(List<FriendInfo> data) {
                    // The size is read once and reused as the loop bound and in the count line.
                    int tSizetAll = data.size();
                    LogUtil.e(LogUtil.IM,"搜索到" + tSizetAll + "个结果");
                    for(int j=0;j<tSizetAll;j++) {
                        LogUtil.e(LogUtil.IM,"搜索到:" + data.get(j).getNickname());
                    }
                }
            };
            OpenIMClient.getInstance().friendshipManager.searchFriends(action,keywords,true,true,true);
        }

        else if (id == R.id.btn_test_updateFriend) {
            //更新好友信息
            UpdateFriendsReq   tUpdateFriendsReq = new UpdateFriendsReq();
            // IDs go in as an array, so one request can update several friends at once; here it
            // holds a single ID and sets its remark to AAA.
            tUpdateFriendsReq.setFriendUserIDs(new String[]{"3747335117"});
            tUpdateFriendsReq.setRemark("AAA");
            OnBase<String> action = new  OnBase<String>() {
                @Override
                public void onError(int code, String error) {
                    LogUtil.e(LogUtil.IM,Logs.format("更新好友信息失败:", error, "(",code,")"));
                }

                @Override
                public void onSuccess(String data) {
                    Logs.info("更新好友信息成功:",data, LogUtil.IM);
                }
            };
            // Sends the request built above; success and failure are only logged.
            OpenIMClient.getInstance().friendshipManager.updateFriendsReq(action,tUpdateFriendsReq);
        } else if (id == R.id.btn_test_createGroup) {
            //创建一个群
            EasyHttp.post(this)
                    .api(new CreateCroupApi()
                            .setGroupName("我的群")
                            .setGroupType(1)
                            .setFaceURL("https://robohash.org/018xYOh3VRwM76TI.png")
                    )
                    .request(new HttpCallbackProxy<HttpData<CommonBean.Bean>>(this) {
                        // Group calls use the app's HTTP API classes instead of the OpenIM SDK;
                        // CreateCroupApi above carries the group name, group type 1 and a face
                        // image address, chained through its setters into one POST.
                        @Override
                        public void onHttpSuccess(HttpData<CommonBean.Bean> data) {

                        }

                        @Override
                        public void onHttpFail(Throwable throwable) {
                            // super.onHttpFail runs first so the proxy's own failure handling
                            // still takes place before the stack trace is printed.
                            super.onHttpFail(throwable);
                            throwable.printStackTrace();
                        }
                    });

        } else if (id == R.id.btn_test_inviteUserToGroup) {
            //邀请成员 加群
            ArrayList<Integer> users = new ArrayList<>();
            // Invited users are given as Integer IDs, unlike the String user IDs in the OpenIM
            // calls above; both users go out in one request.
            users.add(500046);
            users.add(500045);

            // The invite code picks the target group, and the reason text is sent along with the
            // invitation.
            EasyHttp.post(this)
                    .api(new InviteUserToGroupApi()
                            .setInvitedUserIDs(users)
                            .setGroupInviteCode("EIAgAeiybZELthZO") //唯一码
                            .setReason("一起去发财")
                    )
                    .request(new HttpCallbackProxy<HttpData<CommonBean.Bean>>(this) {
                        @Override
                        public void onHttpSuccess(HttpData<CommonBean.Bean> data) {

                        }

                        @Override
                        public void onHttpFail(Throwable throwable) {
                            // Same failure path as group creation: the proxy's handling through
                            // super, then the stack trace.
                            super.onHttpFail(throwable);
                            throwable.printStackTrace();
                        }
                    });


        } else if (id == R.id.btn_test_addGroup) {
            //主动 加群 (申请加群)
            EasyHttp.post(this)
                    .api(new JoinGroupApi()
                            .setGroupInviteCode("bISPv9TrWdwoeO9p")
                            .setInviteType(2)
                    )
                    .request(new HttpCallbackProxy<HttpData<CommonBean.Bean>>(this) {
                        // The join request names the group only by its invite code and sends
                        // inviteType 2 unchanged.
                        @Override
                        public void onHttpSuccess(HttpData<CommonBean.Bean> data) {

                        }

                        @Override
                        public void onHttpFail(Throwable throwable) {
                            // Failure is handled as in the other two group branches, with super
                            // first and the stack trace after.
                            super.onHttpFail(throwable);
                            throwable.printStackTrace();
                        }
                    });
        }
    }

    /**
     * Both title bar overrides have empty bodies and do not call super, so taps on the title and
     * on the right action do nothing on this screen.
     */
    @Override
    public void onTitleClick(TitleBar titleBar) {}

    @Override
    public void onRightClick(TitleBar titleBar) {}
}
