package com.melnorix.certapi;

import static com.melnorix.certapi.HsmTests.*;
import static org.junit.Assert.*;

import hsm.HsmServer;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Policy 2: calls rotate, a dead HSM is skipped and the checker thread takes it back, past a
 * device that accepts connections and never answers.
 */
public class HsmPolicy2FailoverTest {
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void deadHsmIsSkippedThenRevalidated() throws Exception {
		int port = freePort("127.0.0.1", "127.0.0.2", "127.0.0.3");
		List<Socket> held = new ArrayList<>();
		// Bound on the shared port so the ini can list it like the others.
		ServerSocket silent = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.3"));
		Thread accepter = new Thread(() -> {
			try {
				while (true) {
					// Accepted sockets are kept in held, so they stay open and never reply; the
					// loop ends when closing silent makes accept throw.
					held.add(silent.accept());
				}
			} catch (Exception ignored) {
			}
		});
		accepter.start();
		File keys = new File(tmp.getRoot(), "hsm.p12");
		HsmServer first = HsmServer.start("127.0.0.1", port, PASSWORD, keys, RSA_DN);
		HsmServer second = HsmServer.start("127.0.0.2", port, PASSWORD, keys, RSA_DN);
		File log = new File(tmp.getRoot(), "certAPI.log");
		CertApi api = new CertApi(ini(tmp.getRoot(), port, 2, 1, "127.0.0.3", "127.0.0.1", "127.0.0.2"), log.getPath());
		byte[] data = "policy two".getBytes();
		try {
			assertEquals(0, api.openSignServer(PASSWORD));
			for (int i = 0; i < 4; i++) {
				assertNotNull(api.rawSign(data, RSA_DN));
			}
			second.stop();
			for (int i = 0; i < 4; i++) {
				assertNotNull(api.rawSign(data, RSA_DN));
			}
			String text = new String(Files.readAllBytes(log.toPath()));
			assertTrue(text, text.contains("127.0.0.2") && text.contains("Switching to 127.0.0.1"));

			second = HsmServer.start("127.0.0.2", port, PASSWORD, keys, RSA_DN);
			Thread.sleep(9000);
			first.stop();
			for (int i = 0; i < 4; i++) {
				assertNotNull("the checker took 127.0.0.2 back", api.rawSign(data, RSA_DN));
			}
		} finally {
			first.stop();
			second.stop();
			// Closing silent also ends the accepter thread.
			silent.close();
		}
	}
}
