package com.meldavex.rx.xserver.dix.clipboard;

public interface IUnicodeConverter
{
    /**
     * Converts <code>byte[]</code> to a Unicode <code>String</code>.
     *
     * @param array The <code>byte[]</code> to convert.
     * @return The resulting Unicode <code>String</code>.
     */
    String convertToUnicode(byte[] array);

    /**
     * The reverse of convertToUnicode: encodes a String into this converter's byte format.
     */
    byte[] convertToByteArray(String s);
}
