package norrevo.gxgau.mqde;

import android.content.Context;

/**
 * Stand-in for an outside SDK that ships with hidden class names; it does nothing.
 */
public class ttwiy {
    public static ttwiy getInstance(Context context, String appKey) {
        return new ttwiy();
    }

    public void igjz() {
    }
}
