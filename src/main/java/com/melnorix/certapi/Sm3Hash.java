package com.melnorix.certapi;

import java.math.BigInteger;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.digests.SM3Digest;

/**
 * The SM2 message hash e = SM3(Z || M), with Z taken from the signer's public key and the default
 * user id, so that the HSM signs or verifies data too large to send whole.
 */
public class Sm3Hash {
	private static final byte[] DEFAULT_ID = "1234567812345678".getBytes();

	/**
	 * @param pubKey the SM2 public key X || Y, 64 bytes
	 * @param data the message
	 * @param len how many bytes of data to hash
	 * @return the 32-byte hash e
	 */
	public byte[] genPHash(byte[] pubKey, byte[] data, int len) {
		X9ECParameters sm2 = GMNamedCurves.getByName("sm2p256v1");
		SM3Digest digest = new SM3Digest();
		int bits = DEFAULT_ID.length * 8;
		digest.update((byte) (bits >> 8));
		digest.update((byte) bits);
		digest.update(DEFAULT_ID, 0, DEFAULT_ID.length);
		update(digest, sm2.getCurve().getA().toBigInteger());
		update(digest, sm2.getCurve().getB().toBigInteger());
		update(digest, sm2.getG().getAffineXCoord().toBigInteger());
		update(digest, sm2.getG().getAffineYCoord().toBigInteger());
		digest.update(pubKey, 0, 64);
		byte[] z = new byte[32];
		digest.doFinal(z, 0);

		digest.update(z, 0, z.length);
		digest.update(data, 0, len);
		byte[] e = new byte[32];
		digest.doFinal(e, 0);
		return e;
	}

	private static void update(SM3Digest digest, BigInteger v) {
		byte[] b = new byte[32];
		byte[] raw = v.toByteArray();
		int n = Math.min(raw.length, 32);
		System.arraycopy(raw, raw.length - n, b, 32 - n, n);
		digest.update(b, 0, 32);
	}
}
