/*
 * A lazily created singleton holds one string; getSdkBaseApi returns null until setSdkBaseApi
 * runs, and a later set replaces the earlier value.
 */
package com.sydelix.lcm.base.utils;

/**
 * The base URL of the customer-service server, set by the game, for example
 * "http://127.0.0.1:8080". Paths such as "/cs/ask" are appended to it.
 */
public class LCMBaseApi {
    private static LCMBaseApi instance;
    private String sdkBaseApi;

    private LCMBaseApi() {
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized LCMBaseApi getInstance() {
        if (instance == null) {
            instance = new LCMBaseApi();
        }
        return instance;
    }

    public String getSdkBaseApi() {
        return sdkBaseApi;
    }

    public void setSdkBaseApi(String sdkBaseApi) {
        this.sdkBaseApi = sdkBaseApi;
    }
}
