package com.meldavex.rx.xserver.dix.clipboard;

import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.NotNull;

/**
 * Converter for converting ISO8859_1 / ASCII type Strings to byte[] and back.
 */
public class StringUnicodeConverter implements IUnicodeConverter
{
    /**
     * Converts from XServer byte[] to Java String, using ISO-8859-1.
     * @param array The incoming byte[]
     * @return The Java String
     */
    @Override
    public String convertToUnicode(@NotNull byte[] array)
    {
        // This cannot fail, since every byte maps to U+0000–U+00FF; for example, 0xE9 becomes 'é'.
        return new String(array, StandardCharsets.ISO_8859_1);
    }

    /**
     * Converts from Java String to XServer byte[], using ISO-8859-1.
     * @param str The incoming Java String
     * @return The Java byte[]
     */
    @Override
    public byte[] convertToByteArray(String str)
    {
        // Chars above U+00FF become '?', so "€" encodes to the single byte 0x3F.
        return str.getBytes(StandardCharsets.ISO_8859_1);
    }
}
