/*
 * Turns one JSON trigger message from the engine into an immutable value object. The static parse
 * method reads each field with org.json and feeds it into the private Builder, which maps the mode
 * string to an int constant and converts the nested numeric arrays into double arrays. build then
 * passes the builder to the private constructor together with the original text and the
 * milliseconds spent parsing. Getters hand out copies of the arrays, the payload is exposed as a
 * sorted string map, and toShortString and toString render multi-line descriptions.
 */
package com.selrodor.engine;

import android.annotation.SuppressLint;
import android.util.Log;

import androidx.annotation.IntDef;
import androidx.annotation.IntRange;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A trigger detected by the engine, parsed from its JSON message.
 */
@Keep
@SuppressWarnings({"WeakerAccess", "unused"})
public final class CUETrigger {

    // Allowed values for getMode; MODE_UNKNOWN is not listed here, yet getMode returns it when
    // setMode met an unrecognized mode string.
    @Keep
    @IntDef({MODE_TRIGGER, MODE_MULTI_TRIGGER, MODE_LIVE, MODE_LL, MODE_DATA})
    @Retention(RetentionPolicy.SOURCE)
    public @interface CUETriggerMode {}

    // The Builder starts with this value and keeps it when the message mode matches none of the
    // known names, so parsing still succeeds.
    @Keep
    public static final int MODE_UNKNOWN = -1;

    @Keep
    public static final int MODE_TRIGGER = 0;

    @Keep
    public static final int MODE_MULTI_TRIGGER = 1;

    @Keep
    public static final int MODE_LIVE = 2;

    @Keep
    public static final int MODE_LL = 3;

    @Keep
    public static final int MODE_DATA = 4;

    // Message format version; it defaults to 1 when absent, and only generation 1 has its raw
    // arrays read.
    private final int generation;
    private final int mode;
    // Milliseconds: the message's latency_ms (0 when absent) plus the local parse time.
    private final long latency;
    private final String rawIndices;
    // Null unless the message is generation 1 and contains raw-calib.
    @Nullable
    private final double[] rawCalibrations;
    // Possibly jagged matrix from raw-trigger, one row per inner JSON array; null under the same
    // conditions as rawCalibrations.
    @Nullable
    private final double[][] rawTrigger;

    private final long triggerAsNumber;
    private final String winnerIndices;

    private final String message;
    // noise and power hold NaN when the message lacks them, since optDouble falls back to NaN.
    private final double noise;
    private final double power;

    // Payload object as received, or null when the message has no object under payload.
    private final JSONObject payload;

    @NonNull
    private final String rawJson;

    // Parses rawJson into a trigger. Only mode is required; other fields take org.json defaults
    // (empty string, 0 or NaN). Any JSONException, from malformed text, a missing mode or a
    // non-numeric element in the raw arrays, is rethrown as IllegalArgumentException, so callers
    // need to catch only that.
    @Keep
    public static CUETrigger parse(@NonNull final String rawJson) {
        try{
            // Timing starts before the JSON text is parsed, so the measured duration covers
            // tokenizing as well as building.
            final long parseStart = System.currentTimeMillis();
            final JSONObject json = new JSONObject(rawJson);
            final Builder builder = new Builder();

            final int generation = json.optInt("generation", 1);

            builder
                    .setGeneration(generation)
                    .setMode(json.getString("mode"))
                    .setRawIndices(json.optString("raw-indices"))
                    .setLatency(json.optLong("latency_ms"))
                    .setPower(json.optDouble("power"))
                    .setNoise(json.optDouble("noise"))
                    .setWinnerIndices(json.optString("winner-indices"))
                    .setTriggerAsNumber(json.optLong("trigger-as-number"))
                    .setMessage(json.optString("message"))
            ;

            // Only generation 1 messages have their raw arrays read; for any other generation the
            // null calls leave both fields null, because both setters return early on null.
            if(generation == 1){
                builder.setRawCalibrations(json.optJSONArray("raw-calib"));
                builder.setRawTrigger(json.optJSONArray("raw-trigger"));
            }else{
                builder.setRawCalibrations(null);
                builder.setRawTrigger(null);
            }

            builder.setPayload(json.optJSONObject("payload"));

            // Example: a latency_ms of 40 and 3 ms spent here give a getLatency() of 43.
            return builder.build(rawJson, System.currentTimeMillis()-parseStart);
        }catch (JSONException e){
            throw new IllegalArgumentException("Input JSON is not a trigger");
        }
    }

    private CUETrigger(@NonNull final Builder builder, @NonNull final String rawJson, @IntRange(from = 0) final long parseMs){
        this.generation = builder.generation;
        this.mode = builder.mode;
        this.rawIndices = builder.rawIndices;
        this.latency = builder.latency+parseMs;
        this.noise = builder.noise;
        this.power = builder.power;
        this.rawCalibrations = builder.rawCalibrations;
        this.rawTrigger = builder.rawTrigger;
        this.winnerIndices = builder.winnerIndices;
        this.triggerAsNumber = builder.triggerAsNumber;
        this.message = builder.message;
        this.payload = builder.payload;
        this.rawJson = rawJson;
    }

    // Returns one of the MODE_ constants, including MODE_UNKNOWN (-1) for an unrecognized mode
    // string.
    @Keep
    @CUETriggerMode
    public int getMode() {
        return mode;
    }

    /**
     * The String name of the current mode
     *
     * @return "trigger" | "multi_trigger" | "live" | "ll" | "data" | "unknown"
     */
    @Keep
    @NonNull
    public String getModeName(){
        // Covers all six constants; the exception below is reached only for a value that setMode
        // never assigns.
        switch (mode){
            case MODE_DATA: return "data";
            case MODE_TRIGGER: return "trigger";
            case MODE_MULTI_TRIGGER: return "multi_trigger";
            case MODE_LIVE: return "live";
            case MODE_LL: return "ll";
            case MODE_UNKNOWN: return "unknown";
        }
        throw new IllegalStateException("Unknown mode "+mode);
    }

    /**
     * The latency is expressed in milliseconds.
     * It is the "latency_ms" value of the message plus the time spent parsing it.
     *
     * @return the latency in milliseconds
     */
    @Keep
    public float getLatency() {
        return latency;
    }

    /**
     * @return the raw "winner-indices" field of the trigger message
     */
    @Keep
    public String getWinnerIndices() {
        return winnerIndices;
    }

    /**
     * The String message encoded in the trigger.
     *
     * @return the "message" field, or an empty string if missing
     */
    @Keep
    public String getMessage() {
        return message;
    }

    /**
     * @return the "noise" field of the trigger message
     */
    @Keep
    public double getNoise() {
        return noise;
    }

    /**
     * @return the "power" field of the trigger message
     */
    @Keep
    public double getPower() {
        return power;
    }

    /**
     * @return the raw "raw-indices" field of the trigger message
     */
    @Keep
    public String getRawIndices() {
        return rawIndices;
    }

    /**
     * Prefer the use of {@link #getNoise} or {@link #getPower}
     *
     * @return A copy of the array containing the calibration data
     */
    @Keep
    @Nullable
    public double[] getRawCalibrations() {
        // Copied so callers cannot alter the calibration values stored in this trigger.
        if(this.rawCalibrations != null)
            return Arrays.copyOf(this.rawCalibrations, this.rawCalibrations.length);
        else return null;
    }

    /**
     * The raw array of all the frequency components of the trigger.
     *
     * @return A new instance of the raw trigger
     */
    @Keep
    @Nullable
    public double[][] getRawTrigger() {
        if(this.rawTrigger == null)
            return null;

        // Each row is copied separately; copying only the outer array would still share the inner
        // rows with this object.
        final int len = this.rawTrigger.length;
        final double[][] copy = new double[len][];

        for(int i = 0; i < len; ++i)
            copy[i] = Arrays.copyOf(this.rawTrigger[i], this.rawTrigger[i].length);

        return copy;
    }

    /**
     * Get the full raw message received.
     *
     * @return The String representation of the received JSON message
     */
    @Keep
    @NonNull
    public String getRawJson(){
        return rawJson;
    }

    /**
     * Do not use
     *
     * @return the raw "trigger-as-number" field in the JSON trigger message
     */
    @Keep
    public long getTriggerAsNumber() {
        return triggerAsNumber;
    }

    /**
     * Returns the JSON object contained under the "payload" key as a map.
     * Complex objects are converted to their String representation.
     *
     * @return A map of the payloads pairs, non null
     */
    @Keep
    @Nullable
    public Map<String, String> getPayload() {
        // TreeMap orders entries by key, and an absent payload yields an empty map rather than
        // null.
        final TreeMap<String, String> map = new TreeMap<>();

        if (payload != null) {
            Iterator<String> keys = payload.keys();
            while(keys.hasNext()){
                String nextKey = keys.next();
                // optString turns nested objects and arrays into their JSON text, so every value
                // fits the String map.
                map.put(nextKey, payload.optString(nextKey));
            }
        }

        return map;
    }

    /**
     * Gets the current trigger properties in a concise manner (mode, latency and message, if any) [As still a multi-line String]
     *
     * @return a concise description.
     */
    @SuppressLint("DefaultLocale")
    @Keep
    public String toShortString() {
        // Lists only generation, mode, raw indices, message and latency; toString adds the
        // remaining fields.
        String s = "";

        s += "CUETrigger {";
        s += "\n  generation=" + generation;
        s += "\n  mode=\"" + getModeName() + "\" [" + mode + "]";
        s += "\n  rawIndices=\"" + rawIndices + "\"";
        if (message != null) {
            s += "\n  message=\"" + message + "\"";
        }
        s += "\n  latency=" + latency;
        s += "\n}";

        return s;
    }

    @Override
    @SuppressLint("DefaultLocale")
    public String toString() {
        String s = "";

        s += "CUETrigger {";
        s += "\n  generation=" + generation;
        s += "\n  mode=\"" + getModeName() + "\" ["+mode+"]";
        s += "\n  rawIndices=\"" + rawIndices + "\"";
        s += "\n  winnerIndices=\"" + winnerIndices + "\"";
        s += "\n  triggerAsNumber=" + triggerAsNumber;
        s += "\n  message=\"" + message + "\"";
        s += "\n  latency=" + latency;
        // Two-decimal formatting; a NaN left by a missing field prints as NaN.
        s += "\n  noise=" + String.format("%.2f", noise);
        s += "\n  power=" + String.format("%.2f", power);

        // Raw arrays appear only for generation 1 messages that contained them.
        if (rawCalibrations != null) {
            s += "\n  rawCalibrations=" + Arrays.toString(rawCalibrations);
        }

        if (rawTrigger != null) {
            s += "\n  rawTrigger=" + Arrays.deepToString(rawTrigger);
        }

        if (payload != null) {
            s += "\n  payload=" + payload.toString();
        } else {
            s += "\n  payload=(null)";
        }

        s += "\n}";
        return s;
    }

    // Mutable staging area filled by parse. Every setter returns this so calls chain, and build
    // hands the builder to the private constructor, which reads its fields once.
    private static class Builder {
        /**
         * Defaults used when parse does not override them: generation 1 and MODE_UNKNOWN.
         */
        private int generation = 1;
        private int mode = MODE_UNKNOWN;
        private long latency;
        private String rawIndices;
        @Nullable
        private double[] rawCalibrations;
        @Nullable
        private double[][] rawTrigger;

        private long triggerAsNumber;
        private String winnerIndices;

        private String message;
        private double noise;
        private double power;

        private JSONObject payload;

        Builder() {
        }

        Builder setGeneration(int generation){
            this.generation = generation;
            return this;
        }

        Builder setMode(@NonNull final String mode) {
            // Matching ignores case, and "hr" is accepted as another name for MODE_TRIGGER; for
            // example "LIVE" gives MODE_LIVE (2).
            if (mode.equalsIgnoreCase("trigger") || mode.equalsIgnoreCase("hr")) {
                this.mode = MODE_TRIGGER;
            } else if (mode.equalsIgnoreCase("multi_trigger")) {
                this.mode = MODE_MULTI_TRIGGER;
            } else if (mode.equalsIgnoreCase("live")) {
                this.mode = MODE_LIVE;
            } else if (mode.equalsIgnoreCase("ll")) {
                this.mode = MODE_LL;
            } else if (mode.equalsIgnoreCase("data")) {
                this.mode = MODE_DATA;
            } else {
                // Unrecognized names are logged and kept as MODE_UNKNOWN instead of failing the
                // parse.
                this.mode = MODE_UNKNOWN;
                Log.e("CUEEngine", "\ud83d\udeab Trigger mode \"" + mode + "\" of unrecognized type");
            }
            return this;
        }

        Builder setRawIndices(final String rawIndices) {
            this.rawIndices = rawIndices;
            return this;
        }

        Builder setLatency(final long latency) {
            this.latency = latency;
            return this;
        }

        Builder setNoise(final double noise) {
            this.noise = noise;
            return this;
        }

        Builder setPower(final double power) {
            this.power = power;
            return this;
        }

        Builder setRawCalibrations(@Nullable final JSONArray rawCalibrations) throws JSONException {
            // A null array leaves the field untouched, which parse relies on for other generations
            // and for absent keys.
            if(rawCalibrations == null)
                return this;

            final int len = rawCalibrations.length();
            this.rawCalibrations = new double[len];
            for(int i = 0; i < len; ++i)
                this.rawCalibrations[i] = rawCalibrations.getDouble(i);

            return this;
        }

        Builder setRawTrigger(@Nullable final JSONArray rawTrigger) throws JSONException {
            if(rawTrigger == null)
                return this;

            final int lenA = rawTrigger.length();
            this.rawTrigger = new double[lenA][];
            for(int i = 0; i < lenA; ++i){
                // Each element must itself be an array of numbers; rows may differ in length, so
                // [[1,2],[3]] gives rows of length 2 and 1.
                final JSONArray subrawTrigger = rawTrigger.getJSONArray(i);
                final int lenB = subrawTrigger.length();

                this.rawTrigger[i] = new double[lenB];
                for(int j = 0; j < lenB; ++j)
                    this.rawTrigger[i][j] = subrawTrigger.getDouble(j);
            }

            return this;
        }

        Builder setTriggerAsNumber(final long triggerAsNumber){
            this.triggerAsNumber = triggerAsNumber;
            return this;
        }

        Builder setWinnerIndices(final String winnerIndices) {
            this.winnerIndices = winnerIndices;
            return this;
        }

        Builder setMessage(final String message) {
            this.message = message;
            return this;
        }

        Builder setPayload(final JSONObject payload) {
            this.payload = payload;
            return this;
        }

        /**
         * parseMs is added to the message latency in the constructor.
         */
        public CUETrigger build(@NonNull final String rawJson, @IntRange(from = 0) final long parseMs){
            return new CUETrigger(this, rawJson, parseMs);
        }
    }
}
