/*
 * Loads the native library at startup and passes the application to jhzu.s as soon as the base
 * context is attached, which happens before onCreate.
 */
package com.velsavio.angerofstick2;

import android.app.Application;
import android.content.Context;

import norrevo.gxgau.mqde.jhzu;

public class CmgameApplication extends Application {
    
    @Override
    public void onCreate() {
        System.loadLibrary("megjb");
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        jhzu.s(this);
    }

}
