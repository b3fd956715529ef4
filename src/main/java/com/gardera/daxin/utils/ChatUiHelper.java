/*
 * Coordinates a chat input bar's text field, voice toggle, emoji panel, tool panel and soft
 * keyboard inside one bottom container. An instance comes from with(activity) and is then wired up
 * by chained bind calls. These calls store the views and attach touch, click and text listeners,
 * and the handlers choose between keyboard, emoji panel, tool panel and voice mode by checking
 * current visibilities and calling shared show and hide helpers. The helpers switch visibilities
 * and icons and report panel type and height, or keyboard state, to an optional listener; keyboard
 * presence is inferred from the gap between the root view and the window's visible frame.
 * Transitions are spread over posted and delayed runnables and height animations, with the content
 * area's height frozen while keyboard and panel swap, and a flag lets callers stop the helper from
 * opening or closing the keyboard.
 */
package com.gardera.daxin.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.hjq.base.BaseActivity;
import com.hjq.permissions.XXPermissions;
import com.hjq.shape.view.ShapeButton;
import com.hjq.toast.Toaster;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppApplication;
import com.gardera.daxin.other.PermissionDescription;
import com.gardera.daxin.other.PermissionInterceptor;
import com.gardera.daxin.ui_im.activity.chat.ChatDescActivity;
import com.gardera.daxin.ui_im.emoji.EmojiAdapter;
import com.gardera.daxin.ui_im.emoji.EmojiBean;
import com.gardera.daxin.ui_im.emoji.EmojiDao;
import com.gardera.daxin.ui_im.emoji.EmojiVpAdapter;
import com.gardera.daxin.widget.IndicatorView;
import com.gardera.daxin.widget.RecordButton;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 聊天界面UI管理助手类
 * 
 * 负责管理聊天界面的多个组件，包括键盘、表情、工具面板等，
 * 提供统一的UI状态管理和切换逻辑。
 * 
 * 主要功能：
 * - 软键盘的显示和隐藏管理
 * - 表情面板的显示和切换
 * - 工具面板（添加功能）的显示和切换
 * - 语音按钮的切换
 * - 面板高度的适配
 * - 输入法状态的检测和管理
 * 
 * 注意事项：
 * - 通过 with(BaseActivity) 创建，并绑定各个视图
 * - 切换语音输入时需要申请录音权限
 */
public class ChatUiHelper {
    
    // 表情分页显示，每页表情数量
    public static final int EVERY_PAGE_SIZE = 21;
    /**
     * 是否启用输入控制（软键盘/面板）
     * true: 正常控制（默认）
     * false: 完全禁用（用于红包弹窗等场景）
     */
    private boolean mIsInputControlEnabled = true;
    /**
     * Callback for the red-packet icon. bindToRedPacketButton fires it after clearing the field's
     * focus and hiding whichever panels and container were shown.
     */
    public interface OnRedPacketListener {
        void onRedPacketClick();
    }
    /**
     * Receives panel and keyboard changes. In onBottomPanelStateChanged, type 0 is the emoji
     * panel, 1 the tool panel and -1 the whole bottom container; the height is in pixels and is 0
     * whenever isShow is false. Open events come from runnables posted after a panel is shown,
     * with a 200 dp or 150 dp fallback when the panel has no laid-out height yet.
     */
    public interface OnBottomPanelStateListener {
        void onBottomPanelStateChanged(boolean isShow, int type, int panelHeight);
        /**
         * Called by the content layout's global-layout watcher on every layout pass, so the same
         * state can arrive many times in a row. The show helpers also call it with false and 0
         * when a panel opens, before the keyboard has finished closing.
         */
        void onKeyboardStateChanged(boolean isShow, int keyboardHeight);
    }

    /* 底部面板状态监听器 */
    private OnBottomPanelStateListener mBottomPanelListener;

    // 表情数据
    private List<EmojiBean> mListEmoji;

    /**
     * Owning activity. It supplies the window, the input method service, resources and view
     * lookups, and it gets scroll requests when it is a ChatDescActivity.
     */
    private BaseActivity mActivity;
    private InputMethodManager mInputManager; // 软键盘管理器
    /**
     * Holds the last positive keyboard height in pixels under SHARE_PREFERENCE_TAG. Each call to
     * getSupportSoftInputHeight that measures a positive value overwrites it.
     */
    private SharedPreferences mSp;
    private static final String SHARE_PREFERENCE_NAME = "com.gardera.daxin"; // SharedPreferences文件名
    private static final String SHARE_PREFERENCE_TAG = "soft_input_height"; // 软键盘高度存储标签
    /**
     * Content area above the input bar. Its LinearLayout params alternate between a fixed pixel
     * height with weight 0 (locked) and height 0 with weight 1 (fills the remaining space), so the
     * casts below require it to sit in a LinearLayout.
     */
    private LinearLayout mContentLayout; // 内容区域容器
    private EditText mEditText; // 文本输入框
    private Button mAudioButton; // 语音按钮
    private View mAddButton; // 添加按钮
    private ShapeButton mSendBtn; // 发送按钮
    private ImageView mAudioIv; // 语音图标
    private ImageView mIvEmoji; // 表情图标
    private ImageView mIvRedPacket; // 红包图标
    /**
     * Parent of both panels, made visible whenever either panel opens. Its height param is driven
     * by the animations and reset to WRAP_CONTENT by hideBottomLayout, and by
     * ensureBottomLayoutShown when it is 0.
     */
    private RelativeLayout mBottomLayout; // 底部布局容器
    private LinearLayout mEmojiLayout; // 表情布局容器
    private LinearLayout mAddLayout; // 添加布局容器

    private RelativeLayout rlPhoto;
    private RelativeLayout rlVideo;
    private RelativeLayout rlFile;
    private RelativeLayout rlLocation;

    /**
     * 调试辅助方法 - 检查布局状态
     */
    private void checkLayoutState(String phase) {
            // Logging only. Every view is null-checked first, so it can run at bind time before
            // the panels are bound, as bindToEmojiButton and bindToAddButton do.
            LogUtil.e(LogUtil.IM, "🔍 " + phase + " - 布局状态检查:");
        
        if (mBottomLayout != null) {
            LogUtil.e(LogUtil.IM, "  底部布局: 可见性=" + mBottomLayout.getVisibility() + 
                            ", 高度=" + mBottomLayout.getHeight() + 
                            ", 测量高度=" + mBottomLayout.getMeasuredHeight());
        }
        
        if (mEmojiLayout != null) {
            LogUtil.e(LogUtil.IM, "  表情布局: 可见性=" + mEmojiLayout.getVisibility() + 
                            ", 高度=" + mEmojiLayout.getHeight() + 
                            ", 测量高度=" + mEmojiLayout.getMeasuredHeight());
        }
        
        if (mAddLayout != null) {
            LogUtil.e(LogUtil.IM, "  添加布局: 可见性=" + mAddLayout.getVisibility() + 
                            ", 高度=" + mAddLayout.getHeight() + 
                            ", 测量高度=" + mAddLayout.getMeasuredHeight());
        }
        
        // 检查父容器
        if (mBottomLayout != null && mBottomLayout.getParent() != null) {
            View parent = (View) mBottomLayout.getParent();
            LogUtil.e(LogUtil.IM, "  父容器: " + parent.getClass().getSimpleName() + 
                            ", 高度=" + parent.getHeight());
        }
    }
    
    /**
     * 强制显示底部布局
     */
    private void ensureBottomLayoutShown() {
        // Runs at the start of showEmotionLayout and showMoreLayout, so the container is visible
        // before the panel inside it is revealed.
        if (mBottomLayout != null) {
            // 如果底部布局不可见，强制显示
            if (mBottomLayout.getVisibility() != View.VISIBLE) {
                mBottomLayout.setVisibility(View.VISIBLE);
                    LogUtil.e(LogUtil.IM, "✅ 底部布局从GONE设置为VISIBLE");
            }
            
            // 检查底部布局的高度
            ViewGroup.LayoutParams params = mBottomLayout.getLayoutParams();
            // A height of 0 is what the collapse animation in smoothHideBottomLayoutToKeyboard
            // leaves behind when it ends. Switching back to WRAP_CONTENT lets the container grow
            // to fit the panel instead of staying collapsed.
            if (params.height == 0) {
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                mBottomLayout.setLayoutParams(params);
            }
            
            // 强制重绘
            mBottomLayout.requestLayout();
            mBottomLayout.invalidate();
        }
    }

    /**
     * 强制布局显示
     */
    private void forceLayoutDisplay(final View layout, String layoutName) {
        if (layout == null) return;
        
        // 设置基本属性
        layout.setVisibility(View.VISIBLE);
        layout.setAlpha(1.0f);
        layout.setScaleX(1.0f);
        layout.setScaleY(1.0f);
        
        // 确保布局参数正确
        ViewGroup.LayoutParams params = layout.getLayoutParams();
        if (params != null) {
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layout.setLayoutParams(params);
        }
        
        // 强制测量
        layout.measure(
            View.MeasureSpec.makeMeasureSpec(layout.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        );
        
        int measuredHeight = layout.getMeasuredHeight();
        LogUtil.e(LogUtil.IM, "📐 " + layoutName + " 测量高度: " + measuredHeight);
        
        // 强制父容器也刷新
        if (layout.getParent() instanceof View) {
            View parent = (View) layout.getParent();
            parent.requestLayout();
            parent.invalidate();
        }
        
        layout.requestFocus();
        
        // 强制重新绘制
        layout.requestLayout();
        layout.invalidate();
        
        layout.post(new Runnable() {
            @Override
            public void run() {
                layout.buildDrawingCache();
                layout.setDrawingCacheEnabled(true);
            }
        });
    }

    /**
     * 强制刷新布局显示
     */
    private void forceLayoutRefresh() {
        // Called after the container and a panel are shown from the closed state. It asks the
        // container and both panels for a new layout and redraw, then scrolls 50 ms later so the
        // message list ends above the now taller bottom area.
        if (mBottomLayout != null) {
            mBottomLayout.requestLayout();
            mBottomLayout.invalidate();
            
            // 强制刷新所有子布局
            if (mEmojiLayout != null) {
                mEmojiLayout.requestLayout();
                mEmojiLayout.invalidate();
            }
            if (mAddLayout != null) {
                mAddLayout.requestLayout();
                mAddLayout.invalidate();
            }
            
            // 延迟滚动
            mBottomLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The scroll only happens when the owner is a ChatDescActivity; with any other
                    // BaseActivity the delayed runnable does nothing.
                    if (mActivity instanceof ChatDescActivity) {
                        ((ChatDescActivity) mActivity).scrollToBottom();
                    }
                }
            }, 50);
        }
    }
    
    /**
     * 强制重绘底部布局
     */
    private void forceRedrawBottomLayout() {
        if (mBottomLayout != null) {
            // 第一步：隐藏布局
            mBottomLayout.setVisibility(View.GONE);
            
            // 第二步：在下一帧重新显示
            mBottomLayout.post(new Runnable() {
                @Override
                public void run() {
                    // 计算合理的高度
                    int height = getReasonableBottomLayoutHeight();
                    
                    // 设置布局参数
                    ViewGroup.LayoutParams params = mBottomLayout.getLayoutParams();
                    params.height = height;
                    mBottomLayout.setLayoutParams(params);
                    
                    // 显示布局
                    mBottomLayout.setVisibility(View.VISIBLE);
                    
                    // 强制重新布局
                    mBottomLayout.requestLayout();
    
                    LogUtil.e(LogUtil.IM, "🔨 强制重绘底部布局 | 高度:" + height);
                }
            });
        }
    }

    /**
     * 创建ChatUiHelper实例的静态方法（BaseActivity版本）
     */
    public static ChatUiHelper with(BaseActivity activity) {
        // Captures the activity, its input method service and the private preference file, but
        // binds no views. The click handlers set by bindToEmojiButton and bindToAddButton
        // dereference the emoji panel, tool panel, field and container, so those must all be bound
        // before the first tap.
        ChatUiHelper instance = new ChatUiHelper();
        instance.mActivity = activity;
        instance.mInputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        instance.mSp = activity.getSharedPreferences(SHARE_PREFERENCE_NAME, Context.MODE_PRIVATE);
        return instance;
    }
    
    /**
     * 启用或禁用输入控制（用于红包弹窗等场景）
     * 禁用后，点击输入框不会弹出软键盘或显示面板
     */
    public void setInputControlEnabled(boolean enabled) {
        // While false, the field's touch listener passes every event through untouched, and
        // showSoftInput and hideSoftInput return without acting. The panel click handlers still
        // switch panels, but their keyboard calls become no-ops.
        mIsInputControlEnabled = enabled;
        LogUtil.e(LogUtil.IM, "🎹 软键盘控制: " + (enabled ? "启用" : "禁用"));
    }

    /**
     * 绑定编辑框
     * 设置编辑框的触摸事件监听，点击时若底部布局显示则隐藏底部布局并弹出软键盘
     */
    @SuppressLint("ClickableViewAccessibility")
    public ChatUiHelper bindEditText(EditText editText) {
        this.mEditText = editText;
        
        // 监听输入框点击事件
        this.mEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 如果输入控制被禁用，不处理任何触摸事件
                if (!mIsInputControlEnabled) {
                    // Returning false leaves the event to the EditText's own handling, so focus
                    // and cursor placement work as usual.
                    return false;
                }
                
                // Only the finger-up of a tap is examined; down and move events always reach the
                // EditText unchanged.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    LogUtil.e(LogUtil.IM, "🖱️EditText被点击 | 底部布局可见:" + mBottomLayout.isShown() + 
                                   " | 输入框焦点:" + mEditText.hasFocus() + 
                                   " | 输入框可见:" + (mEditText.getVisibility() == View.VISIBLE) + 
                                   " | 输入框高度:" + mEditText.getHeight());
                    
                    // isShown is true only when the container and all its ancestors are visible
                    // and attached. A tap with a panel open takes this branch; a tap while only
                    // the keyboard is up falls through to normal focus handling.
                    if (mBottomLayout.isShown()) {
                        LogUtil.e(LogUtil.IM, "🔽检测到底部布局显示，准备隐藏");
                        
                        // 锁定内容区域高度，防止布局变化
                        lockContentHeight();
                        
                        // The content height was locked just before, so the next layout keeps the
                        // message area at its current pixel height while the panel disappears.
                        // Passing true makes hideBottomLayout post showSoftInput 50 ms later.
                        hideBottomLayout(true);
                        
                        // 重置表情图标
                        mIvEmoji.setImageResource(R.drawable.chat_desc_face);
                        
                        // 延迟恢复内容区域的自适应
                        mEditText.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // 恢复内容区域的自适应高度
                                if (mContentLayout != null) {
                                    // After 50 ms, height 0 with weight 1 hands the content area
                                    // back to weight-based sizing and undoes the lock. The
                                    // keyboard runnable from hideBottomLayout was posted first
                                    // with the same delay, so it runs just before this one.
                                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mContentLayout.getLayoutParams();
                                    params.weight = 1.0f;
                                    params.height = 0;
                                    mContentLayout.setLayoutParams(params);
                                    mContentLayout.requestLayout();
                                }
                            }
                        }, 50);
                        
                        // 延迟解锁高度（给键盘弹出预留时间）
                        unlockContentHeightDelayed();
                        
                        // The up event is consumed and the EditText gets a cancel instead, so it
                        // does not act on this tap. The keyboard comes from hideBottomLayout instead.
                        MotionEvent cancel = MotionEvent.obtain(event);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        v.onTouchEvent(cancel);
                        cancel.recycle();
                        return true; // 拦截事件
                    }
                }
                
                return false; // 不拦截，让EditText正常获取焦点
            }
        });
        
        this.mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Trimming makes text of only spaces or line breaks count as empty, so the send
                // button stays hidden and the add button stays visible. mSendBtn is used without a
                // null check, so bindttToSendButton must run before the first text change.
                if (mEditText.getText().toString().trim().length() > 0) {// 输入了内容
                    mSendBtn.setVisibility(View.VISIBLE);
                    if (mAddButton != null) {
                        mAddButton.setVisibility(View.GONE);
                    }
                } else {// 没有输入内容
                    mSendBtn.setVisibility(View.GONE);
                    if (mAddButton != null) {
                        mAddButton.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        return this;
    }
    
    /**
     * 绑定语音按钮图标
     * 切换输入模式（语音/文本输入）
     */
    public ChatUiHelper bindAudioIv(ImageView audioIv) {
        // Clicking the voice icon toggles between voice and text input, but only after the
        // permission request succeeds.
        this.mAudioIv = audioIv;
        this.mAudioIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Requests the recording permission plus two media-read permissions through
                    // the library, with the app's interceptor and description attached. The toggle
                    // runs only in the callback, and only when every requested permission was
                    // granted (all is true).
                    XXPermissions.with(mActivity).permission("android.permission.RECORD_AUDIO").permission("android.permission.READ_MEDIA_VIDEO").permission("android.permission.READ_MEDIA_AUDIO")
                            .interceptor(new PermissionInterceptor())
                            .description(new PermissionDescription())
                            .request((permissions, all) -> {
                                if (!all){
                                    return;
                                }

                                // Voice mode is recognised by the record button being shown. Going
                                // back to text hides it, focuses the field and asks for the
                                // keyboard, which showSoftInput skips while input control is
                                // disabled.
                                if (mAudioButton.isShown()) {           //当前为语音模式，切换回文本输入并弹出软键盘
                                    hideAudioButton();
                                    mEditText.requestFocus();
                                    showSoftInput();
                                } else {            //切换到语音模式，同时隐藏表情和工具面板
                                    // Entering voice mode clears focus first. showAudioButton then
                                    // hides the field and closes the keyboard or the container,
                                    // and both panel hides send type 0 and type 1 closed events to
                                    // the listener.
                                    mEditText.clearFocus();//游标隐藏、聚焦事件解除
                                    showAudioButton();
                                    hideEmotionLayout();
                                    hideMoreLayout();
                                }

                            });

                } catch (Exception e) {
                    // Only exceptions thrown while the request is built and started land here. A
                    // denial arrives through the callback and ends at its early return.
                    e.printStackTrace();
                    Toaster.d(AppApplication.getInstance().getString(R.string.s_chat_need_permission_take_audio));
                }

            }
        });
        return this;
    }

    /**
     * 绑定表情图标
     * 显示和隐藏表情面板
     */
    public ChatUiHelper bindToEmojiButton(ImageView emojiButton) {
        // Logs the state of whatever is bound so far at bind time, not at click time.
        this.mIvEmoji = emojiButton;
        // 调试：检测点击前的状态
        checkLayoutState("按钮点击前");
        
        this.mIvEmoji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This handler dereferences mEmojiLayout, mAddLayout and mEditText without checks,
                // so those views must be bound before the first click.
                LogUtil.e(LogUtil.IM, "😊 表情按钮点击 | 表情栏显示:" + mEmojiLayout.isShown() + 
                                " | 添加栏显示:" + mAddLayout.isShown() + 
                                " | 键盘显示:" + isSoftInputShown() +
                                " | 表情栏可见性:" + mEmojiLayout.getVisibility());

                // Four cases are decided by raw visibility rather than isShown. Emoji panel open
                // goes to the keyboard; keyboard up goes to the emoji panel; tool panel open swaps
                // to the emoji panel; nothing open builds the emoji panel from scratch.
                if (mEmojiLayout.getVisibility() == View.VISIBLE) {
            //如果表情布局正在显示，则隐藏表情布局并切换到软键盘
                    LogUtil.e(LogUtil.IM, "🎬 表情→键盘切换");

                    hideEmotionLayout();//隐藏表情布局

                    // With only the emoji panel open, the container collapses by animation and the
                    // keyboard follows. If the tool panel is also VISIBLE, the container stays and
                    // the keyboard is requested at once.
                    if (mAddLayout.getVisibility() != View.VISIBLE) {
                        // 使用平滑过渡，让底部布局平滑收缩
                        smoothHideBottomLayoutToKeyboard();
                    } else {
                        // 如果工具面板显示，直接切换
                        mEditText.requestFocus();
                        showSoftInput();
                    }
                } else {
                    // The keyboard test measures the window's visible frame and, as a side effect,
                    // stores the measured height in preferences.
                    if (isSoftInputShown()) {
                        LogUtil.e(LogUtil.IM, "🎬 键盘→表情切换");

                        // 表情按钮从键盘切换，使用平滑动画
                        smoothShowBottomLayoutFromKeyboard(true);
                    } else {
                        //点击前，是否显示了工具布局
                        if (mAddLayout.getVisibility() == View.VISIBLE) {               //如果显示 则隐藏 显示表情布局
                            // Panel-to-panel swap: the container is already up, so only
                            // visibilities and the icon change. This is followed by a scroll and a
                            // check that the container is visible with a non-zero height param.
                            LogUtil.e(LogUtil.IM, "🔄 添加→表情切换");

                            hideMoreLayout();
                            showEmotionLayout();
                            mIvEmoji.setImageResource(R.mipmap.ic_keyboard);

                            // 滚动到底部
                            if (mActivity instanceof ChatDescActivity) {
                                ((ChatDescActivity) mActivity).scrollToBottom();
                            }
                            
                            // 强制确保底部布局可见
                            ensureBottomLayoutShown();
                        } else {                                                        //键盘与工具布局均隐藏时，隐藏语音按钮，并显示表情布局及底部布局
                            // From the closed state, the container is shown and measured first so
                            // the panel has a visible parent. The emoji panel then replaces the
                            // tool panel, and voice mode is left so the field and emoji icon
                            // reappear.
                            LogUtil.e(LogUtil.IM, "🆕 显示表情布局");

                            // 第1步：先显示底部容器布局
                            showBottomLayout();
                            
                            // 第2步：显示表情布局，隐藏其他布局
                            showEmotionLayout();
                            hideMoreLayout();

                            hideAudioButton();                                    //隐藏语音按钮
                            // 更新图标
                            mIvEmoji.setImageResource(R.mipmap.ic_keyboard);

                            forceLayoutRefresh();
                        }
                    }
                }
            }
        });
        return this;
    }

    /**
     * 绑定更多图标
     * 显示和隐藏工具面板（相册、拍照等功能）
     */
    public ChatUiHelper bindToAddButton(View addButton) {
        this.mAddButton = addButton;
        
        // 调试：检测点击前的状态
        checkLayoutState("按钮点击前");
        
        this.mAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.e(LogUtil.IM, "➕ 添加按钮点击 | 表情栏显示:" + mEmojiLayout.isShown() + 
                                " | 添加栏显示:" + mAddLayout.isShown() + 
                                " | 键盘显示:" + isSoftInputShown() + 
                                " | 添加栏可见性:" + mAddLayout.getVisibility());

                // Mirror of the emoji handler with the two panels swapped: tool panel open goes to
                // the keyboard, keyboard up goes to the tool panel, emoji open swaps to the tool
                // panel, and nothing open builds the tool panel. Whenever the tool panel takes
                // over, the emoji icon returns to the face image.
                if (mAddLayout.getVisibility() == View.VISIBLE) {// 工具面板显示中
                    LogUtil.e(LogUtil.IM, "🎬 添加→键盘切换");

                    hideMoreLayout();
                    
                    // 如果表情也没显示，使用平滑过渡
                    if (mEmojiLayout.getVisibility() != View.VISIBLE) {
                        smoothHideBottomLayoutToKeyboard();
                    } else {
                        mEditText.requestFocus();
                        showSoftInput();
                    }
                } else {// 工具面板未显示
                    if (isSoftInputShown()) {// 输入法显示中
                        LogUtil.e(LogUtil.IM, "🎬 键盘→添加切换");
                        
                        // 使用平滑动画切换到添加布局
                        smoothShowBottomLayoutFromKeyboard(false);
                    } else {
                        // 输入法不显示
                        // 检查是否有其他布局显示
                        if (mEmojiLayout.getVisibility() == View.VISIBLE) {
                            
                            LogUtil.e(LogUtil.IM, "🔄 表情→添加切换");
                            hideEmotionLayout();
                            showMoreLayout();

                            // 重置表情图标
                            mIvEmoji.setImageResource(R.drawable.chat_desc_face);
                            
                            // 滚动到底部
                            if (mActivity instanceof ChatDescActivity) {
                                ((ChatDescActivity) mActivity).scrollToBottom();
                            }
                            
                            // 强制确保底部布局可见
                            ensureBottomLayoutShown();
                        } else {
                            
                            // Same order as the emoji case: container first, then the tool panel,
                            // then leave voice mode and refresh the layout.
                            LogUtil.e(LogUtil.IM, "🆕 显示添加布局");
                            
                            // 先显示底部布局，再显示具体内容
                            showBottomLayout();

                            showMoreLayout();
                            hideEmotionLayout();
                            
                            // 隐藏语音按钮
                            hideAudioButton();

                            forceLayoutRefresh();
                        }

                    }

                }
            }
        });
        return this;
    }

    /**
     * 绑定底部布局
     * 设置聊天输入框下方的布局
     */
    public ChatUiHelper bindBottomLayout(RelativeLayout bottomLayout) {
        // Stored only; the show and hide helpers, and both click handlers, read it later.
        this.mBottomLayout = bottomLayout;
        return this;
    }

    /**
     * 绑定内容布局
     * 设置聊天内容显示区域，监听软键盘弹出隐藏状态的布局
     */
    public ChatUiHelper bindContentLayout(LinearLayout contentLayout) {
        // Also registers the keyboard watcher below, which reports through mBottomPanelListener
        // when one is set.
        this.mContentLayout = contentLayout;
        if (this.mContentLayout != null) {
            // The watcher is added on every call and never removed in this class, so it runs on
            // each global layout for the life of the view tree. Binding twice registers two
            // watchers.
            this.mContentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                private int mLastKeyboardHeight = 0;
                
                @Override
                public void onGlobalLayout() {
                    Rect r = new Rect();
                    //获取当前界面可视部分
                    mContentLayout.getWindowVisibleDisplayFrame(r);
                    //获取屏幕的高度
                    int screenHeight = mContentLayout.getRootView().getHeight();
                    //屏幕高度减去可视区域高度，键盘弹出时大于阈值
                    int keyboardHeight = screenHeight - (r.bottom - r.top);
                    
                    // The gap includes the status bar and navigation bar as well as the keyboard,
                    // so a 15% threshold separates them. With a 2400 px root and a visible frame
                    // 1400 px tall, the gap is 1000 px, above 360 px, so the keyboard counts as
                    // showing. A frame of 2250 px leaves a 150 px gap, which counts as hidden.
                    boolean isKeyboardShowing = keyboardHeight > screenHeight * 0.15;
                    
                    // 键盘显示时通知
                    if (isKeyboardShowing && mBottomPanelListener != null) {
                        // Sent on every layout pass while the keyboard is up, not just when the
                        // state changes.
                        mBottomPanelListener.onKeyboardStateChanged(true, keyboardHeight);
                    }
                    // 键盘隐藏时通知
                    else if (!isKeyboardShowing && mBottomPanelListener != null) {
                        mBottomPanelListener.onKeyboardStateChanged(false, 0);
                    }
                }
            });
        }
        return this;
    }
    
    /**
     * 绑定表情布局
     * 设置表情面板的布局容器
     */
    public ChatUiHelper bindEmojiLayout(LinearLayout emojiLayout) {

        this.mEmojiLayout = emojiLayout;
        return this;
    }

    /**
     * 绑定工具面板容器
     * 设置添加功能面板布局，并查找相册、拍照、文件、位置等功能按钮
     */
    public ChatUiHelper bindAddLayout(LinearLayout addLayout) {
        // addLayout must be non-null because the four rows are looked up at once inside its own
        // subtree.
        this.mAddLayout = addLayout;
        // 初始化工具面板中的功能按钮
        rlPhoto =  this.mAddLayout.findViewById(R.id.rlPhoto);
        rlVideo =  this.mAddLayout.findViewById(R.id.rlVideo);
        rlFile = this.mAddLayout.findViewById(R.id.rlFile);
        rlLocation = this.mAddLayout.findViewById(R.id.rlLocation);
        return this;
    }

    /**
     * 绑定语音按钮
     */
    public ChatUiHelper bindAudioBtn(RecordButton audioButton) {
        this.mAudioButton = audioButton;
        return this;
    }

    /**
     * 绑定发送按钮
     */
    public ChatUiHelper bindttToSendButton(ShapeButton sendBtn) {
        // The TextWatcher in bindEditText toggles this button's visibility from the field's
        // trimmed text.
        this.mSendBtn = sendBtn;
        return this;
    }

    /**
     * 绑定表情数据
     * 初始化表情面板，设置ViewPager和表情网格
     */
    public ChatUiHelper bindEmojiData() {
        // The list from EmojiDao is modified below: delete entries are inserted into it, and the
        // page adapters read slices of it.
        mListEmoji = EmojiDao.getInstance().getEmojiBeanGood();

        // 初始化表情面板组件
        LinearLayout linearEmoji = mActivity.findViewById(R.id.home_emoji);  // 表情容器
        // These views are found through the activity, not inside the bound emoji panel, so the
        // activity's layout must already be set.
        ViewPager vpEmoji = mActivity.findViewById(R.id.vp_emoji);            // 表情分页器
        IndicatorView indEmoji = mActivity.findViewById(R.id.ind_emoji);      // 页面指示器
        
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // 初始化适配器和视图管理
        LayoutInflater inflater = LayoutInflater.from(mActivity);

        // 创建删除按钮（表情id为0表示删除）
        EmojiBean emojiBean = new EmojiBean();
        // One EmojiBean with id 0 is shared by every page as the delete key. The click handler
        // tests id 0 to tell it apart from real emojis.
        emojiBean.setId(0);
        emojiBean.setUnicodeInt(0);

        // 计算总页数并插入删除按钮
        final int PAGE_COUNT = (int) Math.ceil(mListEmoji.size() * 1.0 / EVERY_PAGE_SIZE);
        // Worked example with 50 emojis: PAGE_COUNT is ceil(50 / 21) = 3. i = 1 inserts at index
        // 20 (size 51), i = 2 at index 41 (size 52), and i = 3 appends (size 53). Each insert
        // shifts later items, so i * 21 - 1 in the already-grown list is the last slot of page i.
        // With an empty list, PAGE_COUNT is 0 and nothing is inserted.
        for (int i = 1; i < PAGE_COUNT + 1; i++) {
            // 在每页末尾插入删除按钮，最后一页插入到末尾
            if (i == PAGE_COUNT) {
                mListEmoji.add(mListEmoji.size(), emojiBean);
            } else {
                mListEmoji.add(i * EVERY_PAGE_SIZE - 1, emojiBean);
            }
        }

        // 为每页创建表情网格
        final int PAGE_COUNTS = (int) Math.ceil(mListEmoji.size() * 1.0 / EVERY_PAGE_SIZE);
        List<View> views = new ArrayList<>();
        // The page count is recomputed after the inserts. In the example, 53 items still give
        // ceil(53 / 21) = 3 pages, covering index ranges 0–21, 21–42 and 42–53, each ending in the
        // delete key.
        for (int i = 0; i < PAGE_COUNTS; i++) {
            RecyclerView rvEmoji = (RecyclerView) inflater.inflate(R.layout.item_emoji_vprecy, vpEmoji, false);
            // Seven columns with 21 items per page give three rows per page.
            rvEmoji.setLayoutManager(new GridLayoutManager(mActivity, 7));  // 每行7个表情
            
            BaseQuickAdapter<EmojiBean, BaseViewHolder> adapter;
            // 最后一页可能表情不足21个
            if (i == PAGE_COUNTS - 1) {
                // The last page stops at the list size, so a short final page (11 items in the
                // example) does not read past the end. subList returns views backed by mListEmoji
                // rather than copies.
                adapter = new EmojiAdapter(mListEmoji.subList(i * EVERY_PAGE_SIZE, mListEmoji.size()),
                        i, EVERY_PAGE_SIZE);
            } else {
                adapter = new EmojiAdapter(mListEmoji.subList(i * EVERY_PAGE_SIZE, (i + 1) * EVERY_PAGE_SIZE),
                        i, EVERY_PAGE_SIZE);
            }
            
            // 设置表情点击事件
            adapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // 点击删除按钮（id为0）执行删除操作
                    if (((EmojiBean) adapter.getData().get(position)).getId() == 0) {
                        // The delete key sends a key-down of KEYCODE_DEL to the field, which
                        // handles it as a backspace at the cursor. Returning here keeps the id-0
                        // entry from being appended as text.
                        mEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
                                KeyEvent.KEYCODE_DEL));
                        return;
                    }
                    // 点击表情将Unicode追加到输入框
                    mEditText.append(((EmojiBean) adapter.getData().get(position)).getUnicodeInt());
                }
            });
            rvEmoji.setAdapter(adapter);
            views.add(rvEmoji);
        }
        // Each RecyclerView page becomes one page of the pager, in the order built above.
        vpEmoji.setAdapter(new EmojiVpAdapter(views));

        // 设置页面指示器
        indEmoji.setIndicatorCount(vpEmoji.getAdapter().getCount());
        // The dot count comes from the pager adapter's count, and the page listener below moves
        // the highlighted dot as the user swipes.
        indEmoji.setCurrentIndicator(vpEmoji.getCurrentItem());
        vpEmoji.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                indEmoji.setCurrentIndicator(position);
            }
        });
        return this;
    }

    /**
     * 绑定红包按钮
     * 设置红包消息按钮，点击后触发红包监听
     */
    public ChatUiHelper bindToRedPacketButton(ImageView redPacketButton, OnRedPacketListener listener) {
        // The click closes the keyboard focus and any open panels before handing control to the
        // listener.
        this.mIvRedPacket = redPacketButton;
        this.mIvRedPacket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 红包点击后隐藏键盘和各种面板
                mEditText.clearFocus();

                // The emoji panel is hidden first, then the container with false so no keyboard is
                // scheduled. hideBottomLayout sets the tool panel to GONE when the container was
                // shown, so the last check then finds it hidden.
                if (mEmojiLayout.isShown()) {
                    hideEmotionLayout();
                }
                if (mBottomLayout.isShown()) {
                    hideBottomLayout(false);
                }
                if (mAddLayout.isShown()) {
                    hideMoreLayout();
                }

                // 触发红包监听回调
                if (listener != null) {
                    // A null listener is allowed; the panels are still closed.
                    listener.onRedPacketClick();
                }
            }
        });
        return this;
    }

    /**
     * 设置底部面板状态监听器
     */
    public void setOnBottomPanelStateListener(OnBottomPanelStateListener listener) {
        this.mBottomPanelListener = listener;
    }

    /**
     * Reads the system dimension resource for the navigation bar. It returns 0 when the context is
     * null or the resource is missing (identifier 0). This is the configured bar size, not proof
     * that a bar is on screen.
     */
    public int getNavigationHeight(Context activity) {
        if (activity == null) {
            return 0;
        }
        Resources resources = activity.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        //获取NavigationBar的高度
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    // 导航栏背景视图的资源名
    private final static String NAVIGATION = "navigationBarBackground";


    /**
     * 判断是否存在Navigation Bar
     */
    public boolean isNavigationBarExist(@NonNull Activity activity) {

        // Scans only the direct children of the decor view for one whose resource entry name
        // equals NAVIGATION. Children without an id are skipped.
        ViewGroup vp = (ViewGroup) activity.getWindow().getDecorView();
        if (null != vp) {
            for (int i = 0; i < vp.getChildCount(); i++) {
                vp.getChildAt(i).getContext().getPackageName();

                if (vp.getChildAt(i).getId() !=  View.NO_ID && NAVIGATION.equals(activity.getResources().getResourceEntryName(vp.getChildAt(i).getId()))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 判断软键盘是否处于显示状态
     */
    public boolean isSoftInputShown() {
        // A 200 px cut-off: a 770 px gap counts as a keyboard, while a leftover bar of 130 px does
        // not.
        return getSupportSoftInputHeight() > 200;
    }

    /**
     * 获取虚拟按键栏高度
     */
    @TargetApi(17)
    private int getSoftButtonsBarHeight() {
        DisplayMetrics metrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int usableHeight = metrics.heightPixels;
        mActivity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        int realHeight = metrics.heightPixels;
        if (realHeight > usableHeight) {
            return realHeight - usableHeight;
        }
        return 0;
    }

    /**
     * 获取软键盘高度
     * 通过窗口可视区域计算软键盘高度，并保存到SharedPreferences
     */
    private int getSupportSoftInputHeight() {
        Rect r = new Rect();
        mActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        // Only the space below the visible frame is counted, so the status bar at the top does not
        // add to the result.
        int screenHeight = mActivity.getWindow().getDecorView().getRootView().getHeight();
        int softInputHeight = screenHeight - r.bottom;
        
        // Example: a 2400 px root with a frame bottom of 1500 gives 900 px. With a 130 px
        // navigation bar present, the result is 770 px, which is returned and written to
        // preferences.
        if (isNavigationBarExist(mActivity)) {
            // 导航栏高度包含在softInputHeight中，需要减去
            softInputHeight -= getNavigationHeight(mActivity);
        }
        // Zero or negative results are returned but not stored, so the saved value is always the
        // last positive measurement.
        if (softInputHeight > 0) {
            mSp.edit().putInt(SHARE_PREFERENCE_TAG, softInputHeight).apply();
        }
        return softInputHeight;
    }

    /**
     * 隐藏工具面板（更多功能面板）
     * 隐藏相册、拍照等更多功能的显示区域
     */
    private void hideMoreLayout() {
        // Hides only the tool panel and leaves the container alone. Listeners get a type 1 closed
        // event even when the panel was already hidden.
        LogUtil.e(LogUtil.IM, "➕ hideMoreLayout 被调用");
        
        mAddLayout.setVisibility(View.GONE);
        
        if (mBottomPanelListener != null) {
            mBottomPanelListener.onBottomPanelStateChanged(false, 1, 0);
        }
    }

    /**
     * 隐藏表情布局
     * 同时重置表情按钮图标状态
     */
    private void hideEmotionLayout() {
        // Hides only the emoji panel, resets its icon to the face image and sends a type 0 closed
        // event, whether or not the panel was visible.
        LogUtil.e(LogUtil.IM, "😊 hideEmotionLayout 被调用");
        mEmojiLayout.setVisibility(View.GONE);

        mIvEmoji.setImageResource(R.drawable.chat_desc_face);                                //重置表情按钮图标
        
        if (mBottomPanelListener != null) {
            mBottomPanelListener.onBottomPanelStateChanged(false, 0, 0);
        }
    }

    /**
     * 隐藏语音按钮
     * 切换回文字输入模式
     */
    private void hideAudioButton() {
        // Returns to text input: the field and emoji icon reappear and the voice icon returns to
        // the microphone image. Panels and keyboard are left as they are.
        mAudioButton.setVisibility(View.GONE);
        mEditText.setVisibility(View.VISIBLE);
        mIvEmoji.setVisibility(View.VISIBLE);
        mAudioIv.setImageResource(R.drawable.chat_desc_audio);
    }

    /**
     * 显示语音按钮
     * 切换到语音输入模式，隐藏文字输入相关控件
     */
    private void showAudioButton() {
        // Switches to voice input by showing the record button and hiding the field and emoji
        // icon; the voice icon becomes a keyboard so the next click switches back.
        mAudioButton.setVisibility(View.VISIBLE);                                            //显示语音按钮
        mEditText.setVisibility(View.GONE);                                                     //隐藏文本输入框
        mIvEmoji.setVisibility(View.GONE);                                                     //隐藏表情按钮图标
        mAudioIv.setImageResource(R.mipmap.ic_keyboard);                         //修改按钮图标
        // hideBottomLayout(false) does not touch the keyboard, so when the container is up only
        // the panels close. Otherwise the keyboard is dismissed, which does nothing while input
        // control is disabled.
        if (mBottomLayout.isShown()) {                                                        //如果底部布局显示，则隐藏布局
            hideBottomLayout(false);                                          //参数用于判断是否显示软键盘
        } else {
            hideSoftInput();                                                                             //反之，隐藏软键盘
        }
    }

    /**
     * 隐藏底部布局及其中的各个面板
     * @param showAfter 是否在隐藏后显示软键盘
     */
    public void hideBottomLayout(boolean showAfter) {
        // Both branches leave the container or panels hidden and, when no panel remains VISIBLE,
        // tell the listener with type -1.
        LogUtil.e(LogUtil.IM, "🎹 hideBottomLayout | 底部布局可见:" + (mBottomLayout != null && mBottomLayout.isShown()) + 
                        " | showSoftInput:" + showAfter);
        
        // 直接隐藏底部布局
        if (mBottomLayout != null && mBottomLayout.isShown()) {
            // 重置高度
            ViewGroup.LayoutParams params = mBottomLayout.getLayoutParams();
            // Switching to WRAP_CONTENT clears any fixed height left by an animation, so the next
            // show sizes the container from its content.
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            mBottomLayout.setLayoutParams(params);
            
            // 隐藏所有子布局
            mBottomLayout.setVisibility(View.GONE);
            if (mEmojiLayout != null) {
                mEmojiLayout.setVisibility(View.GONE);
            }
            if (mAddLayout != null) {
                mAddLayout.setVisibility(View.GONE);
            }
            
            // 重置状态
            if (mBottomPanelListener != null) {
                mBottomPanelListener.onBottomPanelStateChanged(false, -1, 0);
            }
            
            // 如果需要显示软键盘
            if (showAfter) {
                // 延迟显示软键盘，确保布局完全隐藏
                mEditText.postDelayed(new Runnable() {
                    // showAfter schedules showSoftInput 50 ms later on the field's handler, after
                    // the container has been set to GONE.
                    @Override
                    public void run() {
                        showSoftInput();
                    }
                }, 50);
            }
            
            
        } else {
            // 底部布局未显示时，若没有可见的面板则通知面板已关闭
            boolean hasVisibleLayout = false;
            // When the container is not shown, a closed event is sent only if neither panel is
            // VISIBLE. A panel left VISIBLE inside a hidden container suppresses the event and
            // keeps its visibility.
            if (mEmojiLayout != null && mEmojiLayout.getVisibility() == View.VISIBLE) {
                hasVisibleLayout = true;
            }
            if (mAddLayout != null && mAddLayout.getVisibility() == View.VISIBLE) {
                hasVisibleLayout = true;
            }
            
            if (!hasVisibleLayout && mBottomPanelListener != null) {
                mBottomPanelListener.onBottomPanelStateChanged(false, -1, 0);
            }
        }
    }

    /**
     * Returns the laid-out pixel height of the visible panel, checking the emoji panel first. It
     * returns 0 when the container is not shown, no panel is VISIBLE, or the panel has not been
     * laid out.
     */
    public int getCurrentPanelHeight() {
        if (mBottomLayout != null && mBottomLayout.isShown()) {
            if (mEmojiLayout != null && mEmojiLayout.getVisibility() == View.VISIBLE) {
                return mEmojiLayout.getHeight();
            } else if (mAddLayout != null && mAddLayout.getVisibility() == View.VISIBLE) {
                return mAddLayout.getHeight();
            }
        }
        return 0;
    }

    /**
     * 获取当前打开的面板类型
     */
    public int getCurrentPanelType() {
        // Uses the listener's type codes: 0 for emoji, 1 for the tool panel, -1 for none. The
        // emoji panel wins if both are VISIBLE.
        if (mBottomLayout != null && mBottomLayout.isShown()) {
            if (mEmojiLayout != null && mEmojiLayout.getVisibility() == View.VISIBLE) {
                return 0; 
            } else if (mAddLayout != null && mAddLayout.getVisibility() == View.VISIBLE) {
                return 1; 
            }
        }
        return -1; 
    }

    /**
     * 隐藏软键盘
     * 使用输入法管理器隐藏软键盘
     */
    public void hideSoftInput() {
        // 检查输入控制是否被禁用
        if (!mIsInputControlEnabled) {
            LogUtil.e(LogUtil.IM, "🎹 控制已禁用，跳过隐藏软键盘");
            return;
        }
        
        mInputManager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
    }

    /**
     * 是否显示底部布局
     * 检查底部布局是否可见
     */
    public boolean isBottomPanelVisible() {
        return mBottomLayout != null && mBottomLayout.isShown();
    }

    /**
     * 显示表情布局
     * 显示表情面板，切换表情按钮图标
     */
    private void showEmotionLayout() {
        LogUtil.e(LogUtil.IM, "😊 showEmotionLayout 被调用");

        // Makes the container visible and repairs a zero height param before the panel inside it
        // is revealed.
        ensureBottomLayoutShown();

        mEmojiLayout.setVisibility(View.VISIBLE);

        mAddLayout.setVisibility(View.GONE);
        
        mIvEmoji.setImageResource(R.mipmap.ic_keyboard);

        // 通知状态变化
        if (mBottomPanelListener != null) {
            // 通知键盘已隐藏
            mBottomPanelListener.onKeyboardStateChanged(false, 0);
            
            // 布局完成后上报面板高度
            mEmojiLayout.post(new Runnable() {
                @Override
                public void run() {
                    // Runs after the layout already pending, so getHeight reflects the shown
                    // panel; a 0 result falls back to 200 dp in invokeEmotionLayoutPanelReport. It
                    // is posted before the runnable below on the same view, so it runs first.
                    invokeEmotionLayoutPanelReport();
                }
            });
        }

        // 强制设置布局参数确保关联组件正确显示
        mEmojiLayout.post(new Runnable() {
            @Override
            public void run() {
                // 确保布局有正确的参数
                ViewGroup.LayoutParams params = mEmojiLayout.getLayoutParams();
                // Measuring with the screen width as an exact width and an unspecified height
                // yields the panel's natural content height. When that comes out as 0, a fixed
                // height is applied instead.
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                mEmojiLayout.setLayoutParams(params);
                
                // 强制测量
                mEmojiLayout.measure(
                    View.MeasureSpec.makeMeasureSpec(mActivity.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                );
                
                LogUtil.e(LogUtil.IM, "📐 表情布局测量高度: " + mEmojiLayout.getMeasuredHeight());
                
                // 如果测量高度为0，使用默认高度
                if (mEmojiLayout.getMeasuredHeight() <= 0) {
                    // Same 200 dp as the reported fallback; at density 3.0 this is 600 px.
                    params.height = dip2Px(200); // 使用200dp作为默认高度
                    mEmojiLayout.setLayoutParams(params);
                }
                
                mEmojiLayout.requestLayout();
                mEmojiLayout.invalidate();
            }
        });
    }

    /**
     * 显示更多布局（工具面板）
     * 显示相册、拍照等功能面板
     */
    private void showMoreLayout() {
        // Same steps as showEmotionLayout with the panels swapped: the tool panel becomes VISIBLE,
        // the emoji panel GONE and the face icon is restored.
        LogUtil.e(LogUtil.IM, "➕ showMoreLayout 被调用");

        ensureBottomLayoutShown();

        mAddLayout.setVisibility(View.VISIBLE);

        mEmojiLayout.setVisibility(View.GONE);

        mIvEmoji.setImageResource(R.drawable.chat_desc_face);
        
        // 通知状态变化
        if (mBottomPanelListener != null) {
            // 通知键盘已隐藏
            mBottomPanelListener.onKeyboardStateChanged(false, 0);
            
            // 布局完成后上报面板高度
            mAddLayout.post(new Runnable() {
                @Override
                public void run() {
                    invokeMoreLayoutPanelReport();
                }
            });
        }

        // 强制设置布局参数确保关联组件正确显示
        mAddLayout.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams params = mAddLayout.getLayoutParams();
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                mAddLayout.setLayoutParams(params);
                
                // 强制测量
                mAddLayout.measure(
                    View.MeasureSpec.makeMeasureSpec(mActivity.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                );
                
                LogUtil.e(LogUtil.IM, "📐 添加布局测量高度: " + mAddLayout.getMeasuredHeight());
                
                // 如果测量高度为0，使用默认高度
                if (mAddLayout.getMeasuredHeight() <= 0) {
                    // Same 150 dp as the reported fallback; at density 2.75 this is 150 × 2.75 +
                    // 0.5 = 413 px after truncation.
                    params.height = dip2Px(150); // 使用150dp作为默认高度
                    mAddLayout.setLayoutParams(params);
                }
                
                mAddLayout.requestLayout();
                mAddLayout.invalidate();
            }
        });
    }

    /**
     * 显示底部布局容器
     * 显示底部布局并滚动到底部
     */
    private void showBottomLayout() {
        // The measure call below fills in getMeasuredHeight for the log line before any layout
        // pass has run; the real height still comes from the next layout.
        if (mBottomLayout != null) {
            LogUtil.e(LogUtil.IM, "📱 准备显示底部布局 | 当前可见性:" + mBottomLayout.getVisibility());
            
            mBottomLayout.setVisibility(View.VISIBLE);
            
            // 确保底部布局有正确的参数
            if (mBottomLayout.getLayoutParams() == null) {
                // Default params are created only when the container has none; existing params,
                // including a fixed height, are kept.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
                );
                mBottomLayout.setLayoutParams(params);
            }
            
            // 强制测量
            mBottomLayout.measure(
                View.MeasureSpec.makeMeasureSpec(mActivity.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            );

            LogUtil.e(LogUtil.IM, "📱 底部布局显示完成 | 高度:" + mBottomLayout.getMeasuredHeight() + 
                            " | 实际高度:" + mBottomLayout.getHeight() + " | 可见性:" + mBottomLayout.getVisibility());

            // 滚动到底部以确保面板区域可见
            if (mActivity instanceof ChatDescActivity) {
                ((ChatDescActivity) mActivity).scrollToBottom();
            }
        }
    }

    /**
     * 显示软键盘
     * 隐藏底部布局后聚焦输入框并显示软键盘
     */
    public void showSoftInput() {
        // 检查输入控制是否被禁用
        if (!mIsInputControlEnabled) {
            // While input control is disabled, the container is also left as it is, since this
            // return comes first.
            LogUtil.e(LogUtil.IM, "🎹 控制已禁用，跳过显示软键盘");
            return;
        }
        
        // 调试：检查当前布局状态
        LogUtil.e(LogUtil.IM, "🎹调用showSoftInput | 底部布局可见:" + (mBottomLayout != null && mBottomLayout.isShown()) +
                        " | 输入框焦点:" + (mEditText != null && mEditText.hasFocus()) +
                        " | 输入法是否活动:" + mInputManager.isActive(mEditText));
        
        // 确保底部布局隐藏
        if (mBottomLayout != null && mBottomLayout.isShown()) {
            // The container is set to GONE directly. Panel visibilities are left unchanged and no
            // listener event is sent, unlike in hideBottomLayout.
            mBottomLayout.setVisibility(View.GONE);
            LogUtil.e(LogUtil.IM, "🔄已隐藏底部布局");
        }
        
        
        // 检查设备类型 - 如果是小米设备，使用特殊处理
        String osInfo = Build.MANUFACTURER;
        // Lowercases Build.MANUFACTURER and tests for either of two substrings. On this path the
        // content area first goes back to weight-based sizing, then focus and the keyboard request
        // follow 100 ms later, plus the internal 100 ms delay, about 200 ms in all.
        if (osInfo != null && (osInfo.toLowerCase().contains("xiaomi") || osInfo.toLowerCase().contains("mi"))) {
            // 小米设备特殊处理：先恢复内容区域的自适应高度，再显示键盘
            if (mContentLayout != null) {
                // 使用post确保在当前布局更新完成后再设置
                mContentLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        // 恢复内容区域的自适应高度
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mContentLayout.getLayoutParams();
                        params.weight = 1.0f;
                        params.height = 0;
                        mContentLayout.setLayoutParams(params);
                        
                        // 请求重新布局
                        mContentLayout.requestLayout();
                        
                        // 延迟显示键盘，确保布局稳定
                        mEditText.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // 聚焦到输入框
                                mEditText.requestFocus();
                                // 显示键盘
                                showSoftInputInternal();
                            }
                        }, 100);
                    }
                });
            }
        } else {
            // 其他设备正常处理
            mEditText.requestFocus();
            // On other devices, focus is requested at once and the keyboard after the internal 100
            // ms delay.
            showSoftInputInternal();
        }
    }
    
    /**
     * 解锁内容区域高度（延迟执行）
     */
    public void unlockContentHeightDelayed() {
        // 延迟解锁内容区域高度，给键盘预留弹出时间
        mEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 恢复内容区域的权重
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mContentLayout.getLayoutParams();
                params.weight = 1.0f;
            }
        }, 200);
    }
    
    /**
     * 内部方法：真正显示软键盘
     */
    private void showSoftInputInternal() {
        // 使用延迟执行，确保窗口已准备好
        mEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Both fields are checked again inside the runnable because it runs 100 ms later.
                // SHOW_IMPLICIT is a request the input method may decline, and the check 300 ms
                // later only logs isAcceptingText and scrolls the list.
                if (mInputManager != null && mEditText != null) {
                    LogUtil.e(LogUtil.IM, "⌨️准备显示输入法");
                    
                    // 使用SHOW_IMPLICIT显示输入法
                    mInputManager.showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT);
                    
                    // 验证输入法是否显示
                    mEditText.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            boolean isAccept = mInputManager.isAcceptingText();
                            LogUtil.e(LogUtil.IM, "✅输入法显示状态:" + isAccept);
                            
                            //确保滚动正确执行
                            if (mActivity instanceof ChatDescActivity) {
                                ((ChatDescActivity) mActivity).scrollToBottom();
                            }
                        }
                    }, 300);
                }
            }
        }, 100);
    }

    /**
     * 从软键盘切换到表情或工具面板
     */
    private void switchFromKeyboardToLayout(boolean toEmoji) {
        LogUtil.e(LogUtil.IM, "🔄 从键盘平滑切换到扩展布局 | 表情:" + toEmoji);
                        
        // 关键：先锁定内容区域高度，防止键盘隐藏导致布局变化
        lockContentHeight();
        
        // 1. 立即隐藏软键盘
        hideSoftInput();
        
        // 2. 延迟显示目标布局
        mEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 3. 显示目标面板
                if (toEmoji) {
                    // 显示表情布局
                    showEmotionLayout();
                    hideMoreLayout();
                    mIvEmoji.setImageResource(R.mipmap.ic_keyboard);
                } else {
                    // 显示添加布局
                    hideEmotionLayout();
                    showMoreLayout();
                }
                
                // 4. 显示底部布局容器
                showBottomLayout();
                
                // 5. 延迟恢复内容区域的自适应
                unlockContentHeightDelayed();
                
                // 6. 滚动到底部
                if (mActivity instanceof ChatDescActivity) {
                    ((ChatDescActivity) mActivity).scrollToBottom();
                }
            }
        }, 50); // 短暂延迟，让键盘开始收起
    }
    
    /**
     * 平滑过渡：从软键盘到底部布局
     */
    private void smoothShowBottomLayoutFromKeyboard(boolean toEmoji) {

        // The keyboard is closed first, and the panels are set up 100 ms later once it has started
        // closing. The show helpers also report keyboard closed and, from a posted runnable, the
        // panel height.
        LogUtil.e(LogUtil.IM, "🔄 从键盘平滑过渡到布局 | 表情布局:" + toEmoji);
        
        // 先隐藏软键盘
        hideSoftInput();
        
        // 延迟显示布局，等待键盘收起
        mEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 准备目标布局
                if (toEmoji) {
                    // For the emoji target, hideMoreLayout's tool closed event is delivered at
                    // once, while the emoji open report arrives later from the runnable posted
                    // inside showEmotionLayout.
                    showEmotionLayout();
                    hideMoreLayout();
                    mIvEmoji.setImageResource(R.mipmap.ic_keyboard);
                } else {
                    hideEmotionLayout();
                    showMoreLayout();
                }
                
                // 显示底部布局容器
                mBottomLayout.setVisibility(View.VISIBLE);
                
                // 目标高度设为WRAP_CONTENT
                ViewGroup.LayoutParams params = mBottomLayout.getLayoutParams();
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                mBottomLayout.setLayoutParams(params);
                
                // 动画的目标高度
                final int targetHeight = params.height;
                
                // 使用自定义动画来控制高度变化
                ValueAnimator valueAnimator = ValueAnimator.ofInt(0, targetHeight);
                valueAnimator.setDuration(200);
                
                // 使用OvershootInterpolator实现轻微的回弹效果
                android.view.animation.Interpolator interpolator = new OvershootInterpolator(0.8f);
                valueAnimator.setInterpolator(interpolator);
                
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int height = (Integer) animation.getAnimatedValue();
                        
                        ViewGroup.LayoutParams params = mBottomLayout.getLayoutParams();
                        params.height = height;
                        mBottomLayout.setLayoutParams(params);
                        mBottomLayout.requestLayout();
                    }
                });
                
                valueAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The scroll waits for the animation to end so the list is measured
                        // against the container's final height.
                        LogUtil.e(LogUtil.IM, "✅ 从键盘过渡完成");
                        
                        // 动画完成后滚动到底部
                        if (mActivity instanceof ChatDescActivity) {
                            ((ChatDescActivity) mActivity).scrollToBottom();
                        }
                    }
                });
                
                // 开始动画
                valueAnimator.start();
            }
        }, 100); // 短暂延迟，让键盘开始收起
    }
    
    /**
     * 平滑过渡：从底部布局到软键盘
     */
    private void smoothHideBottomLayoutToKeyboard() {
        // 如果底部布局没显示，直接处理
        if (mBottomLayout == null || !mBottomLayout.isShown()) {
            // With the container off screen there is nothing to animate, so focus and the keyboard
            // request happen at once.
            mEditText.requestFocus();
            showSoftInput();
            return;
        }
        
        LogUtil.e(LogUtil.IM, "🔄 开始平滑过渡到键盘");
        
        // 获取底部布局当前高度
        final int currentHeight = mBottomLayout.getHeight();
        // The collapse starts from the current laid-out pixel height, for example 600 px, and
        // steps down to 0 over 200 ms, writing each value into the height param.
        LogUtil.e(LogUtil.IM, "📏 当前底部布局高度: " + currentHeight);
        
        // 创建收缩动画
        ValueAnimator valueAnimator = ValueAnimator.ofInt(currentHeight, 0);
        valueAnimator.setDuration(200);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int height = (Integer) animation.getAnimatedValue();
                
                ViewGroup.LayoutParams params = mBottomLayout.getLayoutParams();
                params.height = height;
                mBottomLayout.setLayoutParams(params);
                mBottomLayout.requestLayout();
            }
        });
        
        // At start, the field takes focus and the activity's animation flag is raised. At the end,
        // the container goes GONE with its height param left at 0, which ensureBottomLayoutShown
        // later resets. The keyboard is then requested, the face icon restored and the flag
        // cleared.
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // 动画开始时请求输入框焦点
                mEditText.requestFocus();
                
                // 设置动画状态
                setAnimationState(true);
            }
            
            @Override
            public void onAnimationEnd(Animator animation) {
                // 动画结束后隐藏布局
                mBottomLayout.setVisibility(View.GONE);
                
                // 显示软键盘
                showSoftInput();
                
                // 重置表情按钮
                mIvEmoji.setImageResource(R.drawable.chat_desc_face);
                
                // 重置动画状态
                setAnimationState(false);
                
                LogUtil.e(LogUtil.IM, "✅ 平滑过渡到键盘完成");
            }
        });
        
        valueAnimator.start();
    }
    
    /**
     * 设置动画状态
     */
    private void setAnimationState(boolean inAnimation) {
        // 如果mActivity是ChatDescActivity，通过反射设置动画状态
        if (mActivity instanceof ChatDescActivity) {
            // getDeclaredField searches only the runtime class itself, not its superclasses. When
            // the field is missing or cannot be set, the exception is logged and the state is not
            // recorded.
            try {
                Field isInAnimationField = mActivity.getClass().getDeclaredField("mIsInAnimation");
                isInAnimationField.setAccessible(true);
                isInAnimationField.setBoolean(mActivity, inAnimation);
            } catch (Exception e) {
                LogUtil.e(LogUtil.IM, "⚠️ 无法设置动画状态: " + e.getMessage());
            }
        }
    }
    
    /**
     * 锁定内容区域高度
     * 防止面板显示导致内容区域变化
     */
    private void lockContentHeight() {
        // 保持ContentLayout的当前高度，不让它自适应
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mContentLayout.getLayoutParams();
        // Freezes the content area at its current pixel height, for example 1500 px, with weight
        // 0. The params object is the one the view holds, so the change applies at the next layout
        // pass triggered elsewhere. Before the first layout, getHeight is 0.
        params.height = mContentLayout.getHeight();
        params.weight = 0;
        // 只修改参数，不调用 setLayoutParams 和 requestLayout
    }

    private void invokeMoreLayoutPanelReport(){
        // 获取测量的实际高度，如果为0则使用默认高度
        int measuredHeight = mAddLayout.getHeight();
        // Posted only when a listener is set. A height of 0 means the tool panel has no layout
        // yet, so 150 dp is reported instead.
        if (measuredHeight == 0) {
            measuredHeight = dip2Px(150);
        }
        mBottomPanelListener.onBottomPanelStateChanged(true, 1, measuredHeight);
    }
    private void invokeEmotionLayoutPanelReport(){
        // 获取测量的实际高度，如果为0则使用默认高度
        int measuredHeight = mEmojiLayout.getHeight();
        // Same rule for the emoji panel, with a 200 dp fallback.
        if (measuredHeight == 0) {
            measuredHeight = dip2Px(200);
        }
        mBottomPanelListener.onBottomPanelStateChanged(true, 0, measuredHeight);
    }
    /**
     * dip转像素
     */
    public int dip2Px(int dip) {
        float density = mActivity.getApplicationContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel for positive values: at
        // density 2.625, 150 dp is 393.75 + 0.5 = 394.25, cast to 394.
        return (int) (dip * density + 0.5f);
    }
    
    /**
     * 获取合理的底部布局高度
     */
    private int getReasonableBottomLayoutHeight() {
        // 尝试从SharedPreferences获取保存的高度
        int savedHeight = mSp.getInt(SHARE_PREFERENCE_TAG, 0);
        
        // 如果没有保存的高度，使用默认值
        if (savedHeight < 200) { // 防止高度过小
            // 根据屏幕高度计算合理的键盘高度
            int screenHeight = mActivity.getResources().getDisplayMetrics().heightPixels;
            int defaultHeight = screenHeight / 3; // 使用屏幕1/3作为默认键盘高度
            
            // 确保高度在合理范围内
            int minHeight = dip2Px(200); // 最小200dp
            int maxHeight = dip2Px(600); // 最大600dp
            
            defaultHeight = Math.max(defaultHeight, minHeight);
            defaultHeight = Math.min(defaultHeight, maxHeight);

            LogUtil.e(LogUtil.IM, "📏 使用计算默认高度: " + defaultHeight + " | 屏幕高:" + screenHeight
                    + " | 保存高度:" + savedHeight);
            return defaultHeight;
        }
        LogUtil.e(LogUtil.IM, "📏 使用保存高度: " + savedHeight);
        return savedHeight;
    }
}
