/*
 * Binds the shared end-point logic to an NioServer. The local address comes from the server, close
 * shuts the server down, and the server's closed event is forwarded to this end point's own closed
 * handling. Each instance adds itself to the process-wide registry while it is being constructed.
 */
package com.meldavex.rx.rmi2;

import com.meldavex.rx.nio.ServerListener;
import com.meldavex.rx.nio.channel.NioChannelAddress;

class InvocationServerImpl extends InvocationEndPointImpl implements InvocationServer
{
	private final NioServer server;


	InvocationServerImpl(ServiceManager serviceManager, NioServer server) {
		super(serviceManager);
		this.server = server;

		// Listeners of this end point hear about the close once the server has closed.
		server.addListener(new ServerListener() {
			@Override
			public void closed() {
				InvocationServerImpl.this.closed();
			}
		});

		InvocationServerRegistry.getInstance().add(this);
	}


	@Override
	public String toString() {
		return getClass().getSimpleName() + "[localAddress=" + getLocalAddress() + "]";
	}


	@Override
	public NioChannelAddress getLocalAddress() {
		return server.getLocalAddress();
	}


	@Override
	public void close() {
		// Closing goes through the server, and the listener registered in the constructor then
		// reports the close to this end point.
		server.shutdown();
	}
}
