package com.melnorix.certapi.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digest of a message, used as the cache key and the signed value for large messages.
 */
public class Md5Tool {
	public static byte[] digest(byte[] data) throws NoSuchAlgorithmException {
		return MessageDigest.getInstance("MD5").digest(data);
	}
}
