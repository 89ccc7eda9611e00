package com.example.alexa.ole;

import android.app.Application;
import android.content.Context;

import cn.finalteam.galleryfinal.GalleryFinal;

/**
 * The application: keeps its context for static helpers and the delivery-range result of the
 * home's postcode check.
 */
public class App extends Application {

    private static Context context;
    private static boolean ifInRange = false;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        GalleryFinal.init(this);
    }

    public static Context getContext() {
        return context;
    }

    public static void setIfInRange(boolean inRange) {
        ifInRange = inRange;
    }
}
