/*
 * Reads back the gzip bytes that GZIPByteArrayOutputStream.encodeByteArray writes: a 1-bit flag, a
 * block-decoded byte count, then bytes from the DecodeBuffer. When the flag is 1, the first ten
 * bytes come from the fixed header array instead.
 */
package com.meldavex.rx.compressor.jdxpc;

import java.io.IOException;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;

class EncodedGZIPInputStream extends InputStream {
  @NotNull
  private final DecodeBuffer buffer;
  private final int count;
  @NotNull
  private final byte[] standardHeader = {31, -117, 8, 0, 0, 0, 0, 0, 0, 0};  // default gzip header; we don't encode mod time, OS type & such
  private int headerOffset, bytesRead;

  EncodedGZIPInputStream(@NotNull DecodeBuffer buffer) {
    super();
    boolean standardGZIPHeader = buffer.readLowOrderNBits(1) == 1;
    this.buffer = buffer;
    count = buffer.blockDecode(Integer.SIZE, 8);
    // An offset of 10 skips the fixed array entirely, so every byte is read from the buffer.
    headerOffset = standardGZIPHeader ? 0 : 10;
    bytesRead = 0;
  }

  @Override
  public int read() throws IOException {
    ++bytesRead;
    // The count includes the header bytes, so with the flag set and a count of 30, ten bytes come
    // from the array and twenty from the buffer.
    if (bytesRead > count)
      return -1;
    if (headerOffset < 10)
      return ((int) standardHeader[headerOffset++]) & 0xFF;
    return buffer.readLowOrderNBits(Constants.BITS_PER_BYTE);
  }

  @Override
  public void close() throws IOException {
    // Reads out any bytes left unread so the shared buffer is positioned after this stream's data.
    while (bytesRead++ < count) {
      buffer.readLowOrderNBits(Constants.BITS_PER_BYTE);
    }
    super.close();
  }
}
