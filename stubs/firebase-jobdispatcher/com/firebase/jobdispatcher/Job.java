/*
 * Stand-in for Firebase JobDispatcher's job (not served): what to run, when, and with which extras.
 */
package com.firebase.jobdispatcher;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class Job {
    final Class<? extends JobService> service;
    final String tag;
    final boolean recurring;
    final boolean replaceCurrent;
    final int lifetime;
    final Trigger trigger;
    final RetryStrategy retryStrategy;
    final int[] constraints;
    @Nullable
    final Bundle extras;

    private Job(Builder builder) {
        service = builder.service;
        tag = builder.tag;
        recurring = builder.recurring;
        replaceCurrent = builder.replaceCurrent;
        lifetime = builder.lifetime;
        trigger = builder.trigger;
        retryStrategy = builder.retryStrategy;
        constraints = builder.constraints;
        extras = builder.extras;
    }

    public static final class Builder {
        private Class<? extends JobService> service;
        private String tag;
        private boolean recurring;
        private boolean replaceCurrent;
        private int lifetime;
        private Trigger trigger;
        private RetryStrategy retryStrategy;
        private int[] constraints = new int[0];
        private Bundle extras;

        Builder() {}

        public Builder setService(@NonNull Class<? extends JobService> service) { this.service = service; return this; }
        public Builder setTag(@NonNull String tag) { this.tag = tag; return this; }
        public Builder setRecurring(boolean recurring) { this.recurring = recurring; return this; }
        public Builder setReplaceCurrent(boolean replaceCurrent) { this.replaceCurrent = replaceCurrent; return this; }
        public Builder setLifetime(int lifetime) { this.lifetime = lifetime; return this; }
        public Builder setTrigger(@NonNull Trigger trigger) { this.trigger = trigger; return this; }
        public Builder setRetryStrategy(@NonNull RetryStrategy retryStrategy) { this.retryStrategy = retryStrategy; return this; }
        public Builder setConstraints(int... constraints) { this.constraints = constraints; return this; }
        public Builder setExtras(@Nullable Bundle extras) { this.extras = extras; return this; }

        /**
         * This stub checks nothing, unlike the library, which validates the job and throws on a
         * missing service or tag; an unset trigger or retry strategy stays null here instead of
         * taking the library's defaults.
         */
        @NonNull
        public Job build() {
            return new Job(this);
        }
    }
}
