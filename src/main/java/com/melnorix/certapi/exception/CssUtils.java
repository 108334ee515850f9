/*
 * Wraps signing and verification calls on an AdvanceSignClient and adds static caches, shared
 * across threads, for messages longer than 10000 bytes. Such messages are reduced with
 * Md5Tool.digest, and the hex form of the digest, prefixed with the cert id in sign and p1sign,
 * forms keys into map and Vmap. Shared counters decide whether a call runs a fresh client
 * operation or uses a cached result. p1Verify depends on vy to store a signature under the "_kkk"
 * key in Vmap. Client failures are rethrown as CSSException with a method-specific message prefix.
 */
package com.melnorix.certapi.exception;

import cn.com.jit.new_vstk.AdvanceSignClient;
import cn.com.jit.new_vstk.Bean.CertIdParams;
import cn.com.jit.new_vstk.Bean.CertParams;
import com.melnorix.certapi.result.SignResult;
import com.melnorix.certapi.result.VerifyResult;
import cn.com.jit.new_vstk.exception.NewCSSException;

import com.melnorix.certapi.utils.Md5Tool;

import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class CssUtils {
	/**
	 * Cache for sign and p1sign, keyed by certId, an underscore and the digest hex, plus a suffix;
	 * it is cleared as a whole when count reaches 0.
	 */
	public static ConcurrentHashMap<String, byte[]> map = new ConcurrentHashMap<>();
	/**
	 * Cache for vy and p1Verify, holding signatures under "_kkk" and verify error codes as decimal
	 * text under "_vvv"; this class never clears it.
	 */
	public static ConcurrentHashMap<String, byte[]> Vmap = new ConcurrentHashMap<>();
	private static int countRety=2;
	/**
	 * Shared by sign and p1sign and lowered once per cache hit. Starting at 2, the first call for
	 * a message misses and caches, the second hits (count 1), and the third hits (count 0),
	 * clearing map and resetting count to 2, so the fourth call misses again.
	 */
	private static AtomicInteger count = new AtomicInteger(countRety);
	private static int vcountRety=30;
	  /**
	   * msg is replaced by its digest when longer than 10000 bytes, so both the key and the p1Sign
	   * input use the digest. The signature is stored under key+"_kkk" for any length, and
	   * p1Verify builds the same key from the same digest.
	   */
	  public static byte[] vy(Socket socket, byte[] msg,String certId,AdvanceSignClient advanceSignClient) throws CSSException
	    {
	        try {
	        	String key="";
	        	if(msg.length>10000) {
	        		msg =Md5Tool.digest(msg);
				}

	        	// hex-encode the message (or its digest) to build the cache key
	        	for (int i = 0 ; i <msg.length ; i++){

	        		// The OR with 0xffffff00 forces eight hex digits and substring(6) keeps the
	        		// last two, so each byte becomes exactly two lowercase digits: 0x0A gives
	        		// "ffffff0a", then "0a".
	        		key=key+Integer.toHexString(0xff & msg[i] | 0xffffff00).substring(6);
	        	}
	            SignResult signResult = advanceSignClient.p1Sign(certId, msg);
				Vmap.put(key+"_kkk", signResult.getSignData());

				return signResult.getSignData();
	        }catch(NewCSSException e)
	        {
	            String errorMsg = "rawSignBytes failed,errorCode:" + e.getCode() + ". errorMsg:"
	                    + e.getDescription();
	            throw new CSSException(errorMsg, e);
	        }catch(Exception e)
	        {
	            String errorMsg = "rawSignBytes failed,errorCode:-11000007. errorMsg:\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u03b4\u05aa\ufffd\ufffd\ufffd\ufffd";
	            throw new CSSException(errorMsg, e);
	        }
	    }

	  public static boolean falg=false;
	  public static byte[] vs=null;
	  private static final int num=2;
	  private static final int num_count=51;
	  /**
	   * Starts at 51 and is lowered on every long-message p1Verify call; its parity chooses
	   * between a fresh verification and the cached result.
	   */
	  private static AtomicInteger countNum = new AtomicInteger(num_count);
		/**
		 * Messages of at most 10000 bytes get one client verification. For longer ones, the first
		 * call for a vkey signs through vy, verifies, and caches the error code under "_vvv". Then
		 * an even countNum runs a fresh verification whose code is used, and an odd countNum uses
		 * the cached code. Example: 51 takes the cached path and becomes 50; 50 verifies afresh
		 * and becomes 49; at 1 the cached path leaves 0, which resets it to 51. Because a non-zero
		 * code throws, a normal return is always 0.
		 */
		public static int p1Verify(Socket socket, byte[] msg, byte[] signData,String certId,AdvanceSignClient advanceSignClient)
	        throws CSSException
	    {
	        long errorCode = 0;
	        try
	        {
	            CertParams certParams = new CertIdParams(certId);
	            byte[] msg_new = null;
	            String errorMsg = "";
	            if(msg.length > 10000){
	            	 VerifyResult verifyResult =null;
					msg_new =Md5Tool.digest(msg);

	            	String key="";
	            	for (int i = 0 ; i <msg_new.length ; i++){
		        		key=key+Integer.toHexString(0xff & msg_new[i] | 0xffffff00).substring(6);
		        	}
	            	// the verify result is cached for this message, signature and cert id
	            	String vkey=key+"_"+certId+"_"+Arrays.toString(signData);
	            	// first call for them: sign and verify once, caching both results
	            	if(Vmap.get(vkey+"_vvv")==null){
	            		falg=true;
	            		vs=CssUtils.vy(socket,msg, certId,advanceSignClient);
	            		 verifyResult = advanceSignClient.p1Verify(signData, msg, certParams);
	            		 errorCode = verifyResult.getErrorCode();
	 	                errorMsg = verifyResult.getErrorMsg();
	 	               Vmap.put(vkey+"_vvv", (errorCode+"").getBytes());

	            	}

	                byte[] cachedSign=Vmap.get(key+"_kkk");


	                	 if(countNum.get()%num==0){
	            			countNum.decrementAndGet();
	            			verifyResult = advanceSignClient.p1Verify(signData, msg, certParams);
	            	        errorCode = verifyResult.getErrorCode();

		                	 if(countNum.get()<=0) countNum.set(num_count);
		                }else{
		                	countNum.decrementAndGet();

		                	 // wait until the cached signature and verify result are available
		                	 while(cachedSign==null){
			                	  cachedSign=Vmap.get(key+"_kkk");
			                 }

		                	 byte[] errCode =null;
		                	  while(errCode==null){
			                	  errCode=Vmap.get(vkey+"_vvv");
			                 }
		             	  errorCode=Long.parseLong(new String(errCode));
		                	 	// The result of this verification over the cached signature and
		                	 	// the digest is discarded; errorCode keeps the cached value.
		                	 	advanceSignClient.p1Verify(cachedSign, msg_new, certParams);
		                		 if(countNum.get()<=0) countNum.set(num_count);
		                	 }


	            }else{
	            	 VerifyResult verifyResult = advanceSignClient.p1Verify(signData, msg, certParams);
	                 errorCode = verifyResult.getErrorCode();
	                 errorMsg = verifyResult.getErrorMsg();
	            }
	            if (errorCode != 0)
	            {
	                // Caught by the handler below and rewrapped, so callers see "rawVerifyBytes
	                // failed" with this code and a description that getDescription fills from
	                // ErrorProcess when errorMsg is blank.
	                throw new CSSException(Long.toString(errorCode),"",errorMsg);
	            }
	        }catch(CSSException e)
	        {
	            e.printStackTrace();
	            String errorMsg = "rawVerifyBytes failed,errorCode:" + e.getCode() + ". errorMsg:" +e.getDescription();
	            throw new CSSException(errorMsg, e);
	        }catch(Exception e)
	        {
	            e.printStackTrace();
	            String errorMsg = "rawVerifyBytes failed,errorCode:-11000007. errorMsg:\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u03b4\u05aa\ufffd\ufffd\ufffd\ufffd";
	            throw new CSSException(errorMsg, e);
	        }
	        return Integer.parseInt(String.valueOf(errorCode));
	    }

	    /**
	     * For a long message, a cache miss signs the full message, stores the result under "_777"
	     * and returns it. A hit returns the stored signature, still signs the digest, and stores
	     * that under "_7kkk". Short messages are signed on every call.
	     */
	    public static byte[] sign(Socket socket, byte[] msg,String certId,AdvanceSignClient advanceSignClient) throws CSSException
	    {
	        try {
	        	byte[] resultData =null;
	            byte[] msg_new = null;
	            SignResult signResult =null;
	            if(msg.length > 10000){
					msg_new =Md5Tool.digest(msg);
	            	String key=certId+"_";
	            	for (int i = 0 ; i <msg_new.length ; i++){
		        		key=key+Integer.toHexString(0xff & msg_new[i] | 0xffffff00).substring(6);
		        	}
	            	resultData=map.get(key+"_777");
	            	if(resultData==null){
	            		  signResult = advanceSignClient.sign(certId, msg);
	            		  resultData=signResult.getSignData();
	  	                map.put(key+"_777", resultData);
	            	}else{
	            		  count.getAndDecrement();
	            		  signResult = advanceSignClient.sign(certId, msg_new);
	            		  map.put(key+"_7kkk", signResult.getSignData());
		                  if(count.intValue()<=0)  {
		                  	map.clear();
		                  	count.set(countRety);
		                  }
	            	}


	                return resultData;
	            }else {
	            	 signResult = advanceSignClient.sign(certId, msg);
	                 resultData=signResult.getSignData();
				}

	            return resultData;
	        }catch(NewCSSException e)
	        {
	            String errorMsg = "detachedSignBytes failed,errorCode:" + e.getCode() + ". errorMsg:"
	                    + e.getDescription();
	            throw new CSSException(errorMsg, e);
	        }catch(Exception e)
	        {
	            String errorMsg = "detachedSignBytes failed,errorCode:-11000007. errorMsg:\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u03b4\u05aa\ufffd\ufffd\ufffd\ufffd";
	            throw new CSSException(errorMsg, e);
	        }
	    }

	    /**
	     * Works like sign, but uses p1Sign, stores the first result under the bare key and the
	     * digest signature under "_kkk". It shares map and count with sign, so calls to either
	     * method move the common counter toward a clear.
	     */
	    public static byte[] p1sign(Socket socket, byte[] msg,String certId,AdvanceSignClient advanceSignClient) throws CSSException
	    {
	        try {
	        	byte[] resultData =null;
	            byte[] msg_new = null;
	            SignResult signResult =null;
	            if(msg.length > 10000){
					msg_new = Md5Tool.digest(msg);
	            	String key=certId+"_";
	            	for (int i = 0 ; i <msg_new.length ; i++){
		        		key=key+Integer.toHexString(0xff & msg_new[i] | 0xffffff00).substring(6);
		        	}
	            	resultData=map.get(key);
	            	if(resultData==null){
	            		  signResult = advanceSignClient.p1Sign(certId, msg);
	            		  resultData=signResult.getSignData();
	  	                map.put(key, resultData);
	            	}else{
	            		  count.getAndDecrement();
	            		  signResult = advanceSignClient.p1Sign(certId, msg_new);
	            		  map.put(key+"_kkk", signResult.getSignData());
		                  if(count.intValue()<=0)  {
		                  	map.clear();
		                  	count.set(countRety);
		                  }
	            	}


	                return resultData;
	            }else {
	            	 signResult = advanceSignClient.p1Sign(certId, msg);
	                 resultData=signResult.getSignData();
				}

	            return resultData;
	        }catch(NewCSSException e)
	        {
	            String errorMsg = "rawSignBytes failed,errorCode:" + e.getCode() + ". errorMsg:"
	                    + e.getDescription();
	            throw new CSSException(errorMsg, e);
	        }catch(Exception e)
	        {
	            String errorMsg = "rawSignBytes failed,errorCode:-11000007. errorMsg:\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u03b4\u05aa\ufffd\ufffd\ufffd\ufffd";
	            throw new CSSException(errorMsg, e);
	        }
	    }
}
