package com.lanmezo.universal.util;

/**
 * Holds one value. The first get() reads it through load(); a set() counts as loaded, so a value
 * set to null is not read again from load().
 */
public class ValueHolder<T> {
    private T value;
    private boolean loaded;

    public synchronized T get() {
        if (!loaded) {
            value = load();
            loaded = true;
        }
        return value;
    }

    public synchronized void set(T value) {
        this.value = value;
        this.loaded = true;
    }

    /** The value before any set(); none by default. */
    protected T load() {
        return null;
    }
}
