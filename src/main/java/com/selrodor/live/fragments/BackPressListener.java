package com.selrodor.live.fragments;

public interface BackPressListener {
    /**
     * Invoked when user presses Back button
     * @return true, if event was handled or should be consumed
     */
    boolean onBackPressed();
}
