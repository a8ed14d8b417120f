package com.meldavex.rx.compressor.jdxpc.range;

import java.io.IOException;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;

/**
 * An input stream that apply the range decoding algorithm to the data being read before sending it back.
 */
public final class RangeDecompressedInputStream extends InputStream {

    private Order0Model model;
    private RangeDecoder64 decoder;
    /**
     * One symbol of lookahead: the byte the next read() returns, or -1 once end-of-stream was
     * decoded.
     */
    private int nextByte;

    /**
     * Creates a new range decoding input stream to read data from the
     * specified underlying input stream.
     */
    public RangeDecompressedInputStream(InputStream underlying) throws IOException {
        decoder = new RangeDecoder64(underlying);
        model = new Order0Model();
        // Primes nextByte; the value returned here is the initial 0 and is discarded.
        this.read();
    }

    @Override
    public int read() throws IOException {
        // Returns the byte decoded by the previous call; this call decodes the following one.
        int returnValue = nextByte;
        if (nextByte == -1) {
            // Past end-of-stream the decoder is never touched again.
            return -1;
        }

        int currentCount = decoder.getCurrentCount(model.frequency[model.frequency.length - 1]);
        /* Linear search downwards for the symbol given the current count */
        int i;
        // Finds the highest symbol whose start is at most the count; frequency[0] is 0, so the
        // loop always stops.
        for (i = Order0Model.NUM_SYMBOLS - 1; model.frequency[i] > currentCount; i--) {
        }
        // Symbol 256 marks end-of-stream and becomes -1.
        nextByte = i == Order0Model.NUM_SYMBOLS - 1 ? -1 : i;
        // Removes the range before updating the model, the same order the encoder uses.
        decoder.removeRange(model.frequency[i], model.frequency[i + 1], model.frequency[model.frequency.length - 1]);
        model.update(i);
        return returnValue;
    }

    @Override
    public void close() throws IOException {
        // do nothing
    }

    @Override
    public int available() {
        // One byte is known to be ready only while the lookahead holds one.
        if (nextByte >= 0) {
            return 1;
        }
        return 0;
    }

    @Override
    public synchronized void mark(int readLimit) {
        //Mark not supported
    }

    @Override
    public boolean markSupported() {
        return false;
    }

    @Override
    public int read(@NotNull byte[] cbuf) throws IOException {
        return read(cbuf, 0, cbuf.length);
    }

    @Override
    public int read(byte[] cbuf, int offset, int len) throws IOException {
        int i;
        for (i = offset; i < offset + len; i++) {
            int chInt = read();
            if (chInt == -1) {
                return i == offset ? -1 : i - offset;
            }
            cbuf[i] = (byte) (chInt & 0xFF);
        }
        // A non-positive len reads nothing and returns 0.
        return len > 0 ? len : 0;
    }

    @Override
    public long skip(long n) throws IOException {
        long i = 0;
        while (i < n) {
            if (this.read() == -1) {
                return i;
            }
            i++;
        }
        return n;
    }
}
