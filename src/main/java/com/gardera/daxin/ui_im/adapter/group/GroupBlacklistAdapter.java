/*
 * Flattens blacklist groups into rows: each group gives a header row with its letter field, then
 * one row per member, and null members count as none. groupInfo walks the groups from the first
 * one for every count, view type and bind, so no position is stored. setData keeps a copy of the
 * caller's list, and addData appends only groups not already shown, judged by equals, then rebinds
 * everything. A user row shows the avatar and nickname, and its delete tap hands the UserInfo to
 * the listener.
 */
package com.gardera.daxin.ui_im.adapter.group;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppAdapter;
import com.gardera.daxin.http.glide.GlideApp;
import com.gardera.daxin.ui_im.bean.contact.MyContactBean;
import com.gardera.daxin.ui_im.bean.contact.MyContactGroup;
import com.gardera.daxin.widget.CircleTextImage;

import io.openim.android.sdk.models.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Users blacklisted from groups, under one header row per group (the group title is the group's
 * letter field); each user row offers removing the user from the blacklist.
 */
public final class GroupBlacklistAdapter extends AppAdapter<MyContactGroup> {

    /**
     * View types returned by getItemViewType and matched in onCreateViewHolder.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_USER = 1;

    /**
     * While null, delete taps do nothing.
     */
    private OnSelectionChangeListener mListener;

    public GroupBlacklistAdapter(Context context) {
        super(context);
    }

    public void setOnSelectionChangeListener(OnSelectionChangeListener listener) {
        mListener = listener;
    }

    /**
     * Keeps its own copy, so the caller's list can be cleared and refilled without changing the
     * rows.
     */
    @Override
    public void setData(List<MyContactGroup> data) {
        // A null list is passed to the base adapter as is.
        super.setData(data == null ? null : new ArrayList<>(data));
    }

    /**
     * Adds only the groups not shown yet; the caller may pass its whole accumulated list again.
     */
    @Override
    public void addData(List<MyContactGroup> data) {
        if (data == null) {
            return;
        }
        // An empty list leaves this empty, so nothing is added and nothing is notified.
        List<MyContactGroup> added = new ArrayList<>();
        for (MyContactGroup group : data) {
            // contains uses equals, and checking added as well drops repeats within the batch.
            // Example: with [A, B] shown, passing [A, B, C, C] adds only [C].
            if (!getData().contains(group) && !added.contains(group)) {
                added.add(group);
            }
        }
        if (!added.isEmpty()) {
            getData().addAll(added);
            // Rebinds every row, not just the new ones.
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (MyContactGroup group : getData()) {
            // Each group adds its header plus its members, so a group with null members still
            // counts 1.
            count += 1 + members(group).size();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // A row is a header only when it is the first row of its group.
        return position == groupInfo(position)[1] ? TYPE_HEADER : TYPE_USER;
    }

    /**
     * {group index, row of that group's header} for a row; {0, 0} past the end.
     */
    private int[] groupInfo(int position) {
        // Example: groups of 2 and 3 users put headers at rows 0 and 3; row 4 stops in group 1 and
        // gives {1, 3}.
        int start = 0;
        for (int i = 0; i < getData().size(); i++) {
            int next = start + 1 + members(getData().get(i)).size();
            if (position < next) {
                return new int[]{i, start};
            }
            start = next;
        }
        // Reached only for positions at or beyond the row count.
        return new int[]{0, 0};
    }

    private static List<MyContactBean> members(MyContactGroup group) {
        // Lets counting and binding treat a group without members as empty.
        return group.getMembers() == null ? new ArrayList<>() : group.getMembers();
    }

    @NonNull
    @Override
    public AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return new HeaderViewHolder();
        }
        return new UserViewHolder();
    }

    public final class HeaderViewHolder extends AppAdapter<MyContactGroup>.AppViewHolder {

        private final TextView tv_chat_list_item_letter;

        private HeaderViewHolder() {
            super(R.layout.item_select_contact_index);
            tv_chat_list_item_letter = findViewById(R.id.tv_chat_list_item_letter);
        }

        @Override
        public void onBindView(int position) {
            // The group title comes from the letter field of the group at groupInfo index 0.
            tv_chat_list_item_letter.setText(getItem(groupInfo(position)[0]).getLetter());
        }
    }

    public final class UserViewHolder extends AppAdapter<MyContactGroup>.AppViewHolder {

        private final ImageView iv_black_list_avatar;
        private final CircleTextImage civ_black_list_avatar;
        private final TextView tv_black_list_name;
        private final TextView tv_black_list_delete;

        private UserViewHolder() {
            super(R.layout.item_my_blacklist);
            iv_black_list_avatar = findViewById(R.id.iv_black_list_avatar);
            civ_black_list_avatar = findViewById(R.id.civ_black_list_avatar);
            tv_black_list_name = findViewById(R.id.tv_black_list_name);
            tv_black_list_delete = findViewById(R.id.tv_black_list_delete);
        }

        @Override
        public void onBindView(int position) {
            int[] info = groupInfo(position);
            List<MyContactBean> members = members(getItem(info[0]));
            // Rows after the header count from 0; row 4 in the example above gives index 0.
            int index = position - info[1] - 1;
            // A header row gives -1; such rows return without binding.
            if (index < 0 || index >= members.size()) {
                return;
            }
            UserInfo user = members.get(index).getContacts();

            // Without a face URL the avatar is a circle with the name's first character.
            if (TextUtils.isEmpty(user.getFaceURL())) {
                iv_black_list_avatar.setVisibility(View.GONE);
                civ_black_list_avatar.setVisibility(View.VISIBLE);
                civ_black_list_avatar.setText4CircleImage(user.getNickname());
            } else {
                civ_black_list_avatar.setVisibility(View.GONE);
                iv_black_list_avatar.setVisibility(View.VISIBLE);
                // Shows the default avatar while loading and on failure.
                GlideApp.with(getContext()).load(user.getFaceURL())
                        .placeholder(R.drawable.icon_default_avatar)
                        .error(R.drawable.icon_default_avatar)
                        .transform(new MultiTransformation<Bitmap>(new CenterCrop(), new CircleCrop()))
                        .into(iv_black_list_avatar);
            }
            tv_black_list_name.setText(user.getNickname());
            // The user is captured at bind time, and the listener is read at tap time.
            tv_black_list_delete.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onSelectionChanged(user);
                }
            });
        }
    }

    /**
     * A user was picked for removal from the group blacklist.
     */
    public interface OnSelectionChangeListener {
        /**
         * Receives the UserInfo of the row whose delete was tapped.
         */
        void onSelectionChanged(UserInfo user);
    }
}
