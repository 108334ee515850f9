package com.melnorix.certapi.result;

import java.io.Serializable;

/**
 * 数字信封解密信息
 */
public class DecryptResult extends BasicCertResult implements Serializable
{
    /**
     * <默认构造函数>
     */
    public DecryptResult()
    {
        super();
    }

    /** 序列化版本号 */
    private static final long serialVersionUID = 9038303214997047421L;

    /** 解密结果 */
    private byte[] plainData = new byte[0];

    /** 非对称算法 */
    private String asymmalg;

    /** 对称算法 */
    private String symmalg;

    /**
     * 获取明文内容。
     * @return 返回 plain
     */
    public byte[] getPlainData()
    {
        // Starts as an empty array, not null, so length can be read before any set; setPlainData
        // may still store null.
        return plainData;
    }

    /**
     * @param plain 对plain进行赋值
     */
    public void setPlainData(byte[] plain)
    {
        // Keeps the caller's array reference, so later changes to that array show through here.
        this.plainData = plain;
    }

    /**
     * @return 返回 asymmalg
     */
    public String getAsymmalg()
    {
        return asymmalg;
    }

    /**
     * @param asymmalg 对asymmalg进行赋值
     */
    public void setAsymmalg(String asymmalg)
    {
        this.asymmalg = asymmalg;
    }

    /**
     * @return 返回 symmalg
     */
    public String getSymmalg()
    {
        return symmalg;
    }

    /**
     * @param symmalg 对symmalg进行赋值
     */
    public void setSymmalg(String symmalg)
    {
        this.symmalg = symmalg;
    }
}
