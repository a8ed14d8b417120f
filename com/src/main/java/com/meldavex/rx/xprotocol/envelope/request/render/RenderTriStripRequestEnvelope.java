/*
 * Converts a Render TriStrip request between its in-memory form and three other forms: the plain X
 * byte layout (readBody/writeBody), a compressed stream form (decode/encode over decoder and
 * encoder buffers), and a copy with remapped XIDs (translate). Each reader rebuilds the point
 * count from a length in 4-byte units, and each writer derives that length from getSize, so the
 * reader and writer on each path must stay field-for-field in step. The static factory ties the
 * RENDER/TriStrip opcode pair to these static methods. The instance methods pass the wrapped
 * request to the same static code.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawFIXED;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawPICTFORMAT;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawPICTURE;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawPOINTFIXED;
import com.meldavex.rx.xserver.clientconnector.request.render.RawRenderTriStripRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.render.request.RenderOpCode;
import com.meldavex.rx.xserver.extensions.render.structures.PictOp;
import com.meldavex.rx.xserver.protocol.OpCode;

import java.nio.ByteOrder;

/**
 *    <code>
 *  TriStrip
 *
 *	    1	    Byte	    operation
 *	    3			        unused
 *	    4	    CARD32	    src
 *	    4	    CARD32	    dst
 *	    4	    PICTFORMAT	maskFormat
 *	    2	    INT16	    xSrc
 *	    2	    INT16	    ySrc
 *  24+8n	    LISTofPOINTFIXED	points
 *
 *    </code>
 *
 */
public final class RenderTriStripRequestEnvelope extends XRequestEnvelope<RawRenderTriStripRequest> {

	/**
	 * Returns the whole request size in bytes, including the 4-byte request header: 24 fixed bytes
	 * plus 8 per point, so 3 points give 24 + 24 = 48.
	 */
	public static int getSize(RawRenderTriStripRequest request){
		int size = 24;
		size += 8 * request.points.length;
		return size;
	}

	public static RenderTriStripRequestEnvelope create(int client_index, long sequence_num, short op, RawPICTURE src, RawPICTURE dst, RawPICTFORMAT maskFormat, short srcX, short srcY, RawPOINTFIXED[] points){
		RawRenderTriStripRequest request = new RawRenderTriStripRequest(client_index, sequence_num, op, src, dst, maskFormat, srcX, srcY, points);
		return new RenderTriStripRequestEnvelope(request);
	}
	/**
	 * Reads the body in the layout order above, with the buffer already past the request header.
	 * The length is the request length in 4-byte units, as the point-count formula below assumes.
	 */
	public static RenderTriStripRequestEnvelope readBody(int client_index, long sequence_num, int length, XByteBuffer buffer) throws ErrorException{
		short op = buffer.getCARD8();
		buffer.skipPAD8(3);
		int src_value = buffer.getCARD32asInt();
		RawPICTURE src = new RawPICTURE(src_value);
		int dst_value = buffer.getCARD32asInt();
		RawPICTURE dst = new RawPICTURE(dst_value);
		int maskFormat_value = buffer.getCARD32asInt();
		RawPICTFORMAT maskFormat = new RawPICTFORMAT(maskFormat_value);
		short srcX = buffer.getINT16();
		short srcY = buffer.getINT16();
		// calculate the # of RawPointFixed entries
		RawPOINTFIXED [] points = new RawPOINTFIXED[Math.max(0, (length - 6) / 2)];
		// With 11 or more points the whole list is read in one bulk get and assembled by hand in
		// the buffer's byte order. Smaller lists use one getINT32 call per value.
		if (points.length >= 11) {
			int index = 0;
			// Read in everything...
			byte [] bytes = new byte[8 * points.length];

			// Consumes exactly 8 bytes per point, which are an x and a y of 4 bytes each.
			buffer.get( bytes );

			// Now decode one by one
			if ( buffer.order() == ByteOrder.LITTLE_ENDIAN ) {
				for( int loop = 0 ; loop < points.length ; loop++ ) {
					// Little-endian assembly puts the first byte lowest, so the bytes 01 00 02 00
					// give 0x00020001. The & 0xFF stops sign extension of negative bytes.
					int x_tmp = (bytes[index++] & 0xFF);
					x_tmp |= (bytes[index++] & 0xFF) << 0x08;
					x_tmp |= (bytes[index++] & 0xFF) << 0x10;
					x_tmp |= (bytes[index++] & 0xFF) << 0x18;
					RawFIXED x = new RawFIXED( x_tmp );

					int y_tmp = (bytes[index++] & 0xFF);
					y_tmp |= (bytes[index++] & 0xFF) << 0x08;
					y_tmp |= (bytes[index++] & 0xFF) << 0x10;
					y_tmp |= (bytes[index++] & 0xFF) << 0x18;
					RawFIXED y = new RawFIXED( y_tmp );

					points[ loop ] = new RawPOINTFIXED( x, y );
				}
			} else {
				for( int loop = 0 ; loop < points.length ; loop++ ) {
					// Big-endian assembly puts the first byte highest, so the same bytes 01 00 02
					// 00 give 0x01000200.
					int x_tmp = (bytes[index++] & 0xFF) << 0x18;
					x_tmp |= (bytes[index++] & 0xFF) << 0x10;
					x_tmp |= (bytes[index++] & 0xFF) << 0x08;
					x_tmp |= (bytes[index++] & 0xFF);
					RawFIXED x = new RawFIXED( x_tmp );

					int y_tmp = (bytes[index++] & 0xFF) << 0x18;
					y_tmp |= (bytes[index++] & 0xFF) << 0x10;
					y_tmp |= (bytes[index++] & 0xFF) << 0x08;
					y_tmp |= (bytes[index++] & 0xFF);
					RawFIXED y = new RawFIXED( y_tmp );

					points[ loop ] = new RawPOINTFIXED( x, y );
				}
			}
		} else {
			// read each one in individually...
			for( int loop = 0 ; loop < points.length ; loop++ ) {
				// Per-value path for lists of fewer than 11 points.
				int x_tmp = buffer.getINT32();
				RawFIXED x = new RawFIXED( x_tmp );
				int y_tmp = buffer.getINT32();
				RawFIXED y = new RawFIXED( y_tmp );

				points[ loop ] = new RawPOINTFIXED( x, y );
			}
		}
		RawRenderTriStripRequest request = new RawRenderTriStripRequest(client_index, sequence_num, op, src, dst, maskFormat, srcX, srcY, points);
		return new RenderTriStripRequestEnvelope(request);
	}
	/**
	 * Mirrors readBody field for field. The buffer must already hold room for getSize(request) - 4
	 * bytes, which the instance writeBody reserves.
	 */
	public static void writeBody(RawRenderTriStripRequest request, XByteBuffer buffer) {
		buffer.putCARD8(request.op);
		buffer.putPAD8(3);
		buffer.putCARD32asInt(request.src.value);
		buffer.putCARD32asInt(request.dst.value);
		buffer.putCARD32asInt(request.maskFormat.value);
		buffer.putINT16(request.srcX);
		buffer.putINT16(request.srcY);
		// This uses the same 11-point threshold as readBody. The bytes are built in the buffer's
		// own order and written with a single put.
		if (request.points.length >= 11) {
			int index = 0;

			// Collect everything in one array...
			byte [] bytes = new byte[8 * request.points.length];

			// Now encode one by one
			if ( buffer.order() == ByteOrder.LITTLE_ENDIAN ) {
				for( int loop = 0 ; loop < request.points.length ; loop++ ) {
					// Each (byte) cast keeps the low 8 bits of the shifted value. In little-endian
					// order, x = 0x00020001 yields 01 00 02 00.
					bytes[ index++ ] = (byte)( request.points[ loop ].x.value );
					bytes[ index++ ] = (byte)( request.points[ loop ].x.value >> 0x08 );
					bytes[ index++ ] = (byte)( request.points[ loop ].x.value >> 0x10 );
					bytes[ index++ ] = (byte)( request.points[ loop ].x.value >> 0x18 );
					bytes[ index++ ] = (byte)( request.points[ loop ].y.value );
					bytes[ index++ ] = (byte)( request.points[ loop ].y.value >> 0x08 );
					bytes[ index++ ] = (byte)( request.points[ loop ].y.value >> 0x10 );
					bytes[ index++ ] = (byte)( request.points[ loop ].y.value >> 0x18 );
				}
			} else {
				for( int loop = 0 ; loop < request.points.length ; loop++ ) {
					// Big-endian order emits the most significant byte first, so the same x yields
					// 00 02 00 01.
					bytes[ index++ ] = (byte)( request.points[ loop ].x.value >> 0x18 );
					bytes[ index++ ] = (byte)( request.points[ loop ].x.value >> 0x10 );
					bytes[ index++ ] = (byte)( request.points[ loop ].x.value >> 0x08 );
					bytes[ index++ ] = (byte)( request.points[ loop ].x.value );
					bytes[ index++ ] = (byte)( request.points[ loop ].y.value >> 0x18 );
					bytes[ index++ ] = (byte)( request.points[ loop ].y.value >> 0x10 );
					bytes[ index++ ] = (byte)( request.points[ loop ].y.value >> 0x08 );
					bytes[ index++ ] = (byte)( request.points[ loop ].y.value );
				}
			}

			// And write it all out...
			buffer.put( bytes );
		} else {
		for (int i=0;i<request.points.length;i++){
			buffer.putINT32(request.points[i].x.value);
			buffer.putINT32(request.points[i].y.value);
		}
		}
	}
	/**
	 * Reads the fields in exactly the order encode writes them. Any change to one side without the
	 * other shifts every following value in the stream.
	 */
	public static RenderTriStripRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer decoder){
		int length = decoder.decodeLength();

		short op = decoder.decodeENUMasShort(PictOp.class);

		int src_value;
		// A one-bit flag picks the width of the XID that follows: 1 means a full 32 bits, 0 means
		// 29 bits.
		if (decoder.readLowOrderNBits(1) == 1) {
			src_value = decoder.decodeCARD32asInt(32);
		} else {
			src_value = decoder.decodeCARD32asInt(29);
		}
		RawPICTURE src = new RawPICTURE(src_value);

		int dst_value;
		if (decoder.readLowOrderNBits(1) == 1) {
			dst_value = decoder.decodeCARD32asInt(32);
		} else {
			dst_value = decoder.decodeCARD32asInt(29);
		}
		RawPICTURE dst = new RawPICTURE(dst_value);

		int maskFormat_value;
		if (decoder.readLowOrderNBits(1) == 1) {
			maskFormat_value = decoder.decodeCARD32asInt(32);
		} else {
			maskFormat_value = decoder.decodeCARD32asInt(29);
		}
		RawPICTFORMAT maskFormat = new RawPICTFORMAT(maskFormat_value);
		short srcX = decoder.decodeINT16();
		short srcY = decoder.decodeINT16();
		// calculate the # of RawPointFixed entries
		RawPOINTFIXED [] points = new RawPOINTFIXED[Math.max(0, (length - 6) / 2)];
			// read each one in individually...
		for( int loop = 0 ; loop < points.length ; loop++ ) {
			// The point count comes from decodeLength through the same formula as readBody, and
			// encode writes that length as getSize >> 2.
			int x_tmp = decoder.decodeINT32();
			RawFIXED x = new RawFIXED( x_tmp );
			int y_tmp = decoder.decodeINT32();
			RawFIXED y = new RawFIXED( y_tmp );

			points[ loop ] = new RawPOINTFIXED( x, y );
		}

		RawRenderTriStripRequest rawRequest = new RawRenderTriStripRequest(clientCache.index, sequenceNumber, op, src, dst, maskFormat, srcX, srcY, points);
		return new RenderTriStripRequestEnvelope( rawRequest );
	}

	public static void encode(RawRenderTriStripRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer encoder) {
		// Converts the byte size into 4-byte units. For 3 points, 48 >> 2 = 12, and decode then
		// computes (12 - 6) / 2 = 3 points.
		int length = getSize(request) >> 2;

		encoder.encodeLength( length );

		encoder.encodeENUMasShort(request.op, PictOp.class);

		// The mask tests the top three bits. If none is set the value fits in 29 bits, so a 0 flag
		// and 29 bits are written; otherwise a 1 flag and all 32 bits. For example, 0x00400001
		// takes the 29-bit path and 0x20000000 takes the 32-bit path.
		if ((request.src.value & 0xE0000000) != 0) {
			encoder.writeLowOrderNBits(1, 1);
			encoder.encodeCARD32asInt(request.src.value, 32);
		} else {
			encoder.writeLowOrderNBits(0, 1);
			encoder.encodeCARD32asInt(request.src.value, 29);
		}
		if ((request.dst.value & 0xE0000000) != 0) {
			encoder.writeLowOrderNBits(1, 1);
			encoder.encodeCARD32asInt(request.dst.value, 32);
		} else {
			encoder.writeLowOrderNBits(0, 1);
			encoder.encodeCARD32asInt(request.dst.value, 29);
		}
		if ((request.maskFormat.value & 0xE0000000) != 0) {
			encoder.writeLowOrderNBits(1, 1);
			encoder.encodeCARD32asInt(request.maskFormat.value, 32);
		} else {
			encoder.writeLowOrderNBits(0, 1);
			encoder.encodeCARD32asInt(request.maskFormat.value, 29);
		}
		encoder.encodeINT16(request.srcX);
		encoder.encodeINT16(request.srcY);
		// Points are sent as plain INT32 pairs, with no bulk path and no threshold, matching the
		// single loop in decode.
		for (int i = 0; i < request.points.length; i++) {
			encoder.encodeINT32(request.points[i].x.value);
			encoder.encodeINT32(request.points[i].y.value);
		}
	}

	/**
	 * Dispatch entry for the RENDER major opcode with the TriStrip minor opcode. The request
	 * carries a sequence number and is reported as not synchronous.
	 */
	public static final IRequestFactory<RawRenderTriStripRequest> factory = new IRequestFactory<RawRenderTriStripRequest>()
	{
		public OpCode getMajorOpCode( ) { return OpCode.RENDER; }
		public Enum getMinorOpCode( ) { return RenderOpCode.TriStrip; }
		public boolean hasSequenceNumber( ) { return true; }
		public boolean isSynchronous( ) { return false; }
		public RenderTriStripRequestEnvelope create( RawRenderTriStripRequest req )
		{ return new RenderTriStripRequestEnvelope( req ); }

		/**
		 * Read the request envelope body from the specified buffer and return the request envelope
		 * @param buffer the buffer to read from
		 * @return the request object
		 * @throws ErrorException
		 */
		public RenderTriStripRequestEnvelope readBody(int client_index, long sequenceNum, byte detail, int data, XByteBuffer buffer) throws ErrorException { return RenderTriStripRequestEnvelope.readBody(client_index, sequenceNum, data, buffer); };

		public RenderTriStripRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer decoder) { return RenderTriStripRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, decoder); };

		// Builds a new request whose src, dst and maskFormat values each pass through
		// translateXID. The client index and sequence number come from the translator, while op,
		// srcX, srcY and the points are carried over unchanged.
		public RawRenderTriStripRequest translate(RawRenderTriStripRequest request, ITranslator translator) {
			int src_value = translator.translateXID( request.src.value );
			RawPICTURE src = new RawPICTURE( src_value );

			int dst_value = translator.translateXID( request.dst.value );
			RawPICTURE dst = new RawPICTURE( dst_value );

			int maskFormat_value = translator.translateXID( request.maskFormat.value );
			RawPICTFORMAT maskFormat = new RawPICTFORMAT( maskFormat_value );

			return new RawRenderTriStripRequest( translator.getClientIndex(), translator.getSequenceNumber(), request.op, src, dst, maskFormat, request.srcX, request.srcY, request.points );
		}
	};

	public RenderTriStripRequestEnvelope( RawRenderTriStripRequest request ) { super( request ); }

	public int getSize( ) { return getSize(this.request); }

	public void writeBody( OutputBuffer<XByteBuffer> out )
	{
		// The body excludes the 4-byte header, so 2 points need 40 - 4 = 36 bytes from the output
		// buffer.
		int size = getSize(this.request) - 4;
		XByteBuffer buffer = out.need( size );
		writeBody(this.request, buffer);
	}

	/**
	 * Delegates to the static encoder with this envelope's request.
	 */
	public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer encoder){
		encode(this.request, clientCache, requestCache, encoder);
	}
}
