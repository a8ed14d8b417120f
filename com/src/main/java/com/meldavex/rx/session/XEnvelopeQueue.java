/*
 * Envelope queue for X envelopes that adds a reset dropping queued envelopes but keeping those
 * marked impervious to reset. reset walks the pending queue when it exists, then every flushing
 * queue. Each dropped envelope is shown to the optional visitor, released, and removed from its
 * list, and the survivors keep their order.
 */
package com.meldavex.rx.session;

import com.meldavex.rx.nio.envelope.EnvelopeHandler;
import com.meldavex.rx.nio.envelope.EnvelopeQueue;
import com.meldavex.rx.nio.envelope.EnvelopeVisitor;
import com.meldavex.rx.nio.executor.NioExecutor;
import com.meldavex.rx.xprotocol.envelope.XEnvelope;

import java.util.List;
import java.util.ListIterator;

import org.jetbrains.annotations.Nullable;

//--------------------------------------------------
public class XEnvelopeQueue <Type extends XEnvelope> extends EnvelopeQueue<Type>
{
	public XEnvelopeQueue(NioExecutor executor, String name, EnvelopeHandler<Type> sink)
	{
		super(executor, name, sink);
	}

	public XEnvelopeQueue(NioExecutor executor, String name, EnvelopeHandler<Type> sink, boolean autoFlush)
	{
		super(executor, name, sink, autoFlush);
	}

	//--------------------------------------------------

	/*
		Releases and removes every envelope that is not
		impervious to reset, from the pending queue and
		all flushing queues.
	*/
	public void reset(EnvelopeVisitor<Type> visitor)
	{
		// The pending list can be absent, so it is skipped when null.
		if(queue != null)
			resetEnvelopeList(queue, visitor);

		for(List<Type> flushingQueue : flushingQueues)
			resetEnvelopeList(flushingQueue, visitor);
	}

	private void resetEnvelopeList(List<Type> envelopes, @Nullable EnvelopeVisitor<Type> visitor)
	{
		for(ListIterator<Type> iterator = envelopes.listIterator(); iterator.hasNext();)
		{
			Type envelope = iterator.next();
			// Impervious envelopes stay in place and keep their reference.
			if(envelope.isImperviousToReset())
				continue;

			if(visitor != null)
				visitor.visit(envelope);

			// The visitor runs before release, so it sees the envelope while this queue still
			// holds it.
			envelope.release();
			// Removing through the iterator keeps the loop valid while the list shrinks.
			iterator.remove();
		}
	}
}
