package com.meldavex.rx.xserver.dix.clipboard;

import com.meldavex.rx.util.UTF7CharsetFactory;

import java.nio.charset.Charset;

import org.jetbrains.annotations.NotNull;

/**
 * Converter for converting UTF-7 encoded byte[] to Strings and back.
 */
public class UTF7UnicodeConverter implements IUnicodeConverter
{
    /**
     * The charset comes from UTF7CharsetFactory and is looked up once per converter instance.
     */
    private final Charset charset = UTF7CharsetFactory.getUTF7Charset();

    /**
     * Converts from XServer byte[] to Java String, using UTF7CharsetFactory.getUTF7Charset().
     * @param array The incoming byte[]
     * @return The Java String
     */
    @Override
    @NotNull
    public String convertToUnicode(byte[] array)
    {
        return new String(array, charset);
    }

    /**
     * Unencodable chars are replaced by the charset's replacement bytes rather than thrown.
     */
    @Override
    public byte[] convertToByteArray(@NotNull String s)
    {
        return s.getBytes(charset);
    }
}
