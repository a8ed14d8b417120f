/*
 * Moves a RENDER FreeGlyphSet request, whose body is one glyph set id, between raw wire bytes, a
 * compressed bit stream and a translated copy. The static factory exposes these routines for its
 * opcode pair, and the instance methods forward the wrapped request to the static ones. Because
 * the size never varies, no length is read from the wire or written to the compressed stream.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawGLYPHSET;
import com.meldavex.rx.xserver.clientconnector.request.render.RawRenderFreeGlyphSetRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.render.request.RenderOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class RenderFreeGlyphSetRequestEnvelope extends XRequestEnvelope<RawRenderFreeGlyphSetRequest>
{
	/**
	 * Factory under the RENDER major opcode; its readBody ignores detail and length, since the
	 * body is always one CARD32.
	 */
	public static final IRequestFactory<RawRenderFreeGlyphSetRequest> factory = new IRequestFactory<RawRenderFreeGlyphSetRequest>()
	{
		public com.meldavex.rx.xserver.protocol.OpCode getMajorOpCode()
		{
			return OpCode.RENDER;
		}

		public Enum<?> getMinorOpCode()
		{
			return RenderOpCode.FreeGlyphSet;
		}

		public boolean hasSequenceNumber()
		{
			return true;
		}

		public boolean isSynchronous()
		{
			return false;
		}

		public RenderFreeGlyphSetRequestEnvelope create(RawRenderFreeGlyphSetRequest request)
		{
			return new RenderFreeGlyphSetRequestEnvelope(request);
		}

		public RenderFreeGlyphSetRequestEnvelope readBody(int client, long sequence, byte detail, int length, XByteBuffer buffer)
			throws ErrorException
		{
			return RenderFreeGlyphSetRequestEnvelope.readBody(client, sequence, buffer);
		}

		public RenderFreeGlyphSetRequestEnvelope decode(long sequence, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache,
			XDecodeBuffer buffer)
		{
			return RenderFreeGlyphSetRequestEnvelope.decode(sequence, requestCache, clientCache, buffer);
		}

		// Only the glyph set id is remapped; the client index and sequence number are replaced
		// with the translator's values.
		public RawRenderFreeGlyphSetRequest translate(RawRenderFreeGlyphSetRequest request, ITranslator translator)
		{
			int gsidValue = translator.translateXID(request.gsid.value);
			RawGLYPHSET gsid = new RawGLYPHSET(gsidValue);
			return new RawRenderFreeGlyphSetRequest(
				translator.getClientIndex(),
				translator.getSequenceNumber(),
				gsid);
		}
	};

	public static RenderFreeGlyphSetRequestEnvelope create(int client, long sequence, RawGLYPHSET gsid)
	{
		RawRenderFreeGlyphSetRequest request = new RawRenderFreeGlyphSetRequest(client, sequence, gsid);
		return new RenderFreeGlyphSetRequestEnvelope(request);
	}

	/**
	 * Reads the single 4-byte glyph set id that follows the header.
	 */
	public static RenderFreeGlyphSetRequestEnvelope readBody(int client, long sequence, XByteBuffer buffer)
		throws ErrorException
	{
		int value = buffer.getCARD32asInt();
		RawGLYPHSET gsid = new RawGLYPHSET(value);
		RawRenderFreeGlyphSetRequest request = new RawRenderFreeGlyphSetRequest(client, sequence, gsid);
		return new RenderFreeGlyphSetRequestEnvelope(request);
	}

	public static void writeBody(RawRenderFreeGlyphSetRequest request, XByteBuffer buffer)
	{
		buffer.putCARD32asInt(request.gsid.value);
	}

	/**
	 * Mirrors encode: a one-bit flag says whether 32 or 29 bits of id follow. The client index
	 * comes from clientCache, not from the stream.
	 */
	public static RenderFreeGlyphSetRequestEnvelope decode(long sequence, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache,
																												 XDecodeBuffer buffer)
	{
		int value = buffer.readLowOrderNBits(1) == 1 ? buffer.decodeCARD32asInt(32) : buffer.decodeCARD32asInt(29);
		RawGLYPHSET gsid = new RawGLYPHSET(value);
		RawRenderFreeGlyphSetRequest request = new RawRenderFreeGlyphSetRequest(clientCache.index, sequence, gsid);
		return new RenderFreeGlyphSetRequestEnvelope(request);
	}

	public static void encode(RawRenderFreeGlyphSetRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache,
														XEncodeBuffer buffer)
	{
		// An id with any of its top three bits set needs all 32 bits, so an id with bit 31 set
		// takes the 32-bit path. Any other id fits in 29 bits and is written after a 0 flag.
		if ((request.gsid.value & 0xe0000000) != 0)
		{
			buffer.writeLowOrderNBits(1, 1);
			buffer.encodeCARD32asInt(request.gsid.value, 32);
		} else
		{
			buffer.writeLowOrderNBits(0, 1);
			buffer.encodeCARD32asInt(request.gsid.value, 29);
		}
	}


	public RenderFreeGlyphSetRequestEnvelope(RawRenderFreeGlyphSetRequest request)
	{
		super(request);
	}

	/**
	 * 4 header bytes plus the 4-byte id.
	 */
	@Override
	public int getSize()
	{
		return 8;
	}

	@Override
	public void writeBody(OutputBuffer<XByteBuffer> out)
	{
		// Asks for the 4 body bytes only; the other 4 bytes counted by getSize are the header,
		// which this method does not write.
		XByteBuffer buffer = out.need(4);
		writeBody(request, buffer);
	}

	@Override
	public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
	{
		encode(request, clientCache, requestCache, buffer);
	}
}
