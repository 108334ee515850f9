package com.melnorix.certapi;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.MessageDigest;
import java.security.Security;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Base64;

public class CertApi {
  HsmClient hsmClient = HsmClient.getInstance();

  int debug = 0;

  int timeout = 5000;

  static final int ERR_PARA = 86;
 
  final byte BID_OFFSET = 8;
  final int ONCE_BLOCKLEN = 1024;
  final int MAX_ONCE_GET_LIST = 63;
  final int BLOCK_FILELEN = 8000;
  
  final int IDF_CRL = 251;
  
  final byte FUNC_CNAPS_CERT = (byte)0xc1;
  // CNAPS_CERT
  final byte CMD_VER_PWD = (byte)0x0;
  final byte CMD_RAW_SIGN = (byte)0x1;
    final byte CMD_RAW_VERIFY = (byte)0x2;
    final byte CMD_PKCS7_SIGN = (byte)0x3;
    final byte CMD_PKCS7_VERIFY = (byte)0x4;
    final byte CMD_ISEXIST_CERT = (byte)0x6;
    final byte CMD_GET_CERT_LIST = (byte)0x7;
    final byte CMD_UPLOAD_CERT = (byte)0x8;
    final byte CMD_DOWNLOAD_CERT = (byte)0x9;
    final byte CMD_DELETE_CERT = (byte)0xa;
    final byte CMD_IMPORT_P12 = (byte)0xb;
    final byte CMD_UPLOAD_FILE = (byte)0xc;
    final byte CMD_ACT_FILE = (byte)0xd;
    final byte CMD_RAW_SIGN_BYID = (byte)0x20;
    final byte CMD_PKCS7_VERIFY_SIMPLE = (byte)0x21;
    final byte CMD_RAW_SIGN_SIMPLE = (byte)0x22;
    final byte CMD_RAW_VERIFY_BYID = (byte)0x23;
    final byte CMD_RAW_VERIFY_SIMPLE = (byte)0x24;
    final byte CMD_RAW_VERIFY_SIMPLE_BYID = (byte)0x25;
    final byte CMD_PKCS7_SIGN_BYID = (byte)0x26;
    final byte CMD_GET_CERT_BYID = (byte)0x27;
    final byte CMD_CHECK_CERT = (byte)0x28;
    
    /**
     * constructor method of CNAPS_CERT
     */
    public CertApi() {
    }

    public CertApi(String conf) {
        hsmClient.setConfFile(conf);
    }

    public CertApi(String conf, String log) {
        hsmClient.setConfFile(conf);
        hsmClient.setLogFile(log);        
    }
    
    /**
     * set the log file to record exception info
     * @param errFile the file path of Error Log File
     * @return OK(0), fail(not 0)
     */
    public int setErrorLogFile(String errFile) {
        try {
            FileWriter fw = new FileWriter(errFile, true);
            fw.close();
        } catch (IOException e) {
            System.err.println("Error in setErrorLogFile(), can't open log file: "+errFile);
            return ERR_PARA;
        }

        hsmClient.setLogFile(errFile);
        
        return 0;
    }

    /**
     * set the Configure file path 
     * @param confFile the file path of Configure
     * @return OK(0), fail(not 0)
     */
    public int setConfFile(String confFile) {
        File f = new File(confFile);
        if (!f.canRead()) {
            System.err.println("Error in setConfFile(), can't read config file:"+confFile);
            return ERR_PARA;
        }

        hsmClient.setConfFile(confFile);
        
        return 0;
    }

    /**
     * make a new TCP connection to HSM
     * @param ipaddr IP address of HSM
     * @param port port number of HSM
     */
    private Socket newConnection(String ipaddr, int port) {
        Socket so = null;
        InetSocketAddress addr;
        
        try {
            addr = new InetSocketAddress(ipaddr, port);
            so = new Socket();
            so.connect(addr, timeout);
            so.setSoTimeout(timeout);
            so.setSoLinger(true, 0);
        } catch (Exception e) {
            hsmClient.log("can't connect to ipaddr: "+ipaddr+", port: "+port);
            return null;
        }
        
        return so;
    }
    
    /**
     * verify the password with HSM
     * @param ipaddr IP address of HSM
     * @param port port number of HSM
     * @param passwd the password to verify
     * @return the connection to HSM
     */
    public Socket initSignServere(String ipaddr, int port, String passwd) {
        Socket so = null;
        
        if (ipaddr != null && port > 0) {
            so = newConnection(ipaddr, port);
            if (so == null) return null;
        }
        
        int status = verifyPasswd(so, passwd);
        if (status != 0) return null;
        
        return so;
    }
    
    // same as initSignServere
    public Socket initSignServer(String ipaddr, int port, String passwd) {
        return initSignServere(ipaddr, port, passwd);
    }
    
    /**
     * verify the password with HSM
     * @param conn connection to HSM, if not null, then verify via this connection; else save the password to default connection 
     * @param passwd the password to verify
     * @return the connection status
     */
    private int verifyPasswd(Socket conn, String passwd) {
        byte[] inBuf = new byte[24+16];
        byte[] outBuf = new byte[16];
        int[] status = new int[1];
        
        int passLen = passwd.length();
        
        byte[] tmpPwd = null;
        // caculate the password hash value
        try {
            MessageDigest sigAlg = MessageDigest.getInstance("SHA-1");
            sigAlg.update(passwd.getBytes(), 0, passLen);
            tmpPwd = sigAlg.digest();
        } catch (Exception e) {
             e.printStackTrace();
             return -1;
        }

        int curPos = 0;
        inBuf[curPos++] = FUNC_CNAPS_CERT;
        inBuf[curPos++] = CMD_VER_PWD;
        inBuf[curPos++] = 0;
        inBuf[curPos++] = 20;
        System.arraycopy(tmpPwd, 0, inBuf, curPos, 20);
        curPos += 20;
        
        if (conn == null) {
            this.hsmClient.setAuth(tmpPwd);
        }
        
        return this.hsmClient.hsmProc(conn, inBuf, curPos, outBuf, status);
    }
    
    /**
     * open the Sign server 
     * @param passwd the password to verify
     * @return the connection status; if status == 0 then open successful
     */
    public int openSignServer(String passwd) {
        return verifyPasswd(null, passwd);
    }
    
    /**
     * close the Sign server
     * @return OK(0), fail(not 0)
     */
    public int closeSignServer() {
        if (HsmClient.cm != null) {
           HsmClient.cm.release();
        }
        
        return 0;
    }
    
/**
 * obtain User Information
 * @param conn the connection to HSM 
 * @param DN the User DN 
 * @param certInfo the User Information will be stored
 * @return the operator status
 */
    private int queryCert(Socket conn, String DN, byte[] certInfo) {
        int dnLen = DN.getBytes().length;
        byte[] inBuf = new byte[64+dnLen];
        byte[] outBuf = new byte[128];
        int[] status = new int[1];

        int curPos = 0;
        inBuf[curPos++] = FUNC_CNAPS_CERT;
        inBuf[curPos++] = CMD_ISEXIST_CERT;
        inBuf[curPos++] = 0;
        inBuf[curPos++] = (byte)dnLen;
        System.arraycopy(DN.getBytes(), 0, inBuf, curPos, dnLen);
        curPos += dnLen;
        
        int ret = this.hsmClient.hsmProc(conn, inBuf, curPos, outBuf, status);
        if (ret != 0) {
                return ret;
        }
        
        System.arraycopy(outBuf, 4, certInfo, 0, 8);
        
        return 0;
    }

    /**
     * obtain User Information
     * @param conn the connection to HSM
     * @param flag the flag bit that indicates the User DN 
     * @param DN the User DN 
     * @param type the type that if need be hashed
     * @param m the Data which will be hashed and be used to construct Digest Data Block before use it to sign
     * @return the operator status
     */
    private int queryInfo(Socket conn, int flag, String DN, byte[] type, byte[] m) {
        int dnLen = DN.getBytes().length;
        byte[] inBuf = new byte[64+dnLen];
        byte[] outBuf = new byte[300];
        int[] status = new int[1];

        int curPos = 0;
        inBuf[curPos++] = FUNC_CNAPS_CERT;
        inBuf[curPos++] = CMD_ISEXIST_CERT;
        if (flag > 0) {
            inBuf[curPos++] = 17;
            inBuf[curPos++] = (byte)dnLen;
            inBuf[curPos++] = BID_OFFSET;
            System.arraycopy(DN.getBytes(), 0, inBuf, curPos, dnLen);
            curPos += dnLen;
        }
        else {
            inBuf[curPos++] = 1;
            inBuf[curPos++] = (byte)dnLen;
            System.arraycopy(DN.getBytes(), 0, inBuf, curPos, dnLen);
            curPos += dnLen;
        }

        int ret = this.hsmClient.hsmProc(conn, inBuf, curPos, outBuf, status);
        if (ret != 0) return ret;
        
        type[0] = outBuf[4+3];
        if (type[0] == 1) {
                System.arraycopy(outBuf, 4+8, m, 0, 64);
        }
        
        return 0;
    }
    
    /**
     * construct P7Sign Signed Data format
     * @param p7Sign the P7sign data to construct
     * @return the  buffer of P7Sign format
     */
    private byte[] Sm2SignPad(byte[] p7Sign) {
        byte[] SignBuf = new byte[72];
        
        int total_len = 64 + 4;
        int index = 0;
        SignBuf[index++] = (byte)0x30;
        SignBuf[index++] = 0x0;
        SignBuf[index++] = (byte)0x2;

        int iLen1 = Assist.byteToInt(p7Sign[0]);
        if (iLen1 >= 0x80) {
            total_len += 1;
            SignBuf[index++] = 0x21;
            SignBuf[index++] = 0x00;
            System.arraycopy(p7Sign, 0, SignBuf, index, 32);
            index += 32;
        } else {
            SignBuf[index++] = 0x20;
            System.arraycopy(p7Sign, 0, SignBuf, index, 32);
            index += 32;
        }
        
        SignBuf[index++] = (byte)0x2;

        int iLen2 = Assist.byteToInt(p7Sign[32]);
        if (iLen2 >= 0x80) {
            total_len += 1;
            SignBuf[index++] = 0x21;
            SignBuf[index++] = 0x00;
            System.arraycopy(p7Sign, 32, SignBuf, index, 32);
            index += 32;
        } else {
            SignBuf[index++] = 0x20;
            System.arraycopy(p7Sign, 32, SignBuf, index, 32);
            index += 32;
        }
        
        SignBuf[1] = (byte)total_len;
        byte[] vdata = new byte[total_len + 2];
        System.arraycopy(SignBuf, 0, vdata, 0, total_len + 2);
        
        return vdata;
    }
    
    /***
     * use Private Key to Sign the Data
     * @param conn the connection to HSM
     * @param flag 0 当前要签名的“待签名原文”是一般数据（即不带证书的签名）（raw_sign） 1 当前要签名的“待签名原文”是p7数据（detached_sign） 
     * @param data the data to sign
     * @param UserName the User DN 
     * @param statusPointer the operator  status
     * @return the signed data if success else null
     */
    private byte[] _Sign(Socket conn, int flag, byte[] data, String UserName, int[] statusPointer) {
        int pnameLen = UserName.getBytes().length;
        int len = data.length;
        byte[] inBuf = new byte[200+pnameLen+len];
        byte[] outBuf = new byte[9000];
        int[] status = new int[1];
        byte[] type = new byte[8];
        boolean b_bankCode = false;
        
        statusPointer[0] = -1;
        int curPos = 0;
        inBuf[curPos++] = FUNC_CNAPS_CERT;
        if (flag == 0) {
                inBuf[curPos++] = CMD_RAW_SIGN;
        } else if (flag == 1)
                inBuf[curPos++] = CMD_PKCS7_SIGN;
        else if (flag == 16) {
                b_bankCode = true;
                inBuf[curPos++] = CMD_RAW_SIGN_BYID;
        }
        else {
                b_bankCode = true;
                inBuf[curPos++] = CMD_PKCS7_SIGN_BYID;
        }
        
        if (len <= ONCE_BLOCKLEN) {
                inBuf[curPos++] = (byte)0xfe;
                inBuf[curPos++] = (byte)0;

                inBuf[curPos++] = (byte)pnameLen;
                if (b_bankCode)
                        inBuf[curPos++] = BID_OFFSET;
                System.arraycopy(UserName.getBytes(), 0, inBuf, curPos, pnameLen);
                curPos += pnameLen;

                inBuf[curPos++] = (byte)(len / 256);
                inBuf[curPos++] = (byte)(len % 256);
                System.arraycopy(data, 0, inBuf, curPos, len);
                
                curPos += len;
        }
        else {
                byte[] info = new byte[64];
                statusPointer[0] = queryInfo(conn, b_bankCode ? 1 : 0, UserName, type, info);
                if (statusPointer[0] != 0) {
                        return null;
                }
                
                byte[] m = null;
                if (type[0] == 0) {
                    try {
                        MessageDigest sigAlg = MessageDigest.getInstance("SHA-1");
                        sigAlg.update(data, 0, len);
                        m = sigAlg.digest();
                    } catch (Exception e) {
                         e.printStackTrace();
                         return null;
                    }
                } else {
                    Sm3Hash sm3 = new Sm3Hash();
                    m = sm3.genPHash(info, data, len);
                }
        
                int mlen = m.length;

                inBuf[curPos++] = type[0];
                inBuf[curPos++] = (byte)mlen;
                System.arraycopy(m, 0, inBuf, curPos, mlen);
                curPos += mlen;

                inBuf[curPos++] = (byte)pnameLen;
                if (b_bankCode)
                        inBuf[curPos++] = BID_OFFSET;
                System.arraycopy(UserName.getBytes(), 0, inBuf, curPos, pnameLen);
                curPos += pnameLen;
        }

        inBuf[curPos++] = (byte)0;

        int ret = this.hsmClient.hsmProc(conn, inBuf, curPos, outBuf, status);
        statusPointer[0] = ret;
        if (ret != 0) {
                return null;
        }

        int signLen = Assist.twoByteToInt(outBuf, 4);
        
        // a short result is the raw 64-byte SM2 signature (r || s)
        if (signLen < 128) {
                byte[] rs = new byte[64];
                System.arraycopy(outBuf, 4+2, rs, 0, 64);
                return  this.Sm2SignPad(rs);
        }
        else {
                byte[] returnBuf = new byte[signLen];

                System.arraycopy(outBuf, 4+2, returnBuf, 0, signLen);
        
                return returnBuf;
        }
        
    }
    
    /***
     * use Private Key to Sign the Data
     * @param conn the connection to HSM
     * @param data the data to sign
     * @param DN the User DN
     * @param status the operator  status
     * @return the signed data if success else null
     */
    public byte[] rawSignBytesEx(Socket conn, byte[] data, String DN, int[] status) {
        return this._Sign(conn, 0, data, DN, status);
    }
    
    /***
     * use Private Key to Sign the Data
     * @param conn the connection to HSM
     * @param data the data to sign
     * @param DN the User DN
     * @return the signed data if success else null
     */
    public byte[] rawSignBytes(Socket conn, byte[] data, String DN) {
        int[] status = new int[1];
        return this.rawSignBytesEx(conn, data, DN, status);
    }
    
    /***
     * use Private Key to Sign the Data, return the data after Base64 encode 
     * @param conn the connection to HSM
     * @param data the data to sign
     * @param DN the User DN
     * @param status the operator status
     * @return the Base64 Encode signed data if success else null
     */
    public String rawSignEx(Socket conn, byte[] data, String DN, int[] status) {
        byte[] signed = this.rawSignBytesEx(conn, data, DN, status);
        if (signed == null) {
           return null;
        }
        
        return new String(Base64.encode(signed));
    }
    
    /***
     * use Private Key to Sign the Data, return the data after Base64 encode 
     * @param conn the connection to HSM
     * @param data the data to sign
     * @param DN the User DN
     * @return the Base64 Encode signed data if success else null
     */
    public String rawSign(Socket conn, byte[] data, String DN) {
        int[] status = new int[1];
        return this.rawSignEx(conn, data, DN, status);
    }
    
    /***
     * use Private Key to Sign the Data, return the data after Base64 encode 
     * @param data the data to sign
     * @param DN the User DN
     * @return the Base64 Encode signed data if success else null
     */
    public String rawSign(byte[] data, String DN) {
        return this.rawSign(null, data, DN);
    }
    
    /***
     * use Private Key to Sign the Data, return the data after Base64 encode 
     * @param conn the connection to HSM
     * @param data the data to sign
     * @param DN the User DN
     * @param status the operator status
     * @return the Base64 Encode signed data if success else null
     */
    public String rawSignByBankCodeEx(Socket conn, byte[] data, String DN, int[] status) {
        byte[] signed = this._Sign(conn, 16, data, DN, status);
        if (signed == null) {
           return null;
        }
        
        return new String(Base64.encode(signed));
    }
    
    /**
     * use Private Key to Sign the Data, return the data after Base64 encode
     * @param conn the connection to HSM
     * @param data the data to sign
     * @param DN the User DN
     * @return the Base64 Encode signed data if success else null
     */
    public String rawSignByBankCode(Socket conn, byte[] data, String DN) {
        int[] status = new int[1];
        return this.rawSignByBankCodeEx(conn, data, DN, status);
    }
    
    /**
     * use Private Key to Sign the Data, return the data after Base64 encode
     * @param data the data to sign
     * @param DN the User DN
     * @return the Base64 Encode signed data if success else null
     */
    public String rawSignByBankCode(byte[] data, String DN) {
        return this.rawSignByBankCode(null, data, DN);
    }

    /**
     * verify the data signed
     * @param conn the connection to HSM
     * @param data the data to verify
     * @param sign the signed data to verify
     * @param DN the User DN
     * @return the operator status
     */
    private int _rawVerify(Socket conn, int flag, byte[] data, byte[] sign, String DN) {
        int pnameLen = DN.getBytes().length;
        int signLen = sign.length;
        int len = data.length;
        byte[] inBuf = new byte[200+pnameLen+signLen+len];
        byte[] outBuf = new byte[4096];
        int[] status = new int[1];
        byte[] type = new byte[8];
        boolean b_bankCode = false;
        
        int curPos = 0;
        inBuf[curPos++] = FUNC_CNAPS_CERT;
        if (flag == 0)
                inBuf[curPos++] = CMD_RAW_VERIFY;
        else if (flag == 1) {
                inBuf[curPos++] = CMD_RAW_VERIFY_SIMPLE;
        }
        else if (flag == 16) {
                inBuf[curPos++] = CMD_RAW_VERIFY_BYID;
                b_bankCode = true;
        }
        else {
                inBuf[curPos++] = CMD_RAW_VERIFY_SIMPLE_BYID;
                b_bankCode = true;
        }
        
        if (len <= ONCE_BLOCKLEN) {
                inBuf[curPos++] = (byte)0xfe;
                inBuf[curPos++] = (byte)0;
                inBuf[curPos++] = (byte)0;
                inBuf[curPos++] = (byte)pnameLen;
                if (b_bankCode)
                        inBuf[curPos++] = BID_OFFSET;
                System.arraycopy(DN.getBytes(), 0, inBuf, curPos, pnameLen);
                curPos += pnameLen;

                inBuf[curPos++] = (byte)(signLen / 256);
                inBuf[curPos++] = (byte)(signLen % 256);
                System.arraycopy(sign, 0, inBuf, curPos, signLen);
                curPos += signLen;
                
                inBuf[curPos++] = (byte)(len / 256);
                inBuf[curPos++] = (byte)(len % 256);
                System.arraycopy(data, 0, inBuf, curPos, len);
                curPos += len;
        }
        else {
                byte[] info = new byte[64];
                int ret = queryInfo(conn, b_bankCode ? 1 : 0, DN, type, info);
                if (ret != 0) {
                        return ret;
                }
                
                byte[] m = null;
                if (type[0] == 0) {
                    try {
                        MessageDigest sigAlg = MessageDigest.getInstance("SHA-1");
                        sigAlg.update(data, 0, data.length);
                        m = sigAlg.digest();
                    } catch (Exception e) {
                         e.printStackTrace();
                         return -1;
                    }
                } else {
                    Sm3Hash sm3 = new Sm3Hash();
                    m = sm3.genPHash(info, data, len);
                }

                int mlen = m.length;

                inBuf[curPos++] = type[0];
                inBuf[curPos++] = (byte)mlen;
                System.arraycopy(m, 0, inBuf, curPos, mlen);
                curPos += mlen;

                inBuf[curPos++] = (byte)0;
                inBuf[curPos++] = (byte)pnameLen;
                if (b_bankCode)
                        inBuf[curPos++] = BID_OFFSET;
                System.arraycopy(DN.getBytes(), 0, inBuf, curPos, pnameLen);
                curPos += pnameLen;
                
                inBuf[curPos++] = (byte)(signLen / 256);
                inBuf[curPos++] = (byte)(signLen % 256);
                System.arraycopy(sign, 0, inBuf, curPos, signLen);
                curPos += signLen;
        }

        int ret = this.hsmClient.hsmProc(conn, inBuf, curPos, outBuf, status);
        if (ret != 0) {
                return ret;
        }

        return 0;
    }
    
    /**
     * verify the data signed
     * @param conn the connection to HSM
     * @param data the data to verify
     * @param sign the signed data to verify
     * @param DN the User DN
     * @return the operator status
     */
    public int rawVerifyBytes(Socket conn, byte[] data, byte[] sign, String DN) {
        return _rawVerify(conn, 0, data, sign, DN);
    }

    /***
     * verify the data signed
     * @param conn the connection to HSM
     * @param data the data to verify
     * @param sign the signed data to verify
     * @param DN the User DN
     * @return the operator status
     */
    public int rawVerify(Socket conn, byte[] data, String sign, String DN) {
        return _rawVerify(conn, 0, data, Base64.decode(sign), DN);
    }
    
    /**
     * verify the data signed
     * @param data the data to verify
     * @param sign the signed data to verify
     * @param DN the User DN
     * @return the operator status
     */
    public int rawVerify(byte[] data, String sign, String DN) {
        return this.rawVerify(null, data, sign, DN);
    }
    
    /**
     * verify the data signed
     * @param conn the connection to HSM
     * @param data the data to verify
     * @param sign the signed data to verify
     * @param DN the User DN
     * @return the operator status
     */
    public int rawVerifyByBankCode(Socket conn, byte[] data, String sign, String DN) {
        return _rawVerify(conn, 16, data, Base64.decode(sign), DN);
    }
    
    /**
     * verify the data signed
     * @param data the data to verify
     * @param sign the signed data to verify
     * @param DN the User DN
     * @return the operator status
     */
    public int rawVerifyByBankCode(byte[] data, String sign, String DN) {
        return this.rawVerifyByBankCode(null, data, sign, DN);
    }
    
    /**
     * verify the data signed
     * @param conn the connection to HSM
     * @param data the data to verify
     * @param sign the signed data to verify
     * @param DN the User DN
     * @return the operator status
     */
    public int rawVerifySimple(Socket conn, byte[] data, String sign, String DN) {
        return _rawVerify(conn, 1, data, Base64.decode(sign), DN);
    }
    
    /**
     * @param data the data to verify
     * @param sign the signed data to verify
     * @param DN the User DN
     * @return the operator status
     */
    public int rawVerifySimple(byte[] data, String sign, String DN) {
        return this.rawVerifySimple(null, data, sign, DN);
    }
    
    /**
     * verify the data signed
     * @param conn the connection to HSM
     * @param data the data to verify
     * @param sign the signed data to verify
     * @param DN the User DN
     * @return the operator status
     */
    public int rawVerifySimpleByBankCode(Socket conn, byte[] data, String sign, String DN) {
        return _rawVerify(conn, 17, data, Base64.decode(sign), DN);
    }
    
    /**
     * verify the data signed
     * @param data the data to verify
     * @param sign the signed data to verify
     * @param DN the User DN
     * @return the operator status
     */
    public int rawVerifySimpleByBankCode(byte[] data, String sign, String DN) {
        return this.rawVerifySimpleByBankCode(null, data, sign, DN);
    }

    /***
     * use Private Key to Sign the Data
     * @param conn the connection to HSM
     * @param flag 0 当前要签名的“待签名原文”是一般数据（即不带证书的签名）（raw_sign） 1 当前要签名的“待签名原文”是p7数据（detached_sign） 
     * @param data the data to sign
     * @param DN the User DN
     * @param status the operator status
     * @return the signed data if success else null
     */
    private byte[] _P7Sign(Socket conn, int flag, byte[] data, String DN, int[] status) {
        byte[] sign = this._Sign(conn, flag, data, DN, status);
        if (status[0] != 0) {
                return null;
        }
        
        // mark the result as failed when r or s of the embedded signature is shorter than 32 bytes
        if (sign[5] != 9) {
                int DERStart;
                for (DERStart = sign.length-72; DERStart < sign.length && sign[DERStart] != (byte)0x30; DERStart++)
                        ;
                int rlenPos = DERStart+3;
                byte rlen = sign[rlenPos];
                if (rlen < 32) {
                        status[0] = -1;
                        return sign;
                }
                if (sign[rlenPos+rlen+2] < 32) {
                        status[0] = -1;
                        return sign;
                }
        }

        return sign;
    }
    
    /***
   * use Private Key to Sign the Data
     * @param conn the connection to HSM
     * @param flag 0 当前要签名的“待签名原文”是一般数据（即不带证书的签名）（raw_sign） 1 当前要签名的“待签名原文”是p7数据（detached_sign） 
     * @param data the data to sign
     * @param DN the User DN
     * @param status the operator status
     * @return the signed data if success else null
     */
    private byte[] P7Sign(Socket conn, int flag, byte[] data, String DN, int[] status) {
        byte[] rets = null;
        do {
            rets = this._P7Sign(conn, flag, data, DN, status);
            if (rets == null) return null;
        } while (status[0] != 0);

        return rets;
    }
    
    /**
     * use Private Key to Sign the Data
     * @param conn the connection to HSM
     * @param data the data to sign
     * @param DN the User DN
     * @param status the operator status
     * @return the signed data if success else null
     */
    public byte[] detachedSignBytesEx(Socket conn, byte[] data, String DN, int[] status) {
        return P7Sign(conn, 1, data, DN, status);
    }
    
    /**
     * use Private Key to Sign the Data
     * @param conn the connection to HSM
     * @param data the data to sign
     * @param DN the User DN
     * @return the signed data if success else null
     */
    public byte[] detachedSignBytes(Socket conn, byte[] data, String DN) {
        int[] status = new int[1];
        return this.detachedSignBytesEx(conn, data, DN, status);
    }
    
    /**
     * use Private Key to Sign the Data
     * @param data the data to sign
     * @param DN the User DN
     * @return the signed data if success else null
     */
    public byte[] detachedSignBytes(byte[] data, String DN) {
        return this.detachedSignBytes(null, data, DN);
    }
    
    /**
     * @param conn the connection to HSM
     * @param data the data to sign
     * @param DN the User DN
     * @param status the operator status
     * @return the signed data if success else null
     */
    public String detachedSignEx(Socket conn, byte[] data, String DN, int[] status) {
        byte[] signed = detachedSignBytesEx(conn, data, DN, status);
        if (signed == null) {
           return null;
        }
        
        return new String(Base64.encode(signed));
    }
    
    /**
     * use Private Key to Sign the Data, return the data after Base64 encode 
     * @param conn the connection to HSM
     * @param data the data to sign
     * @param DN the User DN
     * @return the signed data if success else null
     */
    public String detachedSign(Socket conn, byte[] data, String DN) {
        int[] status = new int[1];
        return this.detachedSignEx(conn, data, DN, status);
    }
    
    /**
     * use Private Key to Sign the Data, return the data after Base64 encode
     * @param data the data to sign
     * @param DN the User DN
     * @return the signed data if success else null
     */
    public String detachedSign(byte[] data, String DN) {
        return this.detachedSign(null, data, DN);
    }
    
    /**
     * use Private Key to Sign the Data, return the data after Base64 encode
     * @param conn the connection to HSM
     * @param data the data to sign
     * @param DN the User DN
     * @param status the operator  status
     * @return the signed data if success else null
     */
    public String detachedSignByBankCodeEx(Socket conn, byte[] data, String DN, int[] status) {
        byte[] signed = this.P7Sign(conn, 17, data, DN, status);
        if (signed == null) {
           return null;
        }
        
        return new String(Base64.encode(signed));
    }
    
    /**
     * use Private Key to Sign the Data, return the data after Base64 encode
     * @param conn the connection to HSM
     * @param data the data to sign
     * @param DN the User DN
     * @return the signed data if success else null
     */
    public String detachedSignByBankCode(Socket conn, byte[] data, String DN) {
        int[] status = new int[1];
        return this.detachedSignByBankCodeEx(conn, data, DN, status);
    }
    
    /**
     * use Private Key to Sign the Data, return the data after Base64 encode
     * @param data the data to sign
     * @param DN the User DN
     * @return the signed data if success else null
     */
    public String detachedSignByBankCode(byte[] data, String DN) {
        return this.detachedSignByBankCode(null, data, DN);
    }
    
    /**
     * get signature algorithm
     * @param conn the connection to HSM
     * @param signature the signed data
     * @param alg the signature algorithm
     * @param m the Data which will be hashed
     * @return the operator status
     */
    private int getP7SignAlg(Socket conn, byte[] signature, byte[] alg, byte[] m) {
        int len = signature.length;
        byte[] inBuf = new byte[200+len];
        byte[] outBuf = new byte[200];
        int[] status = new int[1];
        
        int curPos = 0;
        inBuf[curPos++] = FUNC_CNAPS_CERT;
        inBuf[curPos++] = CMD_PKCS7_VERIFY;
        inBuf[curPos++] = (byte)0xff;
        inBuf[curPos++] = (byte)0;
        inBuf[curPos++] = (byte)0;
        inBuf[curPos++] = (byte)(len / 256);
        inBuf[curPos++] = (byte)(len % 256);
        System.arraycopy(signature, 0, inBuf, curPos, len);
        curPos += len;

        int ret = this.hsmClient.hsmProc(conn, inBuf, curPos, outBuf, status);
        if (ret != 0) {
                return ret;
        }

        alg[0] = outBuf[4];
        if (alg[0] == 1) {
                System.arraycopy(outBuf, 4+1, m, 0, 64);
        }
        
        return 0;
    }
    
 private X509Certificate tryParseCert(byte[] certificate) {
        X509Certificate stdCert = null;
        try {
            Security.addProvider(new BouncyCastleProvider());          
            InputStream bais = new ByteArrayInputStream(certificate);
            CertificateFactory cf = CertificateFactory.getInstance("X.509", "BC");
            stdCert = (X509Certificate)cf.generateCertificate(bais);
            bais.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        
        return stdCert;
    }
 
    /***
     * verify the P7Sign Signed Data signed
     * @param conn the connection to HSM
     * @param flag 0  p7_verify    1  p7_verify_simple
     * @param data the data to verify
     * @param signature the signed data to verify
     * @param statusPointer the operator status
     * @return GenericCertificate object
     */
    private GenericCertificate _detachedVerifyBytesEx(Socket conn, int flag, byte[] data, byte[] signature, int[] statusPointer) {
        int len = signature.length;
        int dataLen = data.length;
        byte[] inBuf = new byte[200+len+dataLen];
        byte[] outBuf = new byte[4096];
        int[] status = new int[1];
        byte[] alg = new byte[1];
        
        GenericCertificate genericCert = new GenericCertificate();
        
        int curPos = 0;
        inBuf[curPos++] = FUNC_CNAPS_CERT;
        if (flag == 0) {
           inBuf[curPos++] = CMD_PKCS7_VERIFY;
        } else {
           inBuf[curPos++] = CMD_PKCS7_VERIFY_SIMPLE;
        }
        
         // 数据(signature+data)小于一定长度，则一次验签
          if (len+dataLen <= ONCE_BLOCKLEN) {
                inBuf[curPos++] = (byte)0xfe;
                inBuf[curPos++] = (byte)0;
                inBuf[curPos++] = (byte)1;
                inBuf[curPos++] = (byte)(len / 256);
                inBuf[curPos++] = (byte)(len % 256);
                System.arraycopy(signature, 0, inBuf, curPos, len);
                curPos += len;
                inBuf[curPos++] = (byte)(dataLen / 256);
                inBuf[curPos++] = (byte)(dataLen % 256);
                System.arraycopy(data, 0, inBuf, curPos, dataLen);
                curPos += dataLen;
          }
          else {
                byte[] info = new byte[64];
                if (signature[31] == 5)
                    alg[0] = 0;
                else {
                    int ret = getP7SignAlg(conn, signature, alg, info);
                    if (ret != 0) {
                            statusPointer[0] = ret;
                            return null;
                    }
                }
                
                byte[] m = null; 
                if (alg[0] == 0) {
                    try {
                        MessageDigest sigAlg = MessageDigest.getInstance("SHA-1");
                        sigAlg.update(data, 0, data.length);
                        m = sigAlg.digest();
                    } catch (Exception e) {
                         e.printStackTrace();
                         statusPointer[0] = -1;
                         return null;
                    }
                } else {
                    Sm3Hash sm3 = new Sm3Hash();
                    m = sm3.genPHash(info, data, dataLen);
                }

                int mlen = m.length;
                inBuf[curPos++] = alg[0];
                inBuf[curPos++] = (byte)mlen;
                System.arraycopy(m, 0, inBuf, curPos, mlen);
                curPos += mlen;
                
                inBuf[curPos++] = (byte)1;
                inBuf[curPos++] = (byte)(len / 256);
                inBuf[curPos++] = (byte)(len % 256);
                System.arraycopy(signature, 0, inBuf, curPos, len);
                curPos += len; 
          }

        int ret = this.hsmClient.hsmProc(conn, inBuf, curPos, outBuf, status);
        if (ret != 0) {
            statusPointer[0] = ret;
            return null;
        }

        curPos = 4;
        int fieldLen = Assist.byteToInt(outBuf[curPos]);
        if (fieldLen == 0) {
        	fieldLen = 256;
        }
        curPos += 1;
        genericCert.subject = new String(outBuf, curPos, fieldLen);
        curPos += fieldLen;

        fieldLen = Assist.byteToInt(outBuf[curPos]);
        curPos += 1;
        genericCert.ser_number = new String(outBuf, curPos, fieldLen);
        curPos += fieldLen;
        
        fieldLen = Assist.byteToInt(outBuf[curPos]);
        if (fieldLen == 0) {
        	fieldLen = 256;
        }
        curPos += 1;
        genericCert.issuer_subject = new String(outBuf, curPos, fieldLen);
        curPos += fieldLen;

        fieldLen = Assist.byteToInt(outBuf[curPos]);
        curPos += 1;
        genericCert.start_time = new String(outBuf, curPos, fieldLen);
        curPos += fieldLen;
        
        fieldLen = Assist.byteToInt(outBuf[curPos]);
        curPos += 1;
        genericCert.end_time = new String(outBuf, curPos, fieldLen);
        curPos += fieldLen;
        
        int certlen = Assist.twoByteToInt(outBuf, curPos);
        curPos += 2;
        byte[] certBuf = new byte[certlen];
        System.arraycopy(outBuf, curPos, certBuf, 0, certlen);

        genericCert.cert = tryParseCert(certBuf);
        if(genericCert.cert == null)
        {
            statusPointer[0] = -1;
            return null;
        }

        statusPointer[0] = 0;
        
        return genericCert;
    }

    /**
     * verify the data signed
     * @param conn the connection to HSM
     * @param data the data to verify
     * @param signature the signed data to verify
     * @param status the operator status
     * @return GenericCertificate object
     */
    public GenericCertificate detachedVerifyBytesEx(Socket conn, byte[] data, byte[] signature, int[] status) {
        return _detachedVerifyBytesEx(conn, 0, data, signature, status);
    }
    
    /***
     * verify the data signed
     * @param conn the connection to HSM
     * @param data the data to verify
     * @param signature the signed data to verify
     * @return GenericCertificate object
     */
    public GenericCertificate detachedVerifyBytes(Socket conn, byte[] data, byte[] signature) {
        int[] status = new int[1];
        return _detachedVerifyBytesEx(conn, 0, data, signature, status);
    }
    
    /**
     * verify the data signed
     * @param data the data to verify
     * @param signature the signed data to verify
     * @return GenericCertificate object
     */
    public GenericCertificate detachedVerifyBytes(byte[] data, byte[] signature) {
        return this.detachedVerifyBytes(null, data, signature);
    }
    
    /**
     * verify the data signed
     * @param conn the connection to HSM
     * @param data the data to verify
     * @param signature the signed data to verify
     * @param status the operator status
     * @return GenericCertificate object
     */
    public GenericCertificate detachedVerifyEx(Socket conn, byte[] data, String signature, int[] status) {
        return _detachedVerifyBytesEx(conn, 0, data, Base64.decode(signature), status);
    }
    
    /**
     * verify the data signed
     * @param conn the connection to HSM
     * @param data the data to verify
     * @param signature the signed data to verify
     * @return GenericCertificate object
     */
    public GenericCertificate detachedVerify(Socket conn, byte[] data, String signature) {
        int[] status = new int[1];

        return this.detachedVerifyEx(conn, data, signature, status);
    }
    
    /**
     * verify the data signed
     * @param data the data to verify
     * @param signature the signed data to verify
     * @return GenericCertificate object
     */
    public GenericCertificate detachedVerify(byte[] data, String signature) {
        return detachedVerify(null, data, signature);
    }
    
    /**
     * verify the data signed
     * @param conn the connection to HSM
     * @param data the data to verify
     * @param signature the signed data to verify
     * @return GenericCertificate object
     */
    public GenericCertificate detachedVerifySimple(Socket conn, byte[] data, String signature) {
        int[] status = new int[1];

        return _detachedVerifyBytesEx(conn, 1, data, Base64.decode(signature), status);
    }
    
    /***
     * verify the data signed
     * @param data the data to verify
     * @param signature the signed data to verify
     * @return GenericCertificate object
     */
    public GenericCertificate detachedVerifySimple(byte[] data, String signature) {
        return detachedVerifySimple(null, data, signature);
    }

    /**
     * upload the Certificate
     * @param conn the connection to HSM
     * @param cert the Certificate data
     * @return the operator status
     */
    public int uploadCertBytes(Socket conn, byte[] cert) {
        int len = cert.length;
        byte[] inBuf = new byte[len+64];
        byte[] outBuf = new byte[16];
        int[] status = new int[1];

        int curPos = 0;
        inBuf[curPos++] = FUNC_CNAPS_CERT;
        inBuf[curPos++] = CMD_UPLOAD_CERT;
        inBuf[curPos++] = (byte)(len / 256);
        inBuf[curPos++] = (byte)(len % 256);
        System.arraycopy(cert, 0, inBuf, curPos, len);
        curPos += len;

        int ret = this.hsmClient.hsmProc(conn, inBuf, curPos, outBuf, status);
        if (ret != 0) {
            return ret;
        }
        
    	return 0;
    }
    
    /**
     * @param cert the Certificate data
     * @return the operator status
     */
    public int uploadCertBytes(byte[] cert) {
        return this.uploadCertBytes(null, cert);
    }
    
    /**
     * upload the Certificate
     * @param conn the connection to HSM
     * @param cert the Certificate data
     * @return the operator status
     */
    public int uploadCert(Socket conn, X509Certificate cert) {
        byte[] encoded = null;
        try {
            encoded = cert.getEncoded();
        } catch (Exception e) {
            e.printStackTrace();
            return ERR_PARA;
        }
        
        return this.uploadCertBytes(conn, encoded);
    }
    
    /**
     * @param cert the Certificate data
     * @return the operator status
     */
    public int uploadCert(X509Certificate cert) {
        return this.uploadCert(null, cert);
    }
    
    /**
     * delete the Certificate
     * @param conn the connection to HSM
     * @param DN the User DN
     * @return the operator status
     */
    public int deleteCert(Socket conn, String DN) {
        int len = DN.getBytes().length;
        byte[] inBuf = new byte[len+64];
        byte[] outBuf = new byte[16];
        int[] status = new int[1];

        int curPos = 0;
        inBuf[curPos++] = FUNC_CNAPS_CERT;
        inBuf[curPos++] = CMD_DELETE_CERT;
        inBuf[curPos++] = (byte)1;
        inBuf[curPos++] = (byte)len;
        System.arraycopy(DN.getBytes(), 0, inBuf, curPos, len);
        curPos += len;

        int ret = this.hsmClient.hsmProc(conn, inBuf, curPos, outBuf, status);
        if (ret != 0) {
                return ret;
        }
        
        return 0;
    }
    
    /**
     * delete the Certificate
     * @param DN the User DN
     * @return the operator status
     */
    public int deleteCert(String DN) {
        return this.deleteCert(null, DN);
    }
    
    /**
     * Determine whether a User Certificate exists
     * @param conn the connection to HSM
     * @param DN the User DN
     * @return 1 if exist, else 0
     */
    public int existCert(Socket conn, String DN) {
        byte[] certInfo = new byte[16];
        int ret = queryCert(conn, DN, certInfo);
        if (ret != 0) return ret;

        return (certInfo[0] != 0) ? 1 : 0;
    }

    /**
     * @param DN the User DN
     * @return 1 if exist, else 0
     */
    public int existCert(String DN) {
        return this.existCert(null, DN);
    }

    /**
     * get Certificate List
     * @param conn the connection to HSM
     * @param statusPointer the operator status
     * @return the Certificate List
     */
    public List getCertListEx(Socket conn, int[] statusPointer) {
        byte[] inBuf = new byte[128];
        byte[] outBuf = new byte[17000];
        int[] status = new int[1];
        
        int DNLen = 0;
        int startid = 0;
        List certList = new ArrayList();
        
        while (true) {
                int curPos = 0;
                inBuf[curPos++] = FUNC_CNAPS_CERT;
                inBuf[curPos++] = CMD_GET_CERT_LIST;
                // bytes 5-6 hold the maximum count per request
                inBuf[5] = 0;
                inBuf[6] = (byte)MAX_ONCE_GET_LIST;
                if (startid > 0xffff) {
                        inBuf[curPos++] = 4;
                        Assist.intConvCopy(startid, inBuf, 8);
                        curPos = 12;
                }
                else {
                        inBuf[curPos++] = 1;
                        inBuf[curPos++] = (byte)(startid / 256);
                        inBuf[curPos++] = (byte)(startid % 256);
                        curPos = 7;
                }

                int ret = this.hsmClient.hsmProc(conn, inBuf, curPos, outBuf, status);
                if (ret != 0) {
                    statusPointer[0] = ret;
                        return null;
                }

                int ID_len = Assist.twoByteToInt(outBuf, 4);
                curPos = 4 + 2;
                for (int i = 0; i < ID_len; i++) {
                        DNLen = Assist.byteToInt(outBuf[curPos]);
                        if (DNLen == 0) {
                        	DNLen = 256;
                        }
                        curPos++;
                        String DN = new String(outBuf, curPos, DNLen);
                        curPos += DNLen;

                        certList.add(DN);
                }

                if (ID_len != MAX_ONCE_GET_LIST) {
                        statusPointer[0] = 0;
                        return certList;
                }
                else
                        startid += ID_len;
        }
    }
    
    /**
     * @param conn the connection to HSM
     * @return the Certificate List
     */
    public List getCertList(Socket conn) {
        int[] status = new int[1];
        return this.getCertListEx(conn, status);
    }
    
    /**
     * @return the Certificate List
     */
    public List getCertList() {
        return this.getCertList(null);
    }
    
    /**
     * obtain Certificate List
     * @param conn the connection to HSM
     * @param bankCode the BankCode that obtain Certificate by
     * @param statusPointer the operator status
     * @return the Certificate List
     */
    public String[] getDnListByBankCode(Socket conn, String bankCode, int[] statusPointer) {
        byte[] inBuf = new byte[128];
        byte[] outBuf = new byte[17000];
        int[] status = new int[1];
        
        int DNLen = 0;
        int startid = 0;
        int bankCodeLen = bankCode.length();
        ArrayList certList = new ArrayList();
        
        while (true) {
                int curPos = 0;
                
                inBuf[curPos++] = FUNC_CNAPS_CERT;
                inBuf[curPos++] = CMD_GET_CERT_BYID;
                inBuf[curPos++] = 0;
                inBuf[curPos++] = (byte)MAX_ONCE_GET_LIST;
                Assist.intConvCopy(startid, inBuf, curPos);
                curPos += 4;
                inBuf[curPos++] = 0;
                inBuf[curPos++] = BID_OFFSET;
                inBuf[curPos++] = (byte)bankCodeLen;

                System.arraycopy(bankCode.getBytes(), 0, inBuf, curPos, bankCodeLen);
                curPos += bankCodeLen;

                int ret = this.hsmClient.hsmProc(conn, inBuf, curPos, outBuf, status);
                if (ret != 0) {
                    statusPointer[0] = ret;
                    return null;
                }

                int ID_len = Assist.twoByteToInt(outBuf, 4);
                curPos = 4 + 2;
                for (int i = 0; i < ID_len; i++) {
                        DNLen = Assist.byteToInt(outBuf[curPos]);
                        if (DNLen == 0) {
                                DNLen = 256;
                        }
                        curPos++;
                        String DN = new String(outBuf, curPos, DNLen);
                        curPos += DNLen;

                        certList.add(DN);
                }

                if (ID_len != MAX_ONCE_GET_LIST) {
                        statusPointer[0] = 0;
                        return (String[])certList.toArray(new String[certList.size()]);
                }
                else
                        startid += ID_len;
        }
    }
    
    /**
     * obtain Certificate List
     * @param conn the connection to HSM
     * @param bankCode the BankCode that obtain Certificate by
     * @return the Certificate List
     */
    public String[] getDnListByBankCode(Socket conn, String bankCode) {
        int[] status = new int[1];
        return this.getDnListByBankCode(conn, bankCode, status);
    }
    
    /**
     * @param bankCode the BankCode that obtain Certificate by
     * @return the Certificate List
     */
    public String[] getDnListByBankCode(String bankCode) {
        return this.getDnListByBankCode(null, bankCode);
    }
    
    /**
     * check the Certificate Status
     * @param conn the connection to HSM
     * @param DN the User DN
     * @return the operator status
     */
    public int checkCert(Socket conn, String DN) {
        int len = DN.getBytes().length;
        byte[] inBuf = new byte[len+64];
        byte[] outBuf = new byte[128];
        int[] status = new int[1];

        int curPos = 0;
        inBuf[curPos++] = FUNC_CNAPS_CERT;
        inBuf[curPos++] = CMD_CHECK_CERT;
        inBuf[curPos++] = (byte)0;
        inBuf[curPos++] = (byte)len;
        System.arraycopy(DN.getBytes(), 0, inBuf, curPos, len);
        curPos += len;
        
        int ret = this.hsmClient.hsmProc(conn, inBuf, curPos, outBuf, status);
        if (ret != 0) {
                return ret;
        }
        
        return Assist.twoByteToInt(outBuf, 4);
    }
    
    /**
     * @param DN the User DN
     * @return the operator status
     */
    public int checkCert(String DN) {
        return this.checkCert(null, DN);
    }
    
    /**
     * download the Certificate Info
     * @param conn the connection to HSM
     * @param DN the User DN
     * @param statusPointer the operator status
     * @return the Certificate data
     */
    public byte[] downloadCertBytesEx(Socket conn, String DN, int[] statusPointer) {
        int len = DN.getBytes().length;
        byte[] inBuf = new byte[len+64];
        byte[] outBuf = new byte[4096];
        int[] status = new int[1];

        int curPos = 0;
        inBuf[curPos++] = FUNC_CNAPS_CERT;
        inBuf[curPos++] = CMD_DOWNLOAD_CERT;
        inBuf[curPos++] = (byte)0;
        inBuf[curPos++] = (byte)len;
        System.arraycopy(DN.getBytes(), 0, inBuf, curPos, len);
        curPos += len;

        int ret = this.hsmClient.hsmProc(conn, inBuf, curPos, outBuf, status);
        if (ret != 0) {
            statusPointer[0] = ret;
            return null;
        }

        len = Assist.twoByteToInt(outBuf, 4);
        byte[] cert = new byte[len];
        curPos = 4 + 2;

        System.arraycopy(outBuf, curPos, cert, 0, len);
        statusPointer[0] = 0;

        return cert;
    }

    /**
     * @param conn the connection to HSM
     * @param DN the User DN
     * @return the Certificate data
     */
    public byte[] downloadCertBytes(Socket conn, String DN) {
        int[] status = new int[1];
        return this.downloadCertBytesEx(conn, DN, status);
    }
    
    /**
     * @param DN the User DN
     * @return the Certificate data
     */
    public byte[] downloadCertBytes(String DN) {
        return this.downloadCertBytes(null, DN);
    }
    
    /**
     * download the Certificate Info
     * @param conn the connection to HSM
     * @param DN the User DN
     * @param statusPointer the operator status
     * @return X509Certificate of public key
     */
    public X509Certificate downloadCertEx(Socket conn, String DN, int[] statusPointer) {
        byte[] certBytes = this.downloadCertBytesEx(conn, DN, statusPointer);
        if (certBytes == null) {
                return null;
        }
   
        X509Certificate cert = tryParseCert(certBytes);
        if (cert == null) {
            statusPointer[0] = -1;
        }
   
        return cert;
    }
    
    /**
     * @param conn the connection to HSM
     * @param DN the User DN
     * @return X509Certificate of public key
     */
    public X509Certificate downloadCert(Socket conn, String DN) {
        int[] status = new int[1];
        return this.downloadCertEx(conn, DN, status);
    }
    
    /**
     * @param DN the User DN
     * @return X509Certificate of public key
     */
    public X509Certificate downloadCert(String DN) {
        return this.downloadCert(null, DN);
    }
    
    /**
     * @param conn the connection to HSM
     * @param id the identification identifying the upload
     * @param offset the offset of the file beginning to upload from
     * @param fileData the content of the file to upload
     * @param len the length of the content of file to upload
     * @return the operator status
     */
    private int uploadFile(Socket conn, int id, int offset, byte[] fileData, int len) {
        byte[] inBuf = new byte[9000];
        byte[] outBuf = new byte[16];
        int[] status = new int[1];
        
        int curPos = 0;
        inBuf[curPos++] = FUNC_CNAPS_CERT;
        inBuf[curPos++] = CMD_UPLOAD_FILE;
        inBuf[curPos++] = 0;
        inBuf[curPos++] = 0;
        Assist.intConvCopy(id, inBuf, curPos);
        curPos += 4;
        Assist.intConvCopy(offset, inBuf, curPos);
        curPos += 4;
        Assist.intConvCopy(len, inBuf, curPos);
        curPos += 4;
        System.arraycopy(fileData, 0, inBuf, curPos, len);
        curPos += len;

        int ret = this.hsmClient.hsmProc(conn, inBuf, curPos, outBuf, status);
        if (ret != 0) {
                return ret;
        }

        return 0;
    }
    
    /**
     * @param conn the connection to HSM
     * @param id the identification identifying the upload
     * @param filePath the filePath of the file to upload
     * @return the operator status
     */
    private int uploadFile(Socket conn, int id, String filePath) {
        int fileLen, offset = 0;
        byte[] readBuf = new byte[8128];
        
        try {
                RandomAccessFile rf = new RandomAccessFile(filePath, "r");
                fileLen = (int)rf.length();
                for (; fileLen > BLOCK_FILELEN; fileLen -= BLOCK_FILELEN) {
                        rf.read(readBuf, 0, BLOCK_FILELEN);
                        int ret = uploadFile(conn, id, offset, readBuf, BLOCK_FILELEN);
                        if (ret != 0) {
                                rf.close();
                                return ret;
                        }
                        offset += BLOCK_FILELEN;
                }

                rf.read(readBuf, 0, fileLen);
                rf.close();

                int ret = uploadFile(conn, id, offset, readBuf, fileLen);
                if (ret != 0) {
                        return ret;
                }
        } catch (Exception e) {
                e.printStackTrace();
                return -1;
        }
        
        return 0;
    }
    
    /**
     * @param conn the connection to HSM
     * @param id the identification identifying the upload
     * @param filelen the length of the content of file to upload
     * @return the operator status
     */
    private int ActFile(Socket conn, int id, int filelen) {
        byte[] inBuf = new byte[16];
        byte[] outBuf = new byte[16];
        int[] status = new int[1];
        
        int curPos = 0;
        inBuf[curPos++] = FUNC_CNAPS_CERT;
        inBuf[curPos++] = CMD_ACT_FILE;
        inBuf[curPos++] = 0;
        inBuf[curPos++] = 0;
        Assist.intConvCopy(id, inBuf, curPos);
        curPos += 4;
        inBuf[curPos++] = (byte)(filelen / 256);
        inBuf[curPos++] = (byte)(filelen % 256);

        int ret = this.hsmClient.hsmProc(conn, inBuf, curPos, outBuf, status);
        if (ret != 0) {
                return ret;
        }

        return 0;
    }
    
    /**
     * upload the crl Zip File
     * @param conn the connection to HSM
     * @param crlFilePath the crlFilePath of the zip File to upload
     * @return the operator status
     */
    public int uploadCrlZipFile(Socket conn, String crlFilePath) {
        int ret = uploadFile(conn, IDF_CRL, crlFilePath);
        if (ret != 0) {
                return ret;
        }

        return ActFile(conn, IDF_CRL, 0);
    }
}
