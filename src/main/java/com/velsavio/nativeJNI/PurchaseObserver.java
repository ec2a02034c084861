/*
 * Abstract receiver of billing results: ResponseHandler calls the package-private post methods
 * from whatever thread it runs on, and each post wraps the matching abstract callback in a
 * Runnable on the handler given at construction. Subclasses therefore get their callbacks on that
 * handler's thread, in the order they were posted, never on the caller's stack.
 */
package com.velsavio.nativeJNI;

import android.app.Activity;
import android.os.Handler;

/**
 * Receives the billing service's answers through ResponseHandler and delivers them on its
 * handler's thread.
 */
public abstract class PurchaseObserver {
	private final Handler mHandler;

	public PurchaseObserver(Activity activity, Handler handler) {
		mHandler = handler;
	}

	public abstract void onBillingSupported(boolean supported);

	public abstract void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId,
			int quantity, long purchaseTime, String developerPayload);

	public abstract void onRequestPurchaseResponse(LibBillingService.RequestPurchase request,
			Consts.ResponseCode responseCode);

	public abstract void onRestoreTransactionsResponse(LibBillingService.RestoreTransactions request,
			Consts.ResponseCode responseCode);

	/**
	 * Package-private, so only classes of this package, such as ResponseHandler, can feed the
	 * observer.
	 */
	void postBillingSupported(final boolean supported) {
		mHandler.post(new Runnable() {
			public void run() {
				onBillingSupported(supported);
			}
		});
	}

	/**
	 * The arguments are final so the Runnable can carry them unchanged to the later callback.
	 */
	void postPurchaseStateChange(final Consts.PurchaseState purchaseState, final String itemId,
			final int quantity, final long purchaseTime, final String developerPayload) {
		mHandler.post(new Runnable() {
			public void run() {
				onPurchaseStateChange(purchaseState, itemId, quantity, purchaseTime, developerPayload);
			}
		});
	}

	void postRequestPurchaseResponse(final LibBillingService.RequestPurchase request,
			final Consts.ResponseCode responseCode) {
		mHandler.post(new Runnable() {
			public void run() {
				onRequestPurchaseResponse(request, responseCode);
			}
		});
	}
}
