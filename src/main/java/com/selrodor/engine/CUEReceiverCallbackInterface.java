package com.selrodor.engine;

import androidx.annotation.Keep;

/*
 * Receives the JSON message of each payload the engine detects (see `CUETrigger.parse`).
 */
@Keep
public interface CUEReceiverCallbackInterface {
    void run(String json);
}
