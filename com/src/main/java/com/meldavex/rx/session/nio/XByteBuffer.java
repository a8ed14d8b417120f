/*
 * Reads and writes X protocol wire types through the ByteBuffer held by BasicByteBuffer, advancing
 * its position with each call: signed INTn, unsigned CARDn, floats, Latin-1 strings, padding and
 * GLX render command blocks. Unsigned values are widened and masked so they come back
 * non-negative, and pad32 variants move a full 32-bit word for a smaller value. Lists of 15 or
 * more elements are moved in one bulk byte-array transfer and assembled by hand in the buffer's
 * byte order. Strings go through a per-instance ISO-8859-1 encoder and decoder created on first
 * use, and pad() gives the bytes needed to reach the next 4-byte boundary after a variable-length
 * field.
 */
package com.meldavex.rx.session.nio;

import com.meldavex.rx.nio.buffer.BasicByteBuffer;
import com.meldavex.rx.util.CharsetFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawLISTofSTR;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.IRawGLRenderCmd;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * A specialized ByteBuffer for x protocol, adding type specific methods that work with the x types
 */
public final class XByteBuffer extends BasicByteBuffer
{
    /**
     * Returns the number of bytes (0 to 3) needed to round len up to a multiple of 4: len 5 gives
     * 5&3=1, 4-1=3, 3&3=3; len 8 gives 0, then 4, and the final &3 turns 4 into 0 so aligned
     * lengths get no padding.
     */
    public static int pad(int len)
    {
        return (4-(len&3))&3;
    }

    /**
     * Shared charset from which each instance builds its own encoder and decoder on first use.
     */
    private static final Charset Latin_1_Charset = CharsetFactory.getCharset("ISO-8859-1");

    /**
     * Created lazily by getCharEncoder and kept for the life of this buffer; it starts null again
     * in a duplicate because the copy constructor does not copy it.
     */
    private CharsetEncoder latin1Encoder;
    private CharsetDecoder latin1Decoder;


    public XByteBuffer(int size)
    {
        super( size );
    }

    /**
     * Used by duplicate(); the Latin-1 coders are not carried over and are rebuilt on demand.
     */
    private XByteBuffer(XByteBuffer xByteBuffer)
    {
        super(xByteBuffer);
    }

    public XByteBuffer(ByteBuffer byteBuffer)
    {
        super(byteBuffer);
    }

    // -------------------------------------------------
    // Reading APIs -- reading type primitives directly from the buffer
    // -------------------------------------------------

    @Override public XByteBuffer duplicate()
    {
        return new XByteBuffer(this);
    }


    public byte getBYTE()
    {
        return buffer.get();
    }

    public byte getINT8()
    {
        return buffer.get();
    }
    /**
     * With pad32 the value occupies a full 32-bit word and only its low byte is kept, so a word
     * 0x000000FF read this way yields -1.
     */
    public byte getINT8(boolean pad32)
    {
        return pad32 ? (byte)buffer.getInt(): buffer.get();
    }

    public void getLISTofINT8( byte[] datum)
    {
        get( datum );
    }
    public void getLISTofINT8( byte[] datum, boolean pad32)
    {
        get( datum, pad32 ? 4 : 0 );
    }

    public int getINT8asInt()
    {
        return buffer.get();
    }
    /**
     * The cast to byte keeps the result signed, so the pad32 form yields -128..127 just like the
     * one-byte form.
     */
    public int getINT8asInt(boolean pad32)
    {
        return pad32 ? (byte)buffer.getInt(): buffer.get();
    }

    public short getINT16()
    {
        return buffer.getShort();
    }
    /**
     * Reads the whole 32-bit slot and keeps its low 16 bits as a signed short.
     */
    public short getINT16(boolean pad32)
    {
        return pad32 ? (short)buffer.getInt(): buffer.getShort();
    }

    public void getLISTofINT16( short[] datum)
    {
        get( datum );
    }

    public void getLISTofINT16( short[] datum, boolean pad32 )
    {
        get( datum, pad32 ? 4 : 0);
    }

    public int getINT16asInt()
    {
        return buffer.getShort();
    }

    public int getINT16asInt(boolean pad32)
    {
        return pad32 ? (short)buffer.getInt(): buffer.getShort();
    }

    public int getINT32()
    {
        return buffer.getInt();
    }

    public void getLISTofINT32(int[] datum)
    {
        get( datum );
    }

    public long getINT64()
    {
        return buffer.getLong();
    }

    /**
     * Unsigned byte widened to short so 0xFF reads as 255 rather than -1.
     */
    public short getCARD8()
    {
        return (short)(buffer.get()&0xFF);
    }

    /**
     * Absolute read at idx that leaves the position unchanged.
     */
    public short getCARD8(int idx)
    {
        return (short) (buffer.get(idx)&0xFF);
    }
    public short getCARD8(boolean pad32)
    {
        return pad32 ? (short) (buffer.getInt()&0xFF): (short) (buffer.get()&0xFF);
    }

    /**
     * Under 15 elements each byte is read individually; larger lists are pulled in one bulk get
     * into a temporary array and then masked to 0..255, trading an allocation for fewer buffer
     * calls.
     */
    public void getLISTofCARD8( short[] datum )
    {
        if(datum.length < 15)
        {
            for(int i=0; i<datum.length; i++)
            {
                datum[i] = (short) (buffer.get()&0xFF);
            }
        }
        else
        {
            byte [] array = new byte[datum.length];
            buffer.get( array );
            for(int i=0; i<datum.length; i++)
            {
                datum[i] = (short) (array[i]&0xFF);
            }

        }
    }

    /**
     * The unpadded read runs first, so the padding step knows that exactly datum.length bytes were
     * consumed; alignment to 4 is then handled by the inherited skipPad.
     */
    public void getLISTofCARD8( short[] datum, boolean pad32 )
    {
        getLISTofCARD8( datum );
        if( pad32 )
        {
            skipPad( datum.length, 4);
        }
    }

    public byte getCARD8asByte()
    {
        return buffer.get();
    }

    public byte getCARD8asByte(boolean pad32)
    {
        return pad32 ? (byte) buffer.getInt(): buffer.get();
    }

    public void getLISTofCARD8asByte( byte[] datum )
    {
        buffer.get( datum );
    }

    public void getLISTofCARD8asByte( byte[] datum, boolean pad32
    )
    {
        get(datum, pad32 ? 4 : 0);
    }

    public void getLISTofCARD8asInt( int[] datum)
    {
        if(datum.length < 15)
        {
            for(int i=0; i<datum.length; i++)
            {
                datum[i] = buffer.get()&0xFF;
            }
        }
        else
        {
            byte [] array = new byte[datum.length];
            buffer.get( array );
            for(int i=0; i<datum.length; i++)
            {
                datum[i] = array[i]&0xFF;
            }

        }
    }

    public void getLISTofCARD8asInt( int[] datum, boolean pad32)
    {
        getLISTofCARD8asInt( datum );
        if( pad32 )
        {
            skipPad( datum.length, 4);
        }
    }

    public int getCARD8asInt()
    {
        return buffer.get()&0xFF;
    }
    public int getCARD8asInt(boolean pad32)
    {
        // The cast binds before the mask, so only the low byte of the 32-bit word survives and the
        // result lies in 0..255.
        return pad32 ? (byte)buffer.getInt()&0xFF: buffer.get()&0xFF;
    }

    public int getCARD16()
    {
        return buffer.getShort()&0xFFFF;
    }

    public int getCARD16(int idx)
    {
        return buffer.getShort(idx)&0xFFFF;
    }
    /**
     * In the padded form the full word is read and masked, so a word 0x0001FFFF yields 65535.
     */
    public int getCARD16(boolean pad32)
    {
        return pad32 ? buffer.getInt()&0xFFFF: buffer.getShort()&0xFFFF;
    }

    /**
     * The bulk path assembles each value from two bytes in the buffer's own order, because the raw
     * array bypasses ByteBuffer's order handling.
     */
    public void getLISTofCARD16( int[] datum )
    {
        if(datum.length < 15)
        {
            for(int i=0; i<datum.length; i++)
            {
                datum[i] = buffer.getShort()&0xFFFF;
            }
        }
        else
        {
            byte[] array = new byte[datum.length<<1];
            buffer.get( array );
            int idx = 0;
            if( buffer.order() == ByteOrder.LITTLE_ENDIAN)
            {
                for(int i=0; i<datum.length; i++)
                {
                    // Little-endian: the first byte is the low half, so bytes 0x34, 0x12 give
                    // 0x1234.
                    int v = (array[idx++]&0xFF) | ((array[idx++]&0xFF)<<8);
                    datum[i] = v&0xFFFF;
                }
            }
            else
            {
                for(int i=0; i<datum.length; i++)
                {
                    // Big-endian: the first byte is the high half, so bytes 0x12, 0x34 give
                    // 0x1234.
                    int v = ((array[idx++]&0xFF)<<8) | (array[idx++]&0xFF);
                    datum[i] = v&0xFFFF;
                }
            }
        }
    }

    public void getLISTofCARD16( int[] datum, boolean pad32 )
    {
        getLISTofCARD16( datum );
        if( pad32 )
        {
            // Each CARD16 is two bytes, so padding is computed from datum.length shifted left by
            // one.
            skipPad( datum.length<<1, 4);
        }
    }

    public short getCARD16asShort()
    {
        return buffer.getShort();
    }

    public short getCARD16asShort(boolean pad32)
    {
        return pad32 ? (short) (buffer.getInt()&0xFFFF): buffer.getShort();
    }

    public void getLISTofCARD16asShort( short[] datum )
    {
        get( datum );
    }

    public void getLISTofCARD16asShort( short[] datum, boolean pad32)
    {
        get(datum, pad32 ? 4 : 0);
    }

    /**
     * Masking into a long keeps the full unsigned range, so word 0xFFFFFFFF reads as 4294967295
     * instead of -1.
     */
    public long getCARD32()
    {
        return buffer.getInt()&0xFFFFFFFFL;
    }

    /**
     * Same small-versus-bulk split as the CARD16 list; no padded form is offered here because
     * 32-bit elements already end on a word boundary.
     */
    public void getLISTofCARD32( long[] datum )
    {
        if(datum.length < 15)
        {
            for(int i=0; i<datum.length; i++)
            {
                datum[i] = buffer.getInt()&0xFFFFFFFFL;
            }
        }
        else
        {
            byte[] array = new byte[datum.length<<2];
            buffer.get( array );
            int idx=0;
            if( buffer.order() == ByteOrder.LITTLE_ENDIAN)
            {
                for(int i=0; i<datum.length; i++)
                {
                    // Little-endian: the four bytes are assembled lowest first into an int, then
                    // masked into the long so the top bit does not become a sign.
                    int v = (array[idx++]&0xFF) | ((array[idx++]&0xFF)<<8) | ((array[idx++]&0xFF)<<16) | ((array[idx++]&0xFF)<<24);
                    datum[i] = v&0xFFFFFFFFL;
                }
            }
            else
            {
                for(int i=0; i<datum.length; i++)
                {
                    int v = ((array[idx++]&0xFF)<<24) | ((array[idx++]&0xFF)<<16) | ((array[idx++]&0xFF)<<8) | (array[idx++]&0xFF);
                    datum[i] = v&0xFFFFFFFFL;
                }
            }
        }
    }

    public int getCARD32asInt()
    {
        return buffer.getInt();
    }

    public int getCARD32asInt(int idx)
    {
        return buffer.getInt(idx);
    }

    public void getLISTofCARD32asInt( int[] datum )
    {
        get( datum );
    }

    public float getFLOAT32()
    {
        return buffer.getFloat();
    }

    public void getLISTofFLOAT32( float[] floats)
    {
        get( floats );
    }

    public double getFLOAT64()
    {
        return buffer.getDouble();
    }

    public void getLISTofFLOAT64( double[] datum )
    {
        get( datum );
    }

    public String getSTRING8(int count, boolean depad)
    {
        return getSTRING8(count, depad, 0);
    }

    /**
     * constPadding is added before computing the pad so that fixed bytes preceding the string
     * count toward alignment; count 5 with constPadding 2 gives 7 and skips 1 byte.
     */
    public String getSTRING8(int count, boolean depad, int constPadding)
    {
        String value = getSTRING8(count);
        if( depad )
            skipPAD8( pad(count+constPadding));
        return value;
    }

    /**
     * Copies exactly count bytes and decodes them as ISO-8859-1; a decoding failure is rethrown as
     * IllegalArgumentException.
     */
    public String getSTRING8(int count)
    {
        byte[] by = new byte[count];
        buffer.get( by, 0, count );
        CharBuffer cb;
        try
        {
            cb = getCharDecoder().decode(ByteBuffer.wrap(by));
        }
        catch( CharacterCodingException e )
        {
            throw new IllegalArgumentException( "Bytes received cannot be converted from ISO-LATIN-1 to Unicode", e );
        }
        return cb.toString();
    }

    /**
     * STR layout: one unsigned length byte followed by that many characters, with no padding.
     */
    public String getSTR()
    {
        int len = getCARD8asInt();
        return getSTRING8(len);
    }

    public String getStrWithPAD()
    {
        return getStrWithPAD(0);
    }

    /**
     * The pad covers the length byte too: len 6 with constPadding 0 gives 7 bytes so far, so 1 pad
     * byte is skipped.
     */
    public String getStrWithPAD(int constPadding)
    {
        int len = getCARD8asInt();
        String value = getSTRING8(len);
        skipPAD8(pad(constPadding + 1 + len));
        return value;
    }


    /**
     * Padding is applied once to the combined size of all entries, not per string; entries "ab"
     * and "c" occupy 3+2=5 bytes, so 3 bytes are skipped.
     */
    public RawLISTofSTR getLISTofSTR( int count )
    {
        String[] lists = new String[ count ];
        int pos = buffer.position();
        for(int i=0; i<count; i++)
        {
            lists[i] = getSTR();
        }
        int bytesRead = buffer.position() - pos;
        skipPAD8(pad(bytesRead));
        return new RawLISTofSTR( lists );
    }

    /**
     * Moves the position forward without reading; the content of the skipped bytes is ignored.
     */
    public void skipPAD8( int pad )
    {
        buffer.position( buffer.position()+pad );
    }

    public void skipPAD8()
    {
        skipPAD8( 1 );
    }

    public void skipPAD16()
    {
        skipPAD8( 2 );
    }


    public IRawGLRenderCmd[] getGlxRenderCmds( int byteLen) throws ErrorException
    {
        List<IRawGLRenderCmd> cmds = new ArrayList<IRawGLRenderCmd>();
        int oldLimit = buffer.limit();
        try
        {
            // Narrowing the limit to position+byteLen makes the reader stop at the end of this
            // command block instead of running into the data that follows.
            buffer.limit( buffer.position() + byteLen);
            GLXRenderCmdReader reader = new GLXRenderCmdReader();
            while( remaining() > 0 )
            {
                cmds.add( reader.read( this ));
            }
        }
        finally
        {
            // Restores the caller's limit even if a command read throws ErrorException, so the
            // buffer stays usable afterwards.
            buffer.limit( oldLimit );
        }
        return cmds.toArray( new IRawGLRenderCmd[cmds.size()]);
    }

    // -------------------------------------------------
    // writing APIs -- writing type primitives directly to the buffer
    // -------------------------------------------------

    public void putINT8(byte value)
    {
        buffer.put(value);
    }
    /**
     * putInt sign-extends the byte into the 32-bit slot, so -1 is written as 0xFFFFFFFF.
     */
    public void putINT8(byte value, boolean pad32 )
    {
        if(pad32)
            buffer.putInt(value);
        else
            buffer.put(value);
    }

    public void putLISTofINT8( byte[] datum)
    {
        put( datum );
    }

    public void putLISTofINT8( byte[] datum, boolean pad32)
    {
        put( datum, pad32 ? 4 : 0);
    }

    public void putINT8asInt(int value)
    {
        buffer.put((byte)value);
    }

    /**
     * Masking before putInt zero-extends, so -1 is written as 0x000000FF, unlike putINT8 with
     * pad32.
     */
    public void putINT8asInt(int value,boolean pad32)
    {
        if(pad32)
            buffer.putInt(value & 0xFF);
        else
            buffer.put((byte) value);
    }

    public void putINT16(short value)
    {
        buffer.putShort(value);
    }
    /**
     * As with putINT8, the short is sign-extended across the padded word.
     */
    public void putINT16(short value,boolean pad32)
    {
        if(pad32)
            buffer.putInt(value);
        else
            buffer.putShort(value);
    }

    public void putLISTofINT16( short[] datum)
    {
        put( datum );
    }

    public void putLISTofINT16( short[] datum, boolean pad32 )
    {
        put( datum, pad32 ? 4 : 0);
    }

    public void putINT16asInt(int value)
    {
        buffer.putShort((short)value);
    }

    public void putINT16asInt(int value,boolean pad32)
    {
        if(pad32)
            buffer.putInt(value & 0xFFFF);
        else
            buffer.putShort((short) value);
    }

    public void putINT32(int value)
    {
        buffer.putInt(value);
    }

    public void putLISTofINT32( int[] datum)
    {
        put( datum );
    }

    public void putINT64(long value)
    {
        buffer.putLong(value);
    }

    public void putLISTofINT64( long[] datum)
    {
        put( datum );
    }

    public void putCARD8( short value )
    {
         // Only the low 8 bits of value are written.
         buffer.put((byte)value);
    }

    public void putCARD8( short value, boolean pad32)
    {
        // With pad32 the short is written as a full int without masking, so a negative value fills
        // the high bytes.
        if(pad32)
            buffer.putInt(value);
        else
            buffer.put((byte)value);
    }

    /**
     * Mirrors getLISTofCARD8: small lists are written byte by byte, while 15 or more elements are
     * narrowed into one array and written in a single put.
     */
    public void putLISTofCARD8( short[] datum)
    {
        if(datum.length < 15)
        {
            for(short s: datum)
            {
                buffer.put( (byte)s );
            }
        }
        else
        {
            byte [] array = new byte[datum.length];
            for(int i=0; i<datum.length; i++)
            {
                array[i] = (byte)datum[i];
            }
            buffer.put( array );
        }
    }

    public void putLISTofCARD8( short[] datum, boolean pad32)
    {
        putLISTofCARD8( datum );
        if( pad32 )
        {
            skipPad( datum.length, 4);
        }
    }

    public void putCARD8asByte(byte value)
    {
        buffer.put( value );
    }

    public void putCARD8asByte( byte value, boolean pad32 )
    {
        if(pad32)
            buffer.putInt(value & 0xFF);
        else
            buffer.put(value);
    }

    public void putLISTofCARD8asByte( byte[] datum)
    {
        buffer.put( datum );
    }

    public void putLISTofCARD8asByte( byte[] datum, boolean pad32)
    {
        put( datum, pad32 ? 4 : 0);
    }

    public void putCARD8asInt(int value)
    {
        buffer.put((byte)value);
    }

    public void putCARD8asInt(int value, boolean pad32)
    {
        if(pad32)
            buffer.putInt(value&0xFF);
        else
            buffer.put((byte)value);
    }

    public void putLISTofCARD8asInt( int[] datum)
    {
        if(datum.length < 15)
        {
            for(int v: datum)
            {
                buffer.put((byte)v );
            }
        }
        else
        {
            byte [] array = new byte[datum.length];
            for(int i=0; i<datum.length; i++)
            {
                array[i] = (byte)datum[i];
            }
            buffer.put( array );
        }

    }
    public void putLISTofCARD8asInt( int[] datum, boolean pad32)
    {
        putLISTofCARD8asInt( datum );
        if( pad32 )
        {
            skipPad( datum.length, 4);
        }
    }

    public void putCARD16( int value )
    {
        buffer.putShort((short)value);
    }

    public void putCARD16( int value, boolean pad32)
    {
        if(pad32)
            buffer.putInt(value & 0xFFFF);
        else
            buffer.putShort((short)value);
    }

    /**
     * The bulk path splits each value into bytes in the buffer's order by hand, because the raw
     * byte array skips ByteBuffer's ordering.
     */
    public void putLISTofCARD16( int[] datum)
    {
        if(datum.length < 15)
        {
            for(int v: datum)
            {
                buffer.putShort((short)v);
            }
        }
        else
        {
            int idx=0;
            byte[] array = new byte[datum.length<<1];
            if( buffer.order() == ByteOrder.LITTLE_ENDIAN)
            {
                for(int v: datum)
                {
                    // Little-endian writes the low byte first, so 0x1234 becomes 0x34, 0x12.
                    array[idx++] = (byte)v;
                    array[idx++] = (byte)(v>>8);
                }
            }
            else
            {
                for(int v: datum)
                {
                    array[idx++] = (byte)(v>>8);
                    array[idx++] = (byte)v;
                }
            }
            buffer.put( array );
        }
    }

    public void putLISTofCARD16( int[] datum, boolean pad32 )
    {
        putLISTofCARD16( datum );
        if( pad32 )
        {
            skipPad( datum.length<<1, 4);
        }
    }

    public void putCARD16asShort(short value)
    {
        buffer.putShort( value );
    }

    public void putCARD16asShort( short value, boolean pad32)
    {
        if(pad32)
            buffer.putInt(value & 0xFFFF);
        else
            buffer.putShort(value);
    }

    public void putLISTofCARD16asShort( short[] datum)
    {
        put( datum );
    }

    public void putLISTofCARD16asShort( short[] datum , boolean pad32)
    {
        put( datum, pad32 ? 4 : 0);
    }

    /**
     * Only the low 32 bits of value are written; higher bits are dropped by the cast.
     */
    public void putCARD32( long value )
    {
        buffer.putInt((int)value);
    }

    public void putCARD32asInt(int value)
    {
        buffer.putInt( value );
    }

    /**
     * Same split as the CARD16 list; bytes are shifted out of each long in buffer order, lowest
     * first for little-endian.
     */
    public void putLISTofCARD32( long[] datum )
    {
        if(datum.length < 15)
        {
            for(long l: datum)
            {
                buffer.putInt((int)l);
            }
        }
        else
        {
            int idx = 0;
            byte[] array = new byte[datum.length<<2];
            if( buffer.order() == ByteOrder.LITTLE_ENDIAN)
            {
                for(long l: datum)
                {
                    array[idx++] = (byte)l;
                    array[idx++] = (byte)(l>>8);
                    array[idx++] = (byte)(l>>16);
                    array[idx++] = (byte)(l>>24);
                }
            }
            else
            {
                for(long l: datum)
                {
                    array[idx++] = (byte)(l>>24);
                    array[idx++] = (byte)(l>>16);
                    array[idx++] = (byte)(l>>8);
                    array[idx++] = (byte)(l);
                }
            }
            buffer.put(array);
        }
    }

    public void putLISTofCARD32asInt( int[] datum )
    {
        put( datum );
    }

    public void putFLOAT32( float value )
    {
        buffer.putFloat( value );
    }

    public void putLISTofFLOAT32( float[] floats)
    {
        put( floats );
    }

    public void putFLOAT64( double value )
    {
        buffer.putDouble(value );
    }

    public void putLISTofFLOAT64( double[] datum)
    {
        put( datum );
    }

    public void putSTRING8(String value, boolean pad)
    {
        putSTRING8(value, pad, 0);
    }

    /**
     * constPadding lets fixed bytes written before the string count toward the 4-byte alignment of
     * the string's end.
     */
    public void putSTRING8(String value, boolean pad, int constPadding)
    {
        byte[] by = encodeString(value);
        put( by );
        if( pad )
            putPAD8(pad(by.length+constPadding));
    }

    /**
     * The length must fit the single CARD8 prefix, so encoded strings over 255 bytes are rejected
     * before anything is written.
     */
    public void putSTR(String value)
    {
        byte[] by = encodeString(value);
        if(by.length > 255)
            throw new IllegalStateException( "String too long for type STR: " + value);
        putCARD8asInt( by.length );
        put(by);
    }

    public void putStrWithPAD(String value)
    {
        putStrWithPAD(value, 0);
    }

    /**
     * The pad counts constPadding, the length byte and the text: a 6-byte string with constPadding
     * 0 totals 7 and gets 1 pad byte.
     */
    public void putStrWithPAD(String value, int constPadding)
    {
        byte[] by = encodeString(value);
        if(by.length > 255)
            throw new IllegalStateException( "String too long for type STR: " + value);
        putCARD8asInt( by.length );
        put(by);
        putPAD8(pad(constPadding + 1 + by.length));
    }

    /**
     * Unmappable characters raise an IllegalStateException naming the string rather than being
     * substituted.
     */
    private byte[] encodeString( String value )
    {
        ByteBuffer bb;
        try
        {
            bb = getCharEncoder().encode( CharBuffer.wrap(value));
        }
        catch( CharacterCodingException e )
        {
            throw new IllegalStateException( "Some Unicode characters in this string cannot be encoded with ISO_LATIN_1: " + value, e );
        }
        return bb.array();
    }

    /**
     * Padding is computed from the total bytes written for all entries, measured as the position
     * change across the loop.
     */
    public void putLISTofSTR( RawLISTofSTR strings )
    {
        int pos = position();
        for ( String s : strings.strings )
        {
            putCARD8asInt( s.length() );
            putSTRING8( s, false );
        }
        int newPos = position();
        int numBytesWritten = newPos - pos;
        putPAD8( pad(numBytesWritten));
    }

    /**
     * Pad bytes are copied from the inherited padding array, and larger requests are written in
     * whole copies of it; for an array of length L greater than 3, a request of 2L+3 writes two
     * full copies and then 3 bytes.
     */
    public void putPAD8( int pad )
    {
        for( ; pad > padding.length; pad -= padding.length )
            buffer.put( padding );
        buffer.put( padding, 0, pad);
    }

    /**
     * The argument counts 32-bit words, so 2 writes 8 pad bytes.
     */
    public void putPAD32( int pad32 )
    {
        putPAD8( pad32 << 2);
    }

    /**
     * A single writer serializes the commands in array order; no padding is added here.
     */
    public void putGlxRenderCmds(IRawGLRenderCmd[] cmds)
    {
        GLXRenderCmdWriter writer = new GLXRenderCmdWriter();
        for(IRawGLRenderCmd cmd: cmds)
        {
            writer.write( cmd, this );
        }
    }


    // -------------------------------------------------
    // INTERNAL
    // -------------------------------------------------

    private CharsetEncoder getCharEncoder()
    {
        // Created once per buffer and reused, so no new encoder is built for every string.
        if(latin1Encoder == null)
            latin1Encoder = Latin_1_Charset.newEncoder();
        return latin1Encoder;
    }
    private CharsetDecoder getCharDecoder()
    {
        if(latin1Decoder == null)
            latin1Decoder = Latin_1_Charset.newDecoder();
        return latin1Decoder;
    }
}
