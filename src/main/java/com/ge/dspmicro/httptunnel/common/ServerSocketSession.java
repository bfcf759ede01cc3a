package com.ge.dspmicro.httptunnel.common;

import com.ge.dspmicro.httptunnel.HttpTunnelResources;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class listens for socket connections on a given local server socket and acts as a
 * tunnel end-point to exchange communication with a remote source.
 */
public class ServerSocketSession implements Runnable {

	private static Logger _logger = LoggerFactory.getLogger(ServerSocketSession.class);

    private static HttpTunnelResources _resources = HttpTunnelResources.getInstance();
	
	private boolean active;
	private int serverSocketPort;
	private ServerSocket serverSocket;
	private IHttpTunnelCallback callback;
	private String tunnelingProtocol;
    private String deviceId;

	public ServerSocketSession(ServerSocket serverSocket, String protocol, IHttpTunnelCallback callback, String deviceId) {
        this.serverSocket = serverSocket;
        // The port is read once so it can still be logged after the server socket is closed.
        this.serverSocketPort = this.serverSocket.getLocalPort();
		this.callback = callback;
		this.tunnelingProtocol = protocol;
		this.deviceId = deviceId;
		// Must be true before run starts, or the accept loop ends at once.
		this.active = true;
		if(_logger.isDebugEnabled()) {
            String dbgMsg = _resources.getString("ServerSocketSession.created", 
                    Integer.toString(serverSocketPort), tunnelingProtocol, this.deviceId); 
            _logger.debug(dbgMsg);
		}
	}

	/**
	 * This thread accepts multiple socket connections. It waits for a remote source
	 * to connect by a blocking accept call on serverSocket in acceptConnections.
	 * Once a socket connection is accepted through the server port, this thread
	 * invokes newServerSocketConnection method to create the socket session and
	 * passes the returned sessionUuid to the createExchange method.
	 */
	@Override
	public void run() {
        // closeServerSocket clears active and closes the socket, which makes the blocked accept
        // fail; the loop then sees active false and ends.
        while (active) {
		    Socket socket = acceptConnections();
            // Null means accept failed; the loop retries instead of ending the session.
            if(socket == null) {
                continue;
            }
            // The socket session is registered first, so its UUID exists before the INIT_SESSION
            // exchange is queued.
            UUID socketSessionUuid = callback.newServerSocketConnection(socket, tunnelingProtocol, deviceId);
            String reason = _resources.getString("ServerSocketSession.new.connection", Integer.toString(serverSocketPort));
            if(_logger.isDebugEnabled()) {
                String dbgMsg = _resources.getString("ServerSocketSession.response.to.user", deviceId, reason); 
                _logger.debug(dbgMsg);
            }
			callback.createExchange(RequestType.INIT_SESSION, socketSessionUuid, reason, tunnelingProtocol, deviceId);
		}
	}

	/**
	 * This method stops accepting connections and closes the server socket,
	 * logging an error if closing fails.
	 */
	public void closeServerSocket() {
		// Cleared before closing, so the accept failure the close causes is not logged as an
		// error.
		this.active = false;
		try {
			closeConnection(serverSocket);
		} catch (IOException e) {
			String errMsg = _resources.getString("ServerSocketSession.error.closing.port", Integer.toString(serverSocketPort)); 
			_logger.error(errMsg);
		}
	}

    protected void closeConnection(ServerSocket serverSocketParam) throws IOException {
        serverSocketParam.close();
    }

	/**
	 * This method listens for socket connection from remote source on serverSocket
	 * by blocking accept call. It returns a valid socket for a successful
	 * socket connection else, returns a null socket.
	 * 
	 * @return socket A valid socket instance
	 */
	public Socket acceptConnections() {
		Socket socket = null;
        try {
            socket = acceptConnection(serverSocket);
            if(_logger.isDebugEnabled()) {
                String dbgMsg = _resources.getString("ServerSocketSession.connection.from", socket.getRemoteSocketAddress()); 
                _logger.debug(dbgMsg);
            }
        } catch (IOException e) {
            if (active) {
                String errMsg = _resources.getString("ServerSocketSession.error.accepting.connection", Integer.toString(serverSocketPort)); 
                _logger.error(errMsg);
            }
        }
		return socket;
	}

    /**
     * Separate hook so subclasses can replace the blocking accept.
     */
    protected Socket acceptConnection(ServerSocket serverSocketParam) throws IOException {
        return serverSocketParam.accept();
    }

    public void setDeviceId(String deviceId){
        this.deviceId = deviceId;
    }
}
