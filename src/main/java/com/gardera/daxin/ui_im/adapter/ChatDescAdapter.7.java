package com.gardera.daxin.ui_im.adapter;

import android.annotation.SuppressLint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.hjq.shape.layout.ShapeLinearLayout;
import com.hjq.shape.view.ShapeTextView;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppAdapter;
import com.gardera.daxin.app.AppApplication;
import com.gardera.daxin.http.glide.GlideApp;
import com.gardera.daxin.manager.MediaManager;
import com.gardera.daxin.ui_im.activity.contact.ContactInfoActivity;
import com.gardera.daxin.ui_im.entity.EX;
import com.gardera.daxin.ui_im.logic.ChatLogic;
import com.gardera.daxin.utils.IMTimeUtils;
import com.gardera.daxin.utils.JsonParserUtil;
import com.gardera.daxin.utils.LogUtil;
import io.openim.android.sdk.models.Message;
import io.openim.android.sdk.models.SoundElem;
import com.gardera.daxin.http.model.ModelHelpers;

/**
 * des: 聊天列表的适配器-对应列表类型
 */
public final class ChatDescAdapter extends AppAdapter<Object> {

    /**
     * 视频基础类
     */
    public abstract class BaseVideoHolder extends AppAdapter<Object>.AppViewHolder {
        /**
         * 视频时间
         */
        private final ShapeTextView tv_cdItem_video_time;
        /**
         * 视频头像
         */
        private final ImageView iv_cdItem_video_avatar;
        /**
         * 视频截图
         */
        private final ImageView iv_cdItem_video_image;
        /**
         * 视频等级icon
         */
        private final ImageView iv_vip_image;
        /**
         * 视频等级标签
         */
        private final TextView tv_cdItem_video_level;

        public BaseVideoHolder(int id) {
            super(id);
            tv_cdItem_video_time = findViewById(R.id.tv_cdItem_video_time);
            iv_cdItem_video_avatar = findViewById(R.id.iv_cdItem_video_avatar);
            iv_cdItem_video_image = findViewById(R.id.iv_cdItem_video_image);
            iv_vip_image = findViewById(R.id.iv_vip_image);
            tv_cdItem_video_level = findViewById(R.id.tv_cdItem_video_level);
        }

        /**
         * 获取视频截图控件
         */
        public static ImageView a(BaseVideoHolder holder) {
            return holder.iv_cdItem_video_image;
        }

        /**
         * 特殊处理操作
         *
         * @param message item
         * @param position 列表项的位置
         */
        public void onBindSpecial(Message message, int position) {

        }

        @Override
        public void onBindView(int position) {
            // 时间渲染，头像渲染，视频截图渲染
            Message message = (Message) getItem(position);
            if (message == null) {
                return;
            }
            // 时间渲染
            String time = IMTimeUtils.formatPhTime(message.getSendTime());
            tv_cdItem_video_time.setText(time);
            // 头像渲染
            if (ChatDescAdapter.i(ChatDescAdapter.this).isService
                    && message.getSendID().equals(ChatDescAdapter.i(ChatDescAdapter.this).ServiceId)) {
                GlideApp.with(AppApplication.getInstance())
                        .load(R.drawable.icon_chat_service)
                        .transform(new MultiTransformation<>(
                                new CenterCrop(),
                                new CircleCrop()))
                        .into(iv_cdItem_video_avatar);
            }else {
                String headPicture = ChatLogic.getHeadPicture(message);
                GlideApp.with(AppApplication.getInstance())
                        .load(TextUtils.isEmpty(headPicture) ? R.drawable.icon_default_avatar : headPicture)
                        .placeholder(R.drawable.icon_default_avatar)
                        .error(R.drawable.icon_default_avatar)
                        .transform(new MultiTransformation<>(
                                new CenterCrop(),
                                new CircleCrop()))
                        .into(iv_cdItem_video_avatar);

                // ex 解析
                if (message.getEx() != null) {
                    // The EX is parsed only when the message carries ex data. Without it, the VIP
                    // views keep whatever visibility the previous bind left.
                    EX ex = JsonParserUtil.safeExParseFromMessage(message);
                    // A customer flag in EX replaces the avatar loaded just above with the service
                    // icon.
                    if (ex.getCustomerInfo() != null && ex.getCustomerInfo().isCustomer()) {
                        GlideApp.with(AppApplication.getInstance())
                                .load(R.drawable.icon_chat_service)
                                .transform(new MultiTransformation<>(
                                        new CenterCrop(),
                                        new CircleCrop()))
                                .into(iv_cdItem_video_avatar);
                    }
                    // VIP标签展示
                    if (!ChatDescAdapter.l(ChatDescAdapter.this) && (ex.getVip() > 0 || ex.getOriginalVip() > 0)) {
                        iv_vip_image.setVisibility(View.VISIBLE);
                        tv_cdItem_video_level.setVisibility(View.VISIBLE);
                        // A current level of 0 with an original level above 0 gets the gray style
                        // through d_2.u. Any other visible case gets the gold style through d_2.A.
                        if (ex.getVip() == 0 && ex.getOriginalVip() > 0) {
                            iv_vip_image.setImageDrawable(getDrawable(R.drawable.icon_chat_desc_vip_gray));
                            tv_cdItem_video_level.setBackground(getDrawable(R.drawable.icon_chat_desc_name_vip_gray));
                            ModelHelpers.appendOriginalVipToView(ex, new StringBuilder("V"), tv_cdItem_video_level);
                            tv_cdItem_video_level.setTextColor(getColor(R.color.im_textColor_BBBBBB));
                        }else {
                            iv_vip_image.setImageDrawable(getDrawable(R.drawable.icon_chat_desc_vip));
                            tv_cdItem_video_level.setBackground(getDrawable(R.drawable.icon_chat_desc_name_vip));
                            ModelHelpers.appendVipToView(ex, new StringBuilder("V"), tv_cdItem_video_level);
                            tv_cdItem_video_level.setTextColor(getColor(R.color.im_textColor_ECC15B));
                        }
                    }else {
                        iv_vip_image.setVisibility(View.GONE);
                        tv_cdItem_video_level.setVisibility(View.GONE);
                    }
                }

            }
            // 视频截图渲染
            GlideApp.with(AppApplication.getInstance())
                    .load(message.getVideoElem().getSnapshotUrl())
                    .placeholder(R.drawable.update_app_top_bg)
                    .error(R.drawable.update_app_top_bg)
                    .into(iv_cdItem_video_image);


            // 视频截图点击
            iv_cdItem_video_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int viewHolderPosition = getViewHolderPosition();
                    // -1 means the holder has left the adapter, so the click is ignored.
                    if (viewHolderPosition != -1) {
                        if (ChatDescAdapter.n(ChatDescAdapter.this) != null) {
                            ChatDescAdapter.n(ChatDescAdapter.this).onContentClick(viewHolderPosition);
                        }
                    }

                }
            });
            // 视频截图长按
            iv_cdItem_video_image.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int viewHolderPosition = getViewHolderPosition();
                    if (viewHolderPosition != -1) {
                        if (ChatDescAdapter.n(ChatDescAdapter.this) != null) {
                            ChatDescAdapter.n(ChatDescAdapter.this)
                                    .onContentLongClick(BaseVideoHolder.a(BaseVideoHolder.this), viewHolderPosition);
                        }
                    }
                    // Consuming the long press keeps the click listener from also firing.
                    return true;
                }
            });
            // 头像点击，展示该用户信息
            iv_cdItem_video_avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks on the service sender's avatar are ignored when isService is set. All
                    // other senders open ContactInfoActivity.
                    if (ChatDescAdapter.i(ChatDescAdapter.this).isService
                            && message.getSendID().equals(ChatDescAdapter.i(ChatDescAdapter.this).ServiceId)) {
                        return;
                    }
                    ContactInfoActivity.start(getContext(), message.getSendID());
                }
            });


            // Subclasses hook in here after the shared binding, so they can override any view it
            // set.
            onBindSpecial(message, position);
        }
    }

    /**
     * 音频基础类
     */
    public abstract class BaseAudioHolder extends AppAdapter<Object>.AppViewHolder {
        /**
         * 音频时间
         */
        private final AppCompatTextView tv_cdItem_audio_time;
        /**
         * 音频容器
         */
        private final ShapeLinearLayout ll_cdItem_audio_content;
        /**
         * 音频头像
         */
        private final ImageView iv_cdItem_audio_avatar;
        /**
         * 音频播放/停止按钮
         */
        private final ImageView iv_cdItem_audio_icon;
        /**
         * 音频时间长度
         */
        private final TextView tv_cdItem_audio_duration;
        /**
         * 音频状态
         */
        private final ImageView iv_cdItem_audio_status;
        /**
         * 等级标签icon
         */
        private final ImageView iv_vip_image;
        /**
         * 等级标签
         */
        private final TextView tv_cdItem_audio_level;

        /**
         * 默认drawable
         */
        private Drawable defaultDrawable;

        /**
         * 动画drawable
         */
        private AnimationDrawable animationDrawable;

        /**
         * 获取播放动画
         */
        public static AnimationDrawable a(BaseAudioHolder holder) {
            return holder.animationDrawable;
        }

        /**
         * 获取音频容器
         */
        public static ShapeLinearLayout b(BaseAudioHolder holder) {
            return holder.ll_cdItem_audio_content;
        }

        /**
         * 刷新可见区域所有音频项
         */
        public static void c(BaseAudioHolder holder) {
            holder.notifyVisibleItemsChanged();
        }

        /**
         * 切换播放：播放/停止
         */
        public static void d(BaseAudioHolder holder, SoundElem elem, int position) {
            holder.togglePlay(elem, position);
        }

        /**
         * 刷新可见区域所有音频项
         */
        private void notifyVisibleItemsChanged() {
            // When the adapter is not attached to a RecyclerView, no rows are visible, so there is
            // nothing to refresh.
            if (getRecyclerView() == null) {
                return;
            }
            for (int i = 0; i < getRecyclerView().getChildCount(); i++) {
                View child = getRecyclerView().getChildAt(i);
                RecyclerView.ViewHolder viewHolder = getRecyclerView().getChildViewHolder(child);
                if (viewHolder instanceof BaseAudioHolder) {
                    // getPosition is used to look up each row's Message. Rows with no bound
                    // position are skipped because getItem cannot be called for them.
                    int position = viewHolder.getPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        continue;
                    }
                    Message item = (Message) getItem(position);
                    // A row counts as playing only when o() is non-null and equals that row's
                    // sound source URL. Every other audio row is drawn as stopped.
                    if (ChatDescAdapter.o(ChatDescAdapter.this) != null &&
                            item.getSoundElem().getSourceUrl().equals(ChatDescAdapter.o(ChatDescAdapter.this))) {
                        // 播放状态：正在播放中
                        ((BaseAudioHolder) viewHolder).updatePlayState(true);
                    }else {
                        // 播放状态：已经结束播放
                        ((BaseAudioHolder) viewHolder).updatePlayState(false);
                    }
                    // After each row's icon is set directly, notifyItemChanged rebinds it, and
                    // onBindView applies the same rule again.
                    notifyItemChanged(position);
                }
            }
        }


        /**
         * 开始新的播放逻辑
         *
         * @param path 要播放的音频
         * @param soundElem item的音频元素
         * @param position 位置
         */
        private void startNewPlay(String path, SoundElem soundElem, int position) {
            // The path is recorded before playAudio so that the callbacks below can tell whether
            // their URL is still the current one.
            ChatDescAdapter.s(ChatDescAdapter.this, path);
            updatePlayState(true);
            // 启动播放
            ChatDescAdapter.p(ChatDescAdapter.this).playAudio(path, new MediaManager.OnPlayListener() {
                @Override
                public void onDownloadStart(String url) {
                    // 开始下载
                }

                @Override
                public void onDownloadProgress(String url, int progress) {
                    // 下载进度

                }

                @Override
                public void onConverting(String url, boolean conv) {
                    // 开始转换
                }

                @Override
                public void onPlayStart(String url) {
                    // 开始播放音频
                    if (url.equals(ChatDescAdapter.o(ChatDescAdapter.this))) {
                        updatePlayState( true);
                    }
                }

                @Override
                public void onPlaying(String url, int progress, int duration) {
                    // 播放音频过程中进度
                    LogUtil.e(LogUtil.IM, "progress = " + progress + ", duration = " + duration);

                }

                @Override
                public void onPlayComplete(String url) {
                    // 播放音频完成
                    if (url.equals(ChatDescAdapter.o(ChatDescAdapter.this))) {
                        ChatDescAdapter.s(ChatDescAdapter.this, null);
                        BaseAudioHolder.c(BaseAudioHolder.this);
                    }
                }

                @Override
                public void onPlayError(String url, String error) {
                    // On error the running animation is stopped before the reset. This holder's
                    // animation would otherwise keep cycling.
                    if(url.equals(ChatDescAdapter.o(ChatDescAdapter.this))) {
                        // Each holder owns its own animationDrawable, and this callback reaches it
                        // through the static accessor a().
                        if (BaseAudioHolder.a(BaseAudioHolder.this).isRunning()) {
                            BaseAudioHolder.a(BaseAudioHolder.this).stop();
                        }
                        ChatDescAdapter.s(ChatDescAdapter.this, null);
                        BaseAudioHolder.c(BaseAudioHolder.this);
                    }
                }
            });
        }


        /**
         * 停止当前播放
         */
        private void stopCurrentPlay(int position) {
            // The p() call is skipped when p() returns null, but the stored value and this
            // holder's icons are still reset.
            if (ChatDescAdapter.p(ChatDescAdapter.this) != null) {
                ChatDescAdapter.p(ChatDescAdapter.this).stopPlaying();
            }
            // The stored value is cleared on stop, so the next tap on the same item starts it
            // again.
            ChatDescAdapter.s(ChatDescAdapter.this, null);
            updatePlayState(false);
        }

        /**
         * 停止之前的音频播放 重置状态：item状态
         */
        private void stopPreviousPlay() {
            // Only the visible rows are refreshed here. The old row is redrawn as stopped, while
            // the stored value is still overwritten by startNewPlay.
            if (ChatDescAdapter.p(ChatDescAdapter.this) != null) {
                ChatDescAdapter.p(ChatDescAdapter.this).stopPlaying();
            }
            notifyVisibleItemsChanged();
        }

        /**
         * 切换播放：播放/停止
         *
         * @param soundElem 音频元素
         * @param position 位置
         */
        @SuppressLint("NotifyDataSetChanged")
        private void togglePlay(SoundElem soundElem, int position) {
            String path = soundElem.getSourceUrl();
            // A sound element with a null or empty source URL cannot be compared or played, so the
            // tap does nothing.
            if (TextUtils.isEmpty(path)) {
                return;
            }
            // Tapping the item whose URL matches o() stops it. Any other URL stops whatever was
            // playing and then starts this one, so only one clip is marked as playing at a time.
            if (path.equals(ChatDescAdapter.o(ChatDescAdapter.this))) {
                // This check always passes, because path is non-empty here and equals o(). It has
                // no effect on the branch taken.
                if (ChatDescAdapter.o(ChatDescAdapter.this) != null) {
                    stopCurrentPlay(position);
                }
            }else {
                // stopPreviousPlay runs only when o() is non-null. Nothing is stopped when no clip
                // has been started.
                if (ChatDescAdapter.o(ChatDescAdapter.this) != null) {
                    stopPreviousPlay();
                }
                // The previous clip is stopped before the new path is stored and played. Reversing
                // the order would stop the clip that was just started.
                startNewPlay(path, soundElem, position);
            }

        }

        /**
         * 音频基础布局
         *
         * @param id 音频的布局id
         * @param voiceAnimation 未使用
         */
        public BaseAudioHolder(int id, int voiceAnimation) {
            // voiceAnimation is ignored. Both constructors build the same layout.
            this(id);
        }

        /**
         * 音频基础布局
         *
         * @param id 音频的布局id
         */
        @SuppressLint("UseCompatLoadingForDrawables")
        private BaseAudioHolder(int id) {
            super(id);
            tv_cdItem_audio_time = findViewById(R.id.tv_cdItem_audio_time);
            ll_cdItem_audio_content = findViewById(R.id.ll_cdItem_audio_content);
            iv_cdItem_audio_avatar = findViewById(R.id.iv_cdItem_audio_avatar);
            iv_cdItem_audio_icon = findViewById(R.id.iv_cdItem_audio_icon);
            tv_cdItem_audio_duration = findViewById(R.id.tv_cdItem_audio_duration);
            iv_cdItem_audio_status = findViewById(R.id.tv_cdItem_audio_status);
            iv_vip_image = findViewById(R.id.iv_vip_image);
            tv_cdItem_audio_level = findViewById(R.id.tv_cdItem_audio_level);
            // Each holder loads its own drawables, so starting or stopping one row's animation
            // does not affect the others.
            defaultDrawable = getResources().getDrawable(R.drawable.audio_three);
            animationDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.audio_animation_right_list);
            iv_cdItem_audio_status.setImageDrawable(defaultDrawable);
        }

        /**
         * 特殊处理操作
         *
         * @param message item
         * @param position 列表项的位置
         */
        public void onBindSpecial(Message message, int position) {

        }

        @Override
        public void onBindView(int position) {
            Message message = (Message) getItem(position);
            if (message == null) {
                return;
            }
            // 时间渲染
            String time = IMTimeUtils.formatPhTime(message.getSendTime());
            tv_cdItem_audio_time.setText(time);
            // 头像渲染
            if (ChatDescAdapter.i(ChatDescAdapter.this).isService
                    && message.getSendID().equals(ChatDescAdapter.i(ChatDescAdapter.this).ServiceId)) {
                GlideApp.with(AppApplication.getInstance())
                        .load(R.drawable.icon_chat_service)
                        .transform(new MultiTransformation<>(
                                new CenterCrop(),
                                new CircleCrop()))
                        .into(iv_cdItem_audio_avatar);
            }else {
                String headPicture = ChatLogic.getHeadPicture(message);
                GlideApp.with(AppApplication.getInstance())
                        .load(TextUtils.isEmpty(headPicture) ? R.drawable.icon_default_avatar : headPicture)
                        .placeholder(R.drawable.icon_default_avatar)
                        .error(R.drawable.icon_default_avatar)
                        .transform(new MultiTransformation<>(
                                new CenterCrop(),
                                new CircleCrop()))
                        .into(iv_cdItem_audio_avatar);

                if (message.getEx() != null) {
                    // ex 解析
                    EX ex = JsonParserUtil.safeExParseFromMessage(message);
                    // A customer flag in EX replaces the avatar loaded just above with the service
                    // icon.
                    if (ex.getCustomerInfo() != null && ex.getCustomerInfo().isCustomer()) {
                        GlideApp.with(AppApplication.getInstance())
                                .load(R.drawable.icon_chat_service)
                                .transform(new MultiTransformation<>(
                                        new CenterCrop(),
                                        new CircleCrop()))
                                .into(iv_cdItem_audio_avatar);
                    }
                    // VIP标签展示
                    if (!ChatDescAdapter.l(ChatDescAdapter.this) && (ex.getVip() > 0 || ex.getOriginalVip() > 0)) {
                        iv_vip_image.setVisibility(View.VISIBLE);
                        tv_cdItem_audio_level.setVisibility(View.VISIBLE);
                        // A current level of 0 with an original level above 0 gets the gray style.
                        // Any other visible case gets the gold style.
                        if (ex.getVip() == 0 && ex.getOriginalVip() > 0) {
                            iv_vip_image.setImageDrawable(getDrawable(R.drawable.icon_chat_desc_vip_gray));
                            tv_cdItem_audio_level.setBackground(getDrawable(R.drawable.icon_chat_desc_name_vip_gray));
                            ModelHelpers.appendOriginalVipToView(ex, new StringBuilder("V"), tv_cdItem_audio_level);
                            tv_cdItem_audio_level.setTextColor(getColor(R.color.im_textColor_BBBBBB));
                        }else {
                            iv_vip_image.setImageDrawable(getDrawable(R.drawable.icon_chat_desc_vip));
                            tv_cdItem_audio_level.setBackground(getDrawable(R.drawable.icon_chat_desc_name_vip));
                            ModelHelpers.appendVipToView(ex, new StringBuilder("V"), tv_cdItem_audio_level);
                            tv_cdItem_audio_level.setTextColor(getColor(R.color.im_textColor_ECC15B));
                        }
                    }else {
                        iv_vip_image.setVisibility(View.GONE);
                        tv_cdItem_audio_level.setVisibility(View.GONE);
                    }
                }
            }

            SoundElem soundElem = message.getSoundElem();
            // 音频时间长度渲染
            tv_cdItem_audio_duration.setText(String.valueOf(soundElem.getDuration()) + "''");
            // 音频状态渲染
            iv_cdItem_audio_status.setImageDrawable(defaultDrawable);
            // The status icon and play button are recomputed on every bind because holders are
            // reused for other messages. A null source URL is always treated as not playing.
            if (soundElem.getSourceUrl() != null
                    && soundElem.getSourceUrl().equals(ChatDescAdapter.o(ChatDescAdapter.this))) {
                iv_cdItem_audio_status.setImageDrawable(animationDrawable);
                // start is called only when the animation is not already running, so a rebind
                // during playback does not restart the animation.
                if (!animationDrawable.isRunning()) {
                    animationDrawable.start();
                }
                // 音频播放按钮
                GlideApp.with(AppApplication.getInstance())
                        .load(R.drawable.audio_stop)
                        .into(iv_cdItem_audio_icon);
            }else {
                iv_cdItem_audio_status.setImageDrawable(defaultDrawable);
                if (animationDrawable.isRunning()) {
                    animationDrawable.stop();
                }
                // 音频播放按钮
                GlideApp.with(AppApplication.getInstance())
                        .load(R.drawable.audio_play)
                        .into(iv_cdItem_audio_icon);
            }

            // 音频播放
            ll_cdItem_audio_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // togglePlay runs first, with the soundElem and position captured at bind
                    // time. The content click listener is then given the live adapter position.
                    BaseAudioHolder.d(BaseAudioHolder.this, soundElem, position);
                    int viewHolderPosition = getViewHolderPosition();
                    // -1 means the holder is no longer bound to an adapter position, so no
                    // callback is made.
                    if (viewHolderPosition != -1) {
                        if (ChatDescAdapter.n(ChatDescAdapter.this) != null) {
                            ChatDescAdapter.n(ChatDescAdapter.this).onContentClick(viewHolderPosition);
                        }
                    }
                }
            });
            // 音频长按
            ll_cdItem_audio_content.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int viewHolderPosition = getViewHolderPosition();
                    if (viewHolderPosition != -1) {
                        if (ChatDescAdapter.n(ChatDescAdapter.this) != null) {
                            ChatDescAdapter.n(ChatDescAdapter.this)
                                    .onContentLongClick(BaseAudioHolder.b(BaseAudioHolder.this), viewHolderPosition);
                        }
                    }
                    // Returning true consumes the long press, so the normal click does not also
                    // fire afterwards.
                    return true;
                }

            });

            // 头像点击，展示该用户信息
            iv_cdItem_audio_avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks on the service sender's avatar are ignored when isService is set.
                    if (ChatDescAdapter.i(ChatDescAdapter.this).isService
                            && message.getSendID().equals(ChatDescAdapter.i(ChatDescAdapter.this).ServiceId)) {
                        return;
                    }
                    ContactInfoActivity.start(getContext(), message.getSendID());
                }
            });


            onBindSpecial(message, position);
        }

        @Override
        public void onRecycled() {
            // A recycled holder stops its own animation so that it does not keep running while the
            // holder waits in the pool.
            super.onRecycled();
            if (animationDrawable != null) {
                if (animationDrawable.isRunning()) {
                    animationDrawable.stop();
                }
            }
        }

        /**
         * 更新播放状态
         *
         * @param isPlaying 是否正在播放中
         */
        public void updatePlayState(boolean isPlaying) {
            // This sets only this holder's views. The stored value used by onBindView is left
            // unchanged, so a later rebind may redraw the row differently.
            if (isPlaying) {
                // 动画播放
                iv_cdItem_audio_status.setImageDrawable(animationDrawable);
                if (!animationDrawable.isRunning()) {
                    animationDrawable.start();
                }
                // 音频播放按钮
                GlideApp.with(AppApplication.getInstance())
                        .load(R.drawable.audio_stop)
                        .into(iv_cdItem_audio_icon);
            } else {
                // 停止播放动画
                if (animationDrawable != null) {
                    if (animationDrawable.isRunning()) {
                        animationDrawable.stop();
                    }
                }
                iv_cdItem_audio_status.setImageDrawable(defaultDrawable);
                // 音频播放按钮
                GlideApp.with(AppApplication.getInstance())
                        .load(R.drawable.audio_play)
                        .into(iv_cdItem_audio_icon);
            }
        }
    }

}
