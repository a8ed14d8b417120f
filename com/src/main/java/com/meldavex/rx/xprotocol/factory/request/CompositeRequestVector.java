/*
 * Maps the detail byte of a Composite request to the matching envelope factory, so a caller
 * holding the shared instance can look up how to build a request from its code. Detail values 0
 * through 8 each have their own factory, from the version query to the overlay window release.
 * Anything else returns null, and the opcode argument is never read.
 */
package com.meldavex.rx.xprotocol.factory.request;

import com.meldavex.rx.xprotocol.envelope.request.composite.CompositeCreateRegionFromBorderClipRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.composite.CompositeGetOverlayWindowRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.composite.CompositeNameWindowPixmapRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.composite.CompositeQueryVersionRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.composite.CompositeRedirectSubwindowsRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.composite.CompositeRedirectWindowRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.composite.CompositeReleaseOverlayWindowRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.composite.CompositeUnredirectSubwindowsRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.composite.CompositeUnredirectWindowRequestEnvelope;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * Composite Extension Request Request Vector
 */
public final class CompositeRequestVector implements IRequestVector {
	/**
	 * Holds no state, so one shared instance serves every lookup.
	 */
	public static final CompositeRequestVector instance = new CompositeRequestVector();

	@Override
	public IRequestFactory getFactory(OpCode opcode, byte detail) {
		// Masking with 0xFF makes the switch see 0..255 instead of a negative int; for instance,
		// detail 0x05 picks the border-clip region factory and 0x09 falls to default.
		switch (detail & 0xFF) {
			case 0x00: {
				return CompositeQueryVersionRequestEnvelope.factory;
			}
			case 0x01: {
				return CompositeRedirectWindowRequestEnvelope.factory;
			}
			case 0x02: {
				return CompositeRedirectSubwindowsRequestEnvelope.factory;
			}
			case 0x03: {
				return CompositeUnredirectWindowRequestEnvelope.factory;
			}
			case 0x04: {
				return CompositeUnredirectSubwindowsRequestEnvelope.factory;
			}
			case 0x05: {
				return CompositeCreateRegionFromBorderClipRequestEnvelope.factory;
			}
			case 0x06: {
				return CompositeNameWindowPixmapRequestEnvelope.factory;
			}
			case 0x07: {
				return CompositeGetOverlayWindowRequestEnvelope.factory;
			}
			case 0x08: {
				return CompositeReleaseOverlayWindowRequestEnvelope.factory;
			}		
			default: {
				return null;
			}
		}
	}	
}
