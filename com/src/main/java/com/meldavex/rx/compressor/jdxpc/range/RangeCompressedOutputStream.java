package com.meldavex.rx.compressor.jdxpc.range;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An output stream that apply the range encoding algorithm before writing the data.
 */
public final class RangeCompressedOutputStream extends OutputStream {

    private Order0Model model;
    private RangeEncoder64 encoder;

    /**
     * Creates a new range encoding output stream to write data to the
     * specified underlying output stream.
     */
    public RangeCompressedOutputStream(OutputStream underlying) {
        encoder = new RangeEncoder64(underlying);
        model = new Order0Model();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void close() throws IOException {
        //Finish by encoding the EOF symbol (256);
        encoder.encodeRange(model.frequency[Order0Model.NUM_SYMBOLS - 1], model.frequency[Order0Model.NUM_SYMBOLS], model.frequency[Order0Model.NUM_SYMBOLS]);
        // Writes the remaining bytes and closes the underlying stream.
        encoder.flush();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void write(int respCharInt) throws IOException {
        // Only the low 8 bits count, per the OutputStream contract.
        respCharInt = respCharInt & 0xff;
        // The symbol's interval is [frequency[c], frequency[c+1]) out of the total. It is encoded
        // before the model update, the same order the decoder uses, so both sides see equal
        // counts.
        encoder.encodeRange(model.frequency[respCharInt], model.frequency[respCharInt + 1], model.frequency[model.frequency.length - 1]);
        model.update(respCharInt);
    }
}
