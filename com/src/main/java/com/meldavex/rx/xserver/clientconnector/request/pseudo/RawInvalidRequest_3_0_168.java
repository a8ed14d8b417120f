/*
 * Holds one decoded pseudo request that reports a rejected client request: the bad request's
 * length, opcode and detail byte, an error code and value, and a text message. The field
 * annotations describe the wire layout, and the message length is tied to the messageLength field
 * by name. The constructor sets every field once. equals and hashCode cover the same seven values
 * plus the base class state. traceExtensionRequestData writes them to a debug builder under the
 * name InvalidRequest.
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
public class RawInvalidRequest_3_0_168 extends RawExtensionRequest<PseudoRequestsOpCode>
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
	 * Being static, it carries no per-instance data and is left out of equals and hashCode; only
	 * its annotation marks the single pad byte.
	 */
	@PAD8
	private static final int pad1 = 0;
	
	@INT32
	public final int errorValue;

	@CARD16
	@BLOCKSIZE(8)
	public final int messageLength;

	/**
	 * Two explicit pad bytes follow messageLength here, whereas RawInvalidRequest_3_0_3 asks for
	 * padding through the pad32 flag on its CARD16 annotation instead.
	 */
	@PAD8(2)
	private static final int pad2 = 0;
	
	/**
	 * The annotation names messageLength as text, so renaming that field means changing this
	 * string too.
	 */
	@NotNull
	@STRING8("that.messageLength")
	public final String message;
	
	/**
	 * The errorCode parameter is stored in errorCodeNum, while the fixed pseudo request opcodes
	 * and the sequence number go to the base class.
	 */
	public RawInvalidRequest_3_0_168(int clientIndex, long sequenceNumber, int requestLength, int requestOpCodeNum, byte requestDetail, int errorCode, int errorValue, int messageLength, @NotNull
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
		// The getClass check above rules out subclasses, so this cast cannot fail; message.equals
		// relies on message being non-null, as its annotation states.
		RawInvalidRequest_3_0_168 that = (RawInvalidRequest_3_0_168)obj;
		return (errorCodeNum == that.errorCodeNum) && (errorValue == that.errorValue) && (messageLength == that.messageLength) && (requestDetail == that.requestDetail) && (requestLength == that.requestLength)
		&& (requestOpCodeNum == that.requestOpCodeNum) && message.equals(that.message);
	}

	@Override
	public int hashCode()
	{
		int result = super.hashCode();
		// Folds in the same fields equals compares, so equal objects hash alike; with a base hash
		// of 0, a requestLength of 2 gives 2, and a requestOpCodeNum of 5 then gives 31*2+5 = 67.
		result = (31 * result) + requestLength;
		result = (31 * result) + requestOpCodeNum;
		// The byte is sign-extended, so a detail of -1 adds -1 rather than 255.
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
		return "InvalidRequest";
	}
	@Override
	protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder)
	{
		protocolDebugBuilder.decimal("sequence number", sequenceNumber);
		// The opcode and error code print as enum names looked up in OpCode and ErrorCode, while
		// the other values print as plain numbers.
		protocolDebugBuilder.enumeration("bad request opcode", requestOpCodeNum, OpCode.class);
		protocolDebugBuilder.decimal("bad request detail", requestDetail);
		protocolDebugBuilder.decimal("bad request length", requestLength);
		protocolDebugBuilder.enumeration("error code", errorCodeNum, ErrorCode.class);
		protocolDebugBuilder.decimal("error value", errorValue);
		protocolDebugBuilder.decimal("message length", messageLength);
		protocolDebugBuilder.description("message", message);
	}
}
