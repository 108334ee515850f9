/*
 * Builds fixtures for the HSM client tests: a port that binds on several addresses, a certAPI.ini
 * that lists HSM addresses, and X.509 certificates. Every certificate is self-signed with the one
 * RSA key pair made when the class loads, so each verifies with PAIR's public key.
 */
package com.melnorix.certapi;

import java.io.File;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/** Helpers of the HSM client tests: ports, certAPI.ini files and certificates. */
class HsmTests {
	static final String PASSWORD = "11111111";
	static final String RSA_DN = "CN=BANK-102100099996,O=Test Bank,C=CN";
	static final String SM2_DN = "CN=BANK-104100000004,O=SM2 Bank,C=CN";
	static final KeyPair PAIR;

	static {
		// PAIR is generated once per JVM. A failure becomes ExceptionInInitializerError, so the
		// class fails to load instead of leaving the final field unassigned.
		try {
			PAIR = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	/** A port free on every given address. */
	static int freePort(String... addresses) throws Exception {
		// Each round asks the system for a free port on the wildcard address, releases it, then
		// tries to bind that port on each given address. Any failure starts a new round. With no
		// addresses, the first port is returned.
		while (true) {
			int port;
			try (ServerSocket s = new ServerSocket(0)) {
				port = s.getLocalPort();
			}
			boolean free = true;
			for (String a : addresses) {
				try (ServerSocket s = new ServerSocket(port, 1, InetAddress.getByName(a))) {
				} catch (Exception e) {
					free = false;
				}
			}
			if (free) {
				return port;
			}
		}
	}

	static String ini(File dir, int port, int policy, int connType, String... ips) throws Exception {
		StringBuilder sb = new StringBuilder("hsm_count=" + ips.length + "\nport=" + port + "\nconn_timeout=2000\npolicy="
				+ policy + "\nconn_type=" + connType + "\npassword=" + PASSWORD + "\n");
		for (int i = 0; i < ips.length; i++) {
			sb.append("hsm").append(i + 1).append(".ipaddr=").append(ips[i]).append("\n");
		}
		File f = new File(dir, "certAPI.ini");
		Files.write(f.toPath(), sb.toString().getBytes());
		return f.getPath();
	}

	/** A certificate for dn signed by PAIR, valid between the two times. */
	static X509Certificate cert(String dn, long serial, Date from, Date to) throws Exception {
		// The same name is both subject and issuer.
		X500Name name = X500Name.getInstance(new X500Principal(dn).getEncoded());
		return new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name,
				BigInteger.valueOf(serial), from, to, name, PAIR.getPublic())
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(PAIR.getPrivate())));
	}

	/**
	 * Valid from 86400000 ms (one day) before now until one day after now.
	 */
	static X509Certificate cert(String dn, long serial) throws Exception {
		long now = System.currentTimeMillis();
		return cert(dn, serial, new Date(now - 86400000L), new Date(now + 86400000L));
	}
}
