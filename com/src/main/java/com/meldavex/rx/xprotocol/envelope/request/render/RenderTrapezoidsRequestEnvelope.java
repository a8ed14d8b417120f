/*
 * Converts a RENDER Trapezoids request between its in-memory form, RawRenderTrapezoidsRequest, and
 * two wire forms: a plain byte layout and a compressed bit stream. readBody and writeBody handle
 * the byte layout. They use per-field buffer calls for fewer than three trapezoids and a single
 * hand-packed byte array for larger counts, and they follow the buffer's byte order. decode and
 * encode handle the compressed stream, where each id is written in 29 or 32 bits behind a one-bit
 * flag. The static factory exposes these routines together with the opcodes, and its translate
 * method remaps the three ids through an ITranslator.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawLINE_FIXED;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawPICTFORMAT;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawPICTURE;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawPOINTFIXED;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawTRAPEZOID;
import com.meldavex.rx.xserver.clientconnector.request.render.RawRenderTrapezoidsRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.render.request.RenderOpCode;
import com.meldavex.rx.xserver.extensions.render.structures.PictOp;
import com.meldavex.rx.xserver.protocol.OpCode;

import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds one trapezoids request, read from the inherited request field, and forwards the
 * instance-level size, write and encode calls to the static routines below.
 */
public final class RenderTrapezoidsRequestEnvelope extends XRequestEnvelope<RawRenderTrapezoidsRequest> {

	
	
	
	/**
	 * Returns the whole request size in bytes, header included; for two trapezoids that is 24 + 40
	 * * 2 = 104.
	 */
	public static int getSize(final RawRenderTrapezoidsRequest renderTrapezoidsRequest) {
		// Fixed part: 4 header bytes plus op (1), pad (3), src, dst and maskFormat (4 each), srcX
		// and srcY (2 each), which adds up to 24.
		int size = 24;
		// Each trapezoid is ten 32-bit values: top, bottom, then two points for the left line and
		// two for the right line.
		size += 40 * renderTrapezoidsRequest.traps.length;
		return size;
	}
	
	
	
	
	/**
	 * Builds a request from already-known field values without touching any buffer; the traps
	 * array is handed straight to the raw request.
	 */
	public static RenderTrapezoidsRequestEnvelope create(final int clientIndex
				, final long sequenceNumber
				, final short op
				, final RawPICTURE src
				, final RawPICTURE dst
				, final RawPICTFORMAT maskFormat
				, final short srcX
				, final short srcY
				, final RawTRAPEZOID traps[]
			) {
		
		final RawRenderTrapezoidsRequest r = new RawRenderTrapezoidsRequest(clientIndex
						, sequenceNumber
						, op
						, src
						, dst
						, maskFormat
						, srcX
						, srcY
						, traps
						);
		final RenderTrapezoidsRequestEnvelope renderTrapezoidsRequestEnvelope = new RenderTrapezoidsRequestEnvelope(r);
		return renderTrapezoidsRequestEnvelope;
	}

	/**
	 * Parses the body that follows the request header, reading fields in the same order writeBody
	 * emits them, so the two must change together.
	 */
	public static RenderTrapezoidsRequestEnvelope readBody(final int clientIndex
							, final long sequenceNumber
							, final int bodyLength
							, final XByteBuffer buffer
					) throws ErrorException {
		
		
		// Reads op, skips three pad bytes, then reads the three 32-bit ids and the two 16-bit
		// source offsets, 20 bytes in total.
		final short op = buffer.getCARD8();
		buffer.skipPAD8(3);
		final RawPICTURE src = new RawPICTURE(buffer.getCARD32asInt());
		final RawPICTURE dst = new RawPICTURE(buffer.getCARD32asInt());
		final RawPICTFORMAT maskFormat = new RawPICTFORMAT(buffer.getCARD32asInt());
		final short srcX = buffer.getINT16();
		final short srcY = buffer.getINT16();
		// Derives the trapezoid count as if bodyLength counts the whole request in 4-byte words,
		// matching getSize: 26 words gives (26 - 6) / 10 = 2, and the integer division drops any
		// remainder, so 27 also gives 2.
		final int count = (bodyLength - 6) / 10;
		// Java division truncates toward zero, so any length from -3 to 15 yields 0 trapezoids;
		// only a length of -4 or less makes the count negative and reaches this throw.
		if (count < 0) {
			throw new IllegalArgumentException("Invalid request length: " + bodyLength);
		}
		final RawTRAPEZOID traps[] = new RawTRAPEZOID[count];
		// Both branches read the same 40 bytes per trapezoid in the same field order; the bulk
		// path only swaps many small reads for one array read.
		if (traps.length < 3) {
			// heuristic
			for (int i = 0 ; i < traps.length ; i++) {
				// Reads one trapezoid as top, bottom, left p1 (x, y), left p2 (x, y), right p1 (x,
				// y), right p2 (x, y); the buffer applies its own byte order to each value.
				final RawFIXED top = new RawFIXED(buffer.getINT32());
				final RawFIXED bottom = new RawFIXED(buffer.getINT32());
				final RawPOINTFIXED p1a = new RawPOINTFIXED(new RawFIXED(buffer.getINT32()), new RawFIXED(buffer.getINT32()));
				final RawPOINTFIXED p1b = new RawPOINTFIXED(new RawFIXED(buffer.getINT32()), new RawFIXED(buffer.getINT32()));
				final RawLINE_FIXED left = new RawLINE_FIXED(p1a, p1b);
				final RawPOINTFIXED p2a = new RawPOINTFIXED(new RawFIXED(buffer.getINT32()), new RawFIXED(buffer.getINT32()));
				final RawPOINTFIXED p2b = new RawPOINTFIXED(new RawFIXED(buffer.getINT32()), new RawFIXED(buffer.getINT32()));
				final RawLINE_FIXED right = new RawLINE_FIXED(p2a, p2b);
				traps[i] = new RawTRAPEZOID(top, bottom, left, right);
			}
		} else {
			int i;
			int index = 0;
			// Pulls all trapezoid bytes in one call, e.g. 3 trapezoids means 120 bytes; index then
			// walks this array four bytes per value.
			final byte barray[] = new byte[40 * traps.length];
			buffer.get(barray);
			// The bytes are decoded by hand here, so the buffer's byte order must be checked
			// explicitly to assemble each value the same way getINT32 would.
			if (buffer.order() == ByteOrder.LITTLE_ENDIAN) {
				for (i = 0 ; i < traps.length ; i++) {
					// Java evaluates the operands of | from left to right, so the index++ steps
					// consume bytes in textual order; the first byte is least significant, e.g. 00
					// 00 01 00 gives 0x00010000.
					final RawFIXED top = new RawFIXED(((barray[index++] & 0x0FF)) | ((barray[index++] & 0x0FF) << 8) | ((barray[index++] & 0x0FF) << 16) | ((barray[index++] & 0x0FF) << 24));
					final RawFIXED bottom = new RawFIXED(((barray[index++] & 0x0FF)) | ((barray[index++] & 0x0FF) << 8) | ((barray[index++] & 0x0FF) << 16) | ((barray[index++] & 0x0FF) << 24));
					
					final RawFIXED left1x = new RawFIXED(((barray[index++] & 0x0FF)) | ((barray[index++] & 0x0FF) << 8) | ((barray[index++] & 0x0FF) << 16) | ((barray[index++] & 0x0FF) << 24));
					final RawFIXED left1y = new RawFIXED(((barray[index++] & 0x0FF)) | ((barray[index++] & 0x0FF) << 8) | ((barray[index++] & 0x0FF) << 16) | ((barray[index++] & 0x0FF) << 24));
					final RawPOINTFIXED left1 = new RawPOINTFIXED(left1x, left1y);
					
					final RawFIXED left2x = new RawFIXED(((barray[index++] & 0x0FF)) | ((barray[index++] & 0x0FF) << 8) | ((barray[index++] & 0x0FF) << 16) | ((barray[index++] & 0x0FF) << 24));
					final RawFIXED left2y = new RawFIXED(((barray[index++] & 0x0FF)) | ((barray[index++] & 0x0FF) << 8) | ((barray[index++] & 0x0FF) << 16) | ((barray[index++] & 0x0FF) << 24));
					final RawPOINTFIXED left2 = new RawPOINTFIXED(left2x, left2y);
	
					final RawLINE_FIXED left = new RawLINE_FIXED(left1, left2);
					
					final RawFIXED right1x = new RawFIXED(((barray[index++] & 0x0FF)) | ((barray[index++] & 0x0FF) << 8) | ((barray[index++] & 0x0FF) << 16) | ((barray[index++] & 0x0FF) << 24));
					final RawFIXED right1y = new RawFIXED(((barray[index++] & 0x0FF)) | ((barray[index++] & 0x0FF) << 8) | ((barray[index++] & 0x0FF) << 16) | ((barray[index++] & 0x0FF) << 24));
					final RawPOINTFIXED right1 = new RawPOINTFIXED(right1x, right1y);
					
					final RawFIXED right2x = new RawFIXED(((barray[index++] & 0x0FF)) | ((barray[index++] & 0x0FF) << 8) | ((barray[index++] & 0x0FF) << 16) | ((barray[index++] & 0x0FF) << 24));
					final RawFIXED right2y = new RawFIXED(((barray[index++] & 0x0FF)) | ((barray[index++] & 0x0FF) << 8) | ((barray[index++] & 0x0FF) << 16) | ((barray[index++] & 0x0FF) << 24));
					final RawPOINTFIXED right2 = new RawPOINTFIXED(right2x, right2y);
					
					final RawLINE_FIXED right = new RawLINE_FIXED(right1, right2);
					
					traps[i] = new RawTRAPEZOID(top, bottom, left, right);
				}
			} else {
				for (i = 0 ; i < traps.length ; i++) {
					// Big-endian form: the first byte is most significant, so 00 01 00 00 gives
					// 0x00010000; the masks with 0x0FF stop sign extension from spreading the high
					// bit of each byte.
					final RawFIXED top = new RawFIXED(((barray[index++] & 0x0FF) << 24) | ((barray[index++] & 0x0FF) << 16) | ((barray[index++] & 0x0FF) << 8) | ((barray[index++] & 0x0FF)));
					final RawFIXED bottom = new RawFIXED(((barray[index++] & 0x0FF) << 24) | ((barray[index++] & 0x0FF) << 16) | ((barray[index++] & 0x0FF) << 8) | ((barray[index++] & 0x0FF)));
					
					final RawFIXED left1x = new RawFIXED(((barray[index++] & 0x0FF) << 24) | ((barray[index++] & 0x0FF) << 16) | ((barray[index++] & 0x0FF) << 8) | ((barray[index++] & 0x0FF)));
					final RawFIXED left1y = new RawFIXED(((barray[index++] & 0x0FF) << 24) | ((barray[index++] & 0x0FF) << 16) | ((barray[index++] & 0x0FF) << 8) | ((barray[index++] & 0x0FF)));
					final RawPOINTFIXED left1 = new RawPOINTFIXED(left1x, left1y);
					
					final RawFIXED left2x = new RawFIXED(((barray[index++] & 0x0FF) << 24) | ((barray[index++] & 0x0FF) << 16) | ((barray[index++] & 0x0FF) << 8) | ((barray[index++] & 0x0FF)));
					final RawFIXED left2y = new RawFIXED(((barray[index++] & 0x0FF) << 24) | ((barray[index++] & 0x0FF) << 16) | ((barray[index++] & 0x0FF) << 8) | ((barray[index++] & 0x0FF)));
					final RawPOINTFIXED left2 = new RawPOINTFIXED(left2x, left2y);
	
					final RawLINE_FIXED left = new RawLINE_FIXED(left1, left2);
					
					final RawFIXED right1x = new RawFIXED(((barray[index++] & 0x0FF) << 24) | ((barray[index++] & 0x0FF) << 16) | ((barray[index++] & 0x0FF) << 8) | ((barray[index++] & 0x0FF)));
					final RawFIXED right1y = new RawFIXED(((barray[index++] & 0x0FF) << 24) | ((barray[index++] & 0x0FF) << 16) | ((barray[index++] & 0x0FF) << 8) | ((barray[index++] & 0x0FF)));
					final RawPOINTFIXED right1 = new RawPOINTFIXED(right1x, right1y);
					
					final RawFIXED right2x = new RawFIXED(((barray[index++] & 0x0FF) << 24) | ((barray[index++] & 0x0FF) << 16) | ((barray[index++] & 0x0FF) << 8) | ((barray[index++] & 0x0FF)));
					final RawFIXED right2y = new RawFIXED(((barray[index++] & 0x0FF) << 24) | ((barray[index++] & 0x0FF) << 16) | ((barray[index++] & 0x0FF) << 8) | ((barray[index++] & 0x0FF)));
					final RawPOINTFIXED right2 = new RawPOINTFIXED(right2x, right2y);
					
					final RawLINE_FIXED right = new RawLINE_FIXED(right1, right2);
					
					traps[i] = new RawTRAPEZOID(top, bottom, left, right);
				}
			}
		}
		
		// Builds the raw request with the caller's client index and sequence number, since neither
		// travels in the body.
		final RawRenderTrapezoidsRequest r = new RawRenderTrapezoidsRequest(clientIndex
						, sequenceNumber
						, op
						, src
						, dst
						, maskFormat
						, srcX
						, srcY
						, traps
						);
		final RenderTrapezoidsRequestEnvelope renderTrapezoidsRequestEnvelope = new RenderTrapezoidsRequestEnvelope(r);
		return renderTrapezoidsRequestEnvelope;
	}
	
	/**
	 * Writes the body after the 4-byte header in the exact field order readBody expects; the
	 * caller must supply a buffer with room for getSize minus 4 bytes.
	 */
	public static void writeBody(final RawRenderTrapezoidsRequest renderTrapezoidsRequest
					, final XByteBuffer buffer
					)  {
		
		buffer.putCARD8(renderTrapezoidsRequest.op);
		buffer.putPAD8(3);
		buffer.putCARD32asInt(renderTrapezoidsRequest.src.value);
		buffer.putCARD32asInt(renderTrapezoidsRequest.dst.value);
		buffer.putCARD32asInt(renderTrapezoidsRequest.maskFormat.value);
		buffer.putINT16(renderTrapezoidsRequest.srcX);
		buffer.putINT16(renderTrapezoidsRequest.srcY);
		// Uses the same cut-off of three trapezoids as readBody, writing each value with putINT32
		// for small counts and packing one byte array otherwise.
		if (renderTrapezoidsRequest.traps.length < 3) {
			for (int i = 0 ; i < renderTrapezoidsRequest.traps.length ; i++) {
				buffer.putINT32(renderTrapezoidsRequest.traps[i].top.value);
				buffer.putINT32(renderTrapezoidsRequest.traps[i].bottom.value);
				buffer.putINT32(renderTrapezoidsRequest.traps[i].left.p1.x.value);
				buffer.putINT32(renderTrapezoidsRequest.traps[i].left.p1.y.value);
				buffer.putINT32(renderTrapezoidsRequest.traps[i].left.p2.x.value);
				buffer.putINT32(renderTrapezoidsRequest.traps[i].left.p2.y.value);
				buffer.putINT32(renderTrapezoidsRequest.traps[i].right.p1.x.value);
				buffer.putINT32(renderTrapezoidsRequest.traps[i].right.p1.y.value);
				buffer.putINT32(renderTrapezoidsRequest.traps[i].right.p2.x.value);
				buffer.putINT32(renderTrapezoidsRequest.traps[i].right.p2.y.value);
			}
		} else {
			// Fills the whole array first and writes it with one put at the end, 40 bytes per
			// trapezoid.
			byte barray[] = new byte[40 * renderTrapezoidsRequest.traps.length];
			int index = 0;
			int i;
			if (buffer.order() == ByteOrder.LITTLE_ENDIAN) {
				for (i = 0 ; i < renderTrapezoidsRequest.traps.length ; i++) {
					// The byte cast keeps only the low 8 bits, so the sign fill from >> never
					// reaches the output; -1 gives FF FF FF FF. The low byte is written first for
					// little-endian buffers.
					barray[index++] = (byte)renderTrapezoidsRequest.traps[i].top.value;
					barray[index++] = (byte)(renderTrapezoidsRequest.traps[i].top.value >> 8);
					barray[index++] = (byte)(renderTrapezoidsRequest.traps[i].top.value >> 16);
					barray[index++] = (byte)(renderTrapezoidsRequest.traps[i].top.value >> 24);
					
					barray[index++] = (byte)renderTrapezoidsRequest.traps[i].bottom.value;
					barray[index++] = (byte)(renderTrapezoidsRequest.traps[i].bottom.value >> 8);
					barray[index++] = (byte)(renderTrapezoidsRequest.traps[i].bottom.value >> 16);
					barray[index++] = (byte)(renderTrapezoidsRequest.traps[i].bottom.value >> 24);
					
					barray[index++] = (byte)renderTrapezoidsRequest.traps[i].left.p1.x.value;
					barray[index++] = (byte)(renderTrapezoidsRequest.traps[i].left.p1.x.value >> 8);
					barray[index++] = (byte)(renderTrapezoidsRequest.traps[i].left.p1.x.value >> 16);
					barray[index++] = (byte)(renderTrapezoidsRequest.traps[i].left.p1.x.value >> 24);
					
					barray[index++] = (byte)renderTrapezoidsRequest.traps[i].left.p1.y.value;
					barray[index++] = (byte)(renderTrapezoidsRequest.traps[i].left.p1.y.value >> 8);
					barray[index++] = (byte)(renderTrapezoidsRequest.traps[i].left.p1.y.value >> 16);
					barray[index++] = (byte)(renderTrapezoidsRequest.traps[i].left.p1.y.value >> 24);
					
					barray[index++] = (byte)renderTrapezoidsRequest.traps[i].left.p2.x.value;
					barray[index++] = (byte)(renderTrapezoidsRequest.traps[i].left.p2.x.value >> 8);
					barray[index++] = (byte)(renderTrapezoidsRequest.traps[i].left.p2.x.value >> 16);
					barray[index++] = (byte)(renderTrapezoidsRequest.traps[i].left.p2.x.value >> 24);
					
					barray[index++] = (byte)renderTrapezoidsRequest.traps[i].left.p2.y.value;
					barray[index++] = (byte)(renderTrapezoidsRequest.traps[i].left.p2.y.value >> 8);
					barray[index++] = (byte)(renderTrapezoidsRequest.traps[i].left.p2.y.value >> 16);
					barray[index++] = (byte)(renderTrapezoidsRequest.traps[i].left.p2.y.value >> 24);
					
					barray[index++] = (byte)renderTrapezoidsRequest.traps[i].right.p1.x.value;
					barray[index++] = (byte)(renderTrapezoidsRequest.traps[i].right.p1.x.value >> 8);
					barray[index++] = (byte)(renderTrapezoidsRequest.traps[i].right.p1.x.value >> 16);
					barray[index++] = (byte)(renderTrapezoidsRequest.traps[i].right.p1.x.value >> 24);
					
					barray[index++] = (byte)renderTrapezoidsRequest.traps[i].right.p1.y.value;
					barray[index++] = (byte)(renderTrapezoidsRequest.traps[i].right.p1.y.value >> 8);
					barray[index++] = (byte)(renderTrapezoidsRequest.traps[i].right.p1.y.value >> 16);
					barray[index++] = (byte)(renderTrapezoidsRequest.traps[i].right.p1.y.value >> 24);
					
					barray[index++] = (byte)renderTrapezoidsRequest.traps[i].right.p2.x.value;
					barray[index++] = (byte)(renderTrapezoidsRequest.traps[i].right.p2.x.value >> 8);
					barray[index++] = (byte)(renderTrapezoidsRequest.traps[i].right.p2.x.value >> 16);
					barray[index++] = (byte)(renderTrapezoidsRequest.traps[i].right.p2.x.value >> 24);
					
					barray[index++] = (byte)renderTrapezoidsRequest.traps[i].right.p2.y.value;
					barray[index++] = (byte)(renderTrapezoidsRequest.traps[i].right.p2.y.value >> 8);
					barray[index++] = (byte)(renderTrapezoidsRequest.traps[i].right.p2.y.value >> 16);
					barray[index++] = (byte)(renderTrapezoidsRequest.traps[i].right.p2.y.value >> 24);
				}
			} else {
				for (i = 0 ; i < renderTrapezoidsRequest.traps.length ; i++) {
					// Big-endian order writes the high byte first, so 0x00010000 becomes 00 01 00
					// 00, the reverse of the little-endian branch.
					barray[index++] = (byte)(renderTrapezoidsRequest.traps[i].top.value >> 24);
					barray[index++] = (byte)(renderTrapezoidsRequest.traps[i].top.value >> 16);
					barray[index++] = (byte)(renderTrapezoidsRequest.traps[i].top.value >> 8);
					barray[index++] = (byte)renderTrapezoidsRequest.traps[i].top.value;
					
					barray[index++] = (byte)(renderTrapezoidsRequest.traps[i].bottom.value >> 24);
					barray[index++] = (byte)(renderTrapezoidsRequest.traps[i].bottom.value >> 16);
					barray[index++] = (byte)(renderTrapezoidsRequest.traps[i].bottom.value >> 8);
					barray[index++] = (byte)renderTrapezoidsRequest.traps[i].bottom.value;
					
					barray[index++] = (byte)(renderTrapezoidsRequest.traps[i].left.p1.x.value >> 24);
					barray[index++] = (byte)(renderTrapezoidsRequest.traps[i].left.p1.x.value >> 16);
					barray[index++] = (byte)(renderTrapezoidsRequest.traps[i].left.p1.x.value >> 8);
					barray[index++] = (byte)renderTrapezoidsRequest.traps[i].left.p1.x.value;
					
					barray[index++] = (byte)(renderTrapezoidsRequest.traps[i].left.p1.y.value >> 24);
					barray[index++] = (byte)(renderTrapezoidsRequest.traps[i].left.p1.y.value >> 16);
					barray[index++] = (byte)(renderTrapezoidsRequest.traps[i].left.p1.y.value >> 8);
					barray[index++] = (byte)renderTrapezoidsRequest.traps[i].left.p1.y.value;
					
					barray[index++] = (byte)(renderTrapezoidsRequest.traps[i].left.p2.x.value >> 24);
					barray[index++] = (byte)(renderTrapezoidsRequest.traps[i].left.p2.x.value >> 16);
					barray[index++] = (byte)(renderTrapezoidsRequest.traps[i].left.p2.x.value >> 8);
					barray[index++] = (byte)renderTrapezoidsRequest.traps[i].left.p2.x.value;
					
					barray[index++] = (byte)(renderTrapezoidsRequest.traps[i].left.p2.y.value >> 24);
					barray[index++] = (byte)(renderTrapezoidsRequest.traps[i].left.p2.y.value >> 16);
					barray[index++] = (byte)(renderTrapezoidsRequest.traps[i].left.p2.y.value >> 8);
					barray[index++] = (byte)renderTrapezoidsRequest.traps[i].left.p2.y.value;
					
					barray[index++] = (byte)(renderTrapezoidsRequest.traps[i].right.p1.x.value >> 24);
					barray[index++] = (byte)(renderTrapezoidsRequest.traps[i].right.p1.x.value >> 16);
					barray[index++] = (byte)(renderTrapezoidsRequest.traps[i].right.p1.x.value >> 8);
					barray[index++] = (byte)renderTrapezoidsRequest.traps[i].right.p1.x.value;
					
					barray[index++] = (byte)(renderTrapezoidsRequest.traps[i].right.p1.y.value >> 24);
					barray[index++] = (byte)(renderTrapezoidsRequest.traps[i].right.p1.y.value >> 16);
					barray[index++] = (byte)(renderTrapezoidsRequest.traps[i].right.p1.y.value >> 8);
					barray[index++] = (byte)renderTrapezoidsRequest.traps[i].right.p1.y.value;
					
					barray[index++] = (byte)(renderTrapezoidsRequest.traps[i].right.p2.x.value >> 24);
					barray[index++] = (byte)(renderTrapezoidsRequest.traps[i].right.p2.x.value >> 16);
					barray[index++] = (byte)(renderTrapezoidsRequest.traps[i].right.p2.x.value >> 8);
					barray[index++] = (byte)renderTrapezoidsRequest.traps[i].right.p2.x.value;
					
					barray[index++] = (byte)(renderTrapezoidsRequest.traps[i].right.p2.y.value >> 24);
					barray[index++] = (byte)(renderTrapezoidsRequest.traps[i].right.p2.y.value >> 16);
					barray[index++] = (byte)(renderTrapezoidsRequest.traps[i].right.p2.y.value >> 8);
					barray[index++] = (byte)renderTrapezoidsRequest.traps[i].right.p2.y.value;
				}
			}
			// Copies the packed trapezoid bytes into the buffer after the fixed fields written
			// above.
			buffer.put(barray);
		}
	}

	/**
	 * Shared factory that ties this request to the RENDER major opcode and the Trapezoids minor
	 * opcode and routes parsing, decoding and id translation to this class.
	 */
	public static final IRequestFactory<RawRenderTrapezoidsRequest> factory = new IRequestFactory<RawRenderTrapezoidsRequest>() {
		
		public RenderTrapezoidsRequestEnvelope create(RawRenderTrapezoidsRequest r) {
			return new RenderTrapezoidsRequestEnvelope(r);
		}

		// The detail byte is not passed on; the op is read from the body instead.
		public RenderTrapezoidsRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int bodyLength, XByteBuffer buffer) throws ErrorException {
			return RenderTrapezoidsRequestEnvelope.readBody(clientIndex,  sequenceNumber, bodyLength, buffer);
		}

		public OpCode getMajorOpCode() {
			return OpCode.RENDER;
		}

		public Enum getMinorOpCode() {
			return RenderOpCode.Trapezoids;
		}

		// Reports that this request uses a sequence number.
		public boolean hasSequenceNumber() {
			return true;
		}

		// Reports the request as not synchronous.
		public boolean isSynchronous() {
			return false;
		}

		public RenderTrapezoidsRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
			return RenderTrapezoidsRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
		}

		// Copies the request with src, dst and maskFormat mapped through translateXID and with the
		// translator's client index and sequence number; op, srcX and srcY are copied unchanged.
		public RawRenderTrapezoidsRequest translate(RawRenderTrapezoidsRequest xrequest, ITranslator translator) {
			final RawPICTURE src = new RawPICTURE(translator.translateXID(xrequest.src.value));
			final RawPICTURE dst = new RawPICTURE(translator.translateXID(xrequest.dst.value));
			final RawPICTFORMAT maskFormat = new RawPICTFORMAT(translator.translateXID(xrequest.maskFormat.value));
			// The traps array is passed by reference, so the new request and the input share the
			// same trapezoid objects.
			return new RawRenderTrapezoidsRequest(translator.getClientIndex(), translator.getSequenceNumber(),
					xrequest.op, src, dst, maskFormat,
					xrequest.srcX, xrequest.srcY,
					xrequest.traps);
		}
	};


	
	/**
	 * Passes the request to the superclass, which the other instance methods then read as request.
	 */
	public RenderTrapezoidsRequestEnvelope(final RawRenderTrapezoidsRequest renderTrapezoidsRequest) {
		super(renderTrapezoidsRequest);
	}
	
	@Override
	public int getSize() {
		// Delegates to the static size calculation for the held request.
		return getSize(request);
	}

	@Override
	public void writeBody(OutputBuffer<XByteBuffer> outputBuffer) {
		// Subtracts the 4-byte header, which is not written here; two trapezoids give 104 - 4 =
		// 100 body bytes.
		final int bodyLength = getSize(request) - 4;
		final XByteBuffer buffer = outputBuffer.need(bodyLength);
		writeBody(request, buffer);
	}
	
	
	/**
	 * Reverses encode: it reads the fields in exactly the order encode writes them, so any change
	 * to one must be mirrored in the other.
	 */
	public static RenderTrapezoidsRequestEnvelope decode(final long sequenceNumber, final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XDecodeBuffer xbuffer) {
		// The length is in 4-byte words, as written by encode from size >> 2.
		final int length = xbuffer.decodeLength();
		// The op is decoded as an enumeration value of PictOp.
		final short op = xbuffer.decodeENUMasShort(PictOp.class);
		// a set flag bit means the id needs all 32 bits, otherwise 29 bits are sent
		final RawPICTURE src = new RawPICTURE(xbuffer.readLowOrderNBits(1) == 1 ? xbuffer.decodeCARD32asInt(32) : xbuffer.decodeCARD32asInt(29));
		final RawPICTURE dst = new RawPICTURE(xbuffer.readLowOrderNBits(1) == 1 ? xbuffer.decodeCARD32asInt(32) : xbuffer.decodeCARD32asInt(29));
		final RawPICTFORMAT maskFormat = new RawPICTFORMAT(xbuffer.readLowOrderNBits(1) == 1 ? xbuffer.decodeCARD32asInt(32) : xbuffer.decodeCARD32asInt(29));
		final short srcX = xbuffer.decodeINT16();
		final short srcY = xbuffer.decodeINT16();
		// Same count rule as readBody: 26 words gives 2 trapezoids, and only lengths of -4 or less
		// give a negative count.
		final int count = (length - 6) / 10;
		if (count < 0) {
			throw new IllegalArgumentException("Invalid request length: " + length);
		}
		// Each trapezoid is read as ten INT32 values in the order top, bottom, left p1, left p2,
		// right p1, right p2, each point as x then y.
		final List<RawTRAPEZOID> trapList = new ArrayList<RawTRAPEZOID>();
		for (int i = 0 ; i < count ; i++) {
			final RawFIXED top = new RawFIXED(xbuffer.decodeINT32());
			final RawFIXED bottom = new RawFIXED(xbuffer.decodeINT32());
			final RawPOINTFIXED p1a = new RawPOINTFIXED(new RawFIXED(xbuffer.decodeINT32()), new RawFIXED(xbuffer.decodeINT32()));
			final RawPOINTFIXED p1b = new RawPOINTFIXED(new RawFIXED(xbuffer.decodeINT32()), new RawFIXED(xbuffer.decodeINT32()));
			final RawLINE_FIXED left = new RawLINE_FIXED(p1a, p1b);
			final RawPOINTFIXED p2a = new RawPOINTFIXED(new RawFIXED(xbuffer.decodeINT32()), new RawFIXED(xbuffer.decodeINT32()));
			final RawPOINTFIXED p2b = new RawPOINTFIXED(new RawFIXED(xbuffer.decodeINT32()), new RawFIXED(xbuffer.decodeINT32()));
			final RawLINE_FIXED right = new RawLINE_FIXED(p2a, p2b);
			trapList.add(new RawTRAPEZOID(top, bottom, left, right));
		}
		final RawTRAPEZOID traps[] = trapList.toArray(new RawTRAPEZOID[trapList.size()]);
		// The client index comes from the client state passed in, not from the stream.
		final RawRenderTrapezoidsRequest r = new RawRenderTrapezoidsRequest(clientCache.index
						, sequenceNumber
						, op
						, src
						, dst
						, maskFormat
						, srcX
						, srcY
						, traps
						);
		return new RenderTrapezoidsRequestEnvelope(r);
	}
	
	/**
	 * Writes the request to the compressed stream; there is no separate trapezoid count, and
	 * decode recovers it from the length written first.
	 */
	public static void encode(final RawRenderTrapezoidsRequest xrequest, final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCache, final XEncodeBuffer xbuffer) {
		final int size = getSize(xrequest);
		// Converts bytes to 4-byte words; 104 bytes becomes 26.
		final int length = size >> 2; 	
		xbuffer.encodeLength(length);
		xbuffer.encodeENUMasShort(xrequest.op, com.meldavex.rx.xserver.extensions.render.structures.PictOp.class);
		// The mask tests the top three bits: 0x00400001 has them clear and goes out as flag 0 plus
		// 29 bits, while 0x20000000 sets one and needs flag 1 plus all 32 bits.
		if ((xrequest.src.value & 0xE0000000) != 0) {
			xbuffer.writeLowOrderNBits(1, 1);
			xbuffer.encodeCARD32asInt(xrequest.src.value, 32);
		} else {
			xbuffer.writeLowOrderNBits(0, 1);
			xbuffer.encodeCARD32asInt(xrequest.src.value, 29);
		}
		if ((xrequest.dst.value & 0xE0000000) != 0) {
			xbuffer.writeLowOrderNBits(1, 1);
			xbuffer.encodeCARD32asInt(xrequest.dst.value, 32);
		} else {
			xbuffer.writeLowOrderNBits(0, 1);
			xbuffer.encodeCARD32asInt(xrequest.dst.value, 29);
		}
		if ((xrequest.maskFormat.value & 0xE0000000) != 0) {
			xbuffer.writeLowOrderNBits(1, 1);
			xbuffer.encodeCARD32asInt(xrequest.maskFormat.value, 32);
		} else {
			xbuffer.writeLowOrderNBits(0, 1);
			xbuffer.encodeCARD32asInt(xrequest.maskFormat.value, 29);
		}
		xbuffer.encodeINT16(xrequest.srcX);
		xbuffer.encodeINT16(xrequest.srcY);
		// Writes ten INT32 values per trapezoid in the same order decode reads them back.
		for (int i = 0 ; i < xrequest.traps.length ; i++) {
			xbuffer.encodeINT32(xrequest.traps[i].top.value);
			xbuffer.encodeINT32(xrequest.traps[i].bottom.value);
			xbuffer.encodeINT32(xrequest.traps[i].left.p1.x.value);
			xbuffer.encodeINT32(xrequest.traps[i].left.p1.y.value);
			xbuffer.encodeINT32(xrequest.traps[i].left.p2.x.value);
			xbuffer.encodeINT32(xrequest.traps[i].left.p2.y.value);
			xbuffer.encodeINT32(xrequest.traps[i].right.p1.x.value);
			xbuffer.encodeINT32(xrequest.traps[i].right.p1.y.value);
			xbuffer.encodeINT32(xrequest.traps[i].right.p2.x.value);
			xbuffer.encodeINT32(xrequest.traps[i].right.p2.y.value);
		}
	}
	
	@Override
	public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer xbuffer) {
		// Encodes the held request through the static routine.
		encode(request, clientCache, requestCache, xbuffer);
	}
	
}
