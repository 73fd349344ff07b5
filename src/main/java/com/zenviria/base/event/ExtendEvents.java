/*
 * Immutable pairing of an integer code with a payload of any type; both are fixed at construction,
 * and content may be null.
 */
package com.zenviria.base.event;

/**
 * An event on ExtendSyncRxBus: a code saying what happened and its content.
 */
public class ExtendEvents<T> {

    private final int code;
    private final T content;

    public ExtendEvents(int code, T content) {
        this.code = code;
        this.content = content;
    }

    public int getCode() {
        return code;
    }

    public T getContent() {
        return content;
    }
}
