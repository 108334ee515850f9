/*
 * Load-test worker that repeats one BusinessTest.client operation, picked by type, on the socket
 * it was given until count calls have returned normally. Each call is timed and its milliseconds
 * are stored in the shared BusinessTest.map, keyed by thread id and remaining count.
 * ComputeUtils.compute later sums those timings into the run's statistics.
 */
package com.melnorix.certapi.test;

import java.net.Socket;

/**
 * 压力测试
 */
public class TestThread extends Thread
{

    /**
     * Calls still to make; it must start at zero or above, since a negative value moves away from
     * zero and the loop never ends. Zero skips the loop straight to compute.
     */
    public int count = 0;

    private final String type;

    private final Socket socket;

    public TestThread(int count, String _type, Socket _socket)
    {
        this.count = count;
        this.type = _type;
        this.socket = _socket;
    }

    /** {@inheritDoc} */
    @Override
    public void run()
    {
        // Only a call that returns normally decrements count; an exception skips the decrement,
        // so that call is retried.
        while (count != 0)
        {
            try
            {

                long begin = System.currentTimeMillis();

                // A type matching no branch makes no call, yet is still timed and counted, so the
                // thread finishes after count near-zero timings.
                if (type.equals("p1Sign"))
                {
                    BusinessTest.client.rawSignBytes(socket, BusinessTest.plainData, BusinessTest.certId);
                }
                else if (type.equals("p1Verify"))
                {
                    BusinessTest.client.rawVerifyBytes(socket,
                            BusinessTest.plainData,
                            BusinessTest.p1SignResult,
                            BusinessTest.certId);
                }
                else if (type.equals("p7Sign"))
                {
                    BusinessTest.client.detachedSignBytes(socket, BusinessTest.plainData, BusinessTest.certId);
                }
                else if (type.equals("p7Verify"))
                {
                    BusinessTest.client.detachedVerifyBytes(socket, BusinessTest.plainData,
                            BusinessTest.detachSignResult);
                }
                else if (type.equals("encEnvelope"))
                {
                    BusinessTest.client.encryptEnvelopeBytes(socket, BusinessTest.certId, BusinessTest.plainData);
                }
                else if (type.equals("decEnvelope"))
                {
                    BusinessTest.client.decryptEnvelopeBytes(socket, BusinessTest.encryptEnvelopeResult);
                }

                long end = System.currentTimeMillis() - begin;
                // Key example: thread id 12 with count 3 gives "12T3"; count drops after each
                // success, so one thread never repeats a key.
                BusinessTest.map.put(Thread.currentThread().getId() + "T" + count, end);
                count--;

            }
            catch (Exception e)
            {

            }
        }
        // After the loop count is 0, so every thread calls compute, which prints only when the
        // map holds every timing.
        if (count == 0)
        {
            ComputeUtils.compute();
        }
    }
}
