package com.zenritor.android.integration.zxing.integrator;

import android.app.Activity;
import android.content.Intent;

import com.zenritor.android.integration.zxing.config.ZXingLibConfig;

/** Asks a barcode scanner app to scan; its answer comes back to the activity's onActivityResult. */
public class IntentIntegrator {

    public static final String SCAN_ACTION = "com.google.zxing.client.android.SCAN";
    public static final int REQUEST_CODE = 0x0000c0de;
    /** The extra of the scanner's answer that holds the code it read. */
    public static final String SCAN_RESULT = "SCAN_RESULT";

    public static void initiateScan(Activity activity, ZXingLibConfig config) {
        Intent intent = new Intent(SCAN_ACTION)
                .putExtra("useFrontLight", config.useFrontLight)
                .putExtra("vibrateOnDecoded", config.vibrateOnDecoded);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
