/*
 * Contract for deciding whether a host's public key is accepted for connecting.
 */
package com.meldavex.rx.xmanager.worker;

import com.meldavex.rx.messages.RXException;

import java.security.PublicKey;

public interface RXHostKeyVerifier
{
    boolean verifyHostKey(String host, PublicKey hostKey) throws RXException;
}
