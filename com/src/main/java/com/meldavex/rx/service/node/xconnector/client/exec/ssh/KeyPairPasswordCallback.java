package com.meldavex.rx.service.node.xconnector.client.exec.ssh;

import com.meldavex.rx.messages.RXException;

import org.jetbrains.annotations.Nullable;

/**
 * A callback that can be used to obtain the password for a {@link KeyPair}.
 */
public interface KeyPairPasswordCallback {
    /**
     * Gets the password for key pair. May prompt the user for the password or the password may already be known by the
     * callback.
     *
     * @param name The name of the key pair
     * @return The password. {@code null} if the password is not available.
     * @throws RXException If there is an error getting the password.
     */
    @Nullable char[] getPassword(String name) throws RXException;
}
