package norrevo.gxgau.mqde;

import android.content.Context;

/**
 * Stand-in for an outside SDK that ships with hidden class names; it does nothing.
 */
public class jhzu {
    public static void s(Context context) {
    }
}
