package com.hjq.base;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatDialog;

import com.hjq.base.action.ActivityAction;
import com.hjq.base.action.ClickAction;
import com.hjq.base.action.HandlerAction;
import com.hjq.base.action.KeyboardAction;
import com.hjq.base.action.ResourcesAction;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AndroidProject base module (com.hjq.base, not served): a dialog (a LifecycleOwner through
 * ComponentDialog) with show/dismiss listener lists, built through a Builder that subclasses give their content view.
 */
public class BaseDialog extends AppCompatDialog implements ActivityAction, HandlerAction,
        ClickAction, KeyboardAction, DialogInterface.OnShowListener, DialogInterface.OnDismissListener,
        DialogInterface.OnCancelListener {

    private final List<OnShowListener> mShowListeners = new ArrayList<>();
    private final List<OnDismissListener> mDismissListeners = new ArrayList<>();
    private final List<OnCancelListener> mCancelListeners = new ArrayList<>();

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        super.setOnShowListener(this);
        super.setOnDismissListener(this);
        super.setOnCancelListener(this);
    }

    public void addOnShowListener(OnShowListener listener) {
        mShowListeners.add(listener);
    }

    public void addOnDismissListener(OnDismissListener listener) {
        mDismissListeners.add(listener);
    }

    public void addOnCancelListener(OnCancelListener listener) {
        mCancelListeners.add(listener);
    }

    public void removeOnDismissListener(OnDismissListener listener) {
        mDismissListeners.remove(listener);
    }

    @Override
    public void onShow(DialogInterface dialog) {
        for (OnShowListener listener : new ArrayList<>(mShowListeners)) {
            listener.onShow(this);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        removeCallbacks();
        for (OnDismissListener listener : new ArrayList<>(mDismissListeners)) {
            listener.onDismiss(this);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        for (OnCancelListener listener : new ArrayList<>(mCancelListeners)) {
            listener.onCancel(this);
        }
    }

    @Override
    public void dismiss() {
        if (isShowing()) {
            super.dismiss();
        }
    }

    /** The dialog's content view. */
    public View getContentView() {
        View content = findViewById(android.R.id.content);
        return content instanceof ViewGroup && ((ViewGroup) content).getChildCount() > 0
                ? ((ViewGroup) content).getChildAt(0) : content;
    }

    public interface OnCreateListener {

        void onCreate(BaseDialog dialog);
    }

    public interface OnShowListener {

        void onShow(BaseDialog dialog);
    }

    public interface OnDismissListener {

        void onDismiss(BaseDialog dialog);
    }

    public interface OnCancelListener {

        void onCancel(BaseDialog dialog);
    }

    public interface OnKeyListener {

        boolean onKey(BaseDialog dialog, KeyEvent event);
    }

    @SuppressWarnings("unchecked")
    public static class Builder<B extends Builder<?>> implements ActivityAction, ResourcesAction, ClickAction,
            KeyboardAction {

        private final Context mContext;
        private BaseDialog mDialog;
        private View mContentView;
        /**
         * Defaults to a platform dialog theme, where the library's Builder defaults to a dialog
         * theme of its own.
         */
        private int mThemeId = android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar;
        private int mAnimStyle = -1;
        private int mGravity = Gravity.NO_GRAVITY;
        private int mWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        private boolean mCancelable = true;
        private boolean mCanceledOnTouchOutside = true;
        private boolean mBackgroundDimEnabled = true;
        private float mBackgroundDimAmount = 0.5f;
        private OnCreateListener mCreateListener;
        private OnKeyListener mKeyListener;
        private final List<OnShowListener> mShowListeners = new ArrayList<>();
        private final List<OnDismissListener> mDismissListeners = new ArrayList<>();
        private final List<OnCancelListener> mCancelListeners = new ArrayList<>();

        public Builder(Activity activity) {
            this((Context) activity);
        }

        public Builder(Context context) {
            mContext = context;
        }

        public B setContentView(int id) {
            return setContentView(LayoutInflater.from(mContext).inflate(id, new android.widget.FrameLayout(mContext), false));
        }

        public B setContentView(View view) {
            mContentView = view;
            if (isCreated()) {
                mDialog.setContentView(view);
                return (B) this;
            }
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params != null && mWidth == ViewGroup.LayoutParams.WRAP_CONTENT && mHeight == ViewGroup.LayoutParams.WRAP_CONTENT) {
                mWidth = params.width;
                mHeight = params.height;
            }
            return (B) this;
        }

        public View getContentView() {
            return mContentView;
        }

        public B setThemeStyle(int id) {
            mThemeId = id;
            return (B) this;
        }

        public B setGravity(int gravity) {
            mGravity = gravity;
            if (isCreated()) {
                mDialog.getWindow().setGravity(gravity);
            }
            return (B) this;
        }

        public B setWidth(int width) {
            mWidth = width;
            return (B) this;
        }

        public B setHeight(int height) {
            mHeight = height;
            return (B) this;
        }

        public B setAnimStyle(int id) {
            mAnimStyle = id;
            if (isCreated()) {
                mDialog.getWindow().setWindowAnimations(id);
            }
            return (B) this;
        }

        public B setBackgroundDimEnabled(boolean enabled) {
            mBackgroundDimEnabled = enabled;
            return (B) this;
        }

        public B setBackgroundDimAmount(float amount) {
            mBackgroundDimAmount = amount;
            return (B) this;
        }

        public B setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            if (isCreated()) {
                mDialog.setCancelable(cancelable);
            }
            return (B) this;
        }

        public B setCanceledOnTouchOutside(boolean cancel) {
            mCanceledOnTouchOutside = cancel;
            if (isCreated()) {
                mDialog.setCanceledOnTouchOutside(cancel);
            }
            return (B) this;
        }

        public B setOnCreateListener(OnCreateListener listener) {
            mCreateListener = listener;
            return (B) this;
        }

        public B addOnShowListener(OnShowListener listener) {
            if (isCreated()) {
                mDialog.addOnShowListener(listener);
            } else {
                mShowListeners.add(listener);
            }
            return (B) this;
        }

        public B addOnDismissListener(OnDismissListener listener) {
            if (isCreated()) {
                mDialog.addOnDismissListener(listener);
            } else {
                mDismissListeners.add(listener);
            }
            return (B) this;
        }

        public B addOnCancelListener(OnCancelListener listener) {
            if (isCreated()) {
                mDialog.addOnCancelListener(listener);
            } else {
                mCancelListeners.add(listener);
            }
            return (B) this;
        }

        public B setOnKeyListener(OnKeyListener listener) {
            mKeyListener = listener;
            return (B) this;
        }

        /** Builds the dialog once; later calls return the same dialog. */
        public BaseDialog create() {
            if (mContentView == null) {
                throw new IllegalArgumentException("are you ok?");
            }
            if (isCreated()) {
                return mDialog;
            }
            mDialog = createDialog(mContext, mThemeId);
            mDialog.setContentView(mContentView);
            mDialog.setCancelable(mCancelable);
            mDialog.setCanceledOnTouchOutside(mCanceledOnTouchOutside);
            Window window = mDialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                WindowManager.LayoutParams params = window.getAttributes();
                params.width = mWidth;
                params.height = mHeight;
                params.gravity = mGravity;
                if (mAnimStyle != -1) {
                    params.windowAnimations = mAnimStyle;
                }
                if (mBackgroundDimEnabled) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    params.dimAmount = mBackgroundDimAmount;
                } else {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                }
                window.setAttributes(params);
            }
            for (OnShowListener listener : mShowListeners) {
                mDialog.addOnShowListener(listener);
            }
            for (OnDismissListener listener : mDismissListeners) {
                mDialog.addOnDismissListener(listener);
            }
            for (OnCancelListener listener : mCancelListeners) {
                mDialog.addOnCancelListener(listener);
            }
            if (mKeyListener != null) {
                mDialog.setOnKeyListener((dialog, keyCode, event) -> mKeyListener.onKey(mDialog, event));
            }
            if (mCreateListener != null) {
                mCreateListener.onCreate(mDialog);
            }
            return mDialog;
        }

        protected BaseDialog createDialog(Context context, int themeId) {
            return new BaseDialog(context, themeId);
        }

        public boolean isCreated() {
            return mDialog != null;
        }

        public boolean isShowing() {
            return isCreated() && mDialog.isShowing();
        }

        public void show() {
            Activity activity = getActivity();
            if (activity != null && (activity.isFinishing() || activity.isDestroyed())) {
                return;
            }
            if (!isCreated()) {
                create();
            }
            if (!mDialog.isShowing()) {
                mDialog.show();
            }
        }

        public void dismiss() {
            if (mDialog != null) {
                mDialog.dismiss();
            }
        }

        public BaseDialog getDialog() {
            return mDialog;
        }

        @Override
        public Context getContext() {
            return mContext;
        }

        @Override
        public <V extends View> V findViewById(int id) {
            if (mContentView == null) {
                throw new IllegalStateException("are you ok?");
            }
            return mContentView.findViewById(id);
        }

        public boolean post(Runnable runnable) {
            return isShowing() ? mDialog.post(runnable) : HandlerAction.HANDLER.post(runnable);
        }

        public boolean postDelayed(Runnable runnable, long delayMillis) {
            return isShowing() ? mDialog.postDelayed(runnable, delayMillis) : HandlerAction.HANDLER.postDelayed(runnable, delayMillis);
        }
    }

    /** The activity this dialog's context wraps, if any. */
    @Override
    public Activity getActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
