/*
 * A thin facade over JitBusinessRequest for raw and detached signing, verification and envelope
 * encryption and decryption against a service reached through a plain TCP socket. initSignServere
 * opens the socket, and the caller passes it to each operation and is responsible for closing it.
 * Each operation turns a CSSException into an Exception whose message carries its code and
 * description, and turns any other exception into one with the fixed code -11000007. Both cases
 * are logged with their cause before being rethrown.
 */
package com.quameto.ctid.security.jit.api;

import com.melnorix.certapi.exception.CSSException;
import com.melnorix.certapi.log.JITLog;
import com.melnorix.certapi.log.JITLogFactory;
import com.melnorix.certapi.utils.JitBusinessRequest;

import java.net.Socket;

public class CertApi {
	private JITLog log = JITLogFactory.getLog(CertApi.class);
	/**
	 * Connects as soon as the socket is constructed. With SO_LINGER on and a one-second timeout,
	 * close blocks for at most one second while unsent data is sent.
	 */
	public Socket initSignServere(String ip,int port,String password) throws Exception{
		Socket socket = new Socket(ip,port);
		socket.setSoLinger(true, 1);
		return socket;
	}

	/**
	 * Unlike the other operations, both catch blocks here also print the stack trace to standard
	 * error before logging.
	 */
	public byte[] rawSignBytes(Socket sock,byte[] signData, String signCertID) throws Exception {
		byte[] signResult = null;
		try{
			signResult =  JitBusinessRequest.doP1SignBusiness(sock,signData,signCertID);
		}catch(CSSException e){
			e.printStackTrace();
			String msg = "rawSignBytes failed,errorCode:" + e.getCode() + ". errorMsg:" + e.getDescription() ;
			log.error(msg,e); 
			throw new Exception(msg,e);
		}catch (Exception e) {
			e.printStackTrace();
			// The fixed code replaces whatever the underlying failure reported; the original
			// exception survives only as the cause of the rethrown one.
			String msg = "rawSignBytes failed,errorCode:-11000007. errorMsg:\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u03b4\u05aa\ufffd\ufffd\ufffd\ufffd" ;
			log.error(msg,e); 
			throw new Exception(msg,e);
		}
		
		return signResult;
	}

	/**
	 * Returns the int from doP1VerifyBusiness unchanged; its meaning is defined by that method,
	 * not here.
	 */
	public int rawVerifyBytes(Socket sock,byte[] signData, byte[] oriData, String signCertID) throws Exception {
		try{
			return JitBusinessRequest.doP1VerifyBusiness(sock,signData, oriData, signCertID);
		}catch(CSSException e){
			String msg = "rawVerifyBytes failed,errorCode:" + e.getCode() + ". errorMsg:" + e.getDescription() ;
			log.error(msg,e); 
			throw new Exception(msg,e);
		}catch (Exception e) {
			String msg = "rawVerifyBytes failed,errorCode:-11000007. errorMsg:\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u03b4\u05aa\ufffd\ufffd\ufffd\ufffd" ;
			log.error(msg,e); 
			throw new Exception(msg,e);
		}
	}

	/**
	 * Same error wrapping as rawSignBytes, but delegates to doSignBusiness and prints no stack
	 * traces.
	 */
	public byte[] detachedSignBytes(Socket sock,byte[] signData, String signCertID) throws Exception {
		byte[] signResult = null;
		try{
			signResult =  JitBusinessRequest.doSignBusiness(sock,signData,signCertID);
		}catch(CSSException e){
			String msg = "detachedSignBytes failed,errorCode:" + e.getCode() + ". errorMsg:" + e.getDescription() ;
			log.error(msg,e); 
			throw new Exception(msg,e);
		}catch (Exception e) {
			String msg = "detachedSignBytes failed,errorCode:-11000007. errorMsg:\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u03b4\u05aa\ufffd\ufffd\ufffd\ufffd" ;
			log.error(msg,e); 
			throw new Exception(msg,e);
		}
		
		return signResult;
	}

	/**
	 * Takes no certificate ID, unlike rawVerifyBytes, and returns doVerifyBusiness's int
	 * unchanged.
	 */
	public int detachedVerifyBytes(Socket sock,byte[] signData, byte[] oriData) throws Exception {
		try{
			return JitBusinessRequest.doVerifyBusiness(sock, signData, oriData);
		}catch(CSSException e){
			String msg = "detachedVerifyBytes failed,errorCode:" + e.getCode() + ". errorMsg:" + e.getDescription() ;
			log.error(msg,e); 
			throw new Exception(msg,e);
		}catch (Exception e) {
			String msg = "detachedVerifyBytes failed,errorCode:-11000007. errorMsg:\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u03b4\u05aa\ufffd\ufffd\ufffd\ufffd" ;
			log.error(msg,e); 
			throw new Exception(msg,e);
		}
	}

	/**
	 * The local variable is named signResult but holds the envelope returned by
	 * doEncEnvelopeBusiness for the given encryption certificate ID.
	 */
	public byte[] encryptEnvelopeBytes(Socket sock,String encryptCertID, byte[] oriData) throws Exception {

		byte[] signResult = null;
		try{
			signResult =  JitBusinessRequest.doEncEnvelopeBusiness(sock,encryptCertID,oriData);
		}catch(CSSException e){
			String msg = "encryptEnvelopeBytes failed,errorCode:" + e.getCode() + ". errorMsg:" + e.getDescription() ;
			log.error(msg,e); 
			throw new Exception(msg,e);
		}catch (Exception e) {
			String msg = "encryptEnvelopeBytes failed,errorCode:-11000007. errorMsg:\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u03b4\u05aa\ufffd\ufffd\ufffd\ufffd" ;
			log.error(msg,e); 
			throw new Exception(msg,e);
		}
		
		return signResult;
	}

	/**
	 * Needs only the socket and the envelope bytes; no certificate ID is passed to
	 * doDecEnvelopeBusiness.
	 */
	public byte[] decryptEnvelopeBytes(Socket sock,byte[] envelopeData) throws Exception {

		byte[] signResult = null;
		try{
			signResult =  JitBusinessRequest.doDecEnvelopeBusiness(sock,envelopeData);
		}catch(CSSException e){
			String msg = "decryptEnvelopeBytes failed,errorCode:" + e.getCode() + ". errorMsg:" + e.getDescription() ;
			log.error(msg,e); 
			throw new Exception(msg,e);
		}catch (Exception e) {
			String msg = "decryptEnvelopeBytes failed,errorCode:-11000007. errorMsg:\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u03b4\u05aa\ufffd\ufffd\ufffd\ufffd" ;
			log.error(msg,e); 
			throw new Exception(msg,e);
		}
		
		return signResult;
	}
}
