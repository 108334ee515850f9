/*
 * Holds the parameters of one request to a signing service and renders them as an XML DSignContext
 * document through toXMLString. Callers fill it through setters, then choose the service with
 * setSid: 1 builds a sign request, 2 a verify request and 3 a random-number request. Some setters
 * change other fields too: setDSignMode derives containDsCert and containPlainData, while
 * setVerifyMode(2) and setReqDSBaseKeys switch on return flags. The return and contain flags are
 * read only through their getters and are not written into the XML.
 */
package com.melnorix.certapi.construct;

import com.melnorix.certapi.utils.CommUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The four List fields hold item names as raw Lists; toXMLString casts each element to String, so
 * a non-String element throws ClassCastException there.
 */
public class RequestSet implements Serializable{
	private static final long serialVersionUID = 1L;
	private String signedData;
	private String plainData;
	private int dsignMode;
	private int signedDataType;
	private int plainDataType;
	private String svcName;
	/**
	 * Selects the branch in toXMLString; only 1, 2 and 3 write an opening Request element, while
	 * the closing tags are written for every value.
	 */
	private int sid = 0;

	private String digestAlg;
	private String version = "";
	/**
	 * Names of basic signature fields requested back, written as DSBaseInfo items;
	 * setReqDSBaseKeys also scans it for known names.
	 */
	private List dsBaseParaInfoList;
	private List dsCertBaseParaInfoList;
	private List tsaCertBaseParaInfoList;
	private List dsCertExtParaInfoList;
	private String dsCert = "";
	private String dsAlg = "";
	private boolean returnPlainData;
	private boolean returnDsCert;
	private boolean returnDsAlg;
	private boolean returnDigestAlg;
	private boolean returnDigestData;
	private boolean containPlainData;
	private boolean containDsCert;
	private boolean returnDefCertInfo;
	private int dsCertIODType = 0;
	private int verifyMode = 0;
	private String applyID = "";
	private String issuerAndSn;
	private String p1VerifyCertId;
	private String encryptAlg;
	private int randomLength;
	
	/**
	 * The lists start empty rather than null, so toXMLString skips the three size-checked blocks.
	 * dsCertExtParaInfoList is checked only for null, so even with no items it still produces an
	 * empty DSCertExtInfo element.
	 */
	public RequestSet() {
		returnPlainData = false;
		returnDsCert = false;
		returnDsAlg = false;
		returnDigestAlg = false;
		returnDigestData = false;
		containDsCert = false;
		containPlainData = false;
		returnDefCertInfo = false;
		this.returnPlainData = false;
		this.returnDefCertInfo = false;
		verifyMode = 0;
		dsBaseParaInfoList = new ArrayList(0);
		dsCertBaseParaInfoList= new ArrayList(0);
		dsCertExtParaInfoList= new ArrayList(0);
		tsaCertBaseParaInfoList= new ArrayList(0);
	}


	public void setReturnPlainData(boolean _value)
	{
    	returnPlainData = _value;
	}

	public boolean isReturnPlainData()
	{
		return returnPlainData;
	}

	public void setReturnDigestData(boolean _value)
	{
    	returnDigestData = _value;
	}

	public boolean isReturnDigestData()
	{
		return returnDigestData;
	}

	public void setReturnDigestAlg(boolean _value)
	{
    	returnDigestAlg = _value;
	}

	public boolean isReturnDigestAlg()
	{
		return returnDigestAlg;
	}
	public void setReturnDsCert(boolean _value)
	{
    	returnDsCert = _value;
	}

	public boolean isReturnDsCert()
	{
		return returnDsCert;
	}

	public boolean isContainDsCert()
	{
		return containDsCert;
	}

	public boolean isContainPlainData()
	{
		return containPlainData;
	}

	public void setReturnDsAlg(boolean _value)
	{
    	returnDsAlg = _value;
	}

	public boolean isReturnDsAlg()
	{
		return returnDsAlg;
	}

	public void setSignedData(String _data)
	{
    	signedData = _data;
	}

	public String getSignedData()
	{
		return signedData;
	}

	public void setPlainData(String _data)
	{
    	plainData = _data;
	}

	public String getPlainData()
	{
		return plainData;
	}

	public String getEncryptAlg() {
		return encryptAlg;
	}

	public void setEncryptAlg(String encryptAlg) {
		this.encryptAlg = encryptAlg;
	}

	public String getIssuerAndSn() {
		return issuerAndSn;
	}

	public void setIssuerAndSn(String issuerAndSn) {
		this.issuerAndSn = issuerAndSn;
	}
	
	
	public String getP1VerifyCertId() {
		return p1VerifyCertId;
	}

	public void setP1VerifyCertId(String p1VerifyCertId) {
		this.p1VerifyCertId = p1VerifyCertId;
	}

	/**
	 * The mode acts as two bits: bit 0 sets containDsCert and bit 1 sets containPlainData, so 1
	 * gives the certificate only, 2 plain data only and 3 both. A value outside 0 to 3 clears both
	 * flags but is still stored and written as DSignMode.
	 */
	public void setDSignMode(int _type)
	{
    dsignMode = _type;
    switch (_type)
    {
     case 0:
    	 containDsCert = false;
    	 containPlainData = false;
    	 break;
     case 1:
    	 containDsCert = true;
    	 containPlainData = false;
    	 break;
     case 2:
    	 containDsCert = false;
    	 containPlainData = true;
    	 break;
     case 3:
    	 containDsCert = true;
    	 containPlainData = true;
    	 break;
     default:
    	 containDsCert = false;
    	 containPlainData = false;
    	 break;
    }
	}

	public int getSignedDataType()
	{
		return signedDataType;
	}

	public void setSignedDataType(int _value)
	{
		signedDataType = _value;
	}

	public void setPlainDataType(int _srctype)
	{
		plainDataType = _srctype;
	}

	public int getPlainDataType()
	{
		return plainDataType;
	}

	/**
	 * Mode 2 switches on returnDigestAlg and returnDigestData. A later call with another mode does
	 * not clear them, so the order of setter calls matters.
	 */
	public void setVerifyMode(int _verifyMode)
	{
		if(_verifyMode == 2){
			returnDigestAlg = true;
			returnDigestData = true;
		}
		
		verifyMode = _verifyMode;
	}

	public int getVerifyMode()
	{
   return verifyMode;
	}

	public void setSid(int _sid)
	{
    sid = _sid;
	}

	public int getSid()
	{
		return sid;
	}

	public void setSvcName(String _svcname)
	{
		svcName = _svcname;
	}

	public String getSvcName()
	{
		return svcName;
	}

	public void setVersion(String _version)
	{
		version = _version;
	}

	public String getVersion()
	{
		return version;
	}

	public void setDsAlg(String _alg)
	{
		dsAlg = _alg;
	}

	public String getDsAlg()
	{
		return dsAlg;
	}

	public void setDsCert(String _cert)
	{
		dsCert = _cert;
	}

	public String getDsCert()
	{
		return dsCert;
	}

  public void setReqCertBaseKeys(List _list)
  {
    dsCertBaseParaInfoList = _list;
  }

  public void setReqTsaCertBaseKeys(List _list)
  {
    tsaCertBaseParaInfoList = _list;
  }
  
  public List getReqCertBaseKeys()
  {
	  return dsCertBaseParaInfoList;
  }

  public void setReqCertExtKeys(List _list)
  {
    dsCertExtParaInfoList = _list;
  }

  public int getDsCertOidType(){return dsCertIODType;}
  
  public void setDsCertOidType(int _value){dsCertIODType = _value;}
  
  public List getReqCertExtKeys() {
    return dsCertExtParaInfoList;
  }


  /**
   * Matching uses List.contains, which is exact and case-sensitive, so "PlainData" sets no flag
   * even though toXMLString lowercases it in the output. Flags are only ever turned on here. A
   * null list is stored as null and leaves the flags unchanged, and toXMLString then omits
   * DSBaseInfo.
   */
  public void setReqDSBaseKeys(List _list)
  {
	dsBaseParaInfoList = _list;
    if (_list!=null){
    	dsBaseParaInfoList = _list;
    	if (_list.contains("plaindata")) {
    		returnPlainData = true;
    	}
    	if (_list.contains("dscert")) {
    		returnDsCert = true;
    	}
    	if (_list.contains("dsalg")) {
    		returnDsAlg = true;
    	}
    	if (_list.contains("digestalg")) {
    		returnDigestAlg = true;
    	}
    	if (_list.contains("digestdata")) {
    		returnDigestData = true;
    	}
    }
  }

  public List getReqDSBaseKeys ()
  {
    return dsBaseParaInfoList;
  }

	/**
	 * Only plainData passes through CommUtil.escapeXml. applyID, digestAlg, signedData,
	 * issuerAndSn, encryptAlg and the item names are appended as given, so they must already be
	 * valid XML text. The standalone XML declaration ends with a bare carriage return.
	 */
	public String toXMLString()
	{
		StringBuffer stringbuffer = new StringBuffer();
		stringbuffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>\r");
		stringbuffer.append("<DSignContext Version =\"1.0\">");
		//签名
		if(sid == 1) {
			stringbuffer.append("<Request svcid=\"doDSign\">");
			// applyID defaults to the empty string, so ApplyID is written even when never set,
			// whereas DSDigestALG is written only when digestAlg is non-null.
			stringbuffer.append("<ApplyID>").append(applyID).append("</ApplyID>");
			stringbuffer.append("<PlainData type=\"").append(plainDataType).append("\">").append(CommUtil.escapeXml(plainData)).append("</PlainData>");
			stringbuffer.append("<DSignMode>").append(dsignMode).append("</DSignMode>");
			if(digestAlg != null){
				stringbuffer.append("<DSDigestALG>").append(digestAlg).append("</DSDigestALG>");
			}
			stringbuffer.append("<RequestRtnContent>");
			int i = 0;
			String tmpStr = null;
			// Each list is wrapped only when it is non-null and non-empty. Null entries are
			// skipped and the rest are lowercased, e.g. " SubjectDN" becomes "subjectdn" in the
			// certificate lists, which trim first.
			if ((dsBaseParaInfoList != null)&&(dsBaseParaInfoList.size() > 0)) {
				stringbuffer.append("<DSBaseInfo>");
				for(i=0; i < dsBaseParaInfoList.size(); i++) {
					tmpStr = (String)dsBaseParaInfoList.get(i);
					if(tmpStr != null) {
						stringbuffer.append("<Item name=\"").append(tmpStr.toLowerCase()).append("\"/>");
					}
				}
				stringbuffer.append("</DSBaseInfo>");
			}
			if ((dsCertBaseParaInfoList != null)&&(dsCertBaseParaInfoList.size() > 0)) {
				stringbuffer.append("<DSCertBaseInfo>");
				for(i=0; i < dsCertBaseParaInfoList.size(); i++) {
					tmpStr = (String)dsCertBaseParaInfoList.get(i);
					// The check reads the element again instead of tmpStr, but both refer to the
					// same element, so trim is only called on a non-null value.
					if(dsCertBaseParaInfoList.get(i) != null) {
						stringbuffer.append("<Item name=\"").append(tmpStr.trim().toLowerCase()).append("\"/>");
					}
				}
				stringbuffer.append("</DSCertBaseInfo>");
			}
			if ((tsaCertBaseParaInfoList != null)&&(tsaCertBaseParaInfoList.size() > 0)) {
				stringbuffer.append("<TSACertBaseInfo>");
				for(i=0; i < tsaCertBaseParaInfoList.size(); i++) {
					tmpStr = (String)tsaCertBaseParaInfoList.get(i);
					if(tsaCertBaseParaInfoList.get(i) != null) {
						stringbuffer.append("<Item name=\"").append(tmpStr.trim().toLowerCase()).append("\"/>");
					}
				}
				stringbuffer.append("</TSACertBaseInfo>");
			}
			// Unlike the three blocks above, this one checks only for null, so an empty list still
			// yields an empty DSCertExtInfo element.
			if (dsCertExtParaInfoList != null) {
				stringbuffer.append("<DSCertExtInfo>");
				for(i=0; i < dsCertExtParaInfoList.size(); i++) {
					tmpStr = (String)dsCertExtParaInfoList.get(i);
					if(tmpStr != null) {
						stringbuffer.append("<Item name=\"").append(tmpStr.toLowerCase()).append("\"/>");
					}
				}
				stringbuffer.append("</DSCertExtInfo>");
			}
			stringbuffer.append("</RequestRtnContent>");
		} else if (sid == 2) {//验签
			stringbuffer.append("<Request svcid=\"verifyDSign\">");
			// PlainData is omitted when null or empty and, unlike in the sign branch, carries no
			// type attribute.
			if (plainData != null && plainData.length() >0) {
				stringbuffer.append("<PlainData>").append(CommUtil.escapeXml(plainData)).append("</PlainData>");
			}
			// signedData is inserted unescaped; if it was never set, StringBuffer.append writes
			// the text "null".
			stringbuffer.append("<DSignData verifyMode=\"").append(verifyMode).append("\">").append(signedData).append("</DSignData>");
			
			// Mode 3 adds the certificate identifier with its paramType, the digest algorithm and
			// the encryption algorithm. Any of these left unset appears as the literal text
			// "null", because StringBuffer.append writes null that way.
			if(verifyMode==3){
				stringbuffer.append("<VerifySignCertIssuerAndSN paramType=\"").append(p1VerifyCertId).append("\">");
				stringbuffer.append(issuerAndSn);
				stringbuffer.append("</VerifySignCertIssuerAndSN>");
				//摘要算法
				stringbuffer.append("<DSDigestALG>");
				stringbuffer.append(digestAlg);
				stringbuffer.append("</DSDigestALG>");
				stringbuffer.append("<EncAlg>");
				stringbuffer.append(encryptAlg);
				stringbuffer.append("</EncAlg>");
			}
			// Same RequestRtnContent block as the sign branch, built from the same four lists
			// under the same rules.
			stringbuffer.append("<RequestRtnContent>");
			int i = 0;
			String tmpStr = null;
			if ((dsBaseParaInfoList != null)&&(dsBaseParaInfoList.size() > 0)) {
				stringbuffer.append("<DSBaseInfo>");
				for(i=0; i < dsBaseParaInfoList.size(); i++) {
					tmpStr = (String)dsBaseParaInfoList.get(i);
					if(tmpStr != null) {
						stringbuffer.append("<Item name=\"").append(tmpStr.toLowerCase()).append("\"/>");
					}
				}
				stringbuffer.append("</DSBaseInfo>");
			}
			if ((dsCertBaseParaInfoList != null)&&(dsCertBaseParaInfoList.size() > 0)) {
				stringbuffer.append("<DSCertBaseInfo>");
				for(i=0; i < dsCertBaseParaInfoList.size(); i++) {
					tmpStr = (String)dsCertBaseParaInfoList.get(i);
					if(dsCertBaseParaInfoList.get(i) != null) {
						stringbuffer.append("<Item name=\"").append(tmpStr.trim().toLowerCase()).append("\"/>");
					}
				}
				stringbuffer.append("</DSCertBaseInfo>");
			}
			if ((tsaCertBaseParaInfoList != null)&&(tsaCertBaseParaInfoList.size() > 0)) {
				stringbuffer.append("<TSACertBaseInfo>");
				for(i=0; i < tsaCertBaseParaInfoList.size(); i++) {
					tmpStr = (String)tsaCertBaseParaInfoList.get(i);
					if(tsaCertBaseParaInfoList.get(i) != null) {
						stringbuffer.append("<Item name=\"").append(tmpStr.trim().toLowerCase()).append("\"/>");
					}
				}
				stringbuffer.append("</TSACertBaseInfo>");
			}
			if (dsCertExtParaInfoList != null) {
				stringbuffer.append("<DSCertExtInfo>");
				for(i=0; i < dsCertExtParaInfoList.size(); i++) {
					tmpStr = (String)dsCertExtParaInfoList.get(i);
					if(tmpStr != null) {
						stringbuffer.append("<Item name=\"").append(tmpStr.toLowerCase()).append("\"/>");
					}
				}
				stringbuffer.append("</DSCertExtInfo>");
			}
			stringbuffer.append("</RequestRtnContent>");
			tmpStr = null;
		} else if (sid == 3) {//随机数
			stringbuffer.append("<Request svcid=\"genRandom\">");
			stringbuffer.append("<ParaInfo>");
			// randomLength is written unchecked; left unset it is 0.
			stringbuffer.append("<Length>").append(randomLength).append("</Length>");
			stringbuffer.append("</ParaInfo>");
		}

		stringbuffer.append("</Request>");
		stringbuffer.append("</DSignContext>");
		return stringbuffer.toString();
	}


	public String getDigestAlg() {
		return digestAlg;
	}


	public void setDigestAlg(String digestAlg) {
		this.digestAlg = digestAlg;
	}

	public boolean isReturnDefCertInfo() {
		return returnDefCertInfo;
	}

	public void setReturnDefCertInfo(boolean returnDefCertInfo) {
		this.returnDefCertInfo = returnDefCertInfo;
	}


	public String getApplyID() {
		return applyID;
	}


	public void setApplyID(String applyID) {
		this.applyID = applyID;
	}


	public int getRandomLength() {
		return randomLength;
	}


	public void setRandomLength(int randomLength) {
		this.randomLength = randomLength;
	}



}
