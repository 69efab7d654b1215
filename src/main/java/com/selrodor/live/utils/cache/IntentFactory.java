package com.selrodor.live.utils.cache;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class IntentFactory
{
    /**
     * Creates a {@link Intent#ACTION_VIEW} chooser intent for a given resource.
     * @param url the resource URL.
     * @param title the chooser title.
     */
    public static Intent createViewChooser(@NonNull final String url, @Nullable final String title)
    {
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        return Intent.createChooser(intent, title);
    }

    public static Intent createMapIntent(
            final double lat,
            final double lng,
            @Nullable final String label,
            @Nullable final String title) {
        final String labelPart = (TextUtils.isEmpty(label)) ? "" : "(" + Uri.encode(label) + ")";
        final Uri location = Uri
                .parse("geo:0,0?q=" + lat + "," + lng + labelPart);
        return new Intent(Intent.ACTION_VIEW, location);
    }
}
