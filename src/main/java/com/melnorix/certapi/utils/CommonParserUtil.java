/*
 * Turns a raw XML response into its list of business elements: it decodes the bytes as UTF-8,
 * builds a tree with SimpleDOMParser, and returns the children of the first top-level element that
 * carries a non-empty svcid attribute. Read failures and a missing business element both surface
 * as CSSException.
 */
package com.melnorix.certapi.utils;

import com.melnorix.certapi.exception.CSSException;
import com.melnorix.certapi.xml.SimpleDOMParser;
import com.melnorix.certapi.xml.SimpleElement;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * 公共解析类 公共解析方法在这里
 *
 */
public class CommonParserUtil
{
    /**
     * 根据响应报文解析成业务对象集合
     * @param responseXML 响应报文
     * @return 带有svcid属性的业务节点的子元素
     * @throws CSSException 解析失败或找不到业务节点
     */
    public static Object[] parserBusiness(byte[] responseXML) throws CSSException
    {
        String METHOD_NAME = "parserBusiness(byte[] responseXML)";
        // A null responseXML makes this constructor throw NullPointerException before any parsing.
        ByteArrayInputStream vByteArrayInputStream = new ByteArrayInputStream(responseXML);
        BufferedReader vBufferedReader = null;
        InputStreamReader vInStreamReader = null;
        SimpleDOMParser vDOMParser = null;
        // The response is UTF-8, as its XML declaration says.
        vInStreamReader = new InputStreamReader(vByteArrayInputStream, StandardCharsets.UTF_8);
        vBufferedReader = new BufferedReader(vInStreamReader);
        vDOMParser = new SimpleDOMParser();
        SimpleElement tRootse = null;
        try
        {
            tRootse = vDOMParser.parse(vBufferedReader);
        }
        catch (IOException e)
        {
            // Read failures become CSSException code -10700111 carrying the underlying message.
            throw new CSSException("-10700111", e.getMessage());
        }
        Object[] elements = tRootse.getChildElements();
        // Only the root's direct children are scanned, in order; for <r><a/><b
        // svcid="1"><c/></b></r> the result is [c].
        for (int i = 0; i < elements.length; i++)
        {
            SimpleElement tSe = (SimpleElement)elements[i];
            String businessType = tSe.getAttribute("svcid");
            if (CommUtil.isNotNull(businessType))
            {
                return tSe.getChildElements();
            }
        }
        // Code -10701008 when no child has a non-empty svcid; the location is "." followed by
        // METHOD_NAME.
        throw new CSSException("-10701008", CSSConstant.CLASS_METHOD_SEPARATOR + METHOD_NAME,
                "\ufffd\ufffd\ufffd\ufffd\ufffd\uda8b\udef4\ufffd\u01e9\ufffd\ufffd\ufffd\u0177\ufffd\u04e6\ufffd\ufffd\ufffd\u013e\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u02b1\ufffd\ufffd\ufffd\ufffd");
    }
}
