/*
 * Converts a SHAPE GetRectangles reply between its raw X wire form and the compressed stream form,
 * and wraps the result in an envelope. readBody and writeBody handle the wire body after the
 * 8-byte header: a 4-byte rectangle count, 20 pad bytes, then 8 bytes per rectangle (x and y as
 * signed 16-bit, width and height as unsigned 16-bit) in the buffer's byte order. decode and
 * encode handle the compressed form, where each rectangle field goes through its own per-client
 * short cache, so both sides must visit the fields in the same order. The instance methods
 * delegate to these static ones with the held response.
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
import com.meldavex.rx.xserver.clientconnector.reply.shape.RawShapeGetRectanglesReply;
import com.meldavex.rx.xserver.extensions.shape.protocol.ShapeOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

import java.nio.ByteOrder;

public final class ShapeGetRectanglesReplyEnvelope extends XReplyEnvelope<RawShapeGetRectanglesReply> {

	/**
	 * Adapts the static methods to IReplyFactory under the SHAPE major opcode and GetRectangles
	 * minor opcode, forwarding every argument unchanged.
	 */
	public static final IReplyFactory<RawShapeGetRectanglesReply> factory = new IReplyFactory<RawShapeGetRectanglesReply>() {
		@Override public OpCode getMajorOpCode() {return OpCode.SHAPE;}
		@Override public Enum getMinorOpCode() {return ShapeOpCode.SHAPEGetRectangles;}
		@Override public ShapeGetRectanglesReplyEnvelope create(int serverIndex, RawShapeGetRectanglesReply response) {
			return new ShapeGetRectanglesReplyEnvelope(response, serverIndex);
		}
		@Override public ShapeGetRectanglesReplyEnvelope readBody(int serverIndex, int clientIndex, byte detail, long sequenceNumber, int length, XByteBuffer src) {
			return ShapeGetRectanglesReplyEnvelope.readBody(serverIndex, clientIndex, detail, sequenceNumber, length, src);
		}
		@Override public ShapeGetRectanglesReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer src) {
			return ShapeGetRectanglesReplyEnvelope.decode(serverIndex, requestCache, clientCache, src);
		}
	};

	/**
	 * Total reply size in bytes, header included: 32 fixed plus 8 per rectangle, so 3 rectangles
	 * give 32 + 24 = 56. It is sized from rects.length, not nRects.
	 */
	public static int getSize(RawShapeGetRectanglesReply response) {
		int length = /*Envelope*/32;
		length += (8)*response.rects.length/*RawRECTANGLE[]*/;
		return length;
	}

	public static ShapeGetRectanglesReplyEnvelope create(int serverIndex, int clientIndex, long sequenceNumber,
			int ordering, int nRects, RawRECTANGLE[] rects) {
		RawShapeGetRectanglesReply response = new RawShapeGetRectanglesReply(clientIndex, sequenceNumber, ordering,
				nRects, rects);
		return new ShapeGetRectanglesReplyEnvelope(response, serverIndex);
	}

	/**
	 * The ordering value travels in the header's detail byte and is masked with 0xFF, so 0x80
	 * yields 128 rather than -128. The count is read first and sizes the array; a count of 0 gives
	 * an empty array and consumes no rectangle bytes.
	 */
	public static ShapeGetRectanglesReplyEnvelope readBody(int serverIndex, int clientIndex, byte detail, long sequenceNumber, int length, XByteBuffer src) {
		int ordering = detail & 0xFF;
		int nRects = src.getCARD32asInt();
		src.skipPAD8(20);
		RawRECTANGLE[] rects = new RawRECTANGLE[nRects];
		// Both branches yield the same rectangles and consume 8 bytes each. From 6 rectangles on,
		// all bytes are pulled in one get and assembled by hand; below 6, each field goes through
		// the buffer's typed getters.
		if (rects.length >= 6) {
			int index = 0;
			byte[] buffer = new byte[(8)*rects.length];
			src.get(buffer);
			// Manual assembly must follow the buffer's byte order: little-endian takes the low
			// byte first, so bytes 0x2C 0x01 give 0x012C = 300, while big-endian below reads 0x01
			// 0x2C as 300.
			if (src.order() == ByteOrder.LITTLE_ENDIAN) {
				for (int i=0; i<rects.length; ++i) {
					// The short cast keeps x and y signed, so bytes 0xFF 0xFF give -1; width and
					// height stay int and give 65535 for the same bytes.
					short x = (short)((buffer[index++] & 0xFF) | ((buffer[index++] & 0xFF) << 8));
					short y = (short)((buffer[index++] & 0xFF) | ((buffer[index++] & 0xFF) << 8));
					int width = (buffer[index++] & 0xFF) | ((buffer[index++] & 0xFF) << 8);
					int height = (buffer[index++] & 0xFF) | ((buffer[index++] & 0xFF) << 8);
					rects[i] = new RawRECTANGLE(x,y,width,height);
				}
			} else {
				for (int i=0; i<rects.length; ++i) {
					short x = (short)(((buffer[index++] & 0xFF) << 8) | (buffer[index++] & 0xFF));
					short y = (short)(((buffer[index++] & 0xFF) << 8) | (buffer[index++] & 0xFF));
					int width = ((buffer[index++] & 0xFF) << 8) | (buffer[index++] & 0xFF);
					int height = ((buffer[index++] & 0xFF) << 8) | (buffer[index++] & 0xFF);
					rects[i] = new RawRECTANGLE(x,y,width,height);
				}
			}
		} else {
			for (int i=0; i<rects.length; ++i) {
				short x = src.getINT16();
				short y = src.getINT16();
				int width = src.getCARD16();
				int height = src.getCARD16();
				rects[i] = new RawRECTANGLE(x,y,width,height);
			}
		}
		RawShapeGetRectanglesReply response = new RawShapeGetRectanglesReply(
				clientIndex, sequenceNumber, ordering, nRects, rects);
		return new ShapeGetRectanglesReplyEnvelope(response, serverIndex);
	}

	/**
	 * Fills the 24 + 8n body bytes that the instance writeBody reserves. The count comes from
	 * nRects but the rectangles written come from rects.length, so the two must agree for a reader
	 * to consume the right number of bytes.
	 */
	public static void writeBody(RawShapeGetRectanglesReply response, XByteBuffer buffer) {
		buffer.putCARD32asInt(response.nRects);
		buffer.putPAD8(20);
		if (response.rects.length >= 6) {
			int index = 0;
			byte[] data = new byte[(8)*response.rects.length];
			// Each value is split by a byte cast and a right shift by 8, so only its low 16 bits
			// are kept; width 300 is written as 0x2C 0x01 in little-endian order.
			if (buffer.order() == ByteOrder.LITTLE_ENDIAN) {
				for (int i=0; i<response.rects.length; ++i) {
					data[index++] = (byte)(response.rects[i].x);
					data[index++] = (byte)(response.rects[i].x >> 8);
					data[index++] = (byte)(response.rects[i].y);
					data[index++] = (byte)(response.rects[i].y >> 8);
					data[index++] = (byte)(response.rects[i].width);
					data[index++] = (byte)(response.rects[i].width >> 8);
					data[index++] = (byte)(response.rects[i].height);
					data[index++] = (byte)(response.rects[i].height >> 8);
				}
			} else {
				for (int i=0; i<response.rects.length; ++i) {
					data[index++] = (byte)(response.rects[i].x >> 8);
					data[index++] = (byte)(response.rects[i].x);
					data[index++] = (byte)(response.rects[i].y >> 8);
					data[index++] = (byte)(response.rects[i].y);
					data[index++] = (byte)(response.rects[i].width >> 8);
					data[index++] = (byte)(response.rects[i].width);
					data[index++] = (byte)(response.rects[i].height >> 8);
					data[index++] = (byte)(response.rects[i].height);
				}
			}
			buffer.put(data);
		} else {
			for (int i=0; i<response.rects.length; ++i) {
				buffer.putINT16(response.rects[i].x);
				buffer.putINT16(response.rects[i].y);
				buffer.putCARD16(response.rects[i].width);
				buffer.putCARD16(response.rects[i].height);
			}
		}
	}

	/**
	 * Reads ordering, then count, then x, y, width and height per rectangle, the exact order
	 * encode writes them; reordering one side alone makes the other read values into the wrong
	 * fields. Client index and sequence number are not in the stream and come from clientCache and
	 * requestCache.
	 */
	public static ShapeGetRectanglesReplyEnvelope decode(
			int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer decoder) {
		int ordering = decoder.decodeCARD8asInt();
		int nRects = decoder.decodeCARD32asInt();
		RawRECTANGLE[] rects = new RawRECTANGLE[nRects];
		for (int i=0; i<rects.length; ++i) {
			// Each field has its own cache, looked up by a name string that must match the one in
			// encode so both ends update the same cache.
			short x = (short)decoder.decodeINT16(clientCache.responseCache.getShortCache("RawShapeGetRectanglesReply.rects.x", 8), 16);
			short y = (short)decoder.decodeINT16(clientCache.responseCache.getShortCache("RawShapeGetRectanglesReply.rects.y", 8), 16);
			int width = decoder.decodeCARD16(clientCache.responseCache.getShortCache("RawShapeGetRectanglesReply.rects.width", 8), 16);
			int height = decoder.decodeCARD16(clientCache.responseCache.getShortCache("RawShapeGetRectanglesReply.rects.height", 8), 16);
			rects[i] = new RawRECTANGLE(x,y,width,height);
		}
		RawShapeGetRectanglesReply response = new RawShapeGetRectanglesReply(
				clientCache.index, requestCache.sequenceNumber, ordering, nRects, rects);
		return new ShapeGetRectanglesReplyEnvelope(response, serverIndex);
	}

	/**
	 * Writes the fields in the order decode reads them; client index and sequence number are left
	 * out because decode rebuilds them from its caches.
	 */
	public static void encode(RawShapeGetRectanglesReply response, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache,
			XEncodeBuffer encoder) {
		encoder.encodeCARD8asInt(response.ordering);
		encoder.encodeCARD32asInt(response.nRects);
		for (int i=0; i<response.rects.length; ++i) {
			encoder.encodeINT16(response.rects[i].x, clientCache.responseCache.getShortCache("RawShapeGetRectanglesReply.rects.x", 8), 16);
			encoder.encodeINT16(response.rects[i].y, clientCache.responseCache.getShortCache("RawShapeGetRectanglesReply.rects.y", 8), 16);
			encoder.encodeCARD16(response.rects[i].width, clientCache.responseCache.getShortCache("RawShapeGetRectanglesReply.rects.width", 8), 16);
			encoder.encodeCARD16(response.rects[i].height, clientCache.responseCache.getShortCache("RawShapeGetRectanglesReply.rects.height", 8), 16);
		}
	}

	public ShapeGetRectanglesReplyEnvelope(RawShapeGetRectanglesReply response, int serverIndex) {
		super(response, serverIndex);
	}

	@Override
	public int getSize() {
		return getSize(response);
	}

	/**
	 * getSize() - 8 leaves out the 8-byte header, which this method does not write, so the
	 * reserved space is exactly the 24 + 8n body bytes.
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
