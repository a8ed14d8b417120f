/*
 * Carries an XIM open reply: the input-method ID plus the lists of IM attributes and IC
 * attributes. read parses the two lists in turn. write emits each list after its byte size, with
 * two pad bytes after the IC size. The getters expose all three values.
 */
package com.meldavex.rx.xclients.rxaime.protocol.raw;

import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xclients.rxaime.protocol.XimOpCode;
import com.meldavex.rx.xclients.rxaime.protocol.datatypes.LISTofXICATTR;
import com.meldavex.rx.xclients.rxaime.protocol.datatypes.LISTofXIMATTR;
import com.meldavex.rx.xserver.dix.device.DeviceInt;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.nio.BufferUnderflowException;

public class RawXimOpenReply implements IXimReply
{
	private final int inputMethodID;
	private final LISTofXIMATTR imAttrList;
	private final LISTofXICATTR icAttrList;

	public RawXimOpenReply(int inputMethodID, LISTofXIMATTR imAttrList, LISTofXICATTR icAttrList)
	{
		this.inputMethodID = inputMethodID;
		this.imAttrList = imAttrList;
		this.icAttrList = icAttrList;
	}

	public XimOpCode getOpCode()
	{
		return XimOpCode.XIM_OPEN_REPLY;
	}

	public int getInputMethodID() { return inputMethodID; }
	public LISTofXIMATTR getImAttrList() { return imAttrList; }
	public LISTofXICATTR getIcAttrList() { return icAttrList; }
	
	public void debug(ProtocolDebugBuilder builder)
	{
		builder.decimal("input-method-ID", inputMethodID);
		imAttrList.debug(builder);
		icAttrList.debug(builder);
	}
	
	public static RawXimOpenReply read(XByteBuffer buf)
	{
		int inputMethodID = buf.getCARD16();
		// Empty lists are built first so the reply still holds non-null lists if parsing
		// underflows. A failure in the IM list leaves both lists empty, and a failure in the IC
		// list keeps the IM list that was already parsed.
		LISTofXIMATTR imAttrList = new LISTofXIMATTR();
		LISTofXICATTR icAttrList = new LISTofXICATTR();
		try
		{
			imAttrList = LISTofXIMATTR.read(buf);
			icAttrList = LISTofXICATTR.read(buf);
		} catch (BufferUnderflowException e)
		{
			DeviceInt.logger.warn("BufferUnderflowException encountered parsing RawXIMOpenReply - ignored!");
		}
		
		return new RawXimOpenReply(inputMethodID, imAttrList, icAttrList);
	}

	public void write(XByteBuffer buffer)
	{
		buffer.putCARD8((short)XimOpCode.XIM_OPEN_REPLY.ordinal());
		buffer.putCARD8((short)0);
		int ximAttrSize = imAttrList.size();
		int xicAttrSize = icAttrList.size();
		// Addition binds tighter than shift, so the two sizes are added before dividing by four.
		// Sizes of 20 and 12 bytes give 32 >> 2 = 8, plus 2 makes 10.
		buffer.putCARD16((ximAttrSize + xicAttrSize >> 2) + 2);
		buffer.putCARD16(inputMethodID);
		buffer.putCARD16(ximAttrSize);
		imAttrList.write(buffer);
		buffer.putCARD16(xicAttrSize);
		buffer.putPAD8(2);
		icAttrList.write(buffer);
	}
}
