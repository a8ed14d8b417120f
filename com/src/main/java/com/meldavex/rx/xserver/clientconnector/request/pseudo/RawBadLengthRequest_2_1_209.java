/*
 * Pseudo request, marked @Historical, that records a request rejected because of a bad length. It
 * holds the bad length, opcode and detail, plus a message and its length. It is tied to a real
 * client index and sequence number. getRequestName gives it the fixed name "BadLength", and
 * tracing writes the sequence number itself before the error fields. equals compares every field
 * after the superclass check, and hashCode folds in the same fields in declaration order.
 */
package com.meldavex.rx.xserver.clientconnector.request.pseudo;

import com.meldavex.rx.xprotocol.apt.Historical;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.STRING8;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Historical
public class RawBadLengthRequest_2_1_209 extends RawExtensionRequest<PseudoRequestsOpCode>
{
	/**
	 * Written as an unsigned 32-bit value, per CARD32, even though it is held in a Java int.
	 */
	@CARD32
	public final int badLength;
	/**
	 * Unsigned 8-bit value; tracing decodes it through the OpCode enumeration rather than printing
	 * a bare number.
	 */
	@CARD8
	public final int badOpCode;
	@CARD8
	public final int badDetail;
	/**
	 * Unsigned 8-bit count that sets how many STRING8 bytes of message are written; the
	 * constructor does not check that it matches message.length().
	 */
	@CARD8
	public final int messageLength;
	@PAD8
	private static final int pad = 0;
	/**
	 * The annotation's "that.messageLength" expression takes the string's length from the field
	 * above, not from the String object.
	 */
	@NotNull
	@STRING8("that.messageLength")
	public final String message;

	public RawBadLengthRequest_2_1_209(int clientIndex, long sequenceNumber, int badLength, int badOpCode, int badDetail, int messageLength, @NotNull String message)
	{
		super(clientIndex, OpCode.PSEUDO_REQUEST, PseudoRequestsOpCode.PSEUDOBadLength, sequenceNumber);
		this.badLength = badLength;
		this.badOpCode = badOpCode;
		this.badDetail = badDetail;
		this.messageLength = messageLength;
		this.message = message;
	}

	@Override
	public boolean equals(@Nullable Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		if (obj == null || getClass() != obj.getClass())
		{
			return false;
		}
		if (!super.equals(obj))
		{
			return false;
		}

		RawBadLengthRequest_2_1_209 that = (RawBadLengthRequest_2_1_209) obj;

		// messageLength and message are compared separately, so two requests with the same text
		// but different stored lengths are not equal.
		return badDetail == that.badDetail &&
				badLength == that.badLength &&
				badOpCode == that.badOpCode &&
				messageLength == that.messageLength &&
				message.equals(that.message);
	}

	@Override
	public int hashCode()
	{
		int result = super.hashCode();
		result = 31 * result + badLength;
		result = 31 * result + badOpCode;
		result = 31 * result + badDetail;
		result = 31 * result + messageLength;
		// message is @NotNull, so its hashCode is called without a null check.
		result = 31 * result + message.hashCode();
		return result;
	}

	@Override
	protected String getRequestName()
	{
		// Gives this request the fixed name "BadLength" for naming and trace output in place of
		// the superclass name.
		return "BadLength";
	}

	@Override
	protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder)
	{
		// The sequence number is traced here as part of the payload so that it shows next to the
		// error fields it relates to.
		protocolDebugBuilder.decimal("sequence number", sequenceNumber);
		protocolDebugBuilder.enumeration("bad opcode", badOpCode, OpCode.class);
		protocolDebugBuilder.decimal("bad detail", badDetail);
		protocolDebugBuilder.decimal("bad length", badLength);
		protocolDebugBuilder.decimal("message length", messageLength);
		protocolDebugBuilder.description("message", message);
	}
}
