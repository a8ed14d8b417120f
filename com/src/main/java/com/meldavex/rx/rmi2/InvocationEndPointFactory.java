/*
 * Creates connected clients and listening servers over NIO channels; an address with the local
 * scheme yields the single in-process end point at once. connect and listen each borrow an
 * NioExecutor and attach listeners so that it goes back when the attempt fails or when the
 * resulting end point closes. Static helpers find the client behind a service proxy or the client
 * of the call running on the current thread.
 */
package com.meldavex.rx.rmi2;

import com.meldavex.rx.nio.channel.NioAddress;
import com.meldavex.rx.nio.channel.NioChannelFactory;
import com.meldavex.rx.nio.executor.CompletedExecutorTask;
import com.meldavex.rx.nio.executor.FutureListener;
import com.meldavex.rx.nio.executor.NioExecutor;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * <p>
 * A factory for creating either a remote RMI client using <code>connect()</code>, or an
 * {@link InvocationServer} instance for listening for incoming RMI connections via <code>listen()</code>.
 * </p>
 *
 * <p>The <code>getLocal()</code> method is used when services within the same JVM may wish to
 * communicate without going through an external channel.</p>
 */
public class InvocationEndPointFactory {
	/**
	 * Gives the client of the invocation running on this thread, or the local end point outside
	 * one.
	 */
	public static InvocationClient getClient() { return InvocationContext.getInvocationEndPoint(); }


	/**
	 * Obtains the {@link InvocationClient} corresponding to the {@link Service} (<em>or {@link #getLocal()}</em> if
	 * it does not correspond to one).
	 *
	 * @throws IllegalStateException if the service belongs to a connection whose <code>InvocationClient</code> is no longer registered
	 */
	public static InvocationClient getClientForService(Service service) {
		// Strips every ServiceDecorator layer first, so a decorated remote proxy is still traced
		// to its connection.
		while (service instanceof ServiceDecorator) {
			service = ((ServiceDecorator)service).getDecoratedService();
		}

		if (Proxy.isProxyClass(service.getClass())) {
			InvocationHandler handler = Proxy.getInvocationHandler(service);

			if (handler instanceof ServiceInvocationHandler) {
				ServiceInvocationHandler sih = (ServiceInvocationHandler) handler;
				int connectionId = sih.getConnectionId();
				// A connection id of 0 is treated as not belonging to any client and falls through
				// to the local end point.
				if (connectionId != 0) {
					InvocationClient client = InvocationClientRegistry.getInstance().get(connectionId);

					if (client != null) {
						return client;
					}
					else {
						// A nonzero id with no entry means the client was never registered or has
						// been collected, since the registry holds only weak references.
						throw new IllegalStateException("No InvocationClient found for " + sih.getServiceAddress());
					}
				}
			}
		}

		// Non-proxy services, proxies with another handler, and id 0 all end here.
		return getLocal();
	}


	public static LocalInvocationEndPoint getLocal() { return localEndPoint; }

	@NotNull
	private final static LocalInvocationEndPoint localEndPoint = new LocalInvocationEndPointImpl();



	public static InvocationEndPointFactory getInstance(@Nullable ContextData defaultContext) {
		NioChannelFactory channelFactory = NioChannelFactory.getInstance();
		InvocationClientDecoratorFactory decoratorFactory = new PlainInvocationClientDecoratorFactory();
		return getInstance(channelFactory, decoratorFactory, defaultContext);
	}

	public static InvocationEndPointFactory getInstance(NioChannelFactory channelFactory, @Nullable ContextData defaultContext) {
		InvocationClientDecoratorFactory decoratorFactory = new PlainInvocationClientDecoratorFactory();
		return new InvocationEndPointFactory(channelFactory, decoratorFactory, defaultContext);
	}
	public static InvocationEndPointFactory getInstance(NioChannelFactory channelFactory, InvocationClientDecoratorFactory decoratorFactory, @Nullable ContextData defaultContext) {
		return new InvocationEndPointFactory(channelFactory, decoratorFactory, defaultContext);
	}
	private InvocationEndPointFactory(NioChannelFactory channelFactory, InvocationClientDecoratorFactory decoratorFactory, @Nullable ContextData defaultContext) {
		this.channelFactory = channelFactory;
		this.decoratorFactory = decoratorFactory;
		// A new ContextData is built from the given default, which may be null, and passed to
		// every non-local connect and listen.
		contextData = new ContextData(defaultContext);
	}


	@NotNull
	public InvocationEndPointFuture<InvocationClient> connect(NioAddress address) {
		InvocationEndPointFuture<InvocationClient> fut = null;
		// The borrowed executor must be released; the finally block either hands that to a
		// listener on the future or releases it directly when no future was made, for example if
		// submit throws.
		NioExecutor executor = InvocationExecutorFactory.getInstance().getNioExecutor();

		try {
			// Addresses with the scheme of LocalInvocationEndPoint.LOCAL_ADDRESS skip networking:
			// an already completed task wraps the local end point.
			if(address.getScheme().equals(LocalInvocationEndPoint.LOCAL_ADDRESS.getScheme())) {
				CompletedExecutorTask<InvocationClient> task = new CompletedExecutorTask<>(executor, getLocal());
				fut = new InvocationEndPointFuture<>(task, executor);
			}
			else {
				// Any other scheme starts an asynchronous connection on the borrowed executor.
				fut = CreateInvocationClient.submit(executor, address, channelFactory, decoratorFactory, NioClient.logger, contextData);
			}
		}
		finally {
			if(fut != null)
				fut.addListener(new MyFutureEndPointListener<>(executor));
			else
				InvocationExecutorFactory.getInstance().release(executor);
		}

		return fut;
	}


	/**
	 * Mirrors connect for the server side, with the same executor handling.
	 */
	@Nullable
	public InvocationEndPointFuture<InvocationServer> listen(NioAddress address) {
		InvocationEndPointFuture<InvocationServer> fut = null;

		NioExecutor executor = InvocationExecutorFactory.getInstance().getNioExecutor();
		try {
			if(address.getScheme().equals(LocalInvocationEndPoint.LOCAL_ADDRESS.getScheme())) {
				CompletedExecutorTask<InvocationServer> task = new CompletedExecutorTask<>(executor, getLocal());
				fut = new InvocationEndPointFuture<>(task, executor);
			}
			else {
				fut = CreateInvocationServer.submit(executor, address, channelFactory, decoratorFactory, NioServer.logger, contextData);
			}
		}
		finally {
			if(fut != null)
				fut.addListener(new MyFutureEndPointListener<>(executor));
			else
				InvocationExecutorFactory.getInstance().release(executor);
		}

		return fut;
	}

	private final NioChannelFactory channelFactory;
	private final InvocationClientDecoratorFactory decoratorFactory;
	@NotNull
	private final ContextData contextData;


	/**
	 * Listens for the completion of the InvocationEndPointFuture being returned to the caller.
	 */
	private static class MyFutureEndPointListener<Type extends InvocationEndPoint> implements FutureListener<Type>
	{
		private static final Logger logger = LogManager.getLogger();

		private final NioExecutor executor;
		/**
		 * Makes a second done callback only log, so the executor is never wrapped or released
		 * twice by this listener.
		 */
		private final AtomicBoolean done = new AtomicBoolean(false);


		private MyFutureEndPointListener(NioExecutor executor) {
			this.executor = executor;
		}


		@Override
		public void done(Future<Type> future) {
			if(!done.getAndSet(true)) {
				Type endPoint = null;

				try {
					// An interrupted or failed future leaves endPoint null, and the finally block
					// then releases the executor at once.
					endPoint = future.get();
				}
				catch(InterruptedException | ExecutionException e) {
					// fall through to finally
				}
				finally {
					if(endPoint != null)
						endPoint.addListener(new MyInvocationEndPointListener(endPoint, executor));
					else
						InvocationExecutorFactory.getInstance().release(executor);
				}
			}
			else
				logger.warn("done() called more than once for invocation end point future");
		}
	}


	/**
	 * Listens for the closing of the InvocationEndPoint connected to.
	 */
	private static class MyInvocationEndPointListener implements InvocationEndPointListener
	{
		private static final Logger logger = LogManager.getLogger();

		private final InvocationEndPoint endPoint;
		private final NioExecutor executor;

		private final AtomicBoolean closed = new AtomicBoolean(false);


		private MyInvocationEndPointListener(InvocationEndPoint endPoint, NioExecutor executor) {
			this.endPoint = endPoint;
			this.executor = executor;
		}


		@Override
		public void closed() {
			// Only the first close releases the executor; later calls just log a warning.
			if(!closed.getAndSet(true))
				InvocationExecutorFactory.getInstance().release(executor);
			else
				logger.warn("closed() called more than once for invocation end point: " + endPoint.toString());
		}
	}

}
