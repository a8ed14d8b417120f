/*
 * Wraps a RENDER CreateGlyphSet request, whose body is just two 32-bit IDs (glyph set, then
 * picture format), and converts it between four forms. readBody and writeBody handle the plain
 * byte body that follows the 4-byte header. decode and encode handle the forwarder's compressed
 * stream, putting a one-bit width flag before each ID. The factory ties these to the RENDER and
 * CreateGlyphSet opcodes and remaps both IDs during replay, and the instance methods forward to
 * the static ones with the wrapped request.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawPICTFORMAT;
import com.meldavex.rx.xserver.clientconnector.request.render.RawRenderCreateGlyphSetRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.render.request.RenderOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class RenderCreateGlyphSetRequestEnvelope extends
		XRequestEnvelope<RawRenderCreateGlyphSetRequest> {
	/**
	 * Reports the opcodes, that a sequence number is used and that the request is not synchronous,
	 * then forwards reading and decoding to the static methods below. readBody ignores detailData
	 * and length because the body is always exactly two CARD32 values.
	 */
	public static final IRequestFactory<RawRenderCreateGlyphSetRequest> factory =
		new IRequestFactory<RawRenderCreateGlyphSetRequest>() {
		public final OpCode getMajorOpCode() {
			return OpCode.RENDER;
		}
		public final Enum<?> getMinorOpCode() {
			return RenderOpCode.CreateGlyphSet;
		}
		public final boolean hasSequenceNumber() { return true; }
		public final boolean isSynchronous() { return false; }
		public final RenderCreateGlyphSetRequestEnvelope create(RawRenderCreateGlyphSetRequest request) {
			return new RenderCreateGlyphSetRequestEnvelope(request);
		}
		public final RenderCreateGlyphSetRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detailData, int length, XByteBuffer buffer) throws ErrorException {
			return RenderCreateGlyphSetRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer);
		}
		public final RenderCreateGlyphSetRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
			return RenderCreateGlyphSetRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
		}
		// Both IDs go through translateXID, and a new request is built with the translator's
		// client index and sequence number; the request has no other fields to map.
		public final RawRenderCreateGlyphSetRequest translate(RawRenderCreateGlyphSetRequest request, ITranslator translator) {
			int gsidXid = translator.translateXID(request.gsid.value);
			RawGLYPHSET gsid = new RawGLYPHSET(gsidXid);
			int formatXid = translator.translateXID(request.format.value);
			RawPICTFORMAT format = new RawPICTFORMAT(formatXid);
			return new RawRenderCreateGlyphSetRequest(translator.getClientIndex(), translator.getSequenceNumber(), gsid, format);
		}
	};
	
	
	/**
	 * Creates a RenderCreateGlyphSetRequestEnvelope using the data provided.
	 */
	public static RenderCreateGlyphSetRequestEnvelope create(int clientIndex, long sequenceNumber, RawGLYPHSET gsid, RawPICTFORMAT format) {
		RawRenderCreateGlyphSetRequest request = new RawRenderCreateGlyphSetRequest(clientIndex, sequenceNumber, gsid, format);
		return new RenderCreateGlyphSetRequestEnvelope(request);
	}
	
	/**
	 * Reads a RenderCreateGlyphSetRequest from the buffer provided.
	 * It is assumed that the header has already been read and identified as
	 * a RenderCreateGlyphSetRequest.
	 * 
	 * @throws ErrorException If an error occurs constructing the request from untrusted data.
	 */
	public static RenderCreateGlyphSetRequestEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer)
			throws ErrorException
	{
		// Read the gsid.
		int gsidXid = buffer.getCARD32asInt();
		RawGLYPHSET gsid = new RawGLYPHSET(gsidXid);
		// Read the format.
		int formatXid = buffer.getCARD32asInt();
		RawPICTFORMAT format = new RawPICTFORMAT(formatXid);
		// Create the request.
		RawRenderCreateGlyphSetRequest request = new RawRenderCreateGlyphSetRequest(clientIndex, sequenceNumber, gsid, format);
		// Create the envelope.
		return new RenderCreateGlyphSetRequestEnvelope(request);
	}
	
	
	/**
	 * Writes a RenderCreateGlyphSetRequest to the buffer provided.
	 * It is assumed that the header will be written separately.
	 * This is correctly able to handle any read request.
	 */
	public static void writeBody(RawRenderCreateGlyphSetRequest request, XByteBuffer buffer) {
		// gsid is written before format with nothing between them, the same order readBody reads
		// them back.
		buffer.putCARD32asInt(request.gsid.value);
		buffer.putCARD32asInt(request.format.value);
	}
	
	
	/**
	 * Decodes a RenderCreateGlyphSetRequest from the decoder provided.
	 * It is assumed that the size, major opcode and minor opcode have
	 * already been read and identified as a RenderCreateGlyphSetRequest.
	 */
	public static RenderCreateGlyphSetRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
		// encode writes a flag bit before each ID: 1 means all 32 bits follow, 0 means only 29
		// follow because the top three bits were zero. gsid is read first, as encode writes it.
		int gsidXid = (buffer.readLowOrderNBits(1) == 1) ? buffer.decodeCARD32asInt(32) : buffer.decodeCARD32asInt(29);
		RawGLYPHSET gsid = new RawGLYPHSET(gsidXid);
		int formatXid = (buffer.readLowOrderNBits(1) == 1) ? buffer.decodeCARD32asInt(32) : buffer.decodeCARD32asInt(29);
		RawPICTFORMAT format = new RawPICTFORMAT(formatXid);
		// The client index comes from the forwarder's client state, not from the stream.
		RawRenderCreateGlyphSetRequest request = new RawRenderCreateGlyphSetRequest(clientCache.index, sequenceNumber, gsid, format);
		return new RenderCreateGlyphSetRequestEnvelope(request);
	}
	
	
	/**
	 * Encodes a RenderCreateGlyphSetRequest to the encoder provided.
	 * It is assumed that the header will be written separately.
	 */
	public static void encode(RawRenderCreateGlyphSetRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
		// The mask tests the top three bits. For 0x00400001 they are clear, so flag 0 and 29 bits
		// are written. For 0x20000001 bit 29 is set, so flag 1 and all 32 bits are written.
		if ((request.gsid.value & 0xE0000000) != 0) {
			buffer.writeLowOrderNBits(1,1);
			buffer.encodeCARD32asInt(request.gsid.value, 32);
		}
		else {
			buffer.writeLowOrderNBits(0,1);
			buffer.encodeCARD32asInt(request.gsid.value, 29);
		}
		if ((request.format.value & 0xE0000000) != 0) {
			buffer.writeLowOrderNBits(1,1);
			buffer.encodeCARD32asInt(request.format.value, 32);
		}
		else {
			buffer.writeLowOrderNBits(0,1);
			buffer.encodeCARD32asInt(request.format.value, 29);
		}
	}
	
	
	
	public RenderCreateGlyphSetRequestEnvelope(RawRenderCreateGlyphSetRequest request) {
		super(request);
	}

	/**
	 * 4 header bytes plus two 4-byte IDs.
	 */
	public final int getSize() {
		return 12;
	}
	
	public final void writeBody(OutputBuffer<XByteBuffer> output) {
		// Only the 8 body bytes are requested, so this must stay equal to getSize() minus the 4
		// header bytes.
		XByteBuffer buffer = output.need(8);
		writeBody(request, buffer);
	}
	
	public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
		encode(request, clientCache, requestCache, buffer);
	}
}
