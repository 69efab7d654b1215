/*
 * Hosts an ExperienceWebView full screen and links it to activity callbacks. It loads the
 * URL_TO_LOAD extra, checks and requests camera permission, starts the bridge's barcode scan when
 * that request is granted, hands a scanned code back through the bridge, and lets the page handle
 * Back first.
 */
package com.zenritor.android.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zenritor.android.integration.zxing.integrator.IntentIntegrator;
import com.zenritor.android.views.ExperienceWebView;

import java.util.ArrayList;

/** Shows an Experience page ({@link #URL_TO_LOAD}) in an {@link ExperienceWebView}. */
public class ExperienceWebViewActivity extends AppCompatActivity {

    public static final String URL_TO_LOAD = "URL_TO_LOAD";

    /**
     * Checked in onRequestPermissionsResult, so only this camera request can start a scan.
     */
    private static final int CAMERA_PERMISSION_REQUEST = 1;

    private ExperienceWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new ExperienceWebView(this);
        setContentView(webView);
        String url = getIntent().getStringExtra(URL_TO_LOAD);
        // Without the extra, the view stays blank.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    public boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    public void requestCameraPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST);
    }

    /** Starts the scan the page asked for once the camera may be used. */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults can be empty if the request was interrupted, so the length is checked
        // first. Index 0 is the camera, the only permission asked for.
        if (requestCode == CAMERA_PERMISSION_REQUEST && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            webView.getBridge().scanBarcodes();
        }
    }

    /** Hands the code that the scanner read to the page; a cancelled scan tells it nothing. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == IntentIntegrator.REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            // The bridge takes a list, so the one scanned code goes in a list of one.
            ArrayList<String> barcodes = new ArrayList<>();
            barcodes.add(data.getStringExtra(IntentIntegrator.SCAN_RESULT));
            webView.getBridge().sendBarcodesScanned(barcodes);
        }
    }

    @Override
    public void onBackPressed() {
        // When goBackInPage returns false, the default Back handling runs.
        if (!webView.goBackInPage()) {
            super.onBackPressed();
        }
    }
}
