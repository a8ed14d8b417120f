/*
 * Supplies fixed-size chunks from an InputStream for the XWD code. buildBytes fills an array of
 * exactly the requested size and fails if the stream ends first. buildBuffer wraps that array and
 * applies the XWDBufferFactory byte order, so reads from this buffer follow the same order as
 * buffers built by XWDBufferFactory.
 */
package com.meldavex.rx.replay.aversion2.xwd;

import com.meldavex.rx.session.nio.XByteBuffer;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class InputStreamXByteBufferFactory implements IXByteBufferFactory {
    
    private final InputStream stream;
    
    public InputStreamXByteBufferFactory(final InputStream stream) {
        this.stream = stream;
    }

    @Override
    public XByteBuffer buildBuffer(final int bytesToExtract, final String context)
            throws IOException
    {
        final XByteBuffer result =
                new XByteBuffer(ByteBuffer.wrap(buildBytes(bytesToExtract, context)));
        // Apply the shared byte order here, because the wrapped buffer would otherwise keep the
        // ByteBuffer default.
        XWDBufferFactory.setByteOrder(result);

        return result;
    }

    @Override
    public void doneWithBuffer(XByteBuffer buffer) {}

    @Override
    public byte[] buildBytes(final int bytesToExtract, final String context)
        throws IOException
    {
        final byte[] result = new byte[bytesToExtract];
        readBytesFromStream(result, context);
        return result;
    }

    private void readBytesFromStream(final byte[] bytes, final String context)
            throws IOException
    {
        int bytesRead = 0;
        int readBytes;
        // A single read may return fewer bytes than asked for, so keep reading until the array is
        // full or read returns zero or -1.
        do {
            readBytes =
                    this.stream.read(bytes, bytesRead, bytes.length - bytesRead);

            if (readBytes > 0) {
                bytesRead += readBytes;
            }
        } while (readBytes > 0 && bytesRead < bytes.length);

        // A short stream is an error, not a partial result. For example, asking for 12 ColorItem
        // bytes when only 8 remain throws "Failed to read 12 ColorItem bytes from the
        // InputStream".
        if (bytesRead != bytes.length) {
            throw new IOException("Failed to read " + bytes.length + " " + context
                                  + " bytes from the InputStream");
        }
    }
}
