package com.meldavex.rx.service.node.xconnector.client.exec.ssh;

import com.meldavex.rx.messages.RXException;

import java.util.List;

/**
 * A source for key pairs to be used for authentication.
 */
public interface KeyPairSource {
    /**
     * Gets the key pairs from this source.
     *
     * @return The list of keys pairs retrieved from this source.
     * @throws RXException If there is an error with this source
     */
    List<KeyPair> getKeyPairs() throws RXException;

    /**
     * Closes any resources associated with the key pair source.
     */
    void close();
}
