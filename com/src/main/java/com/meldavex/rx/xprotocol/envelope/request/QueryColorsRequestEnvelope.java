/*
 * Converts a QueryColors request, a colormap id plus a list of 32-bit pixel values, between three
 * forms: the raw request object, its plain byte layout through readBody and writeBody, and a
 * compressed bit stream through encode and decode that uses the per-client request caches in
 * ForwarderClientState. The factory lets other code reach these routines by opcode, and its
 * translate rebuilds a request with a remapped colormap id. Sizes come from the static getSize,
 * which feeds both the byte body size and the compressed length, so the pixel count travels as a
 * word length minus two.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawCOLORMAP;
import com.meldavex.rx.xserver.clientconnector.request.RawQueryColorsRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class QueryColorsRequestEnvelope extends XRequestEnvelope<RawQueryColorsRequest>
{
	/**
	 * Size in bytes is 8 for the 4-byte request header and the 4-byte colormap id, then 4 bytes
	 * per pixel, so three pixels give 8 + 12 = 20.
	 */
	public static int getSize(RawQueryColorsRequest request)
	{
		int size = 8;
		size += (4 * request.pixels.length);
		return size;
	}

	public static QueryColorsRequestEnvelope create(final int clientIndex, final long sequenceNumber, final RawCOLORMAP cmapId, final int[] pixels)
	{
		return new QueryColorsRequestEnvelope(new RawQueryColorsRequest(clientIndex, sequenceNumber, cmapId, pixels));
	}

	public static QueryColorsRequestEnvelope readBody(final int clientIndex, final long sequenceNumber, final int length, final XByteBuffer buffer) 
		throws ErrorException
	{
		RawCOLORMAP cmapId = new RawCOLORMAP(buffer.getCARD32asInt());
		// length counts 4-byte words including the header and the colormap id, so two are dropped:
		// a 20-byte request has length 5 and yields 5 - 2 = 3 pixels.
		int[] pixels = new int[length - 2];
		buffer.getLISTofCARD32asInt(pixels);
		return new QueryColorsRequestEnvelope(new RawQueryColorsRequest(clientIndex, sequenceNumber, cmapId, pixels));
	}

	public static void writeBody(final RawQueryColorsRequest request, final XByteBuffer buffer)
	{
		buffer.putCARD32asInt(request.cmapId.xid);
		buffer.putLISTofCARD32asInt(request.pixels);
	}

    public static QueryColorsRequestEnvelope decode(final long sequenceNumber, final SequenceNumberQueueEntry entry, final ForwarderClientState state, final XDecodeBuffer buffer)
    {
		// The read order here (length, flag bit, colormap id, pixel list) mirrors encode and must
		// stay identical, since each side consumes exactly what the other produced.
		int length = buffer.decodeLength();
		
	    RawCOLORMAP cmapId;
	
	    int xid;
	    // The flag bit picks the width the encoder used: 1 means a full 32-bit id, 0 means the id
	    // fit in 29 bits.
	    if (buffer.readLowOrderNBits(1) == 1)
	        xid = buffer.decodeCARD32asInt(state.requestCache.colormapCache, 32);
	    else
	        xid = buffer.decodeCARD32asInt(state.requestCache.colormapCache, 29);
	    cmapId = new RawCOLORMAP(xid);

		int[] pixels = buffer.decodeLISTofCARD32asInt(length - 2, state.requestCache);

		return new QueryColorsRequestEnvelope(new RawQueryColorsRequest(state.index, sequenceNumber, cmapId, pixels));
	}

	public static void encode(final RawQueryColorsRequest request, final ForwarderClientState state, final SequenceNumberQueueEntry entry, final XEncodeBuffer buffer)
	{
		// Length in 4-byte words, for example 20 >> 2 = 5, which decode turns back into 5 - 2
		// pixels.
		int length = (QueryColorsRequestEnvelope.getSize(request)) >> 2;
		buffer.encodeLength(length);

        // A flag bit tells whether the colormap id needs all 32 bits or fits in 29
        if ((request.cmapId.xid & 0xE0000000) != 0)
        {
            // The mask tests the top three bits, so an id such as 0x00400001 goes out in 29 bits
            // while 0xA0000000 needs all 32.
            buffer.writeLowOrderNBits(1, 1);
            buffer.encodeCARD32asInt(request.cmapId.xid, state.requestCache.colormapCache, 32);
        }
        else
        {
            buffer.writeLowOrderNBits(0, 1);
            buffer.encodeCARD32asInt(request.cmapId.xid, state.requestCache.colormapCache, 29);
        }
        
        buffer.encodeLISTofCARD32asInt(request.pixels, state.requestCache);
	}

	public final static IRequestFactory<RawQueryColorsRequest> factory = new IRequestFactory<RawQueryColorsRequest>()
	{
		public OpCode getMajorOpCode()
		{
			return OpCode.QUERY_COLORS;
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

		public QueryColorsRequestEnvelope create(final RawQueryColorsRequest request)
		{
			return new QueryColorsRequestEnvelope(request);
		}
		
		public QueryColorsRequestEnvelope readBody(final int clientIndex, final long sequenceNumber, final byte data, final int length, final XByteBuffer buffer)
			throws ErrorException
		{
			return QueryColorsRequestEnvelope.readBody(clientIndex, sequenceNumber, length, buffer);
		}

		public QueryColorsRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry entry, ForwarderClientState state, XDecodeBuffer buffer)
		{
			return QueryColorsRequestEnvelope.decode(sequenceNumber, entry, state, buffer);
		}
		
		public RawQueryColorsRequest translate(final RawQueryColorsRequest request, final ITranslator translator)
		{
			// Only the colormap id goes through the translator; the pixel values are passed on as
			// given, and the client index and sequence number come from the translator.
			int xid = translator.translateXID(request.cmapId.xid);
			RawCOLORMAP cmapId = new RawCOLORMAP(xid);
			return new RawQueryColorsRequest(translator.getClientIndex(), translator.getSequenceNumber(), cmapId, request.pixels);
		}
		
	};
	
	
	public QueryColorsRequestEnvelope(RawQueryColorsRequest request)
	{
		super(request);
	}

	public boolean isSynchronous() { return true; }

	public int getSize()
	{
		return QueryColorsRequestEnvelope.getSize(request);
	}

	public void writeBody(final OutputBuffer<XByteBuffer> output)
	{
		// The body leaves out the 4-byte header that getSize counts, so a 20-byte request becomes
		// a 16-byte body holding the colormap id and three pixels.
		int length = (QueryColorsRequestEnvelope.getSize(request)) - 4;
		XByteBuffer buffer = output.need(length);
		QueryColorsRequestEnvelope.writeBody(request, buffer);
	}
	
	public void encode(final ForwarderClientState state, final SequenceNumberQueueEntry entry, final XEncodeBuffer buffer)
	{
		QueryColorsRequestEnvelope.encode(request, state, entry, buffer);
	}
	
}
