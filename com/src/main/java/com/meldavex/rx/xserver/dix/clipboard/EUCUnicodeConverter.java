package com.meldavex.rx.xserver.dix.clipboard;

import java.nio.charset.Charset;

import org.jetbrains.annotations.NotNull;

/** This class converts between java unicode String and byte array for the Japanese EUC encoding.
 *  <p>
 *  TODO: code contains hard coded charset "EUC-JP"
 */
public class EUCUnicodeConverter implements IUnicodeConverter
{
    @NotNull
    private final Charset charset = Charset.forName("EUC-JP");
    
    @Override
    @NotNull
    public String convertToUnicode(byte[] array)
    {
        // Malformed bytes become the replacement character rather than raising an error.
        return new String(array, charset);
    }
    
    @Override
    public byte[] convertToByteArray(String s)
    {
        // Chars EUC-JP cannot map become the charset's replacement bytes.
        return s.getBytes(charset);
    }

}
