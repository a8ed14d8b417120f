package com.meldavex.rx.xprotocol.envelope;

import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.compressor.RequestFieldSet;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.clientconnector.request.RawRequest;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

import org.jetbrains.annotations.Nullable;

/**
 * Envelope superclass for an X request message.
 * <p>
 * An X request message consists of a fixed length header plus a variable number of pad bytes used to make
 * the entire message a multiple of 4 bytes. Length fields in the header of the form <i>fieldname</i><tt>_len</tt>
 * are in units of 4-byte words.
 */
@SuppressWarnings("NullableProblems")
public abstract class XRequestEnvelope<RequestType extends RawRequest> implements XEnvelope
{
	/**
	 * Byte sizes used by the request size computations: the 4-byte request header (opcode, minor
	 * opcode or detail, and the length field) and a CARD32 field.
	 */
	protected static final int SIZEOF_XREQUEST_HEADER = 4;
	protected static final int SIZEOF_CARD32 = 4;

	/**
	 * Reference counting is a no-op here; only subclasses that hold a shared buffer override
	 * these.
	 */
	@Override
	public void addRef()
	{
	}

	@Override
	public void release()
	{
	}

	public int getClientIndex()
	{
		return request.clientIndex;
	}

	protected final RequestType request;

	public XRequestEnvelope(RequestType request)
	{
		this.request = request;
	}

	public boolean hasSequenceNumber()
	{
		return true;
	}    // Default to true, Override with false if A) not a request, or B) request does not generate a reply

	public long getSequenceNumber()
	{
		return request.sequenceNumber;
	}

	public abstract int getSize();


	public boolean isSynchronous()
	{
		return false;
	}    // Would lock up connection until response received


	public boolean isExtension()
	{
		// Any opcode numbered above NO_OPERATION is treated as an extension request.
		return request.getOpcodeNum() > OpCode.NO_OPERATION.ordinal();
	}


	@Override
	public boolean isImperviousToReset()
	{
		// Only pseudo requests can survive a reset, and each minor opcode decides for itself. The
		// cast assumes every pseudo request is a RawExtensionRequest whose minor opcode is a
		// PseudoRequestsOpCode.
		if (isPseudo())
		{
			@SuppressWarnings("unchecked")
			RawExtensionRequest<PseudoRequestsOpCode> pseudoRequest = (RawExtensionRequest) getRequest();
			return pseudoRequest.getMinorOpcode().isImperviousToReset();
		}
		return false;
	}


	@Override
	public boolean isShutdown()
	{
		return isRequest(OpCode.PSEUDO_REQUEST, PseudoRequestsOpCode.PSEUDOShutdown);
	}// isShutdown


	@SuppressWarnings("SameParameterValue")
	public final boolean isRequest(OpCode opcode)
	{
		return request.getOpcode() == opcode;
	}


	@SuppressWarnings("SameParameterValue")
	public final boolean isRequest(OpCode opcode, Enum minorOpcode)
	{
		// The minor opcode is matched by its enum ordinal against the request's detail field.
		return request.getOpcode() == opcode && request.getDetail() == minorOpcode.ordinal();
	}


	@Override
	public final boolean isPseudo()
	{
		return isRequest(OpCode.PSEUDO_REQUEST);
	}


	@SuppressWarnings("SameParameterValue")
	public final boolean isPseudo(PseudoRequestsOpCode minorOpcode)
	{
		return isRequest(OpCode.PSEUDO_REQUEST, minorOpcode);
	}


	@Override
	public boolean isRWM()
	{
		return isRequest(OpCode.REFLECTION_WINDOW_MANAGER);
	}


	public final boolean isConnectionSetupRequest()
	{
		return request.getOpcode() == OpCode.CONNECTION_SETUP;
	}


	public final RequestType getRequest()
	{
		RequestType request = this.request;
		return request;
	}


	public abstract void writeBody(OutputBuffer<XByteBuffer> output);


	/**
	 * Field order here must mirror the matching decode, or the compressed stream goes out of step.
	 */
	public abstract void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer);


	/**
	 * Null means the request contributes no field sets; callers must handle null.
	 */
	@Nullable
	public RequestFieldSet[] getFieldSets()
	{
		return null;
	}// getFieldSets


	@Override
	public String toString()
	{
		return request.getClass().getSimpleName() + '[' +
				"client=" + request.clientIndex + "; " +
				"seq=" + request.sequenceNumber +
				']';
	}


	@Override
	public boolean equals(@Nullable Object obj)
	{
		if (this == obj) return true;
		// Equal only for the same concrete class and an equal request; hashCode uses the same
		// request, so the two stay consistent.
		if (obj == null || getClass() != obj.getClass()) return false;

		XRequestEnvelope that = (XRequestEnvelope) obj;

		return (request != null) ? request.equals(that.request) : that.request == null;
	}


	@Override
	public int hashCode()
	{
		return (request != null) ? request.hashCode() : 0;
	}
}
