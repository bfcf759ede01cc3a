package com.ge.dspmicro.httptunnel.common;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This is an abstract class for starting and removing server socket session. 
 * It listens for any connection on a specific socket and 
 * behaves as the tunnel endpoint forwarding all the communication to 
 * the other end via HTTP. If a server socket is removed,
 * the session is terminated  
 */
public abstract class AbstractHttpTunnel implements IHttpTunnelCallback {

    /**
     * Keyed by protocol name, the same key removeServerSocketSession removes by; the concurrent
     * map needs no external locking across threads.
     */
    protected Map<String, ServerSocketSession> serverSocketSessions = new ConcurrentHashMap<>();

    public void removeServerSocketSession(Map<String, ServerSocketSession> serverSocketSessionMap,
    		String protocolName) {
        // Removing before closing makes an unknown or already removed protocol a no-op and closes
        // each session at most once through this path.
        ServerSocketSession socketSession = serverSocketSessionMap.remove(protocolName);
        if (socketSession != null) {
            socketSession.closeServerSocket();
        }
    }
    
    public ServerSocketSession startServerSocketSession(ServerSocket serverSocket, String tunnelingProtocol, String deviceId) {
        ServerSocketSession ssSession = new ServerSocketSession(serverSocket, tunnelingProtocol, this, deviceId);
            
        // Each server socket gets its own thread because its accept loop blocks; the returned
        // session is what stops it.
        new Thread(ssSession).start();
        
        return ssSession;
    }
    
    protected ServerSocket openServerSocket(int tunnelingPort) throws IOException {
        // Backlog of 50 pending connections, bound to the loopback address from getByName(null),
        // so only local clients can connect.
        return new ServerSocket(tunnelingPort, 50, InetAddress.getByName(null));
    }
    
    public SocketSession getNewSocketSession(Socket socket, String tunnelingProtocol, UUID sessionUuid, String deviceId, int bufferSize) {
        return new SocketSession(socket, tunnelingProtocol, sessionUuid, this, deviceId, bufferSize);
    }
    
    
    /**
     * This instantiates a new Socket Instance that connects to "localhost".
     * 
     * @param socketPort - port passed for socket communication
     * 
     */
    public Socket openPort(int socketPort) {
        return openPort(HttpTunnelProperties.LOCALHOST, socketPort);
    }

    /**
     * This instantiates a new Socket Instance that connects to the destinationHost.
     * 
     * @param socketPort - port passed for socket communication
     * @param destinationHost - destination host passed for socket communication
     * 
     */
    public Socket openPort(String destinationHost, int socketPort) {
        // Stays null when the host cannot be resolved or the connection fails, so callers must
        // check for null.
        Socket socket = null;
        try {
            socket = openSocket(destinationHost, socketPort);
        } catch (UnknownHostException e) {
            logSocketUnknownHostException(destinationHost);
        } catch (IOException e) {
            logSocketIOException(socketPort, destinationHost);
        }

        return socket;
    }
    
    /**
     * Kept as a separate public method so subclasses can replace how the connection is made.
     */
    public Socket openSocket(String host, int socketPort) throws UnknownHostException, IOException {
        return new Socket(host, socketPort);
    }

    /*
     * The following are log methods
     */
    public abstract void logSocketUnknownHostException(String host);

    public abstract void logSocketIOException(int socketPort, String host);
}
