package com.ralrelix.protocol;

import java.util.Map;

/** A breadcrumb: one recorded location fix, kept by its id until it is uploaded. */
public final class BCFix {
    private String id;
    private long time;
    private Map<String, Object> fix;

    public String getId() {
        return id;
    }

    /** When the fix was taken, in milliseconds since the epoch. */
    public long getTime() {
        return time;
    }

    /** The fix as it is uploaded. */
    public Map<String, Object> getFix() {
        return fix;
    }
}
