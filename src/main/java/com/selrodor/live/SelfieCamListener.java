package com.selrodor.live;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.selrodor.live.model.CUETone;

/**
 * Told of the selfie cam by the activity that hosts the CUE screens, when it implements this.
 */
public interface SelfieCamListener {
    void onSelfieCamStarted(@NonNull CUETone tone);

    /** The picture the user shared. */
    void onSelfieCamResult(@NonNull Uri picture);
}
