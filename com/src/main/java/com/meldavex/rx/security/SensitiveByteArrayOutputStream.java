package com.meldavex.rx.security;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

/**
 * Class for caching more sensitive assets than ByteArrayOutputStream in which the stream details need cleanup
 * so that the assets stored in the stream are overwritten.
 * It does not attempt to clear data written out to another location, writeTo(OutputStream). Meant for that
 * output stream to perform that.
 */
public class SensitiveByteArrayOutputStream extends ByteArrayOutputStream
{
    /**
     * Once set, it is never cleared. Reads, transfers and reset then throw.
     */
    private boolean closed = false;

    @Override
    public synchronized void write(int b)
    {
        int newcount = count + 1;
        if (newcount > buf.length) {
            // Capacity doubles or grows to the needed size, whichever is larger, e.g. length 32
            // with count 32 grows to 64 on one more byte.
            byte newbuf[] = Arrays.copyOf(buf, Math.max(buf.length << 1, newcount));
            // The old array is zeroed before it is dropped, so copied bytes do not linger in the
            // discarded buffer.
            Arrays.fill(buf, (byte) 0);
            buf = newbuf;
        }
        buf[count] = (byte) b;
        count = newcount;
    }

    @Override
    public synchronized void write(@NotNull byte[] b, int off, int len)
    {
        // off + len < 0 catches int overflow, e.g. off 1 with len Integer.MAX_VALUE wraps
        // negative.
        if (off < 0 || off > b.length || len < 0 || off + len > b.length || off + len < 0) {
            throw new IndexOutOfBoundsException();
        } else if (len == 0) {
            return;
        }
        int newcount = count + len;
        if (newcount > buf.length) {
            byte newbuf[] = Arrays.copyOf(buf, Math.max(buf.length << 1, newcount));
            Arrays.fill(buf, (byte) 0);
            buf = newbuf;
        }
        System.arraycopy(b, off, buf, count, len);
        count = newcount;
    }

    /**
     * Must be called on a write complete of the data in this stream. Or there will be no clearing. After close has been called,
     * the stream's bytes may not be transferred, nor may it be reset.
     *
     * @throws IOException upon inability to close superclass.
     */
    @Override
    public synchronized void close() throws IOException
    {
        super.close(); //does nothing in the implementation
        closed = true;
        // Zeroes the whole array, including capacity beyond count. Count itself is not changed.
        Arrays.fill(buf, (byte) 0); //this is all that needs to happen to clear this stream on usage.
    }

    @Override
    public synchronized void writeTo(OutputStream out) throws IOException
    {
        if (closed) {
            throw new IOException("SensitiveByteArrayOutputStream has been closed!");
        }
        super.writeTo(out);
    }

    @Override
    public synchronized void reset()
    {
        if (closed) {
            throw new IllegalStateException("SensitiveByteArrayOutputStream has been closed!");
        }
        super.reset();
    }

    @Override
    public synchronized byte toByteArray()[]
    {
        if (closed) {
            throw new IllegalStateException("SensitiveByteArrayOutputStream has been closed!");
        }
        return super.toByteArray();
    }

    @Override
    public synchronized int size()
    {
        if (closed) {
            throw new IllegalStateException("SensitiveByteArrayOutputStream has been closed!");
        }
        return super.size();
    }
}
