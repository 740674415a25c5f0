/*
 * Gathers text from share, view and edit intents into a JSON array and passes it to the page's
 * showNotes function once Cordova reports the page finished. Intents arrive from onCreate,
 * onNewIntent and broadcasts for the subclass's actions, all through handleIntent. The subclass
 * also decides which actions count as send, send-multiple, view or edit.
 */
package com.garvalio.base;

import android.content.*;
import android.os.Bundle;

import com.garvalio.service.BaseBackgroundService;
import com.garvalio.util.BaseUtil;

import java.util.Scanner;

import org.apache.cordova.CordovaActivity;
import org.json.JSONArray;

/** Starts the service; hands the notes of its intents to the page once it has loaded. */
public abstract class BaseActivity extends CordovaActivity {

	/**
	 * Notes not yet sent; swapped for an empty array after each send so none is sent twice.
	 */
	JSONArray notes = new JSONArray();
	boolean pageLoaded;

	final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			handleIntent(intent);
		}
	};

	protected abstract String[] getReceiverIntentActions();

	public abstract Class<? extends BaseBackgroundService> getBackgroundServiceCalss();

	public abstract boolean isSend(String action);

	public abstract boolean isSendMutiple(String action);

	public abstract boolean isView(String action);

	public abstract boolean isEdit(String action);

	public abstract int getMainIconId();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadUrl(launchUrl);
		startService(new Intent(this, getBackgroundServiceCalss()));
		IntentFilter filter = new IntentFilter();
		for (String action : getReceiverIntentActions()) {
			filter.addAction(action);
		}
		registerReceiver(receiver, filter);
		// Handled like any later intent; if the page has not finished loading, its note waits in
		// notes for onPageFinished.
		handleIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public Object onMessage(String id, Object data) {
		if ("onPageFinished".equals(id)) {
			pageLoaded = true;
			showNotes();
		}
		return super.onMessage(id, data);
	}

	void handleIntent(Intent intent) {
		String action = intent.getAction();
		try {
			if (isSend(action) && intent.hasExtra(Intent.EXTRA_TEXT)) {
				String subject = intent.getStringExtra(Intent.EXTRA_SUBJECT);
				CharSequence text = intent.getCharSequenceExtra(Intent.EXTRA_TEXT);
				// Subject Shop and text milk give Shop, a newline, then milk; an empty or missing
				// subject leaves only the text.
				notes.put(BaseUtil.isEmpty(subject) ? text : subject + "\n" + text);
			} else if (isSendMutiple(action) && intent.hasExtra(Intent.EXTRA_TEXT)) {
				for (CharSequence text : intent.getCharSequenceArrayListExtra(Intent.EXTRA_TEXT)) {
					notes.put(text);
				}
			} else if (isView(action) || isEdit(action)) {
				try (Scanner in = new Scanner(getContentResolver().openInputStream(intent.getData()), "UTF-8")) {
					// The \\A delimiter makes the whole stream one token; an empty file makes next
					// throw, which is logged and adds nothing.
					notes.put(in.useDelimiter("\\A").next());
				}
			}
		} catch (Exception e) {
			BaseUtil.error(e, "handleIntent " + action);
		}
		showNotes();
	}

	void showNotes() {
		if (pageLoaded && notes.length() > 0) {
			appView.getEngine().evaluateJavascript("showNotes(" + notes + ")", null);
			notes = new JSONArray();
		}
	}
}
