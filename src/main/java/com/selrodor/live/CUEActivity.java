/*
 * Hosts the CUE fragment under a navigation drawer whose menu is rebuilt whenever CUE data
 * arrives. onCreate builds the drawer from bundled defaults and then observes the data view model.
 * Each non-null value goes through onCueData, which rebuilds the drawer with the data's theme
 * color, header image, menu titles and custom web items, and feeds the idling resource. Selecting
 * a built-in item only records the choice, and onDrawerClosed swaps the fragment afterwards, while
 * custom items open a WebViewFragment at once. mCueData holds the data the current menu was built
 * from, so a selection can map custom ids back to their entries.
 */
package com.selrodor.live;

import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.test.espresso.IdlingResource;

import com.selrodor.live.fragments.CUEDemoListFragment;
import com.selrodor.live.fragments.CUEHelpFragment;
import com.selrodor.live.fragments.CUEInfoFragment;
import com.selrodor.live.fragments.CUELightShowFragment;
import com.selrodor.live.fragments.WebViewFragment;
import com.selrodor.live.idling.CUEDataIdlingResource;
import com.selrodor.live.model.CUEData;
import com.selrodor.live.model.CUEMenuItem;
import com.selrodor.live.utils.BitmapUtils;
import com.selrodor.live.utils.CueAnimationTinter;
import com.selrodor.live.utils.LiveDataUtils;
import com.selrodor.live.utils.SupportFragmentUtils;
import com.selrodor.live.utils.cache.CueDefaults;
import com.selrodor.live.utils.cache.ResourceLoader;
import com.selrodor.live.view.TypefaceHelper;
import com.selrodor.live.viewmodel.CUEDataViewModel;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.android.material.navigation.NavigationView;

/**
 * The main activity which hosts the CUE fragment and a navigation drawer
 * with the SDK's screens.
 */
@Keep
public class CUEActivity
    extends AppCompatActivity
    implements DrawerLayout.DrawerListener, NavigationView.OnNavigationItemSelectedListener, LifecycleObserver
{

    //
    //                 Class Variables
    //

    private static final String TAG = "CUEMainActivity";

    /**
     * Intent extra keys; of these, only EXTRA_CUE_ENABLE_NAVIGATION_MENU is read here, by
     * hasNavigationMenu.
     */
    public static final String EXTRA_IGNORE_TRIVIA_WINNER_PRIZE = "arg:ignore_trivia_winner_prize";
    public static final String EXTRA_IGNORE_TRIVIA_LOSER_PRIZE = "arg:ignore_trivia_loser_prize";
    public static final String EXTRA_CUE_TRIGGER = "arg:trigger";
    public static final String EXTRA_CUE_API_KEY = "arg:api_key";
    public static final String EXTRA_CUE_ENABLE_NAVIGATION_MENU = "arg:enable_navigation_menu";

    private CUEFragment mCUEFragment;
    private DrawerLayout mDrawerLayout;
    /**
     * Set by onNavigationItemSelected when a different item is chosen and consumed by
     * onDrawerClosed, which swaps fragments only while it is true and then clears it.
     */
    private boolean mSwitchLayout = false;
    /**
     * Id of the last selected menu item; it starts at the live screen, so picking live first does
     * not trigger a swap.
     */
    private int mCurrentNavPosition = R.id.nav_live;
    @Nullable
    private CUEData mCueData;

    //
    //                 Idling Resource
    //

    @Nullable
    private final CUEDataIdlingResource mDataIdlingResource = IdlingResourceConfig.enabled.get()
            ? new CUEDataIdlingResource()
            : null;

    /**
     * Null values are skipped, so the drawer keeps its last menu instead of being rebuilt from
     * defaults.
     */
    private final Observer<CUEData> mDataObserver = data -> {
        if (data != null) {
            onCueData(data);
        }
    };

    //
    //                 Lifecycle Methods
    //


    @Override
    public void onBackPressed() {
        // Back first closes an open drawer, then lets the fragment manager handle it, and only
        // falls through to the default behavior when neither consumed it.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else if (!SupportFragmentUtils.handleBackPress(getSupportFragmentManager())) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cue_activity_main);
        // Builds the drawer with defaults right away so it is usable before data arrives; the
        // observer registered below rebuilds it later.
        initNavigationDrawer(null);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        mCUEFragment = (CUEFragment) getSupportFragmentManager().findFragmentById(R.id.cue_fragment);

        // The view model is scoped to this activity, so its data survives recreation, and a value
        // it already holds is delivered to mDataObserver once the activity becomes active.
        LiveDataUtils.reObserve(ViewModelProviders.of(this).get(CUEDataViewModel.class).getCueData(), this, mDataObserver);
    }



    /**
     * Returns the resource created at construction when IdlingResourceConfig.enabled was set;
     * onCueData hands it each data set, so tests can wait for loading.
     */
    @VisibleForTesting
    @NonNull
    public IdlingResource getDataIdlingResource()
    {
        return mDataIdlingResource;
    }

    //
    //                 Menu Helpers
    //

    private boolean hasNavigationMenu() {
        Bundle extras = getIntent().getExtras();
        // Missing extras and a missing key both count as disabled, which leaves the drawer locked.
        return extras != null && extras.getBoolean(EXTRA_CUE_ENABLE_NAVIGATION_MENU, false);
    }

    private void initNavigationDrawer(@Nullable CUEData cueData)
    {
        // Saved for onNavigationItemSelected, which resolves custom item ids against this same
        // data.
        mCueData = cueData;

        mDrawerLayout = findViewById(R.id.cue_drawer_layout);
        mDrawerLayout.addDrawerListener(this);

        NavigationView navigationView = findViewById(R.id.cue_navigation_view);
        navigationView.setNavigationItemSelectedListener(this);

		// Keep the original color for navigation icons
		navigationView.setItemIconTintList(null);

        if (!hasNavigationMenu()) {
            // Locked closed means the user cannot swipe the drawer open when the host did not
            // enable the menu.
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }

        // The data's theme color, or the default when cueData is null, tints the header, the
        // animation and every menu icon.
        int color = CueDefaults.getThemeColor(this, cueData);

        View navigationHeader = findViewById(R.id.cue_navigation_header);
        if (navigationHeader != null) {
            navigationHeader.setBackgroundColor(color);
        }
        CueAnimationTinter.tint(findViewById(R.id.cue_navigation_animation), color);

        ImageView clientHeader = findViewById(R.id.cue_navigation_image);
        String headerImage = null;
        if (cueData != null) {
            headerImage = cueData.getClientImageUrl();
        }
        // Falls back to the bundled header drawable when there is no data or its image URL is null
        // or empty.
        if (!TextUtils.isEmpty(headerImage)) {
            BitmapUtils.loadInto(clientHeader, headerImage);
        } else if (clientHeader != null) {
            clientHeader.setImageResource(R.drawable.cue_header);
        }

        Menu menuView = navigationView.getMenu();
        // Clearing before inflating keeps repeated calls from duplicating items.
        menuView.clear();
        getMenuInflater().inflate(R.menu.main_drawer_view, menuView);

        String[] menu = getResources().getStringArray(R.array.cue_menu);
        // Titles are matched to inflated items by index, so both arrays need at least as many
        // entries as the inflated menu. A null entry in the data's array falls back to the bundled
        // title at the same index.
        String[] cueMenu = cueData != null ? cueData.getMenuTexts() : menu;

        for (int i = 0; i < menuView.size(); i++) {
            MenuItem item = menuView.getItem(i);
            if (cueMenu[i] != null) {
                item.setTitle(cueMenu[i]);
            } else {
                item.setTitle(menu[i]);
            }

            // Each inflated icon has to be a LayerDrawable holding a ColorDrawable layer with id
            // cue_menu_color, and that layer is recolored with the theme color.
            LayerDrawable layers = (LayerDrawable) item.getIcon();
            ColorDrawable mask = (ColorDrawable) layers.findDrawableByLayerId(R.id.cue_menu_color);
            mask.setColor(color);
        }


        if (!getResources().getBoolean(R.bool.cue_show_microphone_screen)) {
            // The item is hidden only after titles are assigned, so index alignment with the
            // arrays is unaffected.
            menuView.findItem(R.id.nav_demo).setVisible(false);
        }

        CUEMenuItem[] customMenu = cueData != null
                ? cueData.getCustomMenu() : null;

        if (customMenu != null) {
            final int navidGroupId = R.id.navigation_group;

            // Custom items get ids starting from 1, matching their position in the custom menu
            int navid = 1;
            for (CUEMenuItem customItem : customMenu) {
                // Order menuView.size() places each custom item after everything already in the
                // menu. With three custom entries the ids are 1, 2 and 3, which
                // onNavigationItemSelected turns back into indexes 0, 1 and 2.
                final MenuItem item = menuView.add(navidGroupId, navid, menuView.size(), customItem.getTitle());
                item.setIcon(R.drawable.cue_menu_live);

                final String iconUrl = customItem.getIcon();
                if (!TextUtils.isEmpty(iconUrl)) {
                    // The icon loads asynchronously and the placeholder stays if the result is
                    // null; the swap is posted to the UI thread because it changes menu state.
                    ResourceLoader.loadDrawable(this, iconUrl, (drawable) -> {
                        if (drawable != null) {
                            runOnUiThread(() -> item.setIcon(drawable));
                        }
                        return null;
                    });
                }

                navid++;
            }
        }

        for (int i = 0; i < menuView.size(); i++) {
            // Applied in a final pass so the custom items added above get the same typeface.
            TypefaceHelper.applyToMenuItem(this, menuView.getItem(i), 6);
        }
    }


    //
    //                 DrawerLayout.DrawerListener methods
    //

    @Override
    public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {}

    @Override
    public void onDrawerOpened(@NonNull View drawerView) {}

    @Override
    public void onDrawerClosed(@NonNull View drawerView)
    {
        // Ignores closes that did not follow a change of selection, such as closing with back.
        if (!mSwitchLayout) {
            return;
        }

        // Custom items leave an id such as 2 here, which matches no branch, so only the flag is
        // cleared; their fragment was already switched on selection.
        if (mCurrentNavPosition == R.id.nav_live)
        {
            mCUEFragment.switchFragment(CUELightShowFragment.newInstance());
        }
        else if (mCurrentNavPosition == R.id.nav_demo)
        {
            mCUEFragment.switchFragment(CUEDemoListFragment.newInstance());
        }
        else if (mCurrentNavPosition == R.id.nav_help)
        {
            mCUEFragment.switchFragment(CUEHelpFragment.newInstance());
        }
        else if (mCurrentNavPosition == R.id.nav_info)
        {
            mCUEFragment.switchFragment(CUEInfoFragment.newInstance());
        }
        mSwitchLayout = false;
    }

    @Override
    public void onDrawerStateChanged(int newState) {}


    //
    //                 NavigationView.OnNavigationItemSelectedListener Methods
    //

    @Override
    public boolean onNavigationItemSelected(@NonNull final MenuItem item)
    {
        // The finally block closes the drawer even if the lookup below throws, and onDrawerClosed
        // then applies any pending switch.
        try {
            int id = item.getItemId();

            // The field is read once, so the lookup below works from one consistent data set.
            CUEData localData = mCueData;
            CUEMenuItem[] customMenu = localData != null
                    ? localData.getCustomMenu() : null;

            // Built-in items carry generated resource ids, which are far larger than any custom
            // count, so only ids from 1 to length reach this branch. Example: with two custom
            // items, tapping the second gives id 2; since 2 <= 2, customMenu[1] supplies the url
            // and title.
            if (customMenu != null && id <= customMenu.length) {
                final String title = customMenu[id - 1].getTitle();
                final String url = customMenu[id - 1].getUrl();
                mCUEFragment.switchFragment(WebViewFragment.newInstance(url, title));
            }

            item.setChecked(true);
            // The comparison runs before the overwrite, so reselecting the current item leaves the
            // flag false and no swap happens.
            mSwitchLayout = mCurrentNavPosition != item.getItemId();
            mCurrentNavPosition = item.getItemId();
        } finally {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        }

        return true;
    }

    //
    //                 Custom Actionbar Methods
    //

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The toolbar home button opens the drawer; other items go to the default handling.
        if (item.getItemId() == android.R.id.home)
        {
            mDrawerLayout.openDrawer(GravityCompat.START);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    //
    //           Internal Methods
    //

    private void onCueData(@NonNull CUEData cueData)
    {
        // Rebuilds the whole drawer from the new data.
        initNavigationDrawer(cueData);

        if(mDataIdlingResource != null) {
            mDataIdlingResource.setData(cueData);
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        // Image memory is cleared only at the critical running level, and only when the resource
        // flag allows it.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL && getResources().getBoolean(R.bool.cue_clean_fresco_cache_on_low_memory)) {

            // Guards the pipeline access, which requires Fresco to be initialized.
            if (Fresco.hasBeenInitialized()) {
                Fresco.getImagePipeline().clearMemoryCaches();
            }
        }
    }
}
