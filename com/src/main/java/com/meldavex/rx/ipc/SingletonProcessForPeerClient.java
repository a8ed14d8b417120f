package com.meldavex.rx.ipc;

import com.meldavex.rx.rmi2.InvocationClient;
import com.meldavex.rx.rmi2.InvocationException;

import org.jetbrains.annotations.NotNull;

/**
 * Client-side wrapper around a remote {@link SingletonProcessForPeer} that closes the invocation client when released.
 *
 * @see SingletonProcessForPeerFactory for how this is used
 */
public class SingletonProcessForPeerClient extends ProcessForPeerClient implements SingletonProcessForPeer {
    /**
     * The invocation client is closed when the returned object is released.
     */
    public static @NotNull SingletonProcessForPeerClient getInstance(final SingletonProcessForPeer process, final InvocationClient client) {
        return new SingletonProcessForPeerClient(process, client);
    }

    private SingletonProcessForPeerClient(final SingletonProcessForPeer process, final InvocationClient client) {
        super(process, client);
    }

    @Override
    public SingletonProcessForPeer getDecoratedService() {
        // The cast holds because the constructor accepts only a SingletonProcessForPeer.
        return (SingletonProcessForPeer) super.getDecoratedService();
    }

    @Override
    public void handleCommandLine(final String[] args) throws InvocationException {
        // Forwards to the remote service; the connection stays open until release.
        getDecoratedService().handleCommandLine(args);
    }
}
