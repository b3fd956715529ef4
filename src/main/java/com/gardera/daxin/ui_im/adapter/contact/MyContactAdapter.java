/*
 * Flattens a list of letter groups into one RecyclerView list. Each group contributes a header row
 * followed by one row per member, so every position lookup walks the groups adding 1 plus the
 * member count. Header rows show the group letter, and contact rows show the nickname, avatar,
 * phone and VIP badges taken from the user's JSON "ex" field. The constructor starts an init
 * request whose status sets isOnline; rows bound before that response arrives use false. Phone
 * visibility may also wait on an asynchronous friend check from the OpenIM SDK.
 */
package com.gardera.daxin.ui_im.adapter.contact;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;


import com.blankj.utilcode.util.GsonUtils;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.OnHttpListener;
import com.hjq.http.request.PostRequest;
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
import java.util.List;
import com.gardera.daxin.http.model.ModelHelpers;

public class MyContactAdapter extends AppAdapter<MyContactGroup> {

    /**
     * View types returned by getItemViewType and switched on in onCreateViewHolder.
     */
    public static final int TYPE_GROUP = 0;
    public static final int TYPE_CONTACT = 1;

    private OnContactClickListener mListener;

    /**
     * Stays false until an init response with code 200 and non-null data reports status 1. While
     * true, VIP badges are hidden.
     */
    private boolean isOnline = false;

    public MyContactAdapter(Context context) {
        super(context);
        checkOnline();
    }

    /**
     * A failed request or any other code leaves isOnline unchanged. No redraw is requested after
     * success, so rows already bound keep their badges until they are rebound.
     */
    private void checkOnline(){
        ((PostRequest) ModelHelpers.applyInitApi(EasyHttp.post(AppApplication.getInstance())))
                .request(new OnHttpListener<HttpData<InitializeApi.Bean>>() {

                    @Override
                    public void onHttpSuccess(@NonNull HttpData<InitializeApi.Bean> result) {
                        if(result.getCode() == 200 && null != result.getData()){
                            isOnline = result.getData().getStatus() == 1;
                        }
                    }

                    @Override
                    public void onHttpFail(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });

    }

    /**
     * Returns {group index, flat position of that group's header}. Example with groups of 2 and 3
     * members: group 0 spans positions 0–2 and group 1 spans 3–6. For position 5, the first pass
     * ends at 3 (5 is not below 3), and the second gives groupIndex 3 and end 7, so it returns {1,
     * 3}. Positions past the end fall back to {0, 0}.
     */
    public int[] getGroupInfo(int position){
        int currentPosition = 0;
        for (int i = 0; i < getData().size(); i++){
            int groupIndex = currentPosition;
            currentPosition += 1 + getData().get(i).getMembers().size();
            if(position < currentPosition){
                return new int[]{i, groupIndex};
            }
        }
        return new int[]{0, 0};
    }

    @Override
    public int getItemCount() {
        // One header per group plus its members, e.g. groups of 2 and 3 members give 7. The count
        // is recomputed and logged on every call.
        int count = 0;
        for (MyContactGroup group : getData()) {
            count++; // For group header
            count += group.getMembers().size(); // For contacts in the group
        }
        ModelHelpers.logValue(count, "getItemCount:", LogUtil.IM);
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // currentPosition holds each group's header position; ++ moves it to the first member
        // before the range test. With groups of 2 and 3, position 3 fails group 0's test (3 < 1+2
        // is false) and then equals group 1's header. Positions past the end default to a contact
        // row.
        int currentPosition = 0;
        for(MyContactGroup group : getData()){
            if(position == currentPosition){
                return TYPE_GROUP;
            }else if(position < ++currentPosition + group.getMembers().size()){
                return TYPE_CONTACT;
            }
            currentPosition += group.getMembers().size();
        }
        return TYPE_CONTACT;
    }

    /**
     * Returns the header position of the first group whose letter matches. An unknown letter also
     * returns 0, the same as the first header.
     */
    public int getPositionByLetter(String letter) {
        int position = 0;
        for (MyContactGroup group : getData()) {
            if (group.getLetter().equals(letter)) {
                return position;
            }
            position++;
            position += group.getMembers().size();
        }
        return 0;
    }

    public void setOnContactClickListener(OnContactClickListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Headers and contacts inflate different layouts, so the holder type must agree with
        // getItemViewType for each position.
        if (viewType == TYPE_GROUP) {
            return new HeaderViewHolder();
        } else {
            return new ContactViewHolder();
        }

    }

    public final class HeaderViewHolder extends AppViewHolder {

        private final TextView tv_chat_list_item_letter;

        HeaderViewHolder() {
            super(R.layout.item_select_contact_index);
            tv_chat_list_item_letter = findViewById(R.id.tv_chat_list_item_letter);
        }

        @Override
        public void onBindView(int position) {
            // Index 0 of getGroupInfo is the group, whose letter labels this header.
            int type = getGroupInfo(position)[0];
            tv_chat_list_item_letter.setText(getData().get(type).getLetter());
        }
    }

    /**
     * member keeps the last user bound to this holder. The click listener and the friend-check
     * callback read it when they run, not when they were created.
     */
    public final class ContactViewHolder extends AppViewHolder {

        private final RelativeLayout rl_item_main;
        private final ImageView iv_avatar;
        private final TextView tv_name;
        private final TextView tv_phone;

        private final ImageView ivVip;
        private final TextView tv_level2;
        private final TextView tv_level;



        private final View line;

        private UserInfo member;

        ContactViewHolder() {
            super(R.layout.item_select_contact);
            rl_item_main = findViewById(R.id.rl_item_main);
            iv_avatar = findViewById(R.id.iv_select_contact_item_headPic);
            tv_name = findViewById(R.id.tv_select_contact_item_name);
            tv_phone = findViewById(R.id.tv_select_contact_item_phone);

            ivVip = findViewById(R.id.iv_vip_image);
            tv_level2 = findViewById(R.id.tv_select_contact_item_level);
            tv_level = findViewById(R.id.tv_level);

            line = findViewById(R.id.v_select_contact_item_line);
        }

        @Override
        public void onBindView(int position) {
            int[] groupInfo = getGroupInfo(position);
            int groupIndex = groupInfo[0];
            // Subtracts the header position and the header row itself, e.g. position 5 with header
            // 3 gives member index 1.
            int memberIndex = position - groupInfo[1] - 1;
            List<MyContactBean> members = getData().get(groupIndex).getMembers();
            // A position that maps to a header or out of range, such as the {0, 0} fallback,
            // returns early and leaves the row showing its earlier binding.
            if (memberIndex < 0 || memberIndex >= members.size()) {
                return;
            }
            member = members.get(memberIndex).getContacts();
            tv_name.setText(member.getNickname());

            // The phone set here is a default; the ex branch below can replace it or hide the
            // view.
            if(!TextUtils.isEmpty(member.getPhoneNumber())){

                tv_phone.setText(member.getPhoneNumber());
            }else{
                tv_phone.setText("");
            }

            // The error drawable covers both failed loads and a missing face URL.
            GlideApp.with(getContext())
                    .load(member.getFaceURL())
                    .error(R.drawable.icon_default_avatar)
                    .transform(new MultiTransformation<>(new CenterCrop(), new CircleCrop()))
                    .into(iv_avatar);

            // Without ex, the else branch hides all badges and resets the avatar margins, which
            // clears state a recycled holder may carry from another member.
            if(!TextUtils.isEmpty(member.getEx())){
                EX ex = GsonUtils.fromJson(member.getEx(),EX.class);
                // lookPhone 0 always shows the phone, built as area followed by number with no
                // separator. It falls back to the default above when ex has no phone.
                if(ex.getLookPhone() == 0){
                    tv_phone.setVisibility(View.VISIBLE);
                    if(!TextUtils.isEmpty(ex.getPhone())){
                        tv_phone.setText(ex.getArea() + ex.getPhone());
                    }
                }else if(ex.getLookPhone() == 2){
                    // lookPhone 2 always hides the phone.
                    tv_phone.setVisibility(View.GONE);
                }else {
                    //查看是否好友
                    List<String> ids = new ArrayList<>();
                    ids.add(member.getUserID());
                    OpenIMClient.getInstance().friendshipManager.checkFriend(new OnBase<List<FriendshipInfo>>() {
                        @Override
                        public void onError(int code, String error) {

                        }

                        @Override
                        public void onSuccess(List<FriendshipInfo> checkFriendResults) {
                            if(null != checkFriendResults && !checkFriendResults.isEmpty()){
                                for(FriendshipInfo friendshipInfo : checkFriendResults){
                                    if(friendshipInfo.getUserID().equals(member.getUserID())){
                                        if(friendshipInfo.getResult() == 1){
                                            tv_phone.setVisibility(View.VISIBLE);
                                            if(!TextUtils.isEmpty(ex.getPhone())){
                                                tv_phone.setText(ex.getArea() + ex.getPhone());
                                            }
                                        }else{
                                            tv_phone.setVisibility(View.GONE);
                                        }
                                        break;
                                    }
                                }

                            }
                        }
                    },ids);

                }
                // Badges appear only when isOnline is false and either the current or original VIP
                // level is positive. The avatar gets 3dp side and 9dp top margins while they are
                // shown.
                if(!isOnline && (ex.getVip() > 0 || ex.getOriginalVip() > 0)){
                    ivVip.setVisibility(View.VISIBLE);
                    tv_level.setVisibility(View.VISIBLE);
                    tv_level2.setVisibility(View.VISIBLE);
                    ViewGroup.MarginLayoutParams params =
                            (ViewGroup.MarginLayoutParams)iv_avatar.getLayoutParams();
                    params.setMargins(dpToPx(3), dpToPx(9), dpToPx(3), 0);
                    iv_avatar.setLayoutParams(params);

                    // With no current VIP but an original one, gray badges show the original
                    // level; otherwise gold-toned badges show the current level. Each helper
                    // receives a fresh builder starting with "V".
                    if(ex.getVip() == 0 && ex.getOriginalVip() > 0){
                        ivVip.setImageDrawable(getDrawable(R.drawable.char_desc_level_gray));
                        ModelHelpers.appendOriginalVipToView(ex, new StringBuilder("V"), tv_level);
                        tv_level.setTextColor(getColor(R.color.im_textColor_CCCCCC));

                        tv_level2.setBackground(getDrawable(R.drawable.icon_chat_desc_name_vip_gray));
                        ModelHelpers.appendOriginalVipToView(ex, new StringBuilder("V"), tv_level2);
                        tv_level2.setTextColor(getColor(R.color.im_textColor_BBBBBB));
                    }else{
                        ivVip.setImageDrawable(getDrawable(R.drawable.char_desc_level));
                        ModelHelpers.appendVipToView(ex, new StringBuilder("V"), tv_level);
                        tv_level.setTextColor(getColor(com.hjq.base.R.color.white));

                        tv_level2.setBackground(getDrawable(R.drawable.icon_chat_desc_name_vip));
                        ModelHelpers.appendVipToView(ex, new StringBuilder("V"), tv_level2);
                        tv_level2.setTextColor(getColor(R.color.im_textColor_ECC15B));
                    }

                }else{
                    // Hides the badges and restores zero margins, since a recycled holder may
                    // still have the badge layout.
                    ivVip.setVisibility(View.GONE);
                    tv_level.setVisibility(View.GONE);
                    tv_level2.setVisibility(View.GONE);
                    ViewGroup.MarginLayoutParams params =
                            (ViewGroup.MarginLayoutParams)iv_avatar.getLayoutParams();
                    params.setMargins(0, 0,0,0);
                    iv_avatar.setLayoutParams(params);
                }
            }else{
                ivVip.setVisibility(View.GONE);
                tv_level.setVisibility(View.GONE);
                tv_level2.setVisibility(View.GONE);
                ViewGroup.MarginLayoutParams params =
                        (ViewGroup.MarginLayoutParams)iv_avatar.getLayoutParams();
                params.setMargins(0, 0,0,0);
                iv_avatar.setLayoutParams(params);
            }

            // The separator is hidden after the last member of each group, not only at the end of
            // the whole list.
            if (memberIndex != members.size() - 1) {
                line.setVisibility(View.VISIBLE);
            } else {
                line.setVisibility(View.GONE);
            }

            // The listener gets the member last bound to this holder, looked up when the row is
            // tapped.
            rl_item_main.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(mListener != null){
                        mListener.onContactClick(member);
                    }
                }
            });
        }
    }

    public interface OnContactClickListener{
        void onContactClick(UserInfo userInfo);
    }
}
