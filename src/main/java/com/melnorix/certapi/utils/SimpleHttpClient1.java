/*
 * Sends the same kind of hand-built POST over a socket, but reads the response byte by byte
 * straight from the socket stream. SendHttpRequest first calls readLine with a negative length to
 * consume the status line. It then calls readLine with zero for each header line until a bare CRLF
 * line, and finally with the parsed Content-Length to read the body. readLine gathers bytes in a
 * list under a size cap for each mode and decodes them with the default charset.
 */
package com.melnorix.certapi.utils;

import com.melnorix.certapi.exception.CSSException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class SimpleHttpClient1 {

	public static String SendHttpRequest(Socket soc, String body)
			throws CSSException {
		String returnBody = "";
		InputStream is = null;
		try {
			OutputStreamWriter osw = new OutputStreamWriter(
					soc.getOutputStream());

			StringBuffer sb = new StringBuffer();
			sb.append("" + "" + "");
			sb.append("" + ""
					+ soc.getInetAddress().getHostAddress() + ""
					+ soc.getPort() + "\r\n");
			sb.append("" + "" + "");
			sb.append("" + ""
					+ body.length() + "\r\n");
			sb.append("\r\n");
			sb.append(body);
			sb.append("\r\n");

			osw.write(sb.toString());
			osw.flush();

			is = soc.getInputStream();
			String line = null;

			int contentLength = 0;
			// The status line is read and discarded.
			line = readLine(is, -1);
			while (true) {
				line = readLine(is, 0);
				if (line.startsWith("")) {
					contentLength = Integer.parseInt(line.split("")[1]
							.trim());
				}
				// Each header line keeps its CRLF, so only the blank separator line equals "\r\n"
				// exactly.
				if (line.equals("\r\n"))
					break;
			}
			// If contentLength is still 0, this call runs in header-line mode and reads up to the
			// next newline instead.
			returnBody = readLine(is, contentLength);
		} catch (UnknownHostException e) {
			throw new CSSException(
					"",
					"", e);
		} catch (IOException e) {
			throw new CSSException("",
					"", e);
		} catch (CSSException e) {
			throw e;
		} catch (Exception e) {
			throw new CSSException("","", e);
		}
		return returnBody;
	}

	// length > 0: read that many bytes; length == 0: read a header line; length < 0: read the status line
	private static String readLine(InputStream is, int length)
			throws CSSException {
		String result = null;
		try {
			List<Byte> lineByteList = new ArrayList<>();

			int total = 0;
			byte readByte;
			if (length > 0) {
				do {
					// Each cap is checked before the next byte is added, so the list can hold one
					// byte more than the cap before the following check throws CSSException.
					if (lineByteList.size() > 52428800) {
						throw new CSSException("", "",
								"");
					}
					// At end of stream read() returns -1, and the cast stores it as byte -1 like
					// any data byte.
					readByte = (byte) is.read();
					lineByteList.add(Byte.valueOf(readByte));
				} while (++total < length);
			} else if (length == 0) {
				do {
					if (lineByteList.size() > 8192) {
						throw new CSSException("", "",
								"");
					}
					readByte = (byte) is.read();
					lineByteList.add(Byte.valueOf(readByte));
				} while (readByte != '\n');
			} else {
				do {
					if (lineByteList.size() > 256) {
						throw new CSSException("", "",
								"");
					}
					readByte = (byte) is.read();
					lineByteList.add(Byte.valueOf(readByte));
				} while (readByte != '\n');
			}
			byte[] tmpByteArr = new byte[lineByteList.size()];
			for (int i = 0; i < lineByteList.size(); i++) {
				tmpByteArr[i] = ((Byte) lineByteList.get(i)).byteValue();
			}
			lineByteList.clear();
			// The bytes are decoded with the platform default charset.
			result = new String(tmpByteArr);
		} catch (IOException e) {
			throw new CSSException(
					"",
					"", e);
		}
		return result;
	}
}
