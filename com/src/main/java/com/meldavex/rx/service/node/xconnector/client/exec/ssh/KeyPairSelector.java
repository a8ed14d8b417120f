package com.meldavex.rx.service.node.xconnector.client.exec.ssh;

import com.meldavex.rx.messages.RXException;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Chooses a {@link KeyPair} to use for SSH public key authentication from the available key pairs.
 */
public interface KeyPairSelector {
    /**
     * Selects a key pair from the available key pairs.
     *
     * @param user       The user to authenticate
     * @param host       The host to which the user is authenticating
     * @param available  The available key pairs for selection
     * @param attempted  The already attempted key pairs
     * @return The selected key pair. {@code null} if there are no more key pairs left to attempt authentication.
     * @throws RXException If there is an error selecting the key pair
     */
    @Nullable KeyPair select(String user,
            String host,
            List<KeyPair> available,
            List<KeyPair> attempted)
            throws RXException;
}
