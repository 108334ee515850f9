/*
 * Turns XML response bodies from a digital-signature service into result objects for signing,
 * verification, envelope encryption and decryption. Each form method encodes the body as UTF-8 and
 * parses it with SimpleDOMParser, either directly or through CommonParserUtil.parserBusiness. It
 * then walks the child elements by tag name and copies their text into the matching result type.
 * Verification first builds a ResponseSet whose item maps come from getItemMap with lower-cased
 * keys, which is why formVerifyResult looks keys up in lower case. Failures in the sign and verify
 * paths surface as CSSException.
 */
package com.melnorix.certapi.utils;

import com.melnorix.certapi.construct.ResponseSet;
import com.melnorix.certapi.exception.CSSException;
import com.melnorix.certapi.result.DecryptResult;
import com.melnorix.certapi.result.EnvelopResult;
import com.melnorix.certapi.result.SignResult;
import com.melnorix.certapi.result.VerifyResult;
import com.melnorix.certapi.xml.SimpleDOMParser;
import com.melnorix.certapi.xml.SimpleElement;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.bouncycastle.util.encoders.Base64;

/**
 * 数字签名服务API相应报文解析拼装
 */
public class XMLResponseFormer {
	/**
	 * Charset used to decode Base64 fileName attributes in getItemMap; a null or "default" value
	 * falls back to the platform charset.
	 */
	private static String fileSystemChartSet = "UTF-8";

	/**
	 * Extracts the Base64 text of DSignData under a leading Response element and returns it
	 * decoded. Any exception during parsing or decoding is printed and rethrown as CSSException.
	 */
	public static SignResult formSignResult(String body)
			throws CSSException {
		SignResult result = new SignResult();
		ByteArrayInputStream byteArrayInputStream = null;
		BufferedReader vBufferedReader = null;
		InputStreamReader vInStreamReader = null;
		SimpleDOMParser vDOMParser = null;
		byte[] decode = new byte[0];
		try {
			byte[] signData = null;
			byteArrayInputStream = new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8));
			vInStreamReader = new InputStreamReader(byteArrayInputStream,
					"UTF-8");
			vBufferedReader = new BufferedReader(vInStreamReader);
			vDOMParser = new SimpleDOMParser();
			SimpleElement tRootse = vDOMParser.parse(vBufferedReader);
			SimpleElement tSe = null;
			Object[] tObjse = tRootse.getChildElements();
			// The unconditional break at the end of the loop means only the first child of the
			// root is examined; if it is not Response, signData stays null.
			for (Object tObj : tObjse) {
				tSe = (SimpleElement) tObj;
				if ((tSe != null) && (tSe.getTagName().equals("Response"))) {
					Object[] vObjse = tSe.getChildElements();
					SimpleElement vSimElement = null;
					// If several DSignData elements appear, the last one wins.
					for (Object vObj : vObjse) {
						vSimElement = (SimpleElement) vObj;
						if ((vSimElement == null)
								|| (!vSimElement.getTagName().equals(
										"DSignData"))) {
							continue;
						}
						// getBytes uses the platform default charset; Base64 text is ASCII, so the
						// bytes match under any ASCII-compatible default.
						signData = vSimElement.getText().getBytes();
					}

					vSimElement = null;
					vObjse = null;
				}
				break;
			}
			tSe = null;
			tObjse = null;
			tRootse = null;
			vDOMParser.destroy();
			vDOMParser = null;

			decode = Base64.decode(signData);
		} catch (Exception e) {
			e.printStackTrace();
			throw new CSSException("",
					"", e);
		} finally {
			// Closing the BufferedReader also closes the wrapped reader and stream, so the later
			// close calls are redundant, and their IOExceptions are ignored.
			if (vBufferedReader != null) {
				try {
					vBufferedReader.close();
					vBufferedReader = null;
				} catch (IOException e) {
				}
			}
			if (vInStreamReader != null) {
				try {
					vInStreamReader.close();
					vInStreamReader = null;
				} catch (IOException e) {
				}
			}
			if (byteArrayInputStream != null)
				try {
					byteArrayInputStream.close();
					byteArrayInputStream = null;
				} catch (IOException e) {
				}
		}
		// decode starts as an empty array, but any failure throws before this point, so a returned
		// result carries the decoded DSignData.
		result.setSignData(decode);
		return result;
	}

	/**
	 * Maps the DSCertInfo items gathered by verifyDSign onto a VerifyResult. If the response has
	 * no DSCertInfo, certInfo is null and the first get throws NullPointerException, which the
	 * generic catch wraps in CSSException. A CSSException that is already thrown passes through
	 * unchanged.
	 */
	public static VerifyResult formVerifyResult(String body)
			throws CSSException {
		VerifyResult result = new VerifyResult();
		ResponseSet vRespSet = null;
		try {
			vRespSet = verifyDSign(body.getBytes(StandardCharsets.UTF_8));
			Map<String, String> certInfo = vRespSet.getDsCertInfo();
			// Keys are lower case because getItemMap lower-cases each Item name; for example,
			// name="SerialNumber" is stored as "serialnumber".
			result.setSn(certInfo.get("serialnumber"));
			result.setNotBefore(certInfo.get("notbefore"));
			result.setVersion(certInfo.get("version"));
			result.setIssure(certInfo.get("issuerdn"));
			result.setSubjectdn(certInfo.get("subjectdn"));
			result.setNotAfter(certInfo.get("notafter"));
			result.setDigestAlgID(vRespSet.getDigestAlg());
			result.setDsCert(vRespSet.getDsCert());
			return result;
		} catch (CSSException e) {
			throw e;
		} catch (Exception e) {
			throw new CSSException("",
					"", e);
		}
	}

	/**
	 * Both envelope methods encode the body as UTF-8 and delegate to the byte-array parsers below.
	 */
	public static EnvelopResult formEnvelopResult(String body)
			throws CSSException {
		EnvelopResult result = parserEncryptEnvelopResponse(body.getBytes(StandardCharsets.UTF_8));
		return result;
	}

	public static DecryptResult formDecryptResult(String body)
			throws CSSException {
		DecryptResult result = parserDecryptEnvelopResponse(body.getBytes(StandardCharsets.UTF_8));
		return result;
	}

	/**
	 * Parses a verify response into a ResponseSet. If the first root child is Response, each of
	 * its ReturnContent children is scanned: DSInfo, DSCertInfo and TSACertInfo become item maps,
	 * and ExpandInfo text is stored as the error code. A repeated section overwrites the earlier
	 * one. Only IOException is converted to CSSException here; runtime errors reach the generic
	 * catch in formVerifyResult.
	 */
	private static ResponseSet verifyDSign(byte[] responsyBody)
			throws CSSException {
		ResponseSet responseSet = new ResponseSet();
		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
				responsyBody);
		BufferedReader vBufferedReader = null;
		InputStreamReader vInStreamReader = null;
		SimpleDOMParser vDOMParser = null;
		try {
			vInStreamReader = new InputStreamReader(byteArrayInputStream,
					"UTF-8");
			vBufferedReader = new BufferedReader(vInStreamReader);
			vDOMParser = new SimpleDOMParser();
			SimpleElement tRootse = vDOMParser.parse(vBufferedReader);
			SimpleElement tSe = null;
			Object[] tObjse = tRootse.getChildElements();
			// only the first child of the root is examined
			for (Object tObj : tObjse) {
				tSe = (SimpleElement) tObj;
				// A first child other than Response ends the scan, and the ResponseSet is returned
				// with nothing set by this method.
				if ((tSe == null) || (!tSe.getTagName().equals("Response"))) {
					break;
				}
				Object[] vObjse = tSe.getChildElements();
				SimpleElement vSimElement = null;
				for (Object vObj : vObjse) {
					vSimElement = (SimpleElement) vObj;
					if ((vSimElement == null)
							|| (!vSimElement.getTagName().equals(
									"ReturnContent"))) {
						continue;
					}
					Object[] jObjse = vSimElement.getChildElements();
					SimpleElement ttse = null;
					for (Object jObj : jObjse) {
						ttse = (SimpleElement) jObj;
						if (ttse != null) {
							if (ttse.getTagName().equals("DSInfo")) {
								responseSet
										.setDsBaseInfo(getItemMap(ttse));
							}

							else if (ttse.getTagName().equals("DSCertInfo")) {
								responseSet
										.setDsCertInfo(getItemMap(ttse));
							}

							else if (ttse.getTagName().equals("TSACertInfo")) {
								responseSet.setTsaInfo(getItemMap(ttse));
							}

							else if (ttse.getTagName().equals("ExpandInfo")) {
								responseSet.setErrCode(ttse.getText());
							}
						}
					}

					ttse = null;
					jObjse = null;
				}

				vSimElement = null;
				vObjse = null;
				break;
			}
			tSe = null;
			tObjse = null;
			tRootse = null;
			vDOMParser.destroy();
			vDOMParser = null;
		} catch (IOException ex1) {
			throw new CSSException("", "",
					ex1);
		} finally {
			if (vBufferedReader != null) {
				try {
					vBufferedReader.close();
					vBufferedReader = null;
				} catch (IOException e) {
				}
			}
			if (vInStreamReader != null) {
				try {
					vInStreamReader.close();
					vInStreamReader = null;
				} catch (IOException e) {
				}
			}
			if (byteArrayInputStream != null)
				try {
					byteArrayInputStream.close();
					byteArrayInputStream = null;
				} catch (IOException e) {
				}
		}
		return responseSet;
	}

	/**
	 * Builds a map from a section's Item children. Each non-empty name attribute becomes a
	 * lower-cased key for the element's text. A non-empty fileName attribute is Base64-decoded
	 * into the "fileName" key, which keeps its case, and one Item may contribute both entries.
	 * Returns null, not an empty map, when the section has no child elements.
	 */
	private static HashMap getItemMap(SimpleElement _selement) {
		HashMap tmap = null;
		Object[] tobjse = _selement.getChildElements();
		SimpleElement ttse = null;
		String tname = null;
		String tvalue = null;
		if ((tobjse != null) && (tobjse.length > 0)) {
			tmap = new HashMap(tobjse.length);
			for (int j = 0; j < tobjse.length; j++) {
				ttse = (SimpleElement) tobjse[j];
				if ((ttse != null) && (ttse.getTagName().equals("Item"))) {
					tname = ttse.getAttribute("name");
					if ((tname != null) && (tname.length() > 0)) {
						tvalue = ttse.getText();
						tmap
								.put(tname.toLowerCase(), tvalue);
					}

					tname = ttse.getAttribute("fileName");
					// If fileSystemChartSet names an unsupported charset, the exception is
					// swallowed and no fileName entry is added.
					if ((tname != null) && (tname.length() > 0))
						try {
							System.getProperty("file.encoding");
							if ((fileSystemChartSet != null)
									&& (!"default".equals(fileSystemChartSet))) {
								tmap
										.put("fileName", new String(Base64
												.decode(tname), fileSystemChartSet));
							} else {
								String tempStr = new String(
										Base64.decode(tname));
								tmap.put("fileName", tempStr);
							}
						} catch (UnsupportedEncodingException e) {
						}
				}
			}
			return tmap;
		}
		return tmap;
	}

	/**
	 * Reads the business elements from CommonParserUtil.parserBusiness and stores the
	 * Base64-decoded text of EnvelopData as the envelope data. A later EnvelopData overwrites an
	 * earlier one, and with none the data is left unset. A null entry in the array aborts with
	 * CSSException.
	 */
	public static EnvelopResult parserEncryptEnvelopResponse(
			byte[] responseXML) throws CSSException {
		String METHOD_NAME = "parserDoEnvelopRespMsg(SimpleElement _selement,EnvelopResponseSet _response)";
		EnvelopResult result = new EnvelopResult();
		SimpleElement vSimElement = null;

		Object[] vObjse = CommonParserUtil.parserBusiness(responseXML);
		for (int j = 0; j < vObjse.length; j++) {
			vSimElement = (SimpleElement) vObjse[j];
			if (vSimElement == null) {
				throw new CSSException("", ".parserDoEnvelopRespMsg(SimpleElement _selement,EnvelopResponseSet _response)", "");
			}
			if (vSimElement.getTagName().equals("EnvelopData")) {
				result.setData(Base64
						.decode(vSimElement.getText().getBytes()));
			}
		}

		return result;
	}

	/**
	 * Hands every ReturnContent business element to parserRtnInfo, which fills this same
	 * DecryptResult in place. A null entry raises CSSException.
	 */
	public static DecryptResult parserDecryptEnvelopResponse(
			byte[] responseXML) throws CSSException {
		String METHOD_NAME = "parserDecryptEnvelopResponse(byte[] responseXML)";
		DecryptResult result = new DecryptResult();
		Object[] vObjse = CommonParserUtil.parserBusiness(responseXML);
		SimpleElement vSimElement = null;
		for (int j = 0; j < vObjse.length; j++) {
			vSimElement = (SimpleElement) vObjse[j];
			if (vSimElement == null) {
				throw new CSSException(
						"", "." + METHOD_NAME, "");
			}
			if (vSimElement.getTagName().equals("ReturnContent")) {
				parserRtnInfo(result, vSimElement);
			}
		}

		return result;
	}

	/**
	 * Passes DSInfo and DSCertInfo children, matched ignoring case, to parserItem; other tags are
	 * skipped and a null child raises CSSException. The same result object it received is
	 * returned.
	 */
	private static DecryptResult parserRtnInfo(DecryptResult result,
			SimpleElement _selement) throws CSSException {
		String METHOD_NAME = "parserRtnInfo(SimpleElement _selement)";
		Object[] tobjse = _selement.getChildElements();
		SimpleElement ttse = null;
		for (int j = 0; j < tobjse.length; j++) {
			ttse = (SimpleElement) tobjse[j];
			if (ttse == null) {
				throw new CSSException("", "." + METHOD_NAME, "");
			}
			String tagName = ttse.getTagName();
			if (("DSInfo".equalsIgnoreCase(tagName))
					|| ("DSCertInfo".equalsIgnoreCase(tagName)))
				result = parserItem(result, ttse);
		}
		return result;
	}

	/**
	 * Copies known Item names onto the result, matched ignoring case; for example,
	 * name="PlainData" is Base64-decoded into the plain data, while the other names are stored as
	 * text. A section with no children raises CSSException, whereas getItemMap returns null for
	 * that case. Unknown names are ignored, and a repeated name keeps its last value.
	 */
	private static DecryptResult parserItem(DecryptResult result,
			SimpleElement _selement) throws CSSException {
		String METHOD_NAME = "parserItem(SimpleElement _selement)";
		Object[] tobjse = _selement.getChildElements();
		SimpleElement ttse = null;
		String tname = null;
		String tvalue = null;
		if ((tobjse == null) || (tobjse.length <= 0)) {
			throw new CSSException(
					"", "." + METHOD_NAME, "");
		}
		for (int j = 0; j < tobjse.length; j++) {
			ttse = (SimpleElement) tobjse[j];
			// The Item tag itself is matched case-sensitively, unlike the name attribute values.
			if ((ttse != null) && (ttse.getTagName().equals("Item"))) {
				tname = ttse.getAttribute("name");
				if ((tname != null) && (tname.length() > 0)) {
					tvalue = ttse.getText();
					if ("serialnumber".equalsIgnoreCase(tname)) {
						result.setSn(tvalue);
					}
					if ("subjectdn".equalsIgnoreCase(tname)) {
						result.setSubjectdn(tvalue);
					}
					if ("issuerdn".equalsIgnoreCase(tname)) {
						result.setIssure(tvalue);
					}
					if ("plaindata".equalsIgnoreCase(tname)) {
						result.setPlainData(Base64.decode(tvalue));
					}
					if ("dscert".equalsIgnoreCase(tname)) {
						result.setDsCert(tvalue);
					}
				}
			}
		}

		return result;
	}

}
