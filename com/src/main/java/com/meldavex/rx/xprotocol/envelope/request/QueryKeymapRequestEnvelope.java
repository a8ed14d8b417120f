/*
 * Handles a QueryKeymap request, which carries nothing beyond its 4-byte header, client index and
 * sequence number. Every body routine is therefore empty: readBody and decode build the request
 * without reading from the buffer, and writeBody and encode write nothing. The factory maps these
 * routines to QUERY_KEYMAP and reports the request as having a sequence number and being
 * synchronous.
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
import com.meldavex.rx.xserver.clientconnector.request.RawQueryKeymapRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class QueryKeymapRequestEnvelope extends XRequestEnvelope<RawQueryKeymapRequest>
{
	public static QueryKeymapRequestEnvelope create(final int clientIndex, final long sequenceNumber)
	{
		return new QueryKeymapRequestEnvelope(new RawQueryKeymapRequest(clientIndex, sequenceNumber));
	}

	public static QueryKeymapRequestEnvelope readBody(final int clientIndex, final long sequenceNumber, final XByteBuffer buffer) 
		throws ErrorException
	{
		// Nothing is consumed from the buffer, because the request has no body to read.
		return new QueryKeymapRequestEnvelope(new RawQueryKeymapRequest(clientIndex, sequenceNumber));
	}

	public static void writeBody(final RawQueryKeymapRequest request, final XByteBuffer buffer)
	{
	}

    public static QueryKeymapRequestEnvelope decode(final long sequenceNumber, final SequenceNumberQueueEntry entry, final ForwarderClientState state, final XDecodeBuffer buffer)
    {
		// No bits are read, which matches encode writing none; adding a field to this request
		// means changing encode and decode together so they stay in step.
		return new QueryKeymapRequestEnvelope(new RawQueryKeymapRequest(state.index, sequenceNumber));
	}

	public static void encode(final RawQueryKeymapRequest request, final ForwarderClientState state, final SequenceNumberQueueEntry entry, final XEncodeBuffer buffer)
	{
	}
	
	
	public final static IRequestFactory<RawQueryKeymapRequest> factory = new IRequestFactory<RawQueryKeymapRequest>()
	{
		public OpCode getMajorOpCode()
		{
			return OpCode.QUERY_KEYMAP;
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
			// This is answered true both here and by the envelope's own isSynchronous, so the two
			// answers need to change together.
			return true;
		}

		public QueryKeymapRequestEnvelope create(final RawQueryKeymapRequest request)
		{
			return new QueryKeymapRequestEnvelope(request);
		}
		
		public QueryKeymapRequestEnvelope readBody(final int clientIndex, final long sequenceNumber, final byte data, final int length, final XByteBuffer buffer)
			throws ErrorException
		{
			return QueryKeymapRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer);
		}

		public QueryKeymapRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry entry, ForwarderClientState state, XDecodeBuffer buffer)
		{
			return QueryKeymapRequestEnvelope.decode(sequenceNumber, entry, state, buffer);
		}
		
		public RawQueryKeymapRequest translate(final RawQueryKeymapRequest request, final ITranslator translator)
		{
			// The request holds only a client index and a sequence number, so translation rebuilds
			// it from the translator alone.
			return new RawQueryKeymapRequest(translator.getClientIndex(), translator.getSequenceNumber());
		}
		
	};
	
	
	public QueryKeymapRequestEnvelope(RawQueryKeymapRequest request)
	{
		super(request);
	}

	public boolean isSynchronous() { return true; }

	public int getSize()
	{
		// Header only: the whole request is one 4-byte word.
		return 4;
	}

	public void writeBody(final OutputBuffer<XByteBuffer> output)
	{
		// need(0) asks for an empty body, which matches writeBody writing nothing.
		XByteBuffer buffer = output.need(0);
		QueryKeymapRequestEnvelope.writeBody(request, buffer);
	}
	
	public void encode(final ForwarderClientState state, final SequenceNumberQueueEntry entry, final XEncodeBuffer buffer)
	{
		QueryKeymapRequestEnvelope.encode(request, state, entry, buffer);
	}
	
}
