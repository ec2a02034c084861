package cn.cmgame.billing.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for China Mobile's game billing SDK, a billing service that is not rebuilt here.
 * A payment is answered later on the main thread, unpaid (result 2) unless a test has called
 * setPaid(true) (result 1).
 */
public class GameInterface {
    private static boolean paid;

    public interface IPayCallback {
        void onResult(int resultCode, String billingIndex, Object arg);
    }

    public interface GameExitCallback {
        void onConfirmExit();

        void onCancelExit();
    }

    /** For tests only: whether the next payments are paid. */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    /**
     * Does nothing in this stub, whereas the SDK's initializeApp sets up billing for the activity.
     */
    public static void initializeApp(Activity activity) {
    }

    /** The SDK's own music setting, which is on. */
    public static boolean isMusicEnabled() {
        return true;
    }

    /**
     * Answers with no payment screen or SMS and ignores smsFlag, alertFlag and cpParam, unlike the
     * SDK.
     */
    public static void doBilling(Context context, boolean smsFlag, boolean alertFlag, final String billingIndex,
            String cpParam, final IPayCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                callback.onResult(paid ? 1 : 2, billingIndex, null);
            }
        });
    }

    /** Asks the player to confirm leaving the game. */
    public static void exit(Context context, final GameExitCallback callback) {
        new AlertDialog.Builder(context).setTitle("退出游戏？")
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onConfirmExit();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onCancelExit();
                    }
                }).show();
    }
}
