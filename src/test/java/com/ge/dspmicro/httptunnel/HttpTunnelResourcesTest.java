/*
 * Checks that lookups in the HttpTunnelResources singleton put their arguments into bundle text,
 * and fall back to the key itself when the bundle has no entry for it.
 */
package com.ge.dspmicro.httptunnel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Looking up the tunnel's messages in the HttpTunnelResources bundle.
 */
public class HttpTunnelResourcesTest {

    private final HttpTunnelResources resources = HttpTunnelResources.getInstance();

    @Test
    public void messagesComeFromTheBundle() {
        // The argument replaces the message's placeholder, so the result contains neither the key
        // nor a raw {0}.
        String reason = resources.getString("ServerSocketSession.new.connection", "18001");
        assertTrue(reason, reason.contains("18001"));
        assertFalse(reason, reason.contains("ServerSocketSession") || reason.contains("{0}"));

        assertNotEquals("SessionTimeoutManager.stop", resources.getString("SessionTimeoutManager.stop"));

        // An unknown key comes back unchanged, not as null.
        assertEquals("no.such.key", resources.getString("no.such.key"));
    }
}
