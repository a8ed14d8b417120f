package com.meldavex.rx.xprotocol.envelope;

import com.meldavex.rx.nio.envelope.Envelope;

/**
 * Generic protocol interface with methods used by both requests and responses.
 *
 */
public interface XEnvelope extends Envelope
{
	/**
	 * True for envelopes tied to the reflection window manager opcode or event codes.
	 */
	boolean isRWM();

	boolean isPseudo();

	boolean isImperviousToReset();
}
