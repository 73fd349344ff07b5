/*
 * Stand-in for Play services' Task (com.google.android.gms.tasks), served only by Google's own
 * repository, not Maven Central; part of the ML Kit text recognition stand-in. Written from the
 * callers' addOnSuccessListener(...).addOnFailureListener(...) chains.
 */
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

/**
 * The result of work run on an executor. Listeners run on the main thread once the work is done,
 * also those added afterwards.
 */
public class Task<T> {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<OnSuccessListener<? super T>> successListeners = new ArrayList<>();
    private final List<OnFailureListener> failureListeners = new ArrayList<>();
    private boolean complete;
    private T result;
    private Exception exception;

    /** Runs {@code work} on {@code executor}; an error or exception it throws fails the task. */
    public static <T> Task<T> call(Executor executor, Callable<T> work) {
        // The library's Task has no static call; this part is played there by Tasks.call.
        Task<T> task = new Task<>();
        executor.execute(() -> {
            try {
                task.finish(work.call(), null);
            } catch (Exception e) {
                task.finish(null, e);
            } catch (Error e) {
                task.finish(null, new RuntimeException(e));
            }
        });
        return task;
    }

    private synchronized void finish(T value, Exception e) {
        result = value;
        exception = e;
        complete = true;
        for (OnSuccessListener<? super T> l : successListeners) {
            notifySuccess(l);
        }
        for (OnFailureListener l : failureListeners) {
            notifyFailure(l);
        }
    }

    private void notifySuccess(OnSuccessListener<? super T> l) {
        if (exception == null) {
            T value = result;
            main.post(() -> l.onSuccess(value));
        }
    }

    private void notifyFailure(OnFailureListener l) {
        if (exception != null) {
            Exception e = exception;
            main.post(() -> l.onFailure(e));
        }
    }

    public synchronized Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        successListeners.add(listener);
        if (complete) {
            notifySuccess(listener);
        }
        return this;
    }

    public synchronized Task<T> addOnFailureListener(OnFailureListener listener) {
        failureListeners.add(listener);
        if (complete) {
            notifyFailure(listener);
        }
        return this;
    }
}
