/*
 * Holds an XIM get-IM-values reply: an input-method ID and an attribute list decoded with that
 * method's quark table, which comes from ILookupQuarkTable. write emits the opcode, a zero byte,
 * the length, the ID, the list size, the list and the padding.
 */
package com.meldavex.rx.xclients.rxaime.protocol.raw;

import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xclients.rxaime.protocol.XimOpCode;
import com.meldavex.rx.xclients.rxaime.protocol.datatypes.IQuarkTable;
import com.meldavex.rx.xclients.rxaime.protocol.datatypes.LISTofXIMATTRIBUTE;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

public class RawXimGetImValuesReply implements IXimReply
{
	private final int inputMethodID;
	private final LISTofXIMATTRIBUTE attrList;

	public RawXimGetImValuesReply(int inputMethodID, LISTofXIMATTRIBUTE attrList)
	{
		this.inputMethodID = inputMethodID;
		this.attrList = attrList;
	}
	
	public XimOpCode getOpCode()
	{
		return XimOpCode.XIM_GET_IM_VALUES_REPLY;
	}

	public void debug(ProtocolDebugBuilder builder)
	{
		builder.decimal("input-method-ID", inputMethodID);
		attrList.debug(builder);
	}
	
	public static RawXimGetImValuesReply read(XByteBuffer buf, ILookupQuarkTable lqt)
	{
		int inputMethodID = buf.getCARD16();
		
		IQuarkTable qt = lqt.lookupQuarkTable(inputMethodID);
		// Unlike the IC reply, the list's byte length follows the ID directly, with no unused
		// bytes in between.
		int length = buf.getCARD16();
		LISTofXIMATTRIBUTE attrList = LISTofXIMATTRIBUTE.read(buf, length, qt);
		return new RawXimGetImValuesReply(inputMethodID, attrList);
	}

	@Override
	public void write(XByteBuffer buffer)
	{
		buffer.putCARD8((short)XimOpCode.XIM_GET_IM_VALUES_REPLY.ordinal());
		buffer.putCARD8((short)0);
		// The 1 counts the ID and list-size fields, 4 bytes after the header. A 10-byte list
		// rounds up to 3 units, so the length is 1 + 3 = 4.
		buffer.putCARD16(1 + ((attrList.size() + 3) >> 2));
		buffer.putCARD16(inputMethodID);
		buffer.putCARD16(attrList.size());
		attrList.write(buffer);
		buffer.putPAD8(XByteBuffer.pad(attrList.size()));
	}
}
