/*
 * Adapts HPRoman8Charset to the converter interface, so bytes 0x00–0x9F decode to the same code
 * points and higher bytes follow that charset's table in both directions.
 */
package com.meldavex.rx.xserver.dix.clipboard;

import java.nio.charset.Charset;

import org.jetbrains.annotations.NotNull;

public class HPRoman8_UnicodeConverter implements IUnicodeConverter
{
    @NotNull
    private final Charset charset = new HPRoman8Charset();

    @Override @NotNull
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
