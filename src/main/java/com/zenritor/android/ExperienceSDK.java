package com.zenritor.android;

import com.zenritor.android.api.ExpApiClient;
import com.zenritor.android.model.ExpappConfig;
import com.zenritor.android.model.FanDetails;

/**
 * The Experience SDK's shared state: its configuration, the API client made from it and the fan's details.
 * A caller configures it with {@code ExperienceSDK.sharedExperienceSDK().setExpappConfig(config)}.
 */
public class ExperienceSDK {

    private static final String SDK_VERSION = "1.0";

    private static final ExperienceSDK sharedInstance = new ExperienceSDK();

    private static FanDetails fanDetails;

    private ExpappConfig expappConfig;
    private ExpApiClient expApiClient;

    public static ExperienceSDK sharedExperienceSDK() {
        return sharedInstance;
    }

    public ExpappConfig getExpappConfig() {
        return expappConfig;
    }

    public void setExpappConfig(ExpappConfig expappConfig) {
        this.expappConfig = expappConfig;
        this.expApiClient = expappConfig == null ? null : new ExpApiClient(expappConfig.getBaseUrl());
    }

    /** The API client, null while the SDK is not configured. */
    public static ExpApiClient getExpApiClient() {
        return sharedInstance.expApiClient;
    }

    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    public static String getSsoSigningKey() {
        return sharedInstance.expappConfig == null ? null : sharedInstance.expappConfig.getSsoSigningKey();
    }

    public static FanDetails getFanDetails() {
        return fanDetails;
    }

    public static void setFanDetails(FanDetails details) {
        fanDetails = details;
    }
}
