/*
 * Decodes an XIM geometry request, which carries only an input-method ID and an input-context ID,
 * and prints both for debugging.
 */
package com.meldavex.rx.xclients.rxaime.protocol.raw;

import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xclients.rxaime.protocol.XimOpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

public class RawXimGeometryRequest implements IRawXimProtocol
{
	private final int inputMethodID;
	private final int inputContextID;

	public RawXimGeometryRequest(int inputMethodID, int inputContextID)
	{
		this.inputMethodID = inputMethodID;
		this.inputContextID = inputContextID;
	}
	
	public XimOpCode getOpCode()
	{
		return XimOpCode.XIM_GEOMETRY;
	}

	public void debug(ProtocolDebugBuilder builder)
	{
		builder.decimal("input-method-ID", inputMethodID);
		builder.decimal("input-context-ID", inputContextID);
	}
	
	/**
	 * Reads the two IDs as consecutive 16-bit values, in the same order that debug prints them,
	 * and skips nothing after them.
	 */
	public static RawXimGeometryRequest read(XByteBuffer buffer)
	{
		int inputMethodID = buffer.getCARD16();
		int inputContextID = buffer.getCARD16();
		return new RawXimGeometryRequest(inputMethodID, inputContextID);
	}
}
