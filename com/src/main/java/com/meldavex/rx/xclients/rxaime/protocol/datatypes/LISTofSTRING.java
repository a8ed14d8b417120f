/*
 * Reads a fixed number of XIM STRING values through STRING.read and prints them through a
 * ProtocolDebugBuilder.
 */
package com.meldavex.rx.xclients.rxaime.protocol.datatypes;

import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.LinkedList;
import java.util.List;

/**
 * A counted list of XIM STRING values (CARD16 length, characters, padding).
 */
public class LISTofSTRING
{
    private final List<STRING> strings = new LinkedList<STRING>();

    public List<STRING> getStrings()
    {
        return strings;
    }

    /**
     * count is a number of entries, not bytes. Each STRING.read consumes its own length,
     * characters and padding, and a count of zero or below gives an empty list.
     */
    public static LISTofSTRING read(XByteBuffer buf, int count)
    {
        final LISTofSTRING result = new LISTofSTRING();
        for (int i = 0; i < count; i++)
        {
            result.strings.add(STRING.read(buf));
        }
        return result;
    }

    public void debug(ProtocolDebugBuilder builder, String listName)
    {
        builder.decimal(listName + " list size:", strings.size());
        for (STRING s : strings)
        {
            builder.string(listName, s.getString());
        }
    }
}
