/*
 * The Builder collects the fields and the main view. build copies the fields, registers the
 * manager as their TextWatcher and sets the main view's enabled state once. After that, every edit
 * in any field reruns notifyChanged over all the fields. On a LifecycleOwner activity, the
 * watchers are removed when it is destroyed.
 */
package com.gardera.daxin.manager;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a main view (usually a submit button) enabled only while every watched text field has
 * text: {@code InputTextManager.with(activity).addView(field).setMain(button).build()}.
 */
public final class InputTextManager implements TextWatcher {

    private final View mMainView;
    private final List<TextView> mViews;

    private InputTextManager(View mainView, List<TextView> views) {
        mMainView = mainView;
        mViews = views;
    }

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    /** Enables the main view when no watched field is empty. */
    private void notifyChanged() {
        // Without a main view, the watchers still fire but change nothing.
        if (mMainView == null) {
            return;
        }
        for (TextView view : mViews) {
            // Only emptiness counts, so a field holding just spaces is treated as filled.
            if (view.getText() == null || view.getText().toString().isEmpty()) {
                mMainView.setEnabled(false);
                return;
            }
        }
        // With no fields added, the loop is skipped and the main view is enabled.
        mMainView.setEnabled(true);
    }

    private void removeViews() {
        for (TextView view : mViews) {
            view.removeTextChangedListener(this);
        }
        // Cleared after detaching, so the manager keeps no reference to the fields.
        mViews.clear();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        notifyChanged();
    }

    public static final class Builder {

        private final Activity mActivity;
        private final List<TextView> mViews = new ArrayList<>();
        private View mMainView;

        private Builder(Activity activity) {
            mActivity = activity;
        }

        public Builder addView(TextView view) {
            mViews.add(view);
            return this;
        }

        public Builder setMain(View view) {
            mMainView = view;
            return this;
        }

        public InputTextManager build() {
            // Copied, so views added to the builder after build are neither checked nor watched by
            // this manager.
            InputTextManager manager = new InputTextManager(mMainView, new ArrayList<>(mViews));
            for (TextView view : mViews) {
                view.addTextChangedListener(manager);
            }
            // Sets the initial state, so a form opened empty starts with its main view disabled.
            manager.notifyChanged();
            // The watchers go with the screen.
            if (mActivity instanceof LifecycleOwner) {
                ((LifecycleOwner) mActivity).getLifecycle().addObserver(new DefaultLifecycleObserver() {
                    @Override
                    public void onDestroy(@NonNull LifecycleOwner owner) {
                        // Runs once the owner is destroyed. An activity that is not a
                        // LifecycleOwner gets no observer, so its fields keep the watcher.
                        manager.removeViews();
                    }
                });
            }
            return manager;
        }
    }
}
