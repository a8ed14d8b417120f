/*
 * Opens an invocation client asynchronously as a multi-step task on the NIO executor. The first
 * step connects a channel to the address, and the second runs the version handshake over that
 * channel. finish then wraps the negotiated channel in an InvocationClient built by the factory.
 * submit starts the task at once and returns a future over it.
 */
package com.meldavex.rx.rmi2;

import com.meldavex.rx.nio.channel.NioAddress;
import com.meldavex.rx.nio.channel.NioChannel;
import com.meldavex.rx.nio.channel.NioChannelFactory;
import com.meldavex.rx.nio.channel.exception.UnknownHostException;
import com.meldavex.rx.nio.executor.MultiStepTask;
import com.meldavex.rx.nio.executor.NioExecutor;
import com.meldavex.rx.nio.executor.ObservableFuture;
import com.meldavex.rx.nio.executor.TaskStep;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class CreateInvocationClient extends MultiStepTask<InvocationClient> {
	private final NioAddress address;
	private final NioChannelFactory channelFactory;
	private final InvocationClientDecoratorFactory clientDecoratorFactory;
	@NotNull
	private final ContextData contextData;

	@NotNull
	public static InvocationEndPointFuture<InvocationClient> submit(NioExecutor executor, NioAddress address, NioChannelFactory channelFactory,
			InvocationClientDecoratorFactory clientDecoratorFactory, Logger logger, @Nullable ContextData contextData) {
		CreateInvocationClient task = new CreateInvocationClient(executor, address, channelFactory, clientDecoratorFactory, logger, contextData);
		task.execute();
		return new InvocationEndPointFuture<InvocationClient>(task, executor);
	}

	private CreateInvocationClient(NioExecutor executor, NioAddress address, NioChannelFactory channelFactory,
			InvocationClientDecoratorFactory clientDecoratorFactory, Logger logger, @Nullable ContextData contextData) {
		super(executor, logger);

		this.address = address;
		this.channelFactory = channelFactory;
		this.clientDecoratorFactory = clientDecoratorFactory;
		// The caller's context may be null; the new ContextData gets a property keyed
		// "CreateInvocationClient.address" holding the target address.
		this.contextData = new ContextData(contextData);
		this.contextData.setProperty(CreateInvocationClient.class.getSimpleName() + '.' + "address", address.toString());

		// The steps run in the order they are added, and sendConnect reads createChannel's result,
		// so this order is required.
		steps.add(createChannel);
		steps.add(sendConnect);
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + '[' + address + ']';
	}

	private final TaskStep<NioChannel> createChannel = new TaskStep<NioChannel>() {
		@Override
		public String toString() {
			return "CreateChannel";
		}

		@Override
		protected ObservableFuture<NioChannel> execute() throws UnknownHostException {
			return channelFactory.connect(executor, address);
		}
	};

	private final TaskStep<VersionedNioChannel> sendConnect = new TaskStep<VersionedNioChannel>() {
		@Override
		public String toString() {
			return "SendConnect";
		}

		@Override
		protected ObservableFuture<VersionedNioChannel> execute() throws UnknownHostException {
			NioChannel channel = createChannel.getResult();
			HelloClient client = new HelloClient(channel, logger);
			// Proposes version 2; the returned future completes with the same channel and the
			// version the peer reported.
			return client.sendConnect(2);
		}
	};

	@Override
	protected InvocationClient finish() {
		VersionedNioChannel channel = sendConnect.getResult();
		NioClient client = new NioClient(channel);
		// Unlike the server side, this passes null for the service manager, and it creates the
		// client with the version negotiated in the handshake.
		return InvocationClientFactory.getInstance(null, clientDecoratorFactory).create(client, contextData, channel.getRmiVersion());
	}
}
