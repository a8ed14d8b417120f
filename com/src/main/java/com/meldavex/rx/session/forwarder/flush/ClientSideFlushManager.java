/*
 * Flush manager for a channel whose output envelopes are requests, rated by the client-side
 * trigger.
 */
package com.meldavex.rx.session.forwarder.flush;

import com.meldavex.rx.nio.executor.NioExecutor;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.XResponseEnvelope;

public class ClientSideFlushManager extends FlushManager<XResponseEnvelope, XRequestEnvelope>
{
	public ClientSideFlushManager(NioExecutor executor, Flushable flushable)
	{
		super(executor, flushable, ClientSideFlushTrigger.instance);
	}
	
	@Override
	public void handleOutputEnvelope(XRequestEnvelope envelope)
	{
		// Runs first so that a query clears coalescing before this request's own flush is decided.
		checkForQuery(envelope);
		checkForFlush(envelope);
	}
}
