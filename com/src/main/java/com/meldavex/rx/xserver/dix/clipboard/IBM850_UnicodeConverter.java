/*
 * Converts between bytes and String with the JDK's IBM850 charset, looked up once per instance;
 * Charset.forName throws if the runtime has no such charset.
 */
package com.meldavex.rx.xserver.dix.clipboard;

import java.nio.charset.Charset;

import org.jetbrains.annotations.NotNull;

public class IBM850_UnicodeConverter implements IUnicodeConverter
{

    @NotNull
    private final Charset charset = Charset.forName("IBM850");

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
