/*
 * Starts a virtual server on a shared virtual interface, which wraps a TCP server channel and
 * hosts virtual servers on virtual ports. Interfaces live in a static map keyed by their bound
 * local port, so virtual servers asking for the same port share one interface, each holding a
 * counted reference. The interface is unregistered and closed when the last reference goes.
 * submit() borrows an executor from the factory, runs call() on it, and gives the executor back
 * once the call finishes. call() holds the map lock for lookup, creation and start, so two
 * requests for one port cannot both create an interface.
 */
package com.meldavex.rx.nio.channel.rxp;

import com.meldavex.rx.nio.ServerListener;
import com.meldavex.rx.nio.channel.NioChannelAddress;
import com.meldavex.rx.nio.channel.NioChannelDecoratorFactory;
import com.meldavex.rx.nio.channel.NioChannelFuture;
import com.meldavex.rx.nio.channel.NioServerChannel;
import com.meldavex.rx.nio.channel.ServerSocketConfigurator;
import com.meldavex.rx.nio.channel.exception.BindException;
import com.meldavex.rx.nio.channel.exception.NioException;
import com.meldavex.rx.nio.channel.tcp.CreateTcpServerChannel;
import com.meldavex.rx.nio.channel.tcp.PlainChannelDecoratorFactory;
import com.meldavex.rx.nio.executor.FutureListener;
import com.meldavex.rx.nio.executor.NioExecutor;
import com.meldavex.rx.nio.executor.ObservableFuture;
import com.meldavex.rx.rmi2.ContextData;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

final class CreateVirtualServer implements Callable<NioServerChannel> {
    
    public static NioChannelFuture<NioServerChannel> submit(NioExecutor virtualServerExecutor, VirtualChannelAddress address, ServerSocketConfigurator socketConfigurator, NioChannelDecoratorFactory channelDecoratorFactory, Logger logger) {
        // future stays null if building the callable or submitting it throws. The finally block
        // then releases the executor at once.
        ObservableFuture<NioServerChannel> future = null;
        final NioExecutor virtualInterfaceExecutor = VirtualInterfaceExecutorFactory.getInstance().get();
        try {
            CreateVirtualServer callable = new CreateVirtualServer(virtualInterfaceExecutor, virtualServerExecutor, address, socketConfigurator, channelDecoratorFactory, logger);
            future = virtualInterfaceExecutor.submit(callable);
            return new NioChannelFuture<NioServerChannel>(future, virtualInterfaceExecutor);
        } finally {
            if (future != null) {
                // After a successful submit, the borrowed executor is released only when the
                // future completes, so it stays held while call() runs on it.
                future.addListener(new FutureListener<NioServerChannel>() {
                    @Override
                    public void done(Future<NioServerChannel> future) {
                        VirtualInterfaceExecutorFactory.getInstance().release(virtualInterfaceExecutor);
                    }
                });
            } else {
                VirtualInterfaceExecutorFactory.getInstance().release(virtualInterfaceExecutor);
            }
        }
    }
    
    /**
     * Treats two addresses as one interface if both are wildcard, both are loopback, or their IP
     * addresses are equal; ports are ignored. A wildcard interface therefore matches only another
     * wildcard request, not one for a specific host address.
     */
    private static boolean isEquivalent(InetSocketAddress a, InetSocketAddress b) {
        return (a.getAddress().isAnyLocalAddress() && b.getAddress().isAnyLocalAddress()) ||
               (a.getAddress().isLoopbackAddress() && b.getAddress().isLoopbackAddress()) ||
               (a.getAddress().equals(b.getAddress()));
    }
    
    /**
     * A map of the virtual interfaces currently in existence, indexed by the local port. There will only be one
     * virtual interface per local port number.
     */
    private static final Map<Integer, VirtualInterfaceHolder> virtualInterfaces = new HashMap<Integer, VirtualInterfaceHolder>();
    
    private final NioExecutor virtualServerExecutor;
    private final NioExecutor virtualInterfaceExecutor;
    private final VirtualChannelAddress address;
    private final ServerSocketConfigurator socketConfigurator;
    private final NioChannelDecoratorFactory channelDecoratorFactory;
    private final Logger logger;
    
    
    private CreateVirtualServer(NioExecutor virtualInterfaceExecutor, NioExecutor virtualServerExecutor, VirtualChannelAddress address, ServerSocketConfigurator socketConfigurator, NioChannelDecoratorFactory channelDecoratorFactory, Logger logger) {
        this.virtualInterfaceExecutor = virtualInterfaceExecutor;
        this.virtualServerExecutor = virtualServerExecutor;
        this.address = address;
        this.socketConfigurator = socketConfigurator;
        this.channelDecoratorFactory = channelDecoratorFactory;
        this.logger = logger;
    }
    
    /**
     * Get (or create) a virtual interface matching the specified address and start a virtual server on it.
     */
    @Override
    public NioServerChannel call() throws NioException {
        synchronized(virtualInterfaces) {
            // The holder comes back with one reference taken for this call: either a new holder at
            // count 1 or an existing one that was incremented.
            VirtualInterfaceHolder holder = getVirtualInterface();
            try {
                VirtualServer virtualServer = startVirtualServer(holder.getVirtualInterface());
                // This extra reference belongs to the new virtual server and is dropped by the
                // closed() listener. It is taken only after startVirtualServer succeeds.
                holder.addReference();
                virtualServer.addListener(new ServerListener() {
                    @Override
                    public void closed() {
                        holder.removeReference();
                    };
                });
                return virtualServer;
            } finally {
                // Drops this call's own reference in every case. If startVirtualServer threw on a
                // just-created interface, the count goes from 1 to 0 and the interface is
                // unregistered and closed. On success, a new interface ends at 1, held only by the
                // server.
                holder.removeReference();
            }
        }
    }
    
    @NotNull
    private VirtualInterfaceHolder getVirtualInterface() throws NioException {
        VirtualInterfaceHolder virtualInterfaceHolder = null;
        
        // Find an existing virtual interface which matches the requested address
        if (address.getPort() != 0) {
            virtualInterfaceHolder = virtualInterfaces.get(address.getPort());
        }
        
        if (virtualInterfaceHolder != null) {
            // There is already a virtual interface at that port, so we need to check whether it is compatible with the requested address
            VirtualInterface virtualInterface = virtualInterfaceHolder.getVirtualInterface();
            
            // An incompatible address throws BindException before addReference is reached, so the
            // existing holder's count is untouched.
            NioChannelAddress existingAddress = virtualInterface.getLocalAddress();
            ServerSocketConfigurator existingSocketConfigurator = virtualInterface.getServerSocketConfigurator();
            NioChannelAddress requestedAddress = address.getVirtualInterfaceAddress();
            
            // Since the local address might be anyLocal(), we can't simply compare the existingAddress to the requestedAddress
            if (!isEquivalent(existingAddress.getInetSocketAddress(), requestedAddress.getInetSocketAddress()))
                throw new BindException("Port already in use by a virtual interface with an incompatible address: " + existingAddress, requestedAddress);
            
            // A different socket configurator is only logged. The request still shares the
            // interface, which keeps the configurator it was created with.
            if (!existingSocketConfigurator.equals(socketConfigurator)) {
                logger.warn("Using virtual interface with incompatible socket configurator: " + existingSocketConfigurator + " versus " + socketConfigurator);
            }
            
            // This is the reference that call() later drops in its finally block.
            virtualInterfaceHolder.addReference();
            logger.debug("Using existing virtual interface for virtual server: {}", address);
        } else {
            logger.debug("Creating new virtual interface for virtual server: {}", address);
            // No virtual interface at that port, so we must create one
            NioServerChannel serverChannel = CreateTcpServerChannel.execute(virtualInterfaceExecutor, address, socketConfigurator, PlainChannelDecoratorFactory.getInstance(), logger);
            
            // The bound port is read back because a requested port of 0 is replaced by one the
            // system picks. The interface is registered under that real port.
            final int virtualInterfacePort = serverChannel.getLocalAddress().getPort();
            
            VirtualServerManagerImpl virtualServerManager = new VirtualServerManagerImpl(address.getVirtualInterfaceAddress(virtualInterfacePort));
            
            ContextData contextData = new ContextData();
            contextData.setProperty("CreateVirtualServer.virtualChannelAddress", address.toString());
            VirtualInterfaceServer server = new VirtualInterfaceServer(virtualInterfaceExecutor, serverChannel, virtualServerManager, contextData);
            
            VirtualInterface virtualInterface = new VirtualInterface(server, virtualServerManager, socketConfigurator);
            virtualInterfaceHolder = new VirtualInterfaceHolder(virtualInterface);
        }
        
        return virtualInterfaceHolder;
    }
    
    private VirtualServer startVirtualServer(VirtualInterface virtualInterface) throws BindException {
        VirtualServer virtualServer;
        // Virtual port 0 lets the interface choose the virtual port; any other value asks for that
        // exact port. A BindException from the interface propagates to call().
        if (address.getVirtualPort() == 0) {
            virtualServer = virtualInterface.startVirtualServer(channelDecoratorFactory);
        } else {
            virtualServer = virtualInterface.startVirtualServer(channelDecoratorFactory, address.getVirtualPort());
        }
        virtualServer.setExecutor(virtualServerExecutor);
        return virtualServer;
    }
    
    /**
     * Counts users of one virtual interface. All count and map changes happen under the map's
     * lock, and the constructor relies on its caller already holding it.
     */
    private static class VirtualInterfaceHolder {
        
        @NotNull
        private final VirtualInterface virtualInterface;
        private int references;
        private final NioExecutor virtualInterfaceExecutor;
        
        private VirtualInterfaceHolder(@NotNull VirtualInterface virtualInterface) {
            this.references = 1;
            this.virtualInterface = virtualInterface;
            
            // Creating a holder registers it under the interface's bound port, replacing any entry
            // already there.
            virtualInterfaces.put(virtualInterface.getLocalAddress().getPort(), this);
            
            // Borrows an executor from the factory for the holder's lifetime. It is released when
            // the count reaches zero.
            virtualInterfaceExecutor = VirtualInterfaceExecutorFactory.getInstance().get();
        }
        
        @NotNull
        public VirtualInterface getVirtualInterface() {
            return virtualInterface;
        }
        
        public void addReference() {
            synchronized(virtualInterfaces) {
                references++;
            }
        }
        
        public void removeReference() {
            synchronized(virtualInterfaces) {
                references--;
                if (references == 0) {
                    // The entry is removed before the interface is closed, so a later request for
                    // this port builds a fresh interface.
                    virtualInterfaces.remove(virtualInterface.getLocalAddress().getPort());
                    VirtualInterfaceExecutorFactory.getInstance().release(virtualInterfaceExecutor);
                    
                    virtualInterface.close();
                }
            }
        }
    }
    
}
