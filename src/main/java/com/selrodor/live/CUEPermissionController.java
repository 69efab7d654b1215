package com.selrodor.live;

import androidx.annotation.NonNull;

/**
 * Asks the user for the permissions that CUE needs, on behalf of {@link CUEController}.
 */
public interface CUEPermissionController {
    void requestPermissions(@NonNull String[] permissions);
}
