package com.brivaza.qrcode.base;

import android.app.Application;
import android.content.Context;

import com.qq.e.comm.managers.GDTAdSdk;

import org.litepal.LitePal;

import java.util.HashMap;
import java.util.Map;

/**
 * Application: the app-wide context and an in-process store that hands objects between screens.
 */
public class BaseApplication extends Application {

    public static BaseApplication application;
    public static Context applicationContext;
    /**
     * Objects handed between screens; putData and getData work on this same map.
     */
    public static Map<String, Object> GLOBAL_CACHE = new HashMap<>();

    private static final String GDT_APP_ID = "YOUR_GDT_APP_ID";

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        applicationContext = getApplicationContext();
        LitePal.initialize(this);
    }

    /**
     * Initialises the ad SDK; called only after the user has accepted the guide.
     */
    public void initSDK() {
        GDTAdSdk.init(this, GDT_APP_ID);
    }

    public static void putData(String key, Object value) {
        GLOBAL_CACHE.put(key, value);
    }

    public static Object getData(String key) {
        return GLOBAL_CACHE.get(key);
    }
}
