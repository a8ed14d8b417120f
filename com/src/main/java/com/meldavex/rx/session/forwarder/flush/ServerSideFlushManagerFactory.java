/*
 * Singleton factory that builds a new server-side flush manager on each call, typed for request
 * input and response output.
 */
package com.meldavex.rx.session.forwarder.flush;

import com.meldavex.rx.nio.executor.NioExecutor;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.XResponseEnvelope;

public class ServerSideFlushManagerFactory implements FlushManagerFactory<XRequestEnvelope, XResponseEnvelope>
{
	private static final ServerSideFlushManagerFactory instance = new ServerSideFlushManagerFactory();
	public static ServerSideFlushManagerFactory getInstance()
	{
		return instance;
	}
	
	/**
	 * The private constructor keeps the static instance as the only factory.
	 */
	private ServerSideFlushManagerFactory() {}
	
	@Override
	public FlushManager<XRequestEnvelope, XResponseEnvelope> create(NioExecutor executor, Flushable flushable)
	{
		// Each call returns a separate manager, so each manager keeps its own coalescing and timer
		// state.
		return new ServerSideFlushManager(executor, flushable);
	}
}
