package cn.egame.terminal.paysdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

/**
 * Stand-in for China Telecom's payment SDK, a billing service that is not rebuilt here.
 * A payment is answered later on the main thread with payCancel, unless a test has called
 * setPaid(true): then with paySuccess.
 */
public class EgamePay {
    private static boolean paid;

    /** For tests only: whether the next payments are paid. */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    public static void init(Activity activity) {
    }

    /**
     * Never calls payFailed, which the SDK calls when a payment fails.
     */
    public static void pay(Context context, final Map<String, String> params, final EgamePayListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (paid) {
                    listener.paySuccess(params);
                } else {
                    listener.payCancel(params);
                }
            }
        });
    }
}
