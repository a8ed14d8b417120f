/*
 * Decodes an XIM forward-event request into four 16-bit fields and prints them. For debug output,
 * the flag word is split into three named bits.
 */
package com.meldavex.rx.xclients.rxaime.protocol.raw;

import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xclients.rxaime.protocol.XimOpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

public class RawXimForwardEventRequest implements IRawXimProtocol
{
	private final int inputMethodID;
	private final int inputContextID;
	private final int flag;
	private final int serialNumber;

	public RawXimForwardEventRequest(int inputMethodID, int inputContextID, int flag, int serialNumber)
	{
		this.inputMethodID = inputMethodID;
		this.inputContextID = inputContextID;
		this.flag = flag;
		this.serialNumber = serialNumber;
	}
	
	public XimOpCode getOpCode()
	{
		return XimOpCode.XIM_FORWARD_EVENT;
	}

	public void debug(ProtocolDebugBuilder builder)
	{
		builder.decimal("input-method-ID", inputMethodID);
		builder.decimal("input-context-ID", inputContextID);
		// Bit 1 is synchronous, bit 2 is request filtering and bit 4 is request lookup string, so
		// a flag of 5 prints true, false, true.
		builder.tboolean("synchronous", (flag & 1) != 0);
		builder.tboolean("request filtering", (flag & 2) != 0);
		builder.tboolean("request lookup string", (flag & 4) != 0);
		builder.decimal("serial number", serialNumber);
	}

	/**
	 * Only the four 16-bit fields are read here, which leaves the buffer just after the serial
	 * number.
	 */
	public static RawXimForwardEventRequest read(XByteBuffer buf)
	{
		int inputMethodID = buf.getCARD16();
		int inputContextID = buf.getCARD16();
		int flag = buf.getCARD16();
		int serialNumber = buf.getCARD16();
		
		return new RawXimForwardEventRequest(inputMethodID, inputContextID, flag, serialNumber);
	}
}
