package com.melnorix.certapi.result;

/**
 * 基础证书的响应结果
 *
 */
public class BasicCertResult extends BasicResult
{
    /** 证书序列号 */
    private String sn;

    /** 证书所有者 */
    private String subjectdn;

    /** 证书颁发者 */
    private String issure;

    /** 证书起始 */
    private String notBefore;

    /** 证书失效 */
    private String notAfter;

    /** der format 证书内容base64后 */
    private String dsCert;

    /**
     * @return 返回 sn
     */
    public String getSn()
    {
        // Every field starts null until set; getters return whatever was last assigned, unchecked.
        return sn;
    }

    /**
     * @param sn 对sn进行赋值
     */
    public void setSn(String sn)
    {
        this.sn = sn;
    }

    /**
     * @return 返回 subjectdn
     */
    public String getSubjectdn()
    {
        return subjectdn;
    }

    /**
     * @param subjectdn 对subjectdn进行赋值
     */
    public void setSubjectdn(String subjectdn)
    {
        this.subjectdn = subjectdn;
    }

    /**
     * @return 返回 issure
     */
    public String getIssure()
    {
        return issure;
    }

    /**
     * @param issure 对issure进行赋值
     */
    public void setIssure(String issure)
    {
        this.issure = issure;
    }

    /**
     * @return 返回 notBefore
     */
    public String getNotBefore()
    {
        // Validity dates are kept as plain strings; no date format is enforced here.
        return notBefore;
    }

    /**
     * @param notBefore 对notBefore进行赋值
     */
    public void setNotBefore(String notBefore)
    {
        this.notBefore = notBefore;
    }

    /**
     * @return 返回 notAfter
     */
    public String getNotAfter()
    {
        return notAfter;
    }

    /**
     * @param notAfter 对notAfter进行赋值
     */
    public void setNotAfter(String notAfter)
    {
        this.notAfter = notAfter;
    }

    /**
     * @return 返回 dsCert
     */
    public String getDsCert()
    {
        return dsCert;
    }

    /**
     * @param dsCert 对dsCert进行赋值
     */
    public void setDsCert(String dsCert)
    {
        // Holds the Base64 text of the DER certificate as given; nothing is decoded or checked
        // here.
        this.dsCert = dsCert;
    }

}
