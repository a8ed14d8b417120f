/*
 * Exposes a ClientStarter to user-facing callers through the ClientStarterForUser interface by
 * forwarding each call to the wrapped starter. Instances come only from create, which calls export
 * before handing the object back.
 */
package com.meldavex.rx.service.node.xconnector.client;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.rmi2.AbstractTearOff;
import com.meldavex.rx.rmi2.InvocationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ClientStarterForUserTearOff extends AbstractTearOff implements ClientStarterForUser {
    /**
     * The starter that every call is forwarded to; it is set once at construction and never
     * replaced.
     */
    private final ClientStarter starter;


    @NotNull
    public static ClientStarterForUserTearOff create(ClientStarter starter) {
        ClientStarterForUserTearOff clientConnectorForUser = new ClientStarterForUserTearOff(starter);
        // Export runs here rather than in the constructor, so the object is fully built before
        // export is called.
        clientConnectorForUser.export();
        return clientConnectorForUser;
    }

    private ClientStarterForUserTearOff(ClientStarter starter) {
        this.starter = starter;
    }


    @Override
    public void execute(@Nullable IClientStarterCallback callback) throws InvocationException, InterruptedException, RXException {
        starter.execute(callback);
    }

    @Override
    public void kill() throws InvocationException {
        // A user's kill request maps onto the starter's killClient; nothing here touches the
        // host-side connection.
        starter.killClient();
    }

    @Override
    public void addStarterListener(IClientStarterListener listener) throws InvocationException {
        starter.addStarterListener(listener);
    }

    @Override
    public void removeStarterListener(IClientStarterListener listener) throws InvocationException {
        starter.removeStarterListener(listener);
    }

    @Override
    public String getClientName() throws InvocationException {
        // The client name shown to users is the title from the starter's config, read again on
        // each call.
        return starter.getConfig().getTitle();
    }
}
