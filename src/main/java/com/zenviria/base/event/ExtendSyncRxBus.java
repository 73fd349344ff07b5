/*
 * Process-wide singleton bus built on an RxJava PublishSubject. post pushes an event to everyone
 * subscribed at that moment; events posted before a subscription are not replayed.
 */
package com.zenviria.base.event;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * The app-wide event bus: what is posted reaches every current subscriber.
 */
public class ExtendSyncRxBus {

    private static final ExtendSyncRxBus INSTANCE = new ExtendSyncRxBus();

    /**
     * toSerialized lets post be called from several threads at once, and the subject still
     * delivers events one at a time.
     */
    private final Subject<ExtendEvents> bus = PublishSubject.<ExtendEvents>create().toSerialized();

    public static ExtendSyncRxBus getInstance() {
        return INSTANCE;
    }

    public void post(ExtendEvents event) {
        bus.onNext(event);
    }

    public Observable<ExtendEvents> toObservable() {
        return bus;
    }
}
