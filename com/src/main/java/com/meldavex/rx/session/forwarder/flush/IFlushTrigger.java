package com.meldavex.rx.session.forwarder.flush;

import com.meldavex.rx.xprotocol.envelope.XEnvelope;

/**
 * Interface for determining which flush triggers are invoked when a new envelope is passed through a forwarder.
 */
public interface IFlushTrigger<Type extends XEnvelope>
{
	/**
	 * Returns the FlushPriority of the flush trigger contained in the given envelope.
	 */
	FlushPriority getFlushPriority(Type envelope);
}
