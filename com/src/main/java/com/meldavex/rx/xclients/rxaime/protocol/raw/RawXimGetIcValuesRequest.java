/*
 * Decodes an XIM get-IC-values request: the input-method and input-context IDs plus an array of
 * 16-bit attribute IDs. debug turns each ID into a property name and type through the IC quark
 * table. That table is found in the client range by input-method ID and this packet's offset.
 */
package com.meldavex.rx.xclients.rxaime.protocol.raw;

import com.meldavex.rx.replay.aversion2.tracefile.clientrange.IClientRange;
import com.meldavex.rx.replay.aversion2.tracefile.clientrange.IQuarkRange;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xclients.rxaime.protocol.XimOpCode;
import com.meldavex.rx.xclients.rxaime.protocol.datatypes.IQuarkTable;
import com.meldavex.rx.xclients.rxaime.protocol.datatypes.Quark;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

public class RawXimGetIcValuesRequest implements IRawXimProtocol
{
	public final int inputMethodID;
	public final int inputContextID;
	public final int attributes[];
	
	public RawXimGetIcValuesRequest(int inputMethodID, int inputContextID, int[] attributes)
	{
		this.inputMethodID = inputMethodID;
		this.inputContextID = inputContextID;
		this.attributes = attributes;
	}
	
	public XimOpCode getOpCode()
	{
		return XimOpCode.XIM_GET_IC_VALUES;
	}

	public void debug(ProtocolDebugBuilder builder)
	{
		builder.decimal("input-method-ID", inputMethodID);
		builder.decimal("input-context-ID", inputContextID);
		builder.decimal("num attributes", attributes.length);
		
		IClientRange cr = builder.getContext().clientRange;
		IQuarkRange qr = cr.getQuarkRange(inputMethodID, builder.getContext().packetOffset);
		IQuarkTable qt = qr.getIcTable();
		
		for (int i : attributes)
		{
			Quark q = qt.getQuark(i);
			// IDs that are not in the table are still listed, labelled as unknown attribute, so
			// every requested ID appears in the output.
			if (q == null)
			{
				builder.description("" + i, "unknown attribute");
			}
			else
			{
				builder.description("" + i, q.property + " (" + q.type + ")");
			}
		}
	}
	
	public static RawXimGetIcValuesRequest read(XByteBuffer buf)
	{
		int inputMethodID = buf.getCARD16();
		int inputContextID = buf.getCARD16();
		int rawlength = buf.getCARD16();
		// The wire length is in bytes and each ID takes two bytes, so a length of 6 gives 3
		// attributes.
		int length = rawlength >> 1;
		int attributes[] = new int[length];
		for (int i = 0; i < length; i++)
		{
			attributes[i] = buf.getCARD16();
		}
		// The padding is computed over the list plus the two-byte length field before it.
		buf.skipPAD8(XByteBuffer.pad(rawlength + 2));
		return new RawXimGetIcValuesRequest(inputMethodID, inputContextID, attributes);
	}
}
