/*
 * Helpers that split a string into tokens and copy a string array into a list.
 */
package com.melnorix.certapi.utils;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class UtilTool {
	/**
	 * StringTokenizer treats sepstr as a set of single delimiter characters and drops empty
	 * tokens, so "a,,b" with "," gives [a, b].
	 */
	public static String[] splitStr(String srcstr, String sepstr) {
		String[] tokens = null;
		if (srcstr == null || srcstr.length() == 0) {
			return tokens;
		}
		if (sepstr == null || sepstr.length() == 0 || srcstr.length() == 0) {
			tokens = new String[1];
			tokens[0] = srcstr;
			return tokens;
		}

		StringTokenizer stringToken = new StringTokenizer(srcstr, sepstr);
		int iCount = stringToken.countTokens();
		if (iCount > 0) {
			tokens = new String[iCount];
		} else {
			// Input made only of delimiters, such as ",,", returns null.
			return tokens;
		}
		int i = 0;
		while (stringToken.hasMoreTokens()) {
			tokens[i] = stringToken.nextToken();
			i++;
		}
		return tokens;
	}

	/**
	 * Returns null, not an empty list, for a null or empty array.
	 */
	public static ArrayList convertStrArrayToList(String[] strArray) {
		ArrayList al = null;
		if (strArray != null && strArray.length > 0) {
			al = new ArrayList();
			for (int i = 0; i < strArray.length; i++) {
				al.add(strArray[i]);
			}
		} else {
			return al;
		}
		return al;
	}
}
