/*
 * Remote contract through which a user creates a client starter for an X video screen index or
 * looks one up by UUID.
 */
package com.meldavex.rx.service.node.xconnector;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.rx.rmi2.TearOff;
import com.meldavex.rx.service.node.xconnector.client.ClientStarterConfig;
import com.meldavex.rx.service.node.xconnector.client.ClientStarterForUser;

import java.util.UUID;

public interface ClientConnectorForUser extends TearOff {
    ClientStarterForUser create(ClientStarterConfig config, int xVideoScreenIndex) throws InvocationException, RXException;

    /**
     * Both operations can fail with invocation or RX errors.
     */
    ClientStarterForUser get(UUID clientStarterId) throws InvocationException, RXException;
}
