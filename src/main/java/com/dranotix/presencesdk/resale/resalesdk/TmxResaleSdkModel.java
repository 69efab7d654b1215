package com.dranotix.presencesdk.resale.resalesdk;

import com.dranotix.presencesdk.base.Reader;
import com.dranotix.presencesdk.localization.LocalizationMap;
import com.dranotix.presencesdk.login.ConfigManager;
import com.dranotix.presencesdk.login.TMLoginApi;
import com.dranotix.presencesdk.login.TokenManager;

public class TmxResaleSdkModel {

    private LocalizationMap mLocalizationMap;
    private ConfigManager mConfigManager;
    private Reader<String, Integer> mStringReader;
    private final String mOrderId;
    private TokenManager mTokenManager;

    /**
     * @param localizationMap MAP related to localization where key is localized string identifier and
     *                        value is localized string
     * @param configManager   Manages config files
     * @param stringReader    Common method to read string files
     * @param orderId         Order the resale flow is opened for
     * @param tokenManager    Supplies the access token
     */
    public TmxResaleSdkModel(LocalizationMap localizationMap,
                             ConfigManager configManager,
                             Reader<String, Integer> stringReader,
                             String orderId,
                             TokenManager tokenManager) {
        mLocalizationMap = localizationMap;
        mConfigManager = configManager;
        mStringReader = stringReader;
        mOrderId = orderId;
        mTokenManager = tokenManager;
    }

    public String getOrderId() {
        return mOrderId;
    }


    public String getAccessToken() {
        return mTokenManager.getAccessToken(TMLoginApi.BackendName.HOST);
    }
}
