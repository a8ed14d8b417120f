/*
 * Holds an XIM get-IC-values reply: the input-method and input-context IDs and a decoded attribute
 * list. read needs an ILookupQuarkTable so the list can be decoded with the quark table of the
 * reply's input method. write encodes the reply again with its header, length field and padding.
 */
package com.meldavex.rx.xclients.rxaime.protocol.raw;

import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xclients.rxaime.protocol.XimOpCode;
import com.meldavex.rx.xclients.rxaime.protocol.datatypes.IQuarkTable;
import com.meldavex.rx.xclients.rxaime.protocol.datatypes.LISTofXICATTRIBUTE;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

public class RawXimGetIcValuesReply implements IXimReply
{
	private final int inputMethodID;
	private final int inputContextID;
	private final LISTofXICATTRIBUTE attrList;

	public RawXimGetIcValuesReply(int inputMethodID, int inputContextID, LISTofXICATTRIBUTE attrList)
	{
		this.inputMethodID = inputMethodID;
		this.inputContextID = inputContextID;
		this.attrList = attrList;
	}
	
	public XimOpCode getOpCode()
	{
		return XimOpCode.XIM_GET_IC_VALUES_REPLY;
	}

	public void debug(ProtocolDebugBuilder builder)
	{
		builder.decimal("input-method-ID", inputMethodID);
		builder.decimal("input-context-ID", inputContextID);
		attrList.debug(builder);
	}
	
	public static RawXimGetIcValuesReply read(XByteBuffer buf, ILookupQuarkTable lqt)
	{
		int inputMethodID = buf.getCARD16();
		int inputContextID = buf.getCARD16();
		
		// The table is fetched by input-method ID before the list is parsed, because
		// LISTofXICATTRIBUTE.read takes it to decode each entry.
		IQuarkTable qt = lqt.lookupQuarkTable(inputMethodID);
		
		int length = buf.getCARD16();
		
		buf.skipPAD8(2);
		LISTofXICATTRIBUTE attrList = LISTofXICATTRIBUTE.read(buf, length, qt);
		
		return new RawXimGetIcValuesReply(inputMethodID, inputContextID, attrList);
	}
	
	@Override
	public void write(XByteBuffer buffer)
	{
		buffer.putCARD8((short)XimOpCode.XIM_GET_IC_VALUES_REPLY.ordinal());
		buffer.putCARD8((short)0);
		// The length is in four-byte units. It is 2 for the four 16-bit fields after the header,
		// plus the list size rounded up, so a 10-byte list gives 2 + 3 = 5.
		buffer.putCARD16(2 + ((attrList.size() + 3) >> 2));
		buffer.putCARD16(inputMethodID);
		buffer.putCARD16(inputContextID);
		buffer.putCARD16(attrList.size());
		buffer.putCARD16(0);
		attrList.write(buffer);
		buffer.putPAD8(XByteBuffer.pad(attrList.size()));
	}
}
