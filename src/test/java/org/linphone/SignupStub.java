package org.linphone;

import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.robolectric.shadows.ShadowToast;

/** Starts the sign-up service's stand-in as the README does, points the app at it and reads the SMS and requests it prints. */
final class SignupStub {
	private static final BlockingQueue<String> lines = new LinkedBlockingQueue<>();
	private static Process process;

	static void start() throws Exception {
		lines.clear();
		process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"stubs/server/SignupServer.java", "0").redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), UTF_8));
		Thread reader = new Thread(() -> out.lines().forEach(lines::add));
		reader.setDaemon(true);
		reader.start();
		String listening = lines.poll(60, SECONDS);
		System.setProperty("hkt.server", listening.substring(listening.indexOf("http")));
	}

	static void stop() {
		process.destroy();
	}

	/** The code or password in the next SMS that the stand-in sends to the number. */
	static String sms(String number) throws InterruptedException {
		String line = printed("SMS to " + number + ":");
		return line.substring(line.lastIndexOf(' ') + 1);
	}

	/** The next line that the stand-in prints with the text: an SMS, or a request line with its call and number. */
	static String printed(String text) throws InterruptedException {
		String line;
		do {
			line = lines.poll(20, SECONDS);
		} while (!line.contains(text));
		return line;
	}

	/** Makes the call that another phone would make. */
	static void call(String query) throws IOException {
		new URL(System.getProperty("hkt.server") + "/a2badmin/signup/" + query).openStream().close();
	}

	/** Runs the main looper until the toast shows, for 20 seconds at most. */
	static void awaitToast(String text) throws InterruptedException {
		for (int i = 0; i < 400 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}
}
