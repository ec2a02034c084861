/*
 * Activity that sets a GLSurfaceView rendered by CocoRenderer as its content, keeps a static
 * reference to the latest instance for the static purchase entry point, and stores settings in the
 * default shared preferences. A purchase call first records the product, callback and self values
 * and whether it removes ads, then calls a request hook that is empty here. The result comes back
 * through inAppResponce, which turns a paid remove-ads purchase into a persisted ads-off flag. The
 * remaining methods are empty or null-returning hooks for subclasses.
 */
package com.velsavio.nativeJNI;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.preference.PreferenceManager;

/**
 * The activity the engine's Java side runs in: it holds the engine's GL view and the state of
 * the current purchase, and declares the hooks the game's activity fills in.
 */
public class cocojava extends Activity {

	/**
	 * Set in onCreate and used by callInAppPurchaseManaged, so that static call needs an instance
	 * that has already been created.
	 */
	private static cocojava me;

	protected GLSurfaceView mGLView;
	protected Context mContext;

	protected boolean mCustomInApp;
	protected boolean mSTORE_PENDING_PURCHASES;
	protected int mInAppResponce;
	protected String mProductId;
	protected int mInAppCallback;
	protected int mInAppSelf;
	// Whether the purchase under way removes the ads once paid.
	private boolean mRemoveAdsPurchase;

	protected boolean mUSE_ADS;
	protected boolean mUSE_ADS_BIG;
	protected boolean mUSE_ADS_INTERSTITIAL_BANNER;
	protected boolean mUSE_ADS_INTERSTITIAL_FULLSCREEN;
	protected boolean mUSE_ADS_VERTICAL;
	protected int mLastBigAdType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		me = this;
		mGLView = new GLSurfaceView(this);
		mGLView.setRenderer(new CocoRenderer());
		setContentView(mGLView);
	}

	private SharedPreferences preferences() {
		return PreferenceManager.getDefaultSharedPreferences(mContext);
	}

	public String SharedPreferences_getString(String key) {
		// A missing key reads as the empty string rather than null.
		return preferences().getString(key, "");
	}

	public void SharedPreferences_setString(String key, String value) {
		// commit writes synchronously, so the value is stored by the time this returns.
		preferences().edit().putString(key, value).commit();
	}

	public String getAppVersionNumber() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// If the package can't be found the version is the empty string instead of an
			// exception.
			return "";
		}
	}

	public int getAdsDisabled() {
		// Reads 0 until permanentlyRemoveAds stores 1.
		return preferences().getInt("ADS_DISABLED", 0);
	}

	public void permanentlyRemoveAds() {
		// The stored flag lasts across launches, while the field resets below turn ads off only
		// for this instance.
		preferences().edit().putInt("ADS_DISABLED", 1).commit();
		mUSE_ADS = false;
		mUSE_ADS_BIG = false;
		mUSE_ADS_INTERSTITIAL_BANNER = false;
		mUSE_ADS_INTERSTITIAL_FULLSCREEN = false;
		mUSE_ADS_VERTICAL = false;
	}

	public void inAppResponce(int result, String productId) {
		// Only result 1 for a purchase marked as removing ads acts; any other result or product
		// changes nothing.
		if (result == 1 && mRemoveAdsPurchase) {
			permanentlyRemoveAds();
		}
	}

	private void keepPurchase(String product, int callback, int self, boolean removeAds) {
		mProductId = product;
		mInAppCallback = callback;
		mInAppSelf = self;
		mRemoveAdsPurchase = removeAds;
	}

	public static void callInAppPurchaseManaged(String product, int callback, int self) {
		// On this path only the product id remove_ads counts as ad removal; the RemoveAds variants
		// below always mark it.
		me.keepPurchase(product, callback, self, "remove_ads".equals(product));
		me.requestPurchaseActManaged(product);
	}

	protected void callInAppPurchaseRemoveAdsManaged(String product, int callback, int self) {
		keepPurchase(product, callback, self, true);
		requestPurchaseActManaged(product);
	}

	/**
	 * Same as the managed variant, but the request goes through requestPurchaseAct.
	 */
	protected void callInAppPurchaseRemoveAds(String product, int callback, int self) {
		keepPurchase(product, callback, self, true);
		requestPurchaseAct(product);
	}

	public void requestPurchaseActManaged(String product) {
	}

	public void requestPurchaseAct(String product) {
	}

	protected String getFullVersionGameImageId() {
		return null;
	}

	protected void showChartboostInterstitialAd() {
	}

	protected void callGetJar(String itemID, boolean managed, int price, String title, int callback, int self,
			int showDialog) {
	}

	protected int getJarRecommendedPrice(int price) {
		// Returns the price unchanged unless a subclass overrides it.
		return price;
	}

	protected String getAnalyticsID() {
		return null;
	}

	protected String getMoPubGameplayBannerId() {
		return null;
	}

	protected String getMoPubMenuBannerId() {
		return null;
	}

	protected String getMoPubBannerId() {
		return null;
	}

	protected String getMoPubInterstitialId() {
		return null;
	}

	protected String getAppId() {
		return null;
	}

	protected String getSecretKey() {
		return null;
	}

	protected String getFullAppURI() {
		return null;
	}

	protected void showVelsavioViewInternal() {
	}

	protected void showUpSellDialogInternal() {
	}

	protected void callRemoveAds() {
	}
}
