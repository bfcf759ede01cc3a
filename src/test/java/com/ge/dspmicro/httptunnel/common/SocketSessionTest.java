/*
 * Each test connects a loopback client to a server socket, wraps the accepted end in a
 * SocketSession from RecordingTunnel, and runs the session on its own reader thread. The first
 * test sends bytes both ways and expects exactly one socketClosed callback once the client closes.
 * The second expects destroy to close the socket and end the reader with no callback at all.
 */
package com.ge.dspmicro.httptunnel.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Relaying the bytes of an accepted connection through a SocketSession, and its end.
 */
public class SocketSessionTest {

    private final RecordingTunnel tunnel = new RecordingTunnel();
    private final UUID sessionUuid = UUID.randomUUID();
    private ServerSocket serverSocket;
    private Socket peer;
    private SocketSession session;
    private Thread reader;

    @Before
    public void connect() throws Exception {
        serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        peer = new Socket(InetAddress.getLoopbackAddress(), serverSocket.getLocalPort());
        // The five second read timeout keeps a failed read from hanging the test.
        peer.setSoTimeout(5000);
        // A buffer size of 10 still carries each five-byte message in one piece.
        session = tunnel.getNewSocketSession(serverSocket.accept(), "proto", sessionUuid, "dev1", 10);
        reader = new Thread(session);
        reader.start();
    }

    @After
    public void close() throws Exception {
        peer.close();
        serverSocket.close();
        // destroy also runs after tests that already ended or destroyed the session, so a second
        // call must not fail.
        session.destroy();
    }

    @Test(timeout = 20000)
    public void relaysBothWaysAndReportsThePeersClose() throws Exception {
        peer.getOutputStream().write(bytes("hello"));
        // The reader thread has queued what it read, and getData hands it back as one array.
        assertArrayEquals(bytes("hello"), session.getData());

        session.writeOut(bytes("world"));
        byte[] received = new byte[5];
        new DataInputStream(peer.getInputStream()).readFully(received);
        assertArrayEquals(bytes("world"), received);

        // Closing the client gives the reader end of stream, which reports socketClosed once and
        // ends the thread.
        peer.close();
        assertEquals(Arrays.asList("socketClosed", sessionUuid, "dev1"), tunnel.nextCall());
        reader.join(5000);
        assertFalse(reader.isAlive());
        assertTrue(tunnel.calls.isEmpty());
    }

    @Test(timeout = 20000)
    public void destroyClosesTheSocketWithoutReportingIt() throws Exception {
        session.destroy();
        // A read of -1 is end of stream, so the session has closed its side.
        assertEquals(-1, peer.getInputStream().read());
        reader.join(5000);
        assertFalse(reader.isAlive());
        assertTrue(tunnel.calls.isEmpty());
    }

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.US_ASCII);
    }
}
