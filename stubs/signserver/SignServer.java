/*
 * Stand-in for the sign server. It listens on 127.0.0.1 where initSignServere connects and
 * answers the XML protocol of XMLBodyContentFormer over HTTP (POST /signserver/service/xml),
 * doing the work through the SDK stand-in cn.com.jit.new_vstk.AdvanceSignClient.
 * At start it adds to the key store (system property signserver.keystore, default
 * signserver.p12) an RSA key and self-signed certificate for each cert id it is given that the
 * store lacks.
 *
 * Start: java -cp 'target/classes:target/lib/*' signserver.SignServer PORT CERT_ID...
 *        [--samples PLAIN_FILE OUT_DIR]
 * --samples also writes, for the first cert id, OUT_DIR/p1sign.bin, p7sign.bin and envelope.bin
 * made from PLAIN_FILE, the inputs of BusinessTest's verify and decrypt modes.
 */
package signserver;

import cn.com.jit.new_vstk.AdvanceSignClient;
import cn.com.jit.new_vstk.Bean.CertIdParams;
import cn.com.jit.new_vstk.Bean.CertParams;
import cn.com.jit.new_vstk.config.NewConfig;
import cn.com.jit.new_vstk.exception.NewCSSException;

import com.melnorix.certapi.construct.ResponseSet;
import com.melnorix.certapi.result.DecryptResult;
import com.melnorix.certapi.result.VerifyResult;
import com.melnorix.certapi.utils.CommUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.util.encoders.Base64;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SignServer {

	public static void main(String[] args) throws Exception {
		int samples = Arrays.asList(args).indexOf("--samples");
		String[] certIds = Arrays.copyOfRange(args, 1, samples < 0 ? args.length : samples);
		start(Integer.parseInt(args[0]), certIds);
		System.out.println("sign server stand-in listening on 127.0.0.1:" + args[0]);
		if (samples >= 0) {
			writeSamples(certIds[0], new File(args[samples + 1]), new File(args[samples + 2]));
		}
	}

	/** Adds the missing key store entries, then serves on 127.0.0.1:port until stopped. */
	public static HttpServer start(int port, String... certIds) throws Exception {
		createEntries(certIds);
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
		server.createContext("/signserver/service/xml", SignServer::handle);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "sign-server");
			t.setDaemon(true);
			return t;
		}));
		server.start();
		return server;
	}

	static synchronized void createEntries(String... certIds) throws Exception {
		File file = new File(System.getProperty(AdvanceSignClient.KEYSTORE_PROPERTY, AdvanceSignClient.DEFAULT_KEYSTORE));
		char[] password = AdvanceSignClient.KEYSTORE_PASSWORD;
		KeyStore store = KeyStore.getInstance("PKCS12");
		if (file.exists()) {
			try (InputStream in = new FileInputStream(file)) {
				store.load(in, password);
			}
		} else {
			store.load(null, password);
		}
		boolean changed = false;
		for (String certId : certIds) {
			if (store.containsAlias(certId)) {
				continue;
			}
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(2048);
			KeyPair pair = generator.generateKeyPair();
			X500Name name = X500Name.getInstance(new javax.security.auth.x500.X500Principal("CN=" + certId + ",O=Sign Server Stand-in,C=CN").getEncoded());
			long now = System.currentTimeMillis();
			X509Certificate cert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name,
					BigInteger.valueOf(now), new Date(now - 86400000L), new Date(now + 3650L * 86400000L), name,
					pair.getPublic()).build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())));
			store.setKeyEntry(certId, pair.getPrivate(), password, new Certificate[] { cert });
			changed = true;
		}
		if (changed) {
			try (OutputStream out = new FileOutputStream(file)) {
				store.store(out, password);
			}
		}
	}

	static void writeSamples(String certId, File plainFile, File dir) throws Exception {
		byte[] plain = Files.readAllBytes(plainFile.toPath());
		AdvanceSignClient client = new AdvanceSignClient(new NewConfig());
		dir.mkdirs();
		Files.write(new File(dir, "p1sign.bin").toPath(), client.p1Sign(certId, plain).getSignData());
		Files.write(new File(dir, "p7sign.bin").toPath(), client.sign(certId, plain).getSignData());
		Files.write(new File(dir, "envelope.bin").toPath(),
				client.encryptEnvelop(new CertParams[] { new CertIdParams(certId) }, plain).getEnvelopData());
		System.out.println("samples written to " + dir);
	}

	private static void handle(HttpExchange exchange) {
		try {
			byte[] reply;
			try (InputStream in = exchange.getRequestBody()) {
				Element request = child(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
						.getDocumentElement(), "Request");
				reply = answer(request).getBytes("UTF-8");
			} catch (Exception e) {
				ResponseSet failure = new ResponseSet();
				failure.setErrCode("-10700111");
				reply = failure.toXMLString().getBytes("UTF-8");
			}
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
			exchange.sendResponseHeaders(200, reply.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(reply);
			}
		} catch (Exception e) {
			exchange.close();
		}
	}

	static String answer(Element request) throws Exception {
		String svcid = request.getAttribute("svcid");
		NewConfig config = new NewConfig();
		config.setDigestAlg(text(request, "DSDigestALG"));
		AdvanceSignClient client = new AdvanceSignClient(config);
		ResponseSet response = new ResponseSet();
		try {
			if ("doDSign".equals(svcid)) {
				response.setSid(1);
				String certId = text(request, "ApplyID");
				byte[] plain = Base64.decode(text(request, "PlainData"));
				byte[] signed = "1".equals(text(request, "DSignMode")) ? client.sign(certId, plain).getSignData()
						: client.p1Sign(certId, plain).getSignData();
				response.setSignedData(new String(Base64.encode(signed)));
			} else if ("verifyDSign".equals(svcid)) {
				response.setSid(2);
				Element signData = child(request, "DSignData");
				byte[] sign = Base64.decode(signData.getTextContent().trim());
				byte[] plain = Base64.decode(text(request, "PlainData"));
				VerifyResult result = "3".equals(signData.getAttribute("verifyMode"))
						? client.p1Verify(sign, plain, new CertIdParams(text(request, "VerifySignCertIssuerAndSN")))
						: client.verify(sign, plain);
				if (result.getErrorCode() != 0) {
					response.setErrCode(String.valueOf(result.getErrorCode()));
					return response.toXMLString();
				}
				response.addCertInfo("serialnumber", result.getSn());
				response.addCertInfo("subjectdn", result.getSubjectdn());
				response.addCertInfo("issuerdn", result.getIssure());
				response.addCertInfo("notbefore", result.getNotBefore());
				response.addCertInfo("notafter", result.getNotAfter());
				response.addCertInfo("version", result.getVersion());
				response.setDsCert(result.getDsCert());
				response.setDigestAlg(result.getDigestAlgID());
			} else if ("doEnvelop".equals(svcid)) {
				String certId = text(child(request, "CertAlias"), "alias");
				byte[] envelope = client.encryptEnvelop(new CertParams[] { new CertIdParams(certId) },
						Base64.decode(text(request, "PlainData"))).getEnvelopData();
				return reply(svcid, "<EnvelopData>" + new String(Base64.encode(envelope)) + "</EnvelopData>");
			} else if ("verifyEnvelop".equals(svcid)) {
				DecryptResult result = client.decryptEnvelop(Base64.decode(text(request, "EnvelopData")));
				return reply(svcid, "<ReturnContent><DSInfo>"
						+ item("plaindata", new String(Base64.encode(result.getPlainData())))
						+ item("dscert", result.getDsCert()) + "</DSInfo><DSCertInfo>"
						+ item("serialnumber", result.getSn()) + item("subjectdn", result.getSubjectdn())
						+ item("issuerdn", result.getIssure()) + "</DSCertInfo></ReturnContent>");
			} else {
				response.setErrCode("-10703108");
				return response.toXMLString();
			}
			response.setSucceed(true);
		} catch (NewCSSException e) {
			if (response.getSid() == 0) {
				return reply(svcid, "<" + svcid + "Result status=\"false\" errcode=\"" + e.getCode() + "\"/>");
			}
			response.setSucceed(false);
			response.setErrCode(e.getCode());
		}
		return response.toXMLString();
	}

	private static String reply(String svcid, String content) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n<DSignContext Version=\"1.0\">"
				+ "<Response svcid=\"" + svcid + "\">" + content + "</Response></DSignContext>";
	}

	private static String item(String name, String value) {
		return "<Item name=\"" + name + "\">" + CommUtil.escapeXml(value) + "</Item>";
	}

	private static Element child(Element parent, String tag) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && tag.equals(((Element) n).getTagName())) {
				return (Element) n;
			}
		}
		return null;
	}

	private static String text(Element parent, String tag) {
		Element e = child(parent, tag);
		return e == null ? "" : e.getTextContent().trim();
	}
}
