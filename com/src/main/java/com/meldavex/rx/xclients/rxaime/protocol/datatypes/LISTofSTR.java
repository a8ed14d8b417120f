/*
 * Decodes an XIM list of strings, each prefixed by a one-byte length, from an XByteBuffer and
 * prints it through a ProtocolDebugBuilder. read builds a fresh instance and fills its list as it
 * consumes the buffer. debug writes the count, then every string under one label.
 */
package com.meldavex.rx.xclients.rxaime.protocol.datatypes;

import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.LinkedList;
import java.util.List;

/**
 * A list of XIM STR values, each a CARD8 length followed by that many characters, with no padding
 * between them.
 */
public class LISTofSTR
{
    private final List<String> strings = new LinkedList<String>();

    public List<String> getStrings()
    {
        return strings;
    }

    /**
     * Reads strings until byteLength bytes are used up; the padding after the list is left to the
     * caller.
     */
    public static LISTofSTR read(XByteBuffer buf, int byteLength)
    {
        final LISTofSTR result = new LISTofSTR();
        while (byteLength > 0)
        {
            final int len = buf.getCARD8asInt();
            final StringBuilder sb = new StringBuilder(len);
            for (int i = 0; i < len; i++)
            {
                // Masking with 0xFF turns each signed byte into a char from 0 to 255, so byte 0xE9
                // gives char 233 instead of a negative value.
                sb.append((char) (buf.get() & 0xFF));
            }
            result.strings.add(sb.toString());
            // Each entry costs its length byte plus len characters, so "ab" uses 3 bytes. The loop
            // stops once byteLength reaches zero or goes below.
            byteLength -= 1 + len;
        }
        return result;
    }

    public void debug(ProtocolDebugBuilder builder, String listName)
    {
        builder.decimal(listName + " list size:", strings.size());
        for (String s : strings)
        {
            builder.string(listName, s);
        }
    }
}
