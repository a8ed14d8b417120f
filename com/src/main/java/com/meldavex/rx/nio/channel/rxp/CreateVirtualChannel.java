/*
 * Opens a virtual channel in two steps run by MultiStepTask: it first connects a plain TCP channel
 * to the address, then asks the peer over that channel for a connection to the requested virtual
 * port. The second step reads the first step's result, so the steps must stay in the order the
 * constructor adds them. finish() returns the second step's channel as the task result.
 */
package com.meldavex.rx.nio.channel.rxp;

import com.meldavex.rx.nio.channel.NioChannel;
import com.meldavex.rx.nio.channel.NioChannelDecoratorFactory;
import com.meldavex.rx.nio.channel.NioChannelFuture;
import com.meldavex.rx.nio.channel.SocketConfigurator;
import com.meldavex.rx.nio.channel.tcp.CreateTcpChannel;
import com.meldavex.rx.nio.channel.tcp.PlainChannelDecoratorFactory;
import com.meldavex.rx.nio.executor.MultiStepTask;
import com.meldavex.rx.nio.executor.NioExecutor;
import com.meldavex.rx.nio.executor.ObservableFuture;
import com.meldavex.rx.nio.executor.TaskStep;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

final class CreateVirtualChannel extends MultiStepTask<NioChannel> {
    
    @NotNull
    public static NioChannelFuture<NioChannel> submit(NioExecutor executor, VirtualChannelAddress address, SocketConfigurator socketConfigurator, NioChannelDecoratorFactory channelDecoratorFactory, Logger logger) {
        // execute() is called before the future is built, so the caller gets a future for a task
        // that is already under way.
        CreateVirtualChannel task = new CreateVirtualChannel(executor, address, socketConfigurator, channelDecoratorFactory, logger);
        task.execute();
        return new NioChannelFuture<NioChannel>(task, executor);
    }
    
    private final VirtualChannelAddress address;
    private final SocketConfigurator socketConfigurator;
    private final NioChannelDecoratorFactory channelDecoratorFactory;
    
    
    private CreateVirtualChannel(NioExecutor executor, VirtualChannelAddress address, SocketConfigurator socketConfigurator, NioChannelDecoratorFactory channelDecoratorFactory, Logger logger) {
        super(executor, logger);
        this.address = address;
        this.socketConfigurator = socketConfigurator;
        this.channelDecoratorFactory = channelDecoratorFactory;
        // The step fields are set by their initializers before this constructor body runs, so both
        // references added here are non-null. The list order is the execution order.
        this.steps.add(createTcpChannel);
        this.steps.add(createVirtualChannel);
    }
    
    
    @Override
    public String toString() {
        return getClass().getSimpleName() + "[address=" + address + "]";
    }
    
    @Override
    protected NioChannel finish() {
        return createVirtualChannel.getResult();
    }
    
    
    private final TaskStep<NioChannel> createTcpChannel = new TaskStep<NioChannel>() {
        
        @Override
        public String toString() {
            return "CreateTcpChannel";
        }
        
        @Override
        protected ObservableFuture<NioChannel> execute() {
            // The TCP layer always uses the plain decorator. The caller's channelDecoratorFactory
            // is passed to the requester in the next step instead.
            return CreateTcpChannel.submit(executor, address, socketConfigurator, PlainChannelDecoratorFactory.getInstance(), logger);
        }
    };
    
    private final TaskStep<NioChannel> createVirtualChannel = new TaskStep<NioChannel>() {
        
        @Override
        public String toString() {
            return "CreateVirtualChannel";
        }
        
        @Override
        protected ObservableFuture<NioChannel> execute() {
            final NioChannel tcpChannel = createTcpChannel.getResult();
            ConnectionRequester requester = new ConnectionRequester(tcpChannel, channelDecoratorFactory);
            
            // The address sent to the peer uses the TCP channel's actual remote socket address and
            // parameters, plus the requested virtual port, rather than the address as given. Its
            // secure flag follows channelDecoratorFactory.
            VirtualChannelAddress virtualServerAddress = VirtualChannelAddress.getInstance(channelDecoratorFactory.isSecure(), tcpChannel.getRemoteAddress().getInetSocketAddress(), address.getVirtualPort(), tcpChannel.getRemoteAddress().getParameters());
            return requester.connect(executor, virtualServerAddress);
        }
    };
    
}
