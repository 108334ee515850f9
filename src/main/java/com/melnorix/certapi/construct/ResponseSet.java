/*
 * Holds the outcome of a signing or verification service call and renders it as an XML response
 * document. The setters for plain data, algorithms, digest, certificate and certificate info raise
 * a returnInfo flag whenever they receive a non-empty value. setDsBaseInfo copies the same fields
 * out of a map without raising that flag. toXMLString picks its output by sid: a sign result for
 * 1, a verify result with optional ReturnContent for 2, and an exception element for anything
 * else. Error descriptions come from ErrorProcess whenever an error code is set.
 */
package com.melnorix.certapi.construct;

import com.melnorix.certapi.exception.ErrorProcess;
import com.melnorix.certapi.utils.CommUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ResponseSet implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Starts empty so the Version attribute renders as an empty string rather than the text "null"
     * when setVersion is never called.
     */
    private String version = "";
    /**
     * Selects the branch in toXMLString: 1 gives a doDSign response, 2 a verifyDSign response, and
     * any other value, including the default 0, an Exception element.
     */
    private int sid;
    private String svcName;
    private String signedData;
    private String plainData;
    private String digestData;
    private int signedDataType;
    private String dsCert;
    private String dsAlg;
    private String digestAlg;
    private boolean succeed;
    /**
     * A non-empty code makes getErrDesc look the description up instead of returning errDesc.
     */
    private String errCode = "";
    private String errDesc = "";
    /**
     * Raw map passed to setDsBaseInfo; the *FromMap getters read straight from it rather than from
     * the copied fields.
     */
    private HashMap dsBaseInfo;
    /**
     * Entries are rendered as Item elements by toXMLString, which casts every key and value to
     * String.
     */
    private HashMap dsCertInfo;
    private HashMap tsaInfo;
    private String tsaSid = null;

    /**
     * Set to true by the non-empty setters, addCertInfo and setDsCertInfo, and never set back to
     * false in this class; it gates the DSInfo block of the verify response.
     */
    private boolean returnInfo;
    /**
     * Overwritten by setDsBaseInfo when its map holds a "fileName" entry.
     */
    private String fileName = "";

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return this.fileName;
    }

    private String randomData;


    /**
     * With both maps null, the *FromMap getters return "" and toXMLString skips the DSCertInfo
     * block.
     */
    public ResponseSet() {
        dsBaseInfo = null;
        dsCertInfo = null;
    }


    public void setSignedData(String _data) {
        signedData = _data;
    }
    public String getSignedData() {
        return signedData;
    }

    /**
     * Only a non-empty value raises returnInfo; a later null or empty value clears the field but
     * leaves the flag set, so the DSInfo block is still written.
     */
    public void setPlainData(String _data) {
        if (_data != null && _data.length() > 0)
            returnInfo = true;

        plainData = _data;
    }
    public String getPlainData() {
        return plainData;
    }

    public void setSid(int _sid) {
        sid = _sid;
    }
    public int getSid() {
        return sid;
    }

    public void setVersion(String _version) {
        version = _version;
    }
    public String getVersion() {
        return version;
    }

    public void setDsAlg(String _dsalg) {
        if (_dsalg != null && _dsalg.length() > 0)
            returnInfo = true;
        dsAlg = _dsalg;
    }

    public String getDsAlg() {
        return dsAlg;
    }

    public void setDsCert(String _cert) {
        if (_cert != null && _cert.length() > 0)
            returnInfo = true;

        dsCert = _cert;
    }

    public String getDsCert() {
        return dsCert;
    }

    public void setDigestData(String _digestData) {
        if (_digestData != null && _digestData.length() > 0)
            returnInfo = true;

        digestData = _digestData;
    }

    public String getDigestData() {
        return digestData;
    }

    public void setDigestAlg(String _digestAlg) {
        if (_digestAlg != null && _digestAlg.length() > 0)
            returnInfo = true;

        digestAlg = _digestAlg;
    }

    public String getDigestAlg() {
        return digestAlg;
    }

    public HashMap getTsaInfo() {
        return tsaInfo;
    }

    public void setTsaInfo(HashMap tsaInfo) {
        this.tsaInfo = tsaInfo;
    }

    public void setSucceed(boolean success) {
        succeed = success;
    }

    public boolean isSucceed() {
        return succeed;
    }

    public void setErrCode(String _code) {
        errCode = _code;
    }

    public String getErrCode() {
        return errCode;
    }

    public void setErrDesc(String _desc) {
        errDesc = _desc;
    }

    /**
     * With a non-empty errCode, the value from setErrDesc is ignored. The text comes from
     * ErrorProcess, which falls back to vDefServerInfo for codes it does not know. errDesc is
     * returned only when the code is null or empty.
     */
    public String getErrDesc() {
        if (errCode != null && errCode.length() > 0) {
            return ErrorProcess.getInstance().getErrDesc(errCode,
                ErrorProcess.vDefServerInfo);
        }

        return errDesc;

    }

    /**
     * Only plainData and the certificate-info values pass through CommUtil.escapeXml. Version,
     * signedData, dsAlg, digestAlg, digestData, dsCert, errCode, the error description and the
     * certificate-info keys are inserted as given, so they must already be valid XML text.
     */
    public String toXMLString() {
        StringBuffer stringbuffer = new StringBuffer();
        stringbuffer.append("<?xml version=\"1.0\"")
            .append(" encoding=")
            .append("\"")
            .append("UTF-8")
            .append("\"")
            .append(" standalone=")
            .append("\"")
            .append("yes")
            .append("\"")
            .append("?>")
            .append("\n");

        stringbuffer.append("<DSignContext Version=\"")
            .append(getVersion())
            .append("\">")
            .append("\n");

        switch (sid) {
        case 0x01:
            stringbuffer.append("<Response svcid=")
                .append("\"")
                .append("doDSign")
                .append("\">")
                .append("\n");
            // On success only the signature is written; a null signedData appears as the literal
            // text "null", because StringBuffer appends null that way.
            if (succeed) {
                stringbuffer.append("<doDSignResult status=")
                    .append("\"")
                    .append(succeed)
                    .append("\"/>")
                    .append("\n");
                stringbuffer.append("<DSignData>")
                    .append(signedData)
                    .append("</DSignData>")
                    .append("\n");
            }
            else {
                stringbuffer.append("<doDSignResult status=")
                    .append("\"")
                    .append(succeed)
                    .append("\" errcode=\"")
                    .append(errCode)
                    .append("\" errdesc=\"")
                    .append(getErrDesc())
                    .append("\"/>")
                    .append("\n");
            }
            break;
        case 0x02:
            // Tracks whether ReturnContent has been opened, so it is opened and closed exactly
            // once whether DSInfo, DSCertInfo or both are written.
            boolean isWritedRtnContextTag = false;

            stringbuffer.append("<Response svcid=")
                .append("\"")
                .append("verifyDSign")
                .append("\">")
                .append("\n");

            if (succeed) {
                stringbuffer.append("<verifyDSignResult status=")
                    .append("\"")
                    .append(succeed)
                    .append("\"/>")
                    .append("\n");
            }
            else {
                stringbuffer.append("<verifyDSignResult status=")
                    .append("\"")
                    .append(succeed)
                    .append("\" errcode=\"")
                    .append(getErrCode())
                    .append("\" errdesc=\"")
                    .append(getErrDesc())
                    .append("\"/>")
                    .append("\n");
            }

            // Example: if only addCertInfo was called, returnInfo is true but every DSInfo field
            // is empty, so the output holds ReturnContent, an empty DSInfo element, then
            // DSCertInfo.
            if (returnInfo) {
                stringbuffer.append("<ReturnContent>")
                    .append("\n");
                isWritedRtnContextTag = true;
                stringbuffer.append("<DSInfo>")
                    .append("\n");
                if (plainData != null && plainData.length() > 0)
                    stringbuffer.append("<Item name=\"plainData\">")
                        .append(CommUtil.escapeXml(plainData))
                        .append("</Item>")
                        .append("\n");

                if (dsAlg != null && dsAlg.length() > 0)
                    stringbuffer.append("<Item name=\"dsalg\">")
                        .append(dsAlg)
                        .append("</Item>")
                        .append("\n");
                if (digestAlg != null && digestAlg.length() > 0)
                    stringbuffer.append("<Item name=\"digestalg\">")
                        .append(digestAlg)
                        .append("</Item>")
                        .append("\n");
                if (digestData != null && digestData.length() > 0)
                    stringbuffer.append("<Item name=\"digestdata\">")
                        .append(digestData)
                        .append("</Item>")
                        .append("\n");
                if (dsCert != null && dsCert.length() > 0)
                    stringbuffer.append("<Item name=\"dscert\">")
                        .append(dsCert)
                        .append("</Item>")
                        .append("\n");
                stringbuffer.append("</DSInfo>").append("\n");
            }

            // Written whenever the map is non-empty, independent of returnInfo; item order follows
            // HashMap iteration and is not fixed.
            if (dsCertInfo != null && dsCertInfo.size() > 0) {
                if (!isWritedRtnContextTag) {
                    stringbuffer.append("<ReturnContent>")
                        .append("\n");

                    isWritedRtnContextTag = true;
                }

                stringbuffer.append("<DSCertInfo>")
                    .append("\n");
                String key, value;
                for (Iterator titerator = dsCertInfo.entrySet().iterator();
                    titerator.hasNext(); ) {
                    // A key or value that is not a String makes these casts throw
                    // ClassCastException.
                    Map.Entry e = (Map.Entry)titerator.next();
                    key = (String)e.getKey();
                    value = (String)e.getValue();
                    stringbuffer.append("<Item name=").
                        append("\"")
                        .append(key)
                        .append("\">")
                        .append(CommUtil.escapeXml(value))
                        .append("</Item>")
                        .append("\n");
                }
                stringbuffer.append("</DSCertInfo>").append("\n");
            }

            if (isWritedRtnContextTag)
                stringbuffer.append("</ReturnContent>")
                    .append("\n");

            break;

        // This branch writes no svcid attribute and only the error code, and adds no newline after
        // the Exception element.
        default:
            stringbuffer.append("<Response>")
                .append("\n");

            stringbuffer.append("<Exception errcode=\"")
                .append(errCode)
                .append("\"/>");
            break;
        }

        // The closing tags are shared by all three branches.
        stringbuffer.append("</Response>")
            .append("\n");
        stringbuffer.append("</DSignContext>");

        return stringbuffer.toString();
    }

    /**
     * Reads the map, not the digestData field, so a value set later through setDigestData is not
     * seen. Returns "" when the map is null or lacks the key, and null if the key maps to null.
     */
    public String getDigestDataFromMap() {
        if (dsBaseInfo != null && dsBaseInfo.containsKey("digestdata"))
            return (String)dsBaseInfo.get("digestdata");

        return "";
    }

    /**
     * Returns the stored map itself, so changes made through it show up in the *FromMap getters.
     */
    public Map getDsBaseInfoMap() {
        return this.dsBaseInfo;
    }

    public String getDsAlgFromMap() {
        if (dsBaseInfo != null && dsBaseInfo.containsKey("dsalg"))
            return (String)dsBaseInfo.get("dsalg");

        return "";
    }

    public String getDSCertFromMap() {
        if (dsBaseInfo != null && dsBaseInfo.containsKey("dscert"))
            return (String)dsBaseInfo.get("dscert");
        return "";
    }

    public String getSrcDataFromMap() {
        if (dsBaseInfo != null && dsBaseInfo.containsKey("srcdata"))
            return (String)dsBaseInfo.get("srcdata");
        return "";
    }

    public String getSvcName() {
        return svcName;
    }

    public void setSvcName(String svcName) {
        this.svcName = svcName;
    }

    /**
     * Fields are overwritten only for keys present in the map, and absent keys keep their earlier
     * values. A null map is stored and changes nothing else. fileName goes through toString, while
     * the other values are cast to String. returnInfo is not raised here, so these values reach
     * the verify XML only if another setter raised it.
     */
    public void setDsBaseInfo(HashMap dsBaseInfo) {
        this.dsBaseInfo = dsBaseInfo;

        if (dsBaseInfo == null) return;

        if (dsBaseInfo.containsKey("fileName"))
            this.fileName = dsBaseInfo.get("fileName").toString();

        if (dsBaseInfo.containsKey("plaindata"))
            plainData = (String) dsBaseInfo.get("plaindata");

        if (dsBaseInfo.containsKey("digestalg"))
            digestAlg = (String) dsBaseInfo.get("digestalg");

        if (dsBaseInfo.containsKey("dsalg"))
            dsAlg = (String) dsBaseInfo.get("dsalg");

        if (dsBaseInfo.containsKey("digestdata"))
            digestData = (String) dsBaseInfo.get("digestdata");

        if (dsBaseInfo.containsKey("dscert"))
            dsCert = (String) dsBaseInfo.get("dscert");
    }

    /**
     * Pairs with a null key or value are ignored. The map is created on first use, and a repeated
     * key replaces the earlier value.
     */
    public void addCertInfo(String _key, String _value) {
        if (_key != null && _value != null) {
            returnInfo = true;
            if (dsCertInfo == null)
                dsCertInfo = new HashMap();

            dsCertInfo.put(_key, _value);
        }

    }

    public String getDigestAlgFromMap() {
        if (dsBaseInfo != null && dsBaseInfo.containsKey("digestalg"))
            return (String)dsBaseInfo.get("digestalg");

        return "";
    }


    public HashMap getDsCertInfo() {
        return dsCertInfo;
    }

    /**
     * Replaces the whole map; passing null or an empty map does not lower a returnInfo raised
     * earlier.
     */
    public void setDsCertInfo(HashMap dsCertInfo) {
        if (dsCertInfo != null && dsCertInfo.size() > 0)
            returnInfo = true;

        this.dsCertInfo = dsCertInfo;
    }




    public String getTsaSid() {
        return tsaSid;
    }

    public void setTsaSid(String tsaSid) {
        this.tsaSid=tsaSid;
    }

    public String getRandomData() {
        return randomData;
    }

    public void setRandomData(String randomData) {
        this.randomData = randomData;
    }
}
