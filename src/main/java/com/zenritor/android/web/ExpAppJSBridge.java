package com.zenritor.android.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Vibrator;
import android.text.Html;
import android.webkit.JavascriptInterface;

import com.zenritor.android.ExperienceSDK;
import com.zenritor.android.activities.BasicWebViewActivity;
import com.zenritor.android.activities.ExperienceWebViewActivity;
import com.zenritor.android.integration.zxing.config.ZXingLibConfig;
import com.zenritor.android.integration.zxing.integrator.IntentIntegrator;
import com.zenritor.android.model.FanDetails;
import com.zenritor.android.modules.BrightnessModule;
import com.zenritor.android.modules.EmailModule;
import com.zenritor.android.modules.LocationModule;
import com.zenritor.android.modules.NotificationModule;
import com.zenritor.android.modules.SmsModule;
import com.zenritor.android.views.ExperienceWebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExpAppJSBridge {

  public static final int VIBRATION_DURATION_IN_MS = 300;

  public static final String BRIDGE_NAME = "ExpAppBridge";

  EmailModule emailModule;
  LocationModule locationModule;
  NotificationModule notificationModule;
  SmsModule smsModule;
  BrightnessModule brightnessModule;

  ExperienceWebView webView;

  public ExpAppJSBridge(ExperienceWebView webView) {
    this.webView = webView;
    initModules();
  }

  private void initModules() {
    Context context = webView.getContext();
    this.emailModule = new EmailModule(context);
    this.locationModule = new LocationModule(context);
    this.notificationModule = new NotificationModule(context);
    this.smsModule = new SmsModule(context);
    this.brightnessModule = new BrightnessModule(context);
  }

  // Location

  @JavascriptInterface
  public String getLocation() {
    Location location = locationModule.getLocation();
    Map<String, String> params = new HashMap<>();
    if (location != null) {
      params.put("latitude", "" + location.getLatitude());
      params.put("longitude", "" + location.getLongitude());
    } else {
      params.put("errorCode", "1");
    }
    return convertJSONObject(new JSONObject(params));
  }

  // Bridge Calls

  @JavascriptInterface
  public void scanBarcodes() {
    Activity activity = (Activity) webView.getContext();
    ExperienceWebViewActivity webViewActivity = ((ExperienceWebViewActivity) activity);
    if (webViewActivity.hasCameraPermission()) {
      ZXingLibConfig zxingLibConfig = new ZXingLibConfig();
      zxingLibConfig.useFrontLight = true;
      zxingLibConfig.vibrateOnDecoded = true;
      IntentIntegrator.initiateScan(activity, zxingLibConfig);
    } else {
      webViewActivity.requestCameraPermission();
    }
  }

  @JavascriptInterface
  public void sendSms(String number, String message) {
    smsModule.sendMessage(number, message);
  }

  @JavascriptInterface
  public void sendEmail(String to, String subject, String message) {
    emailModule.sendEmail(to, subject, message);
  }

  @JavascriptInterface
  public void sendLocalNotification(String title, String message) {
    notificationModule.sendLocalNotification(title, message);
  }

  @JavascriptInterface
  public boolean isApplePaySupported() {
    return false;
  }

  @JavascriptInterface
  public void maxBrightness() {
    brightnessModule.maxBrightness();
  }

  @JavascriptInterface
  public void resetBrightness() {
    brightnessModule.resetBrightness();
  }

  @JavascriptInterface
  public void vibrate() {
    Vibrator v = (Vibrator) webView.getContext().getSystemService(Context.VIBRATOR_SERVICE);
    v.vibrate(VIBRATION_DURATION_IN_MS);
  }

  @JavascriptInterface
  public void updateFanDetails(String fanDetails) {
    FanDetails details = new FanDetails(fanDetails);
    ExperienceSDK.setFanDetails(details);
  }

  @JavascriptInterface
  public void fanHasUpdates() {
    webView.setFanHasUpdates(1);
  }

  public void closeCard() {
    runJS(BRIDGE_NAME + ".closeCard()");
  }

  public void sendBarcodesScanned(ArrayList<String> barcodes) {
    JSONArray jsonArray = new JSONArray(barcodes);
    runJS(BRIDGE_NAME + ".barcodesScanned(" + jsonArray.toString() + ");");
  }

  @JavascriptInterface
  public void presentWebView(String url, String title) {
    Intent intent = new Intent(webView.getContext(), BasicWebViewActivity.class);
    intent.putExtra(BasicWebViewActivity.URL_TO_LOAD, url);
    intent.putExtra(BasicWebViewActivity.ACTIVITY_TITLE, title);
    webView.getContext().startActivity(intent);
  }

  @JavascriptInterface
  public void updatePageTitle(final String newTitle) {
    final Activity activity = (Activity) webView.getContext();

    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        String colorString = "#000000";
        try {
          int color = activity.getApplicationContext().getPackageManager()
                  .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA)
                  .metaData
                  .getInt("com.zenritor.actionBarTitle.color");

          colorString = '#' + Integer.toHexString(color).substring(2);
        } catch (Exception e) {
        }
        activity.setTitle(Html.fromHtml("<font color='" + colorString + "'>" + newTitle + "</font>"));
      }
    });
  }

  @JavascriptInterface
  public void enableBackButton(boolean isEnabled) {
    webView.setIsBackEnabled(isEnabled);
  }

  @JavascriptInterface
  public void dismissView() {
    webView.dismiss();
  }

  // DEPRECATED

  @JavascriptInterface
  @Deprecated
  public void showLoading() {
  }

  @JavascriptInterface
  @Deprecated
  public void hideLoading() {
  }

  // PRIVATE

  private String convertJSONObject(JSONObject jsonObject) {
    return jsonObject.toString();
  }

  private void runJS(String js) {
    webView.loadUrl("javascript:" + js);
  }
}
