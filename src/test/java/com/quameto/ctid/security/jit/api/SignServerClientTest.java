/*
 * Tests CertApi, the socket client of the sign server, against a local server that holds cert ids
 * alice and bob. start creates one CertApi that all tests share, and each test opens and closes
 * its own socket with initSignServere. Results are checked through the server's own verify calls,
 * and also separately with JCA Signature or BouncyCastle CMS, using certificates that cert reads
 * from the server's key store. Failures are expected as exceptions whose cause chain, joined by
 * chain, contains the server's code, such as 10702005 for a failed verification.
 */
package com.quameto.ctid.security.jit.api;

import static org.junit.Assert.*;

import cn.com.jit.new_vstk.AdvanceSignClient;
import com.melnorix.certapi.log.JITLogFactory;
import com.melnorix.certapi.log.Log4j1JITLog;
import com.melnorix.certapi.log.LogbackJITLog;
import com.melnorix.certapi.utils.JitBusinessRequest;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.StringWriter;
import java.math.BigInteger;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Random;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.ClassRule;

/** The sign-server client against the sign-server stand-in. */
public class SignServerClientTest {
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	static HttpServer server;
	static int port;
	static File keyStore;
	static CertApi api;
	static final byte[] DATA = "order 42: pay 100.00 CNY".getBytes();

	static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	@BeforeClass
	public static void start() throws Exception {
		keyStore = new File(tmp.getRoot(), "signserver.p12");
		System.setProperty(AdvanceSignClient.KEYSTORE_PROPERTY, keyStore.getPath());
		port = freePort();
		server = signserver.SignServer.start(port, "alice", "bob");
		api = new CertApi();
	}

	@AfterClass
	public static void stop() {
		server.stop(0);
	}

	/**
	 * Reloads the key store file on every call, using the signing client's password.
	 */
	static X509Certificate cert(String id) throws Exception {
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(keyStore)) {
			store.load(in, AdvanceSignClient.KEYSTORE_PASSWORD);
		}
		return (X509Certificate) store.getCertificate(id);
	}

	/**
	 * Joins the messages of t and all its causes with " | ", so a code carried only by a nested
	 * cause is still found. A missing message shows as "null".
	 */
	static String chain(Throwable t) {
		StringBuilder sb = new StringBuilder();
		for (; t != null; t = t.getCause()) {
			sb.append(t.getMessage()).append(" | ");
		}
		return sb.toString();
	}

	@Test
	public void connectsToTheSignServer() throws Exception {
		try (Socket s = api.initSignServere("127.0.0.1", port, "")) {
			assertTrue(s.isConnected());
			// getPort is the remote port, so the socket reached the server's port.
			assertEquals(port, s.getPort());
		}
	}

	@Test
	public void p1SignThenVerify() throws Exception {
		try (Socket s = api.initSignServere("127.0.0.1", port, "")) {
			byte[] sign = api.rawSignBytes(s, DATA, "alice");
			// An independent SHA256withRSA check shows the raw signature is a plain RSA signature
			// over DATA.
			Signature check = Signature.getInstance("SHA256withRSA");
			check.initVerify(cert("alice"));
			check.update(DATA);
			assertTrue(check.verify(sign));
			// A return of 0 means verified.
			assertEquals(0, api.rawVerifyBytes(s, DATA, sign, "alice"));
			// Alice's signature checked against bob's certificate must fail.
			assertVerifyFails(s, DATA, sign, "bob");
		}
	}

	@Test
	public void p7SignThenVerify() throws Exception {
		try (Socket s = api.initSignServere("127.0.0.1", port, "")) {
			byte[] p7 = api.detachedSignBytes(s, DATA, "alice");
			assertEquals(0, api.detachedVerifyBytes(s, DATA, p7));
			// A P7 made by bob through JitBusinessRequest verifies with no cert id, from the
			// certificate it carries.
			assertEquals(0, api.detachedVerifyBytes(s, DATA, JitBusinessRequest.doSignBusiness1(s, DATA, "bob")));
			try {
				api.detachedVerifyBytes(s, "order 43".getBytes(), p7);
				fail("verified changed data");
			} catch (Exception e) {
				assertTrue(chain(e), chain(e).contains("10702005"));
			}
		}
	}

	/**
	 * Passes only if verification throws with 10702005 in its cause chain. fail throws
	 * AssertionError, an Error rather than an Exception, so the catch below does not hide a
	 * verification that succeeded.
	 */
	static void assertVerifyFails(Socket s, byte[] data, byte[] sign, String certId) {
		try {
			api.rawVerifyBytes(s, data, sign, certId);
			fail("verified under " + certId);
		} catch (Exception e) {
			assertTrue(chain(e), chain(e).contains("10702005"));
		}
	}

	/** Messages over 10000 bytes take CssUtils' cached path: each result must still be its own. */
	@Test(timeout = 60000)
	public void largeMessagesGetTheirOwnResults() throws Exception {
		// 25000 bytes is above the 10000-byte size, and seed 7 gives the same bytes on every run.
		byte[] big = new byte[25000];
		new Random(7).nextBytes(big);
		// The same data is signed four times by alice and then by bob, so a result reused from an
		// earlier call would fail against the other certificate.
		String[] ids = { "alice", "alice", "alice", "alice", "bob", "bob" };
		try (Socket s = api.initSignServere("127.0.0.1", port, "")) {
			for (String id : ids) {
				Signature check = Signature.getInstance("SHA256withRSA");
				check.initVerify(cert(id));
				check.update(big);
				assertTrue(id, check.verify(api.rawSignBytes(s, big, id)));
			}
			for (String id : ids) {
				// The signature is detached, so the content is supplied again to rebuild the
				// SignedData.
				CMSSignedData p7 = new CMSSignedData(new CMSProcessableByteArray(big), api.detachedSignBytes(s, big, id));
				assertTrue(id, p7.getSignerInfos().getSigners().iterator().next()
						.verify(new JcaSimpleSignerInfoVerifierBuilder().build(cert(id))));
			}
			byte[] sign = api.rawSignBytes(s, big, "alice");
			assertEquals(0, api.rawVerifyBytes(s, big, sign, "alice"));
			byte[] changed = sign.clone();
			changed[10] ^= 1;
			// A tampered signature is verified twice, so the second check must fail on its own
			// rather than repeat an earlier answer.
			assertVerifyFails(s, big, changed, "alice");
			assertVerifyFails(s, big, changed, "alice");
			// Alice's valid signature must still fail against bob's certificate.
			assertVerifyFails(s, big, sign, "bob");
			byte[] other = big.clone();
			// A one-bit change in the data must give a fresh result: bob's new signature verifies,
			// and alice's old one no longer does.
			other[0] ^= 1;
			assertEquals(0, api.rawVerifyBytes(s, other, api.rawSignBytes(s, other, "bob"), "bob"));
			assertVerifyFails(s, other, sign, "alice");
		}
	}

	@Test
	public void envelopeThenDecrypt() throws Exception {
		try (Socket s = api.initSignServere("127.0.0.1", port, "")) {
			byte[] envelope = api.encryptEnvelopeBytes(s, "bob", DATA);
			// ISO-8859-1 maps each byte to one character, so this byte search shows the plaintext
			// does not appear in the envelope.
			assertFalse(new String(envelope, "ISO-8859-1").contains(new String(DATA, "ISO-8859-1")));
			assertArrayEquals(DATA, api.decryptEnvelopeBytes(s, envelope));
		}
	}

	@Test
	public void envelopeForAKeyWeLackFails() throws Exception {
		// A key pair outside the key store, so no entry matches the envelope's only recipient.
		KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		X500Name name = new X500Name("CN=stranger");
		X509Certificate stranger = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name,
				BigInteger.ONE, new Date(), new Date(System.currentTimeMillis() + 86400000L), name, pair.getPublic())
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())));
		CMSEnvelopedDataGenerator gen = new CMSEnvelopedDataGenerator();
		gen.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(stranger));
		byte[] envelope = gen.generate(new CMSProcessableByteArray(DATA),
				new JceCMSContentEncryptorBuilder(CMSAlgorithm.AES128_CBC).build()).getEncoded();
		try (Socket s = api.initSignServere("127.0.0.1", port, "")) {
			api.decryptEnvelopeBytes(s, envelope);
			fail("decrypted without the key");
		} catch (Exception e) {
			// The failure must be reported under CertApi's "decryptEnvelopeBytes failed" message.
			assertTrue(e.getMessage().startsWith("decryptEnvelopeBytes failed"));
		}
	}

	@Test
	public void failuresAreLoggedAndThrown() throws Exception {
		StringWriter logged = new StringWriter();
		// SimpleLayout writes "LEVEL - message", the form that the final checks search for.
		Logger.getLogger(CertApi.class).addAppender(new WriterAppender(new SimpleLayout(), logged));
		try {
			// A null socket must fail as a logged, thrown rawSignBytes error.
			api.rawSignBytes(null, DATA, "alice");
			fail("signed without a socket");
		} catch (Exception e) {
			assertTrue(e.getMessage().startsWith("rawSignBytes failed"));
		}
		// Closed before use, so the envelope request cannot be sent.
		Socket closed = api.initSignServere("127.0.0.1", port, "");
		closed.close();
		try {
			api.encryptEnvelopeBytes(closed, "bob", DATA);
			fail("worked on a closed socket");
		} catch (Exception e) {
			assertTrue(e.getMessage().startsWith("encryptEnvelopeBytes failed"));
		}
		try (Socket s = api.initSignServere("127.0.0.1", port, "")) {
			// The unknown cert id gets the server's -10703108, which is found through the cause
			// chain.
			api.detachedSignBytes(s, DATA, "nobody");
			fail("signed with an unknown cert id");
		} catch (Exception e) {
			assertTrue(chain(e), chain(e).contains("-10703108"));
		}
		String log = logged.toString();
		assertTrue(log, log.contains("ERROR - rawSignBytes failed"));
		assertTrue(log, log.contains("ERROR - encryptEnvelopeBytes failed"));
		assertTrue(log, log.contains("ERROR - detachedSignBytes failed"));
	}

	@Test
	public void logFactoryPrefersLog4jThenLogback() {
		// By default the factory picks log4j. The log4j.properties on the class path gives the
		// root logger appenders.
		assertTrue(JITLogFactory.getLog(CertApi.class) instanceof Log4j1JITLog);
		assertTrue("log4j.properties ships", Logger.getRootLogger().getAllAppenders().hasMoreElements());
		// logType is a static field shared by every test. Setting 0 switches to Logback, and
		// finally restores 1 so later tests keep log4j.
		JITLogFactory.logType = 0;
		try {
			assertTrue(JITLogFactory.getLog("other") instanceof LogbackJITLog);
		} finally {
			JITLogFactory.logType = 1;
		}
	}
}
