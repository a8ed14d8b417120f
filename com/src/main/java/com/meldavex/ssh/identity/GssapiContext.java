/*
 * Interface for a GSSAPI security context: token exchange, MIC computation and disposal.
 */
package com.meldavex.ssh.identity;

public interface GssapiContext {
    boolean isEstablished();

    byte[] init(byte[] token) throws GssapiException;

    byte[] getMIC(byte[] token) throws GssapiException;

    void dispose();
}
