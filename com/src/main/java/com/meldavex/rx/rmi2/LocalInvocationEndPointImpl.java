/*
 * The in-process end point owns a fresh ServiceManager and shares it with the end-point base
 * class. getRemoteService looks an id up in that manager and casts the exported object to the
 * requested type. Address queries report no channel addresses, and both remote-address strings
 * give the canonical form of LOCAL_ADDRESS. Asking for peer certificates always throws.
 */
package com.meldavex.rx.rmi2;

import com.meldavex.rx.nio.channel.NioChannelAddress;

import java.security.cert.Certificate;
import java.util.Arrays;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.jetbrains.annotations.Nullable;

class LocalInvocationEndPointImpl extends InvocationEndPointImpl implements LocalInvocationEndPoint
{
	private final ServiceManager serviceManager;


	LocalInvocationEndPointImpl() {
		// Each instance gets its own ServiceManager, so services exported on one local end point
		// are not visible through another.
		this(new ServiceManager());
	}


	private LocalInvocationEndPointImpl(ServiceManager serviceManager) {
		super(serviceManager);
		// Kept here as well because getRemoteService reads it directly.
		this.serviceManager = serviceManager;
	}


	@Override
	public String toString() {
		return getClass().getSimpleName() + "[address=" + LOCAL_ADDRESS + "]";
	}


	/**
	 * The local end point has no channel, so it has no addresses.
	 */
	@Nullable
	@Override
	public NioChannelAddress getLocalAddress() {
		return null;
	}


	@Nullable
	@Override
	public NioChannelAddress getRemoteAddress() {
		return null;
	}


	@Override
	public String getCanonicalRemoteAddress() {
		return LOCAL_ADDRESS.getCanonicalAddress();
	}


	@Override
	public String getAbbreviatedRemoteAddress() {
		return LOCAL_ADDRESS.getCanonicalAddress();
	}


	@Override
	public Certificate[] getRemoteCertificates() throws SSLPeerUnverifiedException {
		throw new SSLPeerUnverifiedException("The local end point has no peer");
	}


	@Override
	public <Type extends Service> Type getRemoteService(Class<Type> serviceClass, int serviceId, ContextData contextData)
		throws NoSuchServiceException {
		// contextData plays no part here: the caller receives the exported object itself, not a
		// proxy.
		Service service = serviceManager.getService(serviceId);

		// An unbound id and a type mismatch both end as NoSuchServiceException, so callers handle
		// one checked exception for either case.
		if (service == null) {
			throw new NoSuchServiceException("No service bound to id " + serviceId);
		}

		try {
			return serviceClass.cast(service);
		}
		catch (ClassCastException e) {
			// The message lists the interfaces the service really implements, for example a
			// request for one interface against a service showing only [interface Other], so the
			// mismatch can be seen.
			throw new NoSuchServiceException("Service bound id " + serviceId + " is not of type " + serviceClass.getName() + ": " +
				                                 Arrays.toString(service.getClass().getInterfaces()), e);
		}
	}


	/**
	 * The local end point is shared by the whole process and is never closed; any end point may be handed to
	 * {@link InvocationCloser#close(InvocationEndPoint)}, so this does nothing.
	 */
	@Override
	public void close() {
	}
}
