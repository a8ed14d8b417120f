/*
 * Carries the details of a request rejected for a bad major opcode, so the error can travel
 * through the queue as a pseudo-request. The fields hold the offending request's length, opcode,
 * detail byte, error code, a big-request flag, an error value and a message with its byte length.
 * createSessionRequest wraps this object in an InvalidRequest for a session client. equals,
 * hashCode and the trace all cover every one of these fields, and the trace adds the inherited
 * sequence number.
 */
package com.meldavex.rx.xserver.clientconnector.request.pseudo;

import com.meldavex.rx.session.SessionClient;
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
import com.meldavex.rx.xserver.dix.request.pseudo.InvalidRequest;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

/**
 * This is a request with an invalid major opcode
 */
public class RawInvalidRequest extends RawExtensionRequest<PseudoRequestsOpCode>
{
	/**
	 * The length of the bad request, declared CARD32 on the wire.
	 */
	@CARD32 @BLOCKSIZE(5) public final int requestLength;
	@CARD8 public final int requestOpCodeNum;
	/**
	 * A signed byte, so detail values of 0x80 and above are held as negatives.
	 */
	@INT8 public final byte requestDetail;
	/**
	 * Held as an int but written as a single CARD8 byte and read through ErrorCode.
	 */
	@ENUM(value = ErrorCode.class, rawType = WireTypeEnum.CARD8) public final int errorCodeNum;
	/**
	 * An XBoolean flag written as one CARD8 byte.
	 */
	@ENUM(value = XBoolean.class, rawType = WireTypeEnum.CARD8) public final int isBigRequestLength;
	@INT32 public final int errorValue;
	/**
	 * A 16-bit field whose value sets how many message bytes the STRING8 field reads.
	 */
	@CARD16 @BLOCKSIZE(8) public final int messageLength;

	/**
	 * Static; it declares two wire padding bytes before the message.
	 */
	@PAD8(2) private static final int pad2 = 0;

	/**
	 * Its byte count is taken from messageLength, so the two must agree when the object is built.
	 */
	@STRING8("that.messageLength") @NotNull public final String message;

	/**
	 * Nothing checks messageLength against message, and the assignment order has no effect because
	 * every field is final and set once.
	 */
	public RawInvalidRequest(int clientIndex, long sequenceNumber, int requestLength, int requestOpCodeNum,
							 byte requestDetail, int errorCodeNum, int isBigRequestLength, int errorValue,
							 int messageLength, @NotNull String message)
	{
		super(clientIndex, OpCode.PSEUDO_REQUEST, PseudoRequestsOpCode.PSEUDOInvalidRequest, sequenceNumber);
		this.requestLength = requestLength;
		this.requestOpCodeNum = requestOpCodeNum;
		this.requestDetail = requestDetail;
		this.errorCodeNum = errorCodeNum;
		this.isBigRequestLength = isBigRequestLength;
		this.messageLength = messageLength;
		this.errorValue = errorValue;
		this.message = message;
	}

	/**
	 * Compares every field, with message last; message is NotNull, so calling equals on it assumes
	 * the constructor was never given null.
	 */
	@Override
	public boolean equals(Object obj)
	{
		if(this == obj) return true;
		if(obj == null || getClass() != obj.getClass()) return false;
		if(!super.equals(obj)) return false;

		RawInvalidRequest that = (RawInvalidRequest)obj;

		if(errorCodeNum != that.errorCodeNum) return false;
		if(errorValue != that.errorValue) return false;
		if(isBigRequestLength != that.isBigRequestLength) return false;
		if(messageLength != that.messageLength) return false;
		if(requestDetail != that.requestDetail) return false;
		if(requestLength != that.requestLength) return false;
		if(requestOpCodeNum != that.requestOpCodeNum) return false;
		return message.equals(that.message);

	}

	/**
	 * requestDetail is widened with its sign, so a detail byte of -1 adds -1 rather than 255 at
	 * its step.
	 */
	@Override
	public int hashCode()
	{
		int result = super.hashCode();
		result = 31*result + requestLength;
		result = 31*result + requestOpCodeNum;
		result = 31*result + (int)requestDetail;
		result = 31*result + errorCodeNum;
		result = 31*result + isBigRequestLength;
		result = 31*result + errorValue;
		result = 31*result + messageLength;
		result = 31*result + message.hashCode();
		return result;
	}

	/**
	 * Narrows the return type to InvalidRequest and passes this raw object with the session
	 * client.
	 */
	@Override
	public InvalidRequest createSessionRequest(SessionClient client)
	{
		return new InvalidRequest(client, this);
	}

	@NotNull
	@Override
	protected String getRequestName()
	{
		// The name is a literal here rather than a REQUEST_NAME constant.
		return "InvalidRequest";
	}

	@Override
	protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder)
	{
		// The sequence number comes from the base class, unlike the other traced values.
		protocolDebugBuilder.decimal("sequence number", sequenceNumber);
		// The raw opcode number is shown through the OpCode enumeration.
		protocolDebugBuilder.enumeration("bad request opcode", requestOpCodeNum, OpCode.class);
		protocolDebugBuilder.decimal("bad request detail", requestDetail);
		protocolDebugBuilder.decimal("bad request length", requestLength);
		protocolDebugBuilder.enumeration("is BigRequest length", isBigRequestLength, XBoolean.class);
		protocolDebugBuilder.enumeration("error code", errorCodeNum, ErrorCode.class);
		protocolDebugBuilder.decimal("error value", errorValue);
		protocolDebugBuilder.decimal("message length", messageLength);
		protocolDebugBuilder.description("message", message);
	}
}
