/*
 * Opens a mail app with the recipient, subject and body filled in, through an ACTION_SENDTO mailto
 * intent.
 */
package com.zenritor.android.modules;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** Hands an email to the fan's mail app. */
public class EmailModule {

    private final Context context;

    public EmailModule(Context context) {
        this.context = context;
    }

    public void sendEmail(String to, String subject, String message) {
        // The bare mailto: URI limits the match to email apps. The single recipient travels in
        // EXTRA_EMAIL as a one-element array.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
                .putExtra(Intent.EXTRA_EMAIL, new String[]{to})
                .putExtra(Intent.EXTRA_SUBJECT, subject)
                .putExtra(Intent.EXTRA_TEXT, message);
        // Throws ActivityNotFoundException when no app handles the intent.
        context.startActivity(intent);
    }
}
