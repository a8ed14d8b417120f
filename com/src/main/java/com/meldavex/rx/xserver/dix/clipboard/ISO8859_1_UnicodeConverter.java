package com.meldavex.rx.xserver.dix.clipboard;

import com.meldavex.rx.util.CharsetFactory;

import java.nio.charset.Charset;

import org.jetbrains.annotations.NotNull;

/**
 * Converts ISO-8859-1 <code>byte[]</code> to a Unicode <code>String</code>.
 */
public class ISO8859_1_UnicodeConverter implements IUnicodeConverter
{
    /**
     * Both directions use whatever CharsetFactory returns for "ISO-8859-1". Input that cannot be
     * mapped is replaced, never thrown.
     */
    private final Charset charset = CharsetFactory.getCharset("ISO-8859-1");

    /**
     * Converts <code>byte[]</code> to <code>String</code>.
     *
     * @param array The <code>byte[]</code> to convert.
     * @return The resulting <code>String</code>.
     */
    @Override @NotNull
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
