/*
 * Sets the subclass layout, registers the presenter as a lifecycle observer and then calls
 * initData and initListener, in that order.
 */
package com.zenviria.base;

import android.os.Bundle;

import androidx.lifecycle.LifecycleObserver;

import me.yokeyword.fragmentation.SupportActivity;

/**
 * Base of the activities that host Fragmentation pages: sets layoutId(), observes the presenter,
 * then runs initData and initListener.
 */
public abstract class BaseOldActivity extends SupportActivity {

    public abstract void initData();

    public abstract void initListener();

    public abstract int layoutId();

    public abstract LifecycleObserver getPresenter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content is set before initData and initListener run, so their view lookups find the
        // layout.
        setContentView(layoutId());
        LifecycleObserver presenter = getPresenter();
        if (presenter != null) {
            getLifecycle().addObserver(presenter);
        }
        initData();
        initListener();
    }
}
