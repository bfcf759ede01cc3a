/*
 * Runs a SessionTimeoutManager against a callback backed by a map of last connection times, and
 * collects the timed-out device ids in a queue. The first test expects only a session that has
 * been idle past the limit to be reported, then stops the manager's thread while it waits between
 * checks. The second shows that a zero timeout reports nothing.
 */
package com.ge.dspmicro.httptunnel.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * Timing out dormant device sessions with a SessionTimeoutManager.
 */
public class SessionTimeoutManagerTest {

    private final Map<String, Date> lastConnectionTimes = new ConcurrentHashMap<>();
    private final BlockingQueue<String> timedOut = new LinkedBlockingQueue<>();

    private final ISessionTimeoutManagerCallback callback = new ISessionTimeoutManagerCallback() {
        @Override
        public void sessionTimeout(String deviceId) {
            timedOut.add(deviceId);
        }

        @Override
        public Date getSessionLastConnectionTime(String deviceId) {
            // A device with no entry gets null, and the no-time session shows that the manager
            // does not time it out.
            return lastConnectionTimes.get(deviceId);
        }
    };

    @Test(timeout = 20000)
    public void onlyADormantSessionTimesOutAndStopEndsTheThread() throws Exception {
        // 120000 ms is two minutes, which is past the timeout of 60 given below, while fresh has
        // just connected.
        Date dormant = new Date(System.currentTimeMillis() - 120000);
        lastConnectionTimes.put("dormant", dormant);
        lastConnectionTimes.put("removed", dormant);
        lastConnectionTimes.put("fresh", new Date());
        SessionTimeoutManager manager = new SessionTimeoutManager(callback, 60);
        for (String deviceId : new String[] {"dormant", "removed", "fresh", "no-time"}) {
            manager.addSession(deviceId);
        }
        // Removed before the thread starts, so despite its old time it must not be reported.
        manager.removeSession("removed");

        Thread thread = new Thread(manager);
        thread.start();
        assertEquals("dormant", timedOut.poll(5, TimeUnit.SECONDS));
        // wait until the first check is over and the thread sleeps until the next one
        long deadline = System.currentTimeMillis() + 5000;
        while (thread.getState() != Thread.State.TIMED_WAITING && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        // Stopping while the thread sleeps between checks shows that stop ends it within the five
        // second join, not after a full check period.
        assertEquals(Thread.State.TIMED_WAITING, thread.getState());
        manager.stopSessionTimeoutManager();
        thread.join(5000);
        assertFalse(thread.isAlive());
        // Neither a second report of dormant nor a report of any other session came before the
        // thread ended.
        assertTrue(timedOut.isEmpty());
    }

    @Test(timeout = 5000)
    public void aZeroTimeoutChecksNothing() {
        lastConnectionTimes.put("dormant", new Date(0));
        SessionTimeoutManager manager = new SessionTimeoutManager(callback, 0);
        manager.addSession("dormant");
        // run is called on the test thread; with a zero timeout it must return within the test's
        // five seconds and report nothing.
        manager.run();
        assertTrue(timedOut.isEmpty());
    }
}
