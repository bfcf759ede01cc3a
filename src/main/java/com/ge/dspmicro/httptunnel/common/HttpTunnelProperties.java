/*
 * Holds the shared constants for the HTTP tunnel: field names, a queue timeout, a URI scheme and
 * paths, the local host name and versioned endpoint paths. AbstractHttpTunnel and SocketSession
 * read some of them directly.
 */
package com.ge.dspmicro.httptunnel.common;

/**
 * The <code>HttpTunnelProperties</code> class is storage for Constants used by HTTP Tunnel.
 */
public class HttpTunnelProperties {

	public static final String CLIENT_ID = "ClientID";
	public static final String SESSION_ID = "SessionID";
	public static final String DEVICE_NAME = "DeviceName";
	public static final String DEVICE_ID = "DeviceId";
	public static final String REQUEST_TYPE = "ConnectionRequest";
	public static final String REQUEST_REASON = "RequestReason";
	public static final String SERVER_RESPONSE = "ServerResponse";
	/**
	 * SocketSession.getNextItem uses this value as its poll timeout in seconds, so getData waits
	 * up to 60 seconds for queued data before returning null.
	 */
	public static final int BLOCKING_QUEUE_TIMEOUT = 60;
	public static final String URI_SCHEME_HTTPS = "https"; 
	public static final String URI_PATH_SEND = "/send"; 
	public static final String URI_PATH_RECEIVE = "/receive"; 
	public static final String URI_PATH_LISTEN = "/listen"; 
	/**
	 * AbstractHttpTunnel.openPort(int) uses this as the destination host when only a port is
	 * given.
	 */
	public static final String LOCALHOST = "localhost"; 
	public static final String TUNNELING_PROTOCOL = "TunnelingProtocol"; 
	
	/**
	 * Each endpoint below is built by prefixing this segment, for example START_SESSION becomes
	 * "/v1/startSession", so changing it moves all of them.
	 */
	public static final String V1 = "/v1";
	public static final String NEW_DEVICE_SESSION = V1 + "/newDeviceSession";
	public static final String END_DEVICE_SESSION = V1 + "/endDeviceSession";
	public static final String REGISTER_PROTOCOL = V1 + "/registerProtocol";
	public static final String UNREGISTER_PROTOCOL = V1 + "/unregisterProtocol";
	public static final String START_SESSION = V1 + "/startSession";
	public static final String END_SESSION = V1 + "/endSession";
	public static final String REQUEST_LISTEN = V1 + "/requestListen";
	public static final String SEND = V1 + "/send";
	public static final String PULL = V1 + "/pull";



}
