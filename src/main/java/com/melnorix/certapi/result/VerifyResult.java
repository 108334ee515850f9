/*
 * Adds a version string and a digest algorithm id to the certificate result it extends, and can be
 * serialized.
 */
package com.melnorix.certapi.result;

import java.io.Serializable;

/**
 * 验证签名结果
 */
public class VerifyResult extends BasicCertResult implements Serializable
{
    /**
     * Fixed at 1 so serialized forms read back as long as the fields stay the same.
     */
    private static final long serialVersionUID = 1L;

    /** 证书版本 */
    private String version;

    /** 摘要算法 */
    private String digestAlgID;

    public String getVersion()
    {
        return version;
    }

    public void setVersion(String version)
    {
        this.version = version;
    }

    public String getDigestAlgID()
    {
        return digestAlgID;
    }

    public void setDigestAlgID(String digestAlgID)
    {
        this.digestAlgID = digestAlgID;
    }
}
