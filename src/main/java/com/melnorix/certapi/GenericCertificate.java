/*
 * A plain holder for one certificate's details: subject, serial number, issuer subject and
 * validity start and end kept as strings, next to the X509Certificate itself. Every field is
 * public and also has a getter and setter, and nothing here fills the strings from cert, so
 * callers must keep the two views consistent themselves.
 */
package com.melnorix.certapi;

import java.security.cert.X509Certificate;

/**
 * 证书对象
 *
 */
public class GenericCertificate {
	public String subject;
	public String ser_number;
	public String issuer_subject;
	public String start_time;
	public String end_time;
	/**
	 * Independent of the string fields above; either side may be set or null without the other.
	 */
	public X509Certificate cert;
	
	public String getSubject() {
		return subject;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	public String getSer_number() {
		return ser_number;
	}
	public void setSer_number(String ser_number) {
		this.ser_number = ser_number;
	}
	public String getIssuer_subject() {
		return issuer_subject;
	}
	public void setIssuer_subject(String issuer_subject) {
		this.issuer_subject = issuer_subject;
	}
	public String getStart_time() {
		return start_time;
	}
	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}
	public String getEnd_time() {
		return end_time;
	}
	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}
	public X509Certificate getCert() {
		return cert;
	}
	public void setCert(X509Certificate cert) {
		this.cert = cert;
	}
}
