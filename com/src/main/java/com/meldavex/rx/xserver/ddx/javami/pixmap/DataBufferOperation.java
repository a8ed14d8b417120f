/*
 * Dispatches one operation to a typed handler chosen by pixmap depth, so subclasses work directly
 * on a byte, unsigned short or int DataBuffer. run() casts the stored buffer without checking, so
 * a buffer whose type doesn't match the given depth fails with ClassCastException.
 */
package com.meldavex.rx.xserver.ddx.javami.pixmap;

import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;
import java.awt.image.DataBufferUShort;

/**
 * Template class for performing operations on the bit sets of a pixmap image.
 *
 */
public abstract class DataBufferOperation {
    private final int depth;
    private final DataBuffer buffer;

    public DataBufferOperation(final int depth, final DataBuffer buffer) {
        this.depth = depth;
        this.buffer = buffer;
    }

    public final void run() {
        // Depths 5 to 8 go to bytes, 9 to 16 to shorts, and all others, including 1 to 4 and
        // anything above 16, to ints; for example depth 12 reaches onShortBuffer and depth 1
        // reaches onIntBuffer.
        if ((depth > 4) && (depth <= 16)) {
            if (depth <= 8) {
                onByteBuffer((DataBufferByte)buffer);
            } else {
                onShortBuffer((DataBufferUShort)buffer);
            }
        } else {
            onIntBuffer((DataBufferInt)buffer);
        }
    }

    protected abstract void onIntBuffer(DataBufferInt buffer);

    protected abstract void onShortBuffer(DataBufferUShort buffer);

    protected abstract void onByteBuffer(DataBufferByte buffer);
}
