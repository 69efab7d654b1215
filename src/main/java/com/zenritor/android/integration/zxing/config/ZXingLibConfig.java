package com.zenritor.android.integration.zxing.config;

/** How a barcode scan runs. */
public class ZXingLibConfig {

    public boolean useFrontLight;
    public boolean vibrateOnDecoded;
}
