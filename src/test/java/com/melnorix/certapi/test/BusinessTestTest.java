/*
 * Runs the BusinessTest stress program and the MyThread signing loop against a local sign server
 * on a free port. start prepares inputs once: it starts the server with cert id testcert and uses
 * CertApi to write a plain text plus its P1 signature, detached P7 signature and envelope, so the
 * verify and decrypt modes have data to read. config then writes a properties file per mode that
 * names those files. The tests pass that file's path to BusinessTest.main or through the
 * businessTest.config system property.
 */
package com.melnorix.certapi.test;

import static org.junit.Assert.*;

import cn.com.jit.new_vstk.AdvanceSignClient;
import com.quameto.ctid.security.jit.api.CertApi;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The stress program and the signing loop against the sign-server stand-in. */
public class BusinessTestTest {
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	static HttpServer server;
	static int port;
	static File dir;

	@BeforeClass
	public static void start() throws Exception {
		dir = tmp.getRoot();
		// Set before the server starts, so the key store it uses is placed in the temporary
		// folder.
		System.setProperty(AdvanceSignClient.KEYSTORE_PROPERTY, new File(dir, "signserver.p12").getPath());
		// Binding port 0 and closing the socket yields a free port for the server to bind.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		server = signserver.SignServer.start(port, "testcert");
		byte[] plain = "payment order 7".getBytes();
		Files.write(new File(dir, "plain.txt").toPath(), plain);
		CertApi client = new CertApi();
		// All three input files are produced over this one connection, in order.
		try (Socket s = client.initSignServere("127.0.0.1", port, "")) {
			Files.write(new File(dir, "p1.bin").toPath(), client.rawSignBytes(s, plain, "testcert"));
			Files.write(new File(dir, "p7.bin").toPath(), client.detachedSignBytes(s, plain, "testcert"));
			Files.write(new File(dir, "env.bin").toPath(), client.encryptEnvelopeBytes(s, "testcert", plain));
		}
	}

	@AfterClass
	public static void stop() {
		server.stop(0);
	}

	static File config(String mode) throws Exception {
		File f = new File(dir, mode + ".properties");
		// threadCount=3 with amontCount=7, while the report must show 总笔数=7, so the count is the
		// total over all threads, not a count per thread.
		String text = "serverIp=127.0.0.1\nserverPort=" + port + "\nmodeType=" + mode + "\ncertId=testcert\n"
				+ "threadCount=3\namontCount=7\nplainDataPath=" + new File(dir, "plain.txt") + "\n"
				+ "p1SignResultPath=" + new File(dir, "p1.bin") + "\nsignResultPath=" + new File(dir, "p7.bin") + "\n"
				+ "envelopeDataFilePath=" + new File(dir, "env.bin") + "\n";
		Files.write(f.toPath(), text.getBytes());
		return f;
	}

	@Test
	public void stressProgramReportsEveryMode() throws Exception {
		PrintStream out = System.out;
		for (String mode : new String[] { "p1Sign", "p1Verify", "p7Sign", "p7Verify", "encEnvelope", "decEnvelope" }) {
			ByteArrayOutputStream captured = new ByteArrayOutputStream();
			// stdout is captured with autoflush and restored in finally, so a failing mode does
			// not leave System.out redirected for later tests.
			System.setOut(new PrintStream(captured, true));
			try {
				BusinessTest.main(new String[] { config(mode).getPath() });
			} finally {
				System.setOut(out);
			}
			String report = captured.toString();
			assertTrue(mode + ": " + report, report.contains("总笔数=7"));
			assertTrue(mode + ": " + report, report.contains("TPS="));
			// BusinessTest.map is static. The test requires exactly 7 entries after every mode, so
			// entries from earlier modes must not pile up.
			assertEquals(7, BusinessTest.map.size());
		}
	}

	/**
	 * A non-numeric threadCount must end main with IllegalArgumentException. JUnit also accepts a
	 * subclass here, such as NumberFormatException.
	 */
	@Test(expected = IllegalArgumentException.class)
	public void configWithABadNumberIsRefused() throws Exception {
		File f = config("p1Sign");
		Files.write(f.toPath(), new String(Files.readAllBytes(f.toPath())).replace("threadCount=3", "threadCount=three")
				.getBytes());
		BusinessTest.main(new String[] { f.getPath() });
	}

	@Test
	public void signingLoopPrintsSignatures() throws Exception {
		// MyThread takes its configuration from this system property, since it is started without
		// arguments.
		System.setProperty("businessTest.config", config("p1Sign").getPath());
		PrintStream out = System.out;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		System.setOut(new PrintStream(captured, true));
		try {
			MyThread thread = new MyThread();
			// The test never stops the loop, so the thread is a daemon and cannot keep the JVM
			// alive.
			thread.setDaemon(true);
			thread.start();
			// Polls every 100 ms, up to 100 times (about 10 s), until the first signature line
			// appears.
			for (int i = 0; i < 100 && !captured.toString().contains("rawSignBytes: "); i++) {
				Thread.sleep(100);
			}
		} finally {
			System.setOut(out);
		}
		assertTrue(captured.toString().contains("rawSignBytes: "));
	}
}
