/*
 * Raw Comparator that orders GroupInfo objects through BrowserActivity.compareByLastMsgTime. Both
 * arguments must be GroupInfo, or compare throws ClassCastException.
 */
package com.gardera.daxin.ui_im.activity;

import io.openim.android.sdk.models.GroupInfo;

import java.util.Comparator;

public final class GroupInfoComparator implements Comparator {

    @Override
    public final int compare(Object left, Object right) {
        return BrowserActivity.compareByLastMsgTime((GroupInfo) left, (GroupInfo) right);
    }

}
