/*
 * Shows a triggered notification screen for one tone, with up to three action buttons and one
 * content area that holds an image carousel, a map pin or a small browser. The UpnController is
 * built with this fragment as its host and follows the view lifecycle. Each CUEData update is
 * handed to the controller together with the tone. The controller then calls back through the
 * prepare methods and showNextImage to fill the screen. Button taps and pager touches go back to
 * the controller by index, and cancelUpn clears the whole back stack.
 */
package com.selrodor.live.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.selrodor.live.R;
import com.selrodor.live.analytics.Analytics;
import com.selrodor.live.analytics.AnalyticsEvent;
import com.selrodor.live.model.CUEData;
import com.selrodor.live.model.CUETone;
import com.selrodor.live.model.upn.CUEUpnButton;
import com.selrodor.live.repository.UpnController;
import com.selrodor.live.utils.maps.MapCameras;
import com.selrodor.live.view.IndicatorView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;

/**
 * {@link Fragment} that show UPN dialog with additional elements.
 */
@Keep
public class CUEUpnFragment extends BaseToneFragment implements UpnController.UpnHost {
    /**
     * Created in the constructor with this fragment as its host, so it exists before any view; it
     * is bound to each view lifecycle in onActivityCreated.
     */
    private final UpnController mController;
    /**
     * Holds the single content slot. A ViewStub can be inflated only once, so only one of
     * prepareImages, prepareMap or prepareWebview can fill it for a given view.
     */
    private ViewStub mContent;
    @Nullable
    private ImageAdapter mImageAdapter;
    @Nullable
    private ViewPager mImagePager;
    /**
     * The three button views in layout order. Index i here matches index i in the list given to
     * prepareButtons and the index passed to mController.onButtonClick.
     */
    private TextView[] mButtons;
    private final View.OnClickListener mButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(@NonNull final View v) {
            // Finds which button was tapped by comparing view ids, so the three buttons must have
            // distinct ids. For a tap on the second button the loop stops at i = 1 and forwards 1.
            final int id = v.getId();

            for (int i = 0; i < mButtons.length; i++) {
                if (mButtons[i].getId() == id) {
                    mController.onButtonClick(i);
                    break;
                }
            }
        }
    };

    /**
     * Create a new instance for provided {@link CUETone}.
     *
     * @param tone Cue to be listen for trigger for controller.
     *
     * @return Properly configured instance of this fragment.
     */
    @Keep
    public static CUEUpnFragment newInstance(@NonNull final CUETone tone) {
        // The @NonNull annotation does not stop a null at runtime, so the check fails early here
        // instead of later when the tone is read.
        if (tone == null) {
            throw new IllegalArgumentException("tone shouldn't be null");
        }

        // The tone travels as a parcelable argument, so a fragment rebuilt by the system gets it
        // back.
        final Bundle arguments = new Bundle(1);
        arguments.putParcelable("cue:tone", tone);

        final CUEUpnFragment fragment = new CUEUpnFragment();
        fragment.setArguments(arguments);

        return fragment;
    }

    /**
     * Create a new fragment instance.
     */
    public CUEUpnFragment() {
        mController = new UpnController(this);
    }

    @Override
    public void cancelUpn() {
        // Any cancel from the controller is treated exactly like the user pressing back.
        onBackPressed();
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The controller observes the view lifecycle rather than the fragment lifecycle, so it
        // follows each view that is created and destroyed.
        getViewLifecycleOwner().getLifecycle().addObserver(mController);
    }

    @Override
    public boolean onBackPressed() {
        final FragmentManager manager = requireFragmentManager();

        // Pops up to and including the first back stack entry, which removes every entry at once.
        // This expects the stack to hold at least one entry. executePendingTransactions then
        // applies the pop right away instead of later.
        final FragmentManager.BackStackEntry entry = manager.getBackStackEntryAt(0);
        manager.popBackStack(entry.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        manager.executePendingTransactions();

        return true;
    }

    @Override
    protected void onCUEDataUpdate(@NonNull final CUEData data) {
        // An analytics event tagged with the tone's trigger is sent only when the controller
        // reports that it started from this data and tone.
        if (mController.startFromTone(data, getTone())) {
            Analytics.track(requireContext(), new AnalyticsEvent.Builder("upn")
                    .addParam("trigger", getTone().getTrigger()).build());
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.cue_fragment_upn, container, false);

        mContent = view.findViewById(R.id.cue_upn_content);
        mButtons = new TextView[]{
                view.findViewById(R.id.cue_upn_button_01),
                view.findViewById(R.id.cue_upn_button_02),
                view.findViewById(R.id.cue_upn_button_03)
        };

        // All buttons start hidden; prepareButtons later shows only as many as the controller
        // supplies.
        for (final View button : mButtons) {
            button.setVisibility(View.GONE);
            button.setOnClickListener(mButtonClickListener);
        }

        return view;
    }

    @Override
    public void prepareButtons(@NonNull final List<CUEUpnButton> buttons) {
        // Shows and labels buttons by position. With a list of two, buttons 01 and 02 become
        // visible and 03 stays GONE. The list may hold at most three entries, one per view in
        // mButtons.
        for (int i = 0; i < buttons.size(); i++) {
            mButtons[i].setVisibility(View.VISIBLE);
            mButtons[i].setText(buttons.get(i).getTitle());
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void prepareImages(@NonNull final List<String> images) {
        // Fills the content stub with the carousel layout. This uses up the stub's one inflation.
        mContent.setLayoutResource(R.layout.cue_view_upn_images);
        final View imageView = mContent.inflate();

        mImageAdapter = new ImageAdapter(requireContext(), images);

        mImagePager = imageView.findViewById(R.id.cue_upn_images);
        mImagePager.setAdapter(mImageAdapter);

        final IndicatorView indicatorView = imageView.findViewById(R.id.cue_upn_indicators);
        final int size = images.size();
        // A single image, or none, needs no page indicator, so it is hidden; otherwise one
        // indicator is drawn per image.
        if (size < 2) {
            indicatorView.setVisibility(View.GONE);
        } else {
            indicatorView.setIndicators(size);
        }
        // Clears any earlier page listeners before adding the one that moves the active indicator.
        mImagePager.clearOnPageChangeListeners();
        mImagePager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every touch on the pager is reported to the controller. Returning false lets the
                // ViewPager still handle the swipe itself.
                mController.restartSwipe();
                return false;
            }
        });
        mImagePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                indicatorView.setActive(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void prepareMap(final double latitude, final double longitude, @Nullable final String name, @Nullable final String address) {
        // Inflating the map layout makes the SupportMapFragment declared in it available, so it
        // can be found by id in the child fragment manager. The address argument is not used here.
        mContent.setLayoutResource(R.layout.cue_view_upn_map);
        mContent.inflate();

        final SupportMapFragment fragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.cue_upn_map);
        fragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(@NonNull final GoogleMap googleMap) {
                final LatLng latLng = new LatLng(latitude, longitude);

                // The marker gets a title only when name is not empty. The camera then animates to
                // the point once the map is ready.
                final MarkerOptions options = new MarkerOptions().position(latLng);
                if (!TextUtils.isEmpty(name)) {
                    options.title(name);
                }

                googleMap.addMarker(options);
                googleMap.animateCamera(MapCameras.forLocation(requireContext(), latLng, 2000));
            }
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void prepareWebview(@NonNull final String url) {
        // Fills the stub with the browser layout. JavaScript is enabled for the loaded page.
        mContent.setLayoutResource(R.layout.cue_view_upn_web);
        final View layout = mContent.inflate();

        final View back = layout.findViewById(R.id.cue_upn_webview_back);
        final View forward = layout.findViewById(R.id.cue_upn_webview_forward);
        final View refresh = layout.findViewById(R.id.cue_upn_webview_refresh);
        final ProgressBar progressBar = layout.findViewById(R.id.cue_upn_webview_loading);
        final WebView webView = layout.findViewById(R.id.cue_upn_webview);

        final WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar shows progress while a load is under 100 and hides at 100.
                // onPageFinished also hides it as a fallback.
                if (newProgress < 100) {
                    progressBar.setProgress(newProgress);
                    progressBar.setVisibility(View.VISIBLE);
                } else {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Return false to handle load of url in any case inside webView
                return false;
            }

            @Override
            public void onPageFinished(final WebView view, final String url) {
                super.onPageFinished(view, url);

                // The back and forward controls are re-enabled after each finished page to match
                // the WebView history. They stay in their layout state until the first page
                // finishes.
                back.setEnabled(webView.canGoBack());
                forward.setEnabled(webView.canGoForward());
                progressBar.setVisibility(View.GONE);
            }
        });
        // Loading starts only after both clients are set, so the first page already reports
        // progress and finish events.
        webView.loadUrl(url);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.goBack();
            }
        });

        forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.goForward();
            }
        });

        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.reload();
            }
        });
    }

    @Override
    public void showNextImage() {
        // Moves to the next image and wraps to the first after the last. With 3 images lastIndex
        // is 2: current 1 goes to 2, and current 2 goes back to 0.
        if (mImagePager != null && mImageAdapter != null) {
            final int lastIndex = mImageAdapter.getCount() - 1;
            final int currentIndex = mImagePager.getCurrentItem();

            final int nextIndex = (currentIndex == lastIndex) ? 0 : currentIndex + 1;
            mImagePager.setCurrentItem(nextIndex, true);
        }
    }

    @Override
    public void startIntent(@NonNull final Intent intent) {
        // Launches with the fragment's context. Any failure to resolve the intent is left to the
        // caller.
        requireContext().startActivity(intent);
    }

    @Override
    public boolean isRunning() {
        // Always reports false.
        return false;
    }

    /**
     * Pages over image URI strings, inflating one view per position. The view itself is the page
     * key, which is why isViewFromObject compares the view with the key and destroyItem casts the
     * key back to View.
     */
    private static class ImageAdapter extends PagerAdapter {
        @NonNull
        private final List<String> images;
        @NonNull
        private final LayoutInflater inflater;

        ImageAdapter(final @NonNull Context context, @NonNull final List<String> images) {
            inflater = LayoutInflater.from(context);
            this.images = images;
        }

        @NonNull
        @Override
        public View instantiateItem(@NonNull final ViewGroup container, final int position) {
            final View view = inflater.inflate(R.layout.cue_view_upn_image, container, false);

            final ImageView imageView = view.findViewById(R.id.cue_upn_image);
            // Each string is parsed as a URI and loaded directly into the ImageView.
            imageView.setImageURI(Uri.parse(images.get(position)));

            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull final ViewGroup container, final int position, @NonNull final Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull final View view, @NonNull final Object object) {
            return view.equals(object);
        }
    }
}
