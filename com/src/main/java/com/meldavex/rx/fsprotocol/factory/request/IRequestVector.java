package com.meldavex.rx.fsprotocol.factory.request;

import com.meldavex.rx.fsprotocol.raw.request.FSOpCode;

/**
 * The font server request factory vector vends request factories based on their opcodes. The factories translate raw objects to network-level objects and vice versa.
 */
public interface IRequestVector
{
	/**
	 * Create an request factory for a request.
	 *
	 * @param code The protocol opcode.
	 * @param detailByte The detail byte associated with the major opcode.
	 * @return The request factory, or null if the opcode is not recognized.
	 */
	IRequestFactory getFactory(final FSOpCode code, final byte detailByte);
}
