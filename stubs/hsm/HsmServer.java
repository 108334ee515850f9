/*
 * Stand-in for the HSM device that com.melnorix.certapi.CertApi, HsmClient and ConnectionManager
 * talk to. It answers their TCP frames (2-byte big-endian length of tag + payload, 8 tag bytes,
 * payload; a reply's payload is 0xC1, cmd+1, a big-endian status and the data) with real RSA and
 * SM2 keys (BouncyCastle), their self-signed certificates, uploaded certificates and uploaded CRLs.
 * An SM2 key's PKCS#7 is a detached SignedData under the GM/T 0010 signedData object id, without
 * signed attributes, digest SM3, signed over e = SM3(Z || data) with the default user id.
 * Its key store file is created on first start with a key for each subject DN it is given
 * (prefix sm2: for an SM2 key, rsa512: for a short RSA key; RSA 2048 by default) and reused afterwards, so stand-ins started on one file hold the
 * same keys. Uploaded certificates and CRLs live in memory only.
 *
 * Start: java -cp 'target/classes:target/lib/*' hsm.HsmServer BIND_ADDRESS PORT PASSWORD KEYSTORE [sm2:]DN...
 */
package hsm;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.security.cert.CRL;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.DefaultCMSSignatureAlgorithmNameGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationVerifier;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.DSAEncoding;
import org.bouncycastle.crypto.signers.PlainDSAEncoding;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.crypto.signers.StandardDSAEncoding;
import org.bouncycastle.jcajce.provider.asymmetric.util.ECUtil;
import org.bouncycastle.jce.interfaces.ECPrivateKey;
import org.bouncycastle.jce.interfaces.ECPublicKey;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;
import org.bouncycastle.operator.DigestCalculator;
import org.bouncycastle.operator.DigestCalculatorProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;

/**
 * Each accepted connection runs serve on its own daemon thread. It reads length-prefixed frames
 * and answers every command with ERR_PASSWORD until a frame with command 0x00 carries the SHA-1 of
 * the start password. After that it passes the payload to handle and sends back one reply frame
 * with either the result or the thrown status. All connections share the DN-keyed entries map, the
 * chunked upload buffers in files and the CRLs that activate adds. An uploaded certificate
 * replaces the entry for its DN and keeps the private key only when the public key matches. Any
 * exception other than HsmException is answered with ERR_REQUEST.
 */
public class HsmServer {
	/** status codes of this stand-in */
	public static final int ERR_PASSWORD = 0x10, ERR_UNKNOWN_DN = 0x11, ERR_VERIFY = 0x12, ERR_REQUEST = 0x13,
			ERR_KEY_TYPE = 0x14;

	private static final char[] STORE_PASSWORD = "hsm-stand-in".toCharArray();
	private static final byte[] SHA1_DIGEST_INFO = { 0x30, 0x21, 0x30, 0x09, 0x06, 0x05, 0x2b, 0x0e, 0x03, 0x02, 0x1a,
			0x05, 0x00, 0x04, 0x14 };
	private static final X9ECParameters SM2 = GMNamedCurves.getByName("sm2p256v1");
	private static final SecureRandom RANDOM = new SecureRandom();

	static {
		if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
			Security.addProvider(new BouncyCastleProvider());
		}
	}

	/** A certificate by its subject DN, with its private key when this HSM holds one. */
	static class Entry {
		final X509Certificate cert;
		final PrivateKey key;

		Entry(X509Certificate cert, PrivateKey key) {
			this.cert = cert;
			this.key = key;
		}

		boolean sm2() {
			return cert.getPublicKey() instanceof ECPublicKey;
		}
	}

	static class HsmException extends Exception {
		private static final long serialVersionUID = 1L;
		final int status;

		HsmException(int status) {
			this.status = status;
		}
	}

	private final ServerSocket server;
	private final byte[] auth;
	private final Map<String, Entry> entries = Collections.synchronizedMap(new LinkedHashMap<String, Entry>());
	private final Map<Integer, ByteArrayOutputStream> files = new HashMap<Integer, ByteArrayOutputStream>();
	private final List<X509CRL> crls = Collections.synchronizedList(new ArrayList<X509CRL>());
	private final Set<Socket> clients = ConcurrentHashMap.newKeySet();

	public static void main(String[] args) throws Exception {
		start(args[0], Integer.parseInt(args[1]), args[2], new File(args[3]), Arrays.copyOfRange(args, 4, args.length));
		System.out.println("HSM stand-in listening on " + args[0] + ":" + args[1]);
		Thread.currentThread().join();
	}

	public static HsmServer start(String bind, int port, String password, File keyStore, String... dns) throws Exception {
		HsmServer hsm = new HsmServer(bind, port, password);
		hsm.loadKeys(keyStore, dns);
		Thread acceptor = new Thread(hsm::accept, "hsm-accept-" + bind);
		acceptor.setDaemon(true);
		acceptor.start();
		return hsm;
	}

	private HsmServer(String bind, int port, String password) throws Exception {
		auth = sha1(password.getBytes());
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new java.net.InetSocketAddress(InetAddress.getByName(bind), port));
	}

	/** Closes the listening socket and every open connection. */
	public void stop() throws IOException {
		server.close();
		for (Socket s : clients) {
			s.close();
		}
	}

	private void loadKeys(File file, String... dns) throws Exception {
		synchronized (HsmServer.class) {
			KeyStore store = KeyStore.getInstance("PKCS12", "BC");
			if (file.exists()) {
				try (InputStream in = new FileInputStream(file)) {
					store.load(in, STORE_PASSWORD);
				}
			} else {
				store.load(null, STORE_PASSWORD);
			}
			for (Enumeration<String> e = store.aliases(); e.hasMoreElements();) {
				String alias = e.nextElement();
				X509Certificate cert = (X509Certificate) store.getCertificate(alias);
				entries.put(dn(cert), new Entry(cert, (PrivateKey) store.getKey(alias, STORE_PASSWORD)));
			}
			boolean changed = false;
			for (String spec : dns) {
				boolean sm2 = spec.startsWith("sm2:");
				String name = spec.replaceFirst("^(sm2|rsa|rsa512):", "");
				if (entries.containsKey(new javax.security.auth.x500.X500Principal(name).getName())) {
					continue;
				}
				KeyPairGenerator generator;
				if (sm2) {
					generator = KeyPairGenerator.getInstance("EC", "BC");
					generator.initialize(new ECGenParameterSpec("sm2p256v1"));
				} else {
					generator = KeyPairGenerator.getInstance("RSA", "BC");
					generator.initialize(spec.startsWith("rsa512:") ? 512 : 2048);
				}
				KeyPair pair = generator.generateKeyPair();
				long now = System.currentTimeMillis();
				X500Name subject = X500Name.getInstance(new javax.security.auth.x500.X500Principal(name).getEncoded());
				X509Certificate cert = new JcaX509CertificateConverter().setProvider("BC").getCertificate(
						new JcaX509v3CertificateBuilder(subject, BigInteger.valueOf(now).add(BigInteger.valueOf(entries.size())),
								new Date(now - 86400000L), new Date(now + 3650L * 86400000L), subject, pair.getPublic())
								.build(new JcaContentSignerBuilder(sm2 ? "SM3withSM2" : "SHA256withRSA").setProvider("BC")
										.build(pair.getPrivate())));
				store.setKeyEntry("key" + entries.size(), pair.getPrivate(), STORE_PASSWORD, new Certificate[] { cert });
				entries.put(dn(cert), new Entry(cert, pair.getPrivate()));
				changed = true;
			}
			if (changed) {
				try (OutputStream out = new FileOutputStream(file)) {
					store.store(out, STORE_PASSWORD);
				}
			}
		}
	}

	private static String dn(X509Certificate cert) {
		return cert.getSubjectX500Principal().getName();
	}

	private void accept() {
		while (!server.isClosed()) {
			try {
				Socket socket = server.accept();
				clients.add(socket);
				Thread t = new Thread(() -> serve(socket), "hsm-conn");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	private void serve(Socket socket) {
		boolean loggedIn = false;
		try (Socket s = socket) {
			DataInputStream in = new DataInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			while (true) {
				int len = in.readUnsignedShort();
				byte[] frame = new byte[len];
				in.readFully(frame);
				byte[] p = Arrays.copyOfRange(frame, 8, len);
				int status = 0;
				byte[] data = new byte[0];
				try {
					if (p[1] == 0x00) {
						loggedIn = p[3] == 20 && Arrays.equals(Arrays.copyOfRange(p, 4, 24), auth);
						if (!loggedIn) {
							throw new HsmException(ERR_PASSWORD);
						}
					} else if (!loggedIn) {
						throw new HsmException(ERR_PASSWORD);
					} else {
						data = handle(p);
					}
				} catch (HsmException e) {
					status = e.status;
				} catch (Exception e) {
					status = ERR_REQUEST;
				}
				byte[] reply = new byte[2 + 8 + 4 + data.length];
				int rlen = 8 + 4 + data.length;
				reply[0] = (byte) (rlen >> 8);
				reply[1] = (byte) rlen;
				System.arraycopy(frame, 0, reply, 2, 8);
				reply[10] = (byte) 0xC1;
				reply[11] = (byte) (p[1] + 1);
				reply[12] = (byte) (status >> 8);
				reply[13] = (byte) status;
				System.arraycopy(data, 0, reply, 14, data.length);
				out.write(reply);
				out.flush();
			}
		} catch (IOException e) {
			// connection closed
		} finally {
			clients.remove(socket);
		}
	}

	/** Reads a request payload from byte 2 on. */
	static class Reader {
		final byte[] p;
		int pos = 2;

		Reader(byte[] p) {
			this.p = p;
		}

		int u8() {
			return p[pos++] & 0xff;
		}

		int u16() {
			return (u8() << 8) | u8();
		}

		int u32() {
			return (u16() << 16) | u16();
		}

		byte[] bytes(int n) {
			byte[] b = Arrays.copyOfRange(p, pos, pos + n);
			pos += n;
			return b;
		}

		String str(int n) {
			return new String(bytes(n));
		}
	}

	private byte[] handle(byte[] p) throws Exception {
		Reader r = new Reader(p);
		switch (p[1]) {
		case 0x01: case 0x20: case 0x03: case 0x26:
			return sign(r, p[1] == 0x20 || p[1] == 0x26, p[1] == 0x03 || p[1] == 0x26);
		case 0x02: case 0x23: case 0x24: case 0x25:
			return rawVerify(r, p[1] == 0x23 || p[1] == 0x25);
		case 0x04: case 0x21:
			return p7Verify(r);
		case 0x06:
			return keyInfo(r);
		case 0x07: {
			int kind = r.u8();
			int start = kind == 4 ? ((p[8] & 0xff) << 24 | (p[9] & 0xff) << 16 | (p[10] & 0xff) << 8 | (p[11] & 0xff))
					: r.u16();
			r.pos = 5;
			return list(null, 0, start, r.u16());
		}
		case 0x27: {
			int count = r.u16();
			int start = r.u32();
			r.u8();
			int offset = r.u8();
			return list(r.str(r.u8()), offset, start, count);
		}
		case 0x08: {
			X509Certificate cert = parseCert(r.bytes(r.u16()));
			Entry old = entries.get(dn(cert));
			// a certificate of a key this HSM holds keeps the key
			entries.put(dn(cert), new Entry(cert,
					old != null && old.cert.getPublicKey().equals(cert.getPublicKey()) ? old.key : null));
			return new byte[0];
		}
		case 0x09: {
			r.u8();
			return withLength(find(r.str(r.u8()), -1).cert.getEncoded());
		}
		case 0x0a: {
			r.u8();
			if (entries.remove(r.str(r.u8())) == null) {
				throw new HsmException(ERR_UNKNOWN_DN);
			}
			return new byte[0];
		}
		case 0x0c:
			return uploadBlock(r);
		case 0x0d:
			return activate(r);
		case 0x28: {
			r.u8();
			X509Certificate cert = find(r.str(r.u8()), -1).cert;
			int state = 0;
			synchronized (crls) {
				for (X509CRL crl : crls) {
					if (crl.getIssuerX500Principal().equals(cert.getIssuerX500Principal()) && crl.isRevoked(cert)) {
						state = 1;
					}
				}
			}
			Date now = new Date();
			if (state == 0 && (now.before(cert.getNotBefore()) || now.after(cert.getNotAfter()))) {
				state = 2;
			}
			return new byte[] { (byte) (state >> 8), (byte) state };
		}
		default:
			throw new HsmException(ERR_REQUEST);
		}
	}

	/** An entry by DN or, when offset >= 0, the first whose DN holds the bank code at offset. */
	private Entry find(String name, int offset) throws HsmException {
		Entry e = null;
		if (offset < 0) {
			e = entries.get(name);
		} else {
			synchronized (entries) {
				for (Map.Entry<String, Entry> m : entries.entrySet()) {
					if (m.getKey().startsWith(name, offset)) {
						e = m.getValue();
						break;
					}
				}
			}
		}
		if (e == null) {
			throw new HsmException(ERR_UNKNOWN_DN);
		}
		return e;
	}

	private Entry find(Reader r, boolean bank) throws HsmException {
		int len = r.u8();
		int offset = bank ? r.u8() : -1;
		return find(r.str(len), offset);
	}

	private static byte[] withLength(byte[] b) {
		byte[] out = new byte[b.length + 2];
		out[0] = (byte) (b.length >> 8);
		out[1] = (byte) b.length;
		System.arraycopy(b, 0, out, 2, b.length);
		return out;
	}

	private byte[] sign(Reader r, boolean bank, boolean p7) throws Exception {
		int type = r.u8();
		byte[] m = r.bytes(r.u8());
		Entry e = find(r, bank);
		byte[] data = type == 0xfe ? r.bytes(r.u16()) : null;
		if (e.key == null) {
			throw new HsmException(ERR_KEY_TYPE);
		}
		if (p7 && !e.sm2()) {
			if (data == null && type != 0) {
				throw new HsmException(ERR_KEY_TYPE);
			}
			return withLength(p7Sign(e, data == null ? m : sha1(data)));
		}
		if (e.sm2()) {
			byte[] rs;
			if (data == null) {
				rs = sm2SignE(((ECPrivateKey) e.key).getD(), new BigInteger(1, m));
			} else {
				SM2Signer signer = new SM2Signer(PlainDSAEncoding.INSTANCE);
				signer.init(true, new ParametersWithRandom(ECUtil.generatePrivateKeyParameter(e.key), RANDOM));
				signer.update(data, 0, data.length);
				rs = signer.generateSignature();
			}
			return withLength(p7 ? sm2P7Sign(e, rs) : rs);
		}
		Signature signature = Signature.getInstance("NONEwithRSA", "BC");
		signature.initSign(e.key);
		signature.update(SHA1_DIGEST_INFO);
		signature.update(data == null ? m : sha1(data));
		return withLength(signature.sign());
	}

	private byte[] rawVerify(Reader r, boolean bank) throws Exception {
		int type = r.u8();
		byte[] m = r.bytes(r.u8());
		r.u8();
		Entry e = find(r, bank);
		byte[] sign = r.bytes(r.u16());
		byte[] data = type == 0xfe ? r.bytes(r.u16()) : null;
		PublicKey pub = e.cert.getPublicKey();
		boolean ok;
		if (e.sm2()) {
			if (data == null) {
				ok = sm2VerifyE(pub, m, sign);
			} else {
				SM2Signer signer = new SM2Signer(LENIENT_DER);
				signer.init(false, ECUtil.generatePublicKeyParameter(pub));
				signer.update(data, 0, data.length);
				ok = signer.verifySignature(sign);
			}
		} else {
			Signature signature = Signature.getInstance("NONEwithRSA", "BC");
			signature.initVerify(pub);
			signature.update(SHA1_DIGEST_INFO);
			signature.update(data == null ? m : sha1(data));
			ok = signature.verify(sign);
		}
		if (!ok) {
			throw new HsmException(ERR_VERIFY);
		}
		return new byte[0];
	}

	private byte[] p7Verify(Reader r) throws Exception {
		int type = r.u8();
		if (type == 0xff) {
			r.u16();
			X509Certificate cert = signer(new CMSSignedData(new CMSProcessableByteArray(new byte[0]), r.bytes(r.u16())));
			if (cert.getPublicKey() instanceof ECPublicKey) {
				byte[] out = new byte[65];
				out[0] = 1;
				System.arraycopy(xy(cert), 0, out, 1, 64);
				return out;
			}
			return new byte[] { 0 };
		}
		byte[] m = r.bytes(r.u8());
		r.u8();
		byte[] sign = r.bytes(r.u16());
		byte[] data = type == 0xfe ? r.bytes(r.u16()) : null;
		if (data != null) {
			m = sha1(data);
		}
		CMSSignedData signed = new CMSSignedData(new CMSProcessableByteArray(new byte[0]), sign);
		X509Certificate cert = signer(signed);
		SignerInformation info = signed.getSignerInfos().getSigners().iterator().next();
		boolean ok;
		try {
			if (cert.getPublicKey() instanceof ECPublicKey) {
				if (data != null) {
					info = new CMSSignedData(new CMSProcessableByteArray(data), sign).getSignerInfos().getSigners()
							.iterator().next();
					ok = info.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider("BC").build(cert));
				} else {
					ok = sm2VerifyE(cert.getPublicKey(), m, info.getSignature());
				}
			} else {
				ok = info.verify(new SignerInformationVerifier(new DefaultCMSSignatureAlgorithmNameGenerator(),
						new DefaultSignatureAlgorithmIdentifierFinder(),
						new JcaContentVerifierProviderBuilder().setProvider("BC").build(cert), fixedDigest(m)));
			}
		} catch (Exception e) {
			ok = false;
		}
		if (!ok) {
			throw new HsmException(ERR_VERIFY);
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (String field : new String[] { dn(cert), cert.getSerialNumber().toString(16).toUpperCase(),
				cert.getIssuerX500Principal().getName(), format.format(cert.getNotBefore()),
				format.format(cert.getNotAfter()) }) {
			byte[] b = field.getBytes();
			out.write(b.length);
			out.write(b);
		}
		out.write(withLength(cert.getEncoded()));
		return out.toByteArray();
	}

	private static X509Certificate signer(CMSSignedData signed) throws Exception {
		SignerInformation info = signed.getSignerInfos().getSigners().iterator().next();
		return new JcaX509CertificateConverter().setProvider("BC").getCertificate(
				(org.bouncycastle.cert.X509CertificateHolder) signed.getCertificates().getMatches(info.getSID())
						.iterator().next());
	}

	private byte[] p7Sign(Entry e, byte[] m) throws Exception {
		CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
		generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(fixedDigest(m))
				.build(new JcaContentSignerBuilder("SHA1withRSA").setProvider("BC").build(e.key), e.cert));
		generator.addCertificates(new JcaCertStore(Collections.singletonList(e.cert)));
		return generator.generate(new CMSProcessableByteArray(new byte[0]), false).getEncoded("DER");
	}

	/** Detached SM2 SignedData carrying the signature r || s, made elsewhere, as DER. */
	private byte[] sm2P7Sign(Entry e, byte[] rs) throws Exception {
		BigInteger[] v = PlainDSAEncoding.INSTANCE.decode(SM2.getN(), rs);
		final byte[] der = StandardDSAEncoding.INSTANCE.encode(SM2.getN(), v[0], v[1]);
		ContentSigner signer = new ContentSigner() {
			public AlgorithmIdentifier getAlgorithmIdentifier() {
				return new AlgorithmIdentifier(GMObjectIdentifiers.sm2sign_with_sm3);
			}

			public OutputStream getOutputStream() {
				return new ByteArrayOutputStream();
			}

			public byte[] getSignature() {
				return der;
			}
		};
		CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
		generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(fixedDigest(new byte[32]))
				.setDirectSignature(true).build(signer, e.cert));
		generator.addCertificates(new JcaCertStore(Collections.singletonList(e.cert)));
		CMSSignedData signed = generator.generate(new CMSProcessableByteArray(new byte[0]), false);
		return new ContentInfo(new ASN1ObjectIdentifier("1.2.156.10197.6.1.4.2.2"),
				signed.toASN1Structure().getContent()).getEncoded("DER");
	}

	/** Digests that answer the hash the client computed instead of hashing the content. */
	private static DigestCalculatorProvider fixedDigest(final byte[] m) {
		return alg -> new DigestCalculator() {
			public AlgorithmIdentifier getAlgorithmIdentifier() {
				return alg;
			}

			public OutputStream getOutputStream() {
				return new ByteArrayOutputStream();
			}

			public byte[] getDigest() {
				return m.clone();
			}
		};
	}

	private byte[] keyInfo(Reader r) throws Exception {
		int flags = r.u8();
		Entry e;
		try {
			e = find(r, (flags & 0x10) != 0);
		} catch (HsmException x) {
			if ((flags & 1) != 0) {
				throw x;
			}
			return new byte[72];
		}
		byte[] out = new byte[72];
		out[0] = 1;
		if (e.sm2()) {
			out[3] = 1;
			System.arraycopy(xy(e.cert), 0, out, 8, 64);
		}
		return out;
	}

	private byte[] list(String code, int offset, int start, int count) {
		List<String> dns = new ArrayList<String>();
		synchronized (entries) {
			for (String dn : entries.keySet()) {
				if (code == null || dn.startsWith(code, offset)) {
					dns.add(dn);
				}
			}
		}
		List<String> page = dns.subList(Math.min(start, dns.size()), Math.min(start + count, dns.size()));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(page.size() >> 8);
		out.write(page.size());
		for (String dn : page) {
			byte[] b = dn.getBytes();
			out.write(b.length);
			out.write(b, 0, b.length);
		}
		return out.toByteArray();
	}

	private byte[] uploadBlock(Reader r) {
		r.u16();
		int id = r.u32();
		int offset = r.u32();
		byte[] block = r.bytes(r.u32());
		synchronized (files) {
			ByteArrayOutputStream file = files.get(id);
			if (file == null || offset == 0) {
				file = new ByteArrayOutputStream();
				files.put(id, file);
			}
			file.write(block, 0, block.length);
		}
		return new byte[0];
	}

	private byte[] activate(Reader r) throws Exception {
		r.u16();
		int id = r.u32();
		ByteArrayOutputStream file;
		synchronized (files) {
			file = files.remove(id);
		}
		if (id != 251 || file == null) {
			throw new HsmException(ERR_REQUEST);
		}
		CertificateFactory factory = CertificateFactory.getInstance("X.509", "BC");
		try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(file.toByteArray()))) {
			for (ZipEntry z = zip.getNextEntry(); z != null; z = zip.getNextEntry()) {
				ByteArrayOutputStream crl = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				for (int n; (n = zip.read(buf)) > 0;) {
					crl.write(buf, 0, n);
				}
				CRL parsed = factory.generateCRL(new ByteArrayInputStream(crl.toByteArray()));
				crls.add((X509CRL) parsed);
			}
		}
		return new byte[0];
	}

	private static X509Certificate parseCert(byte[] der) throws Exception {
		return (X509Certificate) CertificateFactory.getInstance("X.509", "BC")
				.generateCertificate(new ByteArrayInputStream(der));
	}

	private static byte[] sha1(byte[] data) throws Exception {
		return MessageDigest.getInstance("SHA-1").digest(data);
	}

	private static byte[] xy(X509Certificate cert) {
		ECPoint q = ((ECPublicKey) cert.getPublicKey()).getQ().normalize();
		byte[] out = new byte[64];
		System.arraycopy(q.getAffineXCoord().getEncoded(), 0, out, 0, 32);
		System.arraycopy(q.getAffineYCoord().getEncoded(), 0, out, 32, 32);
		return out;
	}

	/** SM2 signature of a given hash e, as 64 bytes r || s. */
	private static byte[] sm2SignE(BigInteger d, BigInteger e) {
		BigInteger n = SM2.getN();
		while (true) {
			BigInteger k = new BigInteger(n.bitLength(), RANDOM).mod(n.subtract(BigInteger.ONE)).add(BigInteger.ONE);
			BigInteger x1 = SM2.getG().multiply(k).normalize().getAffineXCoord().toBigInteger();
			BigInteger rr = e.add(x1).mod(n);
			if (rr.signum() == 0 || rr.add(k).equals(n)) {
				continue;
			}
			BigInteger s = d.add(BigInteger.ONE).modInverse(n).multiply(k.subtract(rr.multiply(d))).mod(n);
			if (s.signum() != 0) {
				return PlainDSAEncoding.INSTANCE.encode(n, rr, s);
			}
		}
	}

	/** Checks the DER signature sign of a given hash e under an SM2 public key. */
	private static boolean sm2VerifyE(PublicKey pub, byte[] e, byte[] sign) throws IOException {
		BigInteger[] rs = LENIENT_DER.decode(SM2.getN(), sign);
		BigInteger rr = rs[0], s = rs[1];
		ECPoint q = SM2.getCurve().importPoint(((ECPublicKey) pub).getQ());
		BigInteger n = SM2.getN();
		BigInteger t = rr.add(s).mod(n);
		if (t.signum() == 0) {
			return false;
		}
		BigInteger x1 = SM2.getG().multiply(s).add(q.multiply(t)).normalize().getAffineXCoord().toBigInteger();
		return new BigInteger(1, e).add(x1).mod(n).equals(rr);
	}

	/** Reads SEQUENCE { INTEGER r, INTEGER s } as the client pads it, leading zeros allowed. */
	private static final DSAEncoding LENIENT_DER = new DSAEncoding() {
		public BigInteger[] decode(BigInteger n, byte[] der) throws IOException {
			if (der.length < 8 || der[0] != 0x30 || der[2] != 0x02) {
				throw new IOException("bad signature");
			}
			int rlen = der[3] & 0xff;
			int spos = 4 + rlen;
			if (spos + 2 > der.length || der[spos] != 0x02) {
				throw new IOException("bad signature");
			}
			int slen = der[spos + 1] & 0xff;
			return new BigInteger[] { new BigInteger(1, Arrays.copyOfRange(der, 4, 4 + rlen)),
					new BigInteger(1, Arrays.copyOfRange(der, spos + 2, spos + 2 + slen)) };
		}

		public byte[] encode(BigInteger n, BigInteger r, BigInteger s) {
			throw new UnsupportedOperationException();
		}
	};
}
