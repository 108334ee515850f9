package com.melnorix.certapi;

import static com.melnorix.certapi.HsmTests.*;
import static org.junit.Assert.*;

import hsm.HsmServer;

import java.io.File;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** conn_type 2: a new authenticated socket for every call, so a wrong password always shows. */
public class HsmConnPerCallTest {
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void everyCallLogsInAgain() throws Exception {
		int port = freePort("127.0.0.1");
		// Only the RSA key is loaded, as no other is used here.
		HsmServer hsm = HsmServer.start("127.0.0.1", port, PASSWORD, new File(tmp.getRoot(), "hsm.p12"), RSA_DN);
		CertApi api = new CertApi(ini(tmp.getRoot(), port, 1, 2, "127.0.0.1"), new File(tmp.getRoot(), "log").getPath());
		try {
			assertEquals(HsmServer.ERR_PASSWORD, api.openSignServer("wrong"));
			assertNull(api.rawSign("data".getBytes(), RSA_DN));
			assertEquals(0, api.openSignServer(PASSWORD));
			for (int i = 0; i < 3; i++) {
				String sign = api.rawSign("data".getBytes(), RSA_DN);
				assertEquals(0, api.rawVerify("data".getBytes(), sign, RSA_DN));
			}
			// Zero means no per-call socket is left checked out.
			assertEquals(0, HsmClient.cm.getPoolCheckdOut(0));
		} finally {
			// Stops in finally so a failed assertion still frees the port.
			hsm.stop();
		}
	}
}
