/*
 * Binds group records into rows of the item_apply layout. Each row shows an avatar, the group
 * name, a "people/members" count and either a join button or a joined label. The avatar is one of
 * three: a URL loaded through Glide into a circle, a built-in newbie-group icon, or a circle drawn
 * from the group name. Tapping the join button marks the row as selected, which redraws the old
 * and new selected rows, and then hands the row view and position to the registered listener.
 */
package com.gardera.daxin.ui_im.adapter.contact;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.hjq.shape.view.ShapeButton;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppAdapter;
import com.gardera.daxin.http.api_im.group.GetUserGroupApi;
import com.gardera.daxin.http.glide.GlideApp;
import com.gardera.daxin.widget.CircleTextImage;

public class ContactGroupAdapter extends AppAdapter<GetUserGroupApi.Bean.GroupRecord> {


    /**
     * Receives join-button taps; while it is null, taps still update the selection but nothing
     * else happens.
     */
    private ContactGroupAdapter.OnJoinGroupListener mListener;

    /**
     * Adapter position of the last tapped row; -1 means no row has been selected yet.
     */
    private int selectedPosition = -1;

    public void setOnJoinGroupListener(ContactGroupAdapter.OnJoinGroupListener listener) {
        mListener = listener;
    }

    /**
     * Redraws the previously selected row, if any, and then the new one, e.g. moving from 2 to 5
     * rebinds rows 2 and 5. Passing the current position again notifies that row twice.
     */
    public void setSelectedPosition(int position) {
        int previous = selectedPosition;
        selectedPosition = position;
        if (previous != -1) {
            notifyItemChanged(previous);
        }
        notifyItemChanged(selectedPosition);
    }

    public ContactGroupAdapter(@NonNull Context context) {
        super(context);
    }

    @NonNull
    @Override
    public AppAdapter<GetUserGroupApi.Bean.GroupRecord>.AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row uses the same holder, so viewType is not consulted.
        return new ViewHolder();
    }


    /**
     * Holds two avatar views in the same slot; binding shows exactly one of them by toggling
     * visibility.
     */
    public final class ViewHolder extends AppAdapter<GetUserGroupApi.Bean.GroupRecord>.AppViewHolder {

        private final AppCompatImageView mImageView;
        private final CircleTextImage cImageView;
        private final AppCompatTextView mNameView;
        private final ImageView mTag;
        private final AppCompatTextView mCountView;
        private final ShapeButton mAdd;
        private final View mLineView;
        private final AppCompatTextView mStatus;

        ViewHolder() {
            super(R.layout.item_apply);;

            mImageView = findViewById(R.id.iv_apply_item_headPic);
            cImageView = findViewById(R.id.civ_apply_item_headPic);
            mNameView = findViewById(R.id.tv_apply_item_name);
            mTag = findViewById(R.id.iv_tag);
            mCountView = findViewById(R.id.tv_apply_item_esc);
            mAdd = findViewById(R.id.sb_apply_item_add);
            mStatus = findViewById(R.id.tv_apply_item_status);
            mLineView = findViewById(R.id.view_group_line);
        }

        @Override
        public void onBindView(int position) {

            GetUserGroupApi.Bean.GroupRecord groupRecord = getItem(position);

            String faceUrl = groupRecord.getFaceURL();

            // TextUtils.isEmpty treats both null and "" as no URL, so either case falls back to a
            // local avatar.
            if(TextUtils.isEmpty(faceUrl)){
                // Groups flagged "2" get a fixed icon. Clearing Glide first cancels any load still
                // pending for a recycled row, so an older URL cannot later overwrite the drawable.
                if(!TextUtils.isEmpty(groupRecord.getIsSearchAndJoin()) && groupRecord.getIsSearchAndJoin().equals("2")){
                    cImageView.setVisibility(View.GONE);
                    mImageView.setVisibility(View.VISIBLE);
                    GlideApp.with(getContext()).clear(mImageView);
                    // A value of 1 selects the higher-tier icon; any other value gets the default
                    // icon.
                    if(groupRecord.getBigWelfareGroup() == 1){
                        mImageView.setImageDrawable(getDrawable(R.drawable.icon_high_newbie_group));
                    }else{
                        mImageView.setImageDrawable(getDrawable(R.drawable.icon_default_newbie_group));
                    }

                }else{
                    // Without a URL or the "2" flag, the text-based circle is drawn from the group
                    // name.
                    cImageView.setVisibility(View.VISIBLE);
                    mImageView.setVisibility(View.GONE);
                    cImageView.setText4CircleImage(groupRecord.getGroupName());
                }
            }else {
                cImageView.setVisibility(View.GONE);
                mImageView.setVisibility(View.VISIBLE);
                // CenterCrop runs before CircleCrop, so non-square images are cropped to a square
                // and then rounded.
                GlideApp.with(getContext())
                        .load(groupRecord.getFaceURL())
                        .transform(new MultiTransformation<>(new CenterCrop(), new CircleCrop()))
                        .into(mImageView);
            }


            mNameView.setText(groupRecord.getGroupName());

            // Shown as "peopleCount/memberCount", e.g. 12 and 500 give "12/500".
            mCountView.setText(groupRecord.getPeopleCount() + "/" + groupRecord.getMemberCount());

            // Only 0 counts as not joined; any other value shows the joined label and hides the
            // button.
            if(groupRecord.getIsJoin() == 0){
                mAdd.setVisibility(View.VISIBLE);
                mStatus.setVisibility(View.GONE);
                mAdd.setText(getString(R.string.s_search_group_recommend_join));
            }else{
                mAdd.setVisibility(View.GONE);
                mStatus.setVisibility(View.VISIBLE);
                mStatus.setText(getString(R.string.s_search_group_recommend_joined));
            }

            // The click handler reads the holder's position when it is tapped rather than the
            // bound position, because rows can move after binding. NO_POSITION is returned while
            // the holder is detached or awaiting layout, and such taps are dropped.
            mAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int adapterPosition = getViewHolderPosition();
                    if (adapterPosition != RecyclerView.NO_POSITION) {
                        setSelectedPosition(adapterPosition);
                        if (mListener != null) {
                            mListener.onJoinGroup(getItemView(), getViewHolderPosition());
                        }
                    }
                }
            });


            // Hides the separator under the final row only, e.g. with 4 items only position 3
            // hides it.
            if(position == getCount() - 1){
                mLineView.setVisibility(View.GONE);
            }else{
                mLineView.setVisibility(View.VISIBLE);
            }

        }
    }


    /**
     * 加入群组
     */
    public interface OnJoinGroupListener {

        /**
         * 点击事件
         */
        void onJoinGroup(View view, int position);
    }

}
