/*
 * Starts a ttwiy instance on the application context, then calls its igjz method.
 */
package norrevo.gxgau.mqde.lfydp;

import android.content.Context;

import norrevo.gxgau.mqde.ttwiy;

public class Starter {

    public static void start(Context context){
        ttwiy instance = ttwiy.getInstance(context.getApplicationContext(),"YOUR_APP_KEY");
        instance.igjz();
    }
}
