/*
 * Wraps the MIT-SHM QueryVersion request, which has no fields beyond its client index and sequence
 * number. The static factory supplies fixed opcodes and flags, and it hands readBody and decode to
 * the static methods of the same name. create, readBody and decode each build the raw request from
 * the index and sequence number alone, without reading from the buffer they are given. writeBody
 * and encode write nothing, and getSize reports 4 bytes, so the instance writeBody reserves a
 * zero-length body.
 */
package com.meldavex.rx.xprotocol.envelope.request.MIT_SHM;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.request.MIT_SHM.RawMIT_SHMQueryVersionRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.MIT_SHM.protocol.MITSharedMemoryOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * This is the request envelope <b>for the "MIT-SHM" extension QueryVersion request</b>.
 */
public final class MIT_SHMQueryVersionRequestEnvelope extends XRequestEnvelope<RawMIT_SHMQueryVersionRequest>
{
	// === Request factory interface ===

	public static final IRequestFactory<RawMIT_SHMQueryVersionRequest> factory = new IRequestFactory<RawMIT_SHMQueryVersionRequest>()
	{
		// The major opcode selects the MIT_SHM extension, and the minor opcode below picks
		// QueryVersion within it; both are constants for this envelope.
		@Override
		public OpCode getMajorOpCode() { return OpCode.MIT_SHM; }

		@Override
		public Enum getMinorOpCode() { return MITSharedMemoryOpCode.MIT_SHMQueryVersion; }

		@Override
		public boolean hasSequenceNumber() { return true; }

		// This must agree with the instance isSynchronous, which also returns true.
		@Override
		public boolean isSynchronous() { return true; }

		@Override
		public MIT_SHMQueryVersionRequestEnvelope create(RawMIT_SHMQueryVersionRequest rawRequest) { return new MIT_SHMQueryVersionRequestEnvelope(rawRequest); }

		// detail and length are ignored because this request has no body fields to check against
		// them.
		@Override
		public MIT_SHMQueryVersionRequestEnvelope readBody(int fromClientIndex, long sequenceNumber, byte detail, int length, XByteBuffer xByteBuffer) throws ErrorException
		{
			return MIT_SHMQueryVersionRequestEnvelope.readBody(fromClientIndex, sequenceNumber, xByteBuffer);
		}

		@Override
		public MIT_SHMQueryVersionRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCachePerSequenceNumber, ForwarderClientState clientCache, XDecodeBuffer decodeBuffer)
		{
			return MIT_SHMQueryVersionRequestEnvelope.decode(sequenceNumber, requestCachePerSequenceNumber, clientCache, decodeBuffer);
		}

		@Override
		public RawMIT_SHMQueryVersionRequest translate(RawMIT_SHMQueryVersionRequest rawRequest, ITranslator translator)
		{
			// Nothing is copied from rawRequest because it has no fields; only the client index
			// and sequence number come from the translator.
			RawMIT_SHMQueryVersionRequest translatedRequest = new RawMIT_SHMQueryVersionRequest(translator.getClientIndex(), translator.getSequenceNumber());
			return translatedRequest;
		}

	};
	


	// === Static request manipulation functions ===

	/**
	 * Creates request <code>MIT_SHMQueryVersion</code> data.
	 * @return request data
	 */
	public static MIT_SHMQueryVersionRequestEnvelope create(int clientIndex, long sequenceNumber)
	{
		// Builds the request directly, with no buffer involved; it is otherwise the same as
		// readBody and decode.
		RawMIT_SHMQueryVersionRequest rawRequest = new RawMIT_SHMQueryVersionRequest(clientIndex, sequenceNumber);
		return new MIT_SHMQueryVersionRequestEnvelope(rawRequest);
	}

	/**
	 * Reads request <code>MIT_SHMQueryVersion</code> data from buffer.
	 * @return request data
	 */
	public static MIT_SHMQueryVersionRequestEnvelope readBody(int fromClientIndex, long sequenceNumber, XByteBuffer xByteBuffer) throws ErrorException
	{
		// xByteBuffer is not read, so its position is left where the header parser put it.
		RawMIT_SHMQueryVersionRequest rawRequest = new RawMIT_SHMQueryVersionRequest(fromClientIndex, sequenceNumber);
		return new MIT_SHMQueryVersionRequestEnvelope(rawRequest);
	}

	/**
	 * Writes request <code>MIT_SHMQueryVersion</code> data to buffer.
	 */
	public static void writeBody(RawMIT_SHMQueryVersionRequest request, XByteBuffer xByteBuffer)
	{
	}

	/**
	 * Decodes request <code>MIT_SHMQueryVersion</code> data from buffer.
	 * @return request data
	 */
	public static MIT_SHMQueryVersionRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCachePerSequenceNumber, ForwarderClientState toClientCache, XDecodeBuffer decodeBuffer)
	{
		// The client index comes from toClientCache.index rather than from a parameter;
		// decodeBuffer is not read, matching encode, which writes nothing, so the two stay
		// symmetric.
		RawMIT_SHMQueryVersionRequest rawRequest = new RawMIT_SHMQueryVersionRequest(toClientCache.index, sequenceNumber);
		return new MIT_SHMQueryVersionRequestEnvelope(rawRequest);
	}
	
	/**
	 * Encodes request <code>MIT_SHMQueryVersion</code> data to buffer.
	 */
	public static void encode(RawMIT_SHMQueryVersionRequest rawRequest, ForwarderClientState fromClientCache, SequenceNumberQueueEntry sequenceNumberEntry, XEncodeBuffer encodeBuffer)
	{
	}



	// === Envelope data ===

	public MIT_SHMQueryVersionRequestEnvelope(RawMIT_SHMQueryVersionRequest request)
	{
		// The superclass keeps the request, and the instance methods below read it through the
		// inherited request field.
		super(request);
	}

	// === Envelope methods ===

	@Override
	public boolean isSynchronous()
	{
		return true;
	}

	@Override
	public int getSize()
	{
		// The size is 4 bytes with an empty body, so writeBody reserves 4 - 4 = 0 bytes.
		return 4;
	}

	@Override
	public void writeBody(OutputBuffer<XByteBuffer> outputBuffer)
	{
		// need(0) is passed here, and the static writeBody then writes nothing into the buffer.
		XByteBuffer buffer = outputBuffer.need(getSize() - 4);
		writeBody(request, buffer);
	}

	@Override
	public void encode(ForwarderClientState fromClientCache, SequenceNumberQueueEntry sequenceNumberEntry, XEncodeBuffer encodeBuffer)
	{
		// This forwards to the static encode, which emits nothing, in step with decode reading
		// nothing.
		encode(request, fromClientCache, sequenceNumberEntry, encodeBuffer);
	}




}
