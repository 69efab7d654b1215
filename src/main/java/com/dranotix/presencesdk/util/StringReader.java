/*
 * Resolves a string resource id through the given context, so the strings follow that context's
 * locale.
 */
package com.dranotix.presencesdk.util;

import android.content.Context;

import com.dranotix.presencesdk.base.Reader;

/** Reads string resources by id. */
public class StringReader implements Reader<String, Integer> {

    private final Context mContext;

    public StringReader(Context context) {
        mContext = context;
    }

    @Override
    public String read(Integer id) {
        // The Integer is unboxed here, so a null id throws.
        return mContext.getString(id);
    }
}
