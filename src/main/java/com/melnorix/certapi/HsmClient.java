package com.melnorix.certapi;

import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.text.DateFormat;
import java.util.Date;

public class HsmClient {

	int         debug = 0;

	//errcode to app when connect fail
	final int       ERR_TCP_CONNECT = 0x41;
	final int       ERR_COMMUNICATION   = 0x3C;
	final int       ERR_PKG_UNPROCESSED = 2;
	final byte      CMD_VER_PWD         = (byte)0x00;

	/**
	 * Created lazily by hsmProc or setAuth with the confFile and logFile set at that moment.
	 */
	static     ConnectionManager cm = null;

	/**
	 * Shared rotation position; the next sockProc call starts from this hsm.
	 */
	static     int g_curno = 0;

	private static HsmClient instance;
	
    int b_log = 1;
    String logFile   = null;
    String confFile   = null;


	public synchronized static HsmClient getInstance(){
		if (instance == null) {
			instance = new HsmClient();
		}   
		return instance;
	}   

	//move to the next hsm, wrapping around to the first one
	synchronized int changeCurno(int curno)
	{
		// For example, with hsm_count 3 the sequence is 0, 1, 2, 0.
		g_curno = curno+1;

		//set g_curno to be always less than hsm's number
		if(g_curno >= cm.hsm_count)
                {
                        g_curno = 0;
                }
		
		return g_curno;
	}

    public void setLogFile(String flog){
		if(flog == null) {
			// A null name turns logging off only while cm is not yet created.
			b_log = 0;
			return;
		}
		
		logFile = flog;
		
		if( cm != null)
		{
			cm.setLogFile(flog);
		}
	}
	public void setConfFile(String fconf){
		confFile = fconf;
		
		if(cm != null){
			// Rereads the configuration into the existing shared manager.
			cm.readConfFile(fconf);
		}
	}
    public void log(String str){
       // Before cm exists, each call opens, appends to and closes the log file.
       if(cm == null){
    	   if(b_log == 0){
    	     return;
    	   }
    	   
    	   PrintWriter log;
    	   if(logFile == null){
	    		if(System.getProperty("file.separator").equals("\\")){
	    			logFile = "C:\\SJL10\\certAPI.log";
	    		}else{
	    			logFile = "/SJL10/certAPI.log";
	    		}
    		
    	   }

    		try{
    			log = new PrintWriter(new FileWriter(logFile, true), true);
    		}catch(IOException ioe){
    			System.err.println("can't open logfile: "+logFile);
    			// closing this writer below must not close the standard error stream
    			log = new PrintWriter(System.err) { public void close() { flush(); } };
    		}

    		Date now = new Date();
    		String date = DateFormat.getDateTimeInstance().format(now);
    		log.println(date+": "+str);
    		log.close();
       }else{
        	 cm.log(str);
       }  
    }

	int sendRecv(Socket s, byte[] send_buf, int len, byte[] recv_buf, int recvlen[]){
		try{
			byte[] send = new byte[len+64];
			byte[] tmp = new byte[16];
	
			OutputStream out = s.getOutputStream();	
			InputStream in = s.getInputStream();
			if(debug > 0){
				Assist.dump_char("req", send_buf, len);
			}
			for(int i = 0; i < 8; i++){
				send[2+i] = (byte)('1' + i);  //tag
			}
			System.arraycopy(send_buf, 0, send, 10, len);
			len += 8; //include tag length
			send[0] = (byte)(len/256);	//len
			send[1] = (byte)(len%256);
			out.write(send,0,len+2);
			int rdcnt = 0;
			// the 10-byte header may arrive in several reads
			while(rdcnt >= 0 && rdcnt < 10){
				int cnt = in.read(tmp,rdcnt,10-rdcnt);
				rdcnt = cnt < 0 ? cnt : rdcnt+cnt;
			}
			if(rdcnt < 0){
				return ERR_COMMUNICATION;
			}
			int outlen = byteToInt(tmp[0])*256+byteToInt(tmp[1])-8;
			if(outlen > recv_buf.length){
				return ERR_COMMUNICATION;
			}
			for(recvlen[0] = 0, rdcnt=outlen; recvlen[0] < rdcnt; ) {
				int cnt = in.read(recv_buf,recvlen[0],outlen);
				if(cnt <= 0){
					return ERR_COMMUNICATION;
				}
				recvlen[0] += cnt;
				outlen -= cnt;
			}
			if(debug > 0){
				Assist.dump_char("resp", recv_buf, recvlen[0]);
			}
		}catch(Exception e){		
			if(debug != 0) {
				System.err.println(e);
				e.printStackTrace();
			}
			return ERR_COMMUNICATION;
		}
		
		
		return 0;
	}

	static int byteToInt(byte b){
		int ret=0;
		if(b < 0) {
				ret = 256 + b;
		}else
		{
			ret = b;
		}
		return ret;
	}

	int sendRecvEx(Socket s, byte[] send_buf, int len, byte[] recv_buf, int recvlen[]){
		//the send & recv action on this socket
		int errcode = sendRecv(s, send_buf, len, recv_buf, recvlen);
		
		//return when sendRecv() error
		if(errcode != 0){
			return errcode;
		}
		
		//check if the response is the right one
		if(recv_buf[1] != send_buf[1]+1){
			return ERR_PKG_UNPROCESSED;
		}

		// Otherwise the result is the big-endian status in reply bytes 2-3.
		return byteToInt(recv_buf[2])*256+byteToInt(recv_buf[3]);
		
	}

	//do_action with the exist socket
	int hsmSendRecv(Socket sock, byte[] inbuf, int inlen, byte[] outbuf, int outlen[]) {
		int errcode = sendRecvEx(sock,inbuf,inlen,outbuf,outlen);

		if(errcode != 0){
			String cmdname = Assist.fc2N(inbuf[1]);
			log("Error in "+cmdname+"(), errcode=0x"+Integer.toHexString(errcode));
		}
		return errcode;
	}
	//connect server & authenticate & do_action
	int sockProc(byte[] inbuf, int inlen, byte[] outbuf, int outlen[]){
		try{
			int errcode = ERR_TCP_CONNECT;
			int loopno = 0;
			int conn_err[] = new int[1];

			//start from the current hsm, kept below cm.hsm_count
			int curno = g_curno;
			// Clamped in case hsm_count shrank after a config reread.
			if(curno >= cm.hsm_count)
			{
					curno = 0;
			}
			
			// Each configured hsm is tried at most once per call.
			while(loopno < cm.hsm_count)
			{
					Socket sock = cm.getConnection(curno, 5000L, conn_err);
				
					if(sock == null)
					{
							if(cm.policy == 2)
							{
									cm.startChecker();
							}
							errcode = conn_err[0];

							String ip1 = "Connect "+cm.getPoolIP(curno)
											+" errcode=0x"+Integer.toHexString(errcode);
	
							curno = changeCurno(curno);
							loopno++;
					
							//If there are more hsm left, then form infor string
							if(loopno < cm.hsm_count)
							{
									ip1 += (". Switching to "+cm.getPoolIP(curno)); 
							}
		
							cm.log(ip1);
							continue;
					}
					
					// For CMD_VER_PWD nothing is sent: login already happens when a socket is
					// created, so the result comes from conn_err.
					if(inbuf[1] != CMD_VER_PWD)
					{
							errcode = sendRecvEx(sock,inbuf,inlen,outbuf,outlen);
					}else
					{
						errcode = conn_err[0];
					}
	
					// The socket is returned to its pool before the result is examined.
					cm.freeConnection(curno,sock);
			
					//under policy 2 make sure the next call
					//uses another hsm
					if(cm.policy == 2)
					{
							// Only the shared g_curno moves; the local curno still names the hsm
							// just used.
							changeCurno(curno);
					}
	
					if(errcode == 0)
					{
							return errcode;
					}
	
					String cmdname = Assist.fc2N(inbuf[1]);
					String ip = "Call "+cm.getPoolIP(curno)+" in "+cmdname+"()"+
									", errcode=0x"+Integer.toHexString(errcode);
	
					//when COMM error free this connection
					if(errcode == ERR_COMMUNICATION)
					{	
							// On a communication error, that pool's idle sockets are closed and
							// the pool is marked invalid.
							cm.releaseConnection(curno);
					}
					if(cm.policy == 2)
					{
							//start thread for loop checking invalid hsm
							cm.startChecker();
					}

					curno = changeCurno(curno);
					loopno++;
				
					//If there are more hsm left, then form infor string
					if(loopno < cm.hsm_count)
					{
							ip += (". Switching to "+cm.getPoolIP(curno));
					}
	
					cm.log(ip);
						
			}
			// After every hsm fails, the last hsm's error code is returned.
			return errcode; //return err code to application
		}catch(Exception e){
			if(debug > 0)
			{
				System.err.println(e);
				e.printStackTrace();
			}
			return ERR_COMMUNICATION;
		}	

	}

	/**
	 * A null sock uses the pooled path with failover; a given sock gets one exchange with no
	 * failover.
	 */
	public int hsmProc(Socket sock, byte[] inbuf, int inlen, byte[] outbuf, int outlen[]){

		int rv;
		
		if(sock == null){
			if(cm == null){
				cm = ConnectionManager.getInstance(confFile, logFile);
			}

			rv = sockProc(inbuf, inlen, outbuf, outlen);
		}else{
			rv = hsmSendRecv(sock,inbuf,inlen, outbuf,outlen);
		}

		return rv;
	}

	public void setAuth(byte auth_code[]){
		if(cm == null){
			cm = ConnectionManager.getInstance(confFile, logFile);
		}

		// Replaces the configured digest for every pool. auth_code must hold at least 20 bytes,
		// and a later readConfFile overwrites it.
		System.arraycopy(auth_code,0,cm.auth_code,0,20);
	}
}
