package com.meldavex.rx.compressor.jdxpc;

import com.meldavex.rx.util.Closer;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

import org.jetbrains.annotations.NotNull;

/**
 * Gzips a byte array into its own buffer and writes it to an EncodeBuffer, replacing the usual
 * 10-byte header with a single flag bit.
 */
class GZIPByteArrayOutputStream extends ByteArrayOutputStream {
  private final boolean isStandardGZIPHeader;

  GZIPByteArrayOutputStream(byte[] array, int len) {
    super(len);
    OutputStream os = null;
    try {
      os = new BufferedOutputStream(new GZIPOutputStream(this));
      os.write(array, 0, len);
    } catch (IOException ioe) {
      throw new RuntimeException("could not GZIP byte array, length=" + len, ioe);
    } finally {
      // The stream is closed before count and buf are inspected below.
      Closer.close(os);
    }

    // if the first 10 bytes are the standard gzip header then we
    // will just write a flag denoting this and adjust our size calculation accordingly.
    isStandardGZIPHeader = count >= 10 &&
        buf[0] == 31 &&
        buf[1] == -117 &&
        buf[2] == 8 &&
        buf[3] == 0 &&
        buf[4] == 0 &&
        buf[5] == 0 &&
        buf[6] == 0 &&
        buf[7] == 0 &&
        buf[8] == 0 &&
        buf[9] == 0;
  }

  int getSizeInBits() {
    // Example: 30 bytes with the standard header give 240 + 1 + 12 - 80 = 173 bits. The 12 is a
    // fixed allowance, since the block-encoded count actually takes 9 bits for counts up to 127.
    int result = count << 3;
    ++result;            // allow for how we encode the isStandardGZIPHeader flag
    result += 12;            // for length prefix
    if (isStandardGZIPHeader)
      result -= 80;          // if we don't need to write out the standard header bytes, deduct the size

    return result;
  }

  void encodeByteArray(@NotNull EncodeBuffer buffer) {
    buffer.writeLowOrderNBits(isStandardGZIPHeader ? 1 : 0, 1);
    // The full count, header included, is sent, and the reader replays the header itself.
    buffer.blockEncode(count, Integer.SIZE, 8);
    for (int i = isStandardGZIPHeader ? 10 : 0; i < count; ++i)
      buffer.writeLowOrderNBits(buf[i], Constants.BITS_PER_BYTE);
  }
}
