package com.pellelix;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;

/**
 * Starts the stand-in servers program (stubs/server/StandInServers.java, standing in for the app's
 * outside servers) for the tests, and reads what it records.
 */
public final class StandInServers {

	private static final String ROOT = System.getProperty("user.dir");
	private static final Path OUT = Paths.get(ROOT, "target", "stand-in");
	/**
	 * This field is set only when this JVM started the program itself.
	 */
	private static Process server;

	private StandInServers() {
	}

	/**
	 * Runs the program as a child process unless something already listens on 127.0.0.1:80, waits
	 * until ports 80 and 443 accept connections, and stops the child when the JVM exits.
	 */
	public static synchronized void start() {
		if (listens(80))
			return;
		try {
			Files.createDirectories(OUT);
			// The running JVM's own java launcher runs the single source file directly from the
			// project root. Stdout and stderr both go to server.log.
			server = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
					"stubs/server/StandInServers.java")
					.directory(new File(ROOT))
					.redirectErrorStream(true)
					.redirectOutput(OUT.resolve("server.log").toFile())
					.start();
			// The shutdown hook only destroys the child process; it does not wait for it to exit.
			Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
			// Polls every 200 ms for up to 60 s. A child that exits early fails at once with the
			// log path instead of waiting out the limit.
			long limit = System.currentTimeMillis() + 60000;
			while (!(listens(80) && listens(443))) {
				if (!server.isAlive() || System.currentTimeMillis() > limit)
					throw new IllegalStateException("Stand-in servers did not start, see " + OUT.resolve("server.log"));
				Thread.sleep(200);
			}
		} catch (IOException | InterruptedException e) {
			// Both checked exceptions, including an interrupted wait, are rethrown unchecked, so
			// callers need no throws clause.
			throw new IllegalStateException(e);
		}
	}

	/** Stops the servers that start() ran, a network failure for the app, until start() runs them again. */
	public static synchronized void stop() throws InterruptedException {
		server.destroy();
		// Waiting for the process to exit means the ports are closed before the test goes on.
		server.waitFor();
	}

	/** Lines of the SMS outbox, "number TAB message" each. */
	public static List<String> readOutbox() {
		return lines("sms-outbox.txt");
	}

	/** Lines of the click hits, "aplicacionID TAB publicidadID TAB espacio" each. */
	public static List<String> readHits() {
		return lines("click-hits.txt");
	}

	private static List<String> lines(String file) {
		try {
			Path path = OUT.resolve(file);
			// A file the program never wrote reads as an empty list, so a count taken before the
			// first SMS is 0.
			return Files.exists(path) ? Files.readAllLines(path, StandardCharsets.UTF_8) : Collections.<String>emptyList();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static boolean listens(int port) {
		try (Socket socket = new Socket()) {
			// Uses a 500 ms connect timeout. Any IOException, whether refused or timed out, counts
			// as not listening.
			socket.connect(new InetSocketAddress("127.0.0.1", port), 500);
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
