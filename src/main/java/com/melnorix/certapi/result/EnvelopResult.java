/*
 * Result of a digital envelope encryption: envelopData holds the envelope bytes, alongside the
 * certificate fields inherited from BasicCertResult. It starts as an empty array, so
 * getEnvelopData returns empty rather than null until setData stores something else.
 */
package com.melnorix.certapi.result;

import java.io.Serializable;

/**
 * 数字信封加密结果
 *
 */
public class EnvelopResult extends BasicCertResult implements Serializable
{
    /**
     * <默认构造函数>
     */
    public EnvelopResult()
    {
        super();
    }

    /** 序列化版本号 */
    private static final long serialVersionUID = 4503292960380779468L;

    /** 数字信封内容 */
    private byte[] envelopData = new byte[0];

    /**
     * 获取数字信封内容字节流。
     * @return 返回 envelopData
     */
    public byte[] getEnvelopData()
    {
        return envelopData;
    }

    /**
     * @param data 对data进行赋值
     */
    public void setData(byte[] data)
    {
        this.envelopData = data;
    }

}
