package com.meldavex.security.util;

/**
 * Static utility class containing methods for converting to and from HEX representation.
 */

public class Hex
{
    /**
     * Both tables are indexed by a nibble value 0..15 and must keep that order.
     */
    private static final char[] lower = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
    private static final char[] upper = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

    /**
     * Converts a string containing a hex representation to a byte[].  The String
     * must contain a set of characters from the base 16 range, and be an even
     * number of digits in length.
     * @param hexstring A string containing a hex representation.
     * @return The converted byte array.
     * @throws IllegalArgumentException if the hexString input parameter is not
     * valid hex data.
     */
    public static byte[] fromHex(String hexstring) throws IllegalArgumentException
    {
        byte[] result;
        int j = 0;  // index into char array

        // Odd lengths are rejected before allocating. An empty string gives an empty array.
        if ((hexstring.length() & 1) != 0)  // ensure even length
            throw new IllegalArgumentException("Invalid hex string");

        // Each byte uses two characters, high nibble first, and mixed case is accepted. For
        // example, "0aFF" becomes {0x0A, (byte)0xFF}.
        result = new byte[hexstring.length() >> 1];
        for (int i = 0; i < result.length; i++)
            result[i] = (byte)
               (((getHexValue(hexstring.charAt(j++)) << 4) & 0x000000F0) +
                 (getHexValue(hexstring.charAt(j++))       & 0x0000000F));

        return result;
    }

    /**
     * Converts a byte[] into its hex representation.
     * @param bytes Data to convert, possibly empty but not null.
     * @return A string representation of the bytes in hex format.
     */
    public static String toHex(byte[] bytes)
    {
        // A separator of (char)0 means no separator, so NUL itself can never be used as one.
        return toHex(bytes, (char)0x0000, lower);
    }

    /*
     * Converts a byte[] into its hex representation.
     * @param bytes Data to convert, possibly empty but not null.
     * @param Whether the output HEX should appear as upper case
     * @return A string representation of the bytes in hex format.
     */
    public static String toHex(byte[] bytes, boolean uppercase)
    {
        return toHex(bytes, (char)0x0000, uppercase ? upper : lower);
    }

    /**
     * Converts a byte[] into a hex representation, where each byte is separated
     * by a given symbol.
     * @param bytes Data to convert, possibly empty but not null.
     * @param separator Separator to place between hex bytes.
     * @return A string representation of the bytes in hex format.
     */
    public static String toHex(byte[] bytes, char separator)
    {
        return toHex(bytes, separator, lower);
    }

    /*
     * Converts a byte[] into a hex representation, where each byte is separated
     * by a given symbol.
     * @param bytes Data to convert, possibly empty but not null.
     * @param separator Separator to place between hex bytes.
     * @param Whether the output HEX should appear as upper case
     * @return A string representation of the bytes in hex format.
     */
    public static String toHex(byte[] bytes, char separator, boolean uppercase)
    {
        return toHex(bytes, separator, uppercase ? upper : lower);
    }

    private static String toHex(byte[] bytes, char separator, char[] hex)
    {
        StringBuffer s = new StringBuffer();

        for (int i = 0; i < bytes.length; i++)
        {
            // The mask stops sign extension, so byte -1 becomes 255 and prints as "ff".
            int b = bytes[i] & 0x000000FF;

            s.append(hex[(b >>> 4) & 0xF]);
            s.append(hex[ b & 0xF]);

            // The separator goes only between bytes, never after the last one. For example, {0x01,
            // (byte)0xAB} with ':' gives "01:ab".
            if (separator != 0 && (i + 1) < bytes.length)
                s.append(separator);
        }

        return s.toString();
    }

    /**
     * Returns the nibble value corresponding to the provided character.
     * @param ch Character
     * @return Nibble value (4-bits) corresponding to the provided character.
     */
    private static byte getHexValue(char ch)
    {
        // Any other character, including whitespace or a "0x" prefix, makes fromHex throw
        // IllegalArgumentException.
        if      ('0'  <= ch && ch <= '9')
            return (byte)(ch - '0');
        else if ('a'  <= ch && ch <= 'f')
            return (byte)(ch - 'a' + 10);
        else if ('A'  <= ch && ch <= 'F')
            return (byte)(ch - 'A' + 10);
        else
            throw new IllegalArgumentException("Invalid character for hex string: " + ch);
    }

}
