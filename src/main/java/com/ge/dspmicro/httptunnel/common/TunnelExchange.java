package com.ge.dspmicro.httptunnel.common;

import java.util.UUID;

/**
 * This class is responsible for creating tunnel exchange events specific 
 * to corresponding socket sessions. 
 *
 */
public class TunnelExchange {

	private RequestType requestType;
	private UUID sessionUuid;
	private String reason;
	private String tunnelingProtocol;

	/**
	 * Creates an exchange instance with the specified requestType, sessionUuid,
	 * reason and tunnelingProtocol which are content specific to a 
	 * particular socket session.
	 * 
	 * @param requestType   - Current Request Type
	 * @param sessionUuid     - socket session UUID
	 * @param reason        - Reason for the socket connection
	 * @param tunnelingProtocol  - Name of registered Tunnel Protocol
	 */
	public TunnelExchange(RequestType requestType, UUID sessionUuid, String reason,
			String tunnelingProtocol) {
		// Values are stored as given without checks, so any may be null. With no setters, an
		// exchange never changes once built.
		this.requestType = requestType;
		this.sessionUuid = sessionUuid;
		this.reason = reason;
		this.tunnelingProtocol = tunnelingProtocol;
	}

	/**
	 * This method gets Request Type for socket connection
	 * 
	 * @return requestType
	 */
	public RequestType getRequestType() {
		return requestType;
	}
	
	/**
	 * This method gets socket session UUID
	 * 
	 * @return socketSessionUuid UUID
	 */
	public UUID getSessionUuid() {
		return sessionUuid;
	}

	/**
	 * This method gets reason for socket connection
	 * 
	 * @return reason
	 */
	public String getReason() {
		return reason;
	}
	
	/**
	 * This method gets tunnelingProtocol 
	 * 
	 * @return tunnelingProtocol
	 */
	public String getTunnelingProtocol() {
		return tunnelingProtocol;
	}

}
