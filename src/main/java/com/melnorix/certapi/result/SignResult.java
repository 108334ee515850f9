/*
 * Result of a signing call: signData holds the signature bytes next to the certificate fields
 * inherited from BasicCertResult. It starts empty, so getSignData returns an empty array, not
 * null, until setSignData replaces it.
 */
package com.melnorix.certapi.result;

import java.io.Serializable;

/**
 * 签名后返回结果
 */
public class SignResult extends BasicCertResult implements Serializable
{
    /**
     * 默认构造函数
     */
    public SignResult()
    {
        super();
    }

    /** 序列化版本号 */
    private static final long serialVersionUID = -4421892304879341556L;

    /** 签名结果 */
    private byte[] signData = new byte[0];

    /**
     * 签名字节流内容
     * @return 返回 signResult
     */
    public byte[] getSignData()
    {
        return signData;
    }

    /**
     * @param signResult 对signResult进行赋值
     */
    public void setSignData(byte[] signResult)
    {
        this.signData = signResult;
    }
}
