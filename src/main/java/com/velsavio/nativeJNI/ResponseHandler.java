/*
 * Keeps one static observer slot; every method is synchronized on the class, so registering,
 * unregistering and delivering never interleave. Each response method forwards to the observer's
 * post method, which queues the callback on the observer's own handler.
 */
package com.velsavio.nativeJNI;

/**
 * Hands the billing service's answers to the registered purchase observer. Answers that come
 * while none is registered are dropped.
 */
public class ResponseHandler {
	private static PurchaseObserver sPurchaseObserver;

	public static synchronized void register(PurchaseObserver observer) {
		// A new registration replaces any earlier observer; only one receives answers at a time.
		sPurchaseObserver = observer;
	}

	public static synchronized void unregister(PurchaseObserver observer) {
		// Only the observer currently held is cleared, so a late unregister from an old observer
		// leaves a newer one registered.
		if (sPurchaseObserver == observer) {
			sPurchaseObserver = null;
		}
	}

	public static synchronized void checkBillingSupportedResponse(boolean supported) {
		if (sPurchaseObserver != null) {
			sPurchaseObserver.postBillingSupported(supported);
		}
	}

	public static synchronized void responseCodeReceived(LibBillingService.RequestPurchase request,
			Consts.ResponseCode responseCode) {
		if (sPurchaseObserver != null) {
			sPurchaseObserver.postRequestPurchaseResponse(request, responseCode);
		}
	}

	public static synchronized void purchaseResponse(Consts.PurchaseState purchaseState, String itemId,
			int quantity, long purchaseTime, String developerPayload) {
		if (sPurchaseObserver != null) {
			sPurchaseObserver.postPurchaseStateChange(purchaseState, itemId, quantity, purchaseTime,
					developerPayload);
		}
	}
}
