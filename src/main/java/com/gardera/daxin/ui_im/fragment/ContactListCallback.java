/*
 * Receives the SDK friend list for ContactFragment. On success and on error it first ends the
 * refresh or load-more animation according to isMore; a non-empty list then triggers the friends
 * HTTP request with the fragment's page and size, and the SDK list goes to
 * ContactListHttpListener, which merges and shows it.
 */
package com.gardera.daxin.ui_im.fragment;

import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.GsonUtils;
import com.hjq.http.EasyHttp;
import com.gardera.daxin.http.api_im.MyFriendsApi;
import com.gardera.daxin.ui_im.listener.SafeCallback;
import com.gardera.daxin.utils.LogUtil;

import io.openim.android.sdk.models.UserInfo;

import java.util.List;

class ContactListCallback extends SafeCallback<List<UserInfo>> {
    final ContactFragment fragment;
    final boolean isMore;

    public ContactListCallback(ContactFragment fragment, Fragment lifecycleOwner, boolean isMore) {
        super(lifecycleOwner);
        this.fragment = fragment;
        this.isMore = isMore;
    }

    @Override
    public void onSuccessSafe(List<UserInfo> data) {
        if(isMore){
            fragment.getRefreshLayout().finishLoadMore();
        } else {
            fragment.getRefreshLayout().finishRefresh();
        }

        LogUtil.e(LogUtil.IM, "得到我的好友数量 getFriendListPage :" + GsonUtils.toJson(data));
        // An empty list returns here, so allContacts and the adapter keep what the previous load
        // left.
        if(data.isEmpty()){
            return;
        }

        EasyHttp.post(fragment.getAttachActivity())
                .api(new MyFriendsApi().setPageNum(fragment.getPage()).setPageSize(fragment.getPageSize()))
                .request(new ContactListHttpListener(this, data));
    }

    @Override
    public void onErrorSafe(int code, String error) {
        LogUtil.e(LogUtil.IM, "得到我的好友 getFriendListPage onError:"+error+"("+code+")");
        if(isMore){
            fragment.getRefreshLayout().finishLoadMore();
        } else {
            fragment.getRefreshLayout().finishRefresh();
        }
    }

}
