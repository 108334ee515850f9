/*
 * Sends one HTTP POST over an already connected socket and returns the response body as text.
 * SendHttpRequest builds the request line and headers by hand, writes them and the body through a
 * writer on the socket's output stream, then passes the input stream to readLine. readLine reads
 * header lines up to the blank line, takes Content-Length from them, then reads characters until
 * that many encoded bytes have arrived. The socket is not closed here.
 */
package com.melnorix.certapi.utils;

import com.melnorix.certapi.exception.CSSException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.net.UnknownHostException;

public class SimpleHttpClient {
	
	/**
	 * 此方法用于发送HTTP请求.
	 * 
	 * @param soc
	 * @param body
	 * @return String
	 * @throws CSSException
	 */
	public static String SendHttpRequest(Socket soc, String body)
			throws CSSException {
		String returnBody = "";
		InputStream is = null;
		try {
			OutputStreamWriter osw = new OutputStreamWriter(
					soc.getOutputStream());

			StringBuffer sb = new StringBuffer();
			sb.append("POST /signserver/service/xml HTTP/1.1" + "\r\n");
			sb.append("Host: " + soc.getInetAddress().getHostAddress() + ":"
					+ soc.getPort() + "\r\n");
			sb.append("Connection: Keep-Alive" + "\r\n");
			// The body is measured in bytes of the platform default charset, which is the same
			// charset the OutputStreamWriter encodes with.
			sb.append("Content-Length: " + body.getBytes().length + "\r\n");
			sb.append("\r\n");
			sb.append(body);
			sb.append("\r\n");

			osw.write(sb.toString());
			// The writer buffers, so without this flush the request may not reach the server
			// before the read below blocks.
			osw.flush();

			is = soc.getInputStream();
			
			// values[0] holds the header lines, values[1] the response body
			String[] values = readLine(is,-1);
			
			returnBody=values[1];
		} catch (UnknownHostException e) {
			throw new CSSException("",
					"", e);
		} catch (IOException e) {
			throw new CSSException("",
					"", e);
		}catch (CSSException e) {
			// Rethrown unchanged so the generic Exception handler below does not wrap it a second
			// time.
			throw e;
		} catch (Exception e) {
			throw new CSSException("","", e);
		}
		return returnBody;
	}

	/**
	 * The length argument is never read. Returns header lines joined without separators in slot 0
	 * and the body in slot 1.
	 */
	private static String[] readLine(InputStream is, int length)
			throws CSSException {
		
		
		String[] result = new String[2];
		
		
		StringBuffer sbBuffer = new StringBuffer();
		
		StringBuffer sbBuffer1 = new StringBuffer();
		
		
		BufferedReader b = new BufferedReader(new InputStreamReader(is));		
		char[] arr = null;
		try 
		{
			int total = 0;
			
			// Starts at 1, so a response with no Content-Length header still enters the body loop
			// and reads one chunk.
			long contentLength = 1;
			
			boolean header = true;
			
	            while (true)
	            {
	            	if (header) {
	            		String value=b.readLine();
	            		
	            		// an empty line ends the header section
	            		if(value.equals("")){
	            			header=false;
	            		}
	            		
	            		if(header){
		            		// Case-insensitive prefix match. The text after the first colon is
		            		// parsed, so "content-length: 512" gives 512, and a non-numeric value
		            		// throws NumberFormatException.
		            		if(value.regionMatches(true, 0, "Content-Length", 0, 14)){
		            			
		            			contentLength = Integer.parseInt(value
								.split(":")[1].trim());
		            		}
		            		
		            		sbBuffer.append(value);
	            		}
	            		
	            	} else {
	            		arr = new char[1024];
	            		int read;
	            		// read the body up to its Content-Length, counted in bytes
	            		while (total < contentLength) {

							read = b.read(arr, 0, arr.length);

							String part = new String(arr, 0, read);
							sbBuffer1.append(part);
							// Counts the chunk's bytes after re-encoding it in the default
							// charset, so a character that encodes to 3 bytes adds 3 and the total
							// compares in the same unit as Content-Length.
							total += part.getBytes().length;

						}
	
	            		break;
	                }
	                
	            }
	        }
		 catch (IOException e) {
			e.printStackTrace();
			throw new CSSException(
					"",
					"", e);
		} 
		 finally{
		try {
			b = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		}
		
		result[0]=sbBuffer.toString();
		
		result[1]=sbBuffer1.toString();
		
		return result;
	}

}
