package com.ge.dspmicro.httptunnel.common;

import java.util.Date;

/**
 * Session timeout manager callback interface to aid the session timeout manager class to 
 * manage timeout of the sessions. 
 *
 */
public interface ISessionTimeoutManagerCallback {
    
    /**
     * This method is invoked when session timeout
     * manager timesout on socket session. 
     * 
     * @param deviceId - target device
     */
    public void sessionTimeout(String deviceId);
    
    /**
     * This method is invoked to get the last 
     * connection time of the session.
     * 
     * @param deviceId - target device
     * @return - the last connection time of socket session 
     *           associated with targetDevice
     */
    public Date getSessionLastConnectionTime(String deviceId);
}
