/*
 * Checks that RequestType and SocketType parse text regardless of case and surrounding spaces,
 * return null for null, blank or unknown text, and print their names in their own mixed case.
 */
package com.ge.dspmicro.httptunnel.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * Parsing the request and socket types from their text.
 */
public class TypeParsingTest {

    @Test
    public void requestTypeIgnoresCaseAndSpaces() {
        assertEquals(RequestType.INIT_SESSION, RequestType.getConnectionRequest("  init_SESSION "));
        assertEquals(RequestType.DEVICE_LISTEN, RequestType.getConnectionRequest("Device_Listen"));
        // Init Session fails because a space inside the name is not taken as the underscore.
        for (String text : new String[] {null, "", "   ", "Init Session"}) {
            assertNull(RequestType.getConnectionRequest(text));
        }
        // toString gives the mixed-case display name, not the constant's upper-case name.
        assertEquals("Init_Session", RequestType.INIT_SESSION.toString());
    }

    @Test
    public void socketTypeIgnoresCaseAndSpaces() {
        assertEquals(SocketType.Server, SocketType.getSocketType(" sERVER "));
        assertEquals(SocketType.Client, SocketType.getSocketType("client"));
        for (String text : new String[] {null, "", "   ", "Peer"}) {
            assertNull(SocketType.getSocketType(text));
        }
        assertEquals("Server", SocketType.Server.toString());
    }
}
