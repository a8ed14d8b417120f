package com.meldavex.rx.service.authentication;

import com.meldavex.rx.nio.channel.NioAddress;
import com.meldavex.rx.rmi2.ServiceAddress;

import java.io.Serializable;

/**
 * An address of a running RX service.
 * The convenience methods in here are a delegator to {@link ServiceAddress}.
 * This abstraction allows you to create your own Address methods.
 */
public interface Address extends Serializable {
    /**
     * Address is Serializable, so implementations must keep all their fields serializable.
     */
    ServiceAddress getServiceAddress();
    String getHost();
    int getPort();
    int getServiceId();
    NioAddress getTransportAddress();

    // Replaces the host by its canonical host name; the address itself is returned if the host cannot be resolved.
    Address getCanonicalAddress();

    /** Includes any parameters in the address */
    String getFullAddress();
    /**
     * Shorter form of getFullAddress, used in user-facing errors such as NoCredentialsError.
     */
    String getAbbreviatedAddress();
}
