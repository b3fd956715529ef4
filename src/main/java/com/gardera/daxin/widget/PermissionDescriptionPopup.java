/*
 * Holds only a Builder that sets up a full-width, content-height popup from the permission
 * description layout, with touch and outside touch enabled and the dialog animation, and fills in
 * its message text through setDescription.
 */
package com.gardera.daxin.widget;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hjq.base.BasePopupWindow;
import com.gardera.daxin.R;

/**
 *     desc   : 权限说明弹窗
 */
public final class PermissionDescriptionPopup {

    public static final class Builder
            extends BasePopupWindow.Builder<PermissionDescriptionPopup.Builder> {

        private final TextView mDescriptionView;

        public Builder(Context context) {
            super(context);

            setContentView(R.layout.permission_description_popup);
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            setAnimStyle(android.R.style.Animation_Dialog);
            setTouchable(true);
            setOutsideTouchable(true);

            // Looked up only after setContentView, since the view lives in that inflated layout.
            mDescriptionView = findViewById(R.id.tv_permission_description_message);
        }

        /**
         * 设置说明文字
         */
        public PermissionDescriptionPopup.Builder setDescription(CharSequence text) {
            mDescriptionView.setText(text);
            // Returns the builder so further settings can be chained.
            return this;
        }
    }
}
