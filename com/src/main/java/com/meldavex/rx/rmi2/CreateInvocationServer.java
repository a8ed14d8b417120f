/*
 * Starts an invocation server asynchronously, with a single step that opens a listening channel on
 * the address. finish builds one ServiceManager and shares it between the InvocationClientFactory
 * used for accepted connections and the returned InvocationServerImpl. submit executes the task
 * immediately and returns a future that wraps it.
 */
package com.meldavex.rx.rmi2;

import com.meldavex.rx.nio.channel.NioAddress;
import com.meldavex.rx.nio.channel.NioChannelFactory;
import com.meldavex.rx.nio.channel.NioServerChannel;
import com.meldavex.rx.nio.channel.exception.NioException;
import com.meldavex.rx.nio.executor.MultiStepTask;
import com.meldavex.rx.nio.executor.NioExecutor;
import com.meldavex.rx.nio.executor.ObservableFuture;
import com.meldavex.rx.nio.executor.TaskStep;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class CreateInvocationServer extends MultiStepTask<InvocationServer> {
	private final NioAddress address;
	private final NioChannelFactory channelFactory;
	private final InvocationClientDecoratorFactory clientDecoratorFactory;
	@NotNull
	private final ContextData contextData;

	@NotNull
	public static InvocationEndPointFuture<InvocationServer> submit(NioExecutor executor, NioAddress address, NioChannelFactory channelFactory,
			InvocationClientDecoratorFactory clientDecoratorFactory, Logger logger, @Nullable ContextData contextData) {
		CreateInvocationServer task = new CreateInvocationServer(executor, address, channelFactory, clientDecoratorFactory, logger,
				contextData);
		task.execute();
		return new InvocationEndPointFuture<InvocationServer>(task, executor);
	}

	private CreateInvocationServer(NioExecutor executor, NioAddress address, NioChannelFactory channelFactory,
			InvocationClientDecoratorFactory clientDecoratorFactory, Logger logger, @Nullable ContextData contextData) {
		super(executor, logger);
		this.address = address;
		this.channelFactory = channelFactory;
		this.clientDecoratorFactory = clientDecoratorFactory;
		this.contextData = new ContextData(contextData);
		// Tags the context data with "CreateInvocationServer.address", so every connection
		// accepted by this server carries the listen address.
		this.contextData.setProperty(CreateInvocationServer.class.getSimpleName() + '.' + "address", address.toString());

		steps.add(createServerChannel);
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + '[' + address + ']';
	}

	private final TaskStep<NioServerChannel> createServerChannel = new TaskStep<NioServerChannel>() {
		@Override
		public String toString() {
			return "CreateServerChannel";
		}

		@Override
		protected ObservableFuture<NioServerChannel> execute() throws NioException {
			return channelFactory.listen(executor, address);
		}
	};

	@Override
	protected InvocationServer finish() {
		NioServerChannel channel = createServerChannel.getResult();
		ServiceManager serviceManager = new ServiceManager();
		// Because the same ServiceManager is passed here and to InvocationServerImpl, clients
		// created for accepted connections see the services registered on the returned server.
		InvocationClientFactory invocationClientFactory = InvocationClientFactory.getInstance(serviceManager, clientDecoratorFactory);
		NioServer server = new NioServer(executor, channel, invocationClientFactory, contextData);
		// Accepting is switched on only after the server object has its factory and context, just
		// before the server is returned.
		server.setAcceptInterest(true);
		return new InvocationServerImpl(serviceManager, server);
	}
}
