/*
 * Exposes a BasicByteBuffer as an InputStream that consumes bytes from its current position and
 * reports end of stream once nothing remains.
 */
package com.meldavex.rx.nio.buffer;

import com.meldavex.rx.xserver.dix.structures.Mask;

import java.io.IOException;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;

public class BasicByteBufferInputStream extends InputStream
{
    private final BasicByteBuffer basicByteBuffer;

    public BasicByteBufferInputStream(final BasicByteBuffer basicByteBuffer)
    {
        this.basicByteBuffer = basicByteBuffer;
    }

    @Override
    public int read() throws IOException
    {
        if (basicByteBuffer.remaining()<=0)
        {
            return -1;
        }
        else
        {
            // InputStream.read must return 0 to 255, or -1 for end, so the signed byte is masked.
            return Mask.BYTE_MASK & basicByteBuffer.get();
        }
    }

    /**
     * Returns fewer bytes than asked when fewer remain; with nothing left it returns -1, even when
     * len is 0.
     */
    @Override
    public int read(@NotNull final byte[] bytes, final int off, int len) throws IOException
    {
        if (basicByteBuffer.remaining()<=0)
        {
            return -1;
        }
        else
        {
            // get as much of the request as we can
            len=Math.min(len, basicByteBuffer.remaining());
            basicByteBuffer.get(bytes, off, len);
            return len;
        }
    }
}
