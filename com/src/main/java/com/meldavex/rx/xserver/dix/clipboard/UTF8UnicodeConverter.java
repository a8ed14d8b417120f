/*
 * Converts between bytes and String as UTF-8, using the charset from CharsetFactory; characters
 * outside ASCII take two to four bytes, so "é" encodes to two bytes.
 */
package com.meldavex.rx.xserver.dix.clipboard;

import com.meldavex.rx.util.CharsetFactory;

import java.nio.charset.Charset;

import org.jetbrains.annotations.NotNull;

public class UTF8UnicodeConverter implements IUnicodeConverter
{
    private final Charset charset = CharsetFactory.getCharset("UTF-8");

    @Override
    @NotNull
    public String convertToUnicode(byte[] array)
    {
        return new String(array, charset);
    }

    @Override
    public byte[] convertToByteArray(@NotNull String s)
    {
        return s.getBytes(charset);
    }
}
