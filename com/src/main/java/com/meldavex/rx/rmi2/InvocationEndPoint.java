/*
 * Declares what every end point offers: close listeners, the local address, exporting a service
 * with or without a caller-given id and an optional ServiceListener, unexporting it, and closing.
 * The export forms throw IllegalStateException, and the id-taking forms may also reject the id.
 */
package com.meldavex.rx.rmi2;

import com.meldavex.rx.nio.channel.NioChannelAddress;

import org.jetbrains.annotations.Nullable;

/**
 * everything that can be exported and listened to in rmi
 */
public interface InvocationEndPoint {

	public void addListener(InvocationEndPointListener listener);
	public void removeListener(InvocationEndPointListener listener);

	@Nullable
	public NioChannelAddress getLocalAddress();

	public int export(Service service) throws IllegalStateException;
	public int export(Service service, ServiceListener serviceListener) throws IllegalStateException;
	public void export(Service service, int serviceId) throws IllegalStateException, IllegalArgumentException;
	public void export(Service service, int serviceId, ServiceListener serviceListener) throws IllegalStateException, IllegalArgumentException;
	public void unexport(Service service) throws IllegalArgumentException;

	/**
	 * Closes the InvocationEndPoint
	 */
	void close();
	boolean isClosed();
}
