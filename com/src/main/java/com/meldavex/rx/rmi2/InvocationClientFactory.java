/*
 * Builds a client end point over a given message transport. Each call to create makes a fresh
 * ServiceManager chained to the factory's parent and a ConversationManager wired both ways to the
 * transport, wraps them in an InvocationClientImpl, lets the decorator factory wrap that, and
 * registers the result under the connection id. A thread pool is borrowed for each client and
 * given back when the client reports it closed, or at once if creation fails.
 */
package com.meldavex.rx.rmi2;

import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("WeakerAccess")
class InvocationClientFactory
{
	public static InvocationClientFactory getInstance() { return instance; }


	@NotNull
	public static InvocationClientFactory getInstance(@Nullable ServiceManager serviceManager){
		InvocationClientDecoratorFactory decoratorFactory = new PlainInvocationClientDecoratorFactory();
		return new InvocationClientFactory(serviceManager, decoratorFactory);
	}
	public static InvocationClientFactory getInstance(@Nullable ServiceManager serviceManager, InvocationClientDecoratorFactory decoratorFactory) {
		return new InvocationClientFactory(serviceManager, decoratorFactory);
	}

	/**
	 * The shared instance has no parent service manager and uses the plain decorator factory.
	 */
	private static final InvocationClientFactory instance = getInstance(null);
	private final ServiceManager parent;
	private final InvocationClientDecoratorFactory decoratorFactory;


	/**
	 * @param contextData
	 *            The context used to make remote calls
	 * @return the decorated client
	 */
	@Nullable
	public InvocationClient create(MessageTransport<Message> transport, @Nullable ContextData contextData, int rmiVersion) {
		// Stays null until decoration succeeds; the finally block uses that to choose between
		// releasing the pool now and releasing it on close.
		InvocationClient client = null;


		Executor threadPool = InvocationExecutorFactory.getInstance().getThreadPool();

		try {
			ServiceManager serviceManager = new ServiceManager(parent);
			ConversationManager cm = new ConversationManager(serviceManager, transport, threadPool, contextData, rmiVersion);

			// Linking both directions lets the conversation manager push outgoing messages to the
			// transport and receive incoming ones from it.
			cm.setSender(transport);
			transport.setReceiver(cm);

			client = new InvocationClientImpl(serviceManager, cm);

			client = decoratorFactory.decorate(client);

			// The decorated client is what gets stored, so lookups by connection id in
			// InvocationEndPointFactory return the wrapped object.
			InvocationClientRegistry.getInstance().put(cm.getConnectionId(), client);
		}
		finally {
			// make sure we release the thread pool if there is an exception
			if(client != null)
				client.addListener(new ReleaseThreadPoolOnClose(threadPool));
			else
				InvocationExecutorFactory.getInstance().release(threadPool);
		}

		return client;
	}


	/**
	 * Hands the borrowed pool back to InvocationExecutorFactory when the client closes.
	 */
	private static class ReleaseThreadPoolOnClose implements InvocationEndPointListener
	{
		private final Executor threadPool;


		private ReleaseThreadPoolOnClose(Executor threadPool) {
			this.threadPool = threadPool;
		}
		@Override
		public void closed() {
			InvocationExecutorFactory.getInstance().release(threadPool);
		}
	}


	protected InvocationClientFactory(ServiceManager serviceManager, InvocationClientDecoratorFactory decoratorFactory) {
		parent = serviceManager;
		this.decoratorFactory = decoratorFactory;
	}
}
