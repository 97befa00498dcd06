package com.welsavio.fmpmobile_android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.provider.FirebaseInitProvider;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Push notifications. The device's part is played by the run: Firebase set up on the phone, Google
 * Play services handing out the FCM token that Google's servers give, and FCM delivering messages.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private static final String GMS = "com.google.android.gms";
	private static final String TOKEN = "eKz3vQ9mTn2:APA91bH4x7RcW2pLsFm0qNd8YtJvUe5aGiBoK1hXyZcV6nMwQrT3sD";

	private OfficeServerRun server;
	private Device device;
	private int answered;

	@Before
	public void setUp() throws Exception {
		server = new OfficeServerRun();
		device = new Device();
		// The phone's start-up step that Robolectric skips: FirebaseInitProvider sets Firebase up from the app's resources.
		for (FirebaseApp app : FirebaseApp.getApps(device.context))
			app.delete();
		Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.welsavio.fmpmobile_android.firebaseinitprovider");
		// Google Play services on the phone, a version that answers token requests through a messenger.
		PackageInfo playServices = new PackageInfo();
		playServices.packageName = GMS;
		playServices.versionCode = 11_975_000;
		playServices.requestedPermissions = new String[] { "com.google.android.c2dm.permission.SEND" };
		playServices.requestedPermissionsFlags = new int[] { PackageInfo.REQUESTED_PERMISSION_GRANTED };
		playServices.applicationInfo = new ApplicationInfo();
		playServices.applicationInfo.packageName = GMS;
		shadowOf(device.context.getPackageManager()).installPackage(playServices);
	}

	@After
	public void tearDown() throws Exception {
		OfficeServerRun.stop();
	}

	@Test
	public void deviceTokenReachesTheOfficeAndMessagesShowNotifications() throws Exception {
		Activity main = device.logIn("HILLTOP", "HP-4471", "2001", "paving1");

		Robolectric.buildIntentService(RegistrationIntentService.class, startedService(RegistrationIntentService.class))
				.create().handleIntent();
		device.waitUntil("the device token to reach the office", () -> {
			answerTokenRequests();
			return registrations(TOKEN) == 1;
		});
		assertEquals(TOKEN, Utility.GlobalSettings(main).getString("DeviceToken", ""));

		// Play services starts the app's InstanceID listener when the token changes.
		Intent refresh = new Intent("com.google.android.gms.iid.InstanceID").setPackage(device.context.getPackageName());
		String listener = device.context.getPackageManager().resolveService(refresh, 0).serviceInfo.name;
		Robolectric.buildService(Class.forName(listener).asSubclass(Service.class), refresh).create().startCommand(0, 1);
		Robolectric.buildIntentService(RegistrationIntentService.class, startedService(RegistrationIntentService.class))
				.create().handleIntent();
		device.waitUntil("the token to be registered again", () -> {
			answerTokenRequests();
			return registrations(TOKEN) == 2;
		});

		MyFirebaseMessagingService messaging = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
		messaging.onMessageReceived(message("Move Priorities", "Roller R-12 moves to P-200 first."));
		messaging.onMessageReceived(message("Move Priorities", "Paver P-3 moves to P-200 first."));
		NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> shown = shadowOf(notifications).getAllNotifications();
		assertEquals(1, shown.size());
		assertEquals("Paver P-3 moves to P-200 first.", shadowOf(shown.get(0)).getContentText());

		messaging.onMessageReceived(message("Schedule changed", "Crew 2 starts at 6:00 tomorrow."));
		shown = shadowOf(notifications).getAllNotifications();
		assertEquals(1, shown.size());
		assertEquals("Schedule changed", shadowOf(shown.get(0)).getContentTitle());
		assertEquals(FMPMobileActivity.class.getName(),
				shadowOf(shown.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
	}

	private static RemoteMessage message(String title, String body) {
		return new RemoteMessage.Builder("406382147651@fcm.googleapis.com").addData("title", title).addData("body", body).build();
	}

	/**
	 * Google Play services on the phone answers each token request the app sent (through Firebase's Rpc) since
	 * the last look with the token Google's servers gave: a REGISTRATION intent back through the request's
	 * messenger.
	 */
	private void answerTokenRequests() {
		List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		for (; answered < broadcasts.size(); answered++) {
			Intent request = broadcasts.get(answered);
			if (!GMS.equals(request.getPackage()) || !request.hasExtra("google.messenger"))
				continue;
			Intent answer = new Intent("com.google.android.c2dm.intent.REGISTRATION");
			answer.putExtra("registration_id", request.getStringExtra("kid") + TOKEN);
			Message message = Message.obtain();
			message.obj = answer;
			try {
				((Messenger) request.getParcelableExtra("google.messenger")).send(message);
			} catch (RemoteException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** How many registrations of the token the office server received (the log-in registers an empty one). */
	private long registrations(String token) {
		try (Stream<Path> files = Files.list(server.data.resolve("received"))) {
			return files.filter(p -> p.getFileName().toString().startsWith("RegisterDeviceToken-HILLTOP-"))
					.filter(p -> read(p).contains("deviceToken=" + token + "\n")).count();
		} catch (IOException e) {
			return 0;
		}
	}

	/** The next service the app started, of the class given, as the system runs it. */
	private static Intent startedService(Class<?> service) {
		for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; )
			if (intent.getComponent() != null && service.getName().equals(intent.getComponent().getClassName()))
				return intent;
		throw new AssertionError(service.getSimpleName() + " was not started");
	}

	private static String read(Path file) {
		try {
			return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return "";
		}
	}
}
