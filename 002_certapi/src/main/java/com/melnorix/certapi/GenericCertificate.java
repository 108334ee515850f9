package com.melnorix.certapi;

import java.security.cert.X509Certificate;

/**
 * a generic certificate wrapper
 */
public class GenericCertificate {

    /**
     * subject of this cert
     */
    public String subject;
    /**
     * cert's serial number
     */
    public String ser_number;
    /**
     * issuer cert's subject
     */
    public String issuer_subject;
    /**
     * cert start time
     */
    public String start_time;
    /**
     * cert end time
     */
    public String end_time;
    /**
     * java cert object
     */
    public X509Certificate cert;
}
