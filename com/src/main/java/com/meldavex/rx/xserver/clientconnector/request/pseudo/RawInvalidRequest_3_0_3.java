/*
 * Holds one decoded pseudo request describing a rejected client request: its length, opcode and
 * detail byte, plus an error code, an error value and a message whose length lives in
 * messageLength. Annotations on the fields give the wire types, with the message length padded
 * through the CARD16 annotation itself. Fields are set once in the constructor. Equality and
 * hashing combine the base class state with all seven fields. The trace method prints them under
 * the name BadRequest.
 */
package com.meldavex.rx.xserver.clientconnector.request.pseudo;

import com.meldavex.rx.xprotocol.apt.Historical;
import com.meldavex.rx.xserver.clientconnector.annotations.BLOCKSIZE;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.annotations.INT8;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.STRING8;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Historical
public class RawInvalidRequest_3_0_3 extends RawExtensionRequest<PseudoRequestsOpCode>
{
	@CARD32
	@BLOCKSIZE(5)
	public final int requestLength;

	@CARD8
	public final int requestOpCodeNum;

	@INT8
	public final byte requestDetail;

	@ENUM(value = ErrorCode.class, rawType = WireTypeEnum.CARD8)
	public final int errorCodeNum;

	/**
	 * Static and constant, so it adds no instance state and is ignored by equals and hashCode; it
	 * exists only to carry the one-byte pad annotation.
	 */
	@PAD8
	private static final int pad = 0;
	
	@INT32
	public final int errorValue;

	/**
	 * The pad32 flag is the only padding declared after messageLength in this class, where
	 * RawInvalidRequest_3_0_168 lists two separate pad bytes instead.
	 */
	@CARD16(pad32=true)
	@BLOCKSIZE(8)
	public final int messageLength;

	/**
	 * The length source is given as the string "that.messageLength", so the field name and this
	 * text must stay in step.
	 */
	@NotNull
	@STRING8("that.messageLength")
	public final String message;
	
	/**
	 * The constructor parameter errorCode ends up in errorCodeNum; the base class receives the
	 * pseudo request opcodes and the sequence number.
	 */
	public RawInvalidRequest_3_0_3(int clientIndex, long sequenceNumber, int requestLength, int requestOpCodeNum, byte requestDetail, int errorCode, int errorValue, int messageLength, @NotNull
	String message)
	{
		super(clientIndex, OpCode.PSEUDO_REQUEST, PseudoRequestsOpCode.PSEUDOInvalidRequest, sequenceNumber);
		this.requestLength = requestLength;
		this.requestOpCodeNum = requestOpCodeNum;
		this.requestDetail = requestDetail;
		this.errorCodeNum = errorCode;
		this.messageLength = messageLength;
		this.errorValue = errorValue;
		this.message = message;
	}

	@Override
	public boolean equals(@Nullable
	Object obj)
	{
		if(this == obj)
		{
			return true;
		}
		if((obj == null) || (getClass() != obj.getClass()))
		{
			return false;
		}
		if(!super.equals(obj))
		{
			return false;
		}
		// The class check above guarantees this cast succeeds; the final message.equals call
		// assumes a non-null message, as its annotation requires.
		RawInvalidRequest_3_0_3 that = (RawInvalidRequest_3_0_3)obj;
		return (errorCodeNum == that.errorCodeNum) && (errorValue == that.errorValue) && (messageLength == that.messageLength) && (requestDetail == that.requestDetail) && (requestLength == that.requestLength)
		&& (requestOpCodeNum == that.requestOpCodeNum) && message.equals(that.message);
	}

	@Override
	public int hashCode()
	{
		int result = super.hashCode();
		// Each step multiplies by 31 and adds one field; starting from a base hash of 0, a
		// requestLength of 3 yields 3, and a requestOpCodeNum of 1 then yields 31*3+1 = 94.
		result = (31 * result) + requestLength;
		result = (31 * result) + requestOpCodeNum;
		// Casting the signed byte sign-extends it, so a detail byte of -2 contributes -2.
		result = (31 * result) + (int)requestDetail;
		result = (31 * result) + errorCodeNum;
		result = (31 * result) + messageLength;
		result = (31 * result) + errorValue;
		result = (31 * result) + message.hashCode();
		return result;
	}

@Override
	protected String getRequestName()
	{
		return "BadRequest";
	}
	@Override
	protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder)
	{
		protocolDebugBuilder.decimal("sequence number", sequenceNumber);
		// Only the opcode and error code are decoded to enum names via OpCode and ErrorCode; the
		// other fields and the message are shown as given.
		protocolDebugBuilder.enumeration("bad request opcode", requestOpCodeNum, OpCode.class);
		protocolDebugBuilder.decimal("bad request detail", requestDetail);
		protocolDebugBuilder.decimal("bad request length", requestLength);
		protocolDebugBuilder.enumeration("error code", errorCodeNum, ErrorCode.class);
		protocolDebugBuilder.decimal("error value", errorValue);
		protocolDebugBuilder.decimal("message length", messageLength);
		protocolDebugBuilder.description("message", message);
	}
}
