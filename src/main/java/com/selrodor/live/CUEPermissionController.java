package com.selrodor.live;

import androidx.annotation.NonNull;

/**
 * Asks the user for the permissions that CUE needs, on behalf of {@link CUEController}.
 */
public interface CUEPermissionController {
    void requestPermissions(@NonNull String[] permissions);

    /** Called once the user has been through the permissions CUE asks for. */
    default void onPermissionsAccepted() {
    }
}
