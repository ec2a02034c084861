/*
 * A result receiver created without a handler, keeping the given context; it ignores every result
 * it receives.
 */
package com.velsavio.angerofstick2;

import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;

public class RewardsReceiver extends ResultReceiver
{
	Context				mContext;
	
	public RewardsReceiver(Context context)
	{
		super(null);
		mContext = context;
	}

	@Override
	protected void onReceiveResult(int resultCode, Bundle resultData)
	{
				
	}

}
