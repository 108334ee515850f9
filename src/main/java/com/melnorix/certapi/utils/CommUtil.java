/*
 * Null-or-empty checks for strings and byte arrays, and XML text escaping.
 */
package com.melnorix.certapi.utils;

/**
 * 公共工具类 通用工具 根据业务需求写在这里
 *
 */
public class CommUtil
{

    /**
     * 判定该值非空（同时也作长度非空判定）
     */
    public static boolean isNotNull(String paramName)
    {
        return paramName != null && paramName.length() > 0 ? true : false;
    }

    /**
     * 判定该值为空（null或长度为0）
     */
    public static boolean isNull(String paramName)
    {
        // isNull is the exact negation of isNotNull, so null and "" both give true.
        return isNotNull(paramName) != true ? true : false;
    }

    /**
     * 判定该值非空（同时也作长度非空判定）
     */
    public static boolean isNotNull(byte[] paramName)
    {
        return paramName != null && paramName.length > 0 ? true : false;
    }

    /**
     * 判定该值为空（null或长度为0）
     */
    public static boolean isNull(byte[] paramName)
    {
        return isNotNull(paramName) != true ? true : false;
    }

    /**
     * 转义XML文本中的标记字符（null原样返回）
     */
    public static String escapeXml(String value)
    {
        // Ampersands go first so the entities added next are not escaped again; "a<b" becomes
        // "a&lt;b", not "a&amp;lt;b".
        return value == null ? null : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;");
    }
}
