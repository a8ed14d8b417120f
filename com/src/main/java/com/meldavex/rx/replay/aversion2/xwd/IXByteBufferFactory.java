/*
 * Supplies fixed-size chunks of input as buffers, which are handed back through doneWithBuffer, or
 * as byte arrays.
 */
package com.meldavex.rx.replay.aversion2.xwd;

import com.meldavex.rx.session.nio.XByteBuffer;

import java.io.IOException;

public interface IXByteBufferFactory
{
    XByteBuffer buildBuffer(int bytesToExtract, String context)
        throws IOException;

    void doneWithBuffer(XByteBuffer buffer);

    byte[] buildBytes(int bytesToExtract, String context)
        throws IOException;
}
