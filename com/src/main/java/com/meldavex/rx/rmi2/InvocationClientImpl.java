package com.meldavex.rx.rmi2;

import com.meldavex.rx.nio.channel.NioChannelAddress;

import java.security.cert.Certificate;
import java.util.Arrays;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings({ "WeakerAccess", "FieldCanBeLocal" })
class InvocationClientImpl extends InvocationEndPointImpl implements InvocationClient
{
	private final ConversationManager manager;
	private final String remoteHost;


	@Override
	public String toString() {
		return getClass().getSimpleName() +
			"[remoteAddress=" + manager.getRemoteAddress() + "(" + remoteHost + ")" + "; " +
			       "localAddress=" + manager.getLocalAddress() + "]";
	}


	@Override
	public NioChannelAddress getLocalAddress() { return manager.getLocalAddress(); }

	@Override
	public NioChannelAddress getRemoteAddress() {
		return manager.getRemoteAddress();
	}

	@Override
	public String getCanonicalRemoteAddress() {
		return manager.getRemoteAddress().getCanonicalAddress() + " (" + remoteHost + ")";
	}


	@Override
	public String getAbbreviatedRemoteAddress() {
		return manager.getRemoteAddress().getAbbreviatedAddress();
	}


	@Override
	public Certificate[] getRemoteCertificates() throws SSLPeerUnverifiedException {
		return manager.getRemoteCertificates();
	}


	/**
	 * Gets a proxy for a remote Service.
	 *
	 * @param serviceClass
	 *            Typically the service interface class
	 * @param rootObj
	 *            The id the remote service is bound to
	 * @param contextData
	 *            the context to use for the invocation
	 * @return A proxy for the remote service
	 * @throws InvocationException
	 *             On errors during invocation
	 * @throws NoSuchServiceException
	 *             If there is no service of the specified class/key
	 */
	 @Override
	 public <Type extends Service> Type getRemoteService(Class<Type> serviceClass, int rootObj, ContextData contextData) throws InvocationException, NoSuchServiceException {
		// Remote services are resolved through the registry proxy bound at id 0.
		ServiceRegistry registry = manager.getRemoteServiceProxyFactory().create(ServiceRegistry.class, 0, contextData);
		Service serviceProxy = registry.getService(rootObj);

		if (serviceProxy == null) {
			throw new NoSuchServiceException("No service bound to id " + rootObj);
		}

		// A cast failure becomes NoSuchServiceException, and the message lists the interfaces the
		// proxy actually implements.
		try {
			return serviceClass.cast(serviceProxy);
		}
		catch (ClassCastException e) {
			throw new NoSuchServiceException("Service bound id " + rootObj + " is not of type " + serviceClass.getName() + ": " +
				                                 Arrays.toString(serviceProxy.getClass().getInterfaces()), e);
		}
	}


	@Override
	public void close() {
		// Listeners are not notified here. They fire when the manager reports shutdown back
		// through MyInvocationListener.
		manager.shutdown();
	}


	/**
	 * @param serviceManager The handler used for RX service calls
	 * @param manager
	 *            The call manager that wraps the socket
	 */
	InvocationClientImpl(ServiceManager serviceManager, @NotNull ConversationManager manager) {
		super(serviceManager);
		this.manager = manager;

		String temp = manager.getRemoteAddress().getInetAddress().getHostName();
		remoteHost = temp.equals("127.0.0.1") ? "localhost" : temp;

		// catch events after the constructor
		manager.addListener(new MyInvocationListener());
	}


	// This pushes this client onto the calling thread's invocation context around each local and
	// remote call, so InvocationEndPointFactory.getClient() returns it during the call. Every
	// before must be matched by an after, or pop() throws.
	private class MyInvocationListener implements InvocationListener {
		@Override
		public void beforeLocalInvocation() {
			InvocationContext.push(InvocationClientImpl.this);
		}

		@Override
		public void afterLocalInvocation() {
			InvocationContext.pop();
		}
		@Override
		public void beforeRemoteInvocation() {
			InvocationContext.push(InvocationClientImpl.this);
		}
		@Override
		public void afterRemoteInvocation() {
			InvocationContext.pop();
		}

		@Override
		public void shutdown() {
			// closed() shuts down the service manager and then notifies end point listeners, which
			// releases the thread pool.
			closed();
		}
	}
}
