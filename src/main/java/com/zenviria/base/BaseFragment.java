/*
 * Base for Fragmentation pages. It inflates the subclass layout, attaches the presenter to the
 * fragment lifecycle and then calls initListener once the view exists. lazyLoad runs on the first
 * onResume only, guarded by loaded, so data loads when the page is first shown rather than when it
 * is created.
 */
package com.zenviria.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleObserver;

import com.zenviria.base.weight.MultipleStatusView;

import me.yokeyword.fragmentation.SupportFragment;

/**
 * Base of the app's Fragmentation pages: inflates getLayoutId(), observes the presenter, runs
 * initListener once the view exists and lazyLoad the first time the page is shown.
 */
public abstract class BaseFragment extends SupportFragment {

    /**
     * Set on the first onResume and never reset, so lazyLoad runs once per fragment instance even
     * when the view is recreated.
     */
    private boolean loaded;

    public abstract int getLayoutId();

    public abstract void lazyLoad();

    public abstract MultipleStatusView getMultipleStatusView();

    public abstract LifecycleObserver getPresenter();

    public void initListener() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to container itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LifecycleObserver presenter = getPresenter();
        if (presenter != null) {
            // The presenter observes the fragment's own lifecycle, not the view's, so its
            // callbacks follow the fragment.
            getLifecycle().addObserver(presenter);
        }
        initListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!loaded) {
            loaded = true;
            lazyLoad();
        }
    }
}
