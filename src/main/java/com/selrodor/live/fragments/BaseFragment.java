/*
 * Provides the base for screens that react to CUEData. It keeps the screen in portrait while
 * attached and restores the activity's earlier orientation on detach. It also connects an observer
 * to the activity-scoped CUEDataViewModel, which passes each non-null value to onCUEDataUpdate and
 * shows an error for null. Toolbar setup runs in onViewCreated and the title is set on every
 * resume, both only when an ActionBar is present.
 */
package com.selrodor.live.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.annotation.VisibleForTesting;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.selrodor.live.R;
import com.selrodor.live.model.CUEData;
import com.selrodor.live.utils.LiveDataUtils;
import com.selrodor.live.utils.SupportFragmentUtils;
import com.selrodor.live.viewmodel.CUEDataViewModel;
import com.google.android.material.snackbar.Snackbar;

/**
 * An abstract Fragment that observes {@link CUEData} updates and configures the toolbar.
 */
public abstract class BaseFragment extends Fragment implements BackPressListener {
    public static final String ARG_CUE_ENABLE_NAVIGATION_MENU = "arg:enable_navigation_menu";

    private static final String TAG = "CUEDataFragment";
    private static final boolean DEBUG = false;
    /**
     * Shared at activity scope, so every fragment of the same activity sees the same CUEData.
     */
    private CUEDataViewModel mCueDataViewModel;
    private Activity mActivity;
    /**
     * The activity's orientation before this fragment forced portrait; onDetach puts it back.
     */
    private int mRequestedOrientation;
    @NonNull
    private final Observer<CUEData> mCueDataObserver = new Observer<CUEData>() {
        @Override
        public void onChanged(@Nullable final CUEData cueData) {
            // Readiness becomes true only after the first non-null value has been delivered to
            // onCUEDataUpdate, and a later null does not reset it.
            if (cueData != null) {
                onCUEDataUpdate(cueData);
                mIsReady = true;
            } else {
                displayGenericErrorMessage();
            }
        }
    };

    private boolean mIsReady = false;

    /**
     * Show error message with presented in SnackBar on screen for a short time.
     *
     * @param message Message to be displayed. Can't be null.
     */
    @MainThread
    protected void displayErrorMessage(@NonNull final String message) {
        // Does nothing when there is no view yet or it is already destroyed, so it can be called
        // at any time.
        final View root = getView();
        if (root == null) {
            return;
        }

        Snackbar.make(root, message, Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Show generic error message with presented in SnackBar on screen for a short time.
     */
    @MainThread
    protected void displayGenericErrorMessage() {
        displayErrorMessage(getString(R.string.cue_generic_error_message));
    }

    protected CUEDataViewModel getCueDataViewModel() {
        return mCueDataViewModel;
    }

    @StringRes
    protected int getTitle() {
        return R.string.cue_app_name;
    }

    /**
     * Check for present of {@link #ARG_CUE_ENABLE_NAVIGATION_MENU} argument and return its value.
     *
     * @return <code>true</code> when argument with name defined by {@link #ARG_CUE_ENABLE_NAVIGATION_MENU} is set, otherwise <code>false</code>.
     */
    protected boolean hasNavigationMenu() {
        final Bundle arguments = getArguments();
        // Defaults to false when the fragment has no arguments or the key is missing.
        return arguments != null && arguments.getBoolean(ARG_CUE_ENABLE_NAVIGATION_MENU, false);
    }

    /**
     * Sets the {@link Toolbar} as support action bar when the host {@link Activity} is
     * {@link AppCompatActivity}. Hides the toolbar when the navigation menu is disabled,
     * otherwise prepares the {@link ActionBar} with {@link #prepareActionBar(ActionBar)}.
     *
     * <p>This method is called inside {@link #onViewCreated(View, Bundle)}.</p>
     *
     * @param root Root {@link View} of this {@link Fragment}.
     */
    protected void initToolbar(@NonNull final View root) {
        final Toolbar toolbar = root.findViewById(R.id.toolbar);

        // The toolbar becomes the support action bar even when it is about to be hidden below.
        // That call happens only for AppCompat hosts, and a missing toolbar is passed through as
        // null.
        if (mActivity instanceof AppCompatActivity) {
            ((AppCompatActivity) mActivity).setSupportActionBar(toolbar);
        }

        if (!hasNavigationMenu()) {
            if (toolbar != null) {
                toolbar.setVisibility(View.GONE);
            }
            return;
        }

        // The ActionBar is configured only when the navigation menu is enabled and an ActionBar
        // exists.
        final ActionBar actionBar = SupportFragmentUtils.getActionBar(this);
        if (actionBar != null) {
            prepareActionBar(actionBar);
        }
    }

    /**
     * Method called from {@link #getCueDataViewModel()} observer when new {@link CUEData} value is received.
     *
     * @param cueData Value from ViewModel. Can't be null.
     */
    protected void onCUEDataUpdate(@NonNull final CUEData cueData) {
    }

    /**
     * Returns whether data related to this fragment is ready or not.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    public boolean isDataReady() {
        return mIsReady;
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mCueDataViewModel = ViewModelProviders.of(requireActivity()).get(CUEDataViewModel.class);
        // Bound to the view lifecycle owner, so updates arrive only while a view exists, and each
        // new view gets the observer again.
        LiveDataUtils.reObserve(mCueDataViewModel.getCueData(), getViewLifecycleOwner(), mCueDataObserver);
    }

    @Override
    public void onAttach(@NonNull final Context context) {
        super.onAttach(context);

        // The host must be an Activity; any other Context fails this cast.
        mActivity = (Activity) context;
        mRequestedOrientation = mActivity.getRequestedOrientation();
        // The fragment forces portrait for as long as it is attached.
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onDetach() {
        // A finishing activity is not restored, since it is going away. The activity reference is
        // then cleared so the fragment does not hold it after detach.
        if (!mActivity.isFinishing()) {
            mActivity.setRequestedOrientation(mRequestedOrientation);
        }

        mActivity = null;
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();

        final ActionBar actionBar = SupportFragmentUtils.getActionBar(this);
        if (actionBar != null) {
            // The title is set again on every resume, so whichever fragment is resumed shows its
            // own getTitle.
            actionBar.setTitle(getTitle());
        }
    }

    @Override
    @CallSuper
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initToolbar(view);
    }

    /**
     * Method to configure and enable active {@link ActionBar} used with application.
     *
     * @param actionBar Active {@link ActionBar} for this {@link BaseFragment}. Can't be null.
     */
    @CallSuper
    protected void prepareActionBar(@NonNull final ActionBar actionBar) {
        // Shows the home button with the menu icon in place of the up arrow and hides the title
        // text.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setHomeAsUpIndicator(R.drawable.cue_menu);
    }

    /**
     * Set provided mode to be used from child fragments safe way.
     *
     * @param isLight <code>true</code> if we use light {@link ActionBar} mode, otherwise false.
     */
    protected void setActionBarMode(final boolean isLight) {
        final ActionBar actionBar = SupportFragmentUtils.getActionBar(this);
        if (actionBar != null) {
            // Light mode uses cue_menu and dark mode uses cue_menu_dark.
            actionBar.setHomeAsUpIndicator(isLight ? R.drawable.cue_menu : R.drawable.cue_menu_dark);
        }
    }
}
