/*
 * Carries a RENDER FillRectangles request between three forms: raw X wire bytes
 * (readBody/writeBody), a compressed bit stream (decode/encode through
 * XDecodeBuffer/XEncodeBuffer), and a translated copy with a remapped picture id. The static
 * factory is the entry point that supplies these routines for its opcode pair. The instance
 * methods pass the wrapped request to the static ones. getSize is shared by the wire writer and
 * the encoder, so the byte count, the word length put in the stream and the rectangle count read
 * back must all agree.
 */
package com.meldavex.rx.xprotocol.envelope.request.render;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawRECTANGLE;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawCOLOR;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawPICTURE;
import com.meldavex.rx.xserver.clientconnector.request.render.RawRenderFillRectanglesRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.render.request.RenderOpCode;
import com.meldavex.rx.xserver.extensions.render.structures.PictOp;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class RenderFillRectanglesRequestEnvelope extends XRequestEnvelope<RawRenderFillRectanglesRequest>
{
	/**
	 * Factory exposing this envelope's static routines; these requests carry a sequence number and
	 * are flagged as not synchronous.
	 */
	public static final IRequestFactory<RawRenderFillRectanglesRequest> factory = new IRequestFactory<RawRenderFillRectanglesRequest>()
	{
		public com.meldavex.rx.xserver.protocol.OpCode getMajorOpCode()
		{
			return OpCode.RENDER;
		}

		public Enum<?> getMinorOpCode()
		{
			return RenderOpCode.FillRectangles;
		}

		public boolean hasSequenceNumber()
		{
			return true;
		}

		public boolean isSynchronous()
		{
			return false;
		}

		public RenderFillRectanglesRequestEnvelope create(RawRenderFillRectanglesRequest request)
		{
			return new RenderFillRectanglesRequestEnvelope(request);
		}

		public RenderFillRectanglesRequestEnvelope readBody(int client, long sequence, byte detail, int length, XByteBuffer buffer)
			throws ErrorException
		{
			return RenderFillRectanglesRequestEnvelope.readBody(client, sequence, length, buffer);
		}

		public RenderFillRectanglesRequestEnvelope decode(long sequence, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache,
			XDecodeBuffer buffer)
		{
			return RenderFillRectanglesRequestEnvelope.decode(sequence, requestCache, clientCache, buffer);
		}

		// Only the destination picture id goes through translateXID. The op, color and rectangle
		// array are passed on as the same references, and the client index and sequence number
		// come from the translator.
		public RawRenderFillRectanglesRequest translate(RawRenderFillRectanglesRequest request, ITranslator translator)
		{
			int pictValue = translator.translateXID(request.dst.value);
			RawPICTURE pict = new RawPICTURE(pictValue);
			return new RawRenderFillRectanglesRequest(
				translator.getClientIndex(),
				translator.getSequenceNumber(),
				request.op,
				pict,
				request.color,
				request.rects);
		}
	};

	/**
	 * Total request size in bytes, including the 4-byte header: 20 fixed bytes plus 2 per INT16 in
	 * rects. For example, two rectangles (8 values) give 36 bytes, which is 9 words.
	 */
	public static int getSize(RawRenderFillRectanglesRequest request)
	{
		int size = 20;

		size += 2 * request.rects.length;

		return size;
	}

	public static RenderFillRectanglesRequestEnvelope create(int client, long sequence, short op, RawPICTURE dst, RawCOLOR color, short[] rects)
	{
		RawRenderFillRectanglesRequest request = new RawRenderFillRectanglesRequest(client, sequence, op, dst, color, rects);
		return new RenderFillRectanglesRequestEnvelope(request);
	}

	/**
	 * Reads the body that follows the header, in the same order writeBody writes it; length is the
	 * whole request length in 4-byte words, header included.
	 */
	public static RenderFillRectanglesRequestEnvelope readBody(int client, long sequence, int length,
																						 XByteBuffer buffer)
		throws ErrorException
	{
		short op = buffer.getCARD8();
		buffer.skipPAD8(3);
		int value = buffer.getCARD32asInt();
		RawPICTURE dst = new RawPICTURE(value);
		int red = buffer.getCARD16();
		int green = buffer.getCARD16();
		int blue = buffer.getCARD16();
		int alpha = buffer.getCARD16();
		RawCOLOR color = new RawCOLOR(red, green, blue, alpha);
		// each rectangle takes two words and holds four INT16 values
		int nwords = length - 5;
		// Five words are the fixed part; the rest is halved to give rectangles, then multiplied by
		// four values each. So length 9 gives 4 words, 2 rectangles and an 8-element array.
		short[] rects = new short[nwords >> 1 << 2];
		// The array size alone decides how many INT16 values are consumed from the buffer.
		buffer.getLISTofINT16(rects);
		RawRenderFillRectanglesRequest request = new RawRenderFillRectanglesRequest(client, sequence, op, dst, color, rects);
		return new RenderFillRectanglesRequestEnvelope(request);
	}

	public static void writeBody(RawRenderFillRectanglesRequest request, XByteBuffer buffer)
	{
		buffer.putCARD8(request.op);
		buffer.putPAD8(3);
		buffer.putCARD32asInt(request.dst.value);
		buffer.putCARD16(request.color.red);
		buffer.putCARD16(request.color.green);
		buffer.putCARD16(request.color.blue);
		buffer.putCARD16(request.color.alpha);
		buffer.putLISTofINT16(request.rects);
	}

	/**
	 * Must read fields in exactly the order and bit widths encode wrote them, since the compressed
	 * stream has no per-field markers.
	 */
	public static RenderFillRectanglesRequestEnvelope decode(long sequence, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache,
																													 XDecodeBuffer buffer)
	{
		int length = buffer.decodeLength();
		short op = buffer.decodeENUMasShort(PictOp.class);
		// One flag bit picks the width: 1 means the full 32-bit value follows, 0 means only 29
		// bits were sent.
		int value = buffer.readLowOrderNBits(1) == 1 ? buffer.decodeCARD32asInt(32) : buffer.decodeCARD32asInt(29);
		RawPICTURE dst = new RawPICTURE(value);
		int red = buffer.decodeCARD16();
		int green = buffer.decodeCARD16();
		int blue = buffer.decodeCARD16();
		int alpha = buffer.decodeCARD16();
		RawCOLOR color = new RawCOLOR(red, green, blue, alpha);
		// The decoded length is getSize/4 as sent by encode, so the same arithmetic as readBody
		// recovers the rectangle count.
		int nwords = length - 5;
		// The list decoder uses the client's request cache, as encode does, so both sides must
		// pass it the same lists in the same order to stay in step.
		short[] rects = buffer.decodeLISTofINT16(nwords >> 1 << 2, (RawRECTANGLE) null, clientCache.requestCache,
																						 RawRenderFillRectanglesRequest.names);
		RawRenderFillRectanglesRequest request = new RawRenderFillRectanglesRequest(clientCache.index, sequence, op, dst, color, rects);
		return new RenderFillRectanglesRequestEnvelope(request);
	}

	public static void encode(RawRenderFillRectanglesRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache,
														XEncodeBuffer buffer)
	{
		int length32 = getSize(request) >> 2;
		buffer.encodeLength(length32);
		buffer.encodeENUMasShort(request.op, PictOp.class);

		// If any of the top three bits is set, the id cannot fit in 29 bits, so a 1 flag and 32
		// bits are written. Otherwise a 0 flag and 29 bits save three bits.
		if ((request.dst.value & 0xe0000000) != 0)
		{
			buffer.writeLowOrderNBits(1, 1);
			buffer.encodeCARD32asInt(request.dst.value, 32);
		} else
		{
			buffer.writeLowOrderNBits(0, 1);
			buffer.encodeCARD32asInt(request.dst.value, 29);
		}

		buffer.encodeCARD16(request.color.red);
		buffer.encodeCARD16(request.color.green);
		buffer.encodeCARD16(request.color.blue);
		buffer.encodeCARD16(request.color.alpha);
		buffer.encodeLISTofINT16(request.rects, (RawRECTANGLE) null, clientCache.requestCache, RawRenderFillRectanglesRequest.names);
	}


	public RenderFillRectanglesRequestEnvelope(RawRenderFillRectanglesRequest request)
	{
		super(request);
	}

	@Override
	public int getSize()
	{
		return getSize(request);
	}

	@Override
	public void writeBody(OutputBuffer<XByteBuffer> out)
	{
		// The output buffer is asked only for the body bytes, so the 4-byte header is subtracted
		// from the full size.
		final int nbytes = getSize(request) - 4;
		XByteBuffer buffer = out.need(nbytes);
		writeBody(request, buffer);
	}

	@Override
	public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
	{
		encode(request, clientCache, requestCache, buffer);
	}
}
