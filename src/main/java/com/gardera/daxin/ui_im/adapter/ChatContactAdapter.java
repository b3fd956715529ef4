/*
 * Shows contacts in a RecyclerView grouped under letter headers, by flattening each MyContactGroup
 * into one header row followed by one row per member. getItemCount, getItemViewType and both
 * holders' binding map an adapter position back to its group through getGroupInfo, which rescans
 * the groups on every call. The constructor sends a POST request whose success sets the shared
 * isOnline flag; while it is true, VIP badges are hidden, and row clicks pass it to the listener.
 * Contact rows read the member's ex JSON to decide phone visibility, sometimes after a friendship
 * check through OpenIM, and to style the VIP badge.
 */
package com.gardera.daxin.ui_im.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.GsonUtils;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.hjq.base.BaseAdapter;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.OnHttpListener;
import com.hjq.http.request.PostRequest;
import com.hjq.shape.view.ShapeButton;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppAdapter;
import com.gardera.daxin.app.AppApplication;
import com.gardera.daxin.http.api_im.InitializeApi;
import com.gardera.daxin.http.glide.GlideApp;
import com.gardera.daxin.http.model.HttpData;
import com.gardera.daxin.ui_im.bean.contact.MyContactBean;
import com.gardera.daxin.ui_im.bean.contact.MyContactGroup;
import com.gardera.daxin.ui_im.entity.EX;
import com.gardera.daxin.utils.LogUtil;

import io.openim.android.sdk.OpenIMClient;
import io.openim.android.sdk.listener.OnBase;
import io.openim.android.sdk.models.FriendshipInfo;
import io.openim.android.sdk.models.UserInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import com.gardera.daxin.http.model.ModelHelpers;

public class ChatContactAdapter extends AppAdapter<MyContactGroup> {
    private BaseAdapter.OnItemClickListener mListener;
    /**
     * View types returned by getItemViewType; onCreateViewHolder builds a header holder only for
     * TYPE_HEADER and a contact holder for any other value.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_CONTACT = 1;
    /**
     * Stays false until the request from checkOnline succeeds, so rows bound before the response
     * arrives are styled as if the status were not 1.
     */
    private boolean isOnline = false;
    /**
     * Ids held as strings; read from outside only as a count or as a copied set.
     */
    private Set<String> selectedUserIds = new HashSet<>();
    private OnSelectionChangeListener selectionChangeListener;

    @NonNull
    @Override
    public AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return viewType == TYPE_HEADER ?
                new HeaderViewHolder() :
                new ContactViewHolder();
    }

    public ChatContactAdapter(@NonNull Context context) {
        super(context);
        checkOnline();
    }
    /**
     * The request runs asynchronously; failures are only printed, and a non-200 code or null data
     * leaves isOnline unchanged, so it keeps its last value.
     */
    private void checkOnline(){
        ((PostRequest) ModelHelpers.applyInitApi(EasyHttp.post(AppApplication.getInstance()))).request(new OnHttpListener<HttpData<InitializeApi.Bean>>() {
            @Override
            public void onHttpFail(Throwable throwable) {
                throwable.printStackTrace();
            }
            @Override
            public void onHttpSuccess(@NonNull HttpData<InitializeApi.Bean> response) {
                if(response.getCode() == 200){
                    if(response.getData()!=null){
                        isOnline = response.getData().getStatus()==1;
                    }
                }
            }
        });
    }

    /**
     * Returns {groupIndex, startPosition}, where startPosition is the flat position of that
     * group's header. Example: groups with 2 and 3 members take 3 and 4 rows, so position 4 gives
     * {1, 3}, and position 3 is group 1's header.
     */
    public int[] getGroupInfo(int position) {
        List<MyContactGroup> data = getData();
        // Null data and positions past the last row both fall back to {0, 0}, so callers cannot
        // tell them apart from the first group's header.
        if (data == null) {
            // 返回默认值
            return new int[]{0, 0};
        }
        int currentPos = 0;

        for (int i = 0; i < getData().size(); i++) {
            MyContactGroup group = getData().get(i);
            // 计算当前组项数
            int groupSize = 1 +
                    (group.getMembers() != null ?
                            group.getMembers().size() : 0);
            // 判断是否在当前组
            if (position < currentPos + groupSize) {
                return new int[]{i, currentPos};
            }
            currentPos += groupSize;
        }
        // 超出范围时返回默认值
        return new int[]{0, 0};
    }

    /**
     * Uses the same per-group size rule as getGroupInfo; the two must stay in step, or positions
     * would map to the wrong group. It also writes a debug log on every call.
     */
    @Override
    public int getItemCount() {
        // 安全检查
        if (getData() == null || getData().isEmpty()) {
            return 0;
        }
        int count = 0;
        for (MyContactGroup group : getData()) {
            // 每个 Group 至少有头部
            int groupSize = 1 + (group.getMembers() != null ? group.getMembers().size() : 0);
            count += groupSize;
        }
        LogUtil.d("AddFriendsAdapter","总条目数: " + count);
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int[] groupInfo = getGroupInfo(position);
        int groupIndex = groupInfo[0];
        int groupStart = groupInfo[1];
        // 判断是否是头部
        if (position == groupStart) {
            return TYPE_HEADER;
        }
        return TYPE_CONTACT;
    }

    public final class HeaderViewHolder extends AppViewHolder {
        private final TextView tv_letter;

        private HeaderViewHolder() {
            super(R.layout.item_friends_head);
            tv_letter = findViewById(R.id.tv_letter);
        }

        /**
         * The group is found again from the position on each bind, so the header shows that
         * group's current letter.
         */
        @Override
        public void onBindView(int position) {
            int[] groupInfo = getGroupInfo(position);
            int groupIndex = groupInfo[0];
            tv_letter.setText(getData().get(groupIndex).getLetter());
        }
    }


    public final class ContactViewHolder extends AppViewHolder {
        private final RelativeLayout rl_item_friend;
        private final ImageView iv_avatar;
        private final ImageView iv_vip_image;
        private final TextView tv_level;
        private final TextView tv_name;
        private final TextView tv_phone;
        private final CheckBox cb_select;
        private final ShapeButton sb_invite_register;
        private final View v_add_friend_line;
        /**
         * Set on each bind and read later by the click listener and the friendship callback, so
         * both see whichever contact the holder holds at that moment.
         */
        private UserInfo member;
        private final TextView tv_add_friend_level;

        private ContactViewHolder() {
            super(R.layout.item_friends_content);
            rl_item_friend = findViewById(R.id.rl_item_friend);
            iv_avatar = findViewById(R.id.iv_add_friend_avatar);
            iv_vip_image = findViewById(R.id.iv_vip_image);
            tv_level = findViewById(R.id.tv_level);
            tv_name = findViewById(R.id.tv_add_friend_name);
            tv_phone = findViewById(R.id.tv_add_friend_phone);
            cb_select = findViewById(R.id.cb_add_friend_select);
            sb_invite_register = findViewById(R.id.sb_invite_register);
            v_add_friend_line = findViewById(R.id.v_add_friend_line);
            tv_add_friend_level = findViewById(R.id.tv_add_friend_level);

        }

        /**
         * Adds the id if absent and removes it if present. Each selected id is then parsed with
         * Integer.valueOf, which throws NumberFormatException if any id is not a decimal integer.
         */
        private void toggleSelection(String userId) {
            if (selectedUserIds.contains(userId)) {
                selectedUserIds.remove(userId);
            } else {
                selectedUserIds.add(userId);
            }
            ArrayList<Integer> selectedUserIdsList = new ArrayList<>();
            for (String id : selectedUserIds) {
                selectedUserIdsList.add(Integer.valueOf(id));
            }
        }

        @Override
        public void onBindView(int position) {
            // Holders are recycled, so these views are hidden again on every bind.
            cb_select.setVisibility(View.GONE);
            sb_invite_register.setVisibility(View.GONE);
            int[] groupInfo = getGroupInfo(position);
            int groupIndex = groupInfo[0];
            int groupStart = groupInfo[1];
            // The header takes the group's first slot. Example: group start 3 and position 5 give
            // member index 1. A header position gives -1, which the range check below skips.
            int memberIndex = position - groupStart - 1; // 减去头部
            List<MyContactBean> members = getData().get(groupIndex).getMembers();
            if (memberIndex >= 0 && memberIndex < members.size()) {
                member = members.get(memberIndex).getContacts();
                tv_name.setText(member.getNickname());
                GlideApp.with(getContext())
                        .load(member.getFaceURL())
                        .error(R.drawable.icon_default_avatar)
                        .transform(new MultiTransformation<>(new CenterCrop(), new CircleCrop()))
                        .into(iv_avatar);
                // The divider is hidden only under the group's last member.
                if (memberIndex != members.size() - 1) {
                    v_add_friend_line.setVisibility(View.VISIBLE);
                }else{
                    v_add_friend_line.setVisibility(View.GONE);
                }
                // The listener reads the member field when the row is clicked, not when it is
                // bound.
                rl_item_friend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(selectionChangeListener!=null){
                            selectionChangeListener.onSelectionChanged(member,isOnline);
                        }
                    }
                });
                // With an empty ex string, the phone and VIP views are hidden and the avatar
                // margins are cleared.
                if(!TextUtils.isEmpty(member.getEx())){
                    EX ex = GsonUtils.fromJson(member.getEx(), EX.class);
                    // lookPhone 0 shows the phone, 2 hides it, and any other value shows it only
                    // after OpenIM reports a friendship.
                    if(ex.getLookPhone()==0){
                        tv_phone.setVisibility(View.VISIBLE);
                        // With an empty phone the view is made visible and its text is cleared.
                        if(!TextUtils.isEmpty(ex.getPhone())){
                            // The area code and the number are joined with no separator.
                            tv_phone.setText(ex.getArea()+ex.getPhone());
                        } else {
                            tv_phone.setText("");
                        }
                    } else if (ex.getLookPhone()== 2) {
                        tv_phone.setVisibility(View.GONE);
                    }else {
                        // 仅好友可见手机号，需先校验好友关系
                        ArrayList<String> uidList = new ArrayList<>();
                        uidList.add(member.getUserID());
                        // The check runs asynchronously. onError changes nothing, so tv_phone
                        // keeps whatever visibility it already had.
                        OpenIMClient.getInstance().friendshipManager.checkFriend(new OnBase<List<FriendshipInfo>>() {
                            @Override
                            public void onError(int code, String error) {
                            }

                            @Override
                            public void onSuccess(List<FriendshipInfo> data) {
                                if(data!=null&&!data.isEmpty()){
                                    for(FriendshipInfo info: data){
                                        // Only the entry whose id matches the currently bound
                                        // member is used; the loop stops at the first match.
                                        if(info.getUserID().equals(member.getUserID())){
                                            // A result of 1 is taken as being friends; any other
                                            // result hides the phone.
                                            if(info.getResult()==1){
                                                tv_phone.setVisibility(View.VISIBLE);
                                                if(!TextUtils.isEmpty(ex.getPhone())){
                                                    tv_phone.setText(ex.getArea()+ex.getPhone());
                                                } else {
                                                    tv_phone.setText("");
                                                }
                                            }else{
                                                tv_phone.setVisibility(View.GONE);
                                            }
                                            break;
                                        }
                                    }
                                }
                            }
                        },uidList);
                    }

                    // The badge is hidden whenever isOnline is true, whatever the VIP values are.
                    // Otherwise it is hidden only when both vip and originalVip are zero or less.
                    if (isOnline || (ex.getVip() <= 0 && ex.getOriginalVip() <= 0)) {
                        iv_vip_image.setVisibility(View.GONE);
                        tv_level.setVisibility(View.GONE);
                        tv_add_friend_level.setVisibility(View.GONE);
                        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) iv_avatar.getLayoutParams();
                        // The margins are cleared here and set in the other branch, so a recycled
                        // holder never keeps margins from a previous contact.
                        layoutParams.setMargins(0, 0, 0, 0);
                        iv_avatar.setLayoutParams(layoutParams);
                    }else {
                        iv_vip_image.setVisibility(View.VISIBLE);
                        tv_level.setVisibility(View.VISIBLE);
                        tv_add_friend_level.setVisibility(View.VISIBLE);
                        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) iv_avatar.getLayoutParams();
                        // Top margin 9 dp and side margins 3 dp, converted to pixels, move the
                        // avatar to make room for the VIP views.
                        layoutParams.setMargins(dpToPx(3), dpToPx(9),
                                dpToPx(3), 0);
                        iv_avatar.setLayoutParams(layoutParams);
                        // Example: vip 0 with originalVip 3 takes this gray branch; vip 2 takes
                        // the colored branch below. A negative vip with originalVip above 0 also
                        // takes the colored branch, because it is not equal to 0.
                        if (ex.getVip() == 0 && ex.getOriginalVip() > 0) {
                            iv_vip_image.setImageDrawable(getDrawable(R.drawable.char_desc_level_gray));
                            // Each call gets its own StringBuilder seeded with "V", so the two
                            // level views start from the same prefix.
                            ModelHelpers.appendOriginalVipToView(ex, new StringBuilder("V"), tv_level);
                            tv_level.setTextColor(getColor(R.color.im_textColor_CCCCCC));
                            tv_add_friend_level.setBackground(getDrawable(R.drawable.icon_chat_desc_name_vip_gray));
                            ModelHelpers.appendOriginalVipToView(ex, new StringBuilder("V"), tv_add_friend_level);
                            tv_add_friend_level.setTextColor(getColor(R.color.im_textColor_BBBBBB));
                        } else {
                            iv_vip_image.setImageDrawable(getDrawable(R.drawable.char_desc_level));
                            ModelHelpers.appendVipToView(ex, new StringBuilder("V"), tv_level);
                            tv_level.setTextColor(getColor(com.hjq.base.R.color.white));
                            tv_add_friend_level.setBackground(getDrawable(R.drawable.icon_chat_desc_name_vip));
                            ModelHelpers.appendVipToView(ex, new StringBuilder("V"), tv_add_friend_level);
                            tv_add_friend_level.setTextColor(getColor(R.color.im_textColor_ECC15B));
                        }
                    }

                } else {
                    // With no ex data, the phone is hidden here as well, which the lookPhone
                    // branches would otherwise decide.
                    tv_phone.setVisibility(View.GONE);
                    iv_vip_image.setVisibility(View.GONE);
                    tv_level.setVisibility(View.GONE);
                    tv_add_friend_level.setVisibility(View.GONE);
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) iv_avatar.getLayoutParams();
                    layoutParams.setMargins(0, 0, 0, 0);
                    iv_avatar.setLayoutParams(layoutParams);
                }
            }
        }
    }

    /**
     * Counts the ids in the set that toggleSelection changes.
     */
    public int getSelectedCount() {
        return selectedUserIds.size();
    }

    public Set<String> getSelectedUserIds() {
        // Returns a copy, so callers can change it without affecting the adapter's selection.
        return new HashSet<>(selectedUserIds);
    }

    /**
     * Called when a contact row is clicked, with the bound contact and the current isOnline value.
     */
    public interface OnSelectionChangeListener {
        void onSelectionChanged(UserInfo member,boolean online);
    }

    /**
     * Only one listener is kept; a later call replaces it, and null stops row clicks from being
     * reported.
     */
    public void setOnSelectionChangeListener(OnSelectionChangeListener listener) {
        this.selectionChangeListener = listener;
    }
}
