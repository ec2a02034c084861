/*
 * A Dialog subclass with an empty onClick hook that subclasses can override for clicks on their
 * views.
 */
package com.velsavio.newsfeed;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * Base of the game's full-screen promotion dialogs.
 */
public class MCDialog extends Dialog {

	public MCDialog(Context context) {
		super(context);
	}

	public void onClick(View v) {
	}
}
