package com.meldavex.rx.compressor.jdxpc.range;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Random;

import org.junit.jupiter.api.Test;

/** The range-coded streams restore what they were given, and shrink repetitive data. */
class RangeStreamsTest {

    private static byte[] compress(byte[] data) throws Exception {
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        try (RangeCompressedOutputStream out = new RangeCompressedOutputStream(compressed)) {
            for (byte b : data)
                out.write(b & 0xff);
        }
        return compressed.toByteArray();
    }

    private static byte[] decompress(byte[] compressed, int length) throws Exception {
        byte[] data = new byte[length];
        try (RangeDecompressedInputStream in = new RangeDecompressedInputStream(new ByteArrayInputStream(compressed))) {
            for (int i = 0; i < length; i++)
                data[i] = (byte) in.read();
            assertEquals(-1, in.read());
        }
        return data;
    }

    @Test
    void roundTripOfEveryByteValueAndRandomData() throws Exception {
        byte[] data = new byte[5000];
        new Random(1).nextBytes(data);
        for (int i = 0; i < 256; i++)
            data[i] = (byte) i;
        assertArrayEquals(data, decompress(compress(data), data.length));
    }

    @Test
    void repetitiveDataShrinks() throws Exception {
        byte[] data = "XCreateWindow XMapWindow ".repeat(400).getBytes();
        byte[] compressed = compress(data);
        assertTrue(compressed.length < data.length * 6 / 10, compressed.length + " bytes");
        assertArrayEquals(data, decompress(compressed, data.length));
    }
}
