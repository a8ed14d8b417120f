/*
 * Wraps a java.nio ByteBuffer with reference counting and typed get and put helpers. Buffers built
 * from a capacity are checked out of DirectByteBufferPool and checked back in when their last
 * reference is released. Duplicates share the parent's bytes and hold one reference on it until
 * their own count reaches zero. Buffers wrapping a caller's ByteBuffer are not counted. Array
 * transfers loop element by element below a per-type threshold and use a bulk view transfer above
 * it. The pad variants skip or write bytes so that the amount transferred becomes a multiple of
 * padValue.
 */
package com.meldavex.rx.nio.buffer;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BasicByteBuffer
{
    /**
     * Java fills this array with zeros; putPad writes it in chunks of at most 32 bytes, so a
     * longer pad takes several puts.
     */
    protected final static byte[] padding=new byte[32];
    // thresholds (important that we have a good #)
    // We want to avoid for-loops when we can use bulk transfer
    private final static int SHORT_THRESHOLD=11;
    /**
     * The get methods compare against these thresholds directly, while the put methods add a
     * per-type offset, so put(int[]) switches to bulk only from 20 elements upward.
     */
    private final static int INT_THRESHOLD=11;
    private final static int FLOAT_THRESHOLD=13;
    private final static int DOUBLE_THRESHOLD=2;

    protected final ByteBuffer buffer;
    /**
     * False only for a wrapped ByteBuffer; addRef and release then do nothing, and the buffer
     * never goes back to the pool.
     */
    private final boolean trackReferences;
    private int references;
    /**
     * Non-null only for duplicates, whose final release passes on to this parent rather than to
     * the pool.
     */
    @Nullable private final BasicByteBuffer parent;

    public BasicByteBuffer(final int capacity)
    {
        // The byte order is forced to big-endian whatever state the pooled buffer is in, and the
        // count starts at one, owned by the caller.
        buffer=DirectByteBufferPool.getInstance().checkOut(capacity);
        buffer.order(ByteOrder.BIG_ENDIAN);
        trackReferences=true;
        references=1;
        parent=null;
    }

    protected BasicByteBuffer(@NotNull final BasicByteBuffer parent)
    {
        // ByteBuffer.duplicate shares the content but gives this view its own position, limit and
        // mark.
        buffer=parent.buffer.duplicate();
        trackReferences=true;
        references=1;
        this.parent=parent;
        // The parent is held so that its pooled storage cannot be checked in while this view still
        // reads or writes it.
        this.parent.addRef();
    }

    @SuppressWarnings("unused")
    public BasicByteBuffer(final ByteBuffer buffer)
    {
        this.buffer=buffer;
        trackReferences=false;
        references=0;
        parent=null;
    }

    @SuppressWarnings({"unused","WeakerAccess"})
    public final synchronized void addRef() 
    {
        if (trackReferences)
        {
            references++;
        }
    }

    @SuppressWarnings("WeakerAccess")
    public final synchronized void release() 
    {
        if (trackReferences)
        {
            if (references==0)
            {
                throw new IllegalStateException();
            }
            references--;
            if (references==0)
            {
                if (parent!=null)
                {
                    parent.release();
                }
                else
                {
                    DirectByteBufferPool.getInstance().checkIn(buffer);
                }
            }
        }
    }

    @SuppressWarnings("WeakerAccess")
    public ByteBuffer getBuffer() 
    {
        return buffer;
    }

    public final ByteOrder order()
    {
        return buffer.order();
    }

    public final void order(final ByteOrder order)
    {
        buffer.order(order);
    }

    public final int capacity()
    { 
        return buffer.capacity(); 
    }

    public final int position()
    { 
        return buffer.position(); 
    }

    public final void position(final int position)
    {
        buffer.position(position);
    }

    public final int limit() 
    { 
        return buffer.limit(); 
    }

    public final void limit(final int limit)
    {
        buffer.limit(limit);
    }

    public final int remaining()
    {
        return buffer.remaining();
    }

    public final void flip() 
    { 
        buffer.flip(); 
    }

    public final void compact() 
    { 
        buffer.compact(); 
    }

    public final void clear()
    {
        buffer.clear();
    }

    @SuppressWarnings("WeakerAccess")
    public BasicByteBuffer duplicate()
    {
        return new BasicByteBuffer(this);
    }
    
    public final byte get()
    {
        return buffer.get();
    }

    public final void get(final byte[] bytes)
    {
        buffer.get(bytes);
    }

    public final void get(final byte[] bytes, final int offset, final int length)
    { 
        buffer.get(bytes, offset, length); 
    }

    /**
     * Reads the whole array and then moves past padding, as skipPad describes.
     */
    public final void get(final byte[] bytes, final int padValue)
    {
        buffer.get(bytes);
        skipPad(bytes.length, padValue);
    }

    public final short getShort()
    {
        return buffer.getShort();
    }

    /**
     * A view buffer starts at the current position and has its own position, so after a bulk get
     * the parent's position is moved by hand: 20 shorts advance it by 40 bytes.
     */
    public final void get(final short[] shorts)
    {
        if (shorts.length<SHORT_THRESHOLD)
        {
            for (int i=0; i<shorts.length; i++)
            {
                shorts[i]=buffer.getShort();
            }
        }
        else
        {
            // use bulk
            buffer.asShortBuffer().get(shorts);
            final int byteCount=shorts.length<<1;
            buffer.position(buffer.position()+byteCount);
        }
    }

    public final void get(final short[] shorts, final int padValue)
    {
        get(shorts);
        skipPad(shorts.length << 1, padValue);
    }

    public final int getInt()
    {
        return buffer.getInt();
    }

    public final int getInt(final int index)
    {
        return buffer.getInt(index);
    }
    
    public final void get(final int[] ints)
    {
        if (ints.length<INT_THRESHOLD)
        {
            for (int i=0; i<ints.length; i++)
            {
                ints[i]=buffer.getInt();
            }
        }
        else
        {
            // use bulk
            buffer.asIntBuffer().get(ints);
            final int byteCount=ints.length<<2;
            buffer.position(buffer.position()+byteCount);
        }
    }

    public final void get(final int[] ints, final int padValue)
    {
        get(ints);
        skipPad(ints.length << 2, padValue);
    }

    public final long getLong()
    {
        return buffer.getLong();
    }

    /**
     * Longs share the int threshold, so arrays of fewer than 11 longs are read one at a time.
     */
    public final void get(final long[] longs)
    {
        if (longs.length<INT_THRESHOLD)
        {
            for (int i=0; i<longs.length; i++)
            {
                longs[i]=buffer.getLong();
            }
        }
        else
        {
            // use bulk
            buffer.asLongBuffer().get(longs);
            final int byteCount=longs.length<<3;
            buffer.position(buffer.position()+byteCount);
        }
    }

    public final void get(final long[] longs, final int padValue)
    {
        get(longs);
        skipPad(longs.length << 3, padValue);
    }

    public final float getFloat()
    {
        return buffer.getFloat();
    }

    public final void get(final float[] floats)
    {
        if (floats.length<FLOAT_THRESHOLD)
        {
            for (int i=0; i<floats.length; i++)
            {
                floats[i]=buffer.getFloat();
            }
        }
        else
        {
            // use bulk
            buffer.asFloatBuffer().get(floats);
            final int byteCount=floats.length<<2;
            buffer.position(buffer.position()+byteCount);
        }
    }

    public final double getDouble()
    {
        return buffer.getDouble();
    }

    /**
     * With a threshold of 2, only empty or one-element arrays take the loop.
     */
    public final void get(final double[] doubles)
    {
        if (doubles.length<DOUBLE_THRESHOLD)
        {
            for (int i=0; i<doubles.length; i++)
            {
                doubles[i]=buffer.getDouble();
            }
        }
        else
        {
            // use bulk
            buffer.asDoubleBuffer().get(doubles);
            final int byteCount=doubles.length<<3;
            buffer.position(buffer.position()+byteCount);
        }
    }

    /**
     * With bytesGotten 5 and padValue 4, the remainder is 1, so 3 bytes are skipped and 8 bytes
     * are consumed in all. A padValue of zero or below, or an exact multiple, skips nothing.
     */
    public final void skipPad(final int bytesGotten, final int padValue)
    {
        if (padValue>0)
        {
            final int remainder=bytesGotten%padValue;
            if (remainder>0)
            {
                // pad it
                final int padding=padValue-remainder;
                buffer.position(buffer.position()+padding);
            }
        }
    }

    /**
     * Writes the bytes from position to limit into the channel, advances position by the count
     * written and returns that count, which may be less than remaining.
     */
    public final int get(final WritableByteChannel writableByteChannel) throws IOException 
    {
        return writableByteChannel.write(buffer);
    }

    /**
     * Only the low 8 bits of byteValue are stored.
     */
    public final void putByte(final int byteValue)
    {
        buffer.put((byte)byteValue);
    }

    public final void put(final byte byteValue)
    {
        buffer.put(byteValue);
    }

    public final void put(final byte[] bytes)
    {
        buffer.put(bytes);
    }

    public final void put(final byte[] bytes, final int offset, final int length)
	{
		buffer.put(bytes, offset, length);
	}

	public final void put(final byte[] bytes, final int padValue)
	{
		buffer.put(bytes);
		putPad(bytes.length, padValue);
	}

	public final void putShort(final short shortValue)
	{
		buffer.putShort(shortValue);
	}

	/**
	 * Bulk transfer starts at 15 shorts; position is advanced by hand because the view does not
	 * move it.
	 */
	public final void put(final short[] shorts)
	{
		if (shorts.length<(SHORT_THRESHOLD+4))
		{
			for (final short shortValue : shorts)
			{
				buffer.putShort(shortValue);
			}
		}
		else
		{
			// use bulk
			buffer.asShortBuffer().put(shorts);
			final int byteCount=shorts.length<<1;
			buffer.position(buffer.position()+byteCount);
		}
	}

	public final void put(final short[] shorts, final int padValue)
	{
		put(shorts);
        putPad(shorts.length << 1, padValue);
	}

	public final void putInt(final int intValue)
	{
		buffer.putInt(intValue);
	}
	
	/**
	 * Ints are written one at a time below 20 elements.
	 */
	public final void put(final int[] ints)
	{
		if (ints.length<(INT_THRESHOLD+9))
		{
			for (final int intValue : ints)
			{
				buffer.putInt(intValue);
			}
		}
		else
		{
			// use bulk
			buffer.asIntBuffer().put(ints);
			final int byteCount=ints.length<<2;
			buffer.position(buffer.position()+byteCount);
		}
	}

	public final void put(final int[] ints, final int padValue)
	{
		put(ints);
		putPad(ints.length << 2, padValue);
	}

	public final void putLong(final long longValue)
	{
		buffer.putLong(longValue);
	}

	/**
	 * Longs switch to bulk at 15 elements.
	 */
	public final void put(final long[] longs)
	{
		if (longs.length<(INT_THRESHOLD+4))
		{
			for (final long longValue : longs)
			{
				buffer.putLong(longValue);
			}
		}
		else
		{
			// use bulk
			buffer.asLongBuffer().put(longs);
			final int byteCount=longs.length<<3;
			buffer.position(buffer.position()+byteCount);
		}
	}

	public final void put(final long[] longs, final int padValue)
	{
		put(longs);
		putPad(longs.length << 3, padValue);
	}

	/**
	 * Floats switch to bulk at 20 elements; no padded variant exists.
	 */
	public final void put(final float[] floats)
	{
		if (floats.length<(FLOAT_THRESHOLD+7))
		{
			for (final float floatValue : floats)
			{
				buffer.putFloat(floatValue);
			}
		}
		else
		{
			// use bulk
			buffer.asFloatBuffer().put(floats);
			final int byteCount=floats.length<<2;
			buffer.position(buffer.position()+byteCount);
		}
	}

	/**
	 * Doubles switch to bulk at 16 elements.
	 */
	public final void put(final double[] doubles)
	{
		if (doubles.length<(DOUBLE_THRESHOLD+14))
		{
			for (final double doubleValue : doubles) {
				buffer.putDouble(doubleValue);
			}
		}
		else 
		{
			// use bulk
			buffer.asDoubleBuffer().put(doubles);
			final int byteCount=doubles.length<<3;
			buffer.position(buffer.position()+byteCount);
		}
	}
    
    /**
     * Copies the source's remaining bytes and advances the position of both buffers; if there is
     * too little room, ByteBuffer throws BufferOverflowException.
     */
    public final void put(final BasicByteBuffer basicByteBuffer)
    {
        buffer.put(basicByteBuffer.buffer);    
    }
    
    /**
     * With bytesPut 70 and padValue 64, the remainder is 6 and the padding is 58, written as 32
     * bytes and then 26. A padValue of zero or below writes nothing.
     */
    public final void putPad(final int bytesPut, final int padValue)
    {
        if (padValue>0)
        {
            final int remainder=bytesPut%padValue;
            if (remainder>0)
            {
                // pad it
                int padding=padValue-remainder;
                while (padding>BasicByteBuffer.padding.length)
                {
                    buffer.put(BasicByteBuffer.padding);
                    padding-= BasicByteBuffer.padding.length;
                }
                if (padding>0)
                {
                    buffer.put(BasicByteBuffer.padding, 0, padding);                
                }
            }
        }    
    }

    public final int put(final ReadableByteChannel readableByteChannel) throws IOException
    {
        // Fills the buffer from position up to limit and returns the number of bytes read, or -1
        // at end of stream.
        return readableByteChannel.read(buffer);    
    }

    /**
     * Compares the remaining bytes through duplicates, so neither buffer's position moves. The
     * duplicates are released in finally even if a read throws. Null, or a different remaining
     * count, returns false without copying.
     */
    @SuppressWarnings("WeakerAccess")
    public boolean isContentEqual(@Nullable final BasicByteBuffer that)
    {
        if (that==null) { return false; }
        if (this.remaining()==that.remaining())
        {
            BasicByteBuffer thisClone=null;
            BasicByteBuffer thatClone=null;
            try 
            {
                thisClone=this.duplicate();
                final byte[] thisBytes=new byte[thisClone.remaining()];
                thisClone.get(thisBytes);
                thatClone=that.duplicate();
                final byte[] thatBytes=new byte[thatClone.remaining()];
                thatClone.get(thatBytes);                
                return Arrays.equals(thisBytes, thatBytes);
            }
            finally
            {
                if (thisClone!=null)
                {
                    thisClone.release();
                }
                if (thatClone!=null)
                {
                    thatClone.release();
                }
            }
        }
        else
        {
            // different length
            return false;    
        }
    }

    /**
     * Hashes the same bytes that isContentEqual compares, so buffers with equal content get equal
     * hashes. The position stays where it was.
     */
    @SuppressWarnings("WeakerAccess")
    public int getContentHash()
    {
        BasicByteBuffer thisClone=null;
        try 
        {
            thisClone=this.duplicate();
            final byte[] thisBytes=new byte[thisClone.remaining()];
            thisClone.get(thisBytes);
            return Arrays.hashCode(thisBytes);
        }
        finally
        {
            if (thisClone!=null)
            {
                thisClone.release();
            }
        }
    }
}
