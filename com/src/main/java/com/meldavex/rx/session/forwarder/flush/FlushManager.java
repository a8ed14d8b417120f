/*
 * Decides when a forwarder's buffered output is flushed. checkForQuery turns coalescing on at a
 * query-placeholder pseudo request. A real query turns it off and cancels any pending timer.
 * checkForFlush asks the trigger for a priority: IMMEDIATE flushes at once, and NEVER does
 * nothing. NORMAL flushes at once unless coalescing is on. When it is, NORMAL flushes only past
 * the byte threshold and otherwise keeps at most one timed flush pending on the executor.
 */
package com.meldavex.rx.session.forwarder.flush;

import com.meldavex.rx.nio.executor.NioExecutor;
import com.meldavex.rx.util.SystemProperties;
import com.meldavex.rx.xprotocol.envelope.XEnvelope;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FlushManager<InputType extends XEnvelope, OutputType extends XEnvelope>
{
	private static final Logger logger = LogManager.getLogger();
	/**
	 * Delay in milliseconds before a coalesced flush runs, read once from system properties when
	 * the class loads.
	 */
	private static final long FLUSH_DELAY = SystemProperties.ForwarderFlushDelay.getInteger();
	private static final TimeUnit FLUSH_DELAY_UNIT = TimeUnit.MILLISECONDS;
	/**
	 * Estimated pending byte count above which a coalescing NORMAL envelope flushes now instead of
	 * waiting for the timer.
	 */
	private static final long IMMEDIATE_FLUSH_THRESHOLD = SystemProperties.ForwarderFlushBytes.getInteger();

	private final NioExecutor executor;
	private final Flushable flushable;
	private final IFlushTrigger<OutputType> flushTrigger;
	/**
	 * True from a query placeholder until the next real query; it starts false, so NORMAL
	 * envelopes flush at once.
	 */
	private boolean coalesceFlushes = false;
	
	private final Runnable flusher = new Flusher();
	/**
	 * Handle of the pending timed flush, null when there is none; while it is set, further NORMAL
	 * envelopes do not schedule another.
	 */
	private Future<Void> scheduledFlush;
	
	public FlushManager(NioExecutor executor, Flushable flushable, IFlushTrigger<OutputType> flushTrigger)
	{
		this.executor = executor;
		this.flushable = flushable;
		this.flushTrigger = flushTrigger;
	}
	
	/**
	 * Called when a new envelope is received from the input channel.
	 */
	public void handleInputEnvelope(InputType envelope)
	{
	}
	
	/**
	 * Called when a new envelope is received from the output channel.
	 */
	public void handleOutputEnvelope(OutputType envelope)
	{
	}
	
	protected final void checkForQuery(final XRequestEnvelope envelope)
	{
		if (envelope.getRequest().isQuery()) {
			coalesceFlushes = false;
			if (scheduledFlush != null) {
				// A Query ends coalescing, so drop any pending timed flush.
				scheduledFlush.cancel(false);
				scheduledFlush = null;
			}
		} else if (envelope.isPseudo(PseudoRequestsOpCode.PSEUDOQueryPlaceHolder)) {
			coalesceFlushes = true;
		}
	}
	
	protected void checkForFlush(OutputType envelope)
	{
		FlushPriority priority = flushTrigger.getFlushPriority(envelope);
		if (priority == FlushPriority.IMMEDIATE) {
			logger.trace("Immediate flush triggered by envelope: {}", envelope);
			flushable.flush();
		} else if (priority == FlushPriority.NORMAL) {
			
			if (coalesceFlushes) {
				if (flushable.getEstimatedBytesToFlush() > IMMEDIATE_FLUSH_THRESHOLD) {
					// Flush right away rather than waiting for the timer, to keep the pending output from growing too big
					logger.trace("Flush triggered by threshold");
					flushable.flush();
				} else {
					if (scheduledFlush == null) {
						logger.trace("Flush scheduled by envelope: {}", envelope);
						scheduledFlush = executor.submit(flusher, null, FLUSH_DELAY, FLUSH_DELAY_UNIT);
					}
				}
			} else {
				logger.trace("Flush triggered by envelope: {}", envelope);
				flushable.flush();
			}
		}
	}
	
	private class Flusher implements Runnable
	{
		@Override
		public void run()
		{
			// Cleared before flushing so that a later NORMAL envelope can schedule a fresh timer.
			scheduledFlush = null;
			logger.trace("Flush triggered by timer");
			flushable.flush();
		}
	}
}
