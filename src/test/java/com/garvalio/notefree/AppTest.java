/*
 * Drives MainActivity and BackgroundService under Robolectric: notes reaching the page's
 * showNotes, boot and reminder alarms, network-status listeners, and InAppBillingPlugin calls
 * answered by StoreStandIn. start builds the activity and completes its page load, and shown
 * returns the last script run on the web view. exec and finishFlow make billing calls and read the
 * result Cordova queued for the page.
 */
package com.garvalio.notefree;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.*;
import android.content.Intent;
import android.net.*;

import com.android.vending.billing.StoreStandIn;
import com.garvalio.billing.*;

import java.io.File;
import java.nio.file.Files;
import java.util.*;

import org.apache.cordova.*;
import org.apache.cordova.engine.SystemWebView;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
	Application app = RuntimeEnvironment.getApplication();
	ActivityController<MainActivity> controller;
	SystemWebView web;
	NativeToJsMessageQueue toPage;

	void start(Intent intent) throws Exception {
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		// Same intent IabHelper.startSetup binds, so binding yields StoreStandIn in-process,
		// selling pro and monthly.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, null, new StoreStandIn(app, List.of("pro", "monthly")));
		controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		web = controller.get().findViewById(100);
		var client = shadowOf(web).getWebViewClient();
		// Running the client's page events makes Cordova post onPageFinished, which BaseActivity
		// needs before sending any note.
		client.onPageStarted(web, web.getUrl(), null);
		client.onPageFinished(web, web.getUrl());
		// The private queue is read by reflection so plugin results can be popped with
		// popAndEncode.
		var queue = CordovaWebViewImpl.class.getDeclaredField("nativeToJsMessageQueue");
		queue.setAccessible(true);
		toPage = (NativeToJsMessageQueue) queue.get(web.getCordovaWebView());
		toPage.setBridgeMode(0);
	}

	String shown() {
		return shadowOf(web).getLastEvaluatedJavascript();
	}

	/** The README's start. */
	@Test
	public void launch() throws Exception {
		start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		var service = shadowOf(app).getNextStartedService().getComponent().getClassName();
		System.out.println("MainActivity loaded " + web.getUrl() + ", started " + service);
		assertEquals("file:///android_asset/www/index.html", web.getUrl());
		assertEquals(BackgroundService.class.getName(), service);
		// A launch intent carries no note, so no script ran.
		assertNull(shown());
	}

	@Test
	public void notesReachPageOnceLoaded() throws Exception {
		start(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_SUBJECT, "Shop").putExtra(Intent.EXTRA_TEXT, "milk"));
		assertEquals("showNotes([\"Shop\\nmilk\"])", shown());
		app.sendBroadcast(new Intent(MainActivity.NoteSEND).putExtra(Intent.EXTRA_TEXT, "tea"));
		// No EXTRA_TEXT: nothing is queued, so the page still shows tea.
		app.sendBroadcast(new Intent(MainActivity.NoteSEND));
		idleMainLooper();
		assertEquals("showNotes([\"tea\"])", shown());
		controller.newIntent(new Intent(MainActivity.NoteSEND_MULTIPLE).putCharSequenceArrayListExtra(Intent.EXTRA_TEXT, new ArrayList<>(List.of("a", "b"))));
		assertEquals("showNotes([\"a\",\"b\"])", shown());
		var file = File.createTempFile("note", null);
		for (String action : new String[] { Intent.ACTION_VIEW, Intent.ACTION_EDIT }) {
			// Each file holds its action's name, so the assertion tells which intent's file was
			// read.
			Files.writeString(file.toPath(), action);
			controller.newIntent(new Intent(action, Uri.fromFile(file)));
			assertEquals("showNotes([\"" + action + "\"])", shown());
		}
	}

	@Test
	public void serviceBootAndReminders() throws Exception {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idleMainLooper();
		assertEquals(BackgroundService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		var service = Robolectric.buildService(BackgroundService.class).create();
		var alarms = shadowOf(app.getSystemService(AlarmManager.class));
		var notices = app.getSystemService(NotificationManager.class);
		// Stamped a day ago, so before today's midnight.
		notices.notify(1, new Notification.Builder(app).setWhen(System.currentTimeMillis() - AlarmManager.INTERVAL_DAY).build());
		app.sendBroadcast(new Intent("AlarmNoticeRemind").putExtra(Intent.EXTRA_TEXT, "call"));
		new AlarmReceiver().onReceive(app, new Intent());
		alarms.getNextScheduledAlarm().operation.send();
		idleMainLooper();
		var reminder = notices.getActiveNotifications()[0].getNotification();
		// Only the call reminder remains; the day-old notice is gone once the day alarm has fired.
		assertEquals(1, notices.getActiveNotifications().length);
		assertEquals("call", shadowOf(reminder).getContentText());
		assertEquals(R.drawable.icon, reminder.getSmallIcon().getResId());
		assertEquals(MainActivity.class.getName(), shadowOf(reminder.contentIntent).getSavedIntent().getComponent().getClassName());
		// Destroying the service must cancel its alarm, drop its AlarmDayRemind receiver and kill
		// the process.
		service.destroy();
		assertNull(alarms.getNextScheduledAlarm());
		assertFalse(shadowOf(app).hasReceiverForIntent(new Intent("AlarmDayRemind")));
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void networkStatusReachesListenersNotRemovedOnes() {
		var heard = new ArrayList<Integer>();
		// Would add -1 if ever called.
		ListenerCenter.NetworkStatusListener removed = (action, status) -> heard.add(-1);
		for (int i = 0; i < 2; i++) {
			ListenerCenter.one().addNetworkStatusListener((action, status) -> {
				heard.add(status);
				// Adds a listener while being notified; it records nothing.
				ListenerCenter.one().addNetworkStatusListener((a, s) -> {});
			});
		}
		ListenerCenter.one().addNetworkStatusListener(removed);
		ListenerCenter.one().removeNetworkStatusListener(removed);
		var connectivity = app.getSystemService(ConnectivityManager.class);
		for (int type : new int[] { ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE, -1 }) {
			shadowOf(connectivity).setActiveNetworkInfo(type < 0 ? null : connectivity.getNetworkInfo(type));
			app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			idleMainLooper();
		}
		// Each change is heard by both listeners: 1 for Wi-Fi, 2 for mobile, 0 for no network. No
		// -1 appears, as the removed listener is never called.
		assertEquals(List.of(1, 1, 2, 2, 0, 0), heard);
	}

	/**
	 * Sends one string argument as a JSON array, or [] for null, with callback id cb, and returns
	 * Cordova's encoding of the result: its length, S or F, keepCallback 0 or 1, status, id and
	 * message. For example, 9 S01 cb [] is nine characters of an OK result carrying [].
	 */
	String exec(String action, String arg) {
		web.getCordovaWebView().getPluginManager().exec("InAppBillingPlugin", action, "cb", arg == null ? "[]" : "[" + JSONObject.quote(arg) + "]");
		idleMainLooper();
		return toPage.popAndEncode(false);
	}

	String finishFlow(int result, Intent data) {
		// Hands the activity the purchase screen's result under the request code IabAction used.
		shadowOf(controller.get()).callOnActivityResult(Constants.RC_REQUEST, result, data);
		idleMainLooper();
		return toPage.popAndEncode(false);
	}

	@Test
	public void billing() throws Exception {
		start(new Intent());
		// refund is not an Action, so Cordova answers status 7 with its Invalid action message;
		// the plugin's own errors come back as status 9.
		assertEquals("22 F07 cb sInvalid action", exec("refund", null));
		assertEquals("34 F09 cb sBilling is not initialized", exec("getProductDetails", null));
		assertEquals("9 S01 cb []", exec("init", null));
		for (String skus : new String[] { null, "", "pro" }) {
			// None of these arguments brings any product details.
			assertEquals("9 S01 cb []", exec("queryProductDetails", skus));
		}
		var details = "52 S01 cb [{\"productId\":\"monthly\"},{\"productId\":\"pro\"}]";
		// other is not in the catalogue; pro and monthly appear once each although both item types
		// are queried.
		assertEquals(details, exec("queryProductDetails", "[\"pro\",\"monthly\",\"other\"]"));
		assertEquals(details, exec("getProductDetails", null));
		for (String action : new String[] { "buy", "subscribe" }) {
			assertEquals("8 S01 cb f", exec("isPurchaseOpen", null));
			exec(action, "pro");
			assertEquals("8 S01 cb t", exec("isPurchaseOpen", null));
			// A canceled flow records nothing, so consuming pro below fails.
			assertEquals("25 F09 cb sPurchase canceled", finishFlow(Activity.RESULT_CANCELED, null));
		}
		assertEquals("22 F09 cb sNot owned: pro", exec("consumePurchase", "pro"));
		exec("buy", "pro");
		// Data whose signature does not verify.
		var forged = new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"pro\"}").putExtra("INAPP_DATA_SIGNATURE", "AAAA");
		assertEquals("46 F09 cb sPurchase signature verification failed", finishFlow(Activity.RESULT_OK, forged));
		controller.destroy();
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
	}
}
