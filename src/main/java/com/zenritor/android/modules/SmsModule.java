/*
 * Opens a messaging app addressed to a number with the text prefilled, through an ACTION_SENDTO
 * smsto intent.
 */
package com.zenritor.android.modules;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** Hands a text message to the fan's messaging app. */
public class SmsModule {

    private final Context context;

    public SmsModule(Context context) {
        this.context = context;
    }

    public void sendMessage(String number, String message) {
        // The number is appended to the smsto: URI as given, and the text goes in the sms_body
        // extra.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number)).putExtra("sms_body", message);
        context.startActivity(intent);
    }
}
