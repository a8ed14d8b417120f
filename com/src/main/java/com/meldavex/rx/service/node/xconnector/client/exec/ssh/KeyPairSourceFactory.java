package com.meldavex.rx.service.node.xconnector.client.exec.ssh;

import com.meldavex.rx.identifiable.definition.UserKeySourceElement;
import com.meldavex.rx.messages.RXException;

import org.jetbrains.annotations.NotNull;

/**
 * Interface to create the appropriate {@link KeyPairSource} based on the type of
 * {@link UserKeySourceElement user key source} that is passed in.
 */
public interface KeyPairSourceFactory {
    /**
     * Creates a new {@link KeyPairSource} based on the type of {@link UserKeySourceElement} that is passed in.
     *
     * @param sourceElement The parameters to use in connecting to the key pair source.
     * @return The {@link KeyPairSource} for the given {@link UserKeySourceElement}.
     * @throws RXException If there is an error creating the key pair source.
     */
    @NotNull KeyPairSource createKeyPairSource(UserKeySourceElement sourceElement) throws RXException;
}
