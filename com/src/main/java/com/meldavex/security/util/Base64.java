package com.meldavex.security.util;

/**
 * Base64 (RFC 4648) of byte arrays, as used in key files and known_hosts lines. Malformed input
 * gives an IndexOutOfBoundsException.
 */
public class Base64
{
    private Base64()
    {
    }

    public static byte[] toBase64(byte[] data)
    {
        return toBase64(data, 0, data.length);
    }

    public static byte[] toBase64(byte[] data, int offset, int length)
    {
        byte[] part = data;
        if (offset != 0 || length != data.length)
        {
            part = new byte[length];
            System.arraycopy(data, offset, part, 0, length);
        }
        return java.util.Base64.getEncoder().encode(part);
    }

    /**
     * Line breaks and other whitespace between the characters are skipped.
     */
    public static byte[] fromBase64(byte[] data)
    {
        try
        {
            return java.util.Base64.getMimeDecoder().decode(data);
        }
        catch (IllegalArgumentException e)
        {
            IndexOutOfBoundsException ex = new IndexOutOfBoundsException("Malformed Base64: " + e.getMessage());
            ex.initCause(e);
            throw ex;
        }
    }
}
