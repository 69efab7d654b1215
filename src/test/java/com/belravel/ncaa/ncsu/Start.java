package com.belravel.ncaa.ncsu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selrodor.live.CUEActivity;
import com.selrodor.live.CUELiveInitializer;
import com.selrodor.live.CueTestSupport;

import com.selrodor.live.broadcast.ToneReceiver;
import com.selrodor.live.utils.cache.PermissionManager;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.PluginEntry;
import org.apache.cordova.engine.PageBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;
import java.util.concurrent.TimeUnit;

/**
 * The app's start under Robolectric, its host here (not a test): launches MainActivity as the launcher intent does,
 * with the deeplink URI of -Duri when given, plays the page's part for the plugin call of -Dcall
 * ("Service action [json args]"), with -Dtrigger the CUE trigger then heard (past the onboarding), and reports
 * what the app then shows. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        String uri = System.getProperty("uri", "");
        if (!uri.isEmpty()) {
            launch.setAction(Intent.ACTION_VIEW).setData(Uri.parse(uri));
        }
        // the device's own id, which a device has and Robolectric leaves unset
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
                Long.toHexString(new Random().nextLong()));
        Activity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        ShadowLooper.idleMainLooper();
        System.out.println("== started " + main.getClass().getName() + ", page " + shadowOf(PageBridge.webView(main)).getLastLoadedUrl());
        ConfigXmlParser config = new ConfigXmlParser();
        config.parse(main);
        for (PluginEntry plugin : config.getPluginEntries()) {
            System.out.println("   plugin " + plugin.service + " -> " + plugin.pluginClass);
        }

        Activity shown = main;
        String trigger = System.getProperty("trigger", "");
        String call = System.getProperty("call", "");
        if (!call.isEmpty()) {
            String[] parts = call.split(" ", 3);
            String answer = PageBridge.exec(main, parts[0], parts[1], parts.length > 2 ? parts[2] : "[]");
            System.out.println("== " + parts[0] + "." + parts[1] + " answered: " + answer);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                // the app's MQTT service binds as the platform would bind it (CUE Live)
                CueTestSupport.withMqttService();
                if (!trigger.isEmpty()) {
                    // a user who went through the onboarding: its permissions granted and its terms accepted
                    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RuntimeEnvironment.getApplication()
                            .getPackageManager().getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(),
                                    PackageManager.GET_PERMISSIONS).requestedPermissions);
                    PermissionManager.create(RuntimeEnvironment.getApplication()).setAcceptedTerms();
                }
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                if (type == CUEActivity.class) {
                    // the host's part: the CUE Live part's Fresco gets its Java image pipeline, as the tests have it
                    CUELiveInitializer.initialize(RuntimeEnvironment.getApplication(), null);
                    CueTestSupport.frescoOnTheHost();
                }
                shown = Robolectric.buildActivity(type, next).setup().get();
                ShadowLooper.idleMainLooper();
            }
        }
        if (!trigger.isEmpty()) {
            // a CUE trigger heard while the app shows, as the app's tone receiver takes it
            System.out.println("== trigger " + trigger + " sent: " + ToneReceiver.sendToneBroadcast(shown, trigger));
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        }
        report(shown);
    }

    private static void report(Activity activity) throws Exception {
        System.out.println("== foreground " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
        System.out.println("   title: " + activity.getTitle());
        View root = activity.getWindow().getDecorView();
        texts(root);
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start/screen.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   screen: " + png.getAbsolutePath());
    }

    private static void texts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
