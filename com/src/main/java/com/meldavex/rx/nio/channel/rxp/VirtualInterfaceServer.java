/*
 * Accepts real connections on the interface's server channel and wraps each one in a
 * ConnectionAcceptor tied to the VirtualServerManager. Accepted clients are tracked in a list, and
 * when the server closes every client still in the list is closed too. Each client gets a close
 * listener that queues its removal on the executor instead of removing it directly. Adding
 * clients, removing them and the close sweep all synchronize on the server.
 */
package com.meldavex.rx.nio.channel.rxp;

import com.meldavex.rx.nio.AbstractClientListener;
import com.meldavex.rx.nio.Server;
import com.meldavex.rx.nio.channel.NioChannel;
import com.meldavex.rx.nio.channel.NioChannelAddress;
import com.meldavex.rx.nio.channel.NioServerChannel;
import com.meldavex.rx.nio.executor.NioExecutor;
import com.meldavex.rx.rmi2.ContextData;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class VirtualInterfaceServer extends Server
{
    private final static Logger logger = LogManager.getLogger();

    private final VirtualServerManager virtualServerManager;

    @NotNull
    private final List<VirtualInterfaceClient> clients = new ArrayList<VirtualInterfaceClient>();

    VirtualInterfaceServer(NioExecutor executor, NioServerChannel serverChannel, VirtualServerManager virtualServerManager, @Nullable ContextData contextData)
    {
        super(executor, serverChannel, logger, contextData);
        this.virtualServerManager = virtualServerManager;
        // Accept interest is enabled in the constructor, so accepted is called without any further
        // setup step.
        setAcceptInterest(true);
    }

    public NioChannelAddress getLocalAddress()
    {
        return getChannel().getLocalAddress();
    }

    @Override
    protected void accepted(NioChannel channel, ConnectionKey connectionKey)
    {
        ConnectionAcceptor client = new ConnectionAcceptor(channel, virtualServerManager);
        addClient(client);
        logger.debug("Accepted virtual server connection: {}", client);
    }

    @Override
    protected synchronized void closed()
    {
        super.closed();

        // Looping over a copy keeps the iteration independent of any change to the list while the
        // clients are being closed.
        for (VirtualInterfaceClient client : this.clients.toArray(new VirtualInterfaceClient[this.clients.size()])) {
            logger.debug("Closing client '{}' due to shutdown", client);
            client.close(true);
        }
    }

    private synchronized void addClient(VirtualInterfaceClient client)
    {
        clients.add(client);
        client.addAsynchronousListener(new RemoveClientOnClose(client));
    }

    private synchronized void removeClient(VirtualInterfaceClient client)
    {
        clients.remove(client);
    }

    private class RemoveClientOnClose extends AbstractClientListener
    {
        private final VirtualInterfaceClient client;

        private RemoveClientOnClose(VirtualInterfaceClient client)
        {
            this.client = client;
        }

        @Override
        public void closed()
        {
            // The removal runs as a task on the executor rather than inside the listener, so
            // removeClient takes the server lock on the executor thread instead of on whatever
            // thread reported the close.
            executor.execute(new RemoveClient(client));
        }
    }

    private class RemoveClient implements Runnable
    {
        private final VirtualInterfaceClient client;

        private RemoveClient(VirtualInterfaceClient client)
        {
            this.client = client;
        }

        @Override
        public void run()
        {
            removeClient(client);
        }
    }
}
