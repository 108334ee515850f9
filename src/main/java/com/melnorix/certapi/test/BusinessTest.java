/*
 * Runs a load test: reads a properties file named by the first argument, loads the plain data and,
 * by mode, a saved signature or envelope, then opens one socket per thread to the sign server. It
 * splits the call count across TestThread workers, starts them together and waits for each before
 * closing its socket. The inputs, timings map and start time are public static fields, all set
 * before any thread starts.
 */
package com.melnorix.certapi.test;

import com.melnorix.certapi.utils.PropertyU;
import com.melnorix.certapi.utils.PropertyUtils;
import com.quameto.ctid.security.jit.api.CertApi;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 压力测试入口：java com.melnorix.certapi.test.BusinessTest 配置文件
 */
public class BusinessTest
{
    /** 每笔调用的耗时，键为线程号加剩余笔数 */
    public static Map<String, Long> map = new ConcurrentHashMap<String, Long>();

    public static int amontCount;

    public static long begin;

    public static CertApi client;

    public static String certId;

    public static byte[] plainData;

    public static byte[] p1SignResult;

    public static byte[] detachSignResult;

    public static byte[] encryptEnvelopeResult;

    public static void main(String[] args) throws Exception
    {
        // args[0] must be given; without it the array access throws before anything runs.
        PropertyU conf = PropertyUtils.mappingToObject(args[0], PropertyU.class);
        String mode = conf.getModeType();
        plainData = read(conf.getPlainDataPath());
        // Only p1Verify, p7Verify and decEnvelope load a second file; any other mode leaves those
        // three fields null.
        if ("p1Verify".equals(mode))
        {
            p1SignResult = read(conf.getP1SignResultPath());
        }
        else if ("p7Verify".equals(mode))
        {
            detachSignResult = read(conf.getSignResultPath());
        }
        else if ("decEnvelope".equals(mode))
        {
            encryptEnvelopeResult = read(conf.getEnvelopeDataFilePath());
        }
        certId = conf.getCertId();
        amontCount = conf.getAmontCount();
        // Drops timings left from an earlier run in the same JVM.
        map.clear();
        client = new CertApi();

        int threadCount = conf.getThreadCount();
        Socket[] sockets = new Socket[threadCount];
        TestThread[] threads = new TestThread[threadCount];
        for (int i = 0; i < threadCount; i++)
        {
            // One socket per thread, each logged in with an empty password string.
            sockets[i] = client.initSignServere(conf.getServerIp(), conf.getServerPort(), "");
            // the first amontCount % threadCount threads make one call more
            int count = amontCount / threadCount + (i < amontCount % threadCount ? 1 : 0);
            // For amontCount 10 over threadCount 3 this gives counts 4, 3 and 3.
            threads[i] = new TestThread(count, mode, sockets[i]);
        }
        // Timing starts after every socket is open, so connection setup is not counted.
        begin = System.currentTimeMillis();
        for (TestThread thread : threads)
        {
            thread.start();
        }
        // Each socket is closed only after its own thread has joined.
        for (int i = 0; i < threadCount; i++)
        {
            threads[i].join();
            sockets[i].close();
        }
    }

    /**
     * Reads the whole file into memory at once.
     */
    private static byte[] read(String path) throws IOException
    {
        return Files.readAllBytes(new File(path).toPath());
    }
}
