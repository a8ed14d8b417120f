package com.meldavex.rx.compressor.jdxpc;

import com.meldavex.rx.xserver.dix.structures.Mask;

import org.jetbrains.annotations.NotNull;

/**
 * Implements a histogram for the Huffman tree generator. The Histogram counts the number of occurances of each byte in
 * the data. From this the Huffman tree can be contructed - the frequently occuring data will receive short code words
 * and less frequently occuring data receives longer code words. The varying code word lengths allow the data to pack
 * into fewer bits.
 * <p/>
 * In general, the histogram will be calculated over the data to be compressed, and this information will be included
 * in the compressed file, so that the Huffman tree can be reconstructed in the decompressor. This is an increase in the
 * file size. For small amounts of data, the additional data used by the Huffman encoder can actually result in a LARGER
 * file.
 */
public class HuffmanHistogram {

    public static final int SIZE = 256;

    public final int data[];

    /**
     * constructor, creates the Histogram for the specified input data
     * 
     * @param bytes the data for which to construct a histogram
     * @param length the number of bytes to count
     */
    public HuffmanHistogram(final byte[] bytes, final int length) {

        data = new int[SIZE];
        for (int i = 0; i < length; i++) {
            // The mask keeps the signed byte within the 256 counters, so bytes from 0x80 up count
            // at 128..255 rather than a negative index. Only the first length bytes are read;
            // length must not exceed bytes.length.
            data[bytes[i] & Mask.BYTE_MASK]++;
        }
    }

    /**
     * private constructor, for use by <code>decode</code>
     * 
     * @param data the data array
     */
    private HuffmanHistogram(final int[] data) {
        // The array is kept as given, not copied.
        this.data = data;
    }

    /**
     * used by the compressor. When compressing data with dynamic huffman coding, we need to determine if we're better
     * off with dynamic or fixed Huffman coding. To determine this, encode the data both ways and compare the data
     * length. To calculate the encoded length for dynamic huffman coding, we must count the size of the Huffman
     * histogram in addition to the encoded data bit length
     * 
     * @param encoder the Huffman coder giving the code word size of each byte value
     * @return the bit length of the encoded data plus this histogram, as encoded
     */
    public int calculateEncodedLength(final HuffmanCoder encoder) {

        int result = 0;

        for (int i = 0; i < SIZE; i++) {
            // The code word length in bits times the occurrence count gives the bits for that byte
            // value. For example, a 3-bit code seen 10 times adds 30 bits.
            result += encoder.encodeSize(i) * data[i];
        }

        return result + calculateEncodedHistogramSize();

    }

    /**
     * calculate the histogram length by encoding it into a scratch buffer
     * 
     * @return the encoded size of histogram data (in bits)
     */
    public int calculateEncodedHistogramSize() {
        // This scratch buffer is discarded. Only its length is used, so the result matches what
        // encode would write.
        final EncodeBuffer buffer = new EncodeBuffer();

        for (int i = 0; i < SIZE; i++) {
            // These parameters must stay identical to encode, or the size computed here will
            // differ from the size actually written.
            buffer.blockEncode(data[i], Integer.SIZE, Byte.SIZE);
        }

        return buffer.getDataLengthInBits();
    }

    /**
     * encode the data in a Huffman encode buffer
     * 
     * @param buffer the buffer
     */
    public void encode(final EncodeBuffer buffer) {
        for (int i = 0; i < SIZE; i++) {
            // Each of the 256 counts is written with a 32-bit width and a block size of 8, in
            // order 0..255. decode must read them with the same parameters in the same order.
            buffer.blockEncode(data[i], Integer.SIZE, Byte.SIZE);
        }
    }

    /**
     * decode a Huffman histogram from the specified decode buffer
     * 
     * @param buffer the decode buffer to decode from
     * @return a Huffman histogram
     */
    public static HuffmanHistogram decode(@NotNull final DecodeBuffer buffer) {
        final int[] data = new int[SIZE];
        for (int i = 0; i < SIZE; i++) {
            // Values are read in the same order and with the same widths as encode writes them.
            data[i] = buffer.blockDecode(Integer.SIZE, Byte.SIZE);
        }
        return new HuffmanHistogram(data);
    }
}
