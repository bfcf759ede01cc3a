import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import com.ge.dspmicro.httptunnel.common.AbstractHttpTunnel;
import com.ge.dspmicro.httptunnel.common.RequestType;
import com.ge.dspmicro.httptunnel.common.SocketSession;
import com.ge.dspmicro.httptunnel.common.TunnelExchange;

/**
 * An example of the library in use: it does the part of the tunnel server, so that each
 * connection accepted on a local port is tunnelled to a destination host and port.
 * The in-process tunnel queue, worked off by one thread, stands in for the HTTP tunnel
 * server that carries the exchanges to the far end.
 */
public class LocalTunnel extends AbstractHttpTunnel {

    private static final String PROTOCOL = "tcp";
    private static final int BUFFER_SIZE = 64;

    private final String destinationHost;
    private final int destinationPort;
    private final BlockingQueue<TunnelExchange> tunnelQueue = new LinkedBlockingQueue<>();
    private final Map<UUID, SocketSession> sessions = new ConcurrentHashMap<>();
    /** The session at each end of a relayed pair, by the session at its other end */
    private final Map<UUID, UUID> peers = new ConcurrentHashMap<>();
    private final Map<UUID, Thread> relays = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        int listenPort, destinationPort;
        // A missing argument throws ArrayIndexOutOfBoundsException and a non-numeric one
        // NumberFormatException, so catching RuntimeException covers both.
        try {
            listenPort = Integer.parseInt(args[0]);
            destinationPort = Integer.parseInt(args[2]);
        } catch (RuntimeException e) {
            System.err.println("usage: LocalTunnel <listenPort> <destinationHost> <destinationPort>");
            System.exit(1);
            // Needed even after System.exit, since the compiler cannot tell that exit never
            // returns and would see listenPort as unassigned below.
            return;
        }
        LocalTunnel tunnel = new LocalTunnel(args[1], destinationPort);
        ServerSocket serverSocket = tunnel.openServerSocket(listenPort);
        // Registered under PROTOCOL so that removeServerSocketSession at shutdown finds it and
        // closes the listening port.
        tunnel.serverSocketSessions.put(PROTOCOL,
                tunnel.startServerSocketSession(serverSocket, PROTOCOL, args[1] + ":" + destinationPort));
        Thread worker = new Thread(tunnel::work);
        // The worker blocks in take() forever, so as a daemon it never keeps the JVM running.
        worker.setDaemon(true);
        worker.start();
        System.out.println("Tunnel from port " + listenPort + " to " + args[1] + ":" + destinationPort
                + ", Enter stops it");

        // Returns on the first byte or at end of input, so closing standard input also stops the
        // tunnel.
        System.in.read();
        tunnel.removeServerSocketSession(tunnel.serverSocketSessions, PROTOCOL);
        // destroy closes each socket without reporting it, so shutdown queues no CLOSE_SESSION
        // exchanges.
        tunnel.sessions.values().forEach(SocketSession::destroy);
        System.exit(0);
    }

    public LocalTunnel(String destinationHost, int destinationPort) {
        this.destinationHost = destinationHost;
        this.destinationPort = destinationPort;
    }

    /**
     * Takes the exchanges off the tunnel queue, as the far end of the tunnel would.
     */
    private void work() {
        try {
            while (true) {
                TunnelExchange exchange = tunnelQueue.take();
                UUID sessionUuid = exchange.getSessionUuid();
                if (exchange.getRequestType() == RequestType.INIT_SESSION) {
                    System.out.println(exchange.getReason());
                    SocketSession session = sessions.get(sessionUuid);
                    // openPort returns null and logs the reason when it cannot connect, so a null
                    // socket means either the accepted session is gone or the destination is
                    // unreachable; both drop the accepted session.
                    Socket socket = session == null ? null : openPort(destinationHost, destinationPort);
                    if (socket == null) {
                        destroy(sessionUuid);
                        continue;
                    }
                    UUID destinationUuid = start(socket, destinationHost + ":" + destinationPort);
                    // Both directions are mapped before the relays start, because a relay stops at
                    // its first empty poll once its UUID is absent from peers.
                    peers.put(sessionUuid, destinationUuid);
                    peers.put(destinationUuid, sessionUuid);
                    relay(sessionUuid, destinationUuid);
                    relay(destinationUuid, sessionUuid);
                } else if (exchange.getRequestType() == RequestType.CLOSE_SESSION) {
                    // A second CLOSE_SESSION for the same pair finds no peer, and its destroy of
                    // an already removed session does nothing.
                    UUID peerUuid = peers.remove(sessionUuid);
                    if (peerUuid != null) {
                        // what the closed end has read reaches the other end before it is closed
                        peers.remove(peerUuid);
                        // The closed end's relay is joined before the peer is destroyed; with
                        // peers cleared, it ends after its first empty poll.
                        relays.remove(sessionUuid).join();
                        destroy(peerUuid);
                        relays.remove(peerUuid).join();
                    }
                    destroy(sessionUuid);
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Writes what the one session reads to the other, until the pair is closed and nothing is left.
     */
    private void relay(UUID fromUuid, UUID toUuid) {
        SocketSession from = sessions.get(fromUuid);
        SocketSession to = sessions.get(toUuid);
        Thread relay = new Thread(() -> {
            byte[] data;
            // An empty poll yields null, so the loop spins on while the pair is open and, once it
            // is closed, drains what is queued until a poll comes back empty.
            while ((data = from.getData()) != null || peers.containsKey(fromUuid)) {
                if (data != null) {
                    to.writeOut(data);
                }
            }
        });
        // Registered on the work thread before any later exchange is taken, so CLOSE_SESSION
        // always finds a relay to join.
        relays.put(fromUuid, relay);
        relay.start();
    }

    private UUID start(Socket socket, String deviceId) {
        // Each destination connection gets a fresh random UUID, distinct from that of the accepted
        // session.
        SocketSession session = getNewSocketSession(socket, PROTOCOL, UUID.randomUUID(), deviceId, BUFFER_SIZE);
        sessions.put(session.getSocketSessionUuid(), session);
        // The session reads its socket on its own thread and queues the data for getData.
        new Thread(session).start();
        return session.getSocketSessionUuid();
    }

    private void destroy(UUID sessionUuid) {
        SocketSession session = sessions.remove(sessionUuid);
        if (session != null) {
            session.destroy();
        }
    }

    /**
     * Gives sessions whose getData waits a tenth of a second, so that a relay ends soon after its pair.
     */
    @Override
    public SocketSession getNewSocketSession(Socket socket, String tunnelingProtocol, UUID sessionUuid,
            String deviceId, int bufferSize) {
        return new SocketSession(socket, tunnelingProtocol, sessionUuid, this, deviceId, bufferSize) {
            @Override
            protected byte[] getNextItem(LinkedBlockingQueue<byte[]> queue) throws InterruptedException {
                // poll returns null after 100 ms with nothing queued, which is what lets getData
                // return null.
                return queue.poll(100, TimeUnit.MILLISECONDS);
            }
        };
    }

    @Override
    public UUID newServerSocketConnection(Socket socket, String tunnelingProtocol, String deviceId) {
        // The library then queues INIT_SESSION under the UUID returned here.
        return start(socket, deviceId);
    }

    @Override
    public void createExchange(RequestType requestType, UUID sessionUuid, String reason,
                               String tunnelingProtocol, String deviceId) {
        // deviceId is not carried in the exchange.
        tunnelQueue.add(new TunnelExchange(requestType, sessionUuid, reason, tunnelingProtocol));
    }

    @Override
    public void socketClosed(UUID sessionUuid, String deviceId) {
        // Reported when a session's socket is closed from outside; the worker then tears down the
        // pair.
        createExchange(RequestType.CLOSE_SESSION, sessionUuid, null, PROTOCOL, deviceId);
    }

    @Override
    public void logSocketUnknownHostException(String host) {
        // The destination port is added here because only the host is passed in.
        System.err.println("Unknown destination host " + host + ":" + destinationPort);
    }

    @Override
    public void logSocketIOException(int socketPort, String host) {
        System.err.println("Cannot connect to the destination " + host + ":" + socketPort);
    }
}
