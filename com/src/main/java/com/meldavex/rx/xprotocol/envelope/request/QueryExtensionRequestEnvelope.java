/*
 * Converts a QueryExtension request, an extension name with its byte count, between the raw
 * request object, its byte layout and the compressed stream. readBody and writeBody lay out the
 * count, two padding bytes and the name. encode and decode send the count through a small short
 * cache kept in the client's request cache, then send the name as a string. The factory exposes
 * these routines for the QUERY_EXTENSION opcode, and its translate changes only the client index
 * and sequence number.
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
import com.meldavex.rx.xserver.clientconnector.request.RawQueryExtensionRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class QueryExtensionRequestEnvelope extends XRequestEnvelope<RawQueryExtensionRequest>
{
	public static int getSize(final RawQueryExtensionRequest request)
	{
		// 4 bytes of request header plus 4 for the CARD16 count and its two padding bytes, then
		// the name and whatever XByteBuffer.pad returns for the name length to fill out the last
		// word.
		int size = 4 + 4;
		size += request.name.length();
		size += XByteBuffer.pad(request.name.length());
		return size;
	}

	public static QueryExtensionRequestEnvelope create(final int clientIndex, final long sequenceNumber, final int nbytes, final String name)
	{
		return new QueryExtensionRequestEnvelope(new RawQueryExtensionRequest(clientIndex, sequenceNumber, nbytes, name));
	}

	public static QueryExtensionRequestEnvelope readBody(final int clientIndex, final long sequenceNumber, final int length, final XByteBuffer buffer) 
		throws ErrorException
	{
		int nbytes = buffer.getCARD16();
		// The two padding bytes after the count are skipped so the name is read from its proper
		// offset; writeBody emits the same two bytes.
		buffer.skipPAD8(2);
		String name = buffer.getSTRING8(nbytes, true);
		return new QueryExtensionRequestEnvelope(new RawQueryExtensionRequest(clientIndex, sequenceNumber, nbytes, name));
	}

	public static void writeBody(final RawQueryExtensionRequest request, final XByteBuffer buffer)
	{
		buffer.putCARD16(request.nbytes);
		buffer.putPAD8(2);
		buffer.putSTRING8(request.name, true);
	}

    public static QueryExtensionRequestEnvelope decode(final long sequenceNumber, final SequenceNumberQueueEntry entry, final ForwarderClientState state, final XDecodeBuffer buffer)
    {
    	// Key and size must match those in encode so that both sides address the same short cache
    	// in requestCache.
    	String HASH_KEY = "RawQueryExtensionRequest.nbytes"; 
    	int HASH_SIZE = 6;
        int nbytes = buffer.decodeCARD16(
            state.requestCache.getShortCache(HASH_KEY, 0, HASH_SIZE), 16, HASH_SIZE);
        // The name is read using the count decoded just before it, so the count has to come first
        // in both encode and decode.
        String name = buffer.decodeString(nbytes);
		return new QueryExtensionRequestEnvelope(new RawQueryExtensionRequest(state.index, sequenceNumber, nbytes, name));
	}

	public static void encode(final RawQueryExtensionRequest request, final ForwarderClientState state, final SequenceNumberQueueEntry entry, final XEncodeBuffer buffer)
	{
    	// Mirrors decode: the same key and cache size, then the count before the name, and no
    	// separate length field is sent.
    	String HASH_KEY = "RawQueryExtensionRequest.nbytes"; 
    	int HASH_SIZE = 6;
        buffer.encodeCARD16(request.nbytes,
            state.requestCache.getShortCache(HASH_KEY, 0, HASH_SIZE), 16, HASH_SIZE);
        buffer.encodeString(request.name);
	}
	
	
	public final static IRequestFactory<RawQueryExtensionRequest> factory = new IRequestFactory<RawQueryExtensionRequest>()
	{
		public OpCode getMajorOpCode()
		{
			return OpCode.QUERY_EXTENSION;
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

		public QueryExtensionRequestEnvelope create(final RawQueryExtensionRequest request)
		{
			return new QueryExtensionRequestEnvelope(request);
		}
		
		public QueryExtensionRequestEnvelope readBody(final int clientIndex, final long sequenceNumber, final byte data, final int length, final XByteBuffer buffer)
			throws ErrorException
		{
			return QueryExtensionRequestEnvelope.readBody(clientIndex, sequenceNumber, length, buffer);
		}

		public QueryExtensionRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry entry, ForwarderClientState state, XDecodeBuffer buffer)
		{
			return QueryExtensionRequestEnvelope.decode(sequenceNumber, entry, state, buffer);
		}
		
		public RawQueryExtensionRequest translate(final RawQueryExtensionRequest request, final ITranslator translator)
		{
			// The count and name are carried over unchanged, since this request has no resource id
			// to remap.
			return new RawQueryExtensionRequest(translator.getClientIndex(), translator.getSequenceNumber(), request.nbytes, request.name);
		}
		
	};
	
	public QueryExtensionRequestEnvelope(RawQueryExtensionRequest request)
	{
		super(request);
	}

	public boolean isSynchronous() { return true; }

	public int getSize()
	{
		return QueryExtensionRequestEnvelope.getSize(request);
	}

	public void writeBody(final OutputBuffer<XByteBuffer> output)
	{
		// The body size is getSize minus the 4-byte header, so it covers the count, its padding,
		// the name and the name's padding.
		int length = (QueryExtensionRequestEnvelope.getSize(request)) - 4;
		XByteBuffer buffer = output.need(length);
		QueryExtensionRequestEnvelope.writeBody(request, buffer);
	}
	
	public void encode(final ForwarderClientState state, final SequenceNumberQueueEntry entry, final XEncodeBuffer buffer)
	{
		QueryExtensionRequestEnvelope.encode(request, state, entry, buffer);
	}
	
}
