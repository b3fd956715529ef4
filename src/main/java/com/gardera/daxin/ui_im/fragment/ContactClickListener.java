/*
 * One object serves as both a contact-click callback and a database-result callback, casting the
 * stored fragment to the class each path expects. onContactClick ignores the selector and always
 * needs a FriendFragment, while onResult picks ChatFragment for 0 and MineFragment for any other
 * value.
 */
package com.gardera.daxin.ui_im.fragment;

import com.gardera.daxin.app.AppFragment;
import com.gardera.daxin.ui_im.DB.OpenIMDatabaseManager;
import com.gardera.daxin.ui_im.adapter.contact.MyContactAdapter;

import io.openim.android.sdk.models.UserInfo;

public final class ContactClickListener implements OpenIMDatabaseManager.OnDbResult, MyContactAdapter.OnContactClickListener {
    public final int type;
    public final AppFragment fragment;

    public ContactClickListener(AppFragment fragment, int type) {
        this.type = type;
        this.fragment = fragment;
    }

    @Override
    public void onContactClick(UserInfo userInfo) {
        FriendFragment.openContactInfo((FriendFragment) fragment, userInfo);
    }

    @Override
    public void onResult(Object obj, Throwable th) {
        switch (type) {
            case 0:
                // obj must be a Boolean or null for the cast to succeed; th is passed on
                // unchanged, so the helper sees both the result and any error together.
                ChatFragment.onInsertNoticeDone((ChatFragment) fragment, (Boolean) obj, th);
                return;
            default:
                MineFragment.callInsertNoticeResult((MineFragment) fragment, (Boolean) obj, th);
                return;
        }
    }
}
