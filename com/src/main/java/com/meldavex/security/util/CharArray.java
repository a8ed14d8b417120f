/*
 * Encodes a char array to bytes, and decodes bytes back to chars, with a named charset and without
 * building a String. Each call makes a fresh coder, copies only the filled part of the result
 * buffer into an exact-size array, and then zeroes that buffer's whole backing array in finally,
 * so the returned copy is the only one left. The input array is not wiped; that stays with the
 * caller.
 */
package com.meldavex.security.util;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.util.Arrays;

/**
 * Converts passwords between char and byte arrays without going through a String, so that the
 * caller can wipe every copy. The work buffers are wiped here.
 */
public final class CharArray
{
    private CharArray()
    {
    }

    public static byte[] encode(char[] chars, String charsetName)
    {
        ByteBuffer buffer = null;
        try
        {
            // With REPLACE set for both malformed and unmappable input, a char the charset cannot
            // hold becomes replacement bytes rather than an error. An unknown charset name throws
            // from Charset.forName before any buffer exists.
            buffer = Charset.forName(charsetName).newEncoder()
                .onMalformedInput(CodingErrorAction.REPLACE)
                .onUnmappableCharacter(CodingErrorAction.REPLACE)
                .encode(CharBuffer.wrap(chars));
            // The backing array can be longer than the encoded content, so only position to limit
            // is copied. For "ab" in UTF-8 that is two bytes.
            return Arrays.copyOfRange(buffer.array(), buffer.position(), buffer.limit());
        }
        catch (CharacterCodingException e)
        {
            throw new IllegalArgumentException(e);
        }
        finally
        {
            if (buffer != null)
            {
                // Zeroes the full backing array, including any capacity past the limit.
                Arrays.fill(buffer.array(), (byte) 0);
            }
        }
    }

    public static char[] decode(byte[] bytes, String charsetName)
    {
        CharBuffer buffer = null;
        try
        {
            buffer = Charset.forName(charsetName).newDecoder()
                .onMalformedInput(CodingErrorAction.REPLACE)
                .onUnmappableCharacter(CodingErrorAction.REPLACE)
                .decode(ByteBuffer.wrap(bytes));
            return Arrays.copyOfRange(buffer.array(), buffer.position(), buffer.limit());
        }
        catch (CharacterCodingException e)
        {
            throw new IllegalArgumentException(e);
        }
        finally
        {
            if (buffer != null)
            {
                Arrays.fill(buffer.array(), '\0');
            }
        }
    }
}
