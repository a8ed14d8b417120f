package com.meldavex.security.util;

/**
 * Static utility class for BubbleBabble operations.
 */

public class BubbleBabble
{
    /**
     * Only indexes 0 to 15 are reached from byte bits. Index 16 is used only by the even-length
     * tail, so the string must keep exactly 17 letters.
     */
    private static final char[] consonants = "bcdfghklmnprstvzx".toCharArray();

    private static final char[] vowels = "aeiouy".toCharArray();

    /**
     * Given a array of bytes, return a human-readable string.
     * @param bytes bytes.
     * @return A human-readable string.
     */
    public static String toBubbleBabble(byte[] bytes)
    {
        StringBuffer result = new StringBuffer("x");
        int seed = 1;
        int i = 0;

        // handle pairs
        for ( ;i < bytes.length; i += 2)
        {
            // An odd final byte is left for the tail step, which writes three letters instead of
            // six.
            if (i + 1 >= bytes.length) break;  // pair handled later

            int byte1 = bytes[i]   & 0x000000FF;
            int byte2 = bytes[i+1] & 0x000000FF;
            int offset;

            // append readable pair
            result.append(vowels    [((byte1 >> 6 & 3) + seed) % 6]);
            result.append(consonants[ byte1 >> 2 & 15            ]);
            result.append(vowels    [((byte1 & 3) + (seed / 6)) % 6]);

            result.append(consonants[byte2 >> 4 & 15]);
            result.append('-');
            result.append(consonants[byte2 & 15]);

            // update seed
            offset = 7 * byte1 + byte2;
            // Seed stays in 0..35, so seed % 6 and seed / 6 are both valid vowel indexes 0..5.
            seed = (seed * 5 + offset) % 36;
        }

        // handle tail
        if ((i + 1) == bytes.length)
        {
            int byte1 = bytes[bytes.length-1] & 0x000000FF;

            result.append(vowels[((byte1 >> 6 & 3) + seed) % 6]);
            result.append(consonants[byte1 >> 2 & 15]);
            result.append(vowels[((byte1 & 3) + (seed / 6)) % 6]);
        }
        else  // i == bytes.length
        {
            // Input of even length, including empty, ends with this fixed shape. For example, an
            // empty array gives "xexax".
            result.append(vowels    [seed % 6]);
            result.append(consonants[16     ]);
            result.append(vowels    [seed / 6]);
        }
        result.append('x');

        return result.toString();
    }

}  // class BubbleBabble
