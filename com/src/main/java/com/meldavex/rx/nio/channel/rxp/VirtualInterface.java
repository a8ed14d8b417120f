package com.meldavex.rx.nio.channel.rxp;

import com.meldavex.rx.nio.channel.NioChannelAddress;
import com.meldavex.rx.nio.channel.NioChannelDecoratorFactory;
import com.meldavex.rx.nio.channel.ServerSocketConfigurator;
import com.meldavex.rx.nio.channel.exception.BindException;

/**
 * Ties a listening VirtualInterfaceServer to the manager that hands out virtual servers on it.
 */
final class VirtualInterface
{
    private final VirtualInterfaceServer server;
    private final VirtualServerManager virtualServerManager;
    private final ServerSocketConfigurator serverSocketConfigurator;

    VirtualInterface(VirtualInterfaceServer server, VirtualServerManager virtualServerManager, ServerSocketConfigurator serverSocketConfigurator)
    {
        this.server = server;
        this.virtualServerManager = virtualServerManager;
        this.serverSocketConfigurator = serverSocketConfigurator;
    }

    /**
     * Gets the address of the interface
     * @return the address
     */
    public NioChannelAddress getLocalAddress()
    {
        return server.getLocalAddress();
    }

    public ServerSocketConfigurator getServerSocketConfigurator()
    {
        return serverSocketConfigurator;
    }

    /**
     * Creates a virtual server
     *
     * The virtual server will use a virtual port number that is chosen automatically.
     * @param channelDecoratorFactory creates decorators for channels accepted by the server
     *                                        
     * @return the created virtual server
     */
    public VirtualServer startVirtualServer(NioChannelDecoratorFactory channelDecoratorFactory)
    {
        // The virtual server runs on the interface server's executor, so its callbacks share that
        // thread.
        return virtualServerManager.create(server.getExecutor(), channelDecoratorFactory);
    }

    /**
     * Creates a virtual server
     *
     * The virtual server will use the virtual port number supplied as an argument.
     * @param channelDecoratorFactory used to decorate channels created by the server
     * @param virtualPort the virtual port
     * @return the created virtual server
     */
    public VirtualServer startVirtualServer(NioChannelDecoratorFactory channelDecoratorFactory, int virtualPort) throws BindException
    {
        // The manager decides whether the requested virtual port can be bound and throws
        // BindException when it cannot.
        return virtualServerManager.create(server.getExecutor(), channelDecoratorFactory, virtualPort);
    }

    public void close()
    {
        // Shuts down only the interface server. Virtual servers already created are not closed
        // here.
        this.server.shutdown();
    }
}
