/*
 * Holds one lazily created set of executors behind a class lock. init and getInstance are both
 * synchronized, and getInstance calls init, so no setup call is needed first.
 */
package com.selrodor.live.utils;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's shared executors: one thread for disk work, a pool for network and other background work.
 */
public final class AppExecutors {

    private static AppExecutors instance;

    /**
     * A single thread runs disk tasks one at a time in the order they were submitted.
     */
    private final ExecutorService diskIO = Executors.newSingleThreadExecutor();
    /**
     * At most three network tasks run at once; extra tasks wait in the pool's queue.
     */
    private final ExecutorService networkIO = Executors.newFixedThreadPool(3);
    /**
     * Grows threads as needed and reuses idle ones.
     */
    private final ExecutorService background = Executors.newCachedThreadPool();

    private AppExecutors() {
    }

    public static synchronized void init() {
        if (instance == null) {
            instance = new AppExecutors();
        }
    }

    @NonNull
    public static synchronized AppExecutors getInstance() {
        init();
        return instance;
    }

    @NonNull
    public Executor diskIO() {
        return diskIO;
    }

    @NonNull
    public Executor networkIO() {
        return networkIO;
    }

    @NonNull
    public Executor backgroundExecutor() {
        return background;
    }
}
