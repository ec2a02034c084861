/*
 * Sends billing requests to MarketBillingService by posting them to the main looper, so each call
 * returns at once and the store is asked later. A paid purchase is first recorded in the
 * PurchaseDatabase, then reported as PURCHASED, and finally every request is answered with a
 * response code, all through ResponseHandler's static methods.
 */
package com.velsavio.nativeJNI;

import android.os.Handler;
import android.os.Looper;

import com.android.vending.billing.MarketBillingService;

/**
 * Client of the store's billing service. Its answers come back later on the main thread and go
 * to the registered observer through ResponseHandler.
 */
public class LibBillingService {
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final PurchaseDatabase mPurchaseDatabase;

	/** A purchase request sent to the store. */
	public class RequestPurchase {
	}

	/** A request to restore the transactions the store knows of. */
	public class RestoreTransactions {
	}

	public LibBillingService(PurchaseDatabase purchaseDatabase) {
		mPurchaseDatabase = purchaseDatabase;
	}

	public void checkBillingSupported() {
		mHandler.post(new Runnable() {
			public void run() {
				ResponseHandler.checkBillingSupportedResponse(MarketBillingService.checkBillingSupported());
			}
		});
	}

	public boolean requestPurchase(final String productId, final String developerPayload) {
		final RequestPurchase request = new RequestPurchase();
		mHandler.post(new Runnable() {
			public void run() {
				boolean paid = MarketBillingService.requestPurchase(productId);
				if (paid) {
					// Recorded before the observer is told, so the row already exists when
					// onPurchaseStateChange runs.
					mPurchaseDatabase.insertPurchasedItem(productId);
					ResponseHandler.purchaseResponse(Consts.PurchaseState.PURCHASED, productId, 1,
							System.currentTimeMillis(), developerPayload);
				}
				// Sent for every request; an unpaid one gets RESULT_USER_CANCELED and no
				// purchase-state report.
				ResponseHandler.responseCodeReceived(request, paid ? Consts.ResponseCode.RESULT_OK
						: Consts.ResponseCode.RESULT_USER_CANCELED);
			}
		});
		// Always true: it says only that the request was queued, not that it was paid.
		return true;
	}
}
