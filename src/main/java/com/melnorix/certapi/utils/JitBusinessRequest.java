/*
 * Static entry points for signing, verifying and envelope encryption or decryption against a
 * signing server reached through an already open socket. Each method first rejects a null, closed
 * or half-shut socket with CSSException. It then writes the socket's peer address and port into
 * the calling thread's NewConfig and builds a fresh AdvanceSignClient from that config. The P1
 * methods and doSignBusiness hand the socket and client to CssUtils; the others call the client
 * themselves and wrap any exception in CSSException. Because the config is per thread, calls on
 * one thread reuse one config whose server URL is overwritten on every call.
 */
package com.melnorix.certapi.utils;

import cn.com.jit.new_vstk.AdvanceSignClient;
import cn.com.jit.new_vstk.Bean.CertIdParams;
import cn.com.jit.new_vstk.Bean.CertParams;
import com.melnorix.certapi.result.DecryptResult;
import com.melnorix.certapi.result.EnvelopResult;
import com.melnorix.certapi.result.SignResult;
import com.melnorix.certapi.result.VerifyResult;
import cn.com.jit.new_vstk.config.NewConfig;
import cn.com.jit.new_vstk.exception.NewCSSException;

import com.melnorix.certapi.exception.CSSException;
import com.melnorix.certapi.exception.CssUtils;

import java.net.Socket;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class JitBusinessRequest {
	// each thread sets its server URL in its own config, so no client gets another thread's URL
	private static ThreadLocal<NewConfig> config = new ThreadLocal<NewConfig>() {
		// initialValue runs once per thread, on that thread's first get(). Each thread's config
		// therefore starts with these algorithm and runtime settings, and afterwards keeps
		// whatever server URL the last call on that thread set.
		protected NewConfig initialValue() {
			NewConfig config = new NewConfig();
			config.setDigestAlg("");
			config.setEncAlg("");
			config.setRunTime(3000);
			return config;
		}
	};
	private static ConcurrentHashMap<String, byte[]> ms = new ConcurrentHashMap<String, byte[]>();
	private static ConcurrentHashMap<String, byte[]> vms = new ConcurrentHashMap<String, byte[]>();
	private static int countRety = 2;
	private static AtomicInteger count = new AtomicInteger(countRety);
	private static int vcountRety = 30;
	private static int vcount = vcountRety;
	
	/**
	 * The P1 signing itself is delegated to CssUtils.p1sign, which receives both the socket and a
	 * client configured for that socket's peer; whatever bytes it returns are returned as is.
	 */
	public static byte[] doP1SignBusiness(Socket socket, byte[] msg, String certId) throws CSSException {
		// The four socket checks run in this order, before any URL is built, so a null socket is
		// rejected before isClosed could throw NullPointerException on it.
		if (socket == null)
			throw new CSSException("", "");

		if (socket.isClosed())
			throw new CSSException("", "");

		if (socket.isInputShutdown())
			throw new CSSException("", "");

		if (socket.isOutputShutdown())
			throw new CSSException("", "");
		
		String url = new StringBuilder("")
				.append(socket.getInetAddress().getHostAddress()).append("")
				.append(socket.getPort()).toString();
		// The URL has to be set before the client is constructed, because the client is built from
		// this thread's config and must target this socket's peer.
		config.get().setServerURL(url);
		AdvanceSignClient cl = new AdvanceSignClient(config.get());
		return CssUtils.p1sign(socket, msg, certId, cl);
	}
	
	/**
	 * Uses the same checks and client setup as P1 signing and returns the int from
	 * CssUtils.p1Verify unchanged.
	 */
	public static int doP1VerifyBusiness(Socket sock, byte[] msg, byte[] sign, String certId) throws CSSException {
		if (sock == null)
			throw new CSSException("", "");

		if (sock.isClosed())
			throw new CSSException("", "");

		if (sock.isInputShutdown())
			throw new CSSException("", "");

		if (sock.isOutputShutdown())
			throw new CSSException("", "");

		
		String url = new StringBuilder("")
				.append(sock.getInetAddress().getHostAddress()).append("")
				.append(sock.getPort()).toString();
		config.get().setServerURL(url);
		AdvanceSignClient client = new AdvanceSignClient(config.get());
		
		return CssUtils.p1Verify(sock, msg, sign, certId, client);
	}
	
	public static byte[] doSignBusiness(Socket sock, byte[] msg, String certId) throws CSSException {
		if (sock == null)
			throw new CSSException("", "");

		if (sock.isClosed())
			throw new CSSException("", "");

		if (sock.isInputShutdown())
			throw new CSSException("", "");

		if (sock.isOutputShutdown())
			throw new CSSException("", "");

		String url = new StringBuilder("")
				.append(sock.getInetAddress().getHostAddress()).append("")
				.append(sock.getPort()).toString();
		config.get().setServerURL(url);
		AdvanceSignClient cl = new AdvanceSignClient(config.get());
		return CssUtils.sign(sock, msg, certId, cl);
	}
	
	/**
	 * Signs through the client directly rather than through CssUtils. A NewCSSException becomes a
	 * CSSException whose message joins its code and description. Any other failure, including one
	 * while reading the socket's address inside the try, is wrapped as CSSException with the
	 * original exception as cause.
	 */
	public static byte[] doSignBusiness1(Socket sock, byte[] msg, String certId) throws CSSException {
		if (sock == null)
			throw new CSSException("", "");

		if (sock.isClosed())
			throw new CSSException("", "");

		if (sock.isInputShutdown())
			throw new CSSException("", "");

		if (sock.isOutputShutdown())
			throw new CSSException("", "");

		try {
			String url = new StringBuilder("")
					.append(sock.getInetAddress().getHostAddress()).append("")
					.append(sock.getPort()).toString();
			config.get().setServerURL(url);
			// 创建客户端签名类
			AdvanceSignClient client = new AdvanceSignClient(config.get());

			SignResult res = client.sign(certId, msg);

			return res.getSignData();
		} catch (NewCSSException e) {
			String errorMsg = new StringBuilder("").append(e.getCode())
					.append("").append(e.getDescription()).toString();
			throw new CSSException(errorMsg, e);
		} catch (Exception e) {
			String errorMsg = "";
			throw new CSSException(errorMsg, e);
		}
	}

	/**
	 * Returns 0 only on success. A non-zero error code in the verify result is thrown as
	 * CSSException carrying that code and the result's message, and the catch below wraps it once
	 * more.
	 */
	public static int doVerifyBusiness(Socket sock, byte[] msg, byte[] sign) throws CSSException {
		if (sock == null)
			throw new CSSException("", "");

		if (sock.isClosed())
			throw new CSSException("", "");

		if (sock.isInputShutdown())
			throw new CSSException("", "");

		if (sock.isOutputShutdown())
			throw new CSSException("", "");

		try {
			String url = new StringBuilder("")
					.append(sock.getInetAddress().getHostAddress()).append("")
					.append(sock.getPort()).toString();
			config.get().setServerURL(url);
			AdvanceSignClient client = new AdvanceSignClient(config.get());
			
			VerifyResult res = client.verify(sign, msg);

			long errorCode = res.getErrorCode();
			if (errorCode != 0) {
				throw new CSSException(Long.toString(errorCode),
						"", res.getErrorMsg());
			}
		} catch (CSSException e) {
			// This catches the CSSException thrown just above for a non-zero code. Callers
			// therefore receive a second CSSException, whose message joins the first one's code
			// and description and whose cause is the first one.
			String errorMsg = new StringBuilder("").append(e.getCode())
					.append("").append(e.getDescription()).toString();
			throw new CSSException(errorMsg, e);
		} catch (Exception e) {
			String errorMsg = "";
			throw new CSSException(errorMsg, e);
		}
		// Reached only when the verify result reported error code 0.
		return 0;
	}

	public static byte[] doEncEnvelopeBusiness(Socket sock, String certId, byte[] plain) throws CSSException {
		if (sock == null)
			throw new CSSException("", "");

		if (sock.isClosed())
			throw new CSSException("", "");

		if (sock.isInputShutdown())
			throw new CSSException("", "");

		if (sock.isOutputShutdown())
			throw new CSSException("", "");

		try {
			String url = new StringBuilder("")
					.append(sock.getInetAddress().getHostAddress()).append("")
					.append(sock.getPort()).toString();
			config.get().setServerURL(url);
			AdvanceSignClient client = new AdvanceSignClient(config.get());

			// The envelope is built for exactly one recipient, the certificate named by certId.
			CertParams[] certParams = { new CertIdParams(certId) };
			EnvelopResult res = client.encryptEnvelop(certParams, plain);
			return res.getEnvelopData();
		} catch (NewCSSException e) {
			String errorMsg = new StringBuilder("").append(e.getCode())
					.append("").append(e.getDescription()).toString();
			throw new CSSException(errorMsg, e);
		} catch (Exception e) {
			String errorMsg = "";
			throw new CSSException(errorMsg, e);
		}
	}

	public static byte[] doDecEnvelopeBusiness(Socket sock, byte[] envelope) throws CSSException {
		// Both catches rethrow, so this method returns only after decryptEnvelop succeeded, and it
		// returns exactly what getPlainData gave.
		byte[] result = null;
		
		if (sock == null)
			throw new CSSException("", "");

		if (sock.isClosed())
			throw new CSSException("", "");

		if (sock.isInputShutdown())
			throw new CSSException("", "");

		if (sock.isOutputShutdown())
			throw new CSSException("", "");

		try {
			String url = new StringBuilder("")
					.append(sock.getInetAddress().getHostAddress()).append("")
					.append(sock.getPort()).toString();
			config.get().setServerURL(url);
			AdvanceSignClient client = new AdvanceSignClient(config.get());
			DecryptResult res = client.decryptEnvelop(envelope);
			result = res.getPlainData();
		} catch (NewCSSException e) {
			String errorMsg = new StringBuilder("").append(e.getCode())
					.append("").append(e.getDescription()).toString();
			throw new CSSException(errorMsg, e);
		} catch (Exception e) {
			String errorMsg = "";
			throw new CSSException(errorMsg, e);
		}
		return result;
	}
}
