/*
 * Wraps the big-font QueryVersion request, which has no fields beyond its client index and
 * sequence number. The static factory reports fixed opcodes and flags, and it hands readBody and
 * decode to the static methods. create, readBody and decode each build the raw request from the
 * index and sequence number only, and none of them reads from a buffer. writeBody and encode write
 * nothing, so getSize is 4 and the instance writeBody reserves zero bytes.
 */
package com.meldavex.rx.xprotocol.envelope.request.bigfont;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.request.bigfont.RawBigFontQueryVersionRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.bigfont.protocol.BigFontOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * This is the request envelope <b>for the big font extension QueryVersion request</b>.
 */
public final class BigFontQueryVersionRequestEnvelope extends XRequestEnvelope<RawBigFontQueryVersionRequest>
{
	// === Request factory interface ===

	public static final IRequestFactory<RawBigFontQueryVersionRequest> factory = new IRequestFactory<RawBigFontQueryVersionRequest>()
	{
		// The major opcode selects the big-font extension, and the minor opcode below selects
		// QueryVersion.
		@Override
		public OpCode getMajorOpCode() { return OpCode.BIG_FONT; }

		@Override
		public Enum getMinorOpCode() { return BigFontOpCode.BigFontQueryVersion; }

		@Override
		public boolean hasSequenceNumber() { return true; }

		// This must agree with the instance isSynchronous, which also returns true.
		@Override
		public boolean isSynchronous() { return true; }

		@Override
		public BigFontQueryVersionRequestEnvelope create(RawBigFontQueryVersionRequest rawRequest) { return new BigFontQueryVersionRequestEnvelope(rawRequest); }

		// detail and length are ignored, since no body fields follow the header.
		@Override
		public BigFontQueryVersionRequestEnvelope readBody(int fromClientIndex, long sequenceNumber, byte detail, int length, XByteBuffer xByteBuffer) throws ErrorException
		{
			return BigFontQueryVersionRequestEnvelope.readBody(fromClientIndex, sequenceNumber, xByteBuffer);
		}

		@Override
		public BigFontQueryVersionRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCachePerSequenceNumber, ForwarderClientState clientCache, XDecodeBuffer decodeBuffer)
		{
			return BigFontQueryVersionRequestEnvelope.decode(sequenceNumber, requestCachePerSequenceNumber, clientCache, decodeBuffer);
		}

		@Override
		public RawBigFontQueryVersionRequest translate(RawBigFontQueryVersionRequest rawRequest, ITranslator translator)
		{
			// Nothing is copied from rawRequest because it has no fields; the translator supplies
			// the client index and sequence number.
			RawBigFontQueryVersionRequest translatedRequest = new RawBigFontQueryVersionRequest(translator.getClientIndex(), translator.getSequenceNumber());
			return translatedRequest;
		}

	};
	

	// === Static request manipulation functions ===

	/**
	 * Creates request <code>BigFontQueryVersion</code> data.
	 * @return request data
	 */
	public static BigFontQueryVersionRequestEnvelope create(int clientIndex, long sequenceNumber)
	{
		// Builds the request directly; it gives the same result as readBody, but with no buffer.
		RawBigFontQueryVersionRequest rawRequest = new RawBigFontQueryVersionRequest(clientIndex, sequenceNumber);
		return new BigFontQueryVersionRequestEnvelope(rawRequest);
	}

	
	/**
	 * Reads request <code>BigFontQueryVersion</code> data from buffer.
	 * @return request data
	 */
	public static BigFontQueryVersionRequestEnvelope readBody(int fromClientIndex, long sequenceNumber, XByteBuffer xByteBuffer) throws ErrorException
	{
		// xByteBuffer is left untouched, because the body is empty.
		RawBigFontQueryVersionRequest rawRequest = new RawBigFontQueryVersionRequest(fromClientIndex, sequenceNumber);
		return new BigFontQueryVersionRequestEnvelope(rawRequest);
	}

	/**
	 * Writes request <code>BigFontQueryVersion</code> data to buffer.
	 */
	public static void writeBody(RawBigFontQueryVersionRequest request, XByteBuffer xByteBuffer)
	{
	}

	/**
	 * Decodes request <code>BigFontQueryVersion</code> data from buffer.
	 * @return request data
	 */
	public static BigFontQueryVersionRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCachePerSequenceNumber, ForwarderClientState clientCache, XDecodeBuffer decodeBuffer)
	{
		// The client index comes from clientCache.index; decodeBuffer is not read, matching
		// encode, which emits nothing.
		RawBigFontQueryVersionRequest rawRequest = new RawBigFontQueryVersionRequest(clientCache.index, sequenceNumber);
		return new BigFontQueryVersionRequestEnvelope(rawRequest);
	}
	
	/**
	 * Encodes request <code>BigFontQueryVersion</code> data to buffer.
	 */
	public static void encode(RawBigFontQueryVersionRequest rawRequest, ForwarderClientState fromClientCache, SequenceNumberQueueEntry sequenceNumberEntry, XEncodeBuffer encodeBuffer)
	{
	}



	// === Envelope data ===

	public BigFontQueryVersionRequestEnvelope(RawBigFontQueryVersionRequest request)
	{
		// The superclass stores the request, which the instance methods read through the inherited
		// request field.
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
		// With an empty body, writeBody reserves 4 - 4 = 0 bytes.
		return 4;
	}

	@Override
	public void writeBody(OutputBuffer<XByteBuffer> outputBuffer)
	{
		// need(0) is passed here, and the static writeBody then adds nothing.
		XByteBuffer buffer = outputBuffer.need(getSize() - 4);
		writeBody(request, buffer);
	}

	@Override
	public void encode(ForwarderClientState fromClientCache, SequenceNumberQueueEntry sequenceNumberEntry, XEncodeBuffer encodeBuffer)
	{
		// This delegates to the static encode, which writes nothing, in step with decode reading
		// nothing.
		encode(request, fromClientCache, sequenceNumberEntry, encodeBuffer);
	}
}
