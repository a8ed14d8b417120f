/*
 * Reads values back out of the bit stream held by DecodeBuffer and turns them into X protocol
 * primitives, lists, strings and compressed byte arrays. Most primitives come in three forms: a
 * fixed-width read, a block-coded read through blockDecode or blockDecodeSigned, and a read
 * through a ByteCache, ShortCache or IntCache whose result is then sign-extended or masked to the
 * wanted type. Caches such as RequestCache and CommonCache keep state from one call to the next,
 * for example the fill-poly recent-point ring and the last QueryColors pixel. Because of this, a
 * value depends on every earlier decode that used the same cache. Several methods read a flag bit
 * first to pick between a shortcut and a full encoding, so each read must consume exactly the bits
 * that were written for it.
 */
package com.meldavex.rx.compressor.jdxpc;

import com.meldavex.rx.session.compressor.GLXRenderCmdDecoder;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.util.Closer;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawLISTofSTR;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawRECTANGLE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawSEGMENT;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.IRawGLRenderCmd;
import com.meldavex.rx.xserver.dix.device.XKeySym;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.libjpegturbo.turbojpeg.TJDecompressor;

/**
 * DecodeBuffer: an object for decoding an incoming byte array.
 */
public class XDecodeBuffer extends DecodeBuffer   {
	/**
	 * Used only when JPEG decompression fails, so that a bad image is logged instead of stopping
	 * the decode.
	 */
	static private final Logger logger = LogManager.getLogger();

	/**
	 * Construct an empty decode buffer
	 */
	public XDecodeBuffer() {
		// No backing array and zero valid bytes, so there is nothing to read until data is
		// supplied through the superclass.
		super(null, 0);
	}

	/**
	 * Constructor
	 * @param buffer The data to be decoded
	 * @param length The number of bytes constituting valid data
	 */
	public XDecodeBuffer(byte[] buffer, int bufferOffset, int length) {
		super(buffer, bufferOffset, length);
	}

	// PRIMITIVES

	/** Decode an INT8 */
	public byte decodeINT8() {
		// The cast to byte keeps only the low 8 bits of the signed int that the read returns.
		return (byte) readSignedLowOrderNBits(8);
	}
	public byte decodeINT8(int nTopBits) {
		return (byte) readSignedLowOrderNBits(nTopBits);
	}
	public byte decodeINT8(int nLowOrderTopBits, int nLowOrderBottomBits) {
		return (byte) blockDecodeSigned(nLowOrderTopBits, nLowOrderBottomBits);
	}
	/**
	 * The cache returns raw bits, and signExtend uses the same bit count, so a value encoded as
	 * negative comes back negative before the narrowing cast.
	 */
	public byte decodeINT8(@NotNull ByteCache cache, int nTopBits) {
		return (byte) signExtend(cache.decodeWithCache(this,nTopBits), nTopBits);
	}
	public byte decodeINT8(@NotNull ByteCache cache, int nLowOrderTopBits, int nLowOrderBottomBits) {
		return (byte) signExtend(cache.decodeWithCache(this,nLowOrderTopBits, nLowOrderBottomBits), nLowOrderTopBits);
	}
	/**
	 * The list forms make one read per element in index order. A zero length returns an empty
	 * array without consuming any bits, and a negative length makes the array allocation throw
	 * NegativeArraySizeException.
	 */
	@NotNull
	public byte[] decodeLISTofINT8(int length) {
		byte[] answer = new byte[length];
		for (int i=0; i<answer.length; i++) {
			answer[i] = (byte) readSignedLowOrderNBits(8);
		}
		return answer;
	}
	@NotNull
	public byte[] decodeLISTofINT8(int length, int topBits, int lowOrderBitsPerBlock) {
		byte[] answer = new byte[length];
		for (int i=0; i<answer.length; i++) {
			answer[i] = (byte) blockDecodeSigned(topBits, lowOrderBitsPerBlock);
		}
		return answer;
	}
	@NotNull
	public byte[] decodeLISTofINT8(int length, @NotNull ByteCache cache, int topBits, int lowOrderBitsPerBlock) {
		byte[] answer = new byte[length];
		for (int i=0; i<answer.length; i++) {
			answer[i] = (byte) signExtend(cache.decodeWithCache(this,topBits, lowOrderBitsPerBlock), topBits);
		}
		return answer;
	}
	/**
	 * The asInt forms skip the narrowing cast, so the caller gets the full signed int from the
	 * reader.
	 */
	public int decodeINT8asInt() {
		return readSignedLowOrderNBits(8);
	}
	public int decodeINT8asInt(int nTopBits) {
		return readSignedLowOrderNBits(nTopBits);
	}
	public int decodeINT8asInt(int nLowOrderTopBits, int nLowOrderBottomBits) {
		return blockDecodeSigned(nLowOrderTopBits, nLowOrderBottomBits);
	}
	public int decodeINT8asInt(@NotNull ByteCache cache, int nTopBits) {
		return signExtend(cache.decodeWithCache(this,nTopBits), nTopBits);
	}
	public int decodeINT8asInt(@NotNull ByteCache cache, int nLowOrderTopBits, int nLowOrderBottomBits) {
		return signExtend(cache.decodeWithCache(this,nLowOrderTopBits, nLowOrderBottomBits), nLowOrderTopBits);
	}

	/** Decode an INT16 */
	public short decodeINT16() {
		return (short) readSignedLowOrderNBits(16);
	}
	public short decodeINT16(int nTopBits) {
		return (short) readSignedLowOrderNBits(nTopBits);
	}
	public short decodeINT16(int nLowOrderTopBits, int nLowOrderBottomBits) {
		return (short) blockDecodeSigned(nLowOrderTopBits, nLowOrderBottomBits);
	}
	public short decodeINT16(@NotNull ShortCache cache, int nTopBits) {
		return (short) signExtend(cache.decodeWithCache(this,nTopBits), nTopBits);
	}
	public short decodeINT16(@NotNull ShortCache cache, int nLowOrderTopBits, int nLowOrderBottomBits) {
		return (short) signExtend(cache.decodeWithCache(this,nLowOrderTopBits, nLowOrderBottomBits), nLowOrderTopBits);
	}
	@NotNull
	public short[] decodeLISTofINT16(int length) {
		short[] answer = new short[length];
		for (int i=0; i<answer.length; i++) {
			answer[i] = (short) readSignedLowOrderNBits(16);
		}
		return answer;
	}
	@NotNull
	public short[] decodeLISTofINT16(int length, int topBits, int lowOrderBitsPerBlock) {
		short[] answer = new short[length];
		for (int i=0; i<answer.length; i++) {
			answer[i] = (short) blockDecodeSigned(topBits, lowOrderBitsPerBlock);
		}
		return answer;
	}
	@NotNull
	public short[] decodeLISTofINT16(int length, @NotNull ShortCache cache, int topBits, int lowOrderBitsPerBlock) {
		short[] answer = new short[length];
		for (int i=0; i<answer.length; i++) {
			answer[i] = (short) signExtend(cache.decodeWithCache(this,topBits, lowOrderBitsPerBlock), topBits);
		}
		return answer;
	}

	/**
	 * Decodes polyline points as interleaved x,y shorts. A leading 1 bit selects a compact form
	 * for rectangular outlines; otherwise the first point is absolute and each later point is a
	 * delta from the previous one.
	 */
	@NotNull
	public short[] decodeLISTofINT16(int length, @NotNull RequestCache cache) {
		short[] list = new short[length];

		if (readLowOrderNBits(1) == 1) {
			// If a poly line is a rectangle then there is a more efficient encoding for it.
			assert length == 18;

			int i=0;
			// The first corner is read absolutely through the index 0 caches. The single side
			// delta that follows is always read from the x cache at index 1, even when it is
			// applied to y.
			int xV = cache.polyLineCacheX[0].decodeWithCache(this,16);
			int yV = cache.polyLineCacheY[0].decodeWithCache(this,16);

			list[0] = (short) xV;
			list[1] = (short) yV;

			int delta = cache.polyLineCacheX[1].decodeWithCache(this,16);

			// The loop fills indexes 2 to 17, so this branch relies on the length being 18 (nine
			// points). Because list[i+2] is built from list[i], x is always derived from x and y
			// from y. In pattern1Deltas, MAX_VALUE stands for +delta, MIN_VALUE stands for -delta,
			// and any other entry is used as a literal offset. For example, a start of (10,20),
			// delta 5 and entries MAX_VALUE,0 give (15,20) as the second point.
			for (i=0; i<16; i++) {
				int idelta = XEncodeBuffer.pattern1Deltas[i];

				if (idelta == Integer.MAX_VALUE) {
					idelta = delta;
				}
				else if (idelta == Integer.MIN_VALUE) {
					idelta = -delta;
				}

				list[i+2] = (short) (list[i] + idelta);
			}
		}
		else {
			// Running sums: the first pair uses cache index 0 and every later pair uses index 1.
			// For example, decoded pairs (100,50) and (3,-2) give points (100,50) and (103,48).
			// The loop writes i+1, so the length is expected to be even.
			int xPos = 0;
			int yPos = 0;

			int next = 0;

			for (int i=0; i<list.length; i+=2) {
				xPos += cache.polyLineCacheX[next].decodeWithCache(this,16);
				yPos += cache.polyLineCacheY[next].decodeWithCache(this,16);

				list[i] = (short) xPos;
				list[i+1] = (short) yPos;

				next = 1;
			}
		}

		return list;
	}

	@NotNull
	public short[] decodeLISTofINT16(int length, int num_ptsM1, @NotNull RequestCache cache) {
		short[] polyPoints = new short[length];

		int i=0;

		// a non-zero coordinate mode means the points are relative
		boolean mode = (num_ptsM1 != 0);

		int absCacheIndex = 0;

		while (i < length) {
			short short1;
			short short2;

			if (mode) {
				short1 = cache.fillPolyXRelCache[absCacheIndex].decodeWithCache(this,16);
				short2 = cache.fillPolyYRelCache[absCacheIndex].decodeWithCache(this,16);
			}
			else {
				// A set bit means the point repeats one of the last eight absolute points, picked
				// by a 3-bit index. This branch does not advance fillPolyIndex.
				if (readLowOrderNBits(1) != 0) {
					int recentCacheIndex = readLowOrderNBits(3);
					short1 = (short) cache.fillPolyRecentX[recentCacheIndex];
					short2 = (short) cache.fillPolyRecentY[recentCacheIndex];
				}
				else {
					short1 = cache.fillPolyXAbsCache[absCacheIndex].decodeWithCache(this,16);
					short2 = cache.fillPolyYAbsCache[absCacheIndex].decodeWithCache(this,16);

					// Newly decoded absolute points overwrite the ring slot at fillPolyIndex,
					// which wraps from 8 back to 0. The ring lives in the RequestCache, so it
					// carries over into later requests.
					cache.fillPolyRecentX[cache.fillPolyIndex] = short1;
					cache.fillPolyRecentY[cache.fillPolyIndex] = short2;
					cache.fillPolyIndex++;

					if (cache.fillPolyIndex == 8) {
						cache.fillPolyIndex = 0;
					}
				}
			}

			polyPoints[i++] = short1;
			polyPoints[i++] = short2;

			// The cache index grows by one per point but stops at 9. For example, 12 points use
			// caches 0 through 9 and then 9 twice more.
			if (absCacheIndex+1 < 10) {
				absCacheIndex++;
			}
		}

		return polyPoints;
	}


	@NotNull
	public short[] decodeLISTofINT16(int length, RawRECTANGLE scratch, @NotNull RequestCache cache, String[] cacheIndexes) {
		short[] result = new short[length];

		int i=0;
		while (i<length) {
			result[i++] = decodeINT16(cache.getShortCache(cacheIndexes[0], 8), 16);
			result[i++] = decodeINT16(cache.getShortCache(cacheIndexes[1], 8), 16);
			result[i++] = (short) decodeCARD16(cache.getShortCache(cacheIndexes[2], 8), 16);
			result[i++] = (short) decodeCARD16(cache.getShortCache(cacheIndexes[3], 8), 16);
		}

		return result;
	}
	public int decodeINT16asInt() {
		return readSignedLowOrderNBits(16);
	}
	public int decodeINT16asInt(int nTopBits) {
		return readSignedLowOrderNBits(nTopBits);
	}
	public int decodeINT16asInt(int nLowOrderTopBits, int nLowOrderBottomBits) {
		return blockDecodeSigned(nLowOrderTopBits, nLowOrderBottomBits);
	}
	public int decodeINT16asInt(@NotNull ShortCache cache, int nTopBits) {
		return signExtend(cache.decodeWithCache(this,nTopBits), nTopBits);
	}
	public int decodeINT16asInt(@NotNull ShortCache cache, int nLowOrderTopBits, int nLowOrderBottomBits) {
		return signExtend(cache.decodeWithCache(this,nLowOrderTopBits, nLowOrderBottomBits), nLowOrderTopBits);
	}

	/** Decode an INT32 */
	public int decodeINT32() {
		return readSignedLowOrderNBits(32);
	}
	public int decodeINT32(int nTopBits) {
		return readSignedLowOrderNBits(nTopBits);
	}
	public int decodeINT32(int nLowOrderTopBits, int nLowOrderBottomBits) {
		return blockDecodeSigned(nLowOrderTopBits, nLowOrderBottomBits);
	}
	public int decodeINT32(@NotNull IntCache cache, int nTopBits) {
		return signExtend(cache.decodeWithCache(this,nTopBits), nTopBits);
	}
	public int decodeINT32(@NotNull IntCache cache, int nLowOrderTopBits, int nLowOrderBottomBits) {
		return signExtend(cache.decodeWithCache(this,nLowOrderTopBits, nLowOrderBottomBits), nLowOrderTopBits);
	}

	/** Decode an INT64 */
	public long decodeINT64() {
		return readLongBits();
	}
	@NotNull
	public int[] decodeLISTofINT32(int length) {
		int[] answer = new int[length];
		for (int i=0; i<answer.length; i++) {
			answer[i] = readSignedLowOrderNBits(32);
		}
		return answer;
	}
	@NotNull
	public int[] decodeLISTofINT32(int length, int topBits, int lowOrderBitsPerBlock) {
		int[] answer = new int[length];
		for (int i=0; i<answer.length; i++) {
			answer[i] = blockDecodeSigned(topBits, lowOrderBitsPerBlock);
		}
		return answer;
	}
	@NotNull
	public int[] decodeLISTofINT32(int length, @NotNull IntCache cache, int topBits, int lowOrderBitsPerBlock) {
		int[] answer = new int[length];
		for (int i=0; i<answer.length; i++) {
			answer[i] = signExtend(cache.decodeWithCache(this,topBits, lowOrderBitsPerBlock), topBits);
		}
		return answer;
	}
	/**
	 * CARD8 comes back as a short so that 0 to 255 fits without a sign. The cached forms mask with
	 * 0xff, so a cached byte of -1 becomes 255.
	 */
	public short decodeCARD8() {
		return (short) readLowOrderNBits(8);
	}
	public short decodeCARD8(int nTopBits) {
		return (short) readLowOrderNBits(nTopBits);
	}
	public short decodeCARD8(int nLowOrderTopBits, int nLowOrderBottomBits) {
		return (short) blockDecode(nLowOrderTopBits, nLowOrderBottomBits);
	}
	public short decodeCARD8(@NotNull ByteCache cache, int nTopBits) {
		return (short) (cache.decodeWithCache(this,nTopBits) & 0xff);
	}
	public short decodeCARD8(@NotNull ByteCache cache, int nLowOrderTopBits, int nLowOrderBottomBits) {
		return (short) (cache.decodeWithCache(this,nLowOrderTopBits, nLowOrderBottomBits) & 0xff);
	}
	@NotNull
	public short[] decodeLISTofCARD8(int length) {
		short[] answer = new short[length];
		for (int i=0; i<answer.length; i++) {
			answer[i] = (short) readLowOrderNBits(8);
		}
		return answer;
	}
	@NotNull
	public short[] decodeLISTofCARD8(int length, int topBits, int lowOrderBitsPerBlock) {
		short[] answer = new short[length];
		for (int i=0; i<answer.length; i++) {
			answer[i] = (short) blockDecode(topBits, lowOrderBitsPerBlock);
		}
		return answer;
	}
	@NotNull
	public short[] decodeLISTofCARD8(int length, @NotNull ByteCache cache, int topBits, int lowOrderBitsPerBlock) {
		short[] answer = new short[length];
		for (int i=0; i<answer.length; i++) {
			answer[i] = (short) (cache.decodeWithCache(this,topBits, lowOrderBitsPerBlock) & 0xff);
		}
		return answer;
	}
	/**
	 * The asByte forms return the raw byte without masking, so 255 appears as -1.
	 */
	public byte decodeCARD8asByte() {
		return (byte) readLowOrderNBits(8);
	}
	public byte decodeCARD8asByte(int nTopBits) {
		return (byte) readLowOrderNBits(nTopBits);
	}
	public byte decodeCARD8asByte(int nLowOrderTopBits, int nLowOrderBottomBits) {
		return (byte) blockDecode(nLowOrderTopBits, nLowOrderBottomBits);
	}
	public byte decodeCARD8asByte(@NotNull ByteCache cache, int nTopBits) {
		return cache.decodeWithCache(this,nTopBits);
	}
	public byte decodeCARD8asByte(@NotNull ByteCache cache, int nLowOrderTopBits, int nLowOrderBottomBits) {
		return cache.decodeWithCache(this,nLowOrderTopBits, nLowOrderBottomBits);
	}
	@NotNull
	public byte[] decodeLISTofCARD8asByte(int length) {
		byte[] answer = new byte[length];
		for (int i=0; i<answer.length; i++) {
			answer[i] = (byte) readLowOrderNBits(8);
		}
		return answer;
	}
	@NotNull
	public byte[] decodeLISTofCARD8asByte(int length, int topBits, int lowOrderBitsPerBlock) {
		byte[] answer = new byte[length];
		for (int i=0; i<answer.length; i++) {
			answer[i] = (byte) blockDecode(topBits, lowOrderBitsPerBlock);
		}
		return answer;
	}
	@NotNull
	public byte[] decodeLISTofCARD8asByte(int length, @NotNull ByteCache cache, int topBits, int lowOrderBitsPerBlock) {
		byte[] answer = new byte[length];
		for (int i=0; i<answer.length; i++) {
			answer[i] = cache.decodeWithCache(this,topBits, lowOrderBitsPerBlock);
		}
		return answer;
	}
	public int decodeCARD8asInt() {
		return readLowOrderNBits(8);
	}
	public int decodeCARD8asInt(int nTopBits) {
		return readLowOrderNBits(nTopBits);
	}
	public int decodeCARD8asInt(int nLowOrderTopBits, int nLowOrderBottomBits) {
		return blockDecode(nLowOrderTopBits, nLowOrderBottomBits);
	}
	public int decodeCARD8asInt(@NotNull ByteCache cache, int nTopBits) {
		return cache.decodeWithCache(this,nTopBits) & 0xff;
	}
	public int decodeCARD8asInt(@NotNull ByteCache cache, int nLowOrderTopBits, int nLowOrderBottomBits) {
		return cache.decodeWithCache(this,nLowOrderTopBits, nLowOrderBottomBits) & 0xff;
	}
	@NotNull
	public int[] decodeLISTofCARD8asInt(int length) {
		int[] answer = new int[length];
		for (int i=0; i<answer.length; i++) {
			answer[i] = readLowOrderNBits(8);
		}
		return answer;
	}
	@NotNull
	public int[] decodeLISTofCARD8asInt(int length, int topBits, int lowOrderBitsPerBlock) {
		int[] answer = new int[length];
		for (int i=0; i<answer.length; i++) {
			answer[i] = blockDecode(topBits, lowOrderBitsPerBlock);
		}
		return answer;
	}
	@NotNull
	public int[] decodeLISTofCARD8asInt(int length, @NotNull ByteCache cache, int topBits, int lowOrderBitsPerBlock) {
		int[] answer = new int[length];
		for (int i=0; i<answer.length; i++) {
			answer[i] = cache.decodeWithCache(this,topBits, lowOrderBitsPerBlock) & 0xff;
		}
		return answer;
	}

	/**
	 * The cached forms mask with 0xffff, so a cached short of -1 becomes 65535.
	 */
	public int decodeCARD16() {
		return readLowOrderNBits(16);
	}
	public int decodeCARD16(int nTopBits) {
		return readLowOrderNBits(nTopBits);
	}
	public int decodeCARD16(int nLowOrderTopBits, int nLowOrderBottomBits) {
		return blockDecode(nLowOrderTopBits, nLowOrderBottomBits);
	}
	public int decodeCARD16(@NotNull ShortCache cache, int nTopBits) {
		return cache.decodeWithCache(this,nTopBits) & 0xffff;
	}
	public int decodeCARD16(@NotNull ShortCache cache, int nLowOrderTopBits, int nLowOrderBottomBits) {
		return cache.decodeWithCache(this,nLowOrderTopBits, nLowOrderBottomBits) & 0xffff;
	}
	@NotNull
	public int[] decodeLISTofCARD16(int length) {
		int[] answer = new int[length];
		for (int i=0; i<answer.length; i++) {
			answer[i] = readLowOrderNBits(16);
		}
		return answer;
	}
	@NotNull
	public int[] decodeLISTofCARD16(int length, int topBits, int lowOrderBitsPerBlock) {
		int[] answer = new int[length];
		for (int i=0; i<answer.length; i++) {
			answer[i] = blockDecode(topBits, lowOrderBitsPerBlock);
		}
		return answer;
	}
	@NotNull
	public int[] decodeLISTofCARD16(int length, @NotNull ShortCache cache, int topBits, int lowOrderBitsPerBlock) {
		int[] answer = new int[length];
		for (int i=0; i<answer.length; i++) {
			answer[i] = cache.decodeWithCache(this,topBits, lowOrderBitsPerBlock) & 0xffff;
		}
		return answer;
	}
	/**
	 * The asShort forms keep the 16-bit pattern, so values above 32767 come back negative.
	 */
	public short decodeCARD16asShort() {
		return (short) readLowOrderNBits(16);
	}
	public short decodeCARD16asShort(int nTopBits) {
		return (short) readLowOrderNBits(nTopBits);
	}
	public short decodeCARD16asShort(int nLowOrderTopBits, int nLowOrderBottomBits) {
		return (short) blockDecode(nLowOrderTopBits, nLowOrderBottomBits);
	}
	public short decodeCARD16asShort(@NotNull ShortCache cache, int nTopBits) {
		return cache.decodeWithCache(this,nTopBits);
	}
	public short decodeCARD16asShort(@NotNull ShortCache cache, int nLowOrderTopBits, int nLowOrderBottomBits) {
		return cache.decodeWithCache(this,nLowOrderTopBits, nLowOrderBottomBits);
	}
	@NotNull
	public short[] decodeLISTofCARD16asShort(int length) {
		short[] answer = new short[length];
		for (int i=0; i<answer.length; i++) {
			answer[i] = (short) readLowOrderNBits(16);
		}
		return answer;
	}
	@NotNull
	public short[] decodeLISTofCARD16asShort(int length, int topBits, int lowOrderBitsPerBlock) {
		short[] answer = new short[length];
		for (int i=0; i<answer.length; i++) {
			answer[i] = (short) blockDecode(topBits, lowOrderBitsPerBlock);
		}
		return answer;
	}
	@NotNull
	public short[] decodeLISTofCARD16asShort(int length, @NotNull ShortCache cache) {
		short[] answer = new short[length];
		for (int i=0; i<answer.length; i++) {
			answer[i] = cache.decodeWithCache(this,16);
		}
		return answer;
	}
	@NotNull
	public short[] decodeLISTofCARD16asShort(int length, @NotNull ShortCache cache, int topBits, int lowOrderBitsPerBlock) {
		short[] answer = new short[length];
		for (int i=0; i<answer.length; i++) {
			answer[i] = cache.decodeWithCache(this,topBits, lowOrderBitsPerBlock);
		}
		return answer;
	}

	/**
	 * Widening to long with the 0xffffffffL mask makes the result unsigned. For example, an int of
	 * -1 becomes 4294967295.
	 */
	public long decodeCARD32() {
		return readLowOrderNBits(32) & 0xffffffffL;
	}
	public long decodeCARD32(int nTopBits) {
		return readLowOrderNBits(nTopBits) & 0xffffffffL;
	}
	public long decodeCARD32(int nLowOrderTopBits, int nLowOrderBottomBits) {
		return blockDecode(nLowOrderTopBits, nLowOrderBottomBits) & 0xffffffffL;
	}
	public long decodeCARD32(@NotNull IntCache cache, int nLowOrderTopBits, int nLowOrderBottomBits) {
		return cache.decodeWithCache(this,nLowOrderTopBits, nLowOrderBottomBits) & 0xffffffffL;
	}
	/**
	 * The asInt forms keep the 32-bit pattern, so values above 2147483647 come back negative.
	 */
	public int decodeCARD32asInt() {
		return readLowOrderNBits(32);
	}
	public int decodeCARD32asInt(int nTopBits) {
		return readLowOrderNBits(nTopBits);
	}
	public int decodeCARD32asInt(int nLowOrderTopBits, int nLowOrderBottomBits) {
		return blockDecode(nLowOrderTopBits, nLowOrderBottomBits);
	}
	public int decodeCARD32asInt(@NotNull IntCache cache, int nTopBits) {
		return cache.decodeWithCache(this,nTopBits);
	}
	public int decodeCARD32asInt(@NotNull IntCache cache, int nLowOrderTopBits, int nLowOrderBottomBits) {
		return cache.decodeWithCache(this,nLowOrderTopBits, nLowOrderBottomBits);
	}
	@NotNull
	public int[] decodeLISTofCARD32asInt(int length) {
		int[] answer = new int[length];
		for (int i=0; i<answer.length; i++) {
			answer[i] = readLowOrderNBits(32);
		}
		return answer;
	}
	@NotNull
	public int[] decodeLISTofCARD32asInt(int length, int topBits, int lowOrderBitsPerBlock) {
		int[] answer = new int[length];
		for (int i=0; i<answer.length; i++) {
			answer[i] = blockDecode(topBits, lowOrderBitsPerBlock);
		}
		return answer;
	}
	@NotNull
	public int[] decodeLISTofCARD32asInt(int length, @NotNull IntCache cache) {
		int[] answer = new int[length];
		for (int i = 0; i < answer.length; i++) {
			answer[i] = cache.decodeWithCache(this, 32);
		}
		return answer;
	}
	@NotNull
	public int[] decodeLISTofCARD32asInt(int length, @NotNull IntCache cache, int topBits, int lowOrderBitsPerBlock) {
		int[] answer = new int[length];
		for (int i=0; i<answer.length; i++) {
			answer[i] = cache.decodeWithCache(this,topBits, lowOrderBitsPerBlock);
		}
		return answer;
	}

	/**
	 * Floats and doubles are read whole through readFloatBits and readDoubleBits, without block
	 * coding or a cache.
	 */
	public float decodeFLOAT32() {
		return readFloatBits();
	}
	@NotNull
	public float[] decodeLISTofFLOAT32(int length) {
		float[] answer = new float[length];
		for (int i=0; i<length; i++) {
			answer[i] = readFloatBits();
		}
		return answer;
	}
	public double decodeFLOAT64() {
		return readDoubleBits();
	}
	@NotNull
	public double[] decodeLISTofFLOAT64(int length) {
		double[] answer = new double[length];
		for (int i=0; i<length; i++) {
			answer[i] = readDoubleBits();
		}
		return answer;
	}
	/**
	 * The result is the index that readEnum produces. decodeLISTofINT8 uses that same index to
	 * look up values().
	 */
	public byte decodeENUMasByte(@NotNull Class<? extends Enum> enumClass) {
		return (byte) readEnum(enumClass);
	}
	public short decodeENUMasShort(@NotNull Class<? extends Enum> enumClass) {
		return (short) readEnum(enumClass);
	}
	public int decodeENUMasInt(@NotNull Class<? extends Enum> enumClass) {
		return readEnum(enumClass);
	}
	/**
	 * With a null compressor, each character is one 8-bit read.
	 */
	@Nullable
	public String decodeString(int length) {
		return decodeString(length, null);
	}

	@Nullable
	public String decodeString(int length, @NotNull CommonCache cache, TextCompressorBase.TextCompressor compressor) {
		int b = readLowOrderNBits(1);

		// check for an atom escape
		if (b == 1) {
			int atomID = blockDecode(32, 8);
			return cache.atomFactory.getAtom(atomID).getValue();
		}

		return decodeString(length, compressor);
	}

	@Nullable
	public String decodeString(int length, @Nullable TextCompressorBase.TextCompressor compressor) {
		// a negative length yields no string
		if (length < 0)
			return null;

		StringBuilder answer = new StringBuilder(length);

		if (compressor != null) {
			compressor.reset();

			for (int i=0; i<length; i++) {
				answer.append((char) compressor.decodeChar(this));
			}
		}
		else {
			// Without a compressor, each byte becomes a char in the range 0 to 255.
			for (int i=0; i<length; i++) {
				answer.append((char) readLowOrderNBits(8));
			}
		}

		return answer.toString();
	}

	@Nullable
	private String decodeString(@Nullable CommonCache cache, TextCompressorBase.TextCompressor xlatedNormalTextCompressor) {
		int b = readLowOrderNBits(1);

		// check for an atom escape
		if (b == 1) {
			int atomID = blockDecode(32, 8);
			return cache.atomFactory.getAtom(atomID).getValue();
		}

		return decodeString(xlatedNormalTextCompressor);
	}

	@Nullable
	private String decodeString(@Nullable TextCompressorBase.TextCompressor xlatedNormalTextCompressor) {
		// The string length is block-coded with the same parameters (32, 7) that the encoder must
		// use.
		int length = blockDecode(32, 7);
		return decodeString(length, xlatedNormalTextCompressor);
	}

	public int decodeClientIndex() {
		// Client indexes go through clientIndexCache with a 16-bit width.
		return clientIndexCache.decodeWithCache(this,16);
	}


	public long decodeSequenceNumber(@NotNull DifferentialIntCache sequenceNumberCache, long base) {
		// The cached low part is added to base shifted left by 16. For example, base 3 and a
		// cached value of 5 give 3*65536+5 = 196613.
		return ((long)(sequenceNumberCache.decodeWithCache(this,16))) + (base << 16L);
	}
	// sequence number is constructed with correct number of extra sequence number rollovers (as a parameter)

	public int decodeOpCode(@NotNull OpCodeCache opCodeCache) {
		return opCodeCache.decode(this);
	}

	/**
	 * The block-coding widths here (minor opcode 8/4, length 32/5, super-cache index 32/9) must
	 * match the widths the encoder used, or every later read is misaligned.
	 */
	public int decodeMinorOpCode() {
		return blockDecode(8, 4);
	}

	public int decodeLength() {
		return blockDecode(32, 5);
	}

	public int decodeSuperCacheIndex() {
		return blockDecode(32, 9);
	}

	@NotNull
	public byte[] decodeLISTofINT8(int length, @NotNull TextCompressorBase.TextCompressor compressor) {
		byte[] array = new byte[length];

		compressor.reset();

		for (int i=0; i<array.length; i++) {
			array[i] = compressor.decodeChar(this);
		}

		return array;
	}

	@NotNull
	public byte[] decodeLISTofINT8(int origLength, @NotNull TextCompressorBase.TextCompressor polyText8TextCompressor, @NotNull IntCache polyText8FontCache, @NotNull ByteCache polyText8DeltaCache) {
		boolean finished;
		int index = 0;
		byte[] array = new byte[origLength];

		do {
			finished = readLowOrderNBits(1) == 0;

			if (finished) {
				break;
			}

			int length = readLowOrderNBits(8);
			array[index++] = (byte) length;

			if (length == 255) {
				int fontID = polyText8FontCache.decodeWithCache(this, 29);

				array[index++] = (byte) (fontID >> 24);
				array[index++] = (byte) (fontID >> 16);
				array[index++] = (byte) (fontID >> 8);
				array[index++] = (byte) fontID;
			}
			else {

				byte xDelta = polyText8DeltaCache.decodeWithCache(this, 8);
				array[index++] = xDelta;

				// The compressor is reset for each text item, so items are decoded independently.
				polyText8TextCompressor.reset();

				while (length-- > 0) {
					array[index++] = polyText8TextCompressor.decodeChar(this);
				}
			}
		} while (!finished);

		return array;
	}

	@NotNull
	public int[] decodeLISTofCARD32asInt(int length, @NotNull RequestCache cache) {
		int[] result = new int[length];

		int pred = cache.queryColorsLastPixel;

		for (int i=0; i<result.length; i++) {
			boolean expected = (readLowOrderNBits(1) == 1);

			if (expected) {
				result[i] = pred;
			}
			else {
				result[i] = blockDecode(32, 9);
			}

			pred = result[i]+1;
		}

		if (result.length > 0) {
			cache.queryColorsLastPixel = result[0];
		}

		return result;
	}

	/**
	 * Decodes a byte list compressed with the technique named in the stream.
	 * @param length Number of bytes to be decoded.
	 * @return the decoded bytes, or null for an unhandled technique
	 */
	@Nullable
	public byte[] decodeLISTofINT8(int length, CommonCache cache) {
		byte[] array = null;
		int val = 0;

		// The technique is read as an enum index and selects how the bytes were packed. The
		// RLE_Huffman and JPEG paths take their sizes from the stream and ignore length. The
		// Rotated variants decode first and then pass the result through XEncodeBuffer.rotate.
		CompressionTechnique technique = CompressionTechnique.values()[readEnum(CompressionTechnique.class)];

		switch (technique) {

		case NoCompression :
			array = new byte[length];
			for (int i=0; i<length; i++) {
				val = readLowOrderNBits(8);
				array[i] = (byte) val;
			}
			break;

		case GZIP : {
			array = readGZipArray(length);
			break;
		}
		case Huffman : {
			array = readHuffmanArray(length);
			break;
		}
		case RLE_GZIP : {
			array = readRleGzipArray(length);
			break;
		}
		case RLE_Huffman : {
			array = readRleHuffmanArray();
			break;
		}
		case Rotated_GZIP : {
			array = readGZipArray(length);
			array = XEncodeBuffer.rotate(array, array.length);
			break;
		}
		case Rotated_Huffman : {
			array = readHuffmanArray(length);
			array = XEncodeBuffer.rotate(array, array.length);
			break;
		}
		case Rotated_RLE_GZIP : {
			array = readRleGzipArray(length);
			array = XEncodeBuffer.rotate(array, array.length);
			break;
		}
		case Rotated_RLE_Huffman : {
			array = readRleHuffmanArray();
			array = XEncodeBuffer.rotate(array, array.length);
			break;
		}
		case JPEG : {
			array = readJpegArray();

			break;
		}
		// Any technique without a case leaves the array null, which is the null that the return
		// documentation describes.
		default :
			break;
		}

		return array;
	}

	/**
	 * The stream carries the compressed JPEG size, then the size of the decoded output, then the
	 * compressed bytes one at a time. On failure the method still returns a zero-filled array of
	 * the expected size. All JPEG bytes have already been read by then, so later reads stay
	 * aligned.
	 */
	private byte[] readJpegArray() {
		byte[] array = null;

		int jpgArrayLength = blockDecode(32, 10);
		int origLength = blockDecode(32, 10);

		byte[] rawJpg = new byte[jpgArrayLength];
		for (int i = 0; i < jpgArrayLength; i++) {
			rawJpg[i] = (byte) readLowOrderNBits(8);
		}

		try {
			TJDecompressor tjd = new TJDecompressor(rawJpg);
			array = new byte[origLength];
			tjd.decompress(array, tjd.getWidth(), 0, tjd.getHeight(), 8, 0);
		}
		catch (Exception e) {
			logger.error( "Failed to decompress lossy", e);
			array = new byte[origLength];
		}
		return array;
	}

	@NotNull
	private byte[] readHuffmanArray(int length) {
		byte[] result = new byte[length];

		HuffmanHistogram hist = HuffmanHistogram.decode(this);

		HuffmanCoder huffman = new HuffmanCoder(256, hist.data);
		for (int i=0; i<length; i++) {
			result[i] = (byte) huffman.decode(this);
		}

		return result;
	}

	@NotNull
	private byte[] readGZipArray(int length) {
		byte[] result = new byte[length];
		EncodedGZIPInputStream input = null;
		InputStream gziper = null;

		try {
			// read the data
			input = new EncodedGZIPInputStream(this);

			gziper = new BufferedInputStream(new GZIPInputStream(input));

			for (int i=0; i<length; i++) {
				result[i] = (byte) gziper.read();
			}
		}
		catch (IOException ioe) {
			throw new RuntimeException("unexpected I/O exception decoding a compressed image", ioe);
		}
		finally {
			Closer.close(gziper);
			Closer.close(input);
		}
		return result;
	}

	private byte[] readRleGzipArray(int length) {
		// Inflates the whole stream into a buffer twice the expected length. For example, a length
		// of 100 allows up to 200 run-coded bytes; more than that raises an IOException, which is
		// rethrown as a RuntimeException. The output size comes from RunLengthEncoding, not from
		// length.
		byte[] array = null;
		RunLengthEncoding rleDecoder = null;
		InputStream gziper = null;
		EncodedGZIPInputStream input = null;

		try {
			byte[] input_array = new byte[length<<1];
			int i;

			// read compressed data
			input = new EncodedGZIPInputStream(this);

			int count = 0;
			gziper = new GZIPInputStream(input);
			i = gziper.read();
			while (i != -1) {
				if (count >= input_array.length) {
					throw new IOException("decompressed data exceeds the expected length of " + input_array.length + " bytes");
				}
				input_array[count++] = (byte) i;
				i = gziper.read();
			}

			rleDecoder = new RunLengthEncoding(input_array, count);
			rleDecoder.decodeRLE();
			array = rleDecoder.getResult();
		}
		catch (IOException ioe) {
			throw new RuntimeException("unexpected I/O exception decoding a compressed image", ioe);
		}
		finally {
			Closer.close(gziper);
			Closer.close(input);
		}
		return array;
	}

	private byte[] readRleHuffmanArray() {
		// Reads a Huffman histogram, then the block-coded count of run-coded bytes, then those
		// symbols, then expands the runs. The final size is whatever the run expansion produces.
		RunLengthEncoding rleDecoder;
		HuffmanHistogram hist = HuffmanHistogram.decode(this);

		int rle_length = blockDecode(32, 10);
		byte[] input_array = new byte[rle_length];
		HuffmanCoder huffman = new HuffmanCoder(256, hist.data);
		for (int i=0; i<rle_length; i++) {
			input_array[i] = (byte) huffman.decode(this);
		}

		rleDecoder = new RunLengthEncoding(input_array, input_array.length);
		rleDecoder.decodeRLE();
		return rleDecoder.getResult();
	}

	@NotNull
	public byte[] decodeLISTofINT8(final int length, Class dummy) {
		byte[] array = new byte[length];
		for (int i=0; i<array.length; i++) {
			boolean defaultValue = this.readLowOrderNBits(1) == 1;

			// a set bit marks a zero byte; otherwise the value follows
			if (defaultValue) {
				array[i] = 0;
			}
			else {
				array[i] = this.decodeINT8();
			}
		}
		return array;
	}

	@NotNull
	public int[] decodeLISTofCARD32asInt(int length, @NotNull IntCache keysymCache, @NotNull ByteCache keyCache) {
		int[] array = new int[length];
		int lastKeycode = 0;

		for (int i=0; i<length; i++) {
			if (readLowOrderNBits(1) == 0) {
				final int keysym = keysymCache.decodeWithCache(this,24);
				int keycodeDelta = keyCache.decodeWithCache(this,8);
				lastKeycode = (lastKeycode + keycodeDelta) & 0xff;

				int keycode = lastKeycode;

				array[i] = (keysym << 8) | (keycode & 0xff);
			}
			else {
				array[i] = XKeySym.XK_NoSymbol.value;
			}
		}

		return array;
	}


	@NotNull
	public RawSEGMENT[] decodeLISTofRawSEGMENT(int nSEGMENTs, @NotNull RequestCache requestCache) {
		// All work is done by the segment macro cache, which also receives the poly-segment cache.
		return requestCache.segmentMacroCache.decodeLISTofRawSEGMENT(this, nSEGMENTs, requestCache.polySegmentCache);
	}

	/**
	 * Decode a list of zero or more strings without a cache.
	 *
	 * @param nStrings number of strings in the list
	 * @return array of strings
	 */
	@NotNull
	public RawLISTofSTR decodeLISTofSTR(int nStrings) {
		return decodeLISTofSTR(nStrings, null);
	}

	@NotNull
	public RawLISTofSTR decodeLISTofSTR(int nStrings, @Nullable CommonCache cache) {
		String[] stringArray = new String[nStrings];

		TextCompressorBase.TextCompressor xlatedNormalTextCompressor = null;
		if (cache != null) {
			xlatedNormalTextCompressor = cache.miscText;
		}

		// for each STR ...
		for (int i=0; i<nStrings; i++) {
			stringArray[i] = decodeString(cache, xlatedNormalTextCompressor);
		}

		return new RawLISTofSTR(stringArray);
	}


	@NotNull
	public byte[] decodeLISTofCARD8asByte(int length, @NotNull TextCompressorBase.TextCompressor compressor) {
		compressor.reset();
		byte[] bytes = new byte[length];
		for (int i=0; i<bytes.length; i++) {
			bytes[i] = compressor.decodeChar(this);
		}
		return bytes;
	}

	// Misc compression
	@NotNull
	public IRawGLRenderCmd[] decodeGlxRenderCmds(SequenceNumberQueueEntry seqNumCache, RequestCache requestCache) {
		// A new GLXRenderCmdDecoder is made on every call, so no reader state carries over between
		// requests. The command count is read with decodeLength before the commands themselves.
		final GLXRenderCmdDecoder reader = new GLXRenderCmdDecoder();

		final IRawGLRenderCmd[] result = new IRawGLRenderCmd[decodeLength()];

		for(int index = 0; index < result.length; index++) {
			result[index] = reader.read(seqNumCache, requestCache, this);
		}

		return result;
	}

    public String decodeSTR() {
        // With null, the call resolves to the private single-argument form. The length is read
        // from the stream and the characters are raw bytes, with no atom escape bit.
        return this.decodeString(null);
    }
}
