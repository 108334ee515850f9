/*
 * Lazily created singleton that loads error descriptions from the classpath resource
 * /csserrorinfo.properties. They go into a map keyed by upper-cased, trimmed codes, and lookups
 * fall back to a caller-supplied default. getInstance uses double-checked locking on a volatile
 * field, so the file is read once per class loader. getErrDesc normalises codes the same way, so
 * lookups ignore case and surrounding spaces.
 */
package com.melnorix.certapi.exception;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;

public class ErrorProcess {

    private HashMap maprop = null;
    private static volatile ErrorProcess vErrorPro = null;
	/**
	 * Default description that callers pass to getErrDesc for codes with no entry.
	 */
	public static String vDefServerInfo = "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u03b4\u05aa\ufffd\ufffd\ufffd\ufffd";
    public static String vVerifyFailErrNo = "10702005";

    /**
     * load always returns a map, so maprop is non-null after construction; the map created first
     * is simply replaced.
     */
    private ErrorProcess() {
        maprop = new HashMap();
        maprop = load();
    }

    public static ErrorProcess getInstance() {
        if (vErrorPro == null) {
            synchronized (ErrorProcess.class) {
                if (vErrorPro == null) {
                    vErrorPro = new ErrorProcess();
                }
            }
        }

        return vErrorPro;
    }

	/**
	 * A missing resource yields an empty map. A read failure prints the stack trace and returns
	 * whatever entries were added before it. If two keys normalise to the same code, the one
	 * enumerated last wins, and enumeration order is unspecified.
	 */
	private HashMap load() {
        Properties properties = new Properties();
        String errdisc = null;
        HashMap propMap = new HashMap();
        InputStream input = null;
		String file = "/csserrorinfo.properties";
		input = ErrorProcess.class.getResourceAsStream(file);
        if (input != null) {
            try {
                properties.load(input);
                String tempKey, tempValue;

                for (Enumeration e = properties.keys(); e.hasMoreElements(); ) {
					tempKey = e.nextElement().toString().trim();
					tempValue = properties.getProperty(tempKey);
                    if (tempValue == null) {
                        tempValue = vDefServerInfo;
                        continue;
                    }
                    propMap.put(tempKey.toUpperCase().trim(), tempValue);
                }

                return propMap;
            } catch (Exception e) {
                e.printStackTrace();
                errdisc = "\ufffd\ufffd\u0221\ufffd\ufffd\ufffd\ufffd\ufffd\u013c\ufffd\ufffd\u00f5\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u02a7\ufffd\ufffd!" + e.getMessage() ;
            } finally {
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException ioe) {

                    }

                    input = null;
                }
            }
        }

        return propMap;
    }

    /**
     * A blank code returns "", and a null default becomes "". An empty map or a missing or blank
     * description returns the default. Example: " ab12 " is looked up as "AB12".
     */
    public String getErrDesc(String errcode, String defvalue) {
        String discription = "";
        if (errcode == null || errcode.trim().length() == 0) {
            return discription;
        }

        if (defvalue == null) {
            defvalue = "";
        }

        if (maprop == null || maprop.size() == 0) {
            return defvalue;
        }

        discription = (String) maprop.get(errcode.toUpperCase().trim());
        if (discription == null || discription.trim().length() == 0) {
            discription = defvalue;
        }

        return discription;
    }
}
