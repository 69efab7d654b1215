/*
 * Gson-mapped description of one UPN, whose type string decides which field groups apply:
 * coordinates and titles for a map, a URL for a web view, or image URLs with optional auto-swipe,
 * plus buttons shared by all types. Getters mostly return fields as read. The auto-swipe duration
 * and cooldown getters convert seconds to milliseconds, and the image list is handed out
 * read-only.
 */
package com.selrodor.live.model.upn;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

public class CUEUpn {
    //region map
    @SerializedName("latitude")
    private double mLat;
    @SerializedName("longitude")
    private double mLng;
    @Nullable
    @SerializedName("locationTitle")
    private String mLocationTitle;
    @Nullable
    @SerializedName("locationSubtitle")
    private String mLocationSubtitle;
    //endregion

    //region generic
    @SerializedName("type")
    private String mType;
    @SerializedName("buttons")
    private List<CUEUpnButton> mButtons;
    //endregion

    //region web view
    @Nullable
    @SerializedName("url")
    private String mUrl;
    //endregion

    //region image
    @SerializedName("autoSwipe")
    private boolean mAutoSwipe;
    @SerializedName("autoSwipeDuration_seconds")
    private float mAutoSwipeDuration;
    @Nullable
    @SerializedName("images")
    private List<String> mImages;
    //endregion

    //region general

    /**
     * @return auto swipe duration, in milliseconds
     */
    public long getAutoSwipeDuration() {
        // The cast truncates toward zero, so 2.5 seconds gives 2500 and 0.0004 seconds gives 0.
        return (long) (mAutoSwipeDuration * 1000);
    }

    @SerializedName("cooldown_seconds")
    @Nullable private Float mCooldown;

    /**
     * @return cooldown in milliseconds, or -1 if not set
     */
    public long getCooldown() {
        // The nullable boxed Float separates an absent key from zero: a value of 1.25 gives 1250,
        // an explicit 0 gives 0, and a missing key gives the -1 sentinel.
        return mCooldown != null ? (long)(mCooldown * 1000) : -1;
    }

    @SerializedName("bleTitle")
    @Nullable
    private String mBleTitle;
    @SerializedName("bleSubtitle")
    @Nullable
    private String mBleSubtitle;
    @SerializedName("bleBody")
    @Nullable
    private String mBleBody;

    @SerializedName("bleShowOnTap")
    @Nullable
    private Boolean mBleShowUpnOnTap = true; // Optional

    public boolean getBleShowUpnOnTap() {
        return mBleShowUpnOnTap != null && mBleShowUpnOnTap;
    }

    @SerializedName("bleEnabled")
    @Nullable
    private boolean mBleEnabled;
    //endregion

    public double getLat() {
        return mLat;
    }

    public double getLng() {
        return mLng;
    }

    @Nullable
    public String getLocationTitle() {
        return mLocationTitle;
    }

    @Nullable
    public String getLocationSubtitle() {
        return mLocationSubtitle;
    }

    /**
     * UpnController compares this value against "Web View", "Image" and "Map View" to pick how the
     * UPN is shown.
     */
    public String getType() {
        return mType;
    }

    @Nullable
    public String getUrl() {
        return mUrl;
    }

    public boolean isAutoSwipe() {
        return mAutoSwipe;
    }

    public List<CUEUpnButton> getButtons() {
        return mButtons;
    }

    @Nullable
    public List<String> getImages() {

        // The view blocks callers from changing the list; a null field stays null, so callers must
        // handle a UPN with no images.
        return mImages != null ? Collections.unmodifiableList(mImages) : null;
    }

    @Nullable
    public String getBleTitle() {
        return mBleTitle;
    }

    @Nullable
    public String getBleSubtitle() {
        return mBleSubtitle;
    }

    @Nullable
    public String getBleBody() {
        return mBleBody;
    }

    public boolean isBleEnabled() {
        return mBleEnabled;
    }
}
