package com.welsavio.fmpmobile_android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.dropbox.core.android.AuthActivity;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The project's files in Dropbox, against the stand-in Dropbox API server. */
@RunWith(RobolectricTestRunner.class)
public class DropboxTest {

	private DropboxServerRun dropbox;
	private Device device;

	@Before
	public void setUp() throws Exception {
		new OfficeServerRun();
		dropbox = new DropboxServerRun();
		device = new Device();
		Robolectric.setupContentProvider(MediaStoreOnDevice.class, MediaStore.AUTHORITY);
		// The SDK's sign-in result and the app's Dropbox client are statics: start as a new process.
		new Dropbox().removeToken(device.context);
	}

	@After
	public void tearDown() throws Exception {
		OfficeServerRun.stop();
		DropboxServerRun.stop();
	}

	@Test
	public void projectFilesAreListedDownloadedAndUploaded() throws Exception {
		Activity main = device.logIn("HILLTOP", "HP-4471", "2001", "paving1");
		device.click(main, "Dropbox Login");
		signIn(main);
		Activity files = openFiles(main);
		assertEquals(Arrays.asList("Mix design.csv", "Paving schedule.txt"), names(files));

		device.click(row(files, "Paving schedule.txt").findViewById(R.id.downloadImageView));
		device.waitForWork();
		File documents = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
		assertArrayEquals(Files.readAllBytes(dropbox.file("WelsaVio/P-100/Paving schedule.txt")),
				Files.readAllBytes(new File(documents, "WelsaVio/P-100/Paving schedule.txt").toPath()));

		File notes = new File(documents, "Site notes.txt");
		Files.write(notes.toPath(), "Sta. 24+00: soft subgrade, undercut 12 in.\n".getBytes(StandardCharsets.UTF_8));
		device.click(files, "Upload File");
		Intent picker = shadowOf(files).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
		shadowOf(files).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notes)));
		device.waitUntil("the upload", () -> Files.exists(dropbox.file("WelsaVio/P-100/Site notes.txt")));
		device.waitForWork();

		assertArrayEquals(Files.readAllBytes(notes.toPath()), Files.readAllBytes(dropbox.file("WelsaVio/P-100/Site notes.txt")));
		assertEquals(Arrays.asList("Mix design.csv", "Paving schedule.txt", "Site notes.txt"), names(files));
	}

	@Test
	public void aProjectWithoutAFolderGetsOne() throws Exception {
		Activity main = device.logIn("HILLTOP", "HP-4471", "2001", "paving1");
		device.click(main.findViewById(R.id.projectspinner));
		Activity select = device.next(main);
		device.click(select, "P-200 ~ Elm Street Sewer");
		device.returnResult(main, select);
		device.click(main, "Menu");
		device.menu("Dropbox Login");
		signIn(main);

		Activity files = openFiles(main);

		assertTrue(Files.isDirectory(dropbox.file("WelsaVio/P-200")));
		assertEquals(Arrays.asList(), names(files));
	}

	@Test
	public void anUnlinkedAppSignsOutOfDropbox() throws Exception {
		Activity main = device.logIn("HILLTOP", "HP-4471", "2001", "paving1");
		device.click(main, "Dropbox Login");
		signIn(main);
		Files.delete(dropbox.data.resolve("tokens")); // the user unlinks the app in the Dropbox account

		device.click(main, "Dropbox Files");
		Activity files = device.next(main);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		device.waitUntil("the disconnected message", () -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		device.answer("Okay");
		device.returnResult(main, files);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);

		assertEquals("Dropbox Login", ((TextView) main.findViewById(R.id.btnMenuDropbox)).getText().toString());
		assertEquals(null, Utility.GlobalSettings(main).getString("dropbox_access_token", null));
	}

	/** Opens the project's files from the main menu and waits for the list. */
	private Activity openFiles(Activity main) throws Exception {
		shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES,
				Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO);
		device.click(main, "Dropbox Files");
		Activity files = device.next(main);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		device.waitForWork();
		return files;
	}

	/**
	 * The user signs in to Dropbox: the SDK's AuthActivity opens Dropbox's sign-in page in the browser, the
	 * browser (the run) shows the stand-in's page, the user taps Allow, and the browser hands the page's
	 * redirect to the app back to AuthActivity. Then the main menu is in front again.
	 */
	private void signIn(Activity main) throws Exception {
		Intent[] started = new Intent[1];
		device.waitUntil("the Dropbox sign-in", () -> (started[0] = started(main, AuthActivity.class.getName())) != null);
		ActivityController<AuthActivity> auth = Robolectric.buildActivity(AuthActivity.class, started[0]).setup();
		Intent browser = started(auth.get(), null);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());

		String redirect = dropbox.allow(browser.getData());
		auth.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(redirect)));
		assertTrue(auth.get().isFinishing());
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
	}

	/** The next activity started since the last look: of the class named, or any implicit one (null). */
	private static Intent started(Activity activity, String className) {
		for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; )
			if (className == null ? intent.getComponent() == null : intent.getComponent() != null
					&& className.equals(intent.getComponent().getClassName()))
				return intent;
		return null;
	}

	private static List<String> names(Activity files) {
		List<String> names = new ArrayList<>();
		ViewGroup list = files.findViewById(R.id.dropboxScrollViewLinearLayout);
		for (int i = 0; i < list.getChildCount(); i++)
			names.add(((TextView) list.getChildAt(i).findViewById(R.id.nameTextView)).getText().toString());
		return names;
	}

	private static View row(Activity files, String name) {
		ViewGroup list = files.findViewById(R.id.dropboxScrollViewLinearLayout);
		for (int i = 0; i < list.getChildCount(); i++)
			if (name.equals(((TextView) list.getChildAt(i).findViewById(R.id.nameTextView)).getText().toString()))
				return list.getChildAt(i);
		throw new AssertionError("Dropbox shows no " + name);
	}

	/**
	 * The device's media store, as far as the app uses it: its rows are the files on the device's storage, and
	 * deleting the row of a path (_data=?) deletes the file.
	 */
	public static class MediaStoreOnDevice extends ContentProvider {

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			if (!(MediaStore.MediaColumns.DATA + "=?").equals(selection))
				throw new UnsupportedOperationException(selection);
			return new File(selectionArgs[0]).delete() ? 1 : 0;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	/**
	 * Starts the stand-in Dropbox server (stubs/dropboxserver) for one test, on a fresh copy of its seed data,
	 * with the command the README gives, on the port the app's setting names (R.integer.dropboxPort). The
	 * Dropbox SDK trusts only the certificates listed in its resource com/dropbox/core/trusted-certs.raw (read
	 * once per class loader): this run lists the stand-in's certificate there, ahead of the SDK's own list on
	 * the test class path, and keeps that key for every later start.
	 */
	static class DropboxServerRun {

		private static Process running;
		private static Path key;

		final Path data;

		DropboxServerRun() throws Exception {
			stop();
			data = Files.createTempDirectory(new File("target").toPath().toAbsolutePath(), "dropbox-");
			if (key != null)
				Files.copy(key.resolve("server.p12"), data.resolve("server.p12"), StandardCopyOption.REPLACE_EXISTING);
			ProcessBuilder command = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", "target/classes",
					"dropboxserver.DropboxServer", "stubs/dropboxserver/data", data.toString(),
					String.valueOf(new Device().context.getResources().getInteger(R.integer.dropboxPort)));
			command.redirectErrorStream(true);
			running = command.start();
			BufferedReader out = new BufferedReader(new InputStreamReader(running.getInputStream(), StandardCharsets.UTF_8));
			String line;
			while ((line = out.readLine()) != null && !line.startsWith("DropboxServer listening"))
				;
			if (line == null)
				throw new IllegalStateException("the Dropbox server did not start");
			new Thread(() -> drain(out)).start();
			if (key == null) {
				key = data;
				trust(data.resolve("server.crt"));
			}
		}

		/** A file in the account's Dropbox. */
		Path file(String path) {
			return data.resolve("files").resolve(path);
		}

		/**
		 * The browser: opens the sign-in page the app asked for on the stand-in (in place of Dropbox's web
		 * host), the user taps its Allow button, and the answer's redirect to the app is returned.
		 */
		String allow(Uri page) throws Exception {
			HttpsURLConnection get = open("https://localhost:" + port() + page.getPath() + "?" + page.getEncodedQuery());
			String html = new String(get.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(html.contains(">Allow</button>"));
			StringBuilder form = new StringBuilder();
			Matcher input = Pattern.compile("<input type=\"hidden\" name=\"(\\w+)\" value=\"([^\"]*)\">").matcher(html);
			while (input.find())
				form.append(form.length() == 0 ? "" : "&").append(input.group(1)).append('=')
						.append(java.net.URLEncoder.encode(input.group(2).replace("&amp;", "&").replace("&quot;", "\""), "UTF-8"));
			HttpsURLConnection post = open("https://localhost:" + port() + "/1/connect");
			post.setInstanceFollowRedirects(false);
			post.setDoOutput(true);
			try (OutputStream body = post.getOutputStream()) {
				body.write(form.toString().getBytes(StandardCharsets.UTF_8));
			}
			assertEquals(302, post.getResponseCode());
			return post.getHeaderField("Location");
		}

		private HttpsURLConnection open(String address) throws Exception {
			KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
			store.load(null, null);
			store.setCertificateEntry("dropbox", certificate(key.resolve("server.crt")));
			TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			trust.init(store);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(null, trust.getTrustManagers(), null);
			HttpsURLConnection connection = (HttpsURLConnection) new URL(address).openConnection();
			connection.setSSLSocketFactory(context.getSocketFactory());
			return connection;
		}

		private static int port() {
			return new Device().context.getResources().getInteger(R.integer.dropboxPort);
		}

		static void stop() throws InterruptedException {
			if (running != null) {
				running.destroy();
				running.waitFor();
				running = null;
			}
		}

		/** Lists the certificate, in the SDK's format (length-prefixed DER, then a zero length), for the SDK. */
		private static void trust(Path certificate) throws Exception {
			byte[] der = certificate(certificate).getEncoded();
			Path list = new File("target/test-classes/com/dropbox/core/trusted-certs.raw").toPath();
			Files.createDirectories(list.getParent());
			Files.write(list, new byte[] { (byte) (der.length >> 8), (byte) der.length });
			Files.write(list, der, java.nio.file.StandardOpenOption.APPEND);
			Files.write(list, new byte[] { 0, 0 }, java.nio.file.StandardOpenOption.APPEND);
		}

		private static Certificate certificate(Path pem) throws Exception {
			return CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(Files.readAllBytes(pem)));
		}

		private static void drain(BufferedReader out) {
			try {
				while (out.readLine() != null)
					;
			} catch (IOException ignored) {
			}
		}

		static {
			Runtime.getRuntime().addShutdownHook(new Thread(() -> {
				if (running != null)
					running.destroy();
			}));
		}
	}
}
