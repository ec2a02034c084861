/*
 * A dialog built on MCDialog that holds image and web view fields and calls setScreenContents from
 * its constructor, after MCDialog has been set up.
 */
package com.velsavio.nativeJNI;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.velsavio.newsfeed.MCDialog;

public class TTpJoyView extends MCDialog implements android.view.View.OnClickListener {

	private ImageView mGameImage,mGotoButton;
	private WebView mWebview;


	public TTpJoyView(Context context) {
		super(context);
        setScreenContents();
	}

	public void setScreenContents()
	{

	}

	public void onClick(View v) {
	}

}
