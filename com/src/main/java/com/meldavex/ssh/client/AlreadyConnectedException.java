package com.meldavex.ssh.client;

/**
 * Thrown if the session is already connected.
 */
public class AlreadyConnectedException extends IllegalStateException {
}
