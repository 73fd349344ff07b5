/*
 * Keeps a process-wide list of listeners. Callers join with registerObserver and leave with
 * removeObserver, and notifyStatusObserver calls each registered listener's onDone in registration
 * order.
 */
package com.zenviria.workshop.ad;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the reward of a watched video to the screens waiting for it: the reward-video screen
 * calls notifyStatusObserver, every registered listener's onDone runs.
 */
public class ObserverManager {

    private static final ObserverManager INSTANCE = new ObserverManager();

    // A listener may remove itself inside onDone, so the list is copied on write.
    private final List<OnObserverListener> observers = new CopyOnWriteArrayList<>();

    public interface OnObserverListener {
        void onDone();
    }

    public static ObserverManager getInstance() {
        return INSTANCE;
    }

    public void registerObserver(OnObserverListener listener) {
        // Null listeners and listeners already registered (by equals) are ignored, so each
        // listener is called at most once per notification.
        if (listener != null && !observers.contains(listener)) {
            observers.add(listener);
        }
    }

    public void removeObserver(OnObserverListener listener) {
        observers.remove(listener);
    }

    /**
     * Iterates a snapshot, so a listener added during this loop waits for the next call. With no
     * listeners nothing happens.
     */
    public void notifyStatusObserver() {
        for (OnObserverListener listener : observers) {
            listener.onDone();
        }
    }
}
