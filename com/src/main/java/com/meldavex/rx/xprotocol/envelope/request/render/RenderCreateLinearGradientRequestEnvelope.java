/*
 * Wraps a RENDER CreateLinearGradient request: a picture ID, two 16.16 fixed-point end points, a
 * stop count, then per stop a fixed-point offset and a 16-bit red, green, blue, alpha color.
 * readBody and writeBody convert the byte body after the 4-byte header. For long arrays they
 * switch to one bulk byte-array transfer with hand-built byte order. decode and encode use the
 * forwarder's compressed stream, with a width flag on the picture ID and per-element arrays.
 * getSize sets both the reported size and the buffer that writeBody asks for, and the factory
 * remaps only the picture ID during replay.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawCOLOR;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawFIXED;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawPICTURE;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawPOINTFIXED;
import com.meldavex.rx.xserver.clientconnector.request.render.RawRenderCreateLinearGradientRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.render.request.RenderOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

import java.nio.ByteOrder;

public final class RenderCreateLinearGradientRequestEnvelope
		extends XRequestEnvelope<RawRenderCreateLinearGradientRequest> 
{
	/**
	 * Unlike fixed-size requests, the factory passes length on to readBody, which uses it to cap
	 * both array sizes.
	 */
	public static final IRequestFactory<RawRenderCreateLinearGradientRequest> factory =
		new IRequestFactory<RawRenderCreateLinearGradientRequest>() {
		public final OpCode getMajorOpCode() {
			return OpCode.RENDER;
		}
		public final Enum<?> getMinorOpCode() {
			return RenderOpCode.CreateLinearGradient;
		}
		public final boolean hasSequenceNumber() { return true; }
		public final boolean isSynchronous() { return false; }
		public final RenderCreateLinearGradientRequestEnvelope create(RawRenderCreateLinearGradientRequest request) {
			return new RenderCreateLinearGradientRequestEnvelope(request);
		}
		public final RenderCreateLinearGradientRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detailData, int length, XByteBuffer buffer) throws ErrorException {
			return RenderCreateLinearGradientRequestEnvelope.readBody(clientIndex, sequenceNumber, length, buffer);
		}
		public final RenderCreateLinearGradientRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
			return RenderCreateLinearGradientRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
		}
		// Only the picture ID is translated; the points, the count and the same stops and colors
		// array references are handed to the new request.
		public final RawRenderCreateLinearGradientRequest translate(RawRenderCreateLinearGradientRequest request, ITranslator translator) {
			int pidXid = translator.translateXID(request.pid.value);
			RawPICTURE pid = new RawPICTURE(pidXid);
			return new RawRenderCreateLinearGradientRequest(translator.getClientIndex(), translator.getSequenceNumber(), pid,
					request.point1, request.point2, request.nStops, request.stops, request.colors);
		}
	};
	
	
	/**
	 * The size comes from the array lengths, not from nStops. 28 covers the header, pid, two
	 * 8-byte points and the count, then each stop adds 4 and each color adds 8, so 2 stops and 2
	 * colors give 28 + 8 + 16 = 52.
	 */
	public static int getSize(RawRenderCreateLinearGradientRequest request) {
		int size = 28;
		size += 4*request.stops.length;
		size += 8*request.colors.length;
		return size;
	}
	
	
	/**
	 * Creates a CreateLinearGradient request envelope.
	 */
	public static RenderCreateLinearGradientRequestEnvelope create(int clientIndex, long sequenceNumber,
			RawPICTURE pid, RawPOINTFIXED point1, RawPOINTFIXED point2,
			int nStops, RawFIXED[] stops, RawCOLOR colors[]) {
		RawRenderCreateLinearGradientRequest request = new RawRenderCreateLinearGradientRequest(clientIndex, sequenceNumber, pid,
				point1, point2, nStops, stops, colors);
		return new RenderCreateLinearGradientRequestEnvelope(request);
	}
	
	
	/**
	 * Reads a RenderCreateLinearGradientRequest from the buffer provided.
	 * It is assumed that the header has already been read and identified as
	 * a RenderCreateLinearGradientRequest
	 * 
	 * @throws ErrorException If an error occurs constructing the request from untrusted data.
	 */
	public static RenderCreateLinearGradientRequestEnvelope readBody(int clientIndex, long sequenceNumber, int length, XByteBuffer buffer) 
			throws ErrorException {
		// Read the 32-bit pid portion.
		int pidXid = buffer.getCARD32asInt();
		RawPICTURE pid = new RawPICTURE(pidXid);
		// Read the 16.16 fixed point x, y coordinate parts.
		int x = buffer.getINT32();
		int y = buffer.getINT32();
		RawPOINTFIXED point1 = new RawPOINTFIXED(new RawFIXED(x), new RawFIXED(y));
		x = buffer.getINT32();
		y = buffer.getINT32();
		RawPOINTFIXED point2 = new RawPOINTFIXED(new RawFIXED(x), new RawFIXED(y));
		// Read the CARD32 nStops parts.
		int nStops = buffer.getCARD32asInt();
		// Read the nStops value part.		
		int length1 = (int)Math.min(0xFFFFFFFFL & nStops, 1L + length);	// Trim size of stops.
		// nStops is widened as unsigned, so 0xFFFFFFFF counts as 4294967295 rather than -1, and
		// the result is capped at length + 1. With length 10, that count yields 11 stops while a
		// count of 3 yields 3. The request keeps the declared nStops even when the array is
		// shorter.
		RawFIXED stops[] = new RawFIXED[length1];
		// From 21 stops on, the whole block is read with one bulk get and each value is assembled
		// by hand in the buffer's byte order. Shorter arrays use getINT32 per stop, and both paths
		// consume 4 bytes per stop.
		if (stops.length >= 21) {
			int i = 0;					// For decoding from byte array.
			byte bytes[] = new byte[4*stops.length]; 
			buffer.get(bytes);
			if (buffer.order() == ByteOrder.LITTLE_ENDIAN) {
				for (int index = 0; index < stops.length; ++index) {
					// Little-endian puts the least significant byte first, so bytes 01 00 01 00
					// give 0x00010001. Masking with 0xFF stops negative bytes from sign-extending.
					x =  (0xFF & bytes[i++])	|	((0xFF & bytes[i++]) << 8) 
					 | 	((0xFF & bytes[i++]) << 16) |  	((0xFF & bytes[i++]) << 24);
					stops[index] = new RawFIXED(x);
				}
			}
			else {
				for (int index = 0; index < stops.length; ++index) {
					// Big-endian puts the most significant byte first, so the same bytes 01 00 01
					// 00 give 0x01000100.
					x =  	((0xFF & bytes[i++]) << 24) |  ((0xFF & bytes[i++]) << 16) 
					  |	((0xFF & bytes[i++]) << 8)	|	(0xFF & bytes[i++]);
					stops[index] = new RawFIXED(x);
				}
			}
		}
		else {
			for (int i = 0; i < stops.length; ++i) {
				x = buffer.getINT32();
				stops[i] = new RawFIXED(x);		
			}
		}
		// Colors are capped at length/2 + 1, so with length 10 at most 6 are read. Both caps start
		// from the same nStops, so stops and colors can end up with different lengths.
		int length2 = (int)Math.min(0xFFFFFFFFL & nStops, 1L + (length/2));	// Trim size of colors.
		RawCOLOR colors[] = new RawCOLOR[length2];
		// From 6 colors on, 8 bytes per color are fetched at once and split into four 16-bit
		// channels in red, green, blue, alpha order. Fewer colors are read with getCARD16 per
		// channel.
		if (colors.length >= 6) {
			int i = 0;					// For decoding from byte array.
			byte bytes[] = new byte[8*colors.length];
			buffer.get(bytes);
			if (buffer.order() == ByteOrder.LITTLE_ENDIAN) {
				for (int index = 0; index < colors.length; ++index) {
					// Each channel puts its low byte first here, so bytes 34 12 give 0x1234.
					int red =  (0xFF & bytes[i++])  |  ((0xFF & bytes[i++]) << 8);
					int green=  (0xFF & bytes[i++])  |  ((0xFF & bytes[i++]) << 8);
					int blue=  (0xFF & bytes[i++])  |  ((0xFF & bytes[i++]) << 8);
					int alpha=  (0xFF & bytes[i++])  |  ((0xFF & bytes[i++]) << 8);
					colors[index] = new RawCOLOR(red,green,blue,alpha);
				}
			}
			else {
				for (int index = 0; index < colors.length; ++index) {
					// Each channel puts its high byte first, so bytes 12 34 give 0x1234.
					int red =  	((0xFF & bytes[i++]) << 8) |  (0xFF & bytes[i++]);
					int green=  	((0xFF & bytes[i++]) << 8) |  (0xFF & bytes[i++]);										
					int blue =  	((0xFF & bytes[i++]) << 8) |  (0xFF & bytes[i++]);
					int alpha=  	((0xFF & bytes[i++]) << 8) |  (0xFF & bytes[i++]);
					colors[index] = new RawCOLOR(red,green,blue,alpha);
				}
			}
		}
		else {
			for (int i = 0; i < colors.length; ++i) {
				int red = buffer.getCARD16();
				int green = buffer.getCARD16();
				int blue = buffer.getCARD16();
				int alpha = buffer.getCARD16();
				colors[i] = new RawCOLOR(red,green,blue,alpha);		
			}
		}
		// Create request.
		RawRenderCreateLinearGradientRequest request = new RawRenderCreateLinearGradientRequest(clientIndex, sequenceNumber,
				pid, point1, point2, nStops, stops, colors);
		return new RenderCreateLinearGradientRequestEnvelope(request);
	}
	
	
	/**
	 * Writes a RenderCreateLinearGradientRequest to the buffer provided.
	 * It is assumed that the header will be written separately.
	 * This method is able to correctly handle any read request.
	 */
	public static void writeBody(RawRenderCreateLinearGradientRequest request, XByteBuffer buffer) {
		// Write the 32-bit pid portion.
		buffer.putCARD32asInt(request.pid.value);
		// Write the 16.16 fixed point x, y coordinate parts.
		buffer.putINT32(request.point1.x.value);
		buffer.putINT32(request.point1.y.value);
		buffer.putINT32(request.point2.x.value);
		buffer.putINT32(request.point2.y.value);
		// Write the CARD32 nStops parts.
		buffer.putCARD32asInt(request.nStops);
		// Write the stops array values.
		if (request.stops.length >= 21)	{
			int i = 0;
			byte bytes[] = new byte[4*request.stops.length];
			if (buffer.order() == ByteOrder.LITTLE_ENDIAN) {
				for (int index = 0; index < request.stops.length; ++index) {
					// Shifting and then casting to byte keeps only the low 8 bits, so 0x00010001
					// goes out as 01 00 01 00.
					bytes[i++] = (byte)(request.stops[index].value); 
					bytes[i++] = (byte)(request.stops[index].value >> 8);
					bytes[i++] = (byte)(request.stops[index].value >> 16);
					bytes[i++] = (byte)(request.stops[index].value >> 24);
				}
			}
			else {
				for (int index = 0; index < request.stops.length; ++index) {
					bytes[i++] = (byte)(request.stops[index].value >> 24); 
					bytes[i++] = (byte)(request.stops[index].value >> 16);
					bytes[i++] = (byte)(request.stops[index].value >> 8);
					bytes[i++] = (byte)(request.stops[index].value);

				}
			}
			buffer.put(bytes);
		}
		else {
			for (int i = 0; i < request.stops.length; ++i) {
				buffer.putINT32(request.stops[i].value);
			}
		}
		// Each color becomes 8 bytes, two per channel in red, green, blue, alpha order, the order
		// readBody splits them in.
		if (request.colors.length >= 6) {
			int i = 0;
			byte bytes[] = new byte[8*request.colors.length];			
			if (buffer.order() == ByteOrder.LITTLE_ENDIAN) {
				for (int index = 0; index < request.colors.length; ++index) {
					bytes[i++] = (byte)(request.colors[index].red);
					bytes[i++] = (byte)(request.colors[index].red >> 8);
					bytes[i++] = (byte)(request.colors[index].green); 
					bytes[i++] = (byte)(request.colors[index].green >> 8);
					bytes[i++] = (byte)(request.colors[index].blue);
					bytes[i++] = (byte)(request.colors[index].blue >> 8);
					bytes[i++] = (byte)(request.colors[index].alpha);
					bytes[i++] = (byte)(request.colors[index].alpha >> 8);
				}
			}
			else {
				for (int index = 0; index < request.colors.length; ++index) {
					bytes[i++] = (byte)(request.colors[index].red >> 8);
					bytes[i++] = (byte)(request.colors[index].red);
					bytes[i++] = (byte)(request.colors[index].green >> 8); 
					bytes[i++] = (byte)(request.colors[index].green);
					bytes[i++] = (byte)(request.colors[index].blue >> 8);
					bytes[i++] = (byte)(request.colors[index].blue);
					bytes[i++] = (byte)(request.colors[index].alpha >> 8);
					bytes[i++] = (byte)(request.colors[index].alpha);
				}
			}
			buffer.put(bytes);
		}
		else {
			for (int i = 0; i < request.colors.length; ++i) {
				buffer.putCARD16(request.colors[i].red);
				buffer.putCARD16(request.colors[i].green);
				buffer.putCARD16(request.colors[i].blue);
				buffer.putCARD16(request.colors[i].alpha);
			}
		}
	}
		
	
	/**
	 * Decodes a RenderCreateLinearGradientRequest from the decoder provided.
	 * It is assumed that the size, major opcode and minor opcode have
	 * already been read and identified as a RenderCreateLinearGradientRequest.
	 */
	public static RenderCreateLinearGradientRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache,
			ForwarderClientState clientCache, XDecodeBuffer buffer) {
		// Decode the 32-bit pid portion.
		int pidXid = (buffer.readLowOrderNBits(1) == 1) ? buffer.decodeCARD32asInt(32) : buffer.decodeCARD32asInt(29);
		// The one-bit flag before the pid chose 32 bits when set, or 29 bits when encode found the
		// top three bits zero.
		RawPICTURE pid = new RawPICTURE(pidXid);
		// Decode the 16.16 fixed point x, y coordinate parts.
		int x = buffer.decodeINT32();
		int y = buffer.decodeINT32();
		RawPOINTFIXED point1 = new RawPOINTFIXED(new RawFIXED(x), new RawFIXED(y));
		x = buffer.decodeINT32();
		y = buffer.decodeINT32();
		RawPOINTFIXED point2 = new RawPOINTFIXED(new RawFIXED(x), new RawFIXED(y));
		// Read the CARD32 nStops parts.
		int nStops = buffer.decodeCARD32asInt();
		// Both arrays are sized straight from the decoded nStops, so exactly nStops stops and then
		// nStops colors are read. encode loops over the array lengths, so the stream only lines up
		// when each array holds nStops entries.
		RawFIXED stops[] = new RawFIXED[nStops];
		for (int i = 0; i < stops.length; ++i) {
			x = buffer.decodeINT32();
			stops[i] = new RawFIXED(x);		
		}
		RawCOLOR colors[] = new RawCOLOR[nStops];
		for (int i = 0; i < colors.length; ++i) {
			int red = buffer.decodeCARD16();
			int green = buffer.decodeCARD16();
			int blue = buffer.decodeCARD16();
			int alpha = buffer.decodeCARD16();
			colors[i] = new RawCOLOR(red,green,blue,alpha);		
		}
		// Create request envelope.
		RawRenderCreateLinearGradientRequest request = new RawRenderCreateLinearGradientRequest(clientCache.index, sequenceNumber, pid,
				point1, point2, nStops, stops, colors);
		return new RenderCreateLinearGradientRequestEnvelope(request);
	}
	
	
	/**
	 * Encode the Request to the encoder provided.
	 * It is assumed that the header will be written separately.
	 */
	public static void encode(RawRenderCreateLinearGradientRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache,
			XEncodeBuffer buffer) {
		// Encode the 32-bit pid portion.
		if ((request.pid.value & 0xE0000000) != 0) {
			// The top three bits of the pid pick the width: 0x00200000 fits in 29 bits and gets
			// flag 0, while 0xE0000001 needs flag 1 and all 32 bits.
			buffer.writeLowOrderNBits(1, 1);
			buffer.encodeCARD32asInt(request.pid.value, 32);
		}
		else {
			buffer.writeLowOrderNBits(0, 1);
			buffer.encodeCARD32asInt(request.pid.value, 29);
		}
		// Encode the 16.16 fixed point x, y coordinate parts.
		buffer.encodeINT32(request.point1.x.value);
		buffer.encodeINT32(request.point1.y.value);
		buffer.encodeINT32(request.point2.x.value);
		buffer.encodeINT32(request.point2.y.value);
		// Write the CARD32 nStops parts.
		buffer.encodeCARD32asInt(request.nStops);
		// Stops go before colors, and each color's channels go red, green, blue, alpha, the exact
		// sequence decode reads.
		for (int i = 0; i < request.stops.length; ++i) {
			buffer.encodeINT32(request.stops[i].value);
		}
		for (int i = 0; i < request.colors.length; ++i) {
			buffer.encodeCARD16(request.colors[i].red);
			buffer.encodeCARD16(request.colors[i].green);
			buffer.encodeCARD16(request.colors[i].blue);
			buffer.encodeCARD16(request.colors[i].alpha);
		}
	}

	
	public RenderCreateLinearGradientRequestEnvelope(RawRenderCreateLinearGradientRequest request) {
		super(request);
	}


	public final int getSize() {
		return getSize(request);
	}

	public final void writeBody(OutputBuffer<XByteBuffer> output) {
		// With 2 stops and 2 colors this asks for 48 bytes, exactly what writeBody puts.
		int size = getSize(request) - 4;	// -4 for header part.
		XByteBuffer buffer = output.need(size);
		writeBody(request, buffer);
	}
	
	public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
		encode(request, clientCache, requestCache, buffer);
	}
}
