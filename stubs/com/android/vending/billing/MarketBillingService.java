package com.android.vending.billing;

/**
 * Stand-in for the app store's in-app billing service, a host that is not rebuilt here. It
 * supports billing and answers every purchase unpaid (the user canceled), unless a test has
 * called setPaid(true): then each purchase is paid and the item reported purchased.
 */
public class MarketBillingService {
    private static boolean paid;

    /** For tests only: whether the next purchases are paid. */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    public static boolean checkBillingSupported() {
        return true;
    }

    /** Returns true when the purchase of productId was paid. */
    public static boolean requestPurchase(String productId) {
        return paid;
    }
}
