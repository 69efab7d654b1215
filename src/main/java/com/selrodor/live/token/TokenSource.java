/*
 * Provides a token as LiveData that callers observe.
 */
package com.selrodor.live.token;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

public interface TokenSource {
    @NonNull
    LiveData<String> getToken();
}
