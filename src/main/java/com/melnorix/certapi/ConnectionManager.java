package com.melnorix.certapi;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * Create connection pools and manage them
 * An unique instance can be shared by different threads to get connections
 */
public class ConnectionManager {
	/**
	 * Shared by every HsmClient and thread; the first getInstance call fixes the configuration and
	 * log file used.
	 */
	private static ConnectionManager instance;
	/**
	 * Counts getInstance calls; release() closes the pools only when this drops back to zero, so
	 * each getInstance needs one matching release().
	 */
	public  static int clients;

	int debug = 0;

	public PrintWriter	log; //log file handler

	private Vector		pools; //connection pool vector

	static Thread chkthr = new Thread(); //thread for checking hsm status

	static final int MAX_HSM_NUM = 6;

	/** errcode define*/
    //errcode to app when ip in ini file is valid but hsm is not
    static final int ERR_NOT_VALID       = 0x20; 
    static final int ERR_COMMUNICATION   = 0x3C;
    static final int ERR_TCP_CONNECT     = 0x41; //connect failed

    //function & command
    static final byte FUNC_CNAPS_CERT    = (byte)0xC1;	//HSM CERTAPI
    static final byte CMD_VER_PWD        = (byte)0x00;


	public int       hsm_count; //number of hsm with a configured ipaddr

	public int       hsm_port;
	public int       policy;
	public int       conn_timeout;
	public int       conn_type;
	/**
	 * Holds the 20-byte SHA-1 digest of the configured password, sent by loginHsm on every new
	 * socket.
	 */
	public byte[] auth_code = new byte[20];



	/**
	 * Returns the instance of connection manager
	 * using the given configuration and the given log file
	 *
	 * @param fconf  The conguration file
	 * @param flog   The log file
	 * @return The instance of connection manager
	 */
        public synchronized static ConnectionManager getInstance(String fconf, String flog) {
		if (instance == null) {
			// Later calls get this same instance and their fconf and flog arguments are ignored.
			instance = new ConnectionManager(fconf, flog);
		}   
		clients++;

		return instance;
	}

	/**
	 * Returns the instance of connection manager using default
	 * configuration and log file 
	 *
	 * @return The instance of connection manager
	 */
        public synchronized static ConnectionManager getInstance() {
		return getInstance(null, null);
	}

	/**
	 * Create a ConnectionManager instance
	 *
	 * @param fconf  The configuration file
	 * @param flog   The log file
	 */	
	private ConnectionManager(String fconf, String flog)
	{
		pools   = new Vector(MAX_HSM_NUM);

		init(fconf,flog);

	}

	/**
	 * Puts a hsm connection previously obtained from getConnection()
	 * back into the available pool and make the connection avaible
	 * for future use
	 *
	 * @param hsmindex    hsm index
	 * @param socket  The connection
	 */
	public void freeConnection(int hsmindex, Socket socket)
	{
		// hsmindex is a position in pools, not the N of an hsmN entry. An index at or beyond
		// pools.size() makes get throw rather than return null.
		ConnectionPool pool = (ConnectionPool) pools.get(hsmindex);
		
		if (pool != null) {
			pool.freeConnection(socket);
		}
	}

	/**
	 * Closes a connection obtained from the hsmindex pool
	 *
	 * @param hsmindex    hsm index
	 * @param socket  To be closed
	 */
	public void closeConnection(int hsmindex, Socket socket)
	{
		ConnectionPool pool = (ConnectionPool) pools.get(hsmindex);

		if (pool != null) {
			pool.closeConnection(socket);
		}
	}

	/**
	 * Function to get a connection from the hsmth pool
	 *
	 * @param hsmindex       hsm index
	 * @param timeout  to getPoolConnection(), get free connecion
	 * @param errcode  return value
	 * @return a free connection or null
	 */                   
	public Socket getConnection(int hsmindex, long timeout, int[] errcode)
	{
		ConnectionPool pool = (ConnectionPool) pools.get(hsmindex);
		
		if (pool != null) {
			return (pool.getConnection(timeout,errcode));
		}
		
		return (null);
	}

	/**
	 * Function to get the hsm's ipaddress
	 *
	 * @param hsmindex       to which hsm
	 * @return ipaddress
	 */
	public String getPoolIP(int hsmindex)
	{
		ConnectionPool pool = (ConnectionPool) pools.get(hsmindex);
		
		if (pool != null) {
			return (pool.ipaddr);
		}

		return (null);
	}

	public int getPoolCheckdOut(int hsmindex)
	{
		ConnectionPool pool = (ConnectionPool) pools.get(hsmindex);
		
		if (pool != null) {
			return pool.checkedOut;
		}

		return -1;
	}

	/**
	 * Function to release one connection pool connected to one hsm
	 *
	 * @param hsmindex    hsm index
	 */
	public void releaseConnection(int hsmindex)
	{
		ConnectionPool pool = (ConnectionPool) pools.get(hsmindex);
		
		if (pool != null) 
		{
			pool.release();
		}
	}

	/**
	 * Function to release all connecitions 
	 */
	public synchronized void release()
	{	
		if(--clients != 0)
		{
			return;
		}
		
		Enumeration allPools = pools.elements();
		
		while (allPools.hasMoreElements()) 
		{
			ConnectionPool pool = (ConnectionPool) allPools.nextElement();
			pool.release();
		}
	}

	/**
	 * Function to set log file 
	 *
	 * @param flog  log file
	 */
	public int setLogFile(String flog){
		String logfile = flog;
		if(flog == null)
		{
			if(System.getProperty("file.separator").equals("\\")){
				logfile = "C:\\SJL10\\certAPI.log";
			}else{
				logfile = "/SJL10/certAPI.log";
			}
			
		}

		try{
				// Append mode with auto-flush, so each log line reaches the file at once.
				log = new PrintWriter(new FileWriter(logfile, true), true);
		}catch(IOException ioe){
			System.err.println("can't open log file: "+logfile);
			// The stderr fallback has no auto-flush.
			log = new PrintWriter(System.err);
			return CertApi.ERR_PARA;
		}
		return 0;
	}
    
	/**
	 * Function to read ipaddr from config file and save        
	 *
	 * @param fconf  configuration file
	 * @return
	 */
	public int readConfFile(String fconf)
	{
		int i;
		int maxConn = 128;
		String filestr = "";
		Properties property = new Properties();

		try{

			if(fconf == null)
			{
				//first -> <working directory>/certAPI.ini
			    String separator = System.getProperty("file.separator");
			    String filepath = System.getProperty("user.dir")+separator;
			    // Lookup order is the working directory's certAPI.ini, then the fixed SJL10 path.
			    filestr = filepath+"certAPI.ini";
			    
			    File infile = new File(filestr);
			    
			    if(!infile.exists())
			    {
					if(separator.equals("\\"))
					{
						filestr = "C:\\SJL10\\certAPI.ini";
					}else
					{
						filestr="/SJL10/certAPI.ini";
					}	    	
			    }
			}else
			{
				filestr = fconf;
			}
	
			try (FileInputStream in = new FileInputStream(filestr)) {
				property.load(in);
			}
		}catch(Exception e)
		{
			if(debug > 0)
			{
				e.printStackTrace();
			}
			System.err.println("can't read HSM config file:"+filestr);
			return -16;
		}

		// Absent keys take these defaults. A non-numeric value throws NumberFormatException, which
		// is not caught here.
		hsm_count = Integer.valueOf(property.getProperty("hsm_count", "1")).intValue();
		hsm_port= Integer.valueOf(property.getProperty("port", "9878")).intValue();
		conn_timeout = Integer.valueOf(property.getProperty("conn_timeout", "5000")).intValue();
		policy = Integer.valueOf(property.getProperty("policy", "1")).intValue();	
		conn_type = Integer.valueOf(property.getProperty("conn_type", "1")).intValue();
		String spass = property.getProperty("password", "");
		
		try
		{
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			md.update(spass.getBytes(),0,spass.length());
			byte[] tempbuf = md.digest();
			System.arraycopy(tempbuf,0,auth_code,0,20);
		}catch(Exception e)
		{
			e.printStackTrace();
			return -1;
		}

		// each pool's maximum socket count: 128, or 1024 when conn_type is 2
		if(conn_type == 2)
		{
			maxConn = 1024;
		}

		// Entries without an ipaddr are skipped and pool positions close up. For example,
		// hsm_count=3 with hsm2.ipaddr missing gives 2 pools, with hsm3 at position 1.
		int nvhsm = hsm_count;
		for(i = 0; i < hsm_count; i++)
		{
			String sipaddr = property.getProperty("hsm"+(i+1)+".ipaddr");
			if(sipaddr == null)
			{
				nvhsm--;
				continue;
			}
			
			ConnectionPool pool = new ConnectionPool(i, sipaddr, maxConn);
			pools.add(pool);
		}

		hsm_count = nvhsm;
		//if hsm_count < 1, then it must have some error
		if(hsm_count < 1)
		{
			log("no available ipaddr in ini file:"+filestr);
			return -16;
		}
		if(hsm_count == 1)
		{
			policy = 1; //a single hsm always uses policy 1
		}

		return 0;
	}

	private int init(String fconf, String flog)
	{
		int ret = setLogFile(flog); //open file
		// Only the config result is returned; the setLogFile result is overwritten.
		ret = readConfFile(fconf); //read config file

		return ret;
	}

	/**
	 * Function to write logfile 
	 *
	 * @param str  string to write
	 */
	public void log(String str)
	{
		Date now = new Date();
		String date = DateFormat.getDateTimeInstance().format(now);
		log.println(date+": "+str);
	}

	/**
	 * Function to open one thread for checking invalid hsm 
	 */
	public synchronized void startChecker()
	{
		//if there is no checking thread running, create one
		if(!chkthr.isAlive())
		{
			chkthr = new Thread(checkThread());
			chkthr.start();
		}
	}

	//thread body, for reloading hsm connect
	private synchronized Runnable checkThread()
	{
		return new Runnable()
		{
			int index, nok = 0;
			ConnectionPool pool;
			int ret;
			
			public void run()
			{
				// Polls every 2 s and exits once one full pass finds every pool valid.
				while(nok < hsm_count)
				{
					try
					{
						Thread.sleep(2000);
					}catch(Exception ignored)
					{}

					nok = 0; index = 0;
					while(index < hsm_count)
					{
						pool = (ConnectionPool) pools.get(index);
						
						if(pool == null)
						{
							index++; continue;
						}
						
						// Valid pools are only counted. An invalid one gets a test socket and
						// login; the socket is closed either way and only the valid flag changes.
						if(pool.valid)
						{
							nok++; index++;
							continue;
						}
						
						try
						{
							Socket socket = new Socket(pool.ipaddr, hsm_port);
							if(socket != null)
							{
								// Linger 0 makes close reset the connection instead of leaving it
								// in TIME_WAIT.
								socket.setSoLinger(true, 0);
								// a device that never answers the login times out like a pooled socket
								socket.setSoTimeout(conn_timeout);
								ret = pool.loginHsm(socket);
								if(ret != 0)
								{
									socket.close();
								}else
								{
									nok++;
									socket.close();
									pool.valid = true;
								}
							}
							
						}catch(Exception ex)
						{}
						index++;
					}
				}
			}
		};
	}


	/**
	 * This inner class represents a connection pool
	 */
	class ConnectionPool
	{
		private int           index;    //index of hsm pool
		public  int           checkedOut;
		private Vector        freeConnections = new Vector();
		private int           maxConn;
		private boolean       valid;
		private String   ipaddr;        //IP address of HSM

		public ConnectionPool(int i, String addr, int max)
		{
			index = i;
			ipaddr = addr;

			// A non-positive limit is raised to 1.
			if( max <= 0 ) max = 1;
			maxConn = max;
			// A new pool is marked valid before any contact with the hsm.
			valid = true; //initialized as valid
		}

		//private: only use within this class
		private synchronized void freePoolConnection(Socket socket)
		{
			freeConnections.addElement(socket);
			
			notifyAll(); //tell other thread to go
		}
		//public: closed return NULL to caller
		public void freeConnection(Socket socket)
		{
			if(socket == null){
				return;
			}

			// With conn_type 2, sockets are never pooled. Each one is closed on return, and
			// checkedOut drops only if close succeeds.
			if(ConnectionManager.this.conn_type == 2){
					try{
						socket.close();
						checkedOut--;
					}catch(Exception e){
   						if(debug > 0){
			       			System.err.println(e);
							e.printStackTrace();
						}
					}
				return;
			}

			// Otherwise the socket goes back to the free list and waiting getPoolConnection
			// callers wake.
			freePoolConnection(socket);
		}

		public synchronized void closeConnection(Socket socket)
		{
			if(socket == null){
				return;
			}
		
			try
			{
				socket.close();
				checkedOut--;
			}catch(Exception ignored)
			{}
			
		}

		private synchronized Socket getConnection(int errcode[])
		{
			Socket socket = null;
			if(freeConnections.size() > 0)
			{
				// Idle sockets are reused oldest first, without a new login.
				socket = (Socket) freeConnections.firstElement();
				freeConnections.removeElementAt(0);
			}else {
				// Freeing or reusing a socket does not change checkedOut, so it counts open sockets
				// this pool created rather than sockets in use.
				if(checkedOut < maxConn){
					socket = newAuthConnection(errcode);
					if(socket == null){
						// A failed connect or login marks the pool invalid, so getPoolConnection
						// returns at once and policy 2 callers fail fast.
						valid = false;
					}else
					{
						checkedOut++;
					}
				}
			}

			return socket;
		}

		public synchronized Socket getPoolConnection(long timeout,int errcode[])
		{
			Socket socket;

			// timeout applies to each wait, not to the whole call. A wakeup that finds no free
			// socket retries with a fresh clock.
			while((socket = getConnection(errcode)) == null)
			{ 
				//get connection: if error, return null
				if(valid == false)
				{
					return null;
				}
				long startTime = System.currentTimeMillis();
				try
				{
					//wait releases the lock until notified or timed out
					wait(timeout); 
				}catch(Exception e){
				   if(debug > 0){
					   System.err.println(e);
					   e.printStackTrace();
				   }
				}

				//if timeout and not free pool connection 
				//then return null
				if(System.currentTimeMillis()-startTime >= timeout )
				{
					return null;
				}
				//else while() continue loop
			}
			return socket;
		}

		public Socket getConnection(long timeout, int errcode[])
		{
			Socket socket;
			//If HSM is invalid and policy is 2, make it return quickly
			//else it will waite for getConnection()'s return 
			if(valid == false && ConnectionManager.this.policy == 2)
			{
				errcode[0] = ConnectionManager.ERR_NOT_VALID;
				return null;
			}
			
			if(ConnectionManager.this.conn_type == 2)
			{
				// conn_type 2 opens and authenticates a fresh socket on every call, bypassing the
				// free list and maxConn.
				socket = newAuthConnection(errcode);

				if(socket != null)
				{
					checkedOut++; valid = true;
				}else{
					valid = false;
				}
			}else
			{
				socket = getPoolConnection(timeout,errcode);
			}
		
			return(socket);
		}

		public synchronized void release()
		{
			Enumeration allConnections = freeConnections.elements();
		
			while (allConnections.hasMoreElements()) 
			{
				Socket socket = (Socket)allConnections.nextElement();
				try
				{
					socket.close();
				}catch(Exception e)
				{
					log("can't close pool"+index+"'s connection");
					
					if(debug > 0)
					{
						e.printStackTrace();
					}
				}
			}

			freeConnections.removeAllElements();
			// Only idle sockets are closed; checked-out ones stay open. Under policy 1 the next
			// getConnection still tries a new socket.
			checkedOut = 0; valid = false;
		}

		private Socket newConnection() 
		{
			Socket socket = null;
			try
			{
				InetSocketAddress clntAddr = new InetSocketAddress(ipaddr,hsm_port);
				socket = new Socket();
				socket.connect(clntAddr,conn_timeout);
				// conn_timeout, in ms, bounds both the connect and each later read.
				socket.setSoTimeout(conn_timeout);
				socket.setSoLinger(true, 0);

			}catch(Exception ex)
			{
				log("can't connect to ipaddr "+ipaddr+", port "+hsm_port);
				
				socket = null;
			}

			return socket;
		}

		int sendRecv(Socket s, byte[] send_buf, int len, byte[] recv_buf, int recvlen[])
		{
			try
			{
				byte[] send = new byte[len+64];
				byte[] tmp = new byte[16];

				OutputStream out = s.getOutputStream();	
				InputStream in = s.getInputStream();
				for(int i = 0; i < 8; i++)
				{
					// Each frame is a 2-byte big-endian length, 8 tag bytes '1'..'8', then the
					// payload. For example, len 24 gives length 32, bytes 0x00 0x20, and 34 bytes
					// written.
					send[2+i] = (byte)('1' + i);  //tag
				}
				System.arraycopy(send_buf, 0, send, 10, len);
				len += 8; //include tag length
				send[0] = (byte)(len/256);	//len
				send[1] = (byte)(len%256);
				out.write(send,0,len+2);
				int rdcnt = 0;
				// the 10-byte header may arrive in several reads
				while(rdcnt >= 0 && rdcnt < 10)
				{
					int cnt = in.read(tmp,rdcnt,10-rdcnt);
					rdcnt = cnt < 0 ? cnt : rdcnt+cnt;
				}
				if(rdcnt < 0)
				{
					return ERR_COMMUNICATION;
				}
				// The reply length also counts the tag. For example, header 0x00 0x14 gives 20-8 =
				// 12 payload bytes.
				int outlen = byteToInt(tmp[0])*256+byteToInt(tmp[1])-8;
				if(outlen > recv_buf.length)
				{
					return ERR_COMMUNICATION;
				}
				for(recvlen[0] = 0, rdcnt=outlen; recvlen[0] < rdcnt; ) 
				{
					// Keeps reading the remaining bytes at the current offset until the whole
					// payload has arrived.
					int cnt = in.read(recv_buf,recvlen[0],outlen);
					if(cnt <= 0)
					{
						return ERR_COMMUNICATION;
					}
					recvlen[0] += cnt;
					outlen -= cnt;
				}
			}catch(Exception ex)
			{		
				return ERR_COMMUNICATION;
			}
			
			
			return 0;
		}

		int byteToInt(byte b){
				int ret=0;
				if(b < 0)
				{
					// Unsigned value of the byte. For example, (byte)0xC1 is -63, giving 193.
					ret = 256 + b;
				}else
					{
						ret = b;
					}
				return ret;
		}

		private int loginHsm(Socket s)
		{
			byte[] sb,rb;

			sb = new byte[24];
			// The reply payload must fit these 16 bytes, or sendRecv returns ERR_COMMUNICATION.
			rb = new byte[16];
			int[] rl = new int[1];
			//authenticate the remote server
			sb[0] = FUNC_CNAPS_CERT;
			sb[1] = CMD_VER_PWD;//VERIFY_PASSWORD

			//IN password
			sb[2] = 0;
			sb[3] = (byte)20; //pass len = 20
			System.arraycopy(auth_code,0,sb,4,20);

			int ret = sendRecv(s,sb,24,rb,rl);

			if(ret != 0)
			{
				return ret;
			}

			// The status is reply bytes 2-3, big-endian; 0 means the password was accepted.
			return byteToInt(rb[2])*256+byteToInt(rb[3]);
		}

		//build a tcp connection, the authenticate with the remote server
		private Socket newAuthConnection(int errcode[])
		{
			Socket sock = newConnection();
			if(sock == null)
			{
				errcode[0] = ConnectionManager.ERR_TCP_CONNECT;

				return null;
			}
			
			// A non-zero login status closes the socket and is passed back through errcode.
			errcode[0] = loginHsm(sock);

			if(errcode[0] != 0)
			{
				try
				{
					sock.close();
				}catch(Exception ignored)
				{}
				return null;
			}
			return sock;
		}

	}

}
