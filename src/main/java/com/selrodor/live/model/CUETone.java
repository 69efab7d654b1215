/*
 * Carries a heard trigger as an immutable value: the service type and id it starts, the trigger
 * symbol, demo and forced flags, detection latency and a wall-clock timestamp. Only the static
 * factories build it. Each factory fixes the flags, and the factories without a latency argument
 * stamp the current time themselves. The object crosses screens as a Parcelable, so writeToParcel
 * and CREATOR must keep the same field order.
 */
package com.selrodor.live.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

/**
 * A heard trigger resolved to what it starts: the service type and id, or {@link #TYPE_NONE}
 * when it starts nothing. Travels to the screens as a fragment argument.
 */
public class CUETone implements Parcelable {

    /**
     * Type codes; the shown services report 1 to 4 through CUETriggerable.type, and 0 marks a tone
     * that starts nothing.
     */
    public static final int TYPE_NONE = 0;
    public static final int TYPE_UPN = 1;
    public static final int TYPE_LIGHT_SHOW = 2;
    public static final int TYPE_SELFIE_CAM = 3;
    public static final int TYPE_TRIVIA = 4;
    public static final int TYPE_LIVE = 5;

    private final int type;
    private final int id;
    @NonNull
    private final String trigger;
    private final boolean demo;
    private final boolean forced;
    /**
     * CueUtils.getTriggerTimeOffset adds this to the trigger's offset in milliseconds, so it moves
     * the computed service start earlier.
     */
    private final long detectionLatency;
    /**
     * Milliseconds since the epoch. CueUtils.isToneExpired subtracts the trigger offset from it to
     * find when the service began.
     */
    private final long timestamp;

    private CUETone(int type, int id, @NonNull String trigger, boolean demo, boolean forced,
                    long detectionLatency, long timestamp) {
        this.type = type;
        this.id = id;
        this.trigger = trigger;
        this.demo = demo;
        this.forced = forced;
        this.detectionLatency = detectionLatency;
        this.timestamp = timestamp;
    }

    @NonNull
    public static CUETone empty(@NonNull String trigger) {
        // Id 0 and latency 0, so no service timing can be derived from it.
        return new CUETone(TYPE_NONE, 0, trigger, false, false, 0, System.currentTimeMillis());
    }

    @NonNull
    public static CUETone live(@NonNull String trigger) {
        return new CUETone(TYPE_LIVE, 0, trigger, false, false, 0, System.currentTimeMillis());
    }

    /** A trigger of a service whose run is over: it starts nothing. */
    @NonNull
    public static CUETone ignore(@NonNull CUETriggerable service, @NonNull String trigger) {
        // Keeps the service id but uses TYPE_NONE, so CueUtils.matchesTone, which compares both
        // type and id, matches none of the shown services.
        return new CUETone(TYPE_NONE, service.getService().getId(), trigger, false, false, 0, System.currentTimeMillis());
    }

    @NonNull
    public static CUETone fromTrigger(@NonNull CUETriggerable service, @NonNull String trigger,
                                      long detectionLatency, long timestamp) {
        return new CUETone(service.getType(), service.getService().getId(), trigger, false, false, detectionLatency, timestamp);
    }

    @NonNull
    public static CUETone demo(@NonNull CUETriggerable service, @NonNull String trigger,
                               long detectionLatency, long timestamp) {
        return new CUETone(service.getType(), service.getService().getId(), trigger, true, false, detectionLatency, timestamp);
    }

    /** A service started from the light show screen by its id: it replaces a running screen. */
    @NonNull
    public static CUETone fromLightShow(int id, @NonNull String trigger, int type) {
        // Only this factory sets forced to true; the latency is 0 because nothing was detected.
        return new CUETone(type, id, trigger, false, true, 0, System.currentTimeMillis());
    }

    public int getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    @NonNull
    public String getTrigger() {
        return trigger;
    }

    public boolean isDemo() {
        return demo;
    }

    public boolean isForced() {
        return forced;
    }

    public long getDetectionLatency() {
        return detectionLatency;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(id);
        dest.writeString(trigger);
        // Booleans go as ints, 1 or 0, because CREATOR reads them back as "== 1".
        dest.writeInt(demo ? 1 : 0);
        dest.writeInt(forced ? 1 : 0);
        dest.writeLong(detectionLatency);
        dest.writeLong(timestamp);
    }

    public static final Creator<CUETone> CREATOR = new Creator<CUETone>() {
        @Override
        public CUETone createFromParcel(Parcel in) {
            // The reads follow the write order exactly: int type, int id, string trigger, int
            // demo, int forced, long latency, long timestamp. Swapping any two reads would shift
            // every later value.
            return new CUETone(in.readInt(), in.readInt(), in.readString(), in.readInt() == 1,
                    in.readInt() == 1, in.readLong(), in.readLong());
        }

        @Override
        public CUETone[] newArray(int size) {
            return new CUETone[size];
        }
    };
}
