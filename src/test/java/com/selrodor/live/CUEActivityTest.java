/*
 * Drives the CUE screens end to end under Robolectric. show() starts MainActivity, calls the
 * CueLive show action through PageBridge as the start page would, and builds the CUEActivity that
 * the call asked for, then waits until the drawer menu built from the server's data has its five
 * items. The tests then feed triggers by tone broadcast, BLE scan result, notification intent or
 * saved restore state, and check which fragment the screen container holds and what it shows. The
 * main looper's clock is moved by hand with idle, or in step with real time by live, because the
 * screens time their work by both. Every built activity is kept in started and torn down after its
 * test, and the engine singleton is released.
 */
package com.selrodor.live;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.BLUETOOTH;
import static android.Manifest.permission.BLUETOOTH_ADMIN;
import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static com.selrodor.live.CueTestSupport.await;
import static com.selrodor.live.CueTestSupport.runJob;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.belravel.ncaa.ncsu.MainActivity;
import com.google.android.gms.dynamic.DeferredLifecycleHelper;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;
import com.selrodor.engine.CUEEngine;
import com.selrodor.live.broadcast.CUEBroadcastLifecycleTest;
import com.selrodor.live.broadcast.ToneReceiver;
import com.selrodor.live.fragments.CUEDemoListFragment;
import com.selrodor.live.fragments.CUEHelpFragment;
import com.selrodor.live.fragments.CUEInfoFragment;
import com.selrodor.live.fragments.CUELightShowFragment;
import com.selrodor.live.fragments.CUEOnboardingFragment;
import com.selrodor.live.fragments.CUESelfieCamFragment;
import com.selrodor.live.fragments.CUETriviaGameFragment;
import com.selrodor.live.fragments.CUETriviaInstructionsFragment;
import com.selrodor.live.fragments.CUEUpnFragment;
import com.selrodor.live.fragments.WebViewFragment;
import com.selrodor.live.model.CUETone;
import com.selrodor.live.utils.cache.PermissionManager;
import com.selrodor.live.utils.cache.SectionPreferences;
import com.selrodor.live.view.AnswersView;
import com.selrodor.live.view.IndicatorView;
import com.selrodor.live.view.ScoreView;
import com.selrodor.live.viewmodel.CUEToneViewModel;
import com.selrodor.live.viewmodel.ScoreViewModel;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.apache.cordova.engine.PageBridge;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

/** The CUE screens as the start page's CueLive.show call opens them, with the data of the data server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CUEActivityTest {
    /**
     * The one application that Robolectric creates for this test, used for permissions,
     * preferences, started intents and strings.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Each controller built in a test, in build order, so tearDown can end every screen, including
     * MainActivity and any second show().
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        // The data server is started once for the whole class, before any screen asks it for data.
        CueTestSupport.startServer();
    }

    /** The screens go away with the test, with what they registered in the process. */
    @After
    public void tearDown() {
        for (ActivityController<?> activity : started) {
            activity.pause().stop().destroy();
        }
        // The engine is a process-wide singleton. Releasing it ends any listening a screen
        // started, so the next test begins without it.
        CUEEngine.getInstance().release();
    }

    /** MainActivity's CueLive.show opens CUEActivity, which loads the data. */
    private CUEActivity show() throws Exception {
        // the view models' factory keeps the first application of the process, and each test has its own
        ReflectionHelpers.setStaticField(ViewModelProvider.AndroidViewModelFactory.class, "sInstance", null);
        CueTestSupport.withoutMqttService();
        // A launcher intent, so MainActivity starts as it does from the home screen.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, MainActivity.class);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, launch).setup();
        started.add(main);
        // The same call the page's script makes: plugin CueLive, action show, with an empty JSON
        // argument array.
        PageBridge.exec(main.get(), "CueLive", "show", "[]");
        // Robolectric only records the started intent. It must name CUEActivity, and it is then
        // used to build that activity by hand with the same extras.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(CUEActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<CUEActivity> screens = Robolectric.buildActivity(CUEActivity.class, intent).setup();
        started.add(screens);
        CUEActivity activity = screens.get();
        // The menu reaches five items only once the data has loaded, so later lookups see the
        // final menu. The wait is up to 10 s.
        await(() -> menu(activity).size(), size -> size == 5, 10_000);
        return activity;
    }

    /** The permissions the onboarding asks for besides the microphone. */
    private static final String[] OTHER_PERMISSIONS = {CAMERA, WRITE_EXTERNAL_STORAGE, ACCESS_FINE_LOCATION,
            ACCESS_COARSE_LOCATION, BLUETOOTH, BLUETOOTH_ADMIN};

    /** Terms accepted and the permissions granted: the screens open on the light show. */
    private void onboarded() {
        shadowOf(app).grantPermissions(OTHER_PERMISSIONS);
        shadowOf(app).grantPermissions(RECORD_AUDIO);
        PermissionManager.create(app).setAcceptedTerms();
    }

    private static Menu menu(CUEActivity activity) {
        // The drawer menu is the one held by the activity's NavigationView, which the data fills.
        return ((NavigationView) activity.findViewById(R.id.cue_navigation_view)).getMenu();
    }

    private static Fragment screen(CUEActivity activity) {
        // The screen in view is a child of the cue_fragment host, found by id in that host's own
        // cue_fragment_container.
        return activity.getSupportFragmentManager().findFragmentById(R.id.cue_fragment)
                .getChildFragmentManager().findFragmentById(R.id.cue_fragment_container);
    }

    private static void idle(long millis) {
        // Advances the paused main looper's clock by millis and runs every task that falls due on
        // the way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Picks the item in the opened drawer, which then closes. */
    private static Fragment pick(CUEActivity activity, int itemId) {
        ((DrawerLayout) activity.findViewById(R.id.cue_drawer_layout)).openDrawer(GravityCompat.START, false);
        // Lets the drawer finish opening before the item is chosen.
        idle(100);
        // Calls the selection listener directly, as a tap on the item would.
        activity.onNavigationItemSelected(menu(activity).findItem(itemId));
        // the close animation runs as the drawer draws, which it doesn't here: it ends at once
        ((DrawerLayout) activity.findViewById(R.id.cue_drawer_layout)).closeDrawer(GravityCompat.START, false);
        idle(100);
        return screen(activity);
    }

    private static TextView text(Fragment fragment, int id) {
        return fragment.requireView().findViewById(id);
    }

    @Test
    public void drawerShowsTheDataMenuAndOpensEachScreen() throws Exception {
        CUEActivity activity = show();

        Menu menu = menu(activity);
        // The five entries appear in this order: the app's own four first, then the data's
        // Schedule entry.
        String[] titles = {"Live Show", "Demos", "FAQ", "About", "Schedule"};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], menu.getItem(i).getTitle().toString());
        }
        // The drawer icons are layered, and the cue_menu_color layer carries the color that the
        // info item is given.
        LayerDrawable icon = (LayerDrawable) menu.findItem(R.id.nav_info).getIcon();
        assertEquals(0xFF990000, ((ColorDrawable) icon.findDrawableByLayerId(R.id.cue_menu_color)).getColor());

        assertTrue(pick(activity, R.id.nav_info) instanceof CUEInfoFragment);
        assertTrue(pick(activity, R.id.nav_help) instanceof CUEHelpFragment);
        assertTrue(pick(activity, R.id.nav_demo) instanceof CUEDemoListFragment);
        assertTrue(pick(activity, R.id.nav_live) instanceof CUELightShowFragment);
        // Item id 1 is not a resource id. The test expects it to be the data's Schedule entry,
        // opened as a web screen whose toolbar shows that title.
        Fragment web = pick(activity, 1);
        assertTrue(web instanceof WebViewFragment);
        assertEquals("Schedule", text(web, R.id.cue_toolbar_title).getText().toString());
    }

    @Test
    public void onboardingAsksForTheMicrophoneSkipsTheLocationThenOpensTheLightShow() throws Exception {
        shadowOf(app).grantPermissions(OTHER_PERMISSIONS);
        // Every permission is granted except the microphone, which is never granted here, and fine
        // location. The onboarding therefore starts at its first page.
        shadowOf(app).denyPermissions(ACCESS_FINE_LOCATION);
        CUEActivity activity = show();
        assertEquals(CUEOnboardingFragment.class, screen(activity).getClass());

        Fragment page = screen(activity).getChildFragmentManager().findFragmentById(R.id.cue_onboarding_container);
        // The first page carries the event title, and its submit only moves on to the next page.
        assertEquals(app.getString(R.string.cue_onboarding_title_event), text(page, R.id.cue_onboarding_title).getText().toString());
        text(page, R.id.cue_onboarding_submit).performClick();
        idle(100);

        page = screen(activity).getChildFragmentManager().findFragmentById(R.id.cue_onboarding_container);
        assertEquals(app.getString(R.string.cue_onboarding_title_mic), text(page, R.id.cue_onboarding_title).getText().toString());
        text(page, R.id.cue_onboarding_submit).performClick();
        // Submitting the microphone page asks the activity for RECORD_AUDIO.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(RECORD_AUDIO, request.requestedPermissions[0]);

        shadowOf(app).grantPermissions(RECORD_AUDIO);
        // An int array of zeros means every permission was granted, since PERMISSION_GRANTED is 0.
        // The shadow grant just above makes later permission checks agree with that result.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[request.requestedPermissions.length]);
        idle(100);

        // the location page is optional: Skip moves on with no request, and is kept
        page = screen(activity).getChildFragmentManager().findFragmentById(R.id.cue_onboarding_container);
        // The page after the microphone carries the notifications title and shows a Skip button.
        assertEquals(app.getString(R.string.cue_onboarding_title_notifications), text(page, R.id.cue_onboarding_title).getText().toString());
        assertEquals(View.VISIBLE, text(page, R.id.cue_onboarding_skip).getVisibility());
        text(page, R.id.cue_onboarding_skip).performClick();
        idle(100);
        // The last request is still the microphone one, so Skip made no new permission request.
        assertEquals(request, shadowOf(activity).getLastRequestedPermission());

        // With the microphone granted, the engine is listening once the onboarding ends.
        assertTrue(CUEEngine.getInstance().isListening());
        assertTrue(screen(activity) instanceof CUELightShowFragment);
        assertTrue(PermissionManager.create(app).hasAcceptedTerms());
        // a second start shows no onboarding page
        assertTrue(screen(show()) instanceof CUELightShowFragment);
    }

    @Test
    public void lightShowPlaysItsFlashesThenOpensTheWinnerForm() throws Exception {
        onboarded();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-ls");
        CUEActivity activity = show();
        CUELightShowFragment lightShow = (CUELightShowFragment) screen(activity);
        View lightShowView = lightShow.requireView();

        // the instructions are the app's own while the data has none
        lightShowView.findViewById(R.id.cue_ls_instructions).performClick();
        idle(100);
        RecyclerView instructions = lightShowView.findViewById(R.id.cue_instructions_list);
        assertEquals("Keep Home Team open", ((TextView) instructions.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.cue_li_instruction_title)).getText().toString());
        // Back on the light show closes the instructions, and the fragment reports that it handled
        // the press.
        assertTrue(lightShow.onBackPressed());

        // the section picker stores the picked section
        RecyclerView sections = lightShowView.findViewById(R.id.cue_section_selector_list);
        // The section list fills after layout, so the looper runs before any view holder is looked
        // up.
        idle(100);
        sections.findViewHolderForAdapterPosition(1).itemView.performClick();
        lightShowView.findViewById(R.id.cue_section_selector_submit).performClick();
        // The second row's section, 102, is what the preferences hold after submit.
        assertEquals("102", SectionPreferences.create(app).getSection());

        // Trigger 2.1.1 starts the light show, and await polls up to 10 s for it to run.
        ToneReceiver.sendToneBroadcast(activity, "2.1.1");
        await(lightShow::isRunning, running -> running, 10_000);

        View color = lightShowView.findViewById(R.id.light_show_color_background);
        View image = lightShowView.findViewById(R.id.light_show_image_foreground);
        // The score view model is scoped to the light show fragment, so it is the same instance
        // that the fragment observes.
        ScoreViewModel scores = new ViewModelProvider(lightShow).get(ScoreViewModel.class);
        // The score result is only useful once the fragment observes it, so the looper runs until
        // an observer is attached.
        while (!scores.getScoreResult().hasObservers()) {
            idle(100);
        }
        // the score request's answer, while the clock keeps pace with the real one for the query's delays
        assertTrue(await(() -> {
            ShadowSystemClock.advanceBy(Duration.ofMillis(20));
            return scores.getScoreResult().getValue();
        }, Objects::nonNull, 10_000).isWinner());
        boolean sawWhite = false;
        // Steps 100 ms at a time until the foreground image appears, noting whether the background
        // was ever visible in opaque white along the way.
        while (image.getVisibility() != View.VISIBLE) {
            idle(100);
            sawWhite |= color.getVisibility() == View.VISIBLE
                    && ((ColorDrawable) color.getBackground()).getColor() == 0xFFFFFFFF;
        }
        assertTrue(sawWhite);
        // Then runs until the show is over, when the winner form is left on screen.
        while (lightShow.isRunning()) {
            idle(100);
        }

        TextView message = lightShowView.findViewById(R.id.cue_lightshow_winner_message);
        assertEquals("You won a prize!", message.getText().toString());
        ((EditText) lightShowView.findViewById(R.id.cue_trivia_form_fullname)).setText("Pat Fan");
        ((EditText) lightShowView.findViewById(R.id.cue_trivia_form_email)).setText("pat@");
        ((EditText) lightShowView.findViewById(R.id.cue_trivia_form_phone)).setText("9195551234");
        Button submit = lightShowView.findViewById(R.id.cue_trivia_form_submit);
        submit.performClick();
        TextInputLayout email = lightShowView.findViewById(R.id.cue_trivia_form_email_layout);
        // An email with nothing after the @ gets the form's email error string, while the phone
        // number passes without an error. Submit stays enabled because nothing was sent.
        assertEquals(app.getString(R.string.trivia_form_email_error), email.getError().toString());
        assertNull(((TextInputLayout) lightShowView.findViewById(R.id.cue_trivia_form_phone_layout)).getError());
        assertTrue(submit.isEnabled());

        // a second winning show on the same screen shows the form again
        ToneReceiver.sendToneBroadcast(activity, "2.1.1");
        await(lightShow::isRunning, running -> running, 10_000);
        while (lightShow.isRunning()) {
            idle(100);
        }
        // isShown needs the button and all of its parents to be visible, so the form is back on
        // screen after the second win.
        assertTrue(submit.isShown());
    }

    @Test
    public void startPastTheOnboardingHearsTriggersScannedOverBle() throws Exception {
        onboarded();
        // The device declares BLE so that scanning can be used, and the content provider sets up
        // the process lifecycle owner as the app's start would.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class); // as the app's start does
        CUEActivity activity = show();
        // Delivers the scan result that the broadcast lifecycle test uses. Its UPN trigger must
        // open the UPN screen within 10 s.
        CUEBroadcastLifecycleTest.scanResult(CUEBroadcastLifecycleTest.UPN_TRIGGER);
        assertTrue(await(() -> screen(activity), s -> s instanceof CUEUpnFragment, 10_000) instanceof CUEUpnFragment);
    }

    @Test
    public void infoShowsDataTextsOrDefaultsAndMailsSupport() throws Exception {
        Fragment info = pick(show(), R.id.nav_info);

        // The title comes from the data, while the subtitle falls back to the app's initial string
        // because the data has none.
        assertEquals("Home Team Live", text(info, R.id.cueinfo_titleTV).getText().toString());
        assertEquals(app.getString(R.string.kSUBTITLE_INITIAL_VALUE), text(info, R.id.cueinfo_subtitleTV).getText().toString());
        text(info, R.id.cueinfo_emailButton).performClick();
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The support button starts a SENDTO intent addressed to the app's support email string.
        assertEquals("mailto:" + app.getString(R.string.cue_support_email), mail.getDataString());

        // ten quick taps on the version ask for a token, which no source gives here
        for (int i = 0; i < 10; i++) {
            text(info, R.id.cueinfo_version).performClick();
            // idle() runs what is due now without moving the clock, so all ten taps fall at the
            // same moment.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // After the taps, nothing is stored under the token preference.
        assertNull(app.getSharedPreferences("cue_token", 0).getString("pref:token", null));
    }

    @Test
    public void demoCardPlaysItsDemoTrigger() throws Exception {
        onboarded();
        CUEActivity activity = show();
        Fragment demos = pick(activity, R.id.nav_demo);
        RecyclerView cards = demos.requireView().findViewById(R.id.cue_list);
        idle(100);
        // The data lists three demo cards, and the idle lets the list lay them out before a view
        // holder is read.
        assertEquals(3, cards.getAdapter().getItemCount());

        cards.findViewHolderForAdapterPosition(0).itemView.performClick();
        CUEToneViewModel tones = new ViewModelProvider(activity).get(CUEToneViewModel.class);
        // The tone view model is scoped to the activity. The first card's trigger reaches it
        // marked as a demo.
        CUETone tone = await(() -> tones.getTrigger().getValue(), t -> t != null && t.isDemo(), 10_000);
        assertEquals("1.1.3", tone.getTrigger());
        // Playing a demo switches to a running light show without finishing the activity.
        Fragment lightShow = await(() -> screen(activity), s -> s instanceof CUELightShowFragment, 10_000);
        assertTrue(((CUELightShowFragment) lightShow).isRunning());
        assertFalse(activity.isFinishing());
    }

    /**
     * Runs the main looper in step with the clock for that long: the tone screens time their parts both by the
     * clock and by the looper.
     */
    private static void live(long millis) throws InterruptedException {
        // frames come when the clock reaches them, rather than moving it on
        ShadowChoreographer.setPaused(true);
        // Each pass sleeps about 10 ms of real time and advances the looper by exactly the real
        // time that passed. For example, a sleep that took 12 ms idles the looper for 12 ms.
        long last = System.currentTimeMillis();
        for (long end = last + millis; last < end; ) {
            Thread.sleep(10);
            long now = System.currentTimeMillis();
            idle(now - last);
            last = now;
        }
    }

    private static <T> T liveUntil(Supplier<T> value, Predicate<T> done) throws InterruptedException {
        // Steps 20 ms at a time for up to 20 s of real time. It returns the last value whether or
        // not it matched, and the caller asserts on it.
        for (long end = System.currentTimeMillis() + 20_000; !done.test(value.get()) && System.currentTimeMillis() < end; ) {
            live(20);
        }
        return value.get();
    }

    /** The trivia reports that a CUETriviaBroadcastReceiver gets. */
    private List<String> triviaReports() {
        List<String> reports = new ArrayList<>();
        // Both completion and cancelation are heard. Each report is kept as "score of max" or as
        // "canceled", in the order they arrive.
        IntentFilter filter = new IntentFilter(CUETriviaBroadcastReceiver.ACTION_TRIVIA_COMPLETE);
        filter.addAction(CUETriviaBroadcastReceiver.ACTION_TRIVIA_CANCELED);
        LocalBroadcastManager.getInstance(app).registerReceiver(new CUETriviaBroadcastReceiver() {
            @Override
            public void onTriviaComplete(int score, int maxScore) {
                reports.add(score + " of " + maxScore);
            }

            @Override
            public void onTriviaCanceled() {
                reports.add("canceled");
            }
        }, filter);
        return reports;
    }

    /** Hears the trivia trigger and plays through its rules' count down. */
    private Fragment triviaGame(CUEActivity activity) throws Exception {
        // Trigger 2.3.1 opens the rules screen before the game itself.
        ToneReceiver.sendToneBroadcast(activity, "2.3.1");
        Fragment rules = await(() -> screen(activity), s -> s instanceof CUETriviaInstructionsFragment, 10_000);
        assertEquals("Trivia time!", text(rules, R.id.instructionalview_title).getText().toString());
        // The countdown's last text is its string formatted with 0. Live time runs until that text
        // shows, then until the game screen replaces the rules.
        String last = app.getString(R.string.trivia_game_instruction_countdown, 0);
        assertEquals(last, liveUntil(() -> text(rules, R.id.instructionalview_progress_text).getText().toString(), last::equals));
        return liveUntil(() -> screen(activity), s -> s instanceof CUETriviaGameFragment);
    }

    @Test
    public void triviaScoresRightAnswersByTheTimeLeftAndSubmitsTheScore() throws Exception {
        onboarded();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-trivia");
        CUEActivity activity = show();
        List<String> reports = triviaReports();
        Fragment game = triviaGame(activity);
        View view = game.requireView();
        ScoreView score = view.findViewById(R.id.cue_trivia_score_view);
        AnswersView answers = view.findViewById(R.id.cue_trivia_answers_layout);

        // the first question counts down from its points; a right answer keeps those left
        int full = liveUntil(score::getScore, points -> points > 0);
        assertEquals("What colour does the pack wear at home?", text(game, R.id.cue_trivia_question).getText().toString());
        assertEquals(4, answers.getChildCount());
        assertEquals("a. Red", ((TextView) answers.getChildAt(0).findViewById(R.id.cue_trivia_answer_text)).getText().toString());
        // Waits until more than 300 points have run down, then answers with the first option, the
        // right one here.
        int left = liveUntil(score::getScore, points -> points < full - 300);
        answers.getChildAt(0).performClick();
        int first = score.getScore();
        // The kept score is at most the last value read and less than 50 below it; for example, a
        // left of 690 allows 641 to 690. It must also still be under full minus 300.
        assertTrue(first + " of " + left, first <= left && first > left - 50 && first < full - 300);
        live(500);
        // Half a second later the score has not moved, because answering stops the count.
        assertEquals(first, score.getScore());

        // a wrong answer scores nothing
        liveUntil(() -> text(game, R.id.cue_trivia_question).getText().toString(), "How many points is a touchdown?"::equals);
        assertEquals(first, ((ScoreView) view.findViewById(R.id.cue_trivia_gap_score_view)).getScore());
        live(500);
        // After half a second, the first option is answered, which is wrong for this question.
        answers.getChildAt(0).performClick();
        liveUntil(() -> reports, list -> !list.isEmpty());
        // The completion report carries the score against a maximum of 2000.
        assertEquals(List.of(first + " of 2000"), reports);
        // The wrong answer added nothing to the score.
        assertEquals(first, score.getScore());

        String title = liveUntil(() -> text(game, R.id.cue_trivia_question).getText().toString(), t -> t.startsWith("You won!"));
        // The closing title carries the rank that comes back from the server.
        assertTrue(title, title.startsWith("You won!\nYou ranked 1 of "));
        // closing the completed game cancels nothing
        view.findViewById(R.id.cue_trivia_close).performClick();
        idle(100);
        assertTrue(screen(activity) instanceof CUELightShowFragment);
        // There is still just the one report and no canceled entry.
        assertEquals(List.of(first + " of 2000"), reports);
    }

    @Test
    public void triviaClosedDuringTheGameIsCanceled() throws Exception {
        onboarded();
        CUEActivity activity = show();
        List<String> reports = triviaReports();
        Fragment game = triviaGame(activity);
        // Closing during the game reports a cancel and returns to the light show.
        game.requireView().findViewById(R.id.cue_trivia_close).performClick();
        idle(100);
        assertEquals(List.of("canceled"), reports);
        assertTrue(screen(activity) instanceof CUELightShowFragment);
    }

    @Test
    public void triviaShownAfterAllItsQuestionsFinishesAtOnce() throws Exception {
        onboarded();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-late");
        // the trivia was heard 25 s before the screens open again: past its questions, within its game
        app.getSharedPreferences("restore-trigger", 0).edit().putString("trigger", "{\"mode\": 0, \"tone\": \"2.3.1\","
                + " \"detectionLatency\": 0, \"timestamp\": " + (System.currentTimeMillis() - 25_000) + "}").commit();
        // The reports are listened for before the screens open, because the restored game finishes
        // as soon as it shows.
        List<String> reports = triviaReports();
        CUEActivity activity = show();

        await(() -> screen(activity), s -> s instanceof CUETriviaGameFragment, 10_000);
        // With no question left to answer, the game reports zero points at once.
        assertEquals(List.of("0 of 2000"), await(() -> reports, list -> !list.isEmpty(), 10_000));
    }

    @Test
    public void aNotifiedTriggerOpensItsScreenOnce() throws Exception {
        onboarded();
        // The activity is built here rather than through show(), so the factory reset and setup
        // that show() does are repeated.
        ReflectionHelpers.setStaticField(ViewModelProvider.AndroidViewModelFactory.class, "sInstance", null);
        CueTestSupport.withoutMqttService();
        // as the BLE notification opens the screens
        ActivityController<CUEActivity> screens = Robolectric.buildActivity(CUEActivity.class,
                new Intent(app, CUEActivity.class).putExtra("arg:trigger", "2.4.2")).setup();
        started.add(screens);
        // The trigger passed in arg:trigger opens its UPN screen, and the first button returns to
        // the light show.
        press(await(() -> screen(screens.get()), s -> s instanceof CUEUpnFragment, 10_000), 0);
        assertTrue(screen(screens.get()) instanceof CUELightShowFragment);

        // the data loaded again when the screens come back leaves the trigger done
        screens.pause().stop().start().resume();
        // The wait gives a repeated UPN screen 2 s to appear, and the light show must still be the
        // screen after it.
        await(() -> screen(screens.get()), s -> s instanceof CUEUpnFragment, 2_000);
        assertTrue(screen(screens.get()) instanceof CUELightShowFragment);
    }

    /** Hears the UPN's trigger: its screen shows. */
    private Fragment upn(CUEActivity activity, String trigger) throws Exception {
        ToneReceiver.sendToneBroadcast(activity, trigger);
        Fragment upn = await(() -> screen(activity), s -> s instanceof CUEUpnFragment, 10_000);
        // Lets the screen finish laying out before its views are read.
        idle(100);
        return upn;
    }

    private static void press(Fragment upn, int button) {
        // Index 0 or 1 picks the first or second UPN button, and the idle lets the click's result
        // settle.
        upn.requireView().findViewById(new int[]{R.id.cue_upn_button_01, R.id.cue_upn_button_02}[button]).performClick();
        idle(100);
    }

    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        // A dynamic proxy that sends every call on the interface to handler.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, handler));
    }

    /**
     * The callbacks that the map fragment keeps for its map: with no Google Play services here, its map never
     * loads.
     */
    @SuppressWarnings("unchecked")
    private static List<OnMapReadyCallback> mapCallbacks(SupportMapFragment map) throws Exception {
        // Looks for the map fragment's DeferredLifecycleHelper field, then for the first
        // List-typed field inside it, which the caller treats as the waiting OnMapReadyCallback
        // list. If none is found the test fails.
        for (Field helper : SupportMapFragment.class.getDeclaredFields()) {
            if (DeferredLifecycleHelper.class.isAssignableFrom(helper.getType())) {
                helper.setAccessible(true);
                Object lifecycle = helper.get(map);
                for (Field callbacks : lifecycle.getClass().getDeclaredFields()) {
                    if (callbacks.getType() == List.class) {
                        callbacks.setAccessible(true);
                        return (List<OnMapReadyCallback>) callbacks.get(lifecycle);
                    }
                }
            }
        }
        throw new AssertionError("no map callbacks");
    }

    @Test
    public void upnShowsItsImagesPageOrPlaceAndItsButtonsAct() throws Exception {
        onboarded();
        CUEActivity activity = show();

        // images, paged by themselves
        Fragment upn = upn(activity, "2.4.2");
        ViewPager pager = upn.requireView().findViewById(R.id.cue_upn_images);
        IndicatorView dots = upn.requireView().findViewById(R.id.cue_upn_indicators);
        // Three images, with one indicator dot for each.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, dots.getChildCount());
        idle(2000);
        // After 2 s the pager is on the second image and its dot is white. After 4 s more it is
        // back on the first, which fits a page change every 2 s that wraps after the third image.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(Color.WHITE, ((ColorDrawable) dots.getChildAt(1).getBackground()).getColor());
        idle(4000);
        assertEquals(0, pager.getCurrentItem());
        // An image UPN has only a Close button, and pressing it returns to the light show.
        assertEquals("Close", text(upn, R.id.cue_upn_button_01).getText().toString());
        assertEquals(View.GONE, upn.requireView().findViewById(R.id.cue_upn_button_02).getVisibility());
        press(upn, 0);
        assertTrue(screen(activity) instanceof CUELightShowFragment);

        // a page, with its browser's buttons
        upn = upn(activity, "2.4.3");
        WebView web = upn.requireView().findViewById(R.id.cue_upn_webview);
        // The page UPN loads the asset page in its WebView.
        assertEquals("file:///android_asset/www/index.html", shadowOf(web).getLastLoadedUrl());
        View back = upn.requireView().findViewById(R.id.cue_upn_webview_back);
        // a link followed from the page
        shadowOf(web).performSuccessfulPageLoadClientCallbacks();
        shadowOf(web).pushEntryToHistory("file:///android_asset/www/index.html");
        shadowOf(web).pushEntryToHistory("file:///android_asset/www/next.html");
        web.loadUrl("file:///android_asset/www/next.html");
        idle(100);
        assertTrue(back.isEnabled());
        back.performClick();
        upn.requireView().findViewById(R.id.cue_upn_webview_forward).performClick();
        upn.requireView().findViewById(R.id.cue_upn_webview_refresh).performClick();
        // Each browser button reached the WebView exactly once.
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertEquals(1, shadowOf(web).getGoForwardInvocations());
        assertEquals(1, shadowOf(web).getReloadInvocations());
        press(upn, 0);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, open.getAction());
        // The first button offers the page's link through a chooser, and the second closes the
        // screen.
        assertEquals("https://team.example/", open.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getDataString());
        press(upn, 1);
        assertTrue(screen(activity) instanceof CUELightShowFragment);

        // a place on the map
        upn = upn(activity, "2.4.1");
        SupportMapFragment map = (SupportMapFragment) upn.getChildFragmentManager().findFragmentById(R.id.cue_upn_map);
        Map<String, Object> toMap = new HashMap<>();
        // Records each proxied call by method name with its first argument. For methods that
        // return an IObjectWrapper it wraps that argument, so the camera update later passed to
        // animateCamera still holds the bounds.
        InvocationHandler recorder = (proxy, method, args) -> {
            toMap.put(method.getName(), args == null ? null : args[0]);
            return method.getReturnType() == IObjectWrapper.class ? ObjectWrapper.wrap(args[0]) : null;
        };
        // Installs the recording delegate for CameraUpdateFactory, since no Play services supply
        // one in this test.
        CameraUpdateFactory.zza(proxy(ICameraUpdateFactoryDelegate.class, recorder));
        // Hands each waiting callback a GoogleMap that runs over the same recorder.
        for (OnMapReadyCallback callback : mapCallbacks(map)) {
            callback.onMapReady(new GoogleMap(proxy(IGoogleMapDelegate.class, recorder)));
        }
        MarkerOptions marker = (MarkerOptions) toMap.get("addMarker");
        assertEquals(new LatLng(35.8005, -78.7197), marker.getPosition());
        assertEquals("Home Stadium", marker.getTitle());
        // The camera is moved to bounds centred on the place and spanning more than 0.03° of
        // latitude.
        LatLngBounds shown = (LatLngBounds) ObjectWrapper.unwrap((IObjectWrapper) toMap.get("animateCamera"));
        assertEquals(35.8005, shown.getCenter().latitude, 1e-6);
        assertEquals(-78.7197, shown.getCenter().longitude, 1e-6);
        assertTrue(shown.northeast.latitude - shown.southwest.latitude > 0.03);
        press(upn, 0);
        // The first button opens a geo URI that queries the place's coordinates.
        assertEquals("geo:0,0?q=35.8005,-78.7197", shadowOf(app).getNextStartedActivity().getDataString());
        press(upn, 1);
        assertTrue(screen(activity) instanceof CUELightShowFragment);
    }

    @Test
    public void selfieCamLeftBeforeItsDelayCountsNothingDown() throws Exception {
        onboarded();
        CUEActivity activity = show();
        CueTestSupport.frescoOnTheHost();
        ToneReceiver.sendToneBroadcast(activity, "2.2.1");
        // Trigger 2.2.1 opens the selfie cam, and its count down text is kept from before the
        // delay for comparison.
        Fragment selfie = await(() -> screen(activity), s -> s instanceof CUESelfieCamFragment, 10_000);
        TextView countDown = text(selfie, R.id.selfie_cam_count_down_view);
        String shown = countDown.getText().toString();

        // the info picked in the drawer before the clock reaches the selfie cam's delay
        DrawerLayout drawer = activity.findViewById(R.id.cue_drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        activity.onNavigationItemSelected(menu(activity).findItem(R.id.nav_info));
        drawer.closeDrawer(GravityCompat.START, false);
        // With the drawer closed, the info screen replaces the selfie cam.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen(activity) instanceof CUEInfoFragment);
        idle(30_000);
        // Thirty seconds later, the count down text of the screen that was left is unchanged.
        assertEquals(shown, countDown.getText().toString());
    }

    @Test
    public void selfieCamTakesAPhotoThatIsFilteredSavedAndShared() throws Exception {
        onboarded();
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        // Camera 0 has default info and camera 1 faces the front.
        ShadowCamera.addCameraInfo(1, front);
        CUEActivity activity = show();
        CueTestSupport.frescoOnTheHost();
        ToneReceiver.sendToneBroadcast(activity, "2.2.1");
        CUESelfieCamFragment selfie = (CUESelfieCamFragment) await(() -> screen(activity), s -> s instanceof CUESelfieCamFragment, 10_000);
        View view = selfie.requireView();
        assertEquals("Home Team selfie", text(selfie, R.id.selfie_cam_title_view).getText().toString());

        // the preview's surface is there (the platform's part): the front camera shows it, counts down and shoots
        selfie.onSurfaceTextureAvailable(new SurfaceTexture(false), 400, 500);
        // The surface becoming available opens the front camera, id 1.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        // its count down starts after the selfie cam's delay of 3 s
        idle(13_000);
        float left = Float.parseFloat(text(selfie, R.id.selfie_cam_count_down_view).getText().toString());
        // After 13 s the count down shows a value above 15 and at most 20.
        assertTrue(left > 15 && left <= 20);
        // Another 21 s runs the count down out, and the photo view must show within 5 s.
        idle(21_000);
        View image = view.findViewById(R.id.selfie_cam_image);
        assertEquals(View.VISIBLE, (int) await(image::getVisibility, v -> v == View.VISIBLE, 5_000));
        // Robolectric's windows stay GONE, so the photo's view isn't told that it shows
        image.onVisibilityAggregated(true);
        // and its camera takes empty pictures: this is the photo it took
        Bitmap photo = Bitmap.createBitmap(80, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // The blue JPEG is passed in as the picture taken. The filters list then appears and the
        // preview texture is hidden.
        selfie.onPictureTaken(jpeg.toByteArray(), 0);
        RecyclerView filters = await(() -> view.findViewById(R.id.selfie_cam_filters_recycler_view), Objects::nonNull, 10_000);
        assertEquals(View.GONE, view.findViewById(R.id.cue_texture_view).getVisibility());

        // a filter picked shows over the photo
        idle(500);
        View filter = view.findViewById(R.id.selfie_cam_filters_image);
        assertEquals(View.GONE, filter.getVisibility());
        // Clicks the filter whose label reads Home Team.
        for (int i = 0; i < filters.getChildCount(); i++) {
            if ("Home Team".contentEquals(((TextView) filters.getChildAt(i)).getText())) {
                filters.getChildAt(i).performClick();
                break;
            }
        }
        idle(1000);
        // The picked filter's image becomes visible over the photo.
        assertEquals(View.VISIBLE, filter.getVisibility());

        // saving stores the picture in the gallery
        view.findViewById(R.id.selfie_cam_filters_save_text).performClick();
        List<ShadowContentResolver.InsertStatement> inserts =
                await(() -> shadowOf(app.getContentResolver()).getInsertStatements(), list -> !list.isEmpty(), 10_000);
        // Saving inserts one image row into external images, carrying the description shown here.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, inserts.get(0).getUri());
        assertEquals("At the game!", inserts.get(0).getContentValues().getAsString(MediaStore.Images.Media.DESCRIPTION));

        // sharing offers the video board, which gets the picture
        view.findViewById(R.id.selfie_cam_filters_share_button).performClick();
        // Sharing opens an options fragment whose uri argument points at the saved picture file.
        Fragment options = await(() -> selfie.getChildFragmentManager().findFragmentByTag("tag:share_options"), Objects::nonNull, 10_000);
        idle(100);
        String picture = Uri.parse(options.requireArguments().getString("arg:uri")).getPath();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The first dialog item sends the picture to the video board through a background job,
        // which is run here by hand.
        shadowOf(dialog).clickOnItem(0);
        runJob(await(CueTestSupport::pendingJobs, list -> !list.isEmpty(), 5_000).get(0));
        byte[] sent = Files.readAllBytes(Path.of(picture));
        // The server must receive bytes identical to that file.
        assertTrue(await(() -> CueTestSupport.server().photos("21").stream().anyMatch(p -> Arrays.equals(p, sent)), b -> b, 10_000));

        // and the system's share
        view.findViewById(R.id.selfie_cam_filters_share_button).performClick();
        // A second share opens a new dialog, and its second item starts the system chooser.
        await(ShadowAlertDialog::getLatestAlertDialog, d -> d != dialog, 10_000);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The system share sends one JPEG image.
        assertEquals("image/jpeg", send.getType());
        // shared from the gallery, where the apps that share it can read it
        assertEquals("content", send.<Uri>getParcelableExtra(Intent.EXTRA_STREAM).getScheme());
    }
}
