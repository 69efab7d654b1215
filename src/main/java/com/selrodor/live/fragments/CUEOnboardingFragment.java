/*
 * onViewCreated works out the pages once. They are the pending permissions not yet granted,
 * grouped by the PermissionManager, or only the event page when none are missing and terms are
 * unaccepted; a leading event page is dropped once terms are accepted. showPage puts one page at a
 * time in a child fragment and records its index, and each submit, skip or permission result moves
 * on by one. Past the last page, the CUEPermissionController listener is told.
 */
package com.selrodor.live.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.selrodor.live.CUEPermissionController;
import com.selrodor.live.R;
import com.selrodor.live.utils.SupportFragmentUtils;
import com.selrodor.live.utils.cache.PermissionManager;

import java.util.Arrays;

/**
 * Walks the user through the pages of what CUE asks for: the event page until its terms are
 * accepted, then a page for each group of permissions not granted yet. Submitting a page asks for
 * its permissions; after the last page the permission controller is told.
 */
@Keep
public class CUEOnboardingFragment extends Fragment implements OnboardingPageFragment.OnboardingPageListener {

    /**
     * Matches the permission result to the request made in onPageSubmitClick.
     */
    private static final int REQUEST_PERMISSIONS = 0x05;

    private PermissionManager mPermissionManager;
    private PermissionManager.PermissionGroup[] mGroups;
    /**
     * Index of the page on screen; the permission result advances from it, since that callback
     * carries no page position.
     */
    private int mPosition;

    @Keep
    public static CUEOnboardingFragment newInstance() {
        return new CUEOnboardingFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cue_fragment_onboarding, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mPermissionManager = PermissionManager.create(requireContext());
        String[] asked = SupportFragmentUtils.checkPermissions(requireContext(),
                mPermissionManager.getPendingPermissions(requireContext()));
        if (asked == null && !mPermissionManager.hasAcceptedTerms()) {
            // the event page comes first whenever permissions are asked for
            asked = new String[]{"event"};
        }
        mGroups = mPermissionManager.groupPermissions(asked);
        // Terms already accepted: an event group at the front would ask for them again, so it is
        // removed.
        if (mPermissionManager.hasAcceptedTerms() && mGroups.length > 0 && isEventPage(mGroups[0].permissions)) {
            mGroups = Arrays.copyOfRange(mGroups, 1, mGroups.length);
        }
        showPage(0);
    }

    private static boolean isEventPage(@NonNull String[] permissions) {
        // Only the first entry is checked, so the array needs at least one.
        return "event".equals(permissions[0]);
    }

    private void showPage(int position) {
        mPosition = position;
        // For example, with three groups, submitting page 2 calls showPage(3), which tells the
        // controller instead of showing a page.
        if (position >= mGroups.length) {
            SupportFragmentUtils.getListener(this, CUEPermissionController.class).onPermissionsAccepted();
            return;
        }
        // Committed allowing state loss, so a page change that comes after the fragment's state
        // was saved does not throw.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.cue_onboarding_container, OnboardingPageFragment.newInstance(mGroups[position], position, mGroups.length))
                .commitAllowingStateLoss();
    }

    @Override
    public void onPageSubmitClick(@NonNull String[] permissions, int position) {
        if (isEventPage(permissions)) {
            mPermissionManager.setAcceptedTerms();
            showPage(position + 1);
            return;
        }
        // Only the permissions still missing are requested; null means all are granted.
        final String[] denied = SupportFragmentUtils.checkPermissions(requireContext(), permissions);
        if (denied == null) {
            showPage(position + 1);
        } else {
            requestPermissions(denied, REQUEST_PERMISSIONS);
        }
    }

    @Override
    public void onPageSkipClick(@NonNull String[] permissions, int position) {
        // Skipped permissions are recorded and the flow moves on without asking for them.
        mPermissionManager.setSkippedPermissions(permissions);
        showPage(position + 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSIONS) {
            // Moves on whether or not the user granted them.
            showPage(mPosition + 1);
        }
    }
}
