/*
 * Reads values from a byte array as a bit stream, taking each byte's most significant bit first.
 * The cursor made of nextSrc and availableBitsInSrc is shared by every read method, so values must
 * be read in exactly the order and widths they were written. readLowOrderNBits is the primitive
 * the other methods build on; they add 64-bit and floating-point assembly, an enum escape,
 * variable-width blocks and sign extension. Reading past end throws EndOfBufferException.
 */
package com.meldavex.rx.compressor.jdxpc;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Compressed data decoder.
 */
public class DecodeBuffer {

  private static final long INT_MASK = (1L << 32) - 1;
  //
  // work in the top down when coming out of raw data
  //
  private byte[] buffer;
  private int nextSrc;
  /**
   * Unread bits left in the byte at nextSrc, from 8 for an untouched byte down to 1; it is reset
   * to 8 whenever nextSrc advances.
   */
  private int availableBitsInSrc;
  /**
   * Exclusive limit given as an absolute index into buffer, not as a count from the start offset.
   */
  private int end;

  @NotNull
  public final IntCache clientIndexCache;

  /**
   * Starts reading at index 5 of buf; length is still the absolute end index.
   */
  public DecodeBuffer(@Nullable byte[] buf, int length) {
    this(buf, 5, length);
  }

  public DecodeBuffer(byte[] buf, int offset, int length) {
    buffer = buf;
    end = length;
    nextSrc = offset;
    availableBitsInSrc = 8;
    clientIndexCache = new IntCache(16);
  }

  /**
   * Rewinds to index 0 of the new array and reads to its full length; clientIndexCache keeps its
   * contents.
   */
  public void resetBuffer(@NotNull byte[] buf) {
    buffer = buf;
    end = buf.length;
    nextSrc = 0;
    availableBitsInSrc = 8;
  }

  /**
   * Count leading zeros upto and including the next non-zero bit.
   *
   * @return unary count
   */
  public int countLeadingZeros() throws EndOfBufferException {
    assert availableBitsInSrc != 0;

    int ix = 0;

    for (; nextSrc < end; nextSrc++) {
      // Fast path: a whole zero byte at a byte boundary adds 8 to the count without scanning its
      // bits.
      if ((availableBitsInSrc == 8) && (buffer[nextSrc] == 0)) {
        ix += 8;
      } else {
        // shift goes from 7 =>7,6,5,4,3,2,1 =>0
        int shift = availableBitsInSrc - 1;
        int mask = (1 << shift);
        // Scans the byte's remaining bits from the top. For a fresh byte 0x10 it counts three
        // zeros, consumes the 1 at bit 4 and returns 3, leaving 4 bits.
        while (shift >= 0) {
          if ((buffer[nextSrc] & mask) != 0) {
            // non-zero bit; return final count
            assert shift == (availableBitsInSrc - 1);
            availableBitsInSrc--;
            if (availableBitsInSrc == 0) {
              availableBitsInSrc = 8;
              nextSrc++;
            }
            return ix;
          }
          ix++;
          --shift;
          mask >>= 1;
          availableBitsInSrc--;
        }
        assert shift == -1;
        availableBitsInSrc = 8;
      }
    }
    // No 1 bit was found before end; the zero bits already passed over stay consumed.
    throw new EndOfBufferException();
  }

  /** Read a double value from an underlying bit stream.
   *
   * @return decompressed value
   * @throws EndOfBufferException if buffer does not contain at least 64 bits
   */
  public double readDoubleBits() {
    long rawBits = readLongBits();
    return Double.longBitsToDouble(rawBits);
  }

  public long readLongBits() {
    int msb = readLowOrderNBits(32);
    int lsb = readLowOrderNBits(32);
    // lsb is masked so that a negative low word cannot fill the upper 32 bits with ones through
    // sign extension.
    return ((long) msb << 32) | ((long) lsb & INT_MASK);
  }

  public float readFloatBits() {
    return Float.intBitsToFloat(readLowOrderNBits(32));
  }

  /** Read a long value from an underlying bit stream.
   *
   * @param numBits bit length of value
   * @return decompressed value
   * @throws EndOfBufferException if buffer does not contain at least {@code numBits} bits
   */
  public long readLongBits(int numBits) {
    long rslt = 0;

    // up to 32 bit:
    if (numBits > Integer.SIZE) {
      int shift = numBits - Integer.SIZE;
      long value = readLowOrderNBits(shift);
      rslt |= (value << Integer.SIZE);
    }
    rslt |= readLowOrderNBits(Math.min(numBits, Integer.SIZE)) & INT_MASK;

    return rslt;
  }

  /**
   * Read an enumerated value from an underlying bit stream.
   *
   * @param enumClass enumerated class to decode
   * @return decompressed value
   * @throws EndOfBufferException if buffer is exhausted
   */
  public <E extends Enum<E>> int readEnum(@NotNull Class<E> enumClass) {
    int numBits = EncodeBuffer.getNBitsForEnum(enumClass);
    int val = readLowOrderNBits(numBits);
    // a value one past the last constant is followed by a block encoded 32 bit value
    if (val == enumClass.getEnumConstants().length) {
      return blockDecode(Integer.SIZE, 8);
    } else {
      return val;
    }
  }

  /**
   * Read <code>numBits</code> from the buffer and return them as a signed integer.
   *
   * @param numBits number of bits to read.
   * @return sign extended value
   */
  public int readSignedLowOrderNBits(int numBits) throws EndOfBufferException {
    int val = readLowOrderNBits(numBits);
    // Reading 1010 with numBits 4 gives 10; bit 3 is set, so the upper bits are filled and -6 is
    // returned. At 32 bits the value is already signed.
    if ((numBits < Integer.SIZE) && ((val & (1 << (numBits - 1))) != 0)) {
      //
      // MS bit is set; extend it
      //
      val |= ~((1 << numBits) - 1);
    }
    return val;
  }

  /**
   * Read <code>numBits</code> from the buffer and return them as an integer.
   *
   * @param numBits number of bits to read.
   * @return value read
   */
  public int readLowOrderNBits(int numBits) throws EndOfBufferException {
    assert numBits <= 32;
    assert numBits != 0;

    int neededBits = numBits;
    int nextData = 0;
    while (neededBits > 0) {
      if (nextSrc >= end) {
        throw new EndOfBufferException();
      }

      // The byte holds more bits than needed, so they are taken just below the already-read bits.
      // With 5 bits left in 0xB6 and 3 needed, the byte is shifted right by 2 and masked with 7,
      // giving 5 and leaving 2 bits.
      if (availableBitsInSrc > neededBits) {
        nextData |= (((buffer[nextSrc] >> (availableBitsInSrc - neededBits)))
            & Constants.partialIntMask(neededBits));
        availableBitsInSrc -= neededBits;
        neededBits = 0;
      } else {
        // Otherwise all remaining bits of this byte are taken, masked to drop the byte's sign
        // extension, and placed above the bits still needed. Reading then moves to the next byte.
        nextData |= ((buffer[nextSrc] & Constants.partialIntMask(availableBitsInSrc))
            << (neededBits - availableBitsInSrc));
        neededBits -= availableBitsInSrc;
        nextSrc += 1;
        availableBitsInSrc = 8;
      }
    }

    return nextData;
  }

  /**
   * Decode a block encoded # bit value.
   *
   * @param numBits       decompressed # of bits.
   * @param initialNEBits Nb of encoding bits for the first block; 0 => no block encoding
   */
  public int blockDecode(int numBits, int initialNEBits) throws EndOfBufferException {
    assert numBits <= 32;
    assert numBits > 0;
    if (initialNEBits > numBits) {
      initialNEBits = numBits;
    }

    // A first block of 0 or of the full width, or a width under 3, means the value was written as
    // a plain numBits field.
    if ((initialNEBits == 0) || (initialNEBits == numBits) || (numBits < 3)) {
      return readLowOrderNBits(numBits);
    }

    // Blocks fill the value from the low bits upward, and each block that is not the last is
    // followed by a 1-bit more flag. The block width halves while it is above 2, and after four
    // blocks it becomes the whole remainder. For 32 bits with initialNEBits 8 the widths are 8, 4,
    // 2, 2, 16.
    int nEBits = initialNEBits;
    int blockNbs = 0;
    int bitsToRead = numBits;
    int nextData = 0;
    while (bitsToRead > 0) {
      int bitsToReadThisBlock = nEBits > bitsToRead ? bitsToRead : nEBits;
      int dataInThisBlock = readLowOrderNBits(bitsToReadThisBlock);
      nextData |= (dataInThisBlock << (numBits - bitsToRead));
      bitsToRead -= bitsToReadThisBlock;
      //
      // if bitsToRead == 0, then this isn't used
      //
      if (bitsToRead > 0) {
        int hasMore = readLowOrderNBits(1);
        // A 0 flag ends the value early. If the top bit of that block is set, every bit above it
        // up to numBits is set too, so a first block 0xFF with numBits 32 yields -1.
        if (hasMore == 0) {
          //
          // sign extend in the current block
          //
          int signBit = (1 << (bitsToReadThisBlock - 1));
          if ((dataInThisBlock & signBit) != 0) {
            //
            // now duplicate that to the remaining bits so that everything
            //    above that is the same
            //
            int nExtensionBits = (bitsToRead);
            int signExtension = Constants.partialIntMask(nExtensionBits);
            signExtension <<= (numBits - bitsToRead);
            nextData |= signExtension;
          }
          return nextData;
        }
      }

      blockNbs += 1;
      if (blockNbs >= 4) {
        //
        // move to full block
        //
        nEBits = numBits;
      } else {
        if (nEBits > 2) {
          nEBits >>= 1;
        }
      }
    }

    return nextData;
  }

  /**
   * Decode a block encoded # bit value and sign extend it.
   *
   * @param numBits       decompressed # of bits.
   * @param initialNEBits Nb of encoding bits for the first block; 0 => no block encoding
   */
  public int blockDecodeSigned(int numBits, int initialNEBits) throws EndOfBufferException {
    // Extends the sign above numBits, so with numBits 16 a decoded 0x8001 becomes -32767.
    return signExtend(blockDecode(numBits, initialNEBits), numBits);
  }

  /**
   * Sign extend a number if its highest bit is set
   * @param rawValue value to sign extend
   * @param numBits bits to sign extend
   * @return possibly sign extended value
   */
  public static int signExtend(int rawValue, int numBits) {
    int val = rawValue;
    if ((numBits < Integer.SIZE) && ((val & (1 << (numBits - 1))) != 0)) {
      //
      // MS bit is set; extend it
      //
      val |= ~((1 << numBits) - 1);
    }
    return val;
  }
}
