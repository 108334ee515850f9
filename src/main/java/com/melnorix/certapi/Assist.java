/*
 * Packs and reads big-endian integers for HSM frames, hex-dumps a buffer to standard error and
 * turns a command byte into a readable call name for log lines; every helper is static and keeps
 * no state.
 */
package com.melnorix.certapi;

/**
 * Byte helpers for the HSM frames: lengths and ids are big-endian.
 */
public class Assist {

	/**
	 * Masks off the sign so a byte reads as 0 to 255; for example (byte) 0xC1 gives 193, not -63.
	 */
	static int byteToInt(byte b) {
		return b & 0xff;
	}

	/**
	 * Reads the two bytes at off as one unsigned big-endian value: bytes 0, 12 give 12 and 0x01,
	 * 0x00 give 256. The caller must keep off + 1 inside buf.
	 */
	static int twoByteToInt(byte[] buf, int off) {
		return byteToInt(buf[off]) * 256 + byteToInt(buf[off + 1]);
	}

	/**
	 * Writes value as four bytes at off to off + 3, high byte first, so 1024 becomes 00 00 04 00;
	 * buf needs room for all four.
	 */
	static void intConvCopy(int value, byte[] buf, int off) {
		buf[off] = (byte) (value >>> 24);
		buf[off + 1] = (byte) (value >>> 16);
		buf[off + 2] = (byte) (value >>> 8);
		buf[off + 3] = (byte) value;
	}

	/**
	 * Prints the first len bytes, sixteen hex pairs per line, so len must not exceed buf.length.
	 */
	static void dump_char(String title, byte[] buf, int len) {
		StringBuilder sb = new StringBuilder(title).append(" (").append(len).append(" bytes):");
		for (int i = 0; i < len; i++) {
			if (i % 16 == 0) {
				sb.append("\n");
			}
			sb.append(String.format("%02x ", buf[i] & 0xff));
		}
		System.err.println(sb);
	}

	static String fc2N(byte cmd) {
		switch (cmd) {
		case 0x00: return "verifyPasswd";
		case 0x01: return "rawSign";
		case 0x02: return "rawVerify";
		case 0x03: return "detachedSign";
		case 0x04: return "detachedVerify";
		case 0x06: return "existCert";
		case 0x07: return "getCertList";
		case 0x08: return "uploadCert";
		case 0x09: return "downloadCert";
		case 0x0a: return "deleteCert";
		case 0x0b: return "importP12";
		case 0x0c: return "uploadFile";
		case 0x0d: return "actFile";
		case 0x20: return "rawSignByBankCode";
		case 0x21: return "detachedVerifySimple";
		case 0x22: return "rawSignSimple";
		case 0x23: return "rawVerifyByBankCode";
		case 0x24: return "rawVerifySimple";
		case 0x25: return "rawVerifySimpleByBankCode";
		case 0x26: return "detachedSignByBankCode";
		case 0x27: return "getDnListByBankCode";
		case 0x28: return "checkCert";
		// A code with no name, such as 0x30, prints as cmd0x30; masking keeps a negative byte from
		// printing as ffffff followed by its value.
		default: return "cmd0x" + Integer.toHexString(cmd & 0xff);
		}
	}
}
