package com.ge.dspmicro.httptunnel.common;

import java.net.Socket;
import java.util.UUID;

/**
 * This is the callback interface for the tunneling server. This callback is implemented to aid in 
 * socket tunneling
 */

public interface IHttpTunnelCallback {
    
    /**
     * This method handles the socket closing event from the device side
     * 
     * @param sessionUuid - session id
     * @param deviceId - The targetDevice
     */
    public void socketClosed(UUID sessionUuid, String deviceId);
    
    /**
     * This method adds a socket session.
     * 
     * @param socket - socket connection
     * @param tunnelingProtocol - Name of registered Tunnel Protocol.
     * @param deviceId             - The targetDevice
     * @return - sessionID of the socket session.
     */
    public UUID newServerSocketConnection(Socket socket, String tunnelingProtocol, String deviceId);


    /**
     * This method creates an tunnel exchange object and enqueues it in the tunnel queue. 
     * @param requestType - RequestType for socket connection.
     * @param sessionUuid - session id
     * @param reason - reason for socket communication.
     * @param tunnelingProtocol - Name of registered Tunnel Protocol.
     * @param deviceId             - The targetDevice
     */
    public void createExchange(RequestType requestType, UUID sessionUuid, String reason,
                               String tunnelingProtocol, String deviceId);
    
}
