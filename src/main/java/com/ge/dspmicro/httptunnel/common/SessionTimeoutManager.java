package com.ge.dspmicro.httptunnel.common;

import com.ge.dspmicro.httptunnel.HttpTunnelResources;

import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Session Timout Manager manages timeout on dormant socket sessions registered with it.
 * A Session is removed from the timeout manager when it is removed or when it times out. 
 */
public class SessionTimeoutManager implements Runnable {

	private static Logger _logger = LoggerFactory.getLogger(SessionTimeoutManager.class);

    private static HttpTunnelResources _resources = HttpTunnelResources.getInstance();
	
	/**
	 * Both intervals are in milliseconds, as Object.wait expects.
	 */
	private static final int THREAD_SLEEP_INTERVAL = 90000; // 90 seconds between checks
	private static final int MIN_THREAD_SLEEP_INTERVAL = 30000; //30 seconds minimum sleep time
	
	private Set<String> deviceIds = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
	private ISessionTimeoutManagerCallback callback;
	private long sessionTimeout;
	private boolean active;
	private Object lock = new Object();

	/**
	 * Creates an SessionTimeoutManager with a specified timout period and closes the dormant
	 * socket connection once the socket is timed out.
	 * 
	 * @param callback - close call back
	 * @param timeout - SESSION timeout in seconds
	 */
	public SessionTimeoutManager(ISessionTimeoutManagerCallback callback, long timeout) {
		// Stored in milliseconds, e.g. 300 seconds becomes 300000.
		this.sessionTimeout = timeout * 1000;
		this.callback = callback;
		this.active = true;
		if(_logger.isDebugEnabled()) {
            String dbgMsg = _resources.getString("SessionTimeoutManager.start", timeout); 
            _logger.debug(dbgMsg);
		}
	}

	/**
	 * This Method sets the timeout period for session registered with session manager.
	 *  
	 * @param timeout - SESSION timeout in seconds
	 */
	public void setSessionTimeout(long timeout) {
		this.sessionTimeout = timeout * 1000;
	}

	/**
	 * Stops the manager from checking for session time outs and unregister all the devices that
	 * are registered with session manager. 
	 */
	public void stopSessionTimeoutManager() {
		// active is cleared and the lock notified, so the run loop wakes from its wait and exits
		// instead of sleeping out the interval.
		this.deviceIds.clear();
		this.active = false;
		synchronized(lock) {
		      lock.notifyAll();
		}
		if(_logger.isDebugEnabled()) {
            String dbgMsg = _resources.getString("SessionTimeoutManager.stop"); 
		    _logger.debug(dbgMsg);
		}
	}

	/**
	 * Adds a session to timeout manager to keep track of timeout on the socket session.
	 * This session will be removed from the manager when the socket session is removed 
	 * or if the socket session is timed out. 
	 * 
	 * @param deviceId - the device id
	 */
	public void addSession(String deviceId) {
		this.deviceIds.add(deviceId);
		if(_logger.isDebugEnabled()) {
            String dbgMsg = _resources.getString("SessionTimeoutManager.add.session", deviceId); 
            _logger.debug(dbgMsg);
		}
	}
	
	/**
	 * Remove a session from the timeout manager. 	 
	 */
	public void removeSession(String deviceId) {
		this.deviceIds.remove(deviceId);
		if(_logger.isDebugEnabled()) {
            String dbgMsg = _resources.getString("SessionTimeoutManager.remove.session", deviceId); 
            _logger.debug(dbgMsg);
		}
	}

	/**
	 * This thread starts running and monitors all the socket session periodically at 
	 * an interval of about 90 seconds specified by {@value #THREAD_SLEEP_INTERVAL}. 
	 * It invokes sessionTimeout callback method on the socket session if the 
	 * socket session timeout is expired.  
	 */
	@Override
	public void run() {
		
		// A timeout of zero disables checking; this is tested once when the thread starts.
		if (sessionTimeout == 0) {
			return;
		}

		while (active) {
		
		
			Date startTime = new Date();
			
			Iterator<String> currentDeviceIds = deviceIds.iterator();
			while (currentDeviceIds.hasNext()) {
                String deviceId = currentDeviceIds.next();
                // Devices with no known last connection time are skipped and stay registered.
                Date sessionLastTimeCheck = callback.getSessionLastConnectionTime(deviceId);
				if(sessionLastTimeCheck == null) {
					continue;
				}
                // Expired once more than sessionTimeout ms have passed: with a last time of
                // 1000000 and a timeout of 300000, it expires on the first pass starting after
                // 1300000.
                if(sessionLastTimeCheck.getTime() + sessionTimeout < startTime.getTime()) {
                    if(_logger.isDebugEnabled()) {
                        String dbgMsg = _resources.getString("SessionTimeoutManager.session.session", deviceId); 
                        _logger.debug(dbgMsg);
                    }
                    callback.sessionTimeout(deviceId);
                    // Removed so the timeout fires once per registration; the concurrent backing
                    // set allows removal while iterating.
                    deviceIds.remove(deviceId);
                }
			}		

			
			Date endTime = new Date();
			long elapsedTime = endTime.getTime() - startTime.getTime();
			// Wait 90000 ms minus the scan time, but never less than 30000: a 5000 ms scan waits
			// 85000 ms, a 70000 ms scan waits 30000 ms.
			if (THREAD_SLEEP_INTERVAL - elapsedTime < MIN_THREAD_SLEEP_INTERVAL) {
				elapsedTime = THREAD_SLEEP_INTERVAL - MIN_THREAD_SLEEP_INTERVAL;
			}
	        try {
	            synchronized(lock) {
	                // stopSessionTimeoutManager notifies this lock to end the wait early; an
	                // interrupt is logged and the loop goes on while active.
	                lock.wait(THREAD_SLEEP_INTERVAL - elapsedTime); // wait until the next check
	            }
	        } catch (InterruptedException e) {
	        	 String warnMsg = _resources.getString("SessionTimeoutManager.interruption");
	        	 _logger.warn(warnMsg);	            
	        }
	    }
	}
}
