/*
 * Converts between bytes and String with the JDK's Shift_JIS charset, where one character may take
 * one or two bytes, so array and string lengths can differ.
 */
package com.meldavex.rx.xserver.dix.clipboard;

import java.nio.charset.Charset;

import org.jetbrains.annotations.NotNull;

public class SJISUnicodeConverter implements IUnicodeConverter
{
    @NotNull
    private final Charset charset = Charset.forName("Shift_JIS");
    
    @Override
    @NotNull
    public String convertToUnicode(byte[] array)
    {
        return new String(array, charset);
    }

    @Override
    public byte[] convertToByteArray(String s)
    {
        return s.getBytes(charset);
    }
}
