package com.meldavex.rx.session;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.session.factory.ClientConnectorFactory;

/**
 * Provides access to locating displays.
 *
 * @see RXConnector
 */
public interface ClientConnectorLocator {
    /**
     * Finds the best client connector location for the given server location.
     *
     * @param serverLocation host or IP address of the location or IP range to be used.
     * @return a factory for the best location found.
     */
    ClientConnectorFactory getBestLocation(String serverLocation) throws RXException;
}
