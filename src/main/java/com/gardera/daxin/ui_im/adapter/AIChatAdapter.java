/*
 * Shows a chat with an AI assistant as a RecyclerView list of AIChatApi.Bean items, each mapped to
 * one of eight view types and then to a holder with its own layout. getItemViewType picks the type
 * from isMe, isThinking and getType, onCreateViewHolder turns the type into a holder, and each
 * holder's onBindView fills its views from getItem(position). Received rows with a warning icon
 * forward the bean to the OnItemContentClickListener given to setOnItemContentClickListener. Voice
 * rows share sMediaManager and sCurrentPlayingUrl across all holders, so one clip is marked as
 * playing and visible rows are refreshed when playback stops, ends or fails.
 */
package com.gardera.daxin.ui_im.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.hjq.shape.layout.ShapeLinearLayout;
import com.hjq.shape.view.ShapeTextView;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppAdapter;
import com.gardera.daxin.http.api_im.AIChatApi;
import com.gardera.daxin.http.glide.GlideApp;
import com.gardera.daxin.manager.MediaManager;
import com.gardera.daxin.ui_im.activity.setting.ImagePreviewActivity;

import java.util.Random;

public final class AIChatAdapter extends AppAdapter<AIChatApi.Bean> {

    /**
     * View-type codes returned by getItemViewType and read back in onCreateViewHolder. They are
     * not the bean's getType() values: a received bean with getType() 1 maps to TYPE_RECEIVE_PIC,
     * which is 5.
     */
    private static final int TYPE_SEND_TEXT = 1;
    private static final int TYPE_RECEIVE_TEXT = 2;
    private static final int TYPE_THINKING = 3;
    private static final int TYPE_SEND_PIC = 4;
    private static final int TYPE_RECEIVE_PIC = 5;
    private static final int TYPE_RECEIVE_CONTEXT = 6;
    private static final int TYPE_RECEIVE_VOICE = 7;
    private static final int TYPE_RECEIVE_MODIFY_PIC = 8;

    public AIChatAdapter(Context context) {
        super(context);
    }

    /**
     * Shared player, and the URL of the clip marked as playing or null when none is. Every
     * ReceiveVoiceHolder reads and writes these two fields, and onBindView compares its bean's URL
     * with sCurrentPlayingUrl to redraw the right state on a reused row.
     */
    private MediaManager sMediaManager = MediaManager.getInstance();
    private String sCurrentPlayingUrl;

    private Random mRandom = new Random();


    /**
     * Sent beans split on getType() 4 alone: 4 gives a sent picture, anything else sent text.
     * Received beans check isThinking first, so a thinking bean gets the thinking row whatever its
     * type. Otherwise types 1 to 4 pick picture, voice, context and modified picture, and any
     * other value falls back to received text. Example: a received bean that is not thinking with
     * getType() 2 gives TYPE_RECEIVE_VOICE (7), which onCreateViewHolder turns into a
     * ReceiveVoiceHolder.
     */
    @Override
    public int getItemViewType(int position) {
        AIChatApi.Bean aiChatHttpBean = getItem(position);
        if (aiChatHttpBean.isMe()) {
            if (aiChatHttpBean.getType() == 4) {
                return TYPE_SEND_PIC;
            }
            return TYPE_SEND_TEXT;
        } else {
            if (aiChatHttpBean.isThinking()) {
                return TYPE_THINKING;
            } else {
                if (aiChatHttpBean.getType() == 1) {
                    return TYPE_RECEIVE_PIC;
                } else if (aiChatHttpBean.getType() == 2) {
                    return TYPE_RECEIVE_VOICE;
                } else if (aiChatHttpBean.getType() == 3) {
                    return TYPE_RECEIVE_CONTEXT;
                } else if (aiChatHttpBean.getType() == 4) {
                    return TYPE_RECEIVE_MODIFY_PIC;
                }
                return TYPE_RECEIVE_TEXT;
            }
        }
    }


    @NonNull
    @Override
    public AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // TYPE_RECEIVE_TEXT has no branch of its own; it and any unknown code reach the final
        // return and get ViewLeftTextHolder.
        if (viewType == TYPE_SEND_TEXT) {
            return new ViewRightTextHolder();
        } else if (viewType == TYPE_THINKING) {
            return new ViewThinkingHolder();
        } else if (viewType == TYPE_RECEIVE_PIC) {
            return new ReceivePicHolder();
        } else if (viewType == TYPE_RECEIVE_VOICE) {
            return new ReceiveVoiceHolder();
        } else if (viewType == TYPE_RECEIVE_CONTEXT) {
            return new ReceiveContextHolder();
        } else if (viewType == TYPE_SEND_PIC) {
            return new SendPicHolder();
        } else if (viewType == TYPE_RECEIVE_MODIFY_PIC) {
            return new ReceiveModifyPicHolder();
        }
        return new ViewLeftTextHolder();
    }

    /**
     * Shared base for plain text rows. onBindView sets the text from getContent() and then calls
     * onBindSpecial, so subclasses add per-row work without repeating the null check or the text
     * binding.
     */
    public abstract class BaseTextHolder extends AppViewHolder {
        protected TextView tv_cdItem_ai_text;

        public BaseTextHolder(@LayoutRes int id) {
            super(id);
            tv_cdItem_ai_text = findViewById(R.id.tv_cdItem_ai_text);
        }

        @Override
        public void onBindView(int position) {
            AIChatApi.Bean aiChatHttpBean = getItem(position);
            if (aiChatHttpBean == null) return;
            // Applied again on every bind, so a reused holder keeps the same non-interactive text
            // view.
            tv_cdItem_ai_text.setClickable(false);
            tv_cdItem_ai_text.setFocusable(false);
            tv_cdItem_ai_text.setText(aiChatHttpBean.getContent());
            onBindSpecial(aiChatHttpBean, position);
        }

        public void onBindSpecial(AIChatApi.Bean aiChatHttpBean, int position) {
            // nothing
        }
    }

    /**
     * Received text row. It looks up its own tv_cdItem_ai_text with the same id as the base class,
     * so both fields refer to the same view, and onBindSpecial sets the text again before wiring
     * the warning icon.
     */
    public final class ViewLeftTextHolder extends BaseTextHolder {
        private final TextView tv_cdItem_ai_text;
        private final AppCompatImageView tv_cdItem_warning;

        public ViewLeftTextHolder() {
            super(R.layout.item_chat_ai_l);
            tv_cdItem_ai_text = findViewById(R.id.tv_cdItem_ai_text);
            tv_cdItem_warning = findViewById(R.id.tv_cdItem_warning);
            tv_cdItem_ai_text.setClickable(false);
        }

        @Override
        public void onBindSpecial(AIChatApi.Bean aiChatHttpBean, int position) {
            tv_cdItem_ai_text.setText(aiChatHttpBean.getContent());
            // The lambda captures this bind's bean, so a reused holder reports the message it now
            // shows. With no listener set, the tap is ignored.
            tv_cdItem_warning.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onReportClick(aiChatHttpBean);
                }
            });
        }
    }

    /**
     * Sent text row. The text comes from BaseTextHolder.onBindView, and onBindSpecial adds
     * nothing, so the progress and failure views are never changed by binding.
     */
    public final class ViewRightTextHolder extends BaseTextHolder {

        private final LottieAnimationView la_chat_ai_progress;
        private final AppCompatImageView tv_chat_ai_fail;

        public ViewRightTextHolder() {
            super(R.layout.item_chat_ai_r);
            la_chat_ai_progress = findViewById(R.id.la_chat_ai_progress);
            tv_chat_ai_fail = findViewById(R.id.tv_chat_ai_fail);
        }

        @Override
        public void onBindSpecial(AIChatApi.Bean aiChatHttpBean, int position) {

        }
    }

    /**
     * Received picture row with an optional caption and a report icon.
     */
    public final class ReceivePicHolder extends AppViewHolder {
        private final ImageView iv_cdItem_ai_image;
        private final ShapeTextView tv_cdItem_ai_image_text;
        private final AppCompatImageView tv_cdItem_warning;

        public ReceivePicHolder() {
            super(R.layout.item_chat_ai_image_l);
            iv_cdItem_ai_image = findViewById(R.id.iv_cdItem_ai_image);
            tv_cdItem_ai_image_text = findViewById(R.id.tv_cdItem_ai_image_text);
            tv_cdItem_warning = findViewById(R.id.tv_cdItem_warning);
        }

        @Override
        public void onBindView(int position) {
            AIChatApi.Bean aiChatHttpBean = getItem(position);
            if (aiChatHttpBean == null) return;
            // Image and caption visibility are each set on both branches on every bind, because a
            // reused holder may still show the previous row's image or caption. Example: an empty
            // URL with text "hi" gives a hidden image and a visible caption.
            if (TextUtils.isEmpty(aiChatHttpBean.getFileUrl())) {
                iv_cdItem_ai_image.setVisibility(View.GONE);
            } else {
                iv_cdItem_ai_image.setVisibility(View.VISIBLE);
                // Glide shows update_app_top_bg while loading and if the load fails.
                GlideApp.with(getContext())
                        .load(aiChatHttpBean.getFileUrl())
                        .placeholder(R.drawable.update_app_top_bg)
                        .error(R.drawable.update_app_top_bg)
                        .into(iv_cdItem_ai_image);
            }
            if (TextUtils.isEmpty(aiChatHttpBean.getContent())) {
                tv_cdItem_ai_image_text.setVisibility(View.GONE);
            } else {
                tv_cdItem_ai_image_text.setVisibility(View.VISIBLE);
                tv_cdItem_ai_image_text.setText(aiChatHttpBean.getContent());
            }
            // Tapping the image opens ImagePreviewActivity with this bean's URL. When the URL is
            // empty the image is GONE, so it cannot be tapped.
            iv_cdItem_ai_image.setOnClickListener(v -> {
                ImagePreviewActivity.start(getContext(), aiChatHttpBean.getFileUrl());
            });
            tv_cdItem_warning.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onReportClick(aiChatHttpBean);
                }
            });
        }
    }

    /**
     * Received voice row. It shows a playable clip when the bean has a file URL, and otherwise
     * only the bean's text. Play state lives in the adapter's sCurrentPlayingUrl, and the status
     * image switches between the static defaultDrawable and this holder's animationDrawable.
     */
    public final class ReceiveVoiceHolder extends AppViewHolder {
        private final ShapeLinearLayout ll_cdItem_audio_content;
        private final AppCompatImageView iv_cdItem_audio_icon;       // 左侧播放/暂停图标
        private final AppCompatTextView tv_cdItem_audio_duration;    // 时长/占位文字
        private final AppCompatImageView tv_cdItem_audio_status;     // 波形或消息气泡
        private final ShapeTextView tv_cdItem_ai_voice_text;
        private final AppCompatImageView tv_cdItem_warning;

        private Drawable defaultDrawable;     // 默认静态波形图
        private AnimationDrawable animationDrawable; // 播放动画

        public ReceiveVoiceHolder() {
            super(R.layout.item_chat_ai_audio_l);
            ll_cdItem_audio_content = findViewById(R.id.ll_cdItem_audio_content);
            iv_cdItem_audio_icon = findViewById(R.id.iv_cdItem_audio_icon);
            tv_cdItem_audio_duration = findViewById(R.id.tv_cdItem_audio_duration);
            tv_cdItem_audio_status = findViewById(R.id.tv_cdItem_audio_status);
            tv_cdItem_ai_voice_text = findViewById(R.id.tv_cdItem_ai_voice_text);
            tv_cdItem_warning = findViewById(R.id.tv_cdItem_warning);
            // Both drawables are loaded once per holder and reused on every bind. The static one
            // is shown until a bind or a play-state change replaces it.
            defaultDrawable = getResources().getDrawable(R.drawable.audio_three);
            animationDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.audio_animation_right_list);
            tv_cdItem_audio_status.setImageDrawable(defaultDrawable);
        }

        @Override
        public void onBindView(int position) {
            AIChatApi.Bean aiChatHttpBean = getItem(position);
            if (aiChatHttpBean == null) return;
            // Only a null URL takes the text branch. An empty string still shows the audio bubble,
            // and togglePlay then returns without playing.
            if (aiChatHttpBean.getFileUrl() == null) {
                ll_cdItem_audio_content.setVisibility(View.GONE);
                tv_cdItem_ai_voice_text.setVisibility(View.VISIBLE);
                tv_cdItem_ai_voice_text.setText(aiChatHttpBean.getContent());
            } else {
                ll_cdItem_audio_content.setVisibility(View.VISIBLE);
                tv_cdItem_ai_voice_text.setVisibility(View.GONE);
                // 设置初始状态
                if (aiChatHttpBean.getFileUrl().equals(sCurrentPlayingUrl)) {
                    // 当前列表项正在播放
                    tv_cdItem_audio_status.setImageDrawable(animationDrawable);
                    // Starting only when not running avoids restarting the frame sequence on each
                    // rebind while the clip plays.
                    if (!animationDrawable.isRunning()) {
                        animationDrawable.start();
                    }
                    GlideApp.with(AIChatAdapter.this.getContext()).load(R.drawable.audio_stop).into(iv_cdItem_audio_icon);
                } else {
                    tv_cdItem_audio_status.setImageDrawable(defaultDrawable);
                    if (animationDrawable.isRunning()) {
                        animationDrawable.stop();
                    }
                    GlideApp.with(AIChatAdapter.this.getContext()).load(R.drawable.audio_play).into(iv_cdItem_audio_icon);
                }
            }

            // Listeners are attached again on every bind so they capture the current bean and
            // position.
            ll_cdItem_audio_content.setOnClickListener(v -> {
                togglePlay(aiChatHttpBean, position);
            });
            tv_cdItem_warning.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onReportClick(aiChatHttpBean);
                }
            });
        }

        /**
         * Three cases by URL. Tapping the row that is already playing stops it. Tapping another
         * row while something plays stops the old clip first. Then the tapped clip starts.
         * Example: A is playing and B is tapped. stopPreviousPlay stops A and requests rebinds of
         * visible voice rows, and startNewPlay sets sCurrentPlayingUrl to B. The rebinds then draw
         * A idle and B playing, as long as they run after that assignment.
         */
        @SuppressLint("NotifyDataSetChanged")
        private void togglePlay(AIChatApi.Bean aiChatHttpBean, int position) {
            String fileUrl = aiChatHttpBean.getFileUrl();
            if (TextUtils.isEmpty(fileUrl)) return;

            // 如果正在播放的是当前项，则停止
            if (fileUrl.equals(sCurrentPlayingUrl)) {
                stopCurrentPlay(position);
                return;
            }

            // 如果当前或之前有正在播放的其他项，先停止
            if (sCurrentPlayingUrl != null) {
                stopPreviousPlay();
            }

            // 开始新项播放
            startNewPlay(fileUrl, aiChatHttpBean, position);
        }

        /**
         * Sets sCurrentPlayingUrl and shows the playing state before playAudio is called. The row
         * reacts at once, and a rebind during start-up still sees it as current.
         */
        private void startNewPlay(String fileUrl, AIChatApi.Bean aiChatHttpBean, int position) {
            sCurrentPlayingUrl = fileUrl;
            updatePlayState(true);
            sMediaManager.playAudio(fileUrl, new MediaManager.OnPlayListener() {
                @Override
                public void onPlayStart(String path) {
                    // Each callback first checks that path is still the current URL, so callbacks
                    // for a clip that was stopped or replaced leave the newer state alone.
                    if (path.equals(sCurrentPlayingUrl)) updatePlayState(true);
                }

                @Override
                public void onPlayComplete(String path) {
                    // On completion the URL is cleared and every visible voice row is recomputed,
                    // which returns this row to the play icon and the static waveform.
                    if (path.equals(sCurrentPlayingUrl)) {
                        sCurrentPlayingUrl = null;
                        notifyVisibleItemsChanged();
                    }
                }

                @Override
                public void onPlayError(String path, String msg) {
                    if (path.equals(sCurrentPlayingUrl)) {
                        // Stops this holder's animation directly, then clears the URL so the
                        // refresh draws no row as playing.
                        if (animationDrawable.isRunning()) {
                            animationDrawable.stop();
                        }
                        sCurrentPlayingUrl = null;
                        notifyVisibleItemsChanged();
                    }
                }

                // Progress, conversion and download callbacks have no effect on this row.
                @Override
                public void onPlaying(String path, int current, int total) {
                }

                @Override
                public void onConverting(String path, boolean isConverted) {
                }

                @Override
                public void onDownloadStart(String path) {
                }

                @Override
                public void onDownloadProgress(String path, int progress) {
                }
            });
        }

        /**
         * Stops playback and refreshes visible rows but leaves sCurrentPlayingUrl unchanged.
         * togglePlay calls startNewPlay right after, which replaces it.
         */
        private void stopPreviousPlay() {
            if (sMediaManager != null) {
                sMediaManager.stopPlaying();
            }
            notifyVisibleItemsChanged();
        }

        /**
         * Used when the tapped row is the one playing. It stops the player, clears the URL and
         * resets only this holder's views, without notifying other rows.
         */
        private void stopCurrentPlay(int position) {
            if (sMediaManager != null) {
                sMediaManager.stopPlaying();
            }
            sCurrentPlayingUrl = null;
            updatePlayState(false);
        }

        /**
         * Switches this holder between playing (animated waveform, stop icon) and idle (static
         * waveform, play icon). The icons are loaded through Glide into iv_cdItem_audio_icon.
         */
        public void updatePlayState(boolean isPlaying) {
            if (isPlaying) {
                tv_cdItem_audio_status.setImageDrawable(animationDrawable);
                if (!animationDrawable.isRunning()) {
                    animationDrawable.start();
                }
                GlideApp.with(AIChatAdapter.this.getContext()).load(R.drawable.audio_stop).into(iv_cdItem_audio_icon);
            } else {
                if (animationDrawable != null && animationDrawable.isRunning()) {
                    animationDrawable.stop();
                }
                tv_cdItem_audio_status.setImageDrawable(defaultDrawable);
                GlideApp.with(AIChatAdapter.this.getContext()).load(R.drawable.audio_play).into(iv_cdItem_audio_icon);
            }
        }

        /**
         * Walks the RecyclerView's attached children. For each voice holder it recomputes play
         * state from sCurrentPlayingUrl, updates its views at once, then requests a rebind of that
         * position. It returns early when the adapter has no RecyclerView.
         */
        private void notifyVisibleItemsChanged() {
            if (AIChatAdapter.this.getRecyclerView() == null) return;
            for (int i = 0; i < AIChatAdapter.this.getRecyclerView().getChildCount(); i++) {
                View child = AIChatAdapter.this.getRecyclerView().getChildAt(i);
                RecyclerView.ViewHolder holder = AIChatAdapter.this.getRecyclerView().getChildViewHolder(child);
                if (holder instanceof ReceiveVoiceHolder) {
                    int pos = holder.getPosition();
                    // Holders without a position are skipped, so getItem is never called with
                    // NO_POSITION.
                    if (pos != RecyclerView.NO_POSITION) {
                        boolean isPlaying = sCurrentPlayingUrl != null &&
                                sCurrentPlayingUrl.equals(AIChatAdapter.this.getItem(pos).getFileUrl());
                        if (isPlaying) {
                            ((ReceiveVoiceHolder) holder).updatePlayState(true);
                        } else {
                            ((ReceiveVoiceHolder) holder).updatePlayState(false);
                        }
                        AIChatAdapter.this.notifyItemChanged(pos);
                    }
                }
            }
        }

        /**
         * Stops the animation when the holder is recycled so a detached row does not keep
         * animating. The next bind sets the state again from sCurrentPlayingUrl.
         */
        @Override
        public void onRecycled() {
            super.onRecycled();
            if (animationDrawable != null && animationDrawable.isRunning()) {
                animationDrawable.stop();
            }
        }
    }


    /**
     * Received context row. It uses the same layout as the received text row and binds only the
     * content text and the warning icon.
     */
    public final class ReceiveContextHolder extends AppViewHolder {
        private final ShapeTextView tv_cdItem_ai_text;
        private final AppCompatImageView tv_cdItem_warning;

        public ReceiveContextHolder() {
            super(R.layout.item_chat_ai_l);
            tv_cdItem_ai_text = findViewById(R.id.tv_cdItem_ai_text);
            tv_cdItem_warning = findViewById(R.id.tv_cdItem_warning);
        }

        @Override
        public void onBindView(int position) {
            AIChatApi.Bean aiChatHttpBean = getItem(position);
            if (aiChatHttpBean == null) return;
            tv_cdItem_ai_text.setText(aiChatHttpBean.getContent());
            tv_cdItem_warning.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onReportClick(aiChatHttpBean);
                }
            });

        }

        @Override
        public void onRecycled() {
            super.onRecycled();
        }
    }

    /**
     * Row for a received bean whose isThinking() is true. onBindView reads nothing from the bean,
     * so the row looks the same at every position.
     */
    public final class ViewThinkingHolder extends AppViewHolder {
        private final LottieAnimationView lav_thinking;
        private final RelativeLayout ll_thinking_container;
        private int currentGifIndex = -1;

        public ViewThinkingHolder() {
            super(R.layout.item_chat_ai_thinking);
            lav_thinking = findViewById(R.id.lav_thinking);
            ll_thinking_container = findViewById(R.id.ll_thinking_container);
        }

        @Override
        public void onBindView(int position) {
            AIChatApi.Bean aiChatHttpBean = getItem(position);

        }

        @Override
        public void onRecycled() {
            super.onRecycled();
        }
    }

    /**
     * Sent picture row. It sets the text and loads the image on every bind, and visibility is
     * never changed here, whether the content or URL is empty or not.
     */
    public final class SendPicHolder extends AppViewHolder {
        private ImageView tv_cdItem_image_fail;
        private LottieAnimationView la_cdItem_image_progress;
        private ShapeTextView tv_cdItem_ai_text;
        private ImageView iv_cdItem_image_image;

        public SendPicHolder() {
            super(R.layout.item_chat_ai_image_r);
            tv_cdItem_image_fail = findViewById(R.id.tv_cdItem_image_fail);
            la_cdItem_image_progress = findViewById(R.id.la_cdItem_image_progress);
            tv_cdItem_ai_text = findViewById(R.id.tv_cdItem_ai_text);
            iv_cdItem_image_image = findViewById(R.id.iv_cdItem_image_image);
        }

        @Override
        public void onBindView(int position) {
            AIChatApi.Bean aiChatHttpBean = getItem(position);
            if (aiChatHttpBean == null) return;
            // 文本
            tv_cdItem_ai_text.setText(aiChatHttpBean.getContent());

            //图片
            GlideApp.with(getContext())
                    .load(aiChatHttpBean.getFileUrl())
                    .placeholder(R.drawable.update_app_top_bg)
                    .error(R.drawable.update_app_top_bg)
                    .into(iv_cdItem_image_image);

        }

        @Override
        public void onRecycled() {
            super.onRecycled();
        }


    }

    public final class ReceiveModifyPicHolder extends AppViewHolder {
        private final ImageView iv_cdItem_ai_image;
        private final ShapeTextView tv_cdItem_ai_modify_text;
        private final AppCompatImageView tv_cdItem_warning;


        public ReceiveModifyPicHolder() {
            super(R.layout.item_chat_ai_modify_image_l);
            iv_cdItem_ai_image = findViewById(R.id.iv_cdItem_ai_image);
            tv_cdItem_ai_modify_text = findViewById(R.id.tv_cdItem_ai_modify_text);
            tv_cdItem_warning = findViewById(R.id.tv_cdItem_warning);
        }

        /**
         * Tapping the image opens ImagePreviewActivity with the bean's URL, and the warning icon
         * goes to the report listener.
         */
        @Override
        public void onBindView(int position) {
            AIChatApi.Bean aiChatHttpBean = getItem(position);
            if (aiChatHttpBean == null) return;
            // With no URL the image is hidden and the text shown. With a URL the image is shown
            // and the text hidden, since holders are reused.
            if (TextUtils.isEmpty(aiChatHttpBean.getFileUrl())) {
                iv_cdItem_ai_image.setVisibility(View.GONE);
                tv_cdItem_ai_modify_text.setVisibility(View.VISIBLE);
                tv_cdItem_ai_modify_text.setText(aiChatHttpBean.getContent());
            } else {
                iv_cdItem_ai_image.setVisibility(View.VISIBLE);
                tv_cdItem_ai_modify_text.setVisibility(View.GONE);
                GlideApp.with(getContext())
                        .load(aiChatHttpBean.getFileUrl())
                        .placeholder(R.drawable.update_app_top_bg)
                        .error(R.drawable.update_app_top_bg)
                        .into(iv_cdItem_ai_image);
            }
            iv_cdItem_ai_image.setOnClickListener(v -> {
                ImagePreviewActivity.start(getContext(), aiChatHttpBean.getFileUrl());
            });
            tv_cdItem_warning.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onReportClick(aiChatHttpBean);
                }
            });
        }
    }


    //******************************* 监听事件 *******************************//
    public interface OnItemContentClickListener {
        void onReportClick(AIChatApi.Bean item);
    }

    /**
     * Receives report taps from every received row type that shows a warning icon. It stays null
     * until setOnItemContentClickListener is called, and each click checks for null first.
     */
    private OnItemContentClickListener mListener;


    /**
     * Replaces any earlier listener; passing null turns report taps off.
     */
    public void setOnItemContentClickListener(OnItemContentClickListener listener) {
        mListener = listener;
    }

}
