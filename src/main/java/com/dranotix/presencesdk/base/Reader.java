package com.dranotix.presencesdk.base;

/** Reads a value by its key. */
public interface Reader<T, K> {

    T read(K key);
}
