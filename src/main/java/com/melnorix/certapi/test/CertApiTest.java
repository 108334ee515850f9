/*
 * Signs the configured plain data over a direct socket and prints the signature in Base64; init
 * must run first to read the config, load the data and certificate id and open the socket.
 */
package com.melnorix.certapi.test;

import com.melnorix.certapi.utils.PropertyU;
import com.melnorix.certapi.utils.PropertyUtils;
import com.quameto.ctid.security.jit.api.CertApi;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;

import org.bouncycastle.util.encoders.Base64;

/**
 * 签名测试，读取与BusinessTest相同的配置文件（系统属性businessTest.config，默认为当前目录下的businessTest.properties）
 */
public class CertApiTest
{
    private final CertApi client = new CertApi();

    private Socket socket;

    private byte[] plainData;

    private String certId;

    public void init()
    {
        // Any failure here is only printed, and fields not reached stay null.
        try
        {
            PropertyU conf = PropertyUtils.mappingToObject(
                    System.getProperty("businessTest.config", "businessTest.properties"), PropertyU.class);
            plainData = Files.readAllBytes(new File(conf.getPlainDataPath()).toPath());
            certId = conf.getCertId();
            // Logs in with an empty password string.
            socket = client.initSignServere(conf.getServerIp(), conf.getServerPort(), "");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void testRawSignBytes()
    {
        try
        {
            // Runs on the socket from init; Base64 is used only for printing.
            byte[] sign = client.rawSignBytes(socket, plainData, certId);
            System.out.println("rawSignBytes: " + new String(Base64.encode(sign)));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
