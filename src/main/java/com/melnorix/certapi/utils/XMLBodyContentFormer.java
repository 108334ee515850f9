/*
 * Builds XML request strings for a signing service. The four sign and verify builders fill a
 * RequestSet and serialize it, while the envelope builders append XML text directly. The static
 * initializer fills the four key lists once, and every RequestSet-based builder passes those same
 * list objects, which name the items to request. Binary input is Base64-encoded with Bouncy Castle
 * and turned into a String with the default charset.
 */
package com.melnorix.certapi.utils;

import com.melnorix.certapi.construct.RequestSet;
import com.melnorix.certapi.exception.CSSException;

import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.util.encoders.Base64;

public class XMLBodyContentFormer {
	/**
	 * These list objects are handed by reference to each RequestSet built here, and the static
	 * block is the only code that fills them.
	 */
	private static List reqDSBaseKeys = new ArrayList();

	private static List reqCertBaseKey = new ArrayList();

	/**
	 * Never filled, so each request gets an empty extension-key list.
	 */
	private static List reqCertExtKeys = new ArrayList();

	private static List reqTsaCertBaseKeys = new ArrayList();

	static {
		// 设置请求的签名对象基本项
		reqDSBaseKeys.add("digestalg");
		reqDSBaseKeys.add("digestdata");
		reqDSBaseKeys.add("plaindata");
		reqDSBaseKeys.add("dscert");

		// 设置请求的签名证书基本项
		reqCertBaseKey.add("version");
		reqCertBaseKey.add("issuerdn");
		reqCertBaseKey.add("subjectdn");
		reqCertBaseKey.add("serialnumber");
		reqCertBaseKey.add("notbefore");
		reqCertBaseKey.add("notafter");

		// 设置请求的签名时间戳证书基本项
		reqTsaCertBaseKeys.add("issuerdn");
		reqTsaCertBaseKeys.add("subjectdn");
		reqTsaCertBaseKeys.add("serialnumber");
		reqTsaCertBaseKeys.add("signedTime");
		reqTsaCertBaseKeys.add("signedTSA");
		reqTsaCertBaseKeys.add("signedTimeByMS");
	}

	/**
	 * Sign request with sid 1, Base64 plain data of type 0, mode 1, and certId as the apply ID.
	 * formP1Sign differs only in type 3, mode 0 and its digestAlg check.
	 */
	public static String formP7DetachSign(String certId, byte[] plain,
			String digestAlg) throws CSSException {
		RequestSet vReqset = new RequestSet();
		vReqset.setReqDSBaseKeys(reqDSBaseKeys);
		vReqset.setReqCertBaseKeys(reqCertBaseKey);
		vReqset.setReqCertExtKeys(reqCertExtKeys);
		vReqset.setReqTsaCertBaseKeys(reqTsaCertBaseKeys);

		vReqset.setSid(1);
		vReqset.setPlainData(new String(Base64.encode(plain)));
		vReqset.setPlainDataType(0);
		vReqset.setDSignMode(1);
		vReqset.setDigestAlg(digestAlg);
		vReqset.setApplyID(certId);
		String requestXML = vReqset.toXMLString();
		return requestXML;
	}

	/**
	 * Verify request with sid 2 that carries both the signature and the plain data. Unlike
	 * formP1Verify, it sets no certificate and no digest algorithm.
	 */
	public static String formP7DetachVerify(byte[] plain, byte[] signData)
			throws CSSException {
		RequestSet vReqset = new RequestSet();
		vReqset.setReqDSBaseKeys(reqDSBaseKeys);
		vReqset.setReqCertBaseKeys(reqCertBaseKey);
		vReqset.setReqCertExtKeys(reqCertExtKeys);
		vReqset.setReqTsaCertBaseKeys(reqTsaCertBaseKeys);

		vReqset.setSid(2);
		vReqset.setSignedData(new String(Base64.encode(signData)));
		vReqset.setPlainData(new String(Base64.encode(plain)));
		String requestXML = vReqset.toXMLString();
		return requestXML;
	}

	public static String formP1Sign(String certId, byte[] plain, String digestAlg)
			throws CSSException {
		// Throws before any request is built when digestAlg fails CommUtil.isNotNull.
		if (!CommUtil.isNotNull(digestAlg)) {
			throw new CSSException("", "",
					"");
		}

		RequestSet vReqset = new RequestSet();
		vReqset.setReqDSBaseKeys(reqDSBaseKeys);
		vReqset.setReqCertBaseKeys(reqCertBaseKey);
		vReqset.setReqCertExtKeys(reqCertExtKeys);
		vReqset.setReqTsaCertBaseKeys(reqTsaCertBaseKeys);

		vReqset.setSid(1);
		vReqset.setPlainData(new String(Base64.encode(plain)));
		vReqset.setPlainDataType(3);
		vReqset.setDSignMode(0);
		vReqset.setDigestAlg(digestAlg);
		vReqset.setApplyID(certId);
		String requestXML = vReqset.toXMLString();
		return requestXML;
	}

	public static String formP1Verify(String certId, byte[] signData,
			byte[] plain, String digestAlg) throws CSSException {
		if (CommUtil.isNull(digestAlg)) {
			throw new CSSException("", "",
					"");
		}

		RequestSet vReqset = new RequestSet();
		vReqset.setReqDSBaseKeys(reqDSBaseKeys);
		vReqset.setReqCertBaseKeys(reqCertBaseKey);
		vReqset.setReqCertExtKeys(reqCertExtKeys);
		vReqset.setReqTsaCertBaseKeys(reqTsaCertBaseKeys);

		vReqset.setSid(2);
		vReqset.setPlainData(new String(Base64.encode(plain)));
		vReqset.setSignedData(new String(Base64.encode(signData)));
		vReqset.setDigestAlg(digestAlg);
		vReqset.setEncryptAlg("");
		// certId goes to setIssuerAndSn here rather than to setApplyID as in the sign builders,
		// and the verify certificate id is the literal "CertId".
		vReqset.setVerifyMode(3);
		vReqset.setP1VerifyCertId("CertId");
		vReqset.setIssuerAndSn(certId);

		String requestXML = vReqset.toXMLString();
		return requestXML;
	}

	/**
	 * Builds the XML as raw text rather than through RequestSet, with encAlg appended as is.
	 */
	public static String formEncryptEnvelop(String certId, byte[] plain,
			String encAlg) throws Exception {
		String digestALG = "";
		StringBuffer strbuf = new StringBuffer(3000);
		strbuf
				.append("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>");

		strbuf.append("<DSignContext Version =\"1.0\">");
		strbuf.append("<Request svcid=\"doEnvelop\">");
		strbuf.append("<PlainData type=\"").append("default").append("\">");
		// Plain data is Base64-encoded so binary input stays valid XML text.
		strbuf.append(new String(Base64.encode(plain)));
		strbuf.append("</PlainData>");
		strbuf.append("<CertAlias>");
		// An alias element is added only when certId passes CommUtil.isNotNull; otherwise
		// CertAlias stays empty.
		addAlias2XML(strbuf, certId);
		strbuf.append("</CertAlias>");
		strbuf.append("").append(
				encAlg).append("");
		strbuf.append("").append(
				digestALG).append("");
		strbuf.append("</Request>");
		strbuf.append("</DSignContext>");
		return strbuf.toString();
	}

	/**
	 * Wraps the Base64 envelope in a verifyEnvelop request and lists the items to return:
	 * plaindata and dscert, plus sn, version, subjectdn and issuerdn of the certificate.
	 */
	public static String formDecryptEnvelop(byte[] envelopData)
			throws CSSException {
		StringBuffer strbuf = new StringBuffer(3000);
		strbuf
				.append("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>");
		strbuf.append("<DSignContext Version =\"1.0\">");
		strbuf.append("<Request svcid=\"verifyEnvelop\">");

		strbuf.append("<EnvelopData>").append(
				new String(Base64.encode(envelopData))).append("</EnvelopData>");
		strbuf.append("<RequestRtnContent>");
		strbuf.append("<DSBaseInfo>");
		strbuf.append("<Item name=\"plaindata\"/>");
		strbuf.append("<Item name=\"dscert\"/>");
		strbuf.append("</DSBaseInfo>");
		strbuf.append("<DSCertBaseInfo>");
		strbuf.append("<Item name=\"sn\"/>");
		strbuf.append("<Item name=\"version\"/>");
		strbuf.append("<Item name=\"subjectdn\"/>");
		strbuf.append("<Item name=\"issuerdn\"/>");
		strbuf.append("</DSCertBaseInfo>");

		strbuf.append("</RequestRtnContent>");
		strbuf.append("</Request>");
		strbuf.append("</DSignContext>");
		return strbuf.toString();

	}

	/**
	 * A null buffer raises IllegalArgumentException before certId is examined.
	 */
	private static void addAlias2XML(StringBuffer sb, String certId) {
		if (sb == null)
			throw new IllegalArgumentException("The argument sb is can't null");
		if (CommUtil.isNotNull(certId)) {
			sb.append("<alias>");
			sb.append(certId);
			sb.append("</alias>");
		} else {
			sb.append("");
		}
	}
}
