/*
 * Carries an XIM error reply both ways: read decodes it from a buffer, write encodes it with its
 * own 4-byte header, and debug prints it. Two validity flags, packed on the wire as a bitmask, say
 * whether the input-method and input-context IDs mean anything. debug leaves out an ID whose flag
 * is false.
 */
package com.meldavex.rx.xclients.rxaime.protocol.raw;

import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xclients.rxaime.protocol.XimOpCode;
import com.meldavex.rx.xclients.rxaime.protocol.datatypes.XimErrorCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

public class RawXimErrorReply implements IXimReply
{
	private final int inputMethodID;
	private final int inputContextID;
	private final boolean inputMethodIdValid;
	private final boolean inputContextIdValid;
	
	private final XimErrorCode errorCode;
	private final int typeOfErrorDetail;
	private final String errorDetail;

	public RawXimErrorReply(int inputMethodID, int inputContextID, boolean inputMethodIdValid, boolean inputContextIdValid,
			XimErrorCode errorCode, int typeOfErrorDetail, String errorDetail)
	{
		this.inputMethodID = inputMethodID;
		this.inputContextID = inputContextID;
		this.inputMethodIdValid = inputMethodIdValid;
		this.inputContextIdValid = inputContextIdValid;
		this.errorCode = errorCode;
		this.typeOfErrorDetail = typeOfErrorDetail;
		this.errorDetail = errorDetail;
	}
	
	public XimOpCode getOpCode()
	{
		return XimOpCode.XIM_ERROR;
	}

	public void debug(ProtocolDebugBuilder builder)
	{
		if (inputMethodIdValid)
		{
			builder.decimal("input-method-ID", inputMethodID);
		}
		
		if (inputContextIdValid)
		{
			builder.decimal("input-context-ID", inputContextID);
		}
		
		builder.enumeration("error code", errorCode);
		builder.decimal("error detail type", typeOfErrorDetail);
		builder.description("error detail", errorDetail);
	}
	
	public static RawXimErrorReply read(XByteBuffer buffer)
	{
		int inputMethodID = buffer.getCARD16();
		int inputContextID = buffer.getCARD16();
		// Bit 1 marks the input-method ID as valid and bit 2 the input-context ID. write packs
		// them back the same way, so a mask of 3 sets both flags.
		int bitmask = buffer.getCARD16();
		int errorcodeVal = buffer.getCARD16();
		XimErrorCode errorCode = XimErrorCode.lookup(errorcodeVal);
		int length = buffer.getCARD16();
		int type = buffer.getCARD16();
		byte ba[] = new byte[length];
		buffer.get(ba);
		
		buffer.skipPad(length, 4);
		
		return new RawXimErrorReply(
				inputMethodID,
				inputContextID,
				(bitmask & 1) != 0,
				(bitmask & 2) != 0,
				errorCode,
				type,
				new String(ba));
	}

	public void write(XByteBuffer buffer)
	{
		// The enum's ordinal is the opcode byte that gets written, so reordering the XimOpCode
		// constants changes the encoded value.
		buffer.putCARD8((short)XimOpCode.XIM_ERROR.ordinal());
		buffer.putCARD8((short)0);
		byte[] detailBytes = errorDetail.getBytes();
		// The length is in four-byte units after the header. The 3 covers the six 16-bit fields
		// (12 bytes), and the detail is rounded up, so a 5-byte detail gives 3 + 2 = 5.
		buffer.putCARD16(3 + ((detailBytes.length + 3) >> 2));
		buffer.putCARD16(inputMethodID);
		buffer.putCARD16(inputContextID);
		buffer.putCARD16((inputMethodIdValid ? 1 : 0) + (inputContextIdValid ? 2 : 0));
		buffer.putCARD16(errorCode.ordinal());
		buffer.putCARD16(detailBytes.length);
		buffer.putCARD16(0);
		buffer.put(detailBytes);
		buffer.putPad(detailBytes.length, 4);
	}
}
