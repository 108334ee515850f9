/*
 * Defines a table of public static final constants for the certificate API, grouped by interface
 * and mostly declared in pairs: an error code, then a message constant of the same stem marked by
 * a _DESC suffix or an ERRMSG_ prefix. Most codes are Strings, but the codes for 10703105,
 * 10703108 to 10703113, 10703222 and 10703223 are ints holding the negative of their digits. There
 * are no methods or mutable state. Every field is a constant variable, so javac copies each value
 * into the classes that reference it, and an edit here reaches those classes only after they are
 * recompiled.
 */
package com.melnorix.certapi.exception;

/**
 * Holds only static fields, so callers read everything through the class name and nothing here
 * depends on an instance or on the order of any calls.
 */
public class CSSAPIErrorCode {
	//产生签名时，参数非法
	public static final String CLIENT_DSIGN = "";
	/**
	 * The _DESC suffix pairs this message with the code of the same stem just above. This form is
	 * used in the client, CTL, dll-failure, soft-signing and application-service blocks, and by
	 * the word-named pairs further down.
	 */
	public static final String CLIENT_DSIGN_DESC = "";
	public static final String CLIENT_DSIGN_IP_HAVED = "";
	public static final String CLIENT_DSIGN_IP_HAVED_DESC = "";
	//client 证书相关接口：
	public static final String _10700001 = "";
	/**
	 * Numbered codes take a leading underscore because a Java identifier cannot begin with a
	 * digit. The partner message reuses the same digits, so _10700001 pairs with _10700001_DESC.
	 */
	public static final String _10700001_DESC = "";
	public static final String _10700002 = "";
	public static final String _10700002_DESC = "";
	public static final String _10700003 = "";
	public static final String _10700003_DESC = "";
	public static final String _10700004 = "";
	public static final String _10700004_DESC = "";
	public static final String _10700005 = "";
	public static final String _10700005_DESC = "";
	public static final String _10700006 = "";
	public static final String _10700006_DESC = "";
	public static final String _10700007 = "";
	public static final String _10700007_DESC = "";
	
	
	/**
	 * Declaration order has no effect on values. Each field is initialised from a literal, so
	 * _10700000 can follow _10700007 here and callers still see exactly what this line assigns.
	 */
	public static final String _10700000 = "";
	/**
	 * The message text is written as Unicode escapes, which javac turns into characters before it
	 * reads the literal. The value does not depend on the encoding the source file is saved in, as
	 * long as the escapes are kept as written.
	 */
	public static final String ERRMSG_10700000 = "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd";
	public static final String _10700009  = "";
	public static final String ERRMSG_10700009  = "";
	
	//下载证书 经过 软证书申请服务器 数字签名服务器 或者安全可信链 非常规通道
	public static final String _10700104  = "";
	public static final String ERRMSG_10700104 = "";
	
	
	//Certificate 证书相关接口：
	public static final String _10701001 = "";
	/**
	 * From this block on, the numbered certificate codes name their messages with an ERRMSG_
	 * prefix instead of a _DESC suffix. Following the form of the surrounding block keeps each
	 * pair findable by its numeric stem.
	 */
	public static final String ERRMSG_10701001 = "";
	public static final String _10701002 = "";
	public static final String ERRMSG_10701002 = "";
	public static final String _10701006 = "";
	public static final String ERRMSG_10701006 = "";
	public static final String _10701007 = "";
	public static final String ERRMSG_10701007 = "";
	public static final String _10701008 = "";
	public static final String ERRMSG_10701008 = "";
	
	//验证未签名证书错误
	public static final String _107005100 = "";
	public static final String ERRMSG_107005100 = "";
	
	
	//CertificateEx 证书相关接口：
	public static final String _10706101 = "";
	public static final String ERRMSG_10706101 = "";
	public static final String _10706102 = "";
	public static final String ERRMSG_10706102 = "";
	
	
	//CSSCache 证书相关接口：
	public static final String _10704202 = "";
	/**
	 * The cache codes are declared out of numeric order, with 10704202 to 10704204 before 10704201
	 * and 10704205. Search by the full stem, not by position.
	 */
	public static final String ERRMSG_10704202 = "";
	public static final String _10704203 = "";
	public static final String ERRMSG_10704203 = "";
	public static final String _10704204 = "";
	public static final String ERRMSG_10704204 = "";
	public static final String _10704201 = "";
	public static final String ERRMSG_10704201 = "";
	public static final String _10704205 = "";
	public static final String ERRMSG_10704205 = "";
	
	
	//PKCS7 证书相关接口：
	public static final String _10703101 = "";
	/**
	 * The PKCS7 codes use the 107031xx range, which is split by type. The codes 10703101 to
	 * 10703104 and 10703107 are Strings, while 10703105 and 10703108 to 10703113 are declared
	 * further down as ints. A caller must know which type its code has before it compares.
	 */
	public static final String ERRMSG_10703101 = "";
	public static final String _10703102 = "";
	public static final String ERRMSG_10703102 = "";
	public static final String _10703103 = "";
	public static final String ERRMSG_10703103 = "";
	public static final String _10703107 = "";
	public static final String ERRMSG_10703107 = "";
	
	
	//SecretSegment 证书相关接口：
	public static final String _10701101 = "";
	/**
	 * Every code from 10701101 to 10701117 in this block has its own ERRMSG_ partner. 10701117 is
	 * declared before 10701116, which does not change either value.
	 */
	public static final String ERRMSG_10701101 = "";
	public static final String _10701102 = "";
	public static final String ERRMSG_10701102 = "";
	public static final String _10701103 = "";
	public static final String ERRMSG_10701103 = "";
	public static final String _10701104 = "";
	public static final String ERRMSG_10701104 = "";
	public static final String _10701105 = "";
	public static final String ERRMSG_10701105 = "";
	public static final String _10701106 = "";
	public static final String ERRMSG_10701106 = "";
	public static final String _10701107 = "";
	public static final String ERRMSG_10701107 = "";
	public static final String _10701108 = "";
	public static final String ERRMSG_10701108 = "";
	public static final String _10701109 = "";
	public static final String ERRMSG_10701109 = "";
	public static final String _10701110 = "";
	public static final String ERRMSG_10701110 = "";
	public static final String _10701111 = "";
	public static final String ERRMSG_10701111 = "";
	public static final String _10701112 = "";
	public static final String ERRMSG_10701112 = "";
	public static final String _10701113 = "";
	public static final String ERRMSG_10701113 = "";
	public static final String _10701114 = "";
	public static final String ERRMSG_10701114 = "";
	public static final String _10701115 = "";
	public static final String ERRMSG_10701115 = "";
	public static final String _10701117 = "";
	public static final String ERRMSG_10701117 = "";
	public static final String _10701116 = "";
	public static final String ERRMSG_10701116 = "";
	
	//加解密 证书相关接口：
	public static final String _10702001 = "";
	/**
	 * The encryption block mixes sub-ranges in this order: 001 to 004, 020 to 023, 005 to 008, 024
	 * to 026, 009 to 013, then 201 to 203. Reusing an existing name fails to compile, but a new
	 * stem should still be checked against every sub-range, not just the last line.
	 */
	public static final String ERRMSG_10702001 = "";
	public static final String _10702002 = "";
	public static final String ERRMSG_10702002 = "";
	public static final String _10702003 = "";
	public static final String ERRMSG_10702003 = "";
	public static final String _10702004 = "";
	public static final String ERRMSG_10702004 = "";
	public static final String _10702020 = "";
	public static final String ERRMSG_10702020 = "";
	public static final String _10702021 = "";
	public static final String ERRMSG_10702021 = "";
	public static final String _10702022 = "";
	public static final String ERRMSG_10702022 = "";
	public static final String _10702023 = "";
	public static final String ERRMSG_10702023 = "";
	public static final String _10702005 = "";
	public static final String ERRMSG_10702005 = "";
	public static final String _10702006 = "";
	public static final String ERRMSG_10702006 = "";
	public static final String _10702007 = "";
	public static final String ERRMSG_10702007 = "";
	public static final String _10702008 = "";
	public static final String ERRMSG_10702008 = "";
	public static final String _10702024 = "";
	public static final String ERRMSG_10702024 = "";
	public static final String _10702025 = "";
	public static final String ERRMSG_10702025 = "";
	public static final String _10702026 = "";
	public static final String ERRMSG_10702026 = "";
	public static final String _10702009 = "";
	public static final String ERRMSG_10702009 = "";
	public static final String _10702010 = "";
	public static final String ERRMSG_10702010 = "";
	public static final String _10702011 = "";
	public static final String ERRMSG_10702011 = "";
	public static final String _10702012 = "";
	public static final String ERRMSG_10702012 = "";
	public static final String _10702013 = "";
	public static final String ERRMSG_10702013 = "";
	public static final String _10702201 = "";
	public static final String ERRMSG_10702201 = "";
	public static final String _10702202 = "";
	public static final String ERRMSG_10702202 = "";
	public static final String _10702203 = "";
	public static final String ERRMSG_10702203 = "";
	
	//签名 证书相关接口：
	public static final String _10703001 = "";
	/**
	 * These signing codes are Strings like the blocks above. The int-typed codes that start a few
	 * lines below share the same 107031xx prefix as _10703104.
	 */
	public static final String ERRMSG_10703001 = "";
	public static final String _10703002 = "";
	public static final String ERRMSG_10703002 = "";
	public static final String _10703003 = "";
	public static final String ERRMSG_10703003 = "";
	public static final String _10703004 = "";
	public static final String ERRMSG_10703004 = "";
	public static final String _10703104 = "";
	public static final String ERRMSG_10703104 = "";
	
	//MD5 错误 加密错误
	public static final int _10703105 = -10703105 ;
	public static final String ERRMSG_10703105 = "";
	//请求参数填写错误
	public static final int _10703108 = -10703108 ;
	public static final String ERRMSG_10703108 = "";
	//请求参数为空
	public static final String ERRMSG_10703109 = "";
	public static final int _10703109 = -10703109;
	
	//证书签名【服务端发送签名值到客户端】错误
	public static final String ERRMSG_10703113 = "";
	/**
	 * Another negated int: _10703113 holds -10703113. Its message constant stays a String, so the
	 * pair mixes types.
	 */
	public static final int _10703113 = -10703113;
	//CESSL 初始化错 取硬件密码卡信息错
	public static final String ERRMSG_10703111 = "";
	public static final int _10703111 = -10703111;
	//签名错误
	public static final String ERRMSG_10703112 = "";
	public static final int _10703112 = -10703112;
	//签名证书无证书序列号错误
	public static final String ERRMSG_10703110 = "";
	/**
	 * The int codes here are declared as 10703113, then 10703111, 10703112 and 10703110, out of
	 * numeric order. Only the name fixes which value a caller gets.
	 */
	public static final int _10703110 = -10703110;
	
	//签名 证书相关接口：
	public static final String ERRMSG_10703222 = "";
	/**
	 * _10703222 holds -10703222 and the next int holds -10703223. Both keep the message-first
	 * order.
	 */
	public static final int _10703222 = -10703222 ;//MD5 错误 加密错误
	public static final String ERRMSG_10703223 = "";
	public static final int _10703223 = -10703223 ;//加密数据为空 不能作签名
	/**
	 * From _10703200 through _10703221, the codes go back to the String type, even though they
	 * share the 107032xx prefix with the two int codes just above. Code handling this range must
	 * use the declared type of each constant.
	 */
	public static final String _10703200 = "";
	public static final String ERRMSG_10703200 = "";
	public static final String _10703201 = "";
	public static final String ERRMSG_10703201 = "";
	public static final String _10703202 = "";
	public static final String ERRMSG_10703202 = "";
	public static final String _10703203 = "";
	public static final String ERRMSG_10703203 = "";
	public static final String _10703204 = "";
	public static final String ERRMSG_10703204 = "";
	public static final String _10703205 = "";
	public static final String ERRMSG_10703205 = "";
	public static final String _10703206 = "";
	public static final String ERRMSG_10703206 = "";
	public static final String _10703207 = "";
	public static final String ERRMSG_10703207 = "";
	public static final String _10703208 = "";
	public static final String ERRMSG_10703208 = "";
	public static final String _10703209 = "";
	public static final String ERRMSG_10703209 = "";
	public static final String _10703210 = "";
	public static final String ERRMSG_10703210 = "";
	public static final String _10703211 = "";
	public static final String ERRMSG_10703211 = "";
	public static final String _10703212 = "";
	public static final String ERRMSG_10703212 = "";
	public static final String _10703213 = "";
	public static final String ERRMSG_10703213 = "";
	public static final String _10703214 = "";
	public static final String ERRMSG_10703214 = "";
	public static final String _10703215 = "";
	public static final String ERRMSG_10703215 = "";
	public static final String _10703216 = "";
	public static final String ERRMSG_10703216 = "";
	
	/**
	 * Declared as 10703219, then 10703217, 10703220 and 10703221. Position here has no effect on
	 * the values.
	 */
	public static final String _10703219 = "";
	public static final String ERRMSG_10703219 = "";
	public static final String _10703217 = "";
	public static final String ERRMSG_10703217 = "";
	public static final String _10703220 = "";
	public static final String ERRMSG_10703220 = "";
	public static final String _10703221 = "";
	public static final String ERRMSG_10703221 = "";
	
	//通用异常信息

	//参数错误 09
	public static final String _90900001 = "";
	/**
	 * The general parameter codes 90900001 to 90900009 use a 909 prefix. The interface blocks in
	 * this class use 107, 108, 109 and 110.
	 */
	public static final String ERRMSG_90900001 = "";
	public static final String _90900002 = "";
	public static final String ERRMSG_90900002 = "";
	public static final String _90900003 = "";
	public static final String ERRMSG_90900003 = "";
	public static final String _90900004 = "";
	public static final String ERRMSG_90900004 = "";
	public static final String _90900005 = "";
	public static final String ERRMSG_90900005 = "";
	public static final String _90900006 = "";
	public static final String ERRMSG_90900006 = "";
	public static final String _90900007 = "";
	public static final String ERRMSG_90900007 = "";
	public static final String _90900008 = "";
	public static final String ERRMSG_90900008 = "";
	public static final String _90900009 = "";
	public static final String ERRMSG_90900009 = "";
	//SOR
	public static final String WS_SOR_JDOMEXCEPTION = "";
	/**
	 * From here on, most pairs are named by descriptive words rather than digits, each message
	 * taking the code's name plus _DESC. Callers refer to them only by those names.
	 */
	public static final String WS_SOR_JDOMEXCEPTION_DESC = "";
	public static final String WS_SOR_IOEXCEPTION = "";
	public static final String WS_SOR_IOEXCEPTION_DESC = "";
	public static final String WS_SOR_ALGORITHMNOTFOUNDEXCEPTION = "";
	public static final String WS_SOR_ALGORITHMNOTFOUNDEXCEPTION_DESC = "";
	public static final String WS_SOR_CERTENCODEEXCEPTION = "";
	public static final String WS_SOR_CERTENCODEEXCEPTION_DESC = "";
	public static final String WS_SOR_CERTINVALIDEXCEPTION = "";
	public static final String WS_SOR_CERTINVALIDEXCEPTION_DESC = "";
	public static final String WS_SOR_CERTNOTYETVALIDEXCEPTION = "";
	public static final String WS_SOR_CERTNOTYETVALIDEXCEPTION_DESC = "";
	public static final String WS_SOR_CERTHASEXPIREDEXCEPTION = "";
	public static final String WS_SOR_CERTHASEXPIREDEXCEPTION_DESC = "";
	public static final String WS_SOR_CERTREVOKEDEXCEPTION = "";
	public static final String WS_SOR_CERTREVOKEDEXCEPTION_DESC = "";
	public static final String WS_SOR_GETCERTINFOEXCEPTION = "";
	public static final String WS_SOR_GETCERTINFOEXCEPTION_DESC = "";
	public static final String WS_SOR_CERTIFICATEEXCEPTION = "";
	public static final String WS_SOR_CERTIFICATEEXCEPTION_DESC = "";
	public static final String WS_SOR_HASHEXCEPTION = "";
	public static final String WS_SOR_HASHEXCEPTION_DESC = "";
	public static final String WS_SOR_RSASIGNEXCEPTION = "";
	public static final String WS_SOR_RSASIGNEXCEPTION_DESC = "";
	public static final String WS_SOR_SIGNDATAEXCEPTION = "";
	public static final String WS_SOR_SIGNDATAEXCEPTION_DESC = "";
	public static final String WS_SOR_SIGNATUREEXCEPTION = "";
	public static final String WS_SOR_SIGNATUREEXCEPTION_DESC = "";
	public static final String WS_SOR_VERIFYSIGNDATAEXCEPTION = "";
	public static final String WS_SOR_VERIFYSIGNDATAEXCEPTION_DESC = "";
	public static final String WS_SOR_SECRETSEGMENTEXCEPTION = "";
	public static final String WS_SOR_SECRETSEGMENTEXCEPTION_DESC = "";
	public static final String WS_SOR_SECERTRECOVERYEXCEPTION = "";
	public static final String WS_SOR_SECERTRECOVERYEXCEPTION_DESC = "";
	public static final String WS_SOR_ENCRYPTDATAEXCEPTION = "";
	public static final String WS_SOR_ENCRYPTDATAEXCEPTION_DESC = "";
	public static final String WS_SOR_DECRYPTDATAEXCEPTION = "";
	public static final String WS_SOR_DECRYPTDATAEXCEPTION_DESC = "";
	public static final String WS_SOR_PKCS7SIGNEXCEPTION = "";
	public static final String WS_SOR_PKCS7SIGNEXCEPTION_DESC = "";
	public static final String WS_SOR_RSAENCRYPTEXCEPTION = "";
	public static final String WS_SOR_RSAENCRYPTEXCEPTION_DESC = "";
	public static final String WS_SOR_RSADECRYPTEXCEPTION = "";
	public static final String WS_SOR_RSADECRYPTEXCEPTION_DESC = "";
	public static final String WS_SOR_XMLENCODEEXCEPTION = "";
	public static final String WS_SOR_XMLENCODEEXCEPTION_DESC = "";
	public static final String WS_SOR_PKCS7ENCODEEXCEPTION = "";
	public static final String WS_SOR_PKCS7ENCODEEXCEPTION_DESC = "";
	public static final String WS_SOR_XMLVERIFYSIGNEXCEPTIO = "";
	/**
	 * Both the code and the message use the spelling XMLVERIFYSIGNEXCEPTIO, so any reference must
	 * use that identifier exactly.
	 */
	public static final String WS_SOR_XMLVERIFYSIGNEXCEPTIO_DESC = "";
	public static final String WS_SOR_VERIFYTIMESIGNDATAEXCEPTION = "";
	public static final String WS_SOR_VERIFYTIMESIGNDATAEXCEPTION_DESC = "";
	public static final String WS_SOR_TSEXCEPTION = "";
	public static final String WS_SOR_TSEXCEPTION_DESC = "";
	public static final String WS_SOR_PARSEEXCEPTION = "";
	public static final String WS_SOR_PARSEEXCEPTION_DESC = "";
	public static final String AUTHEN_CERTIFICATEENCODINGEXCEPTION = "";
	public static final String AUTHEN_CERTIFICATEENCODINGEXCEPTION_DESC = "";
	public static final String CERTIFICATEEX_ERROR = "";
	/**
	 * In this pair and the next three, the code ends in _ERROR and the message replaces that
	 * suffix with _DESC. The partner name comes from swapping the suffix rather than appending
	 * one.
	 */
	public static final String CERTIFICATEEX_DESC = "";
	public static final String CERTIFICATE_ERROR = "";
	public static final String CERTIFICATE_DESC = "";
	public static final String CSS_INVALID_ALGTYPE = "";
	public static final String CSS_INVALID_ALGTYPE_DESC = "";
	public static final String CSS_VERIFYSIGN_ERROR = "";
	public static final String CSS_VERIFYSIGN_DESC = "";
	public static final String CSS_FACEVERIFY_MANUALCRLFILE_ERROR = "";
	public static final String CSS_FACEVERIFY_MANUALCRLFILE_DESC = "";
	public static final String WS_SOF_PARAM_ERROR = "";
	public static final String WS_SOF_PARAM_ERROR_DESC = "";
	public static final String WS_SOF_QueryCertTrustListAltNames = "";
	/**
	 * This message name adds a second WS_ before WS_SOF_QueryCertTrustListAltNames_DESC, so it is
	 * not simply the code's name plus _DESC.
	 */
	public static final String WS_WS_SOF_QueryCertTrustListAltNames_DESC = "";
	
	//XML
	
	//ERROR
	public static final String WS_SOR_XML_NO_SIGNATURE_NODE_EXCEPTION = "";
	/**
	 * The XML group keeps the code-plus-_DESC form. Each message directly follows its code.
	 */
	public static final String WS_SOR_XML_NO_SIGNATURE_NODE_EXCEPTION_DESC = "";
	public static final String WS_SOR_XML_EXCEPTION = "";
	public static final String WS_SOR_XML_EXCEPTION_DESC = "";
	public static final String WS_SOR_XML_INPUTSTRESM_EXCEPTION = "";
	public static final String WS_SOR_XML_INPUTSTRESM_EXCEPTION_DESC = "";
	public static final String WS_SOR_XML_PARSER_EXCEPTION = "";
	public static final String WS_SOR_XML_PARSER_EXCEPTION_DESC = "";
	public static final String WS_SOR_XML_SIGNATURE_NODE_EXCEPTION = "";
	public static final String WS_SOR_XML_SIGNATURE_NODE_EXCEPTION_DESC = "";
	public static final String WS_SOR_XML_SIGNATURE_PUBLIC_KEY_EXCEPTION = "";
	public static final String WS_SOR_XML_SIGNATURE_PUBLIC_KEY_EXCEPTION_DESC = "";
	public static final String WS_SOR_XML_SIGNATURE_VALIDATE_EXCEPTION = "";
	public static final String WS_SOR_XML_SIGNATURE_VALIDATE_EXCEPTION_DESC = "";
	public static final String WS_SOR_XML_SIGNATURE_CERT_EXCEPTION = "";
	public static final String WS_SOR_XML_SIGNATURE_CERT_EXCEPTION_DESC = "";
	public static final String WS_SOR_XML_SIGNATURE_PKITOOL_CERT_EXCEPTION = "";
	public static final String WS_SOR_XML_SIGNATURE_PKITOOL_CERT_EXCEPTION_DESC = "";
	public static final String WS_SOR_XML_SIGNATURE_ORIG_EXCEPTION = "";
	public static final String WS_SOR_XML_SIGNATURE_ORIG_EXCEPTION_DESC = "";
	
	//ERROR
	//ALGORITHM
	public static final String WS_SOR_NO_ALGORITHM_EXCEPTION = "";
	public static final String WS_SOR_NO_ALGORITHM_EXCEPTION_DESC = "";
	public static final String WS_SOR_INVALID_ALGORITHM_EXCEPTION = "";
	public static final String WS_SOR_INVALID_ALGORITHM_EXCEPTION_DESC = "";
	//ERROR
	public static final String WS_SOR_INSTANTIATION_EXCEPTION = "";
	public static final String WS_SOR_INSTANTIATION_EXCEPTION_DESC = "";
	//PROVIDER
	public static final String WS_SOR_NO_PROVIDER_EXCEPTION = "";
	/**
	 * Each group marker above a run of pairs is only a comment. The constants carry no grouping at
	 * run time, so callers cannot list a group from the class.
	 */
	public static final String WS_SOR_NO_PROVIDER_EXCEPTION_DESC = "";
	//ENCRYPTION
	public static final String WS_SOR_TRANSFER_KEY_EXCEPTION = "";
	public static final String WS_SOR_TRANSFER_KEY_EXCEPTION_DESC = "";
	public static final String WS_SOR_GEN_KEY_VALUE_EXCEPTION = "";
	public static final String WS_SOR_GEN_KEY_VALUE_EXCEPTION_DESC = "";
	//ERROR
	public static final String WS_SOR_SIGN_EXCEPTION = "";
	public static final String WS_SOR_SIGN_EXCEPTION_DESC = "";
	public static final String WS_SOR_SETCERTTRUSTLIST_FILE_EXCEPTION = "";
	public static final String WS_SOR_SETCERTTRUSTLIST_FILE_EXCEPTION_DESC = "";
	public static final String WS_SOR_SETCERTTRUSTLIST_CTLCONTENT_EXCEPTION = "";
	public static final String WS_SOR_SETCERTTRUSTLIST_CTLCONTENT_EXCEPTION_DESC = "";
	public static final String WS_SOR_SETCERTTRUSTLIST_SAVE_STL_EXCEPTION = "";
	public static final String WS_SOR_SETCERTTRUSTLIST_SAVE_STL_EXCEPTION_DESC = "";
	//CERT
	public static final String WS_SOR_SETCERTTRUSTLIST_SAVE_STL_CERT_EXCEPTION = "";
	public static final String WS_SOR_SETCERTTRUSTLIST_SAVE_STL_CERT_EXCEPTION_DESC = "";
	public static final String WS_SOR_SETCERTTRUSTLIST_Del_STL_CERT_EXCEPTION = "";
	public static final String WS_SOR_SETCERTTRUSTLIST_Del_STL_CERT_EXCEPTION_DESC = "";
	public static final String WS_SOR_SETCERTTRUSTLIST_DEL_STL_FILE_CERT_EXCEPTION = "";
	/**
	 * This message uses Del while its code above uses DEL. Java identifiers are case-sensitive, so
	 * each must be spelled exactly as declared.
	 */
	public static final String WS_SOR_SETCERTTRUSTLIST_Del_STL_FILE_CERT_EXCEPTION_DESC = "";
	public static final String WS_SOR_SETCERTTRUSTLIST_DEL_STL_FILE_NOTFOUND_CERT_EXCEPTION = "";
	public static final String WS_SOR_SETCERTTRUSTLIST_DEL_STL_FILE_NOTFOUND_CERT_EXCEPTION_DESC = "";
	public static final String WS_SOR_SETCERTTRUSTLIST_DEL_STL_CERT_EXCEPTION = "";
	public static final String WS_SOR_SETCERTTRUSTLIST_DEL_STL_CERT_EXCEPTION_DESC = "";
	public static final String WS_SOR_SETCERTTRUSTLIST_DEL_STL_EXCEPTION = "";
	public static final String WS_SOR_SETCERTTRUSTLIST_DEL_STL_EXCEPTION_DESC = "";
	public static final String WS_SOR_SETCERTTRUSTLIST_QUERY_STL_EXCEPTION = "";
	public static final String WS_SOR_SETCERTTRUSTLIST_QUERY_STL_EXCEPTION_DESC = "";
	public static final String WS_SOR_SETCERTTRUSTLIST_QUERY_STL_FILE_EXCEPTION = "";
	public static final String WS_SOR_SETCERTTRUSTLIST_QUERY_STL_FILE_EXCEPTION_DESC = "";
	//ENCRYPTION
	public static final String WS_SOR_SYMMETRICALENCRYPT_EXCEPTION = "";
	public static final String WS_SOR_SYMMETRICALENCRYPT_EXCEPTION_DESC = "";
	public static final String WS_SOR_SYMMETRICALDECRYPT_EXCEPTION = "";
	public static final String WS_SOR_SYMMETRICALDECRYPT_EXCEPTION_DESC = "";
	//CERT
	public static final String WS_SOR_PUBKEYENCRYPT_CERT_EXCEPTION = "";
	public static final String WS_SOR_PUBKEYENCRYPT_CERT_EXCEPTION_DESC = "";
	public static final String WS_SOR_PUBKEYENCRYPT_GET_CERT_EXCEPTION = "";
	public static final String WS_SOR_PUBKEYENCRYPT_GET_CERT_EXCEPTION_DESC = "";
	//ENCRYPTION
	public static final String WS_SOR_PUBKEYENCRYPT_ERROR_EXCEPTION = "";
	public static final String WS_SOR_PUBKEYENCRYPT_ERROR_EXCEPTION_DESC = "";
	public static final String WS_SOR_PUBKEYENCRYPT_RSA_ERROR_EXCEPTION = "";
	public static final String WS_SOR_PUBKEYENCRYPT_RSA_ERROR_EXCEPTION_DESC = "";
	//CERT
	public static final String WS_SOR_PUBKEYENCRYPT_CERT_ERROR_EXCEPTION = "";
	public static final String WS_SOR_PUBKEYENCRYPT_CERT_ERROR_EXCEPTION_DESC = "";
	//ENCRYPTION
	public static final String WS_SOR_PRIKEYDECRYPT_EXCEPTION = "";
	public static final String WS_SOR_PRIKEYDECRYPT_EXCEPTION_DESC = "";
	public static final String WS_SOR_PRIKEYDECRYPT_RSA_EXCEPTION = "";
	public static final String WS_SOR_PRIKEYDECRYPT_RSA_EXCEPTION_DESC = "";
	public static final String WS_SOR_SYMMETRICALENCRYPT_ERROR_EXCEPTION = "";
	/**
	 * Here the message is named with SYMMETRICALENCRYP while its code above uses
	 * SYMMETRICALENCRYPT. The two are linked by adjacency, not by an identical stem.
	 */
	public static final String WS_SOR_SYMMETRICALENCRYP_ERROR_EXCEPTION_DESC = "";
	public static final String WS_SOR_SYMMETRICALDECRYPT_ERROR_EXCEPTION = "";
	public static final String WS_SOR_SYMMETRICALDECRYPT_ERROR_EXCEPTION_DESC = "";
	//ATTACH
	public static final String WS_SOR_VALIDATECERT_ERROR_EXCEPTION = "";
	public static final String WS_SOR_VALIDATECERT_ERROR_EXCEPTION_DESC = "";
	public static final String WS_SOR_VALIDATECERT_GET_CERT_ERROR_EXCEPTION = "";
	public static final String WS_SOR_VALIDATECERT_GET_CERT_ERROR_EXCEPTION_DESC = "";
	//CERT
	public static final String WS_SOR_VALIDATECERT_CERT_ERROR_EXCEPTION = "";
	public static final String WS_SOR_VALIDATECERT_CERT_ERROR_EXCEPTION_DESC = "";
	//ATTACH
	public static final String WS_SOR_VALIDATECERT_CERT_MESSAGE_ERROR_EXCEPTION = "";
	public static final String WS_SOR_VALIDATECERT_CERT_MESSAGE_ERROR_EXCEPTION_DESC = "";
	//CERTSN
	public static final String WS_SOR_VALIDATECERT_SIGNDATA_EXCEPTION = "";
	public static final String WS_SOR_VALIDATECERT_SIGNDATA_EXCEPTION_DESC = "";
	
	public static final String WS_SOF_PARAM_NULL = "";
	/**
	 * WS_SOF_PARAM_NULL and its message form a separate pair from WS_SOF_PARAM_ERROR further up. A
	 * reference to one does not reach the other.
	 */
	public static final String WS_SOF_PARAM_NULL_DESC = "";
	
	//FILE
	public static final String WS_SOR_SYMMETRICALENCRYPT_WRITE_FILE_EXCEPTION = "";
	public static final String WS_SOR_SYMMETRICALENCRYPT_WRITE_FILE_EXCEPTION_DESC = "";
	public static final String WS_SOR_SYMMETRICALENCRYPT_READ_FILE_EXCEPTION = "";
	public static final String WS_SOR_SYMMETRICALENCRYPT_READ_FILE_EXCEPTION_DESC = "";
	
	public static final String CSS_SYMMETRICAL_ENCRYPTED_DES3_DATA_EMPTY_ERROR = "";
	/**
	 * The code ends in _EMPTY_ERROR and the message in _EMPTY_DESC, the same suffix swap used for
	 * the CERTIFICATE and CSS pairs above.
	 */
	public static final String CSS_SYMMETRICAL_ENCRYPTED_DES3_DATA_EMPTY_DESC = "";
	
	//WS
	
	public static final String WS_SOR_VALIDATECERT_CERY_ERROR_ENCRYPT_EXCEPTION = "";
	public static final String WS_SOR_VALIDATECERT_CERY_ERROR_ENCRYPT_EXCEPTION_DESC = "";
	public static final String WS_SOR_VALIDATECERT_CER_ERROR_ENCRYPT_EXCEPTION = "";
	/**
	 * The CERY and CER pairs are two distinct sets of constants, not aliases. Changing one leaves
	 * the other untouched.
	 */
	public static final String WS_SOR_VALIDATECERT_CER_ERROR_ENCRYPT_EXCEPTION_DESC = "";
	
	// CTL 验证失败时的错误码
	public static final String _10700101 = "";
	/**
	 * The CTL pair follows the _DESC convention despite carrying a numbered 107 code.
	 */
	public static final String _10700101_DESC = "";
	
	public static final String _10702040 = "";
	public static final String _10702040_DESC = "";
	
	
	/**
	 * 由于底层调用dll接口导致重要错误，此时相关业务服务将不可用。
	 * 应用超时的断开与服务器的长连接，并向该服务器释放维护的资源
	*/
	public final static String _10709970="";
	/**
	 * The pairs from here to _10702301 all sit under the Javadoc above. The modifier order final
	 * static means the same as static final in Java. _10702301 has the encryption-block prefix but
	 * is declared here, so a search for 107023xx must cover this block too.
	 */
	public final static String _10709970_DESC="";
	public final static String _10709971="";
	public final static String _10709971_DESC="";
	public final static String _10709972="";
	public final static String _10709972_DESC="";
	public final static String _10709973="";
	public final static String _10709973_DESC="";
	public final static String _10709974="";
	public final static String _10709974_DESC="";
	public final static String _10709975="";
	public final static String _10709975_DESC="";
	public final static String _10709370="";
	public final static String _10709370_DESC="";
	public final static String _10709371="";
	public final static String _10709371_DESC="";
	public final static String _10709372="";
	public final static String _10709372_DESC="";
	public final static String _10709373="";
	public final static String _10709373_DESC="";
	public final static String _10709180="";
	public final static String _10709180_DESC="";
	public final static String _10709181="";
	public final static String _10709181_DESC="";
	public final static String _10709280="";
	public final static String _10709280_DESC="";
	public final static String _10709281="";
	public final static String _10709281_DESC="";
	public final static String _10709125="";
	public final static String _10709125_DESC="";
	public final static String _10709329="";
	public final static String _10709329_DESC="";
	public final static String _10702301="";
	public final static String _10702301_DESC="";
	/**
	 * 软签名证书服务类：
	 */
	public static final String _10800000 = "";
	/**
	 * The soft-signing codes 10800000 to 10800004 each have a _DESC partner. The 108 prefix sets
	 * them apart from the 107 certificate codes.
	 */
	public static final String _10800000_DESC = "";
	
	public static final String _10800001 = "";
	public static final String _10800001_DESC = "";
	
	public static final String _10800002 = "";
	public static final String _10800002_DESC = "";
	
	public static final String _10800003 = "";
	public static final String _10800003_DESC = "";
	
	public static final String _10800004 = "";
	public static final String _10800004_DESC = "";
	
	/**
	 * 应用服务服务类：
	 */
	public static final String _10900000 = "";
	/**
	 * After 10900009, the application-service stems continue with the letters A to F in the final
	 * place. These are ordinary identifier characters, so _1090000A is its own name and is not
	 * derived from any number.
	 */
	public static final String _10900000_DESC = "";
		
	public static final String _10900001 = "";
	public static final String _10900001_DESC = "";
	
	public static final String _10900002 = "";
	public static final String _10900002_DESC = "";
	
	public static final String _10900003 = "";
	public static final String _10900003_DESC = "";
	
	public static final String _10900004 = "";
	public static final String _10900004_DESC = "";
	
	public static final String _10900005 = "";
	public static final String _10900005_DESC = "";
	
	public static final String _10900006 = "";
	public static final String _10900006_DESC = "";
	
	public static final String _10900007 = "";
	public static final String _10900007_DESC = "";
	
	public static final String _10900008 = "";
	public static final String _10900008_DESC = "";
	
	public static final String _10900009 = "";
	public static final String _10900009_DESC = "";
	
	public static final String _1090000A = "";
	public static final String _1090000A_DESC = "";
	
	public static final String _1090000B = "";
	public static final String _1090000B_DESC = "";
	
	public static final String _1090000C = "";
	public static final String _1090000C_DESC = "";
	
	public static final String _1090000D = "";
	public static final String _1090000D_DESC = "";
	
	public static final String _1090000E = "";
	public static final String _1090000E_DESC = "";
	
	/**
	 * _1090000F is the only code in the application-service block with no _DESC partner in this
	 * class.
	 */
	public static final String _1090000F = "";
	
	public static final String _11000000 = "";
	/**
	 * The 110 block returns to the ERRMSG_ prefix used by the numbered certificate blocks, not the
	 * _DESC suffix of the 108 and 109 blocks.
	 */
	public static final String ERRMSG_11000000 = "";
	
	public static final String _11000001 = "";
	public static final String ERRMSG_11000001 = "";
	
	public static final String _11000002 = "";
	public static final String ERRMSG_11000002 = "";
	
	public static final String _11000003 = "";
	public static final String ERRMSG_11000003 = "";
	
	public static final String _11000004 = "";
	public static final String ERRMSG_11000004 = "";
	
	public static final String _11000005 = "";
	public static final String ERRMSG_11000005 = "";
	
	public static final String _1100000C = "";
	/**
	 * _1100000C is declared between _11000005 and _11000006, apart from _1100000A and _1100000B at
	 * the end. Its place in the file does not affect its value.
	 */
	public static final String ERRMSG_1100000C = "";
	
	public static final String _11000006 = "";
	public static final String ERRMSG_11000006 = "";
	
	public static final String _11000007 = "";
	public static final String ERRMSG_11000007 = "";
	
	public static final String _11000008 = "";
	public static final String ERRMSG_11000008 = "";
	
	public static final String _11000009 = "";
	public static final String ERRMSG_11000009 = "";
	
	public static final String _1100000A = "";
	public static final String ERRMSG_1100000A = "";
	
	public static final String _1100000B = "";
	public static final String ERRMSG_1100000B = "";

}
