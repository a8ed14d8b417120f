/*
 * Creates and configures big-endian XByteBuffers for XWD data. create allocates a heap buffer of
 * the requested size and applies setByteOrder, which callers can also use on buffers obtained
 * elsewhere.
 */
package com.meldavex.rx.replay.aversion2.xwd;

import com.meldavex.rx.session.nio.XByteBuffer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.jetbrains.annotations.NotNull;

/**
 * Create common configuration used by buffers in XWD files.
 */
public class XWDBufferFactory {
    /**
     * Private constructor as all methods are static.
     */
    private XWDBufferFactory() { }

    /**
     * Allocate a buffer and set its byte order to BigEndian (network order).
     * @param size of the returned buffer; in bytes
     * @return new, XWD ready buffer
     */
    public static XByteBuffer create(final int size) {
        final XByteBuffer result = new XByteBuffer(ByteBuffer.allocate(size));
        setByteOrder(result);
        return result;
    }

    /**
     * Ensure that the given buffer has its byte order set to BigEndian (network order).
     * @param buffer to set
     */
    public static void setByteOrder(@NotNull final XByteBuffer buffer) {
        // XWD header words are big-endian; imageByteOrder describes only the image data, not these
        // words.
        buffer.order(ByteOrder.BIG_ENDIAN);
    }
}
