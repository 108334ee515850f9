package com.melnorix.certapi;

import static com.melnorix.certapi.HsmTests.*;
import static org.junit.Assert.*;

import hsm.HsmServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Policy 1: the client stays on one HSM and moves to the next when it fails. */
public class HsmPolicy1FailoverTest {
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void callsGoOnWhenTheFirstHsmStops() throws Exception {
		// Both addresses are passed so the port is free on each.
		int port = freePort("127.0.0.1", "127.0.0.2");
		File keys = new File(tmp.getRoot(), "hsm.p12");
		HsmServer first = HsmServer.start("127.0.0.1", port, PASSWORD, keys, RSA_DN);
		HsmServer second = HsmServer.start("127.0.0.2", port, PASSWORD, keys, RSA_DN);
		File log = new File(tmp.getRoot(), "certAPI.log");
		CertApi api = new CertApi(ini(tmp.getRoot(), port, 1, 1, "127.0.0.1", "127.0.0.2"), log.getPath());
		try {
			assertEquals(0, api.openSignServer(PASSWORD));
			byte[] data = "policy one".getBytes();
			String sign = api.rawSign(data, RSA_DN);
			first.stop();
			// Every call after the stop must pass, not just the first.
			for (int i = 0; i < 3; i++) {
				assertEquals(0, api.rawVerify(data, sign, RSA_DN));
			}
			String text = new String(Files.readAllBytes(log.toPath()));
			assertTrue(text, text.contains("Call 127.0.0.1 in rawVerify(), errcode=0x3c. Switching to 127.0.0.2"));
		} finally {
			second.stop();
		}
	}
}
