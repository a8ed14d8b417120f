/*
 * Moves a RENDER FreeGlyphs request, a glyph set id followed by a list of CARD32 glyph ids,
 * between raw wire bytes, a compressed bit stream and a translated copy. The static factory
 * exposes these routines by opcode, and the instance methods pass the wrapped request to the
 * static ones. The glyph count is never stored directly. Both the wire form and the compressed
 * form carry the request length in 4-byte words, and the readers subtract two words (header and
 * glyph set id) to get it. getSize therefore has to stay in step with both readers.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawGLYPH;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawGLYPHSET;
import com.meldavex.rx.xserver.clientconnector.request.render.RawRenderFreeGlyphsRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.render.request.RenderOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

import java.nio.ByteOrder;

public final class RenderFreeGlyphsRequestEnvelope extends XRequestEnvelope<RawRenderFreeGlyphsRequest>
{
	/**
	 * Factory for this request type; these requests carry a sequence number and are flagged as not
	 * synchronous.
	 */
	public static final IRequestFactory<RawRenderFreeGlyphsRequest> factory = new IRequestFactory<RawRenderFreeGlyphsRequest>()
	{
		public com.meldavex.rx.xserver.protocol.OpCode getMajorOpCode()
		{
			return OpCode.RENDER;
		}

		public Enum<?> getMinorOpCode()
		{
			return RenderOpCode.FreeGlyphs;
		}

		public boolean hasSequenceNumber()
		{
			return true;
		}

		public boolean isSynchronous()
		{
			return false;
		}

		public RenderFreeGlyphsRequestEnvelope create(RawRenderFreeGlyphsRequest request)
		{
			return new RenderFreeGlyphsRequestEnvelope(request);
		}

		public RenderFreeGlyphsRequestEnvelope readBody(int client, long sequence, byte detail, int length, XByteBuffer buffer)
			throws ErrorException
		{
			return RenderFreeGlyphsRequestEnvelope.readBody(client, sequence, length, buffer);
		}

		public RenderFreeGlyphsRequestEnvelope decode(long sequence, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache,
			XDecodeBuffer buffer)
		{
			return RenderFreeGlyphsRequestEnvelope.decode(sequence, requestCache, clientCache, buffer);
		}

		// The glyph set id is remapped, while the glyph array is passed on as the same reference;
		// the client index and sequence number come from the translator.
		public RawRenderFreeGlyphsRequest translate(RawRenderFreeGlyphsRequest request, ITranslator translator)
		{
			int glyphsetValue = translator.translateXID(request.glyphset.value);
			RawGLYPHSET glyphset = new RawGLYPHSET(glyphsetValue);
			return new RawRenderFreeGlyphsRequest(
				translator.getClientIndex(),
				translator.getSequenceNumber(),
				glyphset,
				request.glyphs);
		}
	};

	/**
	 * 8 bytes for the header and glyph set id plus 4 per glyph, so three glyphs give 20 bytes, or
	 * 5 words.
	 */
	public static int getSize(RawRenderFreeGlyphsRequest request)
	{
		int size = 8;

		size += 4 * request.glyphs.length;

		return size;
	}

	public static RenderFreeGlyphsRequestEnvelope create(int client, long sequence, RawGLYPHSET glyphset, RawGLYPH[] glyphs)
	{
		RawRenderFreeGlyphsRequest request = new RawRenderFreeGlyphsRequest(client, sequence, glyphset, glyphs);
		return new RenderFreeGlyphsRequestEnvelope(request);
	}

	/**
	 * length counts 4-byte words including the header, so length 5 yields three glyphs. A length
	 * below 2 makes the array size negative, and Java then throws NegativeArraySizeException.
	 */
	public static RenderFreeGlyphsRequestEnvelope readBody(int client, long sequence, int length, XByteBuffer buffer)
		throws ErrorException
	{
		int value = buffer.getCARD32asInt();
		RawGLYPHSET glyphset = new RawGLYPHSET(value);
		RawGLYPH[] glyphs = new RawGLYPH[length - 2];

		// Lists of 21 or more glyphs are pulled with one bulk get and converted here; shorter
		// lists use getCARD32asInt for each item.
		if (glyphs.length >= 21)
		{
			// longer lists are read in one block and assembled here
			byte[] bytes = new byte[glyphs.length * 4];
			buffer.get(bytes);

			int idx = 0;
			// Each group of four bytes is assembled according to the buffer's byte order; in
			// little-endian order, bytes 01 02 03 04 give 0x04030201.
			if (buffer.order() == ByteOrder.LITTLE_ENDIAN)
			{
				for (int i = 0; i < glyphs.length; i++)
				{
					// Masking with 0xff stops a negative byte from sign-extending: byte 0x80 stays
					// 0x80 instead of becoming 0xFFFFFF80 before the shift.
					value = ((int) bytes[idx++] & 0xff) | (((int) bytes[idx++] & 0xff) << 8) |
						(((int) bytes[idx++] & 0xff) << 16) | (((int) bytes[idx++] & 0xff) << 24);
					glyphs[i] = new RawGLYPH(value);
				}
			} else
			{
				for (int i = 0; i < glyphs.length; i++)
				{
					value = (((int) bytes[idx++] & 0xff) << 24) | (((int) bytes[idx++] & 0xff) << 16) |
						(((int) bytes[idx++] & 0xff) << 8) | ((int) bytes[idx++] & 0xff);
					glyphs[i] = new RawGLYPH(value);
				}
			}
		} else
		{
			// short lists are read item by item
			for (int i = 0; i < glyphs.length; i++)
			{
				value = buffer.getCARD32asInt();
				glyphs[i] = new RawGLYPH(value);
			}
		}
		RawRenderFreeGlyphsRequest request = new RawRenderFreeGlyphsRequest(client, sequence, glyphset, glyphs);
		return new RenderFreeGlyphsRequestEnvelope(request);
	}

	public static void writeBody(RawRenderFreeGlyphsRequest request, XByteBuffer buffer)
	{
		buffer.putCARD32asInt(request.glyphset.value);
		// Same threshold as readBody: 21 or more glyphs are serialized into one byte array in the
		// buffer's byte order and written with a single put.
		if (request.glyphs.length >= 21)
		{
			// longer lists are assembled here and written in one block
			byte[] bytes = new byte[request.glyphs.length * 4];

			int idx = 0;
			if (buffer.order() == ByteOrder.LITTLE_ENDIAN)
			{
				for (int i = 0; i < request.glyphs.length; i++)
				{
					// Low byte first; each cast to byte keeps only the low 8 bits of the shifted
					// value.
					bytes[idx++] = (byte) (request.glyphs[i].value);
					bytes[idx++] = (byte) (request.glyphs[i].value >> 8);
					bytes[idx++] = (byte) (request.glyphs[i].value >> 16);
					bytes[idx++] = (byte) (request.glyphs[i].value >> 24);
				}
			} else
			{
				for (int i = 0; i < request.glyphs.length; i++)
				{
					// High byte first for a big-endian buffer, the reverse of the loop above.
					bytes[idx++] = (byte) (request.glyphs[i].value >> 24);
					bytes[idx++] = (byte) (request.glyphs[i].value >> 16);
					bytes[idx++] = (byte) (request.glyphs[i].value >> 8);
					bytes[idx++] = (byte) (request.glyphs[i].value);
				}
			}

			buffer.put(bytes);
		} else
		{
			// short lists are written item by item
			for (int i = 0; i < request.glyphs.length; i++)
			{
				buffer.putCARD32asInt(request.glyphs[i].value);
			}
		}
	}

	/**
	 * Mirrors encode field by field; the decoded length is getSize/4, so subtracting two words
	 * gives the glyph count.
	 */
	public static RenderFreeGlyphsRequestEnvelope decode(long sequence, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache,
																											 XDecodeBuffer buffer)
	{
		int length = buffer.decodeLength();
		// A set flag bit means 32 bits of id follow; a clear flag bit means 29.
		int glyphsetValue = buffer.readLowOrderNBits(1) == 1 ? buffer.decodeCARD32asInt(32) : buffer.decodeCARD32asInt(29);
		RawGLYPHSET glyphset = new RawGLYPHSET(glyphsetValue);
		RawGLYPH[] glyphs = new RawGLYPH[length - 2];

		for (int i = 0; i < glyphs.length; i++)
		{
			// Glyph ids use the decode form without a width, matching encode's call to
			// encodeCARD32asInt without one.
			int glyphValue = buffer.decodeCARD32asInt();
			glyphs[i] = new RawGLYPH(glyphValue);
		}
		RawRenderFreeGlyphsRequest request = new RawRenderFreeGlyphsRequest(clientCache.index, sequence, glyphset, glyphs);
		return new RenderFreeGlyphsRequestEnvelope(request);
	}

	public static void encode(RawRenderFreeGlyphsRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache,
														XEncodeBuffer buffer)
	{
		int length32 = getSize(request) >> 2;
		buffer.encodeLength(length32);

		// Ids with any of the top three bits set need the full 32-bit form; all others are sent as
		// 29 bits after a 0 flag.
		if ((request.glyphset.value & 0xe0000000) != 0)
		{
			buffer.writeLowOrderNBits(1, 1);
			buffer.encodeCARD32asInt(request.glyphset.value, 32);
		} else
		{
			buffer.writeLowOrderNBits(0, 1);
			buffer.encodeCARD32asInt(request.glyphset.value, 29);
		}
		for (int i = 0; i < request.glyphs.length; i++)
		{
			buffer.encodeCARD32asInt(request.glyphs[i].value);
		}
	}


	public RenderFreeGlyphsRequestEnvelope(RawRenderFreeGlyphsRequest request)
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
		// Body bytes only: getSize minus the 4-byte header, which is 4 for the glyph set id plus 4
		// per glyph.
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
