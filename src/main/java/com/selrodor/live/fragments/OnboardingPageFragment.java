/*
 * Shows one onboarding page for a group of permissions. The page is built from arguments set by
 * newInstance: the first permission picks the animation, background, texts and button label, and
 * the required flag decides whether a skip control is shown. Submit and skip clicks report the
 * whole permission array and the page position to a listener. The listener is found on attach and
 * cleared on detach.
 */
package com.selrodor.live.fragments;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;
import com.selrodor.live.R;
import com.selrodor.live.utils.SupportFragmentUtils;
import com.selrodor.live.utils.cache.PermissionManager;

import java.util.Arrays;

public class OnboardingPageFragment extends Fragment {

	private OnboardingPageListener listener;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		// Resolved on each attach and set to null on detach, so clicks rely on the fragment being
		// attached.
		listener = SupportFragmentUtils.getListener(this, OnboardingPageListener.class);
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.cue_fragment_onboarding_page, container, false);
	}

	@Override
	public void onDetach() {
		listener = null;

		super.onDetach();
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		final Bundle arguments = getArguments();
		// Arguments must come from newInstance; without them, or without "arg:perm", the page
		// cannot be built.
		final String[] permissions = arguments.getStringArray("arg:perm");
		if (permissions == null) {
			throw new IllegalArgumentException("arg:perm shouldn't be null");
		}

		// Defaults to required, so a missing flag hides the skip path.
		final boolean required = arguments.getBoolean("arg:required", true);

		final LottieAnimationView image = view.findViewById(R.id.cue_onboarding_image);
		final TextView title = view.findViewById(R.id.cue_onboarding_title);
		final TextView description = view.findViewById(R.id.cue_onboarding_description);
		final Button submit = view.findViewById(R.id.cue_onboarding_submit);

		// Only the first entry chooses the resources. CAMERA and WRITE_EXTERNAL_STORAGE share the
		// camera page, "event" is a marker value with its own page, and any other first value
		// throws.
		switch (permissions[0]) {
			case Manifest.permission.ACCESS_FINE_LOCATION: {
				// Unlike the other pages, this one sets a static image resource instead of a raw
				// animation.
				image.setImageResource(R.drawable.cue_onboarding_notification);
				image.setBackgroundResource(R.color.cue_onboarding_image_background_notification);
				title.setText(R.string.cue_onboarding_title_notifications);
				description.setText(R.string.cue_onboarding_description_notifications);
				submit.setText(R.string.cue_onboarding_submit_notifications);
				break;
			}

			case Manifest.permission.CAMERA:
			case Manifest.permission.WRITE_EXTERNAL_STORAGE: {
				image.setAnimation(R.raw.cue_onboard_camera);
				image.setBackgroundResource(R.color.cue_onboarding_image_background_camera);
				title.setText(R.string.cue_onboarding_title_camera);
				description.setText(R.string.cue_onboarding_description_camera);
				submit.setText(R.string.cue_onboarding_submit_camera);
				break;
			}

			case Manifest.permission.RECORD_AUDIO: {
				image.setAnimation(R.raw.cue_onboard_mic);
				image.setBackgroundResource(R.color.cue_onboarding_image_background_mic);
				title.setText(R.string.cue_onboarding_title_mic);
				description.setText(R.string.cue_onboarding_description_mic);
				submit.setText(R.string.cue_onboarding_submit_mic);
				break;
			}

			case "event": {
				image.setAnimation(R.raw.cue_onboard_event);
				image.setBackgroundResource(R.color.cue_onboarding_image_background_event);
				title.setText(R.string.cue_onboarding_title_event);
				description.setText(R.string.cue_onboarding_description_event);
				submit.setText(R.string.cue_onboarding_submit_event);
				break;
			}

			default:
				throw new IllegalArgumentException("Fail to find resources for permissions " + Arrays.toString(permissions));
		}

		final int position = arguments.getInt("arg:position");

		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Passes the full permission array, not only the first entry, together with this
				// page's position.
				listener.onPageSubmitClick(permissions, position);
			}
		});

		final View skip = view.findViewById(R.id.cue_onboarding_skip);
		// Skip is wired and made visible only for optional groups. Otherwise it keeps whatever
		// visibility the layout gives it.
		if (!required) {
			skip.setVisibility(View.VISIBLE);
			skip.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					listener.onPageSkipClick(permissions, position);
				}
			});
		}
	}

	/**
	 * Packs a permission group into arguments: enabled becomes "arg:required". With enabled false
	 * and position 1, the page shows skip and reports position 1 on either click. "arg:pages" is
	 * stored here but not read by this class.
	 */
	static OnboardingPageFragment newInstance(@NonNull final PermissionManager.PermissionGroup permissionGroup, @IntRange(from = 0, to = 3) final int position, @IntRange(from = 2, to = 4) final int pages) {
		final Bundle arguments = new Bundle(8);
		arguments.putBoolean("arg:required", permissionGroup.enabled);
		arguments.putStringArray("arg:perm", permissionGroup.permissions);
		arguments.putInt("arg:position", position);
		arguments.putInt("arg:pages", pages);

		final OnboardingPageFragment fragment = new OnboardingPageFragment();
		fragment.setArguments(arguments);

		return fragment;
	}

	/**
	 * Implemented by the host that SupportFragmentUtils.getListener finds; both callbacks receive
	 * the permission array and the zero-based position of the page.
	 */
	interface OnboardingPageListener {
		void onPageSubmitClick(@NonNull final String[] permissions, @IntRange(from = 0) final int position);

		void onPageSkipClick(@NonNull final String[] permissions, @IntRange(from = 0) final int position);
	}
}
