/*
 * Reads a CUETone that a fragment receives through its argument Bundle under BUNDLE_ARG_TONE, and
 * lets subclasses make that tone mandatory. Subclasses must report whether they are running.
 */
package com.selrodor.live.fragments;

import android.os.Bundle;

import com.selrodor.live.model.CUETone;

public abstract class BaseToneFragment extends BaseFragment {

    protected static final String BUNDLE_ARG_TONE = "cue:tone";

    /**
     * Overriding this to return true makes getTone throw when the tone or the Bundle is absent,
     * instead of returning null.
     */
    protected boolean isToneRequired() {
        return false;
    }

    public abstract boolean isRunning();

    /**
     * After removal, getTone returns null, or throws for a subclass that requires the tone.
     */
    public void clearTone() {
        Bundle args = getArguments();
        if (args != null) {
            args.remove(BUNDLE_ARG_TONE);
        }
    }

    protected CUETone getTone() {
        Bundle args = getArguments();
        if (isToneRequired()) {
            if (args == null) {
                throw new IllegalStateException("Missed mandatory argument " + BUNDLE_ARG_TONE);
            }
            CUETone tone = args.getParcelable(BUNDLE_ARG_TONE);
            if (tone == null) {
                throw new IllegalArgumentException(BUNDLE_ARG_TONE + " shouldn't be " + null);
            }
            return tone;
        }
        else {
            return args != null ? args.getParcelable(BUNDLE_ARG_TONE) : null;
        }
    }


}
