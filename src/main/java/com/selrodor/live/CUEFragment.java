/*
 * Hosts the CUE Live screens as child fragments and routes incoming tones and deep-link triggers
 * to them. Once the activity exists, it builds a broadcast lifecycle, a controller and a fragment
 * manager, then observes activity-scoped CUEData and tone-trigger LiveData. New CUEData consumes
 * any pending deep-link trigger and hands it to the tone view model. The tone trigger LiveData
 * drives triggerTone, which may replace the single child tagged MAIN_FRAGMENT_TAG. Every screen
 * change goes through switchFragment, which copies the navigation-menu flag into the child's
 * arguments, and the permission, mode and listening callbacks rely on onActivityCreated having set
 * the controller fields first.
 */
package com.selrodor.live;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import com.selrodor.live.broadcast.CUEBroadcastLifecycle;
import com.selrodor.live.fragments.BaseFragment;
import com.selrodor.live.fragments.BaseToneFragment;
import com.selrodor.live.fragments.CUELightShowFragment;
import com.selrodor.live.fragments.CUEOnboardingFragment;
import com.selrodor.live.model.CUEData;
import com.selrodor.live.model.CUETone;
import com.selrodor.live.utils.LiveDataUtils;
import com.selrodor.live.utils.SupportFragmentUtils;
import com.selrodor.live.utils.cache.PermissionManager;
import com.selrodor.live.viewmodel.CUEDataViewModel;
import com.selrodor.live.viewmodel.CUEToneViewModel;
import com.selrodor.live.viewmodel.CUEViewModelFactory;

/**
 * Main component of CUE Live.
 */
@Keep
public class CUEFragment extends Fragment implements CUEPermissionController, CUEControllerHolder {
    private static final String TAG = "CUEFragment";
    private static final boolean DEBUG = false;
    /**
     * Key for the API key; it is read from the fragment arguments first, then from the hosting
     * activity's intent extras.
     */
    public static final String ARG_CUE_API_KEY = "arg:api_key";
    /**
     * Key for a deep-link trigger, which is removed wherever it is read so the same trigger is
     * processed only once.
     */
    public static final String ARG_CUE_TRIGGER = "arg:trigger";
    public static final String ARG_IGNORE_TRIVIA_WINNER_PRIZE = "arg:ignore_trivia_winner_prize";
    public static final String ARG_IGNORE_TRIVIA_LOSER_PRIZE = "arg:ignore_trivia_loser_prize";

    /**
     * Tag of the one child in cue_fragment_container; switchFragment replaces it, and
     * dispatchTriggerTone, isDataReady and requestPermissions find the current screen by it.
     */
    private static final String MAIN_FRAGMENT_TAG = "cue-main";

    @NonNull
    private final Observer<CUEData> mCueDataObserver = new Observer<CUEData>() {
        @Override
        public void onChanged(@Nullable CUEData data) {
            if (data != null) {
                CUEFragment.this.triggerDeepLink();
            }
        }
    };

    private final Observer<CUETone> mToneObserver = new Observer<CUETone>() {
        @Override
        public void onChanged(@Nullable CUETone tone) {
            if (tone != null) {
                CUEFragment.this.triggerTone(tone);
            }
        }
    };


    private CUEFragmentManager mCUEFragmentManager;
    private CUEController mCUEController;
    private CUEBroadcastLifecycle mBroadcastLifecycle;
    private CUEToneViewModel mToneViewModel;

    private static final boolean DEFAULT_HAS_NAVIGATION_MENU = true;

    /**
     * <p>Returns the deep link trigger and removes it from the arguments or intent extras.</p>
     * <br>
     *
     * @return the deep link trigger, or <code>null</code> if not present
     */
    @Nullable
    private String dumpDeepLinkTrigger() {
        // Arguments win: if they contain the key, the trigger is removed and returned even when
        // its stored value is null, and the intent is not consulted.
        final Bundle args = getArguments();
        if (args != null && args.containsKey(ARG_CUE_TRIGGER)) {
            final String trigger = args.getString(ARG_CUE_TRIGGER);
            args.remove(ARG_CUE_TRIGGER);
            return trigger;
        }
        // Falls back to the activity intent; getString yields null when the key is absent, and the
        // extra is removed either way, so a later call returns null.
        final Bundle intentExtras = requireActivity().getIntent().getExtras();
        if (intentExtras != null) {
            final String trigger = intentExtras.getString(ARG_CUE_TRIGGER);
            requireActivity().getIntent().removeExtra(ARG_CUE_TRIGGER);
            return trigger;
        }
        return null;
    }

    @Nullable
    private String getApiKey() {
        // As with the trigger, arguments containing the key take precedence even if the stored
        // value is null, but unlike the trigger the key is left in place.
        final Bundle args = getArguments();
        if (args != null && args.containsKey(ARG_CUE_API_KEY)) {
            return args.getString(ARG_CUE_API_KEY);
        }
        final Bundle extras = requireActivity().getIntent().getExtras();
        if (extras != null) {
            return extras.getString(ARG_CUE_API_KEY);
        }
        return null;
    }

    /**
     * @return Whether to show navigation menu
     */
    private boolean hasNavigationMenu() {
        // Example: with no arguments and intent extras that lack the key, the result is true; with
        // no such argument and extras holding false, the result is false.
        final Bundle args = getArguments();
        if (args != null && args.containsKey("arg:enable_navigation_menu")) {
            return args.getBoolean("arg:enable_navigation_menu", DEFAULT_HAS_NAVIGATION_MENU);
        }
        final Bundle extras = requireActivity().getIntent().getExtras();
        if (extras != null) {
            return extras.getBoolean("arg:enable_navigation_menu", DEFAULT_HAS_NAVIGATION_MENU);
        }
        return DEFAULT_HAS_NAVIGATION_MENU;
    }

    /**
     * Runs on each non-null CUEData; an empty or already consumed trigger stops here, otherwise
     * the string goes to the tone view model's processTone.
     */
    private void triggerDeepLink() {
        final String trigger = dumpDeepLinkTrigger();
        if (TextUtils.isEmpty(trigger)) {
            return;
        }
        mToneViewModel.processTone(trigger);
    }

    /**
     * The order of checks matters. A running tone screen can swallow the tone first, then
     * attachment is checked, then CUEFragmentManager picks the screen, and a null fragment leaves
     * the current child in place.
     */
    private void triggerTone(@NonNull CUETone tone) {
        if (dispatchTriggerTone(tone)) {
            return;
        }

        // Tones are observed with the activity passed as owner, so this check keeps a tone from
        // changing children once this fragment is no longer added.
        if (!isAdded()) {
            return;
        }

        final Fragment fragment = mCUEFragmentManager.triggerTone(tone);
        if (fragment == null) {
            return;
        }

        // Only selfie cam, UPN and trivia screens go on the back stack, so back returns to the
        // previous child; any other type replaces it outright.
        final boolean addToBackStack = tone.getType() == CUETone.TYPE_SELFIE_CAM
                || tone.getType() == CUETone.TYPE_UPN
                || tone.getType() == CUETone.TYPE_TRIVIA;
        switchFragment(fragment, addToBackStack);
    }

    /**
     * Returns true to swallow the tone. Example: a non-forced tone while the main child is a
     * BaseToneFragment whose isRunning is true returns true, and triggerTone stops. A forced tone
     * always returns false and gets through. Protected so a subclass can change the rule.
     */
    protected boolean dispatchTriggerTone(@NonNull CUETone tone) {
        if (tone.isForced()) {
            return false;
        }
        final Fragment fragment = getChildFragmentManager().findFragmentByTag(MAIN_FRAGMENT_TAG);
        if (fragment instanceof BaseToneFragment) {
            return ((BaseToneFragment) fragment).isRunning();
        }
        return false;
    }

    /**
     * @return {@code true} if the current main child fragment reports its data as ready,
     * otherwise {@code false}.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    public boolean isDataReady() {
        Fragment fragment = getChildFragmentManager().findFragmentByTag(MAIN_FRAGMENT_TAG);
        return fragment instanceof BaseFragment && ((BaseFragment) fragment).isDataReady();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final FragmentActivity activity = requireActivity();

        // These collaborators are dereferenced by setMode, startToneListening, stopToneListening,
        // onEngineReady and onPermissionsAccepted, which therefore assume this method has run.
        mBroadcastLifecycle = new CUEBroadcastLifecycle(activity.getApplicationContext());
        mCUEController = new CUEController(activity, this, getApiKey());
        mCUEFragmentManager = new CUEFragmentManager(getChildFragmentManager(), MAIN_FRAGMENT_TAG);

        // Both view models come from the activity's ViewModelProvider, so fragments of the same
        // activity share them; the tone view model is built by a factory wrapping the data view
        // model.
        CUEDataViewModel vm = ViewModelProviders.of(activity).get(CUEDataViewModel.class);
        LiveDataUtils.reObserve(vm.getCueData(), getViewLifecycleOwner(), mCueDataObserver);

        ViewModelProvider.Factory factory = new CUEViewModelFactory(vm);
        mToneViewModel = ViewModelProviders.of(activity, factory).get(CUEToneViewModel.class);
        LiveDataUtils.reObserve(mToneViewModel.getTrigger(), activity, mToneObserver);

        PermissionManager permissionManager = PermissionManager.create(requireContext());
        // Picks the starting screen. With terms accepted and nothing left to grant, broadcast
        // observing starts and the light show opens; otherwise onboarding opens, and
        // onPermissionsAccepted later reaches the light show through onEngineReady. Neither screen
        // is added to the back stack.
        if (permissionManager.hasAcceptedTerms() && !permissionManager.needsPermissions()) {
            mBroadcastLifecycle.startObserving();
            switchFragment(CUELightShowFragment.newInstance(), false);
        } else {
            switchFragment(CUEOnboardingFragment.newInstance(), false);
        }
    }

    @Override
    public @Nullable
    View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cue_fragment_main, container, false);
    }

    public void onEngineReady() {
        // Registers the broadcast lifecycle with the process lifecycle, then replaces the child
        // with the light show without a back-stack entry.
        mBroadcastLifecycle.startObserving();
        switchFragment(CUELightShowFragment.newInstance());
    }

    @CallSuper
    @Override
    public void onPermissionsAccepted() {
        // Example: with cue_show_microphone_screen false the engine is ready at once; with it
        // true, startListening must return true, otherwise the current screen stays.
        final boolean micEnabled = getResources().getBoolean(R.bool.cue_show_microphone_screen);
        if (!micEnabled || mCUEController.startListening()) {
            onEngineReady();
        }
    }

    @Override
    public void requestPermissions(@NonNull String[] perms) {
        // The requested permission names are not inspected; any request shows onboarding unless
        // onboarding is already the main child, which avoids replacing it with a fresh instance.
        final Fragment fragment = getChildFragmentManager().findFragmentByTag(MAIN_FRAGMENT_TAG);
        if (fragment instanceof CUEOnboardingFragment) {
            return; // already onboarding
        }
        switchFragment(CUEOnboardingFragment.newInstance(), false);
    }

    @Override
    public void setMode(int mode) {
        mCUEController.setMode(mode);
    }

    @Override
    public void startToneListening() {
        // The result of startListening is ignored here, unlike in onPermissionsAccepted.
        mCUEController.startListening();
    }

    @Override
    public void stopToneListening() {
        mCUEController.stopListening();
    }

    public void switchFragment(@NonNull Fragment fragment) {
        switchFragment(fragment, false);
    }

    public void switchFragment(@NonNull Fragment fragment, boolean addToBackStack) {
        // Reuses existing arguments so the fragment's own values survive; a new Bundle sized for
        // the single flag is made only when there are none.
        Bundle args = fragment.getArguments();
        if (args == null) {
            args = new Bundle(1);
        }
        args.putBoolean("arg:enable_navigation_menu", hasNavigationMenu());
        fragment.setArguments(args);
        // Replaces whatever sits in cue_fragment_container under MAIN_FRAGMENT_TAG, so the tag
        // lookups elsewhere find this screen.
        SupportFragmentUtils.replaceFragment(getChildFragmentManager(), R.id.cue_fragment_container, fragment, MAIN_FRAGMENT_TAG, addToBackStack);
    }
}
