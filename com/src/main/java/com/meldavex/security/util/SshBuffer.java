package com.meldavex.security.util;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Utility class that provides a simple wrapper around ByteBuffer for
 * reading and writing SSH primitives.
 */

public class SshBuffer
{
    /** Size of a boolean value in bytes */
    public static final int BOOLEAN_SIZE = 1;
    /** Size of a 32-bit integer value in bytes */
    public static final int UINT32_SIZE = 4;

    /**
     * Every read and write moves this buffer's position forward. Running past the limit raises
     * ByteBuffer's overflow or underflow exceptions.
     */
    private final ByteBuffer byteBuffer;

    /** Wrap a byte array as a buffer, and set the buffer to big-endian ordering */
    public SshBuffer(byte[] buf)
    {
        this.byteBuffer = ByteBuffer.wrap(buf);
        // SSH wire integers are big-endian, and every read and write below depends on this order.
        this.byteBuffer.order(ByteOrder.BIG_ENDIAN);  // make our life uniform
    }

    /** Wrap a ByteBuffer as a buffer, without affecting the buffer's ordering */
    public SshBuffer(ByteBuffer buf)
    {
        // assume ordering is correct
        this.byteBuffer = buf;
    }

    /** Returns the wrapped byteBuffer, without affecting its ordering */
    public final ByteBuffer getByteBuffer()
    {
        // assume ordering is correct
        return this.byteBuffer;
    }

    /** 32 bit writer
     * @param i a 32 bit integer.
     */
    public final void putInt(int i)
    {
        // This writes four bytes in the buffer's byte order, which is big-endian when the buffer
        // was built from a byte array.
        byteBuffer.putInt(i);
    }

    /**
     * 32 bit reader
     * @return a 32 bit integer.
     */
    public final int getInt()
    {
        return byteBuffer.getInt();
    }

    /**
     * Stores a MPInt into the buffer.
     *
     * @param value an MPInt byte[] value.
     */
    public final void putMPInt(byte[] value)
    {
        // Leading zeros are removed. So {0,0} or an empty array is written as length 0 with no
        // data bytes.
        int offset = 0;

        while (offset < value.length && value[offset] == 0x00) offset++;  // prune any "leading" zeros

        int length = value.length - offset;

        // When the first kept byte has its high bit set, a 0x00 byte is added in front so the
        // value reads as positive. For example, {0x00,0x00,0x80} is written as length 2 followed
        // by 00 80.
        if (offset < value.length && (value[offset] & 0x80) != 0)  // no neg numbers
        {
            putInt(length + 1);
            putByte((byte)0x00);
        }
        else
        {
            putInt(length);
        }
        put(value, offset, length);
    }

    /**
     * Reads a MPInt from the buffer.
     *
     * @return an MPInt byte[] value.
     * @throws BufferUnderflowException if the length >  buffer remaining.
     */
    public final byte[] getMPInt()
    {
        // The bytes come back exactly as stored, including any 0x00 sign byte.
        int length = getInt();
        int remaining = byteBuffer.remaining();
        // The length is checked before allocating, so an oversized length never allocates. The
        // four length bytes have already been read when this throws.
        if (length < 0 || length > remaining)
        {
            throw new BufferUnderflowException();
        }
        byte[] value = new byte[length];
        get(value, 0, length);
        return value;
    }

    /** Stores a String into the buffer.
     * @param value a String byte[] value.
     */
    public final void putString(byte[] value)
    {
        // A length prefix is written and then the raw bytes, with no terminator.
        putInt(value.length);
        put(value, 0, value.length);
    }

    /**
     * Reads a String from the buffer.
     *
     * @return a String byte[] value.
     * @throws BufferUnderflowException if the length >  buffer remaining.
     */
    public final byte[] getString()
    {
        int length = getInt();
        int remaining = byteBuffer.remaining();
        if (length < 0 || length > remaining)
        {
            throw new BufferUnderflowException();
        }
        byte[] value = new byte[length];
        get(value, 0, length);
        return value;
    }

    /** Boolean writer.
     * @param value a boolean byte
     */
    public final void putBoolean(boolean value)
    {
        putByte(value ? (byte)0x01 : (byte)0x00);
    }

    /** Boolean reader.
     * @return a boolean byte.
     */
    public final boolean getBoolean()
    {
        // Any nonzero byte reads as true.
        return getByte() != 0;
    }

    /** Byte writer.
     * @param value a byte.
     */
    public final void putByte(byte value) { byteBuffer.put(value); }

    /** Byte reader.
     * @return a byte.
     */
    public final byte getByte(){ return byteBuffer.get(); }

    /** Get bytes into a byte array for the length of the array.
     * @param buffer a byte array to place the results into.
     */
    public final void get(byte[] buffer)
    {
        byteBuffer.get(buffer, 0, buffer.length);
    }

    /** Put bytes into the buffer for the length of the array provided.
     * @param buffer a byte array to take the data from.
     */
    public final void put(byte[] buffer)
    {
        byteBuffer.put(buffer, 0, buffer.length);
    }

    /** Get the bytes for a length.
     * @param buffer a byte array to place the results into.
     * @param offset starting offset in the array.
     * @param length length of the data to get.
     */
    public final void get(byte[] buffer, int offset, int length)
    {
        byteBuffer.get(buffer, offset, length);
    }

    /** Put the bytes for a length.
     * @param buffer a byte array to take the data from.
     * @param offset starting offset in the array.
     * @param length length of the data to put.
     */
    public final void put(byte[] buffer, int offset, int length)
    {
        byteBuffer.put(buffer, offset, length);
    }

    /** Put another byte buffer into this one.
     * @param src the source ByteBuffer.
     */
    public final void put(ByteBuffer src)
    {
        // This takes all remaining bytes of src and moves src's position forward.
        byteBuffer.put(src);
    }

    /** Clear the internal buffer.
     */
    public final void clear()
    {
        // Position and limit are reset, but the contents are not zeroed.
        byteBuffer.clear();
    }

    /** Returns number bytes required for the value to be stored.
     * @param value a string byte[] value.
     * @return number bytes required for the value to be stored.
     */
    public static int getStringSize(byte[] value)
    {
        // This matches putString: a 4-byte length plus the data.
        return UINT32_SIZE + value.length;
    }

    /** Returns number of bytes required for the value to be stored.
     * @param value a string byte[] value.
     * @return number bytes required for the value to be stored.
     */
    public static int getMPIntSize(byte[] value)
    {
        int offset = 0;
        int zeroBytes = 0;

        while (offset < value.length && value[offset] == 0x00)
        {
            offset++;
            // inefficient but correct
            zeroBytes++;
        }

        // This adds one byte for the 0x00 prefix that putMPInt writes when the high bit is set.
        int high = (offset < value.length && (value[offset] & 0x80) != 0) ? 1 : 0;

        // For example, {0x00, 0x80} needs 4 + 1 + 2 - 1 = 6 bytes, which matches what putMPInt
        // writes.
        return UINT32_SIZE + high + value.length - zeroBytes;
    }

}
