/*
 * Two enums carry a store purchase's outcome: ResponseCode answers a request and PurchaseState
 * gives the item's resulting state; LibBillingService produces them and ResponseHandler passes
 * them on.
 */
package com.velsavio.nativeJNI;

/**
 * The store billing's answers, shared by the billing service, its response handler and the
 * purchase observers.
 */
public class Consts {

	/** A purchase request's answer from the store. */
	public enum ResponseCode {
		RESULT_OK, RESULT_USER_CANCELED, RESULT_SERVICE_UNAVAILABLE, RESULT_BILLING_UNAVAILABLE,
		RESULT_ITEM_UNAVAILABLE, RESULT_DEVELOPER_ERROR, RESULT_ERROR
	}

	/** An item's state as the store reports it. */
	public enum PurchaseState {
		PURCHASED, CANCELED, REFUNDED
	}
}
