package com.selrodor.live.viewmodel.request;

import androidx.annotation.NonNull;

import com.selrodor.live.model.lightshow.Flash;

/**
 * A flash that asks for the light show's score: its extension is the number of winners.
 */
public class ScoreRequest extends LightShowRequest {
    public final int data;

    public ScoreRequest(@NonNull Flash flash) {
        super(flash);
        final Integer winners = flash.getExtension();
        this.data = winners != null ? winners : 1;
    }
}
