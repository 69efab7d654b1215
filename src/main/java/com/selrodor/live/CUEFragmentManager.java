package com.selrodor.live;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.selrodor.live.fragments.CUELightShowFragment;
import com.selrodor.live.fragments.CUESelfieCamFragment;
import com.selrodor.live.fragments.CUETriviaInstructionsFragment;
import com.selrodor.live.fragments.CUEUpnFragment;
import com.selrodor.live.model.CUETone;

/**
 * Turns a heard tone into the screen of its type, or hands it to the screen that already shows.
 */
class CUEFragmentManager {
    /** The tone argument of the tone screens (BaseToneFragment.BUNDLE_ARG_TONE). */
    private static final String ARG_TONE = "cue:tone";

    @NonNull
    private final FragmentManager mFragmentManager;
    @NonNull
    private final String mTag;

    CUEFragmentManager(@NonNull FragmentManager fragmentManager, @NonNull String tag) {
        mFragmentManager = fragmentManager;
        mTag = tag;
    }

    /**
     * @return the screen to show for the tone, or null when it shows no new screen
     */
    @Nullable
    Fragment triggerTone(@NonNull CUETone tone) {
        switch (tone.getType()) {
            case CUETone.TYPE_LIGHT_SHOW: {
                final Fragment current = mFragmentManager.findFragmentByTag(mTag);
                if (current instanceof CUELightShowFragment && current.isAdded()) {
                    ((CUELightShowFragment) current).playTone(tone);
                    return null;
                }
                return withTone(CUELightShowFragment.newInstance(), tone);
            }
            case CUETone.TYPE_UPN:
                return withTone(new CUEUpnFragment(), tone);
            case CUETone.TYPE_SELFIE_CAM:
                return withTone(new CUESelfieCamFragment(), tone);
            case CUETone.TYPE_TRIVIA:
                return withTone(new CUETriviaInstructionsFragment(), tone);
            default:
                return null;
        }
    }

    @NonNull
    private static Fragment withTone(@NonNull Fragment fragment, @NonNull CUETone tone) {
        final Bundle args = new Bundle(2);
        args.putParcelable(ARG_TONE, tone);
        fragment.setArguments(args);
        return fragment;
    }
}
