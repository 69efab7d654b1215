package com.selrodor.engine;

import androidx.annotation.Keep;

/*
 * Handed to `CUEEngine.refreshPayloads(*)`, told when the payloads are refreshed.
 */
@Keep
public interface CUERefreshPayloadsCompletionHandlerInterface {
}
