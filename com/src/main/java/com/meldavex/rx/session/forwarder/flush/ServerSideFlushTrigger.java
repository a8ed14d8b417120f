/*
 * Rates each outgoing response for flushing. RWM responses and unlisted pseudo events get NORMAL.
 * Latency, bandwidth, raw-motion and compression events flush immediately. A client-output flush
 * event whose last-flush flag is False never flushes, and other responses return NEVER.
 */
package com.meldavex.rx.session.forwarder.flush;

import com.meldavex.rx.xprotocol.envelope.XResponseEnvelope;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawFlushClientOutputEvent;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

public class ServerSideFlushTrigger implements IFlushTrigger<XResponseEnvelope>
{
	public static final IFlushTrigger<XResponseEnvelope> instance = new ServerSideFlushTrigger();
	
	private ServerSideFlushTrigger() {}

	@Override
	public FlushPriority getFlushPriority(XResponseEnvelope envelope)
	{
		if (envelope.isRWM()) {
			return FlushPriority.NORMAL;
		}
		if (envelope.isPseudo()) {
			if (isImmediateFlushPseudoEvent(envelope)) {
				return FlushPriority.IMMEDIATE;
			} else if (isNeverFlushPseudoEvent(envelope)) {
				return FlushPriority.NEVER;
			} else {
				return FlushPriority.NORMAL;
			}
		}
		return FlushPriority.NEVER;
	}
	
	public boolean isImmediateFlushPseudoEvent(XResponseEnvelope envelope)
	{
		return envelope.isEvent(EventCode.LatencyResult) 
				|| envelope.isEvent(EventCode.BandwidthResult)
				|| envelope.isEvent(EventCode.RawMotionNotify)
				|| envelope.isEvent(EventCode.SetCompression);
	}
	
	public boolean isNeverFlushPseudoEvent(XResponseEnvelope envelope)
	{
		if (envelope.isEvent(EventCode.FlushClientOutput)) {
			// The cast requires this response to be that pseudo event type; any other type throws
			// ClassCastException.
			PseudoRawFlushClientOutputEvent event = (PseudoRawFlushClientOutputEvent)envelope.getResponse();
			// Compares the raw flag with False's ordinal, so only a non-final flush returns true;
			// a final one falls through to NORMAL.
			return event.lastFlush == XBoolean.False.ordinal();
		}
		return false;
	}
}
