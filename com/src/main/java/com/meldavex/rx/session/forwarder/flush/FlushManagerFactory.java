/*
 * Builds a flush manager bound to an executor and a flushable, letting each direction supply its
 * own subclass.
 */
package com.meldavex.rx.session.forwarder.flush;

import com.meldavex.rx.nio.executor.NioExecutor;
import com.meldavex.rx.xprotocol.envelope.XEnvelope;

public interface FlushManagerFactory<InputType extends XEnvelope, OutputType extends XEnvelope>
{
	FlushManager<InputType, OutputType> create(NioExecutor executor, Flushable flushable);
}
