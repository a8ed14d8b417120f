/*
 * Rates each outgoing request for flushing. RWM requests and unlisted pseudo requests get NORMAL.
 * Latency, bandwidth, compression and raw-motion pseudo requests flush immediately. Time,
 * placeholder, atom and font pseudo requests never flush, and every other request returns NEVER.
 */
package com.meldavex.rx.session.forwarder.flush;

import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;

public class ClientSideFlushTrigger implements IFlushTrigger<XRequestEnvelope>
{
	public static final IFlushTrigger<XRequestEnvelope> instance = new ClientSideFlushTrigger();
	
	/**
	 * Protected rather than private, so subclasses can extend the rules while the shared instance
	 * serves ordinary use.
	 */
	protected ClientSideFlushTrigger() {}
		
	@Override
	public FlushPriority getFlushPriority(XRequestEnvelope envelope)
	{
		// Checked before the pseudo test, so an envelope that is both RWM and pseudo gets NORMAL
		// without consulting either list.
		if (envelope.isRWM()) {
			return FlushPriority.NORMAL;
		}
		if (envelope.isPseudo()) {
			// The immediate list is consulted before the never list, so an opcode on both lists
			// would flush at once.
			if (isImmediateFlushPseudoRequest(envelope)) {
				return FlushPriority.IMMEDIATE;
			} else if (isNeverFlushPseudoRequest(envelope)) {
				return FlushPriority.NEVER;
			} else {
				return FlushPriority.NORMAL;
			}
		}
		return FlushPriority.NEVER;
	}
	
	public boolean isImmediateFlushPseudoRequest(XRequestEnvelope envelope)
	{
		/*
		 * Might also consider:
		 * 
		 * FlushClientOutput
		 * GetInputFocus
		 * GetKeyboardControl
		 * GetPointerControl
		 * GetScreenSaver
		 * GetGeometry
		 * ListExtensions
		 * QueryTree
		 * GetFontPath
		 * GetErrorDatabaseText
		 * GetErrorText
		 * GetExtensionVersion
		 */
		return envelope.isPseudo(PseudoRequestsOpCode.LatencyTest)
			|| envelope.isPseudo(PseudoRequestsOpCode.BandwidthTest)
			|| envelope.isPseudo(PseudoRequestsOpCode.SetCompression)
			|| envelope.isPseudo(PseudoRequestsOpCode.PSEUDORawMotionNotify);
			
	}
	
	public boolean isNeverFlushPseudoRequest(XRequestEnvelope envelope)
	{
		// NEVER: setTime
		return envelope.isPseudo(PseudoRequestsOpCode.PSEUDOSetTime)
				|| envelope.isPseudo(PseudoRequestsOpCode.PSEUDOQueryPlaceHolder)
				|| envelope.isPseudo(PseudoRequestsOpCode.PSEUDOCreateAtom)
				|| envelope.isPseudo(PseudoRequestsOpCode.PSEUDOAddFont)
				|| envelope.isPseudo(PseudoRequestsOpCode.PSEUDOAddFontResource)
				|| envelope.isPseudo(PseudoRequestsOpCode.PSEUDORemoveFont)
				|| envelope.isPseudo(PseudoRequestsOpCode.PSEUDORemoveFontResource);
	}
}
