package com.hjq.base;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.hjq.base.action.ResourcesAction;

/**
 * Stand-in for the AndroidProject base module (com.hjq.base, not served): a PopupWindow built through a Builder
 * that subclasses give their content view.
 */
public class BasePopupWindow extends PopupWindow {

    public BasePopupWindow(Context context) {
        super(context);
    }

    @SuppressWarnings("unchecked")
    public static class Builder<B extends Builder<?>> implements ResourcesAction {

        private final Context mContext;
        private BasePopupWindow mPopupWindow;
        private View mContentView;
        private int mWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int mAnimStyle = -1;
        private boolean mTouchable = true;
        private boolean mOutsideTouchable;

        public Builder(Context context) {
            mContext = context;
        }

        public B setContentView(int id) {
            mContentView = LayoutInflater.from(mContext).inflate(id, new FrameLayout(mContext), false);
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
            return (B) this;
        }

        public B setTouchable(boolean touchable) {
            mTouchable = touchable;
            return (B) this;
        }

        public B setOutsideTouchable(boolean touchable) {
            mOutsideTouchable = touchable;
            return (B) this;
        }

        public <V extends View> V findViewById(int id) {
            return mContentView.findViewById(id);
        }

        public BasePopupWindow create() {
            if (mPopupWindow == null) {
                mPopupWindow = new BasePopupWindow(mContext);
                mPopupWindow.setContentView(mContentView);
                mPopupWindow.setWidth(mWidth);
                mPopupWindow.setHeight(mHeight);
                if (mAnimStyle != -1) {
                    mPopupWindow.setAnimationStyle(mAnimStyle);
                }
                mPopupWindow.setTouchable(mTouchable);
                mPopupWindow.setOutsideTouchable(mOutsideTouchable);
                mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            return mPopupWindow;
        }

        public void showAsDropDown(View anchor) {
            create().showAsDropDown(anchor);
        }

        public void showAtLocation(View parent, int gravity, int x, int y) {
            create().showAtLocation(parent, gravity, x, y);
        }

        public boolean isShowing() {
            return mPopupWindow != null && mPopupWindow.isShowing();
        }

        public void dismiss() {
            if (mPopupWindow != null) {
                mPopupWindow.dismiss();
            }
        }

        @Override
        public Context getContext() {
            return mContext;
        }
    }
}
