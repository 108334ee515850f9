/*
 * Tests the XML request formers, the HTTP exchange in SimpleHttpClient and the response readers,
 * mostly over one socket to a local sign server that holds cert id alice. start opens that shared
 * socket and loads alice's certificate from the server's key store, so results can be compared
 * with it. Each round-trip test forms a body with XMLBodyContentFormer, sends it with send, and
 * reads the answer with XMLResponseFormer, which throws CSSException on a failed answer. reply
 * feeds SimpleHttpClient from a scripted peer instead. The last tests build RequestSet and
 * ResponseSet directly and parse XML.
 */
package com.melnorix.certapi.utils;

import static org.junit.Assert.*;

import cn.com.jit.new_vstk.AdvanceSignClient;
import com.melnorix.certapi.construct.RequestSet;
import com.melnorix.certapi.construct.ResponseSet;
import com.melnorix.certapi.exception.CSSException;
import com.melnorix.certapi.exception.ErrorProcess;
import com.melnorix.certapi.result.DecryptResult;
import com.melnorix.certapi.result.VerifyResult;
import com.quameto.ctid.security.jit.api.CertApi;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import org.bouncycastle.util.encoders.Base64;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Request formers, SimpleHttpClient and response readers against the sign-server stand-in. */
public class XmlProtocolTest {
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	static HttpServer server;
	/**
	 * One connection is shared by every test, so it must keep serving after an error answer.
	 */
	static Socket socket;
	static X509Certificate alice;
	static final byte[] DATA = "contract 2026-001".getBytes();

	@BeforeClass
	public static void start() throws Exception {
		File keyStore = new File(tmp.getRoot(), "signserver.p12");
		System.setProperty(AdvanceSignClient.KEYSTORE_PROPERTY, keyStore.getPath());
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		server = signserver.SignServer.start(port, "alice");
		socket = new CertApi().initSignServere("127.0.0.1", port, "");
		KeyStore store = KeyStore.getInstance("PKCS12");
		// The key store is read only after the server starts, with the password the signing client
		// uses. The file is only known to exist once the server has started.
		try (FileInputStream in = new FileInputStream(keyStore)) {
			store.load(in, AdvanceSignClient.KEYSTORE_PASSWORD);
		}
		alice = (X509Certificate) store.getCertificate("alice");
	}

	@AfterClass
	public static void stop() throws Exception {
		socket.close();
		server.stop(0);
	}

	/**
	 * Sends one request on the shared socket and returns the response body as text.
	 */
	static String send(String body) throws CSSException {
		return SimpleHttpClient.SendHttpRequest(socket, body);
	}

	@Test
	public void p1SignThenVerifyOverHttp() throws Exception {
		byte[] sign = XMLResponseFormer.formSignResult(send(XMLBodyContentFormer.formP1Sign("alice", DATA, "SHA-256")))
				.getSignData();
		// 256 bytes is the length of a signature made with a 2048-bit RSA key.
		assertEquals(256, sign.length);
		VerifyResult result = XMLResponseFormer.formVerifyResult(send(XMLBodyContentFormer.formP1Verify("alice", sign,
				DATA, "SHA-256")));
		// getName() gives the RFC 2253 form, and the returned subject DN must match it character
		// for character.
		assertEquals(alice.getSubjectX500Principal().getName(), result.getSubjectdn());
		// Flipping one bit of byte 10 must turn the answer into a CSSException.
		sign[10] ^= 1;
		try {
			XMLResponseFormer.formVerifyResult(send(XMLBodyContentFormer.formP1Verify("alice", sign, DATA, "SHA-256")));
			fail("tampered signature verified");
		} catch (CSSException expected) {
		}
	}

	@Test
	public void p7SignThenVerifyOverHttp() throws Exception {
		byte[] p7 = XMLResponseFormer.formSignResult(send(XMLBodyContentFormer.formP7DetachSign("alice", DATA, "SHA-1")))
				.getSignData();
		// P7 verify takes no cert id; the signer's certificate travels inside p7.
		VerifyResult result = XMLResponseFormer.formVerifyResult(send(XMLBodyContentFormer.formP7DetachVerify(DATA, p7)));
		// The serial is compared as upper-case hex; serial 255, for example, is "FF".
		assertEquals(alice.getSerialNumber().toString(16).toUpperCase(), result.getSn());
		assertEquals(alice.getIssuerX500Principal().getName(), result.getIssure());
		assertNotNull(result.getNotAfter());
		// dsCert carries the signer's DER certificate in Base64.
		assertArrayEquals(alice.getEncoded(), Base64.decode(result.getDsCert()));
		try {
			// Only the last digit of the data differs, and that alone must fail verification.
			XMLResponseFormer.formVerifyResult(send(XMLBodyContentFormer.formP7DetachVerify("contract 2026-002".getBytes(), p7)));
			fail("changed data verified");
		} catch (CSSException expected) {
		}
	}

	@Test
	public void envelopeThenDecryptOverHttp() throws Exception {
		byte[] envelope = XMLResponseFormer.formEnvelopResult(send(XMLBodyContentFormer.formEncryptEnvelop("alice", DATA,
				"AES"))).getEnvelopData();
		// The envelope must be longer than the data, since CMS adds recipient info and cipher
		// padding around it.
		assertTrue(envelope.length > DATA.length);
		DecryptResult result = XMLResponseFormer.formDecryptResult(send(XMLBodyContentFormer.formDecryptEnvelop(envelope)));
		assertArrayEquals(DATA, result.getPlainData());
		assertEquals(alice.getSubjectX500Principal().getName(), result.getSubjectdn());
	}

	@Test
	public void nonAsciiRequestIsReadWhole() throws Exception {
		// an unknown cert id is what the server answers, not a cut request, and the socket serves on
		assertTrue(send(XMLBodyContentFormer.formP1Sign("\u00e9", DATA, "SHA-256")).contains("errcode=\"-10703108\""));
		// A normal request on the same socket still gets a full 256-byte signature.
		assertEquals(256, XMLResponseFormer.formSignResult(send(XMLBodyContentFormer.formP1Sign("alice", DATA, "SHA-256")))
				.getSignData().length);
	}

	/** Replies written by a peer in the given parts, 300 ms apart, on a connection that stays open. */
	static String reply(String... parts) throws Exception {
		// The listener is bound to loopback only; it is closed after the single reply.
		try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			Thread peer = new Thread(() -> {
				try (Socket s = listener.accept()) {
					OutputStream out = s.getOutputStream();
					for (String part : parts) {
						out.write(part.getBytes("UTF-8"));
						out.flush();
						Thread.sleep(300);
					}
					// After the last part, the peer keeps reading until the client closes, so the
					// connection never ends first. The client must stop at Content-Length, not at
					// end of stream.
					while (s.getInputStream().read() >= 0) {
					}
				} catch (Exception ignored) {
				}
			});
			peer.start();
			try (Socket client = new Socket(listener.getInetAddress(), listener.getLocalPort())) {
				// The peer ignores the body; any request text will do.
				return SimpleHttpClient.SendHttpRequest(client, "<DSignContext/>");
			}
		}
	}

	/**
	 * The timeout turns a client that waits for end of stream into a failure instead of a hang.
	 */
	@Test(timeout = 10000)
	public void bodyIsReadUpToContentLength() throws Exception {
		String exact = new String(new char[2048]).replace('\0', 'a');
		assertEquals(exact, reply("HTTP/1.1 200 OK\r\nContent-Length: 2048\r\n\r\n" + exact));
		String first = new String(new char[1200]).replace('\0', 'b');
		// 1205 bytes but 1204 characters, read as the client's default charset reads them
		assertEquals(first + new String("\u00e9tat".getBytes("UTF-8")), reply("HTTP/1.1 200 OK\r\nContent-Length: 1205\r\n\r\n" + first, "\u00e9tat"));
	}

	@Test
	public void requestSetWritesEachService() {
		RequestSet set = new RequestSet();
		// Modes 1 and 3 ask for the certificate, and modes 2 and 3 ask for the plain data; modes 0
		// and 4 ask for neither.
		for (int mode = 0; mode <= 4; mode++) {
			set.setDSignMode(mode);
			assertEquals(mode == 1 || mode == 3, set.isContainDsCert());
			assertEquals(mode == 2 || mode == 3, set.isContainPlainData());
		}
		set.setSid(2);
		set.setSignedData("c2ln");
		// No VerifySignCertIssuerAndSN element is written before a verify mode of 3 is set.
		assertFalse(set.toXMLString().contains("VerifySignCertIssuerAndSN"));
		set.setVerifyMode(3);
		set.setP1VerifyCertId("CertId");
		set.setIssuerAndSn("alice");
		// With verifyMode 3, the issuer-and-SN value follows DSignData, and its paramType comes
		// from setP1VerifyCertId.
		assertTrue(set.toXMLString().contains("<DSignData verifyMode=\"3\">c2ln</DSignData>"
				+ "<VerifySignCertIssuerAndSN paramType=\"CertId\">alice</VerifySignCertIssuerAndSN>"));
		set.setVerifyMode(2);
		// Verify mode 2 switches on returning both the digest algorithm and the digest data.
		assertTrue(set.isReturnDigestAlg() && set.isReturnDigestData());
		set.setPlainData("a<b>&c");
		// The characters <, > and & are escaped in element text.
		assertTrue(set.toXMLString().contains("<PlainData>a&lt;b&gt;&amp;c</PlainData>"));
		set.setSid(3);
		set.setRandomLength(16);
		// Sid 3 writes a genRandom request that carries only the length.
		assertTrue(set.toXMLString().contains("<Request svcid=\"genRandom\"><ParaInfo><Length>16</Length></ParaInfo></Request>"));
	}

	@Test
	public void responseSetIsReadBack() throws Exception {
		ResponseSet set = new ResponseSet();
		set.setSid(2);
		set.setSucceed(true);
		// A DN holding & and < must survive writing and reading back.
		set.addCertInfo("subjectdn", "CN=alice,O=A&B <Bank>");
		set.setDigestAlg("SHA1");
		VerifyResult result = XMLResponseFormer.formVerifyResult(set.toXMLString());
		assertEquals("CN=alice,O=A&B <Bank>", result.getSubjectdn());
		assertEquals("SHA1", result.getDigestAlgID());

		set = new ResponseSet();
		set.setSid(1);
		// The error code carries no leading minus, and the description is filled in from the error
		// table.
		set.setErrCode("10702005");
		assertTrue(set.toXMLString().contains("status=\"false\" errcode=\"10702005\" errdesc=\"Signature verification failed\""));
		set.setSid(0);
		// Sid 0 writes only an Exception element with the code.
		assertTrue(set.toXMLString().contains("<Exception errcode=\"10702005\"/>"));
	}

	@Test
	public void parserNeedsABusinessElement() {
		try {
			// A Response element without svcid gives -10701008. XML that does not parse gives
			// -10700111, as the next case checks.
			CommonParserUtil.parserBusiness("<DSignContext><Response/></DSignContext>".getBytes());
			fail("no svcid accepted");
		} catch (CSSException e) {
			assertEquals("-10701008", e.getCode());
		}
		try {
			CommonParserUtil.parserBusiness("<DSignContext><Response>".getBytes());
			fail("malformed XML accepted");
		} catch (CSSException e) {
			assertEquals("-10700111", e.getCode());
		}
	}

	@Test
	public void errorDescriptions() {
		// An empty description is replaced by the table's text for the code, while a given
		// description is kept.
		assertEquals("Signature verification failed", new CSSException("10702005", "").getDescription());
		assertEquals("given", new CSSException("10702005", "given").getDescription());
		ErrorProcess errors = ErrorProcess.getInstance();
		assertEquals("default", errors.getErrDesc("12345", "default"));
		// A null code gives an empty description even when a default is passed.
		assertEquals("", errors.getErrDesc(null, "default"));
	}
}
