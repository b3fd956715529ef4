/*
 * Turns a list of letter groups into one flat row list. Each group takes a header row for its
 * letter, then one row per member; a group with null members still shows its header. Counting,
 * view types and binding all walk the groups from the first one through groupInfo, so positions
 * are worked out on each call and none are stored. setData stores a copy of the caller's list, and
 * addData appends later batches, announcing only the new rows. The invite button on a contact row
 * hands that row's UserInfo to the listener.
 */
package com.gardera.daxin.ui_im.adapter.contact;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.hjq.shape.view.ShapeButton;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppAdapter;
import com.gardera.daxin.http.glide.GlideApp;
import com.gardera.daxin.ui_im.bean.contact.MyContactBean;
import com.gardera.daxin.ui_im.bean.contact.MyContactGroup;
import com.gardera.daxin.ui_im.entity.EX;
import com.gardera.daxin.utils.JsonParserUtil;

import io.openim.android.sdk.models.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's address book by letter: a header row per letter, then one row per contact with its
 * number. Contacts whose number is not registered (EX.isRegister false) get an invite button.
 */
public final class PhoneContactAdapter extends AppAdapter<MyContactGroup> {

    /**
     * Returned by getItemViewType and used by onCreateViewHolder to pick the holder and its
     * layout.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_CONTACT = 1;

    /**
     * Set through setOnSelectionChangeListener; while it is null, invite taps do nothing.
     */
    private OnSelectionChangeListener mListener;

    public PhoneContactAdapter(Context context) {
        super(context);
    }

    public void setOnSelectionChangeListener(OnSelectionChangeListener listener) {
        mListener = listener;
    }

    /**
     * Keeps its own copy: the caller goes on adding batches to the list it passed, and hands each
     * batch to addData as well.
     */
    @Override
    public void setData(List<MyContactGroup> data) {
        // A null list is passed to the base adapter as is.
        super.setData(data == null ? null : new ArrayList<>(data));
    }

    /**
     * Appends whole letter groups after the rows already shown.
     */
    @Override
    public void addData(List<MyContactGroup> data) {
        // Null or empty batches return before any notification.
        if (data == null || data.isEmpty()) {
            return;
        }
        // Taken before appending, and counted in rows rather than groups. Example: shown groups of
        // 3 and 2 contacts make 7 rows; appending a group of 4 gives start 7 and notifies 5
        // inserted rows, 7 to 11.
        int start = getItemCount();
        getData().addAll(data);
        notifyItemRangeInserted(start, getItemCount() - start);
    }

    @Override
    public int getItemCount() {
        // Each group adds its header plus its members, and members() turns null into an empty
        // list, so such a group still counts 1.
        int count = 0;
        for (MyContactGroup group : getData()) {
            count += 1 + members(group).size();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // A row is a header only when it equals the first row of its group.
        return position == groupInfo(position)[1] ? TYPE_HEADER : TYPE_CONTACT;
    }

    /**
     * {group index, row of that group's header} for a row; {0, 0} past the end. For groups of 3
     * and 2 contacts, row 5 gives {1, 4}.
     */
    private int[] groupInfo(int position) {
        // start is the header row of group i and next is the header row of the group after it; the
        // first group whose range passes the position holds it.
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
        // Lets counting and binding treat a group without members as empty instead of
        // dereferencing null.
        return group.getMembers() == null ? new ArrayList<>() : group.getMembers();
    }

    @NonNull
    @Override
    public AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return new HeaderViewHolder();
        }
        return new ContactViewHolder();
    }

    public final class HeaderViewHolder extends AppAdapter<MyContactGroup>.AppViewHolder {

        private final TextView tv_letter;

        private HeaderViewHolder() {
            super(R.layout.item_friends_head);
            tv_letter = findViewById(R.id.tv_letter);
        }

        @Override
        public void onBindView(int position) {
            tv_letter.setText(getItem(groupInfo(position)[0]).getLetter());
        }
    }

    public final class ContactViewHolder extends AppAdapter<MyContactGroup>.AppViewHolder {

        private final ImageView iv_avatar;
        private final ImageView iv_vip_image;
        private final TextView tv_level;
        private final TextView tv_name;
        private final TextView tv_name_level;
        private final TextView tv_phone;
        private final CheckBox cb_select;
        private final ShapeButton sb_invite_register;
        private final View v_line;

        private ContactViewHolder() {
            super(R.layout.item_friends_content);
            iv_avatar = findViewById(R.id.iv_add_friend_avatar);
            iv_vip_image = findViewById(R.id.iv_vip_image);
            tv_level = findViewById(R.id.tv_level);
            tv_name = findViewById(R.id.tv_add_friend_name);
            tv_name_level = findViewById(R.id.tv_add_friend_level);
            tv_phone = findViewById(R.id.tv_add_friend_phone);
            cb_select = findViewById(R.id.cb_add_friend_select);
            sb_invite_register = findViewById(R.id.sb_invite_register);
            v_line = findViewById(R.id.v_add_friend_line);
        }

        @Override
        public void onBindView(int position) {
            // Address-book rows have no selection box and no VIP badge.
            cb_select.setVisibility(View.GONE);
            iv_vip_image.setVisibility(View.GONE);
            tv_level.setVisibility(View.GONE);
            tv_name_level.setVisibility(View.GONE);

            // Worked out again at bind time from the current groups, since rows carry no stored
            // index.
            int[] info = groupInfo(position);
            List<MyContactBean> members = members(getItem(info[0]));
            // Rows after the header count from 0. Example: with the header of group 1 at row 4,
            // row 5 gives index 0, its first contact.
            int index = position - info[1] - 1;
            // A header row would give -1; such rows return without binding a contact.
            if (index < 0 || index >= members.size()) {
                return;
            }
            UserInfo contact = members.get(index).getContacts();

            tv_name.setText(contact.getNickname());
            // The address-book number is kept in the remark.
            String phone = !TextUtils.isEmpty(contact.getRemark()) ? contact.getRemark() : contact.getPhoneNumber();
            tv_phone.setText(phone);
            // Hidden when both the remark and the phone number are empty.
            tv_phone.setVisibility(TextUtils.isEmpty(phone) ? View.GONE : View.VISIBLE);

            GlideApp.with(getContext())
                    .load(contact.getFaceURL())
                    .placeholder(R.drawable.icon_default_avatar)
                    .error(R.drawable.icon_default_avatar)
                    .transform(new MultiTransformation<>(new CenterCrop(), new CircleCrop()))
                    .into(iv_avatar);

            EX ex = JsonParserUtil.safeExParseFromUserInfo(contact);
            // A null parse result counts as unregistered, so the invite button shows.
            boolean registered = ex != null && ex.isRegister();
            sb_invite_register.setVisibility(registered ? View.GONE : View.VISIBLE);
            // The listener is read when the button is tapped, so one set after binding still
            // receives the contact.
            sb_invite_register.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onSelectionChanged(contact);
                }
            });

            // No divider under the last contact of a letter.
            v_line.setVisibility(index == members.size() - 1 ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * A contact was picked to be invited.
     */
    public interface OnSelectionChangeListener {
        /**
         * Receives the UserInfo of the row whose invite button was tapped.
         */
        void onSelectionChanged(UserInfo contact);
    }
}
