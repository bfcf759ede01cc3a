/*
 * Drives AbstractHttpTunnel through RecordingTunnel, which queues each callback as a list of its
 * name and arguments, so the tests check the callbacks in the order they came. One test connects
 * two loopback clients to a listening session and expects, for each connection, a
 * newServerSocketConnection call and then an INIT_SESSION exchange under the UUID that call
 * returned. Another removes a server socket session by its protocol key and expects the port to
 * stop accepting. The third shows openPort returning a connected socket, or null with a log
 * callback that says why.
 */
package com.ge.dspmicro.httptunnel.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.Test;

/**
 * Listening, stopping and outbound connections, as a caller of AbstractHttpTunnel uses them.
 */
public class AbstractHttpTunnelTest {

    /**
     * JUnit makes a new instance for each test method, so calls recorded in one test never reach
     * another.
     */
    private final RecordingTunnel tunnel = new RecordingTunnel();

    @Test(timeout = 20000)
    public void listeningHandsEachConnectionToTheCallerAsANewSession() throws Exception {
        // Port 0 lets the system pick a free port, which is read back on the next line.
        ServerSocket serverSocket = tunnel.openServerSocket(0);
        int port = serverSocket.getLocalPort();
        ServerSocketSession session = tunnel.startServerSocketSession(serverSocket, "proto", "dev1");
        try (Socket first = new Socket(InetAddress.getLoopbackAddress(), port);
             Socket second = new Socket(InetAddress.getLoopbackAddress(), port)) {
            // Connections are checked in the order the clients were opened, since nextSession
            // matches each accepted socket to its client by port.
            UUID firstUuid = nextSession(first, port);
            UUID secondUuid = nextSession(second, port);
            assertNotEquals(firstUuid, secondUuid);
        } finally {
            session.closeServerSocket();
        }
    }

    /**
     * Checks the callbacks of the next accepted connection: newServerSocketConnection gets the
     * client's connection, then createExchange opens the session under the UUID it returned.
     */
    private UUID nextSession(Socket client, int port) throws Exception {
        List<Object> connection = tunnel.nextCall();
        assertEquals("newServerSocketConnection", connection.get(0));
        // The accepted end's remote port is the client's local port, which ties this callback to
        // that client; the try closes the accepted socket afterwards.
        try (Socket accepted = (Socket) connection.get(1)) {
            assertEquals(client.getLocalPort(), accepted.getPort());
        }
        assertEquals(Arrays.asList("proto", "dev1"), connection.subList(2, 4));
        // This is the UUID that RecordingTunnel made and returned, and the INIT_SESSION exchange
        // must carry the same one.
        UUID sessionUuid = (UUID) connection.get(4);

        List<Object> exchange = tunnel.nextCall();
        assertEquals(Arrays.asList("createExchange", RequestType.INIT_SESSION, sessionUuid),
                exchange.subList(0, 3));
        // Only the reason's mention of the listening port is checked, since its wording comes from
        // the message bundle.
        assertTrue((String) exchange.get(3), ((String) exchange.get(3)).contains(Integer.toString(port)));
        assertEquals(Arrays.asList("proto", "dev1"), exchange.subList(4, 6));
        return sessionUuid;
    }

    @Test(timeout = 20000)
    public void removingAServerSocketSessionClosesItsPort() throws Exception {
        ServerSocket serverSocket = tunnel.openServerSocket(0);
        int port = serverSocket.getLocalPort();
        tunnel.serverSocketSessions.put("proto", tunnel.startServerSocketSession(serverSocket, "proto", "dev1"));

        // Removing a key that is not in the map leaves the existing entry and its socket open.
        tunnel.removeServerSocketSession(tunnel.serverSocketSessions, "other");
        assertTrue(tunnel.serverSocketSessions.containsKey("proto"));
        assertFalse(serverSocket.isClosed());

        tunnel.removeServerSocketSession(tunnel.serverSocketSessions, "proto");
        assertTrue(tunnel.serverSocketSessions.isEmpty());
        assertTrue(serverSocket.isClosed());
        // the accepting thread may still take a connection in the moment after the close
        for (int tries = 0; tries < 20; tries++) {
            // Each try opens a client and closes it after the pause; a refused connection ends the
            // test, and twenty tries of 100 ms give the port about two seconds to close.
            try (Socket client = new Socket(InetAddress.getLoopbackAddress(), port)) {
                Thread.sleep(100);
            } catch (ConnectException refused) {
                return;
            }
        }
        fail("port " + port + " still accepts connections");
    }

    @Test(timeout = 20000)
    public void openPortConnectsOrReportsWhyNot() throws Exception {
        int closedPort;
        // The listener is bound to localhost so that openPort("localhost", port) reaches it, and
        // closing it at the end of the block frees the port for the failure case below.
        try (ServerSocket listener = new ServerSocket(0, 50, InetAddress.getByName("localhost"))) {
            int port = listener.getLocalPort();
            try (Socket socket = tunnel.openPort("localhost", port)) {
                assertTrue(socket.isConnected());
                assertEquals(port, socket.getPort());
            }
            // The overload that takes only a port reaches the same listener, as its remote port
            // shows.
            try (Socket socket = tunnel.openPort(port)) {
                assertTrue(socket.isConnected());
                assertEquals(port, socket.getPort());
            }
            closedPort = port;
        }
        // Successful connections make no callbacks.
        assertTrue(tunnel.calls.isEmpty());

        // Nothing listens on the freed port any more, so openPort returns null and reports the
        // port and host through logSocketIOException.
        assertNull(tunnel.openPort("localhost", closedPort));
        assertEquals(Arrays.asList("logSocketIOException", closedPort, "localhost"), tunnel.nextCall());

        // Names under the .invalid domain never resolve, so the unknown-host path is taken and
        // only the host is reported.
        assertNull(tunnel.openPort("no-such-host.invalid", closedPort));
        assertEquals(Arrays.asList("logSocketUnknownHostException", "no-such-host.invalid"), tunnel.nextCall());
    }
}
