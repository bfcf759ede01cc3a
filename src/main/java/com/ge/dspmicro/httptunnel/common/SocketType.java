package com.ge.dspmicro.httptunnel.common;

/**
 * Enum which defines the socket session connection type. It could be client syndrome
 * where device always acts as a client or Server syndrome where device always acts as
 * a server.
 */
public enum SocketType {
	Server("Server"),
	Client("Client");
	
	private String tunnelingInitiator;
	
	SocketType(String tunnelingInitiator) {
		this.tunnelingInitiator = tunnelingInitiator;
	}
	
	/**
	 * Matches the display value, ignoring case and surrounding spaces: "server " gives Server,
	 * while null, blank or any other text gives null.
	 */
	public static SocketType getSocketType(String tunnelingInitiatorStr) {
		if (tunnelingInitiatorStr != null
				&& !tunnelingInitiatorStr.trim().isEmpty()) {
			String trimTunnelingInitiator = tunnelingInitiatorStr.trim();
			for (SocketType initiator : SocketType.values()) {
				if (trimTunnelingInitiator.equalsIgnoreCase(initiator.toString())) {
					return initiator;
				}
			}
			return null;
		}
		
		return null;
	}

    /* (non-Javadoc)
     * @see java.lang.Enum#toString()
     */
    @Override
    public String toString() {
        return tunnelingInitiator;
    }

}
