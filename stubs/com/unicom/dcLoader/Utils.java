package com.unicom.dcLoader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for China Unicom's payment SDK, a billing service that is not rebuilt here.
 * A payment is answered later on the main thread with the failure flag 2, unless a test has
 * called setPaid(true): then with the success flag 9.
 */
public class Utils {
    private static final Utils instance = new Utils();
    private static boolean paid;

    public interface UnipayPayResultListener {
        void PayResult(String paycode, int flag, String statusMsg);
    }

    /** For tests only: whether the next payments are paid. */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    public static Utils getInstances() {
        return instance;
    }

    /**
     * Empty in this stub, whereas the SDK's initSDK sets the SDK up for the game.
     */
    public void initSDK(Context context, int gameStyle) {
    }

    public void pay(Context context, final String paycode, final UnipayPayResultListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.PayResult(paycode, paid ? 9 : 2, paid ? "" : "unpaid");
            }
        });
    }
}
