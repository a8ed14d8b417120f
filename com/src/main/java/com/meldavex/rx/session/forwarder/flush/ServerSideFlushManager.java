/*
 * Flush manager that sees queries on incoming requests but decides flushes on outgoing responses,
 * so coalescing follows the request stream while the server-side trigger rates responses.
 */
package com.meldavex.rx.session.forwarder.flush;

import com.meldavex.rx.nio.executor.NioExecutor;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.XResponseEnvelope;

public class ServerSideFlushManager extends FlushManager<XRequestEnvelope, XResponseEnvelope>
{
	public ServerSideFlushManager(NioExecutor executor, Flushable flushable)
	{
		super(executor, flushable, ServerSideFlushTrigger.instance);
	}
	
	@Override
	public void handleOutputEnvelope(XResponseEnvelope envelope)
	{
		checkForFlush(envelope);
	}
	
	@Override
	public void handleInputEnvelope(XRequestEnvelope envelope)
	{
		checkForQuery(envelope);
	}
}
