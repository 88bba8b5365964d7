package com.android.internal.util;

/**
 * Replacement of the hidden platform interface that Fresco 0.13's pipeline uses and that Android
 * 15 no longer has.
 */
public interface Predicate<T> {

    boolean apply(T t);
}
