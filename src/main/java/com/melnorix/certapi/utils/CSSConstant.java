/*
 * Shared constants for the cert API: service tag strings, each paired with a numeric service id,
 * digest algorithm names, key names for certificate fields, and the separator that joins a class
 * and method name in error locations. CommonParserUtil, for example, prefixes its method name with
 * CLASS_METHOD_SEPARATOR when raising CSSException. The class also holds printLog, its one mutable
 * setting, which starts false and can be changed through setPrintLog or by assigning the public
 * field.
 */
package com.melnorix.certapi.utils;

/**
 * CSS常量类，定义了CSS常量信息
 * 
 *
 */
public class CSSConstant
{

    /** 签名服务的标识 */
    public static final String SVC_TAG_DSIGN = "doSign";

    /** 验证签名的标识 */
    public static final String SVC_TAG_VSIGN = "verifySign";

    /** 摘要服务标识 */
    public static final String SVC_TAG_DIGEST = "doDigest";

    /**
     * Tag of the certificate parsing service; its numeric counterpart is SVC_ID_PARSERCERT, 4.
     */
    public static final String SVC_TAG_PARSERCERT = "doCertParser";

    /**
     * Tag of the server information service; its numeric counterpart is SVC_ID_GETSERVERINFO, 5.
     */
    public static final String SVC_TAG_GETSERVERINFO = "doGetServerInfo";

    /** 签名服务的ID "doSign" */
    public static final int SVC_ID_DSIGN = 1;

    /** 验签服务的ID "verifySign" */
    public static final int SVC_ID_VSIGN = 2;

    /** 摘要服务的ID "doDigest" */
    public static final int SVC_ID_DIGEST = 3;

    /** 证书的解析的ID */
    public static final int SVC_ID_PARSERCERT = 4;

    /** 获取服务端的信息的ID */
    public static final int SVC_ID_GETSERVERINFO = 5;

    /** 摘要算法:MD2 */
    public static final String HASH_ALG_MD2 = "MD2";

    /** 摘要算法:MD5 */
    public static final String HASH_ALG_MD5 = "MD5";

    /** 摘要算法:SHA-1 */
    public static final String HASH_ALG_SHA1 = "SHA-1";

    /** 摘要算法:SHA-192 */
    public static final String HASH_ALG_SHA192 = "SHA-192";

    /** 摘要算法:SHA-224 */
    public static final String HASH_ALG_SHA224 = "SHA-224";

    /** 摘要算法:SHA-256 */
    public static final String HASH_ALG_SHA256 = "SHA-256";

    /** 摘要算法:SHA-384 */
    public static final String HASH_ALG_SHA384 = "SHA-384";

    /** 摘要算法:SHA-512 */
    public static final String HASH_ALG_SHA512 = "SHA-512";

    /** 证书的序列号 */
    public static final String BAS_CERT_SN = "serialnumber";

    /** 证书的主题 */
    public static final String BAS_CERT_DN = "subjectdn";

    /** 证书的版本 */
    public static final String BAS_CERT_VER = "version";

    /** 证书的颁发者 */
    public static final String BAS_CERT_ISSUER = "issuerdn";

    /** 证书的有效期开始时间 */
    public static final String BAS_CERT_NOTBEFORE = "notbefore";

    /** 证书的有效期结束时间 */
    public static final String BAS_CERT_NOTAFTER = "notafter";

    /** 证书关联的邮箱 */
    public static final String BAS_CERT_EMAIL = "email";

    /** 证书签名值 */
    public static final String BAS_CERT_SIGNATURE = "signature";

    /** 证书的签名算法名称 */
    public static final String BAS_CERT_SIGALGNAME = "sigalgname";

    /** 证书的签名算法OID值 */
    public static final String BAS_CERT_SIGALGOID = "sigalgoid";

    /** 证书的签名算法参数 */
    public static final String BAS_CERT_SIGALGPARAMS = "sigalgparams";

    /** 证书的密钥用法标识符 */
    public static final String BAS_CERT_KEYUSAGE = "keyusage";

    /** 证书的编码值 */
    public static final String BAS_CERT_DSCERT = "dscert";

    /** 类中方法的连接符 */
    public static final String CLASS_METHOD_SEPARATOR = ".";

    /**
     * Being public and non-final, this flag can be written directly, bypassing setPrintLog; both
     * routes change one static value shared by every caller.
     */
    public static boolean printLog = false;

    /**
     * 设置是否打印日志
     * @param isPrintLog 是否打印日志
     */
    public static void setPrintLog(boolean isPrintLog)
    {
        printLog = isPrintLog;
    }

    /**
     * @return 是否打印日志
     */
    public static boolean isPrintLog()
    {
        return printLog;
    }

}
