/*
 * Client-side wrapper that ties a remote ServiceForPeer to the InvocationClient it came through,
 * so releasing the service also closes that client. Before shutdown it marks the client so that
 * the disconnect is expected.
 */
package com.meldavex.rx.service.authentication;

import com.meldavex.rx.rmi2.AbstractInvocationClientDecorator;
import com.meldavex.rx.rmi2.InvocationClient;
import com.meldavex.rx.rmi2.InvocationException;

import org.jetbrains.annotations.NotNull;

public class ServiceForPeerClient extends ServiceForPeerDecorator {

    /**
     * Owned by this wrapper and closed in release.
     */
    private final InvocationClient client;

    @NotNull
    public static ServiceForPeerClient getInstance(ServiceForPeer service, InvocationClient client) {
        return new ServiceForPeerClient(service, client);
    }

    private ServiceForPeerClient(ServiceForPeer service, InvocationClient client) {
        super(service);
        this.client = client;
    }

    @Override
    public void release() throws InvocationException {
        // The client is closed even if the remote release throws.
        try {
            super.release();
        } finally {
            client.close();
        }
    }

    @Override
    public void shutdown() throws InvocationException {
        // We know it's going to close, so let's prevent that from bubbling up as a warning.
        if (client instanceof AbstractInvocationClientDecorator) {
            ((AbstractInvocationClientDecorator) client).setClosedEventExpected(true);
        }
        // The flag is set before the call, so the disconnect caused by shutdown is already
        // expected when it arrives.
        super.shutdown();
    }
}
