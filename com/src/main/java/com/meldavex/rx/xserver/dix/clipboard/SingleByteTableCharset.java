/*
 * Implements single-byte coding from one 256-entry table built in the constructor: decoding
 * indexes it by byte, and encoding looks characters up in the reverse map. Subclasses pass only
 * the names and the 96 upper-half characters.
 */
package com.meldavex.rx.xserver.dix.clipboard;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * A single-byte ISO 8859 charset: bytes 0x00-0x9F map to the code point with the same number,
 * and the subclass gives the characters of bytes 0xA0-0xFF.
 */
abstract class SingleByteTableCharset extends Charset
{
    @NotNull
    private final char[] byteToUnicode = new char[256];
    /**
     * If a character appears at two bytes, the later byte wins, because the constructor fills the
     * map in byte order.
     */
    @NotNull
    private final Map<Character, Byte> unicodeToByte = new HashMap<>(256);

    /**
     * @param upperHalf the 96 characters of bytes 0xA0 to 0xFF, in byte order
     */
    protected SingleByteTableCharset(String canonicalName, String[] aliases, @NotNull char[] upperHalf)
    {
        super(canonicalName, aliases);
        for (int i = 0; i < 256; ++i)
        {
            final char c = i < 0xA0 ? (char) i : upperHalf[i - 0xA0];
            byteToUnicode[i] = c;
            unicodeToByte.put(c, (byte) i);
        }
    }

    @Override
    public boolean contains(Charset cs)
    {
        // Only a charset of exactly this runtime class counts as contained; another subclass does
        // not.
        return cs.getClass() == getClass();
    }

    @Override
    public CharsetDecoder newDecoder()
    {
        return new CharsetDecoder(this, 1.0f, 1.0f)
        {
            @Override
            protected CoderResult decodeLoop(ByteBuffer in, CharBuffer out)
            {
                while (in.remaining() > 0)
                {
                    // Checked before reading, so on OVERFLOW the byte stays in the input for the
                    // next call.
                    if (out.remaining() == 0)
                        return CoderResult.OVERFLOW;
                    // Every byte has a character, so decoding never reports malformed input; &
                    // 0xFF turns a signed byte such as -1 into index 255.
                    out.put(byteToUnicode[in.get() & 0xFF]);
                }
                return CoderResult.UNDERFLOW;
            }
        };
    }

    /**
     * Unmappable chars are skipped by default.
     */
    @Override
    public CharsetEncoder newEncoder()
    {
        return new CharsetEncoder(this, 1.0f, 1.0f)
        {
            @Override
            protected CoderResult encodeLoop(CharBuffer in, ByteBuffer out)
            {
                while (in.remaining() > 0)
                {
                    // The character is peeked, not consumed, so on an unmappable or overflow
                    // result the input still points at it. With IGNORE, CharsetEncoder then skips
                    // that one character and calls again.
                    final char uch = in.get(in.position());
                    final Byte b = unicodeToByte.get(uch);
                    if (b == null)
                        return CoderResult.unmappableForLength(1);
                    if (out.remaining() == 0)
                        return CoderResult.OVERFLOW;
                    in.get();
                    out.put(b);
                }
                return CoderResult.UNDERFLOW;
            }
        }.onUnmappableCharacter(CodingErrorAction.IGNORE);
    }
}
