package com.gardera.daxin.ui_im.fragment;

import androidx.annotation.RequiresApi;

import com.blankj.utilcode.util.GsonUtils;
import com.hjq.http.listener.OnHttpListener;
import com.gardera.daxin.http.api_im.MyFriendsApi;
import com.gardera.daxin.http.model.HttpData;
import com.gardera.daxin.ui_im.logic.ContactLogic;
import com.gardera.daxin.utils.LogUtil;

import io.openim.android.sdk.models.UserInfo;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Merges the ex data from the friends HTTP API into the SDK friend list, then regroups it and
 * updates the adapter and the letter index.
 */
class ContactListHttpListener implements OnHttpListener<HttpData<MyFriendsApi.Bean>> {
    final ContactListCallback outer;
    final List<UserInfo> list;

    public ContactListHttpListener(ContactListCallback outer, List<UserInfo> list) {
        this.outer = outer;
        this.list = list;
    }

    @Override
    @RequiresApi
    public void onHttpSuccess(HttpData<MyFriendsApi.Bean> result) {
        // A non-200 code, null data, or no records leaves the list, adapter and index unchanged.
        if (result.getCode() == 200 && result.getData() != null) {
            List<MyFriendsApi.Bean.FriendInfo> contacts = result.getData().getRecords();
            if(contacts.isEmpty()){
                return;
            }

            // 使用 Java 8 流操作来创建 map
            Map<String, String> contactMap = contacts.stream()
                    .filter(c -> c.getEx() != null)
                    .collect(Collectors.toMap(MyFriendsApi.Bean.FriendInfo::getFriend_user_id, MyFriendsApi.Bean.FriendInfo::getEx, (a, b) -> b));

            // Each record's ex goes into the friend's ex field. Friends without a matching record
            // keep their current ex.
            list.forEach(contact -> setExtraFromMap(contactMap, contact));

            showContacts();
        }
    }

    /** Regroups the friends and shows them in the adapter and the letter index. */
    private void showContacts() {
        outer.fragment.setAllContacts(ContactLogic.ContactsGroup(list));
        LogUtil.e(LogUtil.IM, "allGroups:" + GsonUtils.toJson(outer.fragment.getAllContacts()));
        // A refresh replaces the adapter data. Load-more appends the regrouped list.
        if(!outer.isMore) {
            outer.fragment.getContactAdapter().setData(outer.fragment.getAllContacts());
        } else {
            outer.fragment.getContactAdapter().addData(outer.fragment.getAllContacts());
        }
        outer.fragment.refreshLetterIndex();
    }

    static void setExtraFromMap(Map<String, String> contactMap, UserInfo contact) {
        String ex = contactMap.get(contact.getUserID());
        if (ex != null) {
            contact.setEx(ex);
        }
    }

    @Override
    public void onHttpFail(Throwable e) {
        e.printStackTrace();
        // Without the ex page the friends still show, with the ex they already hold.
        showContacts();
    }
}
