/*
 * Lists the kinds of tunnel exchange request, each with a label that toString returns, and looks
 * one up from text ignoring case.
 */
package com.ge.dspmicro.httptunnel.common;

/**
 * Enum which defines request connection types for socket connection requests 
 * during tunnel exchange.
 */
public enum RequestType {

	INIT_SESSION("Init_Session"),
	CLOSE_SESSION("Close_Session"),
	DEVICE_SEND_DATA("Device_Send_Data"),
	DEVICE_RECEIVE_DATA("Device_Receive_Data"),
	SERVER_CONFIG_INIT("Server_Config_Init"),
	SERVER_CONFIG_CLOSE("Server_Config_Close"),
	CREATE_DEVICE_SESSION("Create_Device_Session"),
	DESTROY_DEVICE_SESSION("Destroy_Device_Session"),
	DEVICE_LISTEN("Device_Listen");
	
	private String connectionRequestType;
	
	RequestType (String connectionRequestType){
		this.connectionRequestType=connectionRequestType;
	}
	
	public static RequestType getConnectionRequest (String connectionRequestType){
		if (connectionRequestType != null
				&& !connectionRequestType.trim().isEmpty()) {
			String trimConnectionRequestType = connectionRequestType.trim();
			for (RequestType requestType: RequestType.values()) {
				// Input is trimmed and compared to the constant name, not the label, so "
				// init_session " gives INIT_SESSION; blank, null or unknown input gives null.
				if (trimConnectionRequestType.equalsIgnoreCase(requestType.name())) {
					return requestType;
				}
			}
			return null;
		}
		return null;
	}

	@Override
	public String toString() {
		// Each label differs from its name only in case, so getConnectionRequest also accepts the
		// labels.
		return connectionRequestType;
	}
}
