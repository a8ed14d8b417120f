/*
 * Singleton factory that builds a new client-side flush manager on each call, so request-output
 * channels can get one through the generic factory interface.
 */
package com.meldavex.rx.session.forwarder.flush;

import com.meldavex.rx.nio.executor.NioExecutor;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.XResponseEnvelope;

public class ClientSideFlushManagerFactory implements FlushManagerFactory<XResponseEnvelope, XRequestEnvelope>
{
	private static final ClientSideFlushManagerFactory instance = new ClientSideFlushManagerFactory();
	public static ClientSideFlushManagerFactory getInstance()
	{
		return instance;
	}
	
	/**
	 * The private constructor keeps the static instance as the only factory.
	 */
	private ClientSideFlushManagerFactory() {}

	@Override
	public FlushManager<XResponseEnvelope, XRequestEnvelope> create(NioExecutor executor, Flushable flushable)
	{
		return new ClientSideFlushManager(executor, flushable);
	}
}
