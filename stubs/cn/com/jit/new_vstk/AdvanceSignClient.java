/*
 * Stand-in for the sign-server SDK's client (cn.com.jit.new_vstk), which no registry serves.
 * The first commit builds the server URL from hidden strings, so this client does the server's
 * work in process with BouncyCastle: P1 signatures, CMS detached SignedData, CMS EnvelopedData.
 * Keys and certificates come from the PKCS#12 key store named by the system property
 * signserver.keystore (default signserver.p12 in the working directory), read once per JVM;
 * the sign-server stand-in (signserver.SignServer) creates its entries.
 */
package cn.com.jit.new_vstk;

import cn.com.jit.new_vstk.Bean.CertIdParams;
import cn.com.jit.new_vstk.Bean.CertParams;
import cn.com.jit.new_vstk.config.NewConfig;
import cn.com.jit.new_vstk.exception.NewCSSException;

import com.melnorix.certapi.exception.CSSAPIErrorCode;
import com.melnorix.certapi.exception.ErrorProcess;
import com.melnorix.certapi.result.BasicCertResult;
import com.melnorix.certapi.result.DecryptResult;
import com.melnorix.certapi.result.EnvelopResult;
import com.melnorix.certapi.result.SignResult;
import com.melnorix.certapi.result.VerifyResult;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Security;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.util.encoders.Base64;

/**
 * Does its signing, verifying and enveloping in process and never reads the server URL held in
 * NewConfig; only the configured digest algorithm is used, and the signing methods always pair it
 * with RSA, falling back to SHA256 when none is set. Key entries are loaded by entries() on first
 * use and cached in a static unmodifiable map keyed by alias, shared by all instances; a cert id
 * is looked up lowercased. A failed verification returns a VerifyResult carrying the verify-fail
 * error code instead of throwing, while an unknown cert id throws NewCSSException, as does a key
 * store that cannot be read, on every call, since the cache stays null.
 */
public class AdvanceSignClient {
	public static final String KEYSTORE_PROPERTY = "signserver.keystore";
	public static final String DEFAULT_KEYSTORE = "signserver.p12";
	public static final char[] KEYSTORE_PASSWORD = "signserver".toCharArray();

	private static Map<String, KeyStore.PrivateKeyEntry> entries;

	private final NewConfig config;

	static {
		if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
			Security.addProvider(new BouncyCastleProvider());
		}
	}

	public AdvanceSignClient(NewConfig config) {
		this.config = config;
	}

	private static synchronized Map<String, KeyStore.PrivateKeyEntry> entries() throws NewCSSException {
		if (entries == null) {
			String path = System.getProperty(KEYSTORE_PROPERTY, DEFAULT_KEYSTORE);
			Map<String, KeyStore.PrivateKeyEntry> map = new HashMap<String, KeyStore.PrivateKeyEntry>();
			try (InputStream in = new FileInputStream(path)) {
				KeyStore store = KeyStore.getInstance("PKCS12");
				store.load(in, KEYSTORE_PASSWORD);
				KeyStore.PasswordProtection protection = new KeyStore.PasswordProtection(KEYSTORE_PASSWORD);
				for (Enumeration<String> e = store.aliases(); e.hasMoreElements();) {
					String alias = e.nextElement();
					map.put(alias, (KeyStore.PrivateKeyEntry) store.getEntry(alias, protection));
				}
			} catch (Exception e) {
				throw new NewCSSException(CSSAPIErrorCode._10703111 + "", "can't read key store " + path + ": " + e);
			}
			entries = Collections.unmodifiableMap(map);
		}
		return entries;
	}

	private static KeyStore.PrivateKeyEntry entry(String certId) throws NewCSSException {
		KeyStore.PrivateKeyEntry entry = certId == null ? null : entries().get(certId.toLowerCase());
		if (entry == null) {
			throw new NewCSSException(CSSAPIErrorCode._10703108 + "", "unknown cert id: " + certId);
		}
		return entry;
	}

	private static X509Certificate cert(CertParams params) throws NewCSSException {
		return (X509Certificate) entry(((CertIdParams) params).getCertId()).getCertificate();
	}

	private String signatureAlg() {
		String digest = config.getDigestAlg();
		if (digest == null || digest.trim().length() == 0) {
			digest = "SHA256";
		}
		return digest.replace("-", "").toUpperCase() + "withRSA";
	}

	public SignResult p1Sign(String certId, byte[] data) throws NewCSSException {
		KeyStore.PrivateKeyEntry entry = entry(certId);
		try {
			Signature signature = Signature.getInstance(signatureAlg());
			signature.initSign(entry.getPrivateKey());
			signature.update(data);
			SignResult result = new SignResult();
			result.setSignData(signature.sign());
			return result;
		} catch (Exception e) {
			throw new NewCSSException(CSSAPIErrorCode._10703112 + "", "p1 sign failed: " + e);
		}
	}

	public VerifyResult p1Verify(byte[] sign, byte[] data, CertParams certParams) throws NewCSSException {
		X509Certificate cert = cert(certParams);
		VerifyResult result = new VerifyResult();
		boolean ok;
		try {
			Signature signature = Signature.getInstance(signatureAlg());
			signature.initVerify(cert.getPublicKey());
			signature.update(data);
			ok = signature.verify(sign);
		} catch (Exception e) {
			ok = false;
		}
		return fill(result, ok ? cert : null, signatureAlg());
	}

	public SignResult sign(String certId, byte[] data) throws NewCSSException {
		KeyStore.PrivateKeyEntry entry = entry(certId);
		try {
			X509Certificate cert = (X509Certificate) entry.getCertificate();
			CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
			generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(
					new JcaDigestCalculatorProviderBuilder().setProvider("BC").build()).build(
					new JcaContentSignerBuilder(signatureAlg()).setProvider("BC").build(entry.getPrivateKey()), cert));
			generator.addCertificates(new JcaCertStore(Collections.singletonList(cert)));
			SignResult result = new SignResult();
			result.setSignData(generator.generate(new CMSProcessableByteArray(data), false).getEncoded());
			return result;
		} catch (Exception e) {
			throw new NewCSSException(CSSAPIErrorCode._10703112 + "", "p7 sign failed: " + e);
		}
	}

	public VerifyResult verify(byte[] sign, byte[] data) throws NewCSSException {
		VerifyResult result = new VerifyResult();
		X509Certificate signer = null;
		String digestAlg = null;
		try {
			CMSSignedData signed = new CMSSignedData(new CMSProcessableByteArray(data), sign);
			SignerInformation info = signed.getSignerInfos().getSigners().iterator().next();
			X509CertificateHolder holder = (X509CertificateHolder) signed.getCertificates()
					.getMatches(info.getSID()).iterator().next();
			X509Certificate cert = new JcaX509CertificateConverter().setProvider("BC").getCertificate(holder);
			if (info.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider("BC").build(cert))) {
				signer = cert;
				digestAlg = info.getDigestAlgOID();
			}
		} catch (Exception e) {
			signer = null;
		}
		return fill(result, signer, digestAlg);
	}

	public EnvelopResult encryptEnvelop(CertParams[] certParams, byte[] data) throws NewCSSException {
		CMSEnvelopedDataGenerator generator = new CMSEnvelopedDataGenerator();
		try {
			for (CertParams params : certParams) {
				generator.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(cert(params)).setProvider("BC"));
			}
			EnvelopResult result = new EnvelopResult();
			result.setData(generator.generate(new CMSProcessableByteArray(data),
					new JceCMSContentEncryptorBuilder(CMSAlgorithm.AES128_CBC).setProvider("BC").build()).getEncoded());
			return result;
		} catch (NewCSSException e) {
			throw e;
		} catch (Exception e) {
			throw new NewCSSException(CSSAPIErrorCode._10703222 + "", "envelope failed: " + e);
		}
	}

	public DecryptResult decryptEnvelop(byte[] envelope) throws NewCSSException {
		try {
			CMSEnvelopedData enveloped = new CMSEnvelopedData(envelope);
			for (RecipientInformation recipient : enveloped.getRecipientInfos().getRecipients()) {
				for (KeyStore.PrivateKeyEntry entry : entries().values()) {
					X509Certificate cert = (X509Certificate) entry.getCertificate();
					if (recipient.getRID().match(new X509CertificateHolder(cert.getEncoded()))) {
						DecryptResult result = new DecryptResult();
						PrivateKey key = entry.getPrivateKey();
						result.setPlainData(recipient.getContent(new JceKeyTransEnvelopedRecipient(key).setProvider("BC")));
						fillCert(result, cert);
						return result;
					}
				}
			}
		} catch (NewCSSException e) {
			throw e;
		} catch (Exception e) {
			throw new NewCSSException(CSSAPIErrorCode._10703108 + "", "bad envelope: " + e);
		}
		throw new NewCSSException(CSSAPIErrorCode._10703108 + "", "no key for this envelope");
	}

	private static VerifyResult fill(VerifyResult result, X509Certificate signer, String digestAlg) throws NewCSSException {
		if (signer == null) {
			result.setErrorCode(Long.parseLong(ErrorProcess.vVerifyFailErrNo));
			result.setErrorMsg("signature verification failed");
			return result;
		}
		fillCert(result, signer);
		result.setVersion(String.valueOf(signer.getVersion()));
		result.setDigestAlgID(digestAlg);
		return result;
	}

	private static void fillCert(BasicCertResult result, X509Certificate cert) throws NewCSSException {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		result.setSn(cert.getSerialNumber().toString(16).toUpperCase());
		result.setSubjectdn(cert.getSubjectX500Principal().getName());
		result.setIssure(cert.getIssuerX500Principal().getName());
		result.setNotBefore(format.format(cert.getNotBefore()));
		result.setNotAfter(format.format(cert.getNotAfter()));
		try {
			result.setDsCert(new String(Base64.encode(cert.getEncoded())));
		} catch (Exception e) {
			throw new NewCSSException(CSSAPIErrorCode._10703110 + "", "bad certificate: " + e);
		}
	}
}
