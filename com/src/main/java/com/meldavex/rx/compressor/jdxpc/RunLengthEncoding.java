/*
 * Run-length codes a byte array in either direction. Construct it with the bytes and how many of
 * them to read, call encodeRLE or decodeRLE, and then read the output from getResult, which is
 * null until one of those has run. A run is written as the escape byte, a count of up to 255 and
 * the repeated byte.
 */
package com.meldavex.rx.compressor.jdxpc;

import com.meldavex.rx.xserver.dix.structures.Mask;

import java.io.ByteArrayOutputStream;

import org.jetbrains.annotations.NotNull;

public class RunLengthEncoding {
    // marks a run: ESC, count, byte.
    private static final byte ESC = -3;
    // Bytes to encode or decode.
    private final byte[] array;
    // Length of {@link #array} to read.
    private final int length;

    private byte[] result;

    public RunLengthEncoding(byte[] array, int length) {
        this.array = array;
        this.length = length;
    }

    public byte[] getResult() {
        return result;
    }

    /**
     * Flushes the current run whenever the byte changes or the count reaches 0xFF, because the
     * count is written as a single byte. Example: for 7,7,7,7,5 the loop flushes ESC,4,7 when it
     * meets the 5, and the flush after the loop writes the 5 alone, giving ESC,4,7,5.
     */
    public void encodeRLE() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream(length);

        byte lastByte;
        if (array.length > 0) {
            lastByte = (byte) (array[0] + 1); // plus 1 is just to force different from first byte.
        } else {
            lastByte = 0;
        }
        int rleCount = 0;
        for ( int i = 0; i < length; i++ ) {
            byte b = array[i];

            if ((b != lastByte) || (rleCount == 0xFF)) {
                flushRLE(rleCount, lastByte, baos);
                rleCount = 0;
            }
            lastByte = b;
            rleCount++;
        }
        flushRLE(rleCount, lastByte, baos);
        result = baos.toByteArray();
    }

    private void flushRLE(int rleCount, byte lastByte, @NotNull ByteArrayOutputStream baos) {
        // An escape-valued byte is always written as a run so that the decoder never takes it as a
        // marker. A single ESC in the input becomes ESC,1,ESC.
        if (rleCount < 3 && lastByte != ESC) {
            // don't bother compressing < 3 bytes.
            while (rleCount-- > 0) {
                baos.write(lastByte);
            }
        } else {
            baos.write(ESC);
            baos.write(rleCount);
            baos.write(lastByte);
        }
    }

    /**
     * Copies ordinary bytes and expands each ESC,count,byte triple. An ESC that has fewer than two
     * bytes after it within length throws instead of reading past the data.
     */
    public void decodeRLE() {
        // makes enough room for the payload, not the RLE stuff.
        ByteArrayOutputStream baos = new ByteArrayOutputStream(length);
        for ( int i = 0; i < length; i++ ) {
            byte b = array[i];
            int count = 1;
            if (b == ESC) {
                if (i + 2 >= length) {
                    throw new RuntimeException("run at " + i + " exceeds length = " + length);
                }
                // The count byte is masked with Mask.BYTE_MASK, because encodeRLE writes counts up
                // to 255 and a plain Java byte would read those above 127 as negative.
                count = array[i + 1] & Mask.BYTE_MASK;
                b = array[i + 2];
                i += 2;
            }
            while (count-- > 0) {
                baos.write(b);
            }
        }
        result = baos.toByteArray();
    }
}
