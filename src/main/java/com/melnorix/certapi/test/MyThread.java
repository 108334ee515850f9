/*
 * Runs testRawSignBytes forever on one CertApiTest, shared by all instances and initialized once
 * when the class loads.
 */
package com.melnorix.certapi.test;

/**
 * 循环执行签名测试的线程
 */
public class MyThread extends Thread {
	
	public static CertApiTest cert = null;
	
	static{
		cert = new CertApiTest();
		cert.init();
	}
	
	
	
    /** {@inheritDoc} */
    @Override
    public void run()
    {
        while (true)
        {
            cert.testRawSignBytes();
        }
    }

}
