/*
 * Converts a SHAPE QueryExtents reply between the raw X wire form and the compressed stream form.
 * On the wire the 24-byte body after the header holds two one-byte shaped flags, 2 pad bytes, the
 * bounding and clip rectangles of 8 bytes each, and 4 pad bytes. That is 1+1+2+8+8+4 = 24, which
 * is why getSize is a fixed 32. In the compressed form the flags go as XBoolean enum values, and
 * each of the eight rectangle fields goes through its own per-client short cache in one fixed
 * order shared by encode and decode. The instance methods delegate to the static ones with the
 * held response.
 */
package com.meldavex.rx.xprotocol.envelope.reply.shape;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XReplyEnvelope;
import com.meldavex.rx.xprotocol.factory.reply.IReplyFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawRECTANGLE;
import com.meldavex.rx.xserver.clientconnector.reply.shape.RawShapeQueryExtentsReply;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.extensions.shape.protocol.ShapeOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class ShapeQueryExtentsReplyEnvelope extends XReplyEnvelope<RawShapeQueryExtentsReply> {

	/**
	 * Adapts the static methods to IReplyFactory for the SHAPE major and QueryExtents minor
	 * opcode. Detail and length are dropped, since readBody takes no field from the detail byte
	 * and the body size is fixed.
	 */
	public static final IReplyFactory<RawShapeQueryExtentsReply> factory = new IReplyFactory<RawShapeQueryExtentsReply>() {
		@Override public OpCode getMajorOpCode() {return OpCode.SHAPE;}
		@Override public Enum getMinorOpCode() {return ShapeOpCode.SHAPEQueryExtents;}
		@Override public ShapeQueryExtentsReplyEnvelope create(int serverIndex, RawShapeQueryExtentsReply response) {
			return new ShapeQueryExtentsReplyEnvelope(response, serverIndex);
		}
		@Override public ShapeQueryExtentsReplyEnvelope readBody(int serverIndex, int clientIndex, byte detail, long sequenceNumber, int length, XByteBuffer src) {
			return ShapeQueryExtentsReplyEnvelope.readBody(serverIndex, clientIndex, sequenceNumber, src);
		}
		@Override public ShapeQueryExtentsReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer src) {
			return ShapeQueryExtentsReplyEnvelope.decode(serverIndex, requestCache, clientCache, src);
		}
	};

	public static ShapeQueryExtentsReplyEnvelope create(int serverIndex, int clientIndex, long sequenceNumber,
			int boundingShaped, int clipShaped,
			RawRECTANGLE boundingExtents, RawRECTANGLE clipExtents) {
		RawShapeQueryExtentsReply response = new RawShapeQueryExtentsReply(
				clientIndex, sequenceNumber, boundingShaped, clipShaped, boundingExtents, clipExtents);
		return new ShapeQueryExtentsReplyEnvelope(response, serverIndex);
	}

	/**
	 * Reads the body in wire order: the two flags as unsigned bytes, 2 pad bytes, then each
	 * rectangle as signed x and y and unsigned width and height. A width of 0xFFFF is therefore
	 * 65535, while an x of 0xFFFF is -1. The trailing 4 pad bytes are skipped so exactly 24 bytes
	 * are consumed.
	 */
	public static ShapeQueryExtentsReplyEnvelope readBody(int serverIndex, int clientIndex, long sequenceNumber, XByteBuffer src) {
		int boundingShaped = src.getCARD8asInt();
		int clipShaped = src.getCARD8asInt();
		src.skipPAD8(2);
		short _x0 = src.getINT16();
		short _y0 = src.getINT16();
		int _width0 = src.getCARD16();
		int _height0 = src.getCARD16();
		RawRECTANGLE boundingExtents = new RawRECTANGLE(_x0,_y0,_width0,_height0);
		short _x1 = src.getINT16();
		short _y1 = src.getINT16();
		int _width1 = src.getCARD16();
		int _height1 = src.getCARD16();
		RawRECTANGLE clipExtents = new RawRECTANGLE(_x1,_y1,_width1,_height1);
		src.skipPAD8(4);
		RawShapeQueryExtentsReply response = new RawShapeQueryExtentsReply(
				clientIndex, sequenceNumber, boundingShaped, clipShaped, boundingExtents, clipExtents);
		return new ShapeQueryExtentsReplyEnvelope(response, serverIndex);
	}

	/**
	 * Mirrors readBody field for field and writes exactly the 24 bytes the instance writeBody
	 * reserves. Both extents are dereferenced directly, so neither may be null.
	 */
	public static void writeBody(RawShapeQueryExtentsReply response, XByteBuffer dst) {
		dst.putCARD8asInt(response.boundingShaped);
		dst.putCARD8asInt(response.clipShaped);
		dst.putPAD8(2);
		dst.putINT16(response.boundingExtents.x);
		dst.putINT16(response.boundingExtents.y);
		dst.putCARD16(response.boundingExtents.width);
		dst.putCARD16(response.boundingExtents.height);
		dst.putINT16(response.clipExtents.x);
		dst.putINT16(response.clipExtents.y);
		dst.putCARD16(response.clipExtents.width);
		dst.putCARD16(response.clipExtents.height);
		dst.putPAD8(4);
	}

	/**
	 * Reads the bounding flag, the clip flag, then bounding x, y, width and height, then clip x,
	 * y, width and height. This must match encode step for step; reordering one side alone makes
	 * the other read values into the wrong fields and caches. Client index and sequence number
	 * come from clientCache and requestCache, not the stream.
	 */
	public static ShapeQueryExtentsReplyEnvelope decode(
			int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer stateDecoder) {
		int boundingShaped = stateDecoder.decodeENUMasInt(XBoolean.class);
		int clipShaped = stateDecoder.decodeENUMasInt(XBoolean.class);
		// Cache names are per field and per rectangle, so bounding and clip values keep separate
		// histories. The same strings must be used in encode so both ends update matching caches.
		short _x0 = (short)stateDecoder.decodeINT16(clientCache.responseCache.getShortCache("RawShapeQueryExtentsReply.boundingExtents.x", 8), 16);
		short _y0 = (short)stateDecoder.decodeINT16(clientCache.responseCache.getShortCache("RawShapeQueryExtentsReply.boundingExtents.y", 8), 16);
		int _width0 = stateDecoder.decodeCARD16(clientCache.responseCache.getShortCache("RawShapeQueryExtentsReply.boundingExtents.width", 8), 16);
		int _height0 = stateDecoder.decodeCARD16(clientCache.responseCache.getShortCache("RawShapeQueryExtentsReply.boundingExtents.height", 8), 16);
		RawRECTANGLE boundingExtents = new RawRECTANGLE(_x0,_y0,_width0,_height0);
		short _x1 = (short)stateDecoder.decodeINT16(clientCache.responseCache.getShortCache("RawShapeQueryExtentsReply.clipExtents.x", 8), 16);
		short _y1 = (short)stateDecoder.decodeINT16(clientCache.responseCache.getShortCache("RawShapeQueryExtentsReply.clipExtents.y", 8), 16);
		int _width1 = stateDecoder.decodeCARD16(clientCache.responseCache.getShortCache("RawShapeQueryExtentsReply.clipExtents.width", 8), 16);
		int _height1 = stateDecoder.decodeCARD16(clientCache.responseCache.getShortCache("RawShapeQueryExtentsReply.clipExtents.height", 8), 16);
		RawRECTANGLE clipExtents = new RawRECTANGLE(_x1,_y1,_width1,_height1);
		RawShapeQueryExtentsReply response = new RawShapeQueryExtentsReply(
				clientCache.index, requestCache.sequenceNumber, boundingShaped, clipShaped, boundingExtents, clipExtents);
		return new ShapeQueryExtentsReplyEnvelope(response, serverIndex);
	}

	/**
	 * Writes the same sequence decode reads. The rectangles are dereferenced directly, so both
	 * must be non-null.
	 */
	public static void encode(RawShapeQueryExtentsReply response, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache,
			XEncodeBuffer encoder) {
		encoder.encodeENUMasInt(response.boundingShaped, XBoolean.class);
		encoder.encodeENUMasInt(response.clipShaped, XBoolean.class);
		encoder.encodeINT16(response.boundingExtents.x, clientCache.responseCache.getShortCache("RawShapeQueryExtentsReply.boundingExtents.x", 8), 16);
		encoder.encodeINT16(response.boundingExtents.y, clientCache.responseCache.getShortCache("RawShapeQueryExtentsReply.boundingExtents.y", 8), 16);
		encoder.encodeCARD16(response.boundingExtents.width, clientCache.responseCache.getShortCache("RawShapeQueryExtentsReply.boundingExtents.width", 8), 16);
		encoder.encodeCARD16(response.boundingExtents.height, clientCache.responseCache.getShortCache("RawShapeQueryExtentsReply.boundingExtents.height", 8), 16);
		encoder.encodeINT16(response.clipExtents.x, clientCache.responseCache.getShortCache("RawShapeQueryExtentsReply.clipExtents.x", 8), 16);
		encoder.encodeINT16(response.clipExtents.y, clientCache.responseCache.getShortCache("RawShapeQueryExtentsReply.clipExtents.y", 8), 16);
		encoder.encodeCARD16(response.clipExtents.width, clientCache.responseCache.getShortCache("RawShapeQueryExtentsReply.clipExtents.width", 8), 16);
		encoder.encodeCARD16(response.clipExtents.height, clientCache.responseCache.getShortCache("RawShapeQueryExtentsReply.clipExtents.height", 8), 16);
	}

	public ShapeQueryExtentsReplyEnvelope(RawShapeQueryExtentsReply response, int serverIndex) {
		super(response, serverIndex);
	}

	/**
	 * Fixed size of 8 header bytes plus the 24-byte body.
	 */
	@Override
	public int getSize() {
		return 32;
	}

	/**
	 * Reserves getSize() - 8 = 24 bytes for the body, which the static writeBody fills exactly;
	 * the header is not written here.
	 */
	@Override
	public void writeBody(OutputBuffer<XByteBuffer> dst) {
		XByteBuffer buffer = dst.need(getSize() - 8);
		writeBody(response, buffer);
	}

	@Override
	public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer encoder) {
		encode(response, requestCache, clientCache, encoder);
	}
}
