package com.welsavio.fmpmobile_android;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.stream.Stream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.robolectric.RuntimeEnvironment;

/**
 * Starts the stand-in office server (stubs/officeserver) for one test, on a fresh copy of its seed data, with the
 * command the README gives, and makes this run trust the HTTPS key the server made (the app's code trusts nothing
 * special), on the port the app's setting names (R.integer.servicePort).
 */
class OfficeServerRun {

	private static Process running;
	private static Path key;

	final Path data;

	OfficeServerRun() throws Exception {
		stop();
		data = Files.createTempDirectory(new File("target").toPath().toAbsolutePath(), "office-");
		if (key != null)
			for (String name : new String[] { "server.p12", "server.crt" })
				Files.copy(key.resolve(name), data.resolve(name), StandardCopyOption.REPLACE_EXISTING);
		ProcessBuilder command = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", "target/classes",
				"officeserver.OfficeServer", "stubs/officeserver/data", data.toString(),
				String.valueOf(RuntimeEnvironment.getApplication().getResources().getInteger(R.integer.servicePort)));
		command.redirectErrorStream(true);
		running = command.start();
		BufferedReader out = new BufferedReader(new InputStreamReader(running.getInputStream(), StandardCharsets.UTF_8));
		String line;
		while ((line = out.readLine()) != null && !line.startsWith("OfficeServer listening"))
			;
		if (line == null)
			throw new IllegalStateException("the office server did not start");
		new Thread(() -> drain(out)).start();
		if (key == null)
			key = data;
		trust(data.resolve("server.crt"));
	}

	/** A file the server keeps in its data folder, such as what it received, or null. */
	Path received(String namePrefix) throws IOException {
		Path folder = data.resolve("received");
		if (!Files.isDirectory(folder))
			return null;
		try (Stream<Path> files = Files.walk(folder)) {
			return files.filter(p -> p.getFileName().toString().startsWith(namePrefix)).findFirst().orElse(null);
		}
	}

	/** Edits a company's data file the way the office would. */
	void edit(String company, String from, String to) throws IOException {
		Path file = data.resolve(company + ".json");
		String text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
		if (!text.contains(from))
			throw new IllegalArgumentException(from + " is not in " + file);
		long before = Files.getLastModifiedTime(file).toMillis();
		Files.write(file, text.replace(from, to).getBytes(StandardCharsets.UTF_8));
		file.toFile().setLastModified(Math.max(before + 2000, Files.getLastModifiedTime(file).toMillis()));
	}

	/** A slow network: the server answers nothing for the given time, then goes on. */
	void hold(long millis) throws Exception {
		String pid = String.valueOf(running.pid());
		new ProcessBuilder("kill", "-STOP", pid).start().waitFor();
		Thread resume = new Thread(() -> {
			try {
				Thread.sleep(millis);
				new ProcessBuilder("kill", "-CONT", pid).start().waitFor();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		resume.setDaemon(true);
		resume.start();
	}

	static void stop() throws InterruptedException {
		if (running != null) {
			running.destroy();
			running.waitFor();
			running = null;
		}
	}

	private static void trust(Path certificate) throws Exception {
		KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
		store.load(null, null);
		try (InputStream in = new FileInputStream(certificate.toFile())) {
			store.setCertificateEntry("office", CertificateFactory.getInstance("X.509").generateCertificate(in));
		}
		TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trust.init(store);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(null, trust.getTrustManagers(), null);
		HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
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
