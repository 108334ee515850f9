package com.melnorix.certapi;

import static com.melnorix.certapi.HsmTests.*;
import static org.junit.Assert.*;

import hsm.HsmServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.crypto.signers.PlainDSAEncoding;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.jcajce.provider.asymmetric.util.ECUtil;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.util.encoders.Base64;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The HSM client against one HSM stand-in, pooled, policy 1. */
public class HsmCertApiTest {
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * A one-character non-ASCII common name; with the rsa512 key its detached signature is small
	 * enough for the whole-data check at the end of detachedSignAndVerify.
	 */
	static final String SHORT_DN = "CN=\u0160";
	static HsmServer hsm;
	static int port;
	static File log;
	static CertApi api;

	@BeforeClass
	public static void start() throws Exception {
		port = freePort("127.0.0.1");
		hsm = HsmServer.start("127.0.0.1", port, PASSWORD, new File(tmp.getRoot(), "hsm.p12"), RSA_DN, "sm2:" + SM2_DN,
				"rsa512:" + SHORT_DN);
		log = new File(tmp.getRoot(), "certAPI.log");
		// The ini arguments are the port, policy 1, connection type 1 and one address; the log
		// file named here is read back by logFileGetsDatedLines.
		api = new CertApi(ini(tmp.getRoot(), port, 1, 1, "127.0.0.1"), log.getPath());
		// One login here serves every pooled call in the class.
		assertEquals(0, api.openSignServer(PASSWORD));
	}

	@AfterClass
	public static void stop() throws Exception {
		api.closeSignServer();
		hsm.stop();
	}

	/**
	 * Fills with a repeating a to z pattern, so equal lengths give equal data; data(30) ends with
	 * a, b, c, d at indexes 26 to 29.
	 */
	static byte[] data(int len) {
		byte[] b = new byte[len];
		for (int i = 0; i < len; i++) {
			b[i] = (byte) ('a' + i % 26);
		}
		return b;
	}

	/** Checks a raw signature with the certificate's key, outside the HSM. */
	static boolean verifiesOutside(byte[] data, byte[] sign, X509Certificate cert) throws Exception {
		// RSA signatures are checked as SHA1withRSA over the raw data; any other key is taken as
		// SM2.
		if (cert.getPublicKey().getAlgorithm().equals("RSA")) {
			Signature s = Signature.getInstance("SHA1withRSA");
			s.initVerify(cert);
			s.update(data);
			return s.verify(sign);
		}
		// The SM2 signature is read as a DER sequence of two integers: byte 3 holds r's length and
		// r starts at byte 4, s's length sits at 5 + rlen and s starts at 6 + rlen. With a 32-byte
		// r, r spans 4 to 35, s's length is byte 37 and s starts at 38. Lengths must stay below
		// 128 to fit one signed byte.
		int rlen = sign[3];
		BigInteger r = new BigInteger(1, Arrays.copyOfRange(sign, 4, 4 + rlen));
		BigInteger s = new BigInteger(1, Arrays.copyOfRange(sign, 6 + rlen, 6 + rlen + sign[5 + rlen]));
		// PlainDSAEncoding wants r and s as fixed-width halves, so they are re-encoded with the
		// curve order n; SM2Signer hashes the data itself, with Z from its default user id.
		SM2Signer signer = new SM2Signer(PlainDSAEncoding.INSTANCE);
		signer.init(false, ECUtil.generatePublicKeyParameter(cert.getPublicKey()));
		signer.update(data, 0, data.length);
		return signer.verifySignature(PlainDSAEncoding.INSTANCE.encode(GMNamedCurves.getByName("sm2p256v1").getN(), r, s));
	}

	/**
	 * Opening again still returns 0 and a sign works; a missing ini and a directory given as log
	 * file each give ERR_PARA; a second CertApi built without a log file opens on a fresh folder.
	 */
	@Test
	public void configuresAndOpens() throws Exception {
		assertEquals(0, api.openSignServer(PASSWORD));
		assertNotNull(api.rawSign(data(10), RSA_DN));
		assertEquals(CertApi.ERR_PARA, api.setConfFile(new File(tmp.getRoot(), "missing.ini").getPath()));
		assertEquals(CertApi.ERR_PARA, api.setErrorLogFile(tmp.getRoot().getPath()));
		assertEquals(0, new CertApi(ini(tmp.newFolder(), port, 1, 1, "127.0.0.1")).openSignServer(PASSWORD));
	}

	/**
	 * A wrong password yields no socket; initSignServere logs in with the right one, and sign,
	 * verify and detached sign and verify all run over that socket before try-with-resources
	 * closes it.
	 */
	@Test
	public void directConnectionNeedsThePassword() throws Exception {
		assertNull(api.initSignServer("127.0.0.1", port, "wrong"));
		try (Socket s = api.initSignServere("127.0.0.1", port, PASSWORD)) {
			byte[] sign = api.rawSignBytes(s, data(100), RSA_DN);
			assertEquals(0, api.rawVerifyBytes(s, data(100), sign, RSA_DN));
			assertNotNull(api.detachedVerifyBytes(s, data(100), api.detachedSignBytes(s, data(100), RSA_DN)));
		}
	}

	/**
	 * A fake peer answers the login in two writes 300 ms apart, so the client must keep reading
	 * until the whole reply has come.
	 */
	@Test
	public void splitReplyHeaderIsReadWhole() throws Exception {
		try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			Thread peer = new Thread(() -> {
				try (Socket s = listener.accept()) {
					DataInputStream in = new DataInputStream(s.getInputStream());
					// Reads the request's two-byte length and discards that many bytes.
					in.readFully(new byte[in.readUnsignedShort()]);
					OutputStream out = s.getOutputStream();
					// The length field announces 12 bytes but only two follow in this write; the
					// six digits and four bytes sent next complete the twelve.
					out.write(new byte[] { 0, 12, '1', '2' });
					out.flush();
					Thread.sleep(300);
					out.write(new byte[] { '3', '4', '5', '6', '7', '8', (byte) 0xC1, 1, 0, 0 });
					out.flush();
					// Blocks until the client sends a byte or closes, so the peer's socket stays
					// open while the client reads.
					in.read();
				} catch (Exception ignored) {
				}
			});
			peer.start();
			try (Socket s = api.initSignServere(listener.getInetAddress().getHostAddress(), listener.getLocalPort(), PASSWORD)) {
				// A non-null socket means both parts were read as one reply.
				assertNotNull("login answered in two parts", s);
			}
		}
	}

	/**
	 * Checks sockets out of pool 0 and back 130 times in a row, then holds five at once; each must
	 * still be non-null after that much reuse.
	 */
	@Test
	public void pooledSocketsAreReused() throws Exception {
		assertEquals(0, api.openSignServer(PASSWORD));
		ConnectionManager cm = HsmClient.cm;
		int[] err = new int[1];
		for (int i = 0; i < 130; i++) {
			cm.freeConnection(0, cm.getConnection(0, 1000, err));
		}
		Socket[] held = new Socket[5];
		for (int i = 0; i < held.length; i++) {
			held[i] = cm.getConnection(0, 1000, err);
			assertNotNull("socket " + i + " after reuse", held[i]);
		}
		for (Socket s : held) {
			cm.freeConnection(0, s);
		}
	}

	/**
	 * For each key, 1024 and 1025 bytes fall on both sides of the whole-data limit; the signature
	 * must verify outside the HSM and through three verify calls, then fail once the last byte
	 * changes.
	 */
	@Test
	public void rawSignAndVerifyOnBothSidesOfTheWholeDataLimit() throws Exception {
		for (String dn : new String[] { RSA_DN, SM2_DN }) {
			X509Certificate cert = api.downloadCert(dn);
			for (int len : new int[] { 1024, 1025 }) {
				byte[] data = data(len);
				int[] status = new int[1];
				// With a null socket the result code comes back through status[0].
				byte[] sign = api.rawSignBytesEx(null, data, dn, status);
				assertEquals(0, status[0]);
				assertTrue(dn + " " + len, verifiesOutside(data, sign, cert));
				String b64 = new String(Base64.encode(sign));
				assertEquals(0, api.rawVerify(data, b64, dn));
				assertEquals(0, api.rawVerifySimple(data, b64, dn));
				assertEquals(0, api.rawVerifyBytes(null, data, sign, dn));
				// Flipping the low bit of the last byte is enough for rawVerify to return
				// ERR_VERIFY.
				data[len - 1] ^= 1;
				assertEquals(HsmServer.ERR_VERIFY, api.rawVerify(data, b64, dn));
			}
		}
	}

	/**
	 * Bank code 104100000004 picks the SM2 key at 100 and 2000 bytes: its signature verifies under
	 * SM2_DN and not RSA_DN, and the other bank code's verify gives ERR_VERIFY.
	 */
	@Test
	public void bankCodeSelectsTheKey() throws Exception {
		for (int len : new int[] { 100, 2000 }) {
			byte[] data = data(len);
			String sign = api.rawSignByBankCode(data, "104100000004");
			assertEquals(0, api.rawVerify(data, sign, SM2_DN));
			assertNotEquals(0, api.rawVerify(data, sign, RSA_DN));
			assertEquals(0, api.rawVerifyByBankCode(data, sign, "104100000004"));
			assertEquals(0, api.rawVerifySimpleByBankCode(data, sign, "104100000004"));
			assertEquals(HsmServer.ERR_VERIFY, api.rawVerifyByBankCode(data, sign, "102100099996"));
		}
		// A code with no certificate signs nothing.
		assertNull(api.rawSignByBankCode(data(10), "999999999999"));
	}

	/**
	 * Each detached signature is checked by BouncyCastle CMS against the downloaded certificate
	 * and then by the HSM, which must return the signer with its subject and its serial in
	 * upper-case hex.
	 */
	@Test
	public void detachedSignAndVerify() throws Exception {
		for (String dn : new String[] { RSA_DN, SM2_DN }) {
			for (int len : new int[] { 100, 2000 }) {
				byte[] data = data(len);
				String p7 = api.detachedSign(data, dn);
				CMSSignedData signed = new CMSSignedData(new CMSProcessableByteArray(data), Base64.decode(p7));
				SignerInformation signer = signed.getSignerInfos().getSigners().iterator().next();
				assertTrue(dn + " " + len, signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(api.downloadCert(dn))));
				GenericCertificate cert = api.detachedVerify(data, p7);
				assertEquals(dn, cert.subject);
				assertEquals(dn, cert.cert.getSubjectX500Principal().getName());
				assertEquals(cert.cert.getSerialNumber().toString(16).toUpperCase(), cert.ser_number);
				assertNotNull(api.detachedVerifySimple(data, p7));
				// substring(8, 20) takes the twelve characters after CN=BANK-, so both test DNs
				// must have that form to give their bank code.
				assertNotNull(api.detachedVerify(data, api.detachedSignByBankCode(data, dn.substring(8, 20))));
				// The change comes after all other checks; data is rebuilt at each length, so the
				// next round starts from unchanged data.
				data[0] ^= 1;
				int[] status = new int[1];
				// The Ex form reports the failure as a null result and the code in status[0].
				assertNull(api.detachedVerifyEx(null, data, p7, status));
				assertEquals(HsmServer.ERR_VERIFY, status[0]);
			}
		}
		// 300 bytes under the short key must keep signature plus data within 1024 bytes, the path
		// where both are sent whole.
		byte[] small = data(300);
		byte[] p7 = api.detachedSignBytes(small, SHORT_DN);
		assertTrue("signature and data are sent whole: " + p7.length, p7.length + small.length <= 1024);
		assertEquals(SHORT_DN, api.detachedVerifyBytes(small, p7).subject);
	}

	/**
	 * Takes one certificate whose DN has a non-ASCII character from absent to stored, compares the
	 * download byte for byte, deletes it, expects ERR_UNKNOWN_DN from a second delete and a
	 * download, then stores it again from DER bytes.
	 */
	@Test
	public void uploadDownloadExistDelete() throws Exception {
		X509Certificate cert = HsmTests.cert("CN=Upload T\u00ebst,O=T,C=CN", 7);
		// The DN is read back from the certificate, so lookups use the same string form the client
		// sends.
		String dn = cert.getSubjectX500Principal().getName();
		assertEquals(0, api.existCert(dn));
		assertEquals(0, api.uploadCert(cert));
		assertEquals(1, api.existCert(dn));
		assertArrayEquals(cert.getEncoded(), api.downloadCertBytes(dn));
		assertEquals(cert, api.downloadCert(dn));
		assertEquals(0, api.deleteCert(dn));
		assertEquals(0, api.existCert(dn));
		assertEquals(HsmServer.ERR_UNKNOWN_DN, api.deleteCert(dn));
		int[] status = new int[1];
		assertNull(api.downloadCertBytesEx(null, dn, status));
		assertEquals(HsmServer.ERR_UNKNOWN_DN, status[0]);
		assertEquals(0, api.uploadCertBytes(cert.getEncoded()));
		assertEquals(1, api.existCert(dn));
	}

	/**
	 * Seventy certificates under one bank code pass 63 entries, so getCertList must return every
	 * one of them plus SM2_DN from setup.
	 */
	@Test
	public void listsPagePast63Entries() throws Exception {
		for (int i = 0; i < 70; i++) {
			assertEquals(0, api.uploadCert(HsmTests.cert("CN=BANK-555500000000,OU=n" + i + ",O=T,C=CN", 100 + i)));
		}
		List list = api.getCertList();
		for (int i = 0; i < 70; i++) {
			assertTrue(list.contains("CN=BANK-555500000000,OU=n" + i + ",O=T,C=CN"));
		}
		assertTrue(list.contains(SM2_DN));
		String[] bank = api.getDnListByBankCode("555500000000");
		assertEquals(70, bank.length);
		// The last upload, n69, is expected at index 69.
		assertEquals("CN=BANK-555500000000,OU=n69,O=T,C=CN", bank[69]);
		// Exactly one key from setup carries 102100099996.
		assertEquals(1, api.getDnListByBankCode("102100099996").length);
	}

	/**
	 * Before the CRL, checkCert gives 0 for the certificate to be revoked and 2 for the expired
	 * one; after a zip holding a 601-entry CRL is uploaded, serial 1001 gives 1 while the good
	 * certificate and RSA_DN stay 0.
	 */
	@Test
	public void crlUploadRevokesAndCheckCertSeesIt() throws Exception {
		String revokedDn = "CN=Revoked,O=T,C=CN";
		X509Certificate revoked = HsmTests.cert(revokedDn, 1001);
		X509Certificate good = HsmTests.cert("CN=Good,O=T,C=CN", 1002);
		// Valid from the epoch for one day, 86400000 ms, so long expired.
		X509Certificate expired = HsmTests.cert("CN=Expired,O=T,C=CN", 1003, new Date(0), new Date(86400000L));
		for (X509Certificate c : new X509Certificate[] { revoked, good, expired }) {
			assertEquals(0, api.uploadCert(c));
		}
		assertEquals(0, api.checkCert(revokedDn));
		assertEquals(2, api.checkCert("CN=Expired,O=T,C=CN"));

		X509v2CRLBuilder crl = new X509v2CRLBuilder(new X500Name("C=CN,O=T,CN=Revoked"), new Date());
		// 600 filler serials from 5000 make the CRL large enough for the zip to pass 8000 bytes.
		for (int i = 0; i < 600; i++) {
			crl.addCRLEntry(BigInteger.valueOf(5000 + i), new Date(), 0);
		}
		// Reason code 1, key compromise, on serial 1001, the revoked certificate.
		crl.addCRLEntry(BigInteger.valueOf(1001), new Date(), 1);
		byte[] der = crl.build(new JcaContentSignerBuilder("SHA256withRSA").build(PAIR.getPrivate())).getEncoded();
		File zip = new File(tmp.getRoot(), "crl.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			// Level 0 stores the CRL uncompressed, so the zip is at least as large as the CRL.
			out.setLevel(0);
			out.putNextEntry(new ZipEntry("revoked.crl"));
			out.write(der);
			out.closeEntry();
		}
		assertTrue("sent in several blocks", Files.size(zip.toPath()) > 8000);
		assertEquals(0, api.uploadCrlZipFile(null, zip.getPath()));
		assertEquals(1, api.checkCert(revokedDn));
		assertEquals(0, api.checkCert("CN=Good,O=T,C=CN"));
		assertEquals(0, api.checkCert(RSA_DN));
	}

	/**
	 * A sign for an unknown DN, pooled and then direct, must leave dated lines with the address
	 * and errcode 0x11 in the log file; then the log path is pointed at a directory to show lines
	 * reaching standard error.
	 */
	@Test
	public void logFileGetsDatedLines() throws Exception {
		assertNull(api.rawSign(data(10), "CN=Nobody"));
		try (Socket s = api.initSignServere("127.0.0.1", port, PASSWORD)) {
			assertNull(api.rawSignBytes(s, data(10), "CN=Nobody"));
		}
		// a log file that can't be opened goes to the standard error stream, which stays open
		PrintStream err = System.err;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		HsmClient client = HsmClient.getInstance();
		ConnectionManager cm = HsmClient.cm;
		String file = client.logFile;
		System.setErr(new PrintStream(captured, true));
		// The pool and log path are changed only inside the try; finally restores them and
		// System.err for later tests.
		HsmClient.cm = null;
		client.logFile = tmp.getRoot().getPath();
		try {
			client.log("first");
			client.log("second");
		} finally {
			HsmClient.cm = cm;
			client.logFile = file;
			System.setErr(err);
		}
		// Each line puts ': ' before its text, so the check looks for ': second'.
		assertTrue(captured.toString(), captured.toString().contains(": second"));
		List<String> lines = Files.readAllLines(log.toPath());
		// indexOf above 0 requires text, such as the date, before the colon.
		assertTrue(lines.toString(), lines.stream().anyMatch(l -> l.indexOf(": Call 127.0.0.1 in rawSign(), errcode=0x11") > 0));
		assertTrue(lines.toString(), lines.stream().anyMatch(l -> l.indexOf(": Error in rawSign(), errcode=0x11") > 0));
	}
}
