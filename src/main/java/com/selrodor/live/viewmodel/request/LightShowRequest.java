package com.selrodor.live.viewmodel.request;

import androidx.annotation.NonNull;

import com.selrodor.live.model.lightshow.Flash;

/**
 * One flash of a running light show, handed to the screen when its time comes; the code is the
 * flash's type.
 */
public class LightShowRequest {
    public final int code;
    @NonNull
    public final Flash flash;

    public LightShowRequest(@NonNull Flash flash) {
        this.code = flash.getType();
        this.flash = flash;
    }
}
