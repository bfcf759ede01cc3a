package com.ge.dspmicro.httptunnel.common;

import static org.junit.Assert.assertNotNull;

import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stands for the library's caller in the tests: a tunnel that records each callback,
 * its name first and then its arguments, in the order that they come.
 */
class RecordingTunnel extends AbstractHttpTunnel {

    /**
     * Unbounded queue; callbacks can come from the library's threads and are taken in arrival
     * order.
     */
    final BlockingQueue<List<Object>> calls = new LinkedBlockingQueue<>();

    /**
     * Returns the next recorded callback, waiting for it at most five seconds.
     * @return the callback's name followed by its arguments
     */
    List<Object> nextCall() throws InterruptedException {
        // poll returns null on timeout, so a missing callback fails the test instead of hanging
        // it.
        List<Object> call = calls.poll(5, TimeUnit.SECONDS);
        assertNotNull("no callback came", call);
        return call;
    }

    private void record(Object... call) {
        // Positional list: the name is at index 0 and the arguments follow in their parameter
        // order.
        calls.add(Arrays.asList(call));
    }

    @Override
    public void socketClosed(UUID sessionUuid, String deviceId) {
        record("socketClosed", sessionUuid, deviceId);
    }

    @Override
    public UUID newServerSocketConnection(Socket socket, String tunnelingProtocol, String deviceId) {
        // A fresh UUID per connection lets tests tell sessions apart and match the later
        // INIT_SESSION exchange.
        UUID sessionUuid = UUID.randomUUID();
        record("newServerSocketConnection", socket, tunnelingProtocol, deviceId, sessionUuid);
        return sessionUuid;
    }

    @Override
    public void createExchange(RequestType requestType, UUID sessionUuid, String reason,
                               String tunnelingProtocol, String deviceId) {
        record("createExchange", requestType, sessionUuid, reason, tunnelingProtocol, deviceId);
    }

    @Override
    public void logSocketUnknownHostException(String host) {
        record("logSocketUnknownHostException", host);
    }

    @Override
    public void logSocketIOException(int socketPort, String host) {
        record("logSocketIOException", socketPort, host);
    }
}
