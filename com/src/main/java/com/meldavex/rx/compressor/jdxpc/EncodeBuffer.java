package com.meldavex.rx.compressor.jdxpc;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

/**
 * representation:
 * +---------------------------------------------+
 * |   length   |      data                      |
 * +---------------------------------------------+
 *   32 bits (left justified to byte boundary)
 * <p/>
 * ("length" uses the block encoding defined by blockEncode/blockDecode)
 * <p/>
 * Data bits are written n bits at a time (where n &lt;= 32) from the low order bits of an integer.
 */

public class EncodeBuffer {
  /**
   * Five bytes hold the worst-case length. Block-encoding 32 bits with block size 7 writes blocks
   * of 7, 3, 1, 1 and 20 bits plus 4 continuation bits, 36 bits in all.
   */
  public static final int PREFIX_SIZE = 5;    // room for the block-encoded length of the compressed data
  /**
   * Together with the prefix, the first allocation is 8187 + 5 = 8192 bytes.
   */
  public static final int INITIAL_BUFFER_SIZE = 8187;
  public static final int PREFIX_BLOCKSIZE = 7;

  private byte[] buffer;
  private int nextDest, freeBitsInDest;
  private int cumulativeBits;
  public final IntCache clientIndexCache = new IntCache(16);

  public EncodeBuffer() {
    buffer = new byte[INITIAL_BUFFER_SIZE + PREFIX_SIZE];
    reset();
  }

  /**
   * Clear old data in the buffer and reset internal state so new data can be entered
   */
  public void reset() {
    // Data is written after the prefix so that writeLengthAndCompact can later put the length in
    // front of it.
    nextDest = PREFIX_SIZE;
    freeBitsInDest = Constants.BITS_PER_BYTE;
    cumulativeBits = 0;
    // Bits are ORed into place, so every byte must start at zero.
    Arrays.fill(buffer, (byte) 0);
  }

  /**
   * Returns how much getDataLength has grown, in bytes, since the previous call, and records the
   * new value for the next call.
   */
  int getCumulativeBitsWritten() {
    int bitsWritten = getDataLength();
    int diff = bitsWritten - cumulativeBits;
    cumulativeBits = bitsWritten;
    return diff;
  }

  /**
   * @returns the number of bytes of data (not including the count)
   */
  public int getDataLength() {
    int length = nextDest - PREFIX_SIZE;
    // A partly filled last byte counts as a whole byte, so 2 full bytes plus 3 bits give 3.
    if (freeBitsInDest != Constants.BITS_PER_BYTE)
      length++;
    return length;
  }

  public byte[] getData() {
    // This is the backing array itself, with the prefix and spare capacity, not a copy.
    return buffer;
  }

  public int getDataLengthInBits() {
    int length = nextDest - PREFIX_SIZE;
    // Example: nextDest 7 with 5 free bits gives (2 << 3) + 3 = 19 bits.
    return (length << Constants.LOG2_BITS_PER_BYTE) + (Constants.BITS_PER_BYTE - freeBitsInDest);
  }

  /**
   * Allocate a new linear buffer of twice the size and copy data from the old one
   */
  void growBuffer() {
    // The minimum keeps at least 8 bytes free past nextDest, which writeLowOrderNBits needs. Bytes
    // past the old length start at zero, as the OR writes require.
    int newSize = buffer.length << 1;
    if (newSize - nextDest < 8)  // make sure we have enough space
      newSize = nextDest + 8;
    byte[] newBuffer = new byte[newSize];
    System.arraycopy(buffer, 0, newBuffer, 0, buffer.length);
    buffer = newBuffer;
  }

  /**
   * Before trying to write the length, guess how many bits it will go in.  This involves a loop,
   * as the number written can affect the block encoding, which can affect the number written.
   * Theory is that it should converge to a stable count pretty quickly, but the loop is needed
   * to find out that it has converged.
   *
   * @return the size of the data
   */
  public int writeLengthAndCompact() {
    // The data size must be taken before the loop moves nextDest back to index 0.
    int nEncodedBits = getDataLengthInBits();
    int nEncodedBytes = (nEncodedBits + 7) >> 3;

    int oldFreeBitsInDest = freeBitsInDest;
    int overhead = 0;
    // loop until the predicted overhead matches the actual overhead, that is, until the block-encoding
    // of the length stabilizes
    while (true) {
      nextDest = 0;
      freeBitsInDest = Constants.BITS_PER_BYTE;
      // The length is ORed in like any other bits, so whatever the previous pass wrote must be
      // cleared. The data starts at PREFIX_SIZE and is left alone.
      Arrays.fill(buffer, 0, PREFIX_SIZE, (byte) 0);
      // The value written is the byte length of the length field plus the data. Example: 19 data
      // bits first encode 3, which takes 8 bits. 19 + 8 bits gives 4 bytes, which also takes 8
      // bits, so the loop stops with overhead 8 and the method returns 4.
      blockEncode((nEncodedBits + overhead + 7) >>> 3, Integer.SIZE, PREFIX_BLOCKSIZE);

      int newOverhead = (nextDest << 3) + (Constants.BITS_PER_BYTE - freeBitsInDest);
      if (newOverhead == overhead)
        break;
      overhead = newOverhead;
    }

    int adjustedByteLength = (nEncodedBits + overhead + 7) >> 3;
    // Moves the data down from PREFIX_SIZE to sit right after the length bits, so the message then
    // starts at index 0.
    compactRemainingData(nEncodedBytes, oldFreeBitsInDest);
    return adjustedByteLength;
  }

  private void compactRemainingData(int nEncodedBytes, int oldFreeBitsInDest) {
    // When the length ends on a byte boundary, the data bytes can be moved whole.
    if (freeBitsInDest == Constants.BITS_PER_BYTE) {
      // data is aligned on a byte boundary, let System.arraycopy do the work for us
      System.arraycopy(buffer, PREFIX_SIZE, buffer, nextDest, nEncodedBytes);
      // Clears the bytes vacated at the old end so later OR writes pick up no stale bits.
      Arrays.fill(buffer, nextDest + nEncodedBytes, PREFIX_SIZE + nEncodedBytes, (byte) 0);
      nextDest += oldFreeBitsInDest == Constants.BITS_PER_BYTE ? nEncodedBytes : nEncodedBytes - 1;
      freeBitsInDest = oldFreeBitsInDest;
    } else {
      // we may be able to use Integer.reverse or the like here...
      int src = PREFIX_SIZE;
      // Each source byte is split. Its high freeBitsInDest bits fill the current byte and its low
      // rShift bits start the next one. Example: with 5 free bits, the top 5 go into the current
      // byte and the low 3 into the top of the next.
      int rShift = Constants.BITS_PER_BYTE - freeBitsInDest;
      for (int i = 0; i < nEncodedBytes; ++i) {
        // The destination lags the source, and the write below may land on the byte just read, so
        // that byte is read and cleared first.
        byte srcByte = buffer[src];
        buffer[src++] = 0;
        buffer[nextDest++] |= (srcByte & 0xFF) >>> rShift;
        buffer[nextDest] = (byte) (srcByte << freeBitsInDest);
      }
      // The last source byte held only 8 - oldFreeBitsInDest data bits. Adding those free bits
      // back, and stepping back a byte when the total passes 8, undoes the overcount. Example: 5 +
      // 6 = 11 leaves 3 free bits one byte earlier.
      freeBitsInDest += oldFreeBitsInDest;
      if (freeBitsInDest > Constants.BITS_PER_BYTE) {
        --nextDest;
        freeBitsInDest -= Constants.BITS_PER_BYTE;
      }
    }
  }

  /**
   * write the low order 1-32 bits (high order first)
   *
   * @param bits   the bits to write
   * @param nwBits the number of low order bits to write
   */
  public void writeLowOrderNBits(int bits, int nwBits) {
    assert nwBits <= 32;

    // we need enough space in the buffer to make sure we can write 32 bits
    if (buffer.length - nextDest < 8)
      growBuffer();

    while (nwBits > 0) {
      // The test is strictly greater, so a write that exactly fills the byte takes the other
      // branch and advances. An nwBits of 0 writes nothing.
      if (freeBitsInDest > nwBits) {
        bits &= Constants.partialIntMask(nwBits);
        bits <<= freeBitsInDest - nwBits;
        buffer[nextDest] |= bits;
        freeBitsInDest -= nwBits;
        nwBits = 0;
      } else {
        // The high bits that fit go into the rest of the current byte, and the remaining low bits
        // go out on the next pass.
        buffer[nextDest] |= ((bits >>> (nwBits - freeBitsInDest)) & Constants.partialIntMask(freeBitsInDest));
        nwBits -= freeBitsInDest;
        ++nextDest;
        freeBitsInDest = Constants.BITS_PER_BYTE;
      }
    }
  }

  /**
   * write 64 bits (high order first)
   *
   * @param data the bits to write
   */
  public void writeDoubleBits(double data) {
    // Raw bits keep NaN payloads unchanged. The high word goes first.
    writeLowOrderNBits((int) (Double.doubleToRawLongBits(data) >> 32), 32);
    writeLowOrderNBits((int) Double.doubleToRawLongBits(data), 32);
  }

  /**
   * write 32 bits (high order first)
   *
   * @param data the bits to write
   */
  public void writeFloatBits(float data) {
    writeLowOrderNBits(Float.floatToRawIntBits(data), 32);
  }


  /**
   * write the low order 1-64 bits (high order first)
   *
   * @param data    the bits to write
   * @param nwBits the number of low order bits to write
   */
  public void writeLongBits(long data, int nwBits) {
    // Example: 40 bits write the high 8 bits, then the low 32.
    if (nwBits > Integer.SIZE)
      writeLowOrderNBits((int) (data >> 32), nwBits - 32);
    writeLowOrderNBits((int) (data & 0xffffffffL), Math.min(nwBits, Integer.SIZE));
  }

  /**
   * write a data element whose 1 + maximum is 2^nBits
   *
   * @param theEnum a reference to a type that conforms to the protocol
   * @param n       the value to write
   */

  public <E extends Enum<E>> void writeEnum(Class<E> theEnum, int n) {
    int bitSize = getNBitsForEnum(theEnum);
    int enumSize = theEnum.getEnumConstants().length;
    // if this is a known value then we'll use the minimum number of bits, otherwise we
    // will send an invalid value derived from bitSize and the number
    if (n < 0 || n >= enumSize) {
      writeLowOrderNBits(enumSize, bitSize);   // for enums that are extensible in future versions
      blockEncode(n, Integer.SIZE, 8);
    } else
      writeLowOrderNBits(n, bitSize);
  }

  public static <E extends Enum<E>> int getNBitsForEnum(Class<E> theEnum) {
    E values[] = theEnum.getEnumConstants();

    int nBits = 0;
    int size = values.length;
    // This is the bit length of the count, not of the largest ordinal, so the escape value
    // enumSize also fits. 4 constants give 3 bits, and an empty enum gives 0.
    while (size != 0) {
      ++nBits;
      size >>>= 1;
    }

    return nBits;
  }

  /**
   * block encode an int to 1-32 bits, using maxBlock bits at a time, at most,
   * up to the bit length of the number.  This allows for (fixed width) encoding of numbers that may
   * be big but are probably small.
   * <p/>
   * It works as follows:
   * 1) the low order n bits are written as-is, where n is the current block size.
   * <p/>
   * 2) if the remaining high order bits all equal the last bit written, a 0 bit is written and
   * encoding stops; otherwise a 1 bit is written and step 1 is repeated with the remaining bits.
   * After each block the block size is halved (while it is above 2); after 4 blocks all remaining
   * bits are written as one block.
   * <p/>
   * If blockMode is 0 or equal to nBits, or nBits is less than 3, the value is written as plain bits.
   *
   * @param v         number to encode into bits
   * @param blockMode the maximum number of bits, starting with the LSB, to encode at a time
   */

  public void blockEncode(int v, int nBits, int blockMode) {

    assert nBits <= Integer.SIZE;
    assert nBits > 0;

    if (blockMode > nBits)
      blockMode = nBits;

    if (blockMode == 0 || blockMode == nBits || nBits < 3)
      writeLowOrderNBits(v, nBits);
    else {
      int blocksWritten = 0;
      while (nBits > 0) {
        int saveBits = blockMode > nBits ? nBits : blockMode;
        int saveBlock = v & Constants.partialIntMask(saveBits); // get the low order n bits
        // The arithmetic shift keeps the sign, so negative values stop once the remaining bits are
        // all ones.
        v >>= saveBits;
        writeLowOrderNBits(saveBlock, saveBits);
        nBits -= saveBits;
        if (nBits > 0) {
          // This is the top bit of the block just written. Encoding stops when the remaining bits
          // all repeat it.
          int o = saveBlock & (1 << (saveBits - 1));
          int mask = Constants.partialIntMask(nBits);
          // Example with block size 7: 3 and -1 each take 8 bits. 64 does not stop here, since its
          // block's top bit is 1 but the rest are 0.
          if ((v & mask) == (o != 0 ? mask : 0)) {
            writeLowOrderNBits(0, 1);
            return;
          }
          writeLowOrderNBits(1, 1);
        }

        // After 4 blocks the remainder goes out as one block, which ends the loop with no further
        // continuation bit.
        if (++blocksWritten >= 4) {
          blockMode = nBits;
        } else if (blockMode > 2) {
          blockMode >>= 1;
        }
      }
    }
  }

  /**
   * Encode an index as that many 0 bits.  Indexes above 1 are shifted up by one so that index 2
   * stays reserved for the escape code.
   * <p/>
   * And indexes are adorned with a 1 at the end to avoid the pitfall of encoding an index 0 as
   * a size of 0, which we can't handle in the decoder
   *
   * @param index    encode this index and add a 1 bit at the end to detect a misplaced decoder
   * @param isEscape if true, write the index as given without shifting it
   */
  public void encodeIndex(int index, boolean isEscape) {
    // This is a unary code. Index 0 is "1", 1 is "01", and 2 becomes "0001", while the escape
    // writes "001".
    if (index > 1 && !isEscape)
      ++index;
    writeLowOrderNBits(0, index);
    writeLowOrderNBits(1, 1);  // for error detection
  }

  /**
   * encode meaning that caller should use next encoding
   */
  public void encodeEscapeIndex() {
    encodeIndex(2, true);
  }

  /**
   * use the same cache as for characters to encode a cache index
   */
  public void encodeWithCharCache(byte c, int nBits, ByteCache cache) {
    // The one-element array receives the index found by lookup.
    final int[] index = {0};
    if (cache.lookup(c, index)) {
      encodeIndex(index[0], false);
    } else {
      encodeEscapeIndex();
      // Block mode 0 writes the byte as plain nBits bits.
      blockEncode(c, nBits, 0);
    }
  }

  /**
   * Write out 0 \ 1 bits in repeating sequence using the two codecs.  The value of the first
   * bit is written first, followed by the run lengths.
   */
  public void encodeWithHuffmanCache(final int bits,
                                     final int nBits,
                                     HuffmanCoder escapeCoder0,
                                     @NotNull HuffmanCoder escapeCoder1) {
    encodeEscapeIndex();
    int mask = 1, start;
    boolean previousBit = (bits & mask) != 0;
    // first value is indicated with a 1-bit block-encoded value
    blockEncode(previousBit ? 1 : 0, 1, 1);
    // An nBits of 0 writes only the escape and the first bit. Example: bits 0b0011 with nBits 4
    // write first bit 1, then 1 with escapeCoder1 and 1 with escapeCoder0.
    for (int i = 0; i < nBits; ) {
      start = i;
      if (previousBit) {
        for (; i < nBits && (bits & mask) != 0; ++i, mask <<= 1) {
        }
      } else {
        for (; i < nBits && (bits & mask) == 0; ++i, mask <<= 1) {
        }
      }
      // Every run has at least one bit, so the length minus one is sent.
      int length = i - start - 1;
      if (previousBit == true) {
        previousBit = false;
        escapeCoder1.encode(length, this);
      } else {
        previousBit = true;
        escapeCoder0.encode(length, this);
      }
    }
  }
}
