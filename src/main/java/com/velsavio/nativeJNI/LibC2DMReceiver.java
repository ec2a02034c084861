/*
 * An IntentService that, on its worker thread, passes each intent carrying the receive action to
 * showNotification with the message extra and the id extra, 0 when the id is absent; intents with
 * other actions are ignored.
 */
package com.velsavio.nativeJNI;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Takes the push messages the push service delivers and has the game show each one.
 */
public abstract class LibC2DMReceiver extends IntentService {
	public static final String RECEIVE_ACTION = "com.google.android.c2dm.intent.RECEIVE";

	public LibC2DMReceiver(String senderId) {
		super(senderId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (RECEIVE_ACTION.equals(intent.getAction())) {
			showNotification(this, intent.getStringExtra("message"), intent.getIntExtra("id", 0));
		}
	}

	public abstract void showNotification(Context context, String message, int id);
}
