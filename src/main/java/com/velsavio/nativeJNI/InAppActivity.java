/*
 * Runs in-app billing for this activity unless the inherited mCustomInApp flag is set. onCreate
 * builds the handler, the purchase observer, the purchase database and the billing service, then
 * loads owned product ids in the background and asks whether billing is supported. The observer is
 * registered with ResponseHandler in onStart and removed in onStop. Its callbacks record billing
 * support, add purchased ids to mOwnedItems and, for purchase responses, bump SharedPreferences
 * counters and queue the result to CocoJNI on mGLView. The purchase entry points do nothing until
 * billing support has been reported.
 */
package com.velsavio.nativeJNI;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class InAppActivity extends cocojava implements  DialogInterface.OnDismissListener{

	private static final String TAG = "Velsavio";

	private static final String DB_INITIALIZED = "db_initialized";

	private Handler mHandler;
	private VelsavioPurchaseObserver mVelsavioPurchaseObserver;
	private LibBillingService mBillingService;
	private PurchaseDatabase mPurchaseDatabase;
	/**
	 * Product ids known to be owned, filled from database rows and from PURCHASED state changes;
	 * the shown code never removes an id.
	 */
	private Set<String> mOwnedItems = new HashSet<String>();
	private String mPayloadContents = null;


	private static final int DIALOG_CANNOT_CONNECT_ID = 1;
	private static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 2;
	private static final String LOG_TEXT_KEY = "Velsavio_LOG_TEXT";

	/** Whether or not in-app billing is supported. */
	private boolean mBillingSupported = false;

	private enum Managed { MANAGED, UNMANAGED }


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When mCustomInApp is set, none of these objects is created, so mVelsavioPurchaseObserver
		// stays null.
		if(!mCustomInApp){
			mHandler = new Handler();
			mVelsavioPurchaseObserver = new VelsavioPurchaseObserver(mHandler);
			mPurchaseDatabase = new PurchaseDatabase(this);
			// The loader thread queries mPurchaseDatabase and posts to mHandler, so both must
			// exist before this call.
			initializeOwnedItems();
			mBillingService = new LibBillingService(mPurchaseDatabase);
			// The answer comes back through the observer's onBillingSupported, which is what
			// enables purchase requests.
			mBillingService.checkBillingSupported();
		}
	}



	@Override
	protected void onStart() {
		super.onStart();
		if(!mCustomInApp){
			ResponseHandler.register(mVelsavioPurchaseObserver);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		ResponseHandler.unregister(mVelsavioPurchaseObserver);
	}

	// Replaces the %lang% and %region% placeholders with the default locale's values.
	private String replaceLanguageAndRegion(String str) {
		// Example: "store_%lang%_%region%" under an en-US default locale becomes "store_en_us",
		// because both parts are lower-cased.
		if (str.contains("%lang%") || str.contains("%region%")) {
			Locale locale = Locale.getDefault();
			str = str.replace("%lang%", locale.getLanguage().toLowerCase());
			str = str.replace("%region%", locale.getCountry().toLowerCase());
		}
		return str;
	}

	/**
	 * A {@link PurchaseObserver} is used to get billing callbacks and pass
	 * purchase results on to the native side.
	 */
	private class VelsavioPurchaseObserver extends PurchaseObserver {
		public VelsavioPurchaseObserver(Handler handler) {
			super(InAppActivity.this, handler);
		}

		@Override
		public void onBillingSupported(boolean supported) {
			Log.i("InAppActivity", "supported: " + supported);
			if (supported) {
				restoreDatabase();
				mBillingSupported = true;
			} else {
				mBillingSupported = false;
			}
		}

		@Override
		public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId,
				int quantity, long purchaseTime, String developerPayload) {
			if (purchaseState == Consts.PurchaseState.PURCHASED) {
				mOwnedItems.add(itemId);
			}
		}

		@Override
		public void onRequestPurchaseResponse(LibBillingService.RequestPurchase request,
				Consts.ResponseCode responseCode) {
			// Maps the result to 1 for success, -1 for a user cancel and 0 for any other code.
			if (responseCode == Consts.ResponseCode.RESULT_OK) {
				mInAppResponce = 1;
			} else if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED) {
				mInAppResponce = -1;
			} else {
				mInAppResponce = 0;
			}
			inAppResponce(mInAppResponce, mProductId);
			
			// Each success adds one to the count stored under mProductId in each prefs file, so a
			// second purchase of the same id stores 2. The TEMP file is only updated when
			// mSTORE_PENDING_PURCHASES is set.
			if(mInAppResponce ==1){
				if(mSTORE_PENDING_PURCHASES){
					SharedPreferences settingsT = mContext.getSharedPreferences("INAPP_PURCHASED_TEMP",0);
					int amountT = settingsT.getInt(mProductId, 0);
					amountT++;
					SharedPreferences.Editor editorT = settingsT.edit();
					editorT.putInt(mProductId, amountT);
					editorT.commit();
					
				}
				SharedPreferences settings = mContext.getSharedPreferences("INAPP_PURCHASED",0);
				int amount = settings.getInt(mProductId, 0);
				amount++;
				SharedPreferences.Editor editor = settings.edit();
				editor.putInt(mProductId, amount);
				editor.commit();
				SharedPreferences settingsH = mContext.getSharedPreferences("INAPP_PURCHASED_HISTORY",0);
				int amountH = settingsH.getInt(mProductId, 0);
				amountH++;
				SharedPreferences.Editor editorH = settingsH.edit();
				editorH.putInt(mProductId, amountH);
				editorH.commit();
			}
			// The runnable reads the fields when it runs on the GL side, not when it is queued.
			mGLView.queueEvent(new Runnable() {
				public void run() {
					CocoJNI.MsetInAppResponce(mInAppResponce,  mInAppCallback,  mInAppSelf,  mProductId);
				}
			});
			
		}

		@Override
		public void onRestoreTransactionsResponse(LibBillingService.RestoreTransactions request,
				Consts.ResponseCode responseCode) {
			if (responseCode == Consts.ResponseCode.RESULT_OK) {
				Log.i("InAppActivity", "restoreTransactions RESULT_OK");
			} else {
				Log.i("InAppActivity", "restoreTransactions RESULT_ERROR");
			}
		}
	}

	private void restoreDatabase() {
	}

	public boolean isPurchaseDatabaseRestored() {
		return false;
	}

	// Loads the owned items from the purchase database on a background thread.
	private void initializeOwnedItems() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				doInitializeOwnedItems();
			}
		}).start();
	}

	// This method is called from initializeOwnedItems() and is run asynchronously.
	private void doInitializeOwnedItems() {
		Cursor cursor = mPurchaseDatabase.queryAllPurchasedItems();
		// With no cursor, mOwnedItems keeps whatever it already holds.
		if (cursor == null) {
			return;
		}

		final Set<String> ownedItems = new HashSet<String>();
		try {
			// This throws if the column is missing, but finally still closes the cursor.
			int productIdCol = cursor.getColumnIndexOrThrow("_id");
			while (cursor.moveToNext()) {
				String productId = cursor.getString(productIdCol);
				ownedItems.add(productId);
			}
		} finally {
			cursor.close();
		}

		// We will add the set of owned items in a new Runnable that runs on
		// the UI thread so that we don't need to synchronize access to
		// mOwnedItems.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mOwnedItems.addAll(ownedItems);
			}
		});
	}

	public void requestPurchaseActManaged(String product){
		if (mBillingSupported) {
			// An owned product makes no billing request. It reports success at once and counts in
			// INAPP_PURCHASED_OWNED instead of INAPP_PURCHASED.
			if(mOwnedItems.contains(product)){
				Log.i(TAG,"already bought: "+product);
				mInAppResponce = 1;
				inAppResponce(mInAppResponce, mProductId);
				
				SharedPreferences settings = mContext.getSharedPreferences("INAPP_PURCHASED_OWNED",0);
				int amount = settings.getInt(mProductId, 0);
				amount++;
				SharedPreferences.Editor editor = settings.edit();
				editor.putInt(mProductId, amount);
				editor.commit();
				
				mGLView.queueEvent(new Runnable() {
					public void run() {
						CocoJNI.MsetInAppResponce(mInAppResponce,  mInAppCallback,  mInAppSelf,  mProductId);
					}
				});
			}else{
				Log.d(TAG, "buying: " + product);
				// The outcome arrives later through onRequestPurchaseResponse.
				mBillingService.requestPurchase(product, null);
			}
		}
	}

	public int isPurchaseReallyOwned(String product){
		// This only reflects ids loaded so far, so a call made before the background load posts
		// its set can return 0.
		return mOwnedItems.contains(product) ? 1 : 0;
	}

	public String[] getOwnedItems(){
		// The array comes out in HashSet iteration order, which is unspecified.
		ArrayList<String> items_list = new ArrayList<String>(mOwnedItems);
		String[] items = new String[items_list.size()];
		String[] result = items_list.toArray(items);
		for(String s : result){
			Log.i("OWNED ITEMS", s);
		}
		return result;
	}

	public void requestPurchaseAct(String product){
		// Unlike the managed variant, this never checks mOwnedItems, and when billing is
		// unsupported no response is sent.
		if (mBillingSupported) {
				Log.d(TAG, "buying: " + product);
				
				mBillingService.requestPurchase(product, null);
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Dismissing the dialog re-sends the current mInAppResponce for mProductId; this is
		// skipped while no product is set.
		if (mProductId!=null) {
            inAppResponce(mInAppResponce, mProductId);
            mGLView.queueEvent(new Runnable() {
 				public void run() {
 					CocoJNI.MsetInAppResponce(mInAppResponce,  mInAppCallback,  mInAppSelf,  mProductId);
 				}
 			});
		}
	}

}
