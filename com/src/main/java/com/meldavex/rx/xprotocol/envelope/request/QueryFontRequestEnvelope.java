/*
 * Converts a QueryFont request, whose only field is a fontable id, between the raw request object,
 * its byte layout and the compressed stream. The byte body is a single 32-bit id. The compressed
 * form sends that id at 32-bit width through the fontCache in commonCache of the client's request
 * cache. The factory ties these routines to the QUERY_FONT opcode, and its translate remaps the id
 * through the translator.
 */
package com.meldavex.rx.xprotocol.envelope.request;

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
import com.meldavex.rx.xserver.clientconnector.request.RawQueryFontRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class QueryFontRequestEnvelope extends XRequestEnvelope<RawQueryFontRequest>
{
	public static QueryFontRequestEnvelope create(final int clientIndex, final long sequenceNumber, final RawFONTABLE fontable)
	{
		return new QueryFontRequestEnvelope(new RawQueryFontRequest(clientIndex, sequenceNumber, fontable));
	}

	public static QueryFontRequestEnvelope readBody(final int clientIndex, final long sequenceNumber, final XByteBuffer buffer) 
		throws ErrorException
	{
		RawFONTABLE fontable = new RawFONTABLE(buffer.getCARD32asInt());
		return new QueryFontRequestEnvelope(new RawQueryFontRequest(clientIndex, sequenceNumber, fontable));
	}

	public static void writeBody(final RawQueryFontRequest request, final XByteBuffer buffer)
	{
		buffer.putCARD32asInt(request.fontable.xid);
	}

    public static QueryFontRequestEnvelope decode(final long sequenceNumber, final SequenceNumberQueueEntry entry, final ForwarderClientState state, final XDecodeBuffer buffer)
    {
		// Uses the full 32-bit width with no flag bit, so encode must write exactly one 32-bit
		// value through the same fontCache.
		RawFONTABLE fontable = 
	    		new RawFONTABLE(buffer.decodeCARD32asInt(state.requestCache.commonCache.fontCache, 32));
		return new QueryFontRequestEnvelope(new RawQueryFontRequest(state.index, sequenceNumber, fontable));
	}

	public static void encode(final RawQueryFontRequest request, final ForwarderClientState state, final SequenceNumberQueueEntry entry, final XEncodeBuffer buffer)
	{
		buffer.encodeCARD32asInt(request.fontable.xid, state.requestCache.commonCache.fontCache, 32);
	}
	
	public final static IRequestFactory<RawQueryFontRequest> factory = new IRequestFactory<RawQueryFontRequest>()
	{
		public OpCode getMajorOpCode()
		{
			return OpCode.QUERY_FONT;
		}

		public Enum getMinorOpCode()
		{
			return null;
		}

		public boolean hasSequenceNumber()
		{
			return true;
		}

		public boolean isSynchronous()
		{
			return true;
		}

		public QueryFontRequestEnvelope create(final RawQueryFontRequest request)
		{
			return new QueryFontRequestEnvelope(request);
		}
		
		public QueryFontRequestEnvelope readBody(final int clientIndex, final long sequenceNumber, final byte data, final int length, final XByteBuffer buffer)
			throws ErrorException
		{
			// length and data are not passed on, since the body is one 32-bit id.
			return QueryFontRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer);
		}

		public QueryFontRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry entry, ForwarderClientState state, XDecodeBuffer buffer)
		{
			return QueryFontRequestEnvelope.decode(sequenceNumber, entry, state, buffer);
		}
		
		public RawQueryFontRequest translate(final RawQueryFontRequest request, final ITranslator translator)
		{
			// The id is remapped by the translator, and the client index and sequence number are
			// also taken from the translator.
			int xid = translator.translateXID(request.fontable.xid);
			RawFONTABLE fontable = new RawFONTABLE(xid);
			return new RawQueryFontRequest(translator.getClientIndex(), translator.getSequenceNumber(), fontable);
		}
		
	};
	
	
	public QueryFontRequestEnvelope(RawQueryFontRequest request)
	{
		super(request);
	}

	public boolean isSynchronous() { return true; }

	public int getSize()
	{
		// A fixed 8 bytes: the 4-byte header plus the 4-byte fontable id.
		return 4 + 4;
	}

	public void writeBody(final OutputBuffer<XByteBuffer> output)
	{
		// Only the 4-byte id goes into the body; the header is not part of it, which is why 4 is
		// requested rather than the 8 from getSize.
		XByteBuffer buffer = output.need(4);
		QueryFontRequestEnvelope.writeBody(request, buffer);
	}
	
	public void encode(final ForwarderClientState state, final SequenceNumberQueueEntry entry, final XEncodeBuffer buffer)
	{
		QueryFontRequestEnvelope.encode(request, state, entry, buffer);
	}
	
}
