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
 * A single-byte charset for HP Roman-8 built from two lookup tables filled in the constructor.
 * Each mapped byte gives exactly one char and each char one byte, so both coders use 1.0 for the
 * average and maximum.
 */
public class HPRoman8Charset extends Charset
{
    /**
     * Keys are signed bytes. For example, put(0xC5, 'é') stores key (byte)0xC5 = -59, and
     * ByteBuffer.get() returns -59 for that input byte, so lookups match.
     */
    @NotNull
    private final Map<Byte, Character> byteToUnicode = new HashMap<>(256);
    /**
     * The reverse of byteToUnicode. The two tables must stay one-to-one: putting a char twice
     * would leave only the later byte reachable when encoding.
     */
    @NotNull
    private final Map<Character, Byte> unicodeToByte = new HashMap<>(256);

    public HPRoman8Charset()
    {
        super("HP-ROMAN8", new String[]
                {
                    "ROMAN-8",
                    "HPROMAN8"
                });

        // Bytes 0x00–0x9F (160 values) map to the code point with the same number, as in
        // ISO-8859-1.
        for (int i = 0; i <= 0x9F; ++i)
        {
            put(i, (char)i);
        }

        // The entries below cover every byte from 0xA0 to 0xFE, giving 255 mappings in all. 0xFF
        // has no mapping and decodes as unmappable.
        put(0xA0, (char)0x00A0); // NO-BREAK SPACE
        put(0xB8, (char)0x00A1); // INVERTED EXCLAMATION MARK
        put(0xBF, (char)0x00A2); // CENT SIGN
        put(0xBB, (char)0x00A3); // POUND SIGN
        put(0xBA, (char)0x00A4); // CURRENCY SIGN
        put(0xBC, (char)0x00A5); // YEN SIGN
        put(0xBD, (char)0x00A7); // SECTION SIGN
        put(0xAB, (char)0x00A8); // DIAERESIS
        put(0xF9, (char)0x00AA); // FEMININE ORDINAL INDICATOR
        put(0xFB, (char)0x00AB); // LEFT-POINTING DOUBLE ANGLE QUOTATION MARK
        put(0xB0, (char)0x00AF); // MACRON
        put(0xB3, (char)0x00B0); // DEGREE SIGN
        put(0xFE, (char)0x00B1); // PLUS-MINUS SIGN
        put(0xA8, (char)0x00B4); // ACUTE ACCENT
        put(0xF3, (char)0x00B5); // MICRO SIGN
        put(0xF4, (char)0x00B6); // PILCROW SIGN
        put(0xF2, (char)0x00B7); // MIDDLE DOT
        put(0xFA, (char)0x00BA); // MASCULINE ORDINAL INDICATOR
        put(0xFD, (char)0x00BB); // RIGHT-POINTING DOUBLE ANGLE QUOTATION MARK
        put(0xF7, (char)0x00BC); // VULGAR FRACTION ONE QUARTER
        put(0xF8, (char)0x00BD); // VULGAR FRACTION ONE HALF
        put(0xF5, (char)0x00BE); // VULGAR FRACTION THREE QUARTERS
        put(0xB9, (char)0x00BF); // INVERTED QUESTION MARK
        put(0xA1, (char)0x00C0); // LATIN CAPITAL LETTER A WITH GRAVE
        put(0xE0, (char)0x00C1); // LATIN CAPITAL LETTER A WITH ACUTE
        put(0xA2, (char)0x00C2); // LATIN CAPITAL LETTER A WITH CIRCUMFLEX
        put(0xE1, (char)0x00C3); // LATIN CAPITAL LETTER A WITH TILDE
        put(0xD8, (char)0x00C4); // LATIN CAPITAL LETTER A WITH DIAERESIS
        put(0xD0, (char)0x00C5); // LATIN CAPITAL LETTER A WITH RING ABOVE
        put(0xD3, (char)0x00C6); // LATIN CAPITAL LETTER AE
        put(0xB4, (char)0x00C7); // LATIN CAPITAL LETTER C WITH CEDILLA
        put(0xA3, (char)0x00C8); // LATIN CAPITAL LETTER E WITH GRAVE
        put(0xDC, (char)0x00C9); // LATIN CAPITAL LETTER E WITH ACUTE
        put(0xA4, (char)0x00CA); // LATIN CAPITAL LETTER E WITH CIRCUMFLEX
        put(0xA5, (char)0x00CB); // LATIN CAPITAL LETTER E WITH DIAERESIS
        put(0xE6, (char)0x00CC); // LATIN CAPITAL LETTER I WITH GRAVE
        put(0xE5, (char)0x00CD); // LATIN CAPITAL LETTER I WITH ACUTE
        put(0xA6, (char)0x00CE); // LATIN CAPITAL LETTER I WITH CIRCUMFLEX
        put(0xA7, (char)0x00CF); // LATIN CAPITAL LETTER I WITH DIAERESIS
        put(0xE3, (char)0x00D0); // LATIN CAPITAL LETTER ETH
        put(0xB6, (char)0x00D1); // LATIN CAPITAL LETTER N WITH TILDE
        put(0xE8, (char)0x00D2); // LATIN CAPITAL LETTER O WITH GRAVE
        put(0xE7, (char)0x00D3); // LATIN CAPITAL LETTER O WITH ACUTE
        put(0xDF, (char)0x00D4); // LATIN CAPITAL LETTER O WITH CIRCUMFLEX
        put(0xE9, (char)0x00D5); // LATIN CAPITAL LETTER O WITH TILDE
        put(0xDA, (char)0x00D6); // LATIN CAPITAL LETTER O WITH DIAERESIS
        put(0xD2, (char)0x00D8); // LATIN CAPITAL LETTER O WITH STROKE
        put(0xAD, (char)0x00D9); // LATIN CAPITAL LETTER U WITH GRAVE
        put(0xED, (char)0x00DA); // LATIN CAPITAL LETTER U WITH ACUTE
        put(0xAE, (char)0x00DB); // LATIN CAPITAL LETTER U WITH CIRCUMFLEX
        put(0xDB, (char)0x00DC); // LATIN CAPITAL LETTER U WITH DIAERESIS
        put(0xB1, (char)0x00DD); // LATIN CAPITAL LETTER Y WITH ACUTE
        put(0xF0, (char)0x00DE); // LATIN CAPITAL LETTER THORN
        put(0xDE, (char)0x00DF); // LATIN SMALL LETTER sharp s
        put(0xC8, (char)0x00E0); // LATIN SMALL LETTER a WITH GRAVE
        put(0xC4, (char)0x00E1); // LATIN SMALL LETTER a WITH ACUTE
        put(0xC0, (char)0x00E2); // LATIN SMALL LETTER a WITH CIRCUMFLEX
        put(0xE2, (char)0x00E3); // LATIN SMALL LETTER a WITH TILDE
        put(0xCC, (char)0x00E4); // LATIN SMALL LETTER a WITH DIAERESIS
        put(0xD4, (char)0x00E5); // LATIN SMALL LETTER a WITH RING ABOVE
        put(0xD7, (char)0x00E6); // LATIN SMALL LETTER ae
        put(0xB5, (char)0x00E7); // LATIN SMALL LETTER c WITH CEDILLA
        put(0xC9, (char)0x00E8); // LATIN SMALL LETTER e WITH GRAVE
        put(0xC5, (char)0x00E9); // LATIN SMALL LETTER e WITH ACUTE
        put(0xC1, (char)0x00EA); // LATIN SMALL LETTER e WITH CIRCUMFLEX
        put(0xCD, (char)0x00EB); // LATIN SMALL LETTER e WITH DIAERESIS
        put(0xD9, (char)0x00EC); // LATIN SMALL LETTER i WITH GRAVE
        put(0xD5, (char)0x00ED); // LATIN SMALL LETTER i WITH ACUTE
        put(0xD1, (char)0x00EE); // LATIN SMALL LETTER i WITH CIRCUMFLEX
        put(0xDD, (char)0x00EF); // LATIN SMALL LETTER i WITH DIAERESIS
        put(0xE4, (char)0x00F0); // LATIN SMALL LETTER eth
        put(0xB7, (char)0x00F1); // LATIN SMALL LETTER n WITH TILDE
        put(0xCA, (char)0x00F2); // LATIN SMALL LETTER o WITH GRAVE
        put(0xC6, (char)0x00F3); // LATIN SMALL LETTER o WITH ACUTE
        put(0xC2, (char)0x00F4); // LATIN SMALL LETTER o WITH CIRCUMFLEX
        put(0xEA, (char)0x00F5); // LATIN SMALL LETTER o WITH TILDE
        put(0xCE, (char)0x00F6); // LATIN SMALL LETTER o WITH DIAERESIS
        put(0xD6, (char)0x00F8); // LATIN SMALL LETTER o WITH STROKE
        put(0xCB, (char)0x00F9); // LATIN SMALL LETTER u WITH GRAVE
        put(0xC7, (char)0x00FA); // LATIN SMALL LETTER u WITH ACUTE
        put(0xC3, (char)0x00FB); // LATIN SMALL LETTER u WITH CIRCUMFLEX
        put(0xCF, (char)0x00FC); // LATIN SMALL LETTER u WITH DIAERESIS
        put(0xB2, (char)0x00FD); // LATIN SMALL LETTER y WITH ACUTE
        put(0xF1, (char)0x00FE); // LATIN SMALL LETTER thorn
        put(0xEF, (char)0x00FF); // LATIN SMALL LETTER y WITH DIAERESIS
        put(0xEB, (char)0x0160); // LATIN CAPITAL LETTER S WITH CARON
        put(0xEC, (char)0x0161); // LATIN SMALL LETTER s WITH CARON
        put(0xEE, (char)0x0178); // LATIN CAPITAL LETTER Y WITH DIAERESIS
        put(0xBE, (char)0x0192); // LATIN SMALL LETTER f WITH HOOK
        put(0xAA, (char)0x02C6); // MODIFIER LETTER CIRCUMFLEX ACCENT
        put(0xA9, (char)0x02CB); // MODIFIER LETTER GRAVE ACCENT
        put(0xAC, (char)0x02DC); // SMALL TILDE
        put(0xF6, (char)0x2014); // EM DASH
        put(0xAF, (char)0x20A4); // LIRA SIGN
        put(0xFC, (char)0x25A0); // BLACK SQUARE
    }

    /**
     * Writes both directions at once so decoding and encoding always agree.
     */
    private void put(int rawByte, char value)
    {
        byteToUnicode.put((byte)rawByte, value);
        unicodeToByte.put(value, (byte)rawByte);
    }

    /**
     * Only another HPRoman8Charset counts as contained, even though its low 160 bytes match
     * ISO-8859-1.
     */
    @Override
    public boolean contains(Charset cs)
    {
        return cs instanceof HPRoman8Charset;
    }

    private class Decoder extends CharsetDecoder
    {

        private Decoder(Charset cs)
        {
            super(cs, 1.0f, 1.0f);
        }

        /**
         * Consumes one byte per pass. An unmapped byte stops the loop with a one-byte unmappable
         * result, and UNDERFLOW means all input was consumed.
         */
        @Override
        protected CoderResult decodeLoop(ByteBuffer in, CharBuffer out)
        {
            while(in.remaining() > 0)
            {
                if (!out.hasRemaining())
                    return CoderResult.OVERFLOW;

                final byte b = in.get(in.position());
                final Character c = byteToUnicode.get(b);

                if (c == null)
                    return CoderResult.unmappableForLength(1);

                in.position(in.position() + 1);
                out.put(c);
            }

            return CoderResult.UNDERFLOW;
        }
    }

    /**
     * Unmappable bytes are skipped by default; callers can set another action on the returned
     * decoder.
     */
    @Override
    public CharsetDecoder newDecoder()
    {
        return new Decoder(this).onUnmappableCharacter(CodingErrorAction.IGNORE);
    }

    private class Encoder extends CharsetEncoder
    {
        private Encoder(Charset cs)
        {
            super(cs, 1.0f, 1.0f);
        }

        /**
         * Chars are looked up one at a time. Any char outside the table, such as U+20AC, is
         * reported as unmappable with length one.
         */
        @Override
        protected CoderResult encodeLoop(CharBuffer in, ByteBuffer out)
        {
            while (in.remaining() > 0)
            {
                if (!out.hasRemaining())
                    return CoderResult.OVERFLOW;

                final char uch = in.get(in.position());
                final Byte b = unicodeToByte.get(uch);

                if (b == null)
                    return CoderResult.unmappableForLength(1);

                in.position(in.position() + 1);
                out.put(b);
            }

            return CoderResult.UNDERFLOW;
        }

    }

    /**
     * Unmappable chars are skipped by default, as in newDecoder.
     */
    @Override
    public CharsetEncoder newEncoder()
    {
        return new Encoder(this).onUnmappableCharacter(CodingErrorAction.IGNORE);
    }
}
