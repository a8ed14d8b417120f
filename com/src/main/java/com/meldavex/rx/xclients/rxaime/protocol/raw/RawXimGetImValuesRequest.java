/*
 * Decodes an XIM get-IM-values request: an input-method ID and an array of 16-bit attribute IDs.
 * debug names each ID from the IM quark table, found by input-method ID and this packet's offset
 * in the client range. Where the table has no entry, it prints unknown attribute instead.
 */
package com.meldavex.rx.xclients.rxaime.protocol.raw;

import com.meldavex.rx.replay.aversion2.tracefile.clientrange.IClientRange;
import com.meldavex.rx.replay.aversion2.tracefile.clientrange.IQuarkRange;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xclients.rxaime.protocol.XimOpCode;
import com.meldavex.rx.xclients.rxaime.protocol.datatypes.IQuarkTable;
import com.meldavex.rx.xclients.rxaime.protocol.datatypes.Quark;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

public class RawXimGetImValuesRequest implements IRawXimProtocol
{
	public final int inputMethodID;
	public final int attributes[];
	
	public RawXimGetImValuesRequest(int inputMethodID, int[] attributes)
	{
		this.inputMethodID = inputMethodID;
		this.attributes = attributes;
	}
	
	public XimOpCode getOpCode()
	{
		return XimOpCode.XIM_GET_IM_VALUES;
	}

	public void debug(ProtocolDebugBuilder builder)
	{
		builder.decimal("input-method-ID", inputMethodID);
		builder.decimal("num attributes", attributes.length);
		
		IClientRange cr = builder.getContext().clientRange;
		IQuarkRange qr = cr.getQuarkRange(inputMethodID, builder.getContext().packetOffset);
		IQuarkTable qt = qr.getImTable();
		
		for (int i : attributes)
		{
			Quark q = qt.getQuark(i);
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
	
	public static RawXimGetImValuesRequest read(XByteBuffer buf)
	{
		int inputMethodID = buf.getCARD16();
		
		int byteLength = buf.getCARD16();
		// The length is a byte count of 16-bit IDs, so 6 bytes give 3 entries.
		int length = byteLength / 2;
		int attributes[] = new int[length];
		for (int i = 0; i < length; i++)
		{
			attributes[i] = buf.getCARD16();
		}
		// The padding comes from the list's byte length alone, whereas the IC request also adds
		// its two-byte length field.
		buf.skipPAD8(XByteBuffer.pad(byteLength));
		
		return new RawXimGetImValuesRequest(inputMethodID, attributes);
	}
}
