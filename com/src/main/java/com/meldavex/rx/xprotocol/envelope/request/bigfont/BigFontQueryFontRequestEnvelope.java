/*
 * Wraps the big-font QueryFont request, which carries a fontable XID and a 32-bit flags word. In
 * the raw wire form, readBody reads two CARD32 values, fontable first and then flags, and
 * writeBody writes them in that same order. In the compressed form, encode sends the XID through
 * the client state's font cache with a 32-bit width and sends flags plainly, and decode reverses
 * both steps in the same order. The factory routes to these static methods, and translate remaps
 * only the XID. getSize reports 12 bytes, so the instance writeBody reserves 8 bytes for the two
 * fields.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawFONTABLE;
import com.meldavex.rx.xserver.clientconnector.request.bigfont.RawBigFontQueryFontRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.bigfont.protocol.BigFontOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * This is the request envelope <b>for the big font extension QueryFont request</b>.
 */
public final class BigFontQueryFontRequestEnvelope extends XRequestEnvelope<RawBigFontQueryFontRequest>
{
	// === Request factory interface ===

	public static final IRequestFactory<RawBigFontQueryFontRequest> factory = new IRequestFactory<RawBigFontQueryFontRequest>()
	{
		// The major opcode picks the big-font extension, and the minor opcode below selects
		// QueryFont.
		@Override
		public OpCode getMajorOpCode() { return OpCode.BIG_FONT; }

		@Override
		public Enum getMinorOpCode() { return BigFontOpCode.BigFontQueryFont; }

		@Override
		public boolean hasSequenceNumber() { return true; }

		@Override
		public boolean isSynchronous() { return true; }

		@Override
		public BigFontQueryFontRequestEnvelope create(RawBigFontQueryFontRequest rawRequest) { return new BigFontQueryFontRequestEnvelope(rawRequest); }

		// detail and length are not checked; the body is read as exactly two CARD32 values
		// whatever the length says.
		@Override
		public BigFontQueryFontRequestEnvelope readBody(int fromClientIndex, long sequenceNumber, byte detail, int length, XByteBuffer xByteBuffer) throws ErrorException
		{
			return BigFontQueryFontRequestEnvelope.readBody(fromClientIndex, sequenceNumber, xByteBuffer);
		}

		@Override
		public BigFontQueryFontRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCachePerSequenceNumber, ForwarderClientState clientCache, XDecodeBuffer decodeBuffer)
		{
			return BigFontQueryFontRequestEnvelope.decode(sequenceNumber, requestCachePerSequenceNumber, clientCache, decodeBuffer);
		}

		@Override
		public RawBigFontQueryFontRequest translate(RawBigFontQueryFontRequest rawRequest, ITranslator translator)
		{
			// Only the fontable XID passes through translateXID, because it names a server
			// resource; the flags are copied unchanged at the next step.
			RawFONTABLE translatedFontable = new RawFONTABLE(translator.translateXID(rawRequest.fontable.xid));
			// The client index and sequence number are taken from the translator, not from
			// rawRequest, so the translated request belongs to the translator's context.
			RawBigFontQueryFontRequest translatedRequest = new RawBigFontQueryFontRequest(translator.getClientIndex(), translator.getSequenceNumber(), translatedFontable, rawRequest.flags);
			return translatedRequest;
		}
		
	};
	

	// === Static request manipulation functions ===

	/**
	 * Creates request <code>BigFontQueryFont</code> data.
	 * @param fontable font ID or GC ID
	 * @param flags request flags
	 * @return request data
	 */
	public static BigFontQueryFontRequestEnvelope create(int clientIndex, long sequenceNumber, RawFONTABLE fontable,
			int flags)
	{
		// Builds the request from values already in hand, without touching any buffer.
		RawBigFontQueryFontRequest request = new RawBigFontQueryFontRequest(clientIndex, sequenceNumber, fontable,
				flags);
		return new BigFontQueryFontRequestEnvelope(request);
	}


	/**
	 * Reads request <code>BigFontQueryFont</code> data from buffer.
	 * <br>Depends on : fields [fontable]
	 * @return request data
	 */
	public static BigFontQueryFontRequestEnvelope readBody(int fromClientIndex, long sequenceNumber, XByteBuffer xByteBuffer) throws ErrorException
	{
		// Read request data
		int fontableXID = xByteBuffer.getCARD32asInt();
		// The XID is wrapped as a RawFONTABLE; the code does not tell apart a font ID and a GC ID
		// here.
		RawFONTABLE fontable = new RawFONTABLE(fontableXID);
		// Flags are read second, and this order must match writeBody, encode and decode.
		int flags = xByteBuffer.getCARD32asInt();
		RawBigFontQueryFontRequest request = new RawBigFontQueryFontRequest(fromClientIndex, sequenceNumber, fontable, flags);
		
		return new BigFontQueryFontRequestEnvelope(request);
	}

	/**
	 * Writes request <code>BigFontQueryFont</code> data to buffer.
	 * <br>Depends on : fields [fontable]
	 */
	public static void writeBody(RawBigFontQueryFontRequest request, XByteBuffer xByteBuffer)
	{
		// Writes fontable then flags, 8 bytes in total, which fills exactly the space reserved by
		// the instance writeBody.
		xByteBuffer.putCARD32asInt(request.fontable.xid);
		xByteBuffer.putCARD32asInt(request.flags);
	}

	/**
	 * Decodes request <code>BigFontQueryFont</code> data from buffer.
	 * <br>Depends on : fields [fontable]
	 * @return request data
	 */
	public static BigFontQueryFontRequestEnvelope decode(long sequenceNumber,
			SequenceNumberQueueEntry requestCachePerSequenceNumber, ForwarderClientState clientCache, XDecodeBuffer decodeBuffer)
	{
		// The XID is decoded against clientCache.requestCache.commonCache.fontCache with width 32;
		// encode must use the same cache and width, or later values would be read out of step.
		int fontableXID = decodeBuffer.decodeCARD32asInt(clientCache.requestCache.commonCache.fontCache, 32);
		RawFONTABLE fontable = new RawFONTABLE(fontableXID);
		// Flags use the plain decoder with no cache, matching the plain encode of flags.
		int flags = decodeBuffer.decodeCARD32asInt();
		// The client index comes from clientCache.index, so the decoded request is attributed to
		// that client state.
		RawBigFontQueryFontRequest request = new RawBigFontQueryFontRequest(clientCache.index, sequenceNumber, fontable, flags);
		
		return new BigFontQueryFontRequestEnvelope(request);
	}

	/**
	 * Encodes request <code>BigFontQueryFont</code> data to buffer.
	 * <br>Depends on : fields [fontable]
	 */
	public static void encode(RawBigFontQueryFontRequest request, 
			ForwarderClientState clientCache, 
			SequenceNumberQueueEntry requestCache,
			XEncodeBuffer encodeBuffer)
	{
		// Encodes the XID first with the same font cache and width 32 that decode uses, and then
		// the flags; swapping the order would break decode.
		encodeBuffer.encodeCARD32asInt(request.fontable.xid, clientCache.requestCache.commonCache.fontCache, 32);
		encodeBuffer.encodeCARD32asInt(request.flags);
	}



	// === Envelope data ===

	public BigFontQueryFontRequestEnvelope(RawBigFontQueryFontRequest request)
	{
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
		// 12 = 4 bytes not written by writeBody + 4 for the fontable + 4 for the flags.
		return 12;
	}

	@Override
	public void writeBody(OutputBuffer<XByteBuffer> outputBuffer)
	{
		// This reserves 12 - 4 = 8 bytes, exactly the two CARD32 values the static writeBody puts.
		XByteBuffer buffer = outputBuffer.need(getSize() - 4);
		writeBody(request, buffer);
	}

	@Override
	public void encode(ForwarderClientState fromClientCache, SequenceNumberQueueEntry sequenceNumberEntry, XEncodeBuffer encodeBuffer)
	{
		// This forwards the held request to the static encode, which decode mirrors step for step.
		encode(request, fromClientCache, sequenceNumberEntry, encodeBuffer);
	}
}
