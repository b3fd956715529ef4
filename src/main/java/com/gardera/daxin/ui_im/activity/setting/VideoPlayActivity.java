/*
 * Full-screen player for a single video, described by a Builder passed as a Parcelable extra.
 * onCreate reads the Builder early only to request its orientation. initData reads it again,
 * checks the source, wires the VideoView listeners and starts playback. Completion goes through
 * onPlayEnd, which sets the result for special videos and closes the screen when autoOver is set.
 * onPause and onResume share mPosition to carry the playback point across a pause.
 */
package com.gardera.daxin.ui_im.activity.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppActivity;

import java.io.File;

/**
 *    desc   : 视频播放
 *
 * Plays one video (a URL or a local file) full screen. A "special" video is one the user is
 * rewarded for watching: it has no seek bar, and only when it has played to its end does the
 * screen answer {@link #RESULT_VIDEO_FINISHED} with the video's id.
 */
public final class VideoPlayActivity extends AppActivity {

    public static final String INTENT_KEY_PARAMETERS = "parameters";
    public static final String INTENT_KEY_OUT_VIDEO_ID = "extra_video_id";

    /** Result code of a special video watched to its end. */
    public static final int RESULT_VIDEO_FINISHED = 4097;

    private VideoView mVideoView;
    private ProgressBar mLoadingView;
    private TextView mBackView;

    private Builder mBuilder;
    /**
     * The playback point in milliseconds saved by onPause; 0 means there is nothing to restore.
     */
    private int mPosition;

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        // Read straight from the intent here because setRequestedOrientation is called before
        // super.onCreate. UNSPECIFIED, the default, leaves the orientation to the system.
        Builder builder = getIntent().getParcelableExtra(INTENT_KEY_PARAMETERS);
        if (builder != null && builder.activityOrientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            setRequestedOrientation(builder.activityOrientation);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_play_activity;
    }

    @Override
    public ImmersionBar createStatusBarConfig() {
        // FLAG_HIDE_BAR hides both the status bar and the navigation bar for full-screen play.
        return super.createStatusBarConfig().hideBar(BarHide.FLAG_HIDE_BAR);
    }

    @Override
    protected void initView() {
        mVideoView = findViewById(R.id.vv_video_play_view);
        mLoadingView = findViewById(R.id.pb_video_play_loading);
        mBackView = findViewById(R.id.tv_video_play_back);
        setOnClickListener(mBackView);
    }

    @Override
    protected void initData() {
        mBuilder = getParcelable(INTENT_KEY_PARAMETERS);
        // A missing Builder or an empty source cannot be played, so the screen toasts the error
        // and closes at once.
        if (mBuilder == null || TextUtils.isEmpty(mBuilder.videoSource)) {
            toast(R.string.video_play_error);
            finish();
            return;
        }

        // Only ordinary videos get a MediaController, so a special video has no seek bar and no
        // pause control.
        if (!mBuilder.specialVideo) {
            MediaController controller = new MediaController(this);
            controller.setAnchorView(mVideoView);
            mVideoView.setMediaController(controller);
        }
        // The loading spinner stays until the player is prepared or fails.
        mVideoView.setOnPreparedListener(player -> mLoadingView.setVisibility(View.GONE));
        mVideoView.setOnCompletionListener(player -> onPlayEnd());
        mVideoView.setOnErrorListener((player, what, extra) -> {
            mLoadingView.setVisibility(View.GONE);
            toast(R.string.video_play_error);
            // Returning true marks the error as handled, so VideoView shows no dialog of its own
            // and does not call the completion listener. A failed special video therefore never
            // reports RESULT_VIDEO_FINISHED.
            return true;
        });

        // A source with a scheme, such as an http or content URI, is parsed as a URI. A plain
        // path, such as one from setVideoSource(File), goes to setVideoPath.
        if (mBuilder.videoSource.contains("://")) {
            mVideoView.setVideoURI(Uri.parse(mBuilder.videoSource));
        } else {
            mVideoView.setVideoPath(mBuilder.videoSource);
        }
        mVideoView.start();
    }

    private void onPlayEnd() {
        if (mBuilder.specialVideo) {
            // setResult only stores the answer. It reaches the caller when the screen finishes: at
            // once with autoOver, or later when the user leaves.
            setResult(RESULT_VIDEO_FINISHED, new Intent().putExtra(INTENT_KEY_OUT_VIDEO_ID, mBuilder.videoId));
        }
        if (mBuilder.autoOver) {
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        if (view == mBackView) {
            onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only a playing video saves its point. If it was already paused, mPosition stays 0 and
        // onResume does not restart it.
        if (mVideoView != null && mVideoView.isPlaying()) {
            mPosition = mVideoView.getCurrentPosition();
            mVideoView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mVideoView != null && mPosition > 0) {
            // For example, a video left at 42000 ms seeks back there and plays. mPosition is then
            // reset so that a later resume without a pause does not seek again.
            mVideoView.seekTo(mPosition);
            mVideoView.start();
            mPosition = 0;
        }
    }

    @Override
    protected void onDestroy() {
        if (mVideoView != null) {
            // Stops and releases the player before the base class tears the screen down.
            mVideoView.stopPlayback();
        }
        super.onDestroy();
    }

    /**
     * What to play and how; passed to the screen as its parameters.
     */
    public static final class Builder implements Parcelable {

        public static final Creator<Builder> CREATOR = new Creator<Builder>() {
            @Override
            public Builder createFromParcel(Parcel source) {
                return new Builder(source);
            }

            @Override
            public Builder[] newArray(int size) {
                return new Builder[size];
            }
        };

        private String videoSource;
        private String videoId;
        /**
         * With the default UNSPECIFIED, onCreate requests no orientation.
         */
        private int activityOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        private boolean specialVideo;
        private boolean autoOver;

        public Builder() {
        }

        /**
         * Fields are read in the order writeToParcel writes them: two strings, an int, then two
         * flag bytes. A change must be made in both places.
         */
        private Builder(Parcel in) {
            videoSource = in.readString();
            videoId = in.readString();
            activityOrientation = in.readInt();
            specialVideo = in.readByte() != 0;
            autoOver = in.readByte() != 0;
        }

        public Builder setVideoSource(File file) {
            videoSource = file.getPath();
            return this;
        }

        public Builder setVideoSource(String url) {
            videoSource = url;
            return this;
        }

        /** The id handed back when a special video has been watched to its end. */
        public Builder setVideoId(String id) {
            videoId = id;
            return this;
        }

        public Builder setActivityOrientation(int orientation) {
            activityOrientation = orientation;
            return this;
        }

        /** A video watched for a reward: no seeking, and its end is reported. */
        public Builder setSpecialVideo(boolean special) {
            specialVideo = special;
            return this;
        }

        /** Whether the screen closes by itself when the video ends. */
        public Builder setAutoOver(boolean over) {
            autoOver = over;
            return this;
        }

        public void start(Context context) {
            Intent intent = new Intent(context, VideoPlayActivity.class);
            intent.putExtra(INTENT_KEY_PARAMETERS, this);
            if (!(context instanceof Activity)) {
                // A context that is not an Activity has no task to start in, so Android requires
                // FLAG_ACTIVITY_NEW_TASK there.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }

        /**
         * The way to receive RESULT_VIDEO_FINISHED; start alone gets no result back.
         */
        public void startForResult(Activity activity, int requestCode) {
            Intent intent = new Intent(activity, VideoPlayActivity.class);
            intent.putExtra(INTENT_KEY_PARAMETERS, this);
            activity.startActivityForResult(intent, requestCode);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(videoSource);
            dest.writeString(videoId);
            dest.writeInt(activityOrientation);
            dest.writeByte((byte) (specialVideo ? 1 : 0));
            dest.writeByte((byte) (autoOver ? 1 : 0));
        }
    }
}
