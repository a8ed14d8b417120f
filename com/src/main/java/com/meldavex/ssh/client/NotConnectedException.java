package com.meldavex.ssh.client;

/**
 * Thrown if the session is not connected.
 */
public class NotConnectedException extends IllegalStateException {
}
