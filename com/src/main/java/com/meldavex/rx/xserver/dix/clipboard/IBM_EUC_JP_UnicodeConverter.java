package com.meldavex.rx.xserver.dix.clipboard;

import java.nio.charset.Charset;

import org.jetbrains.annotations.NotNull;

/**
 * Converts IBM Extended Unix Code Japanese <code>byte[]</code> to a Unicode <code>String</code>.
 */
public class IBM_EUC_JP_UnicodeConverter implements IUnicodeConverter
{
    /**
     * Charset.forName throws UnsupportedCharsetException while this converter is constructed if
     * the runtime lacks x-IBM33722.
     */
    @NotNull
    private final Charset charset = Charset.forName("x-IBM33722");

    /**
     * Converts <code>byte[]</code> to <code>String</code>.
     *
     * @param array The <code>byte[]</code> to convert.
     * @return The resulting <code>String</code>.
     */
    @Override
    @NotNull
    public String convertToUnicode(byte[] array)
    {
        return new String(array, charset);
    }

    /**
     * Characters with no mapping become the charset's replacement bytes instead of throwing.
     */
    @Override
    public byte[] convertToByteArray(String s)
    {
        return s.getBytes(charset);
    }
}
