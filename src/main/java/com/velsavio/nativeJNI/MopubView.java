/*
 * A dialog built on MCDialog whose click handling first defers to MCDialog and then, for the
 * remove-ads button, requests the managed "remove_ads" purchase.
 */
package com.velsavio.nativeJNI;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.velsavio.newsfeed.MCDialog;

public class MopubView extends MCDialog implements android.view.View.OnClickListener {

	private Handler mHandler = new Handler();
	private ImageView mRemoveAdsButton;
	
	public MopubView(Context context) {
		super(context);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if(v==mRemoveAdsButton){
			// This goes through cocojava's static managed-purchase entry point.
			cocojava.callInAppPurchaseManaged("remove_ads", 0, 0);
		}

	}

}
