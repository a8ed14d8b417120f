/*
 * Reads entries into a list of strings until a given byte count is used up, and prints them for
 * protocol debugging; STRING.read parses each entry.
 */
package com.meldavex.rx.xclients.rxaime.protocol.datatypes;

import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.LinkedList;
import java.util.List;

/**
 * The detailed encoding information of an encoding negotiation. Each ENCODINGINFO is a CARD16
 * length n, n characters and pad(n + 2).
 */
public class LISTofENCODINGINFO
{
    /**
     * The getter returns this live list, not a copy.
     */
    private final List<String> encodingInfo = new LinkedList<String>();

    public List<String> getEncodingInfo()
    {
        return encodingInfo;
    }

    /**
     * Reads entries until byteLength bytes are used up.
     */
    public static LISTofENCODINGINFO read(XByteBuffer buf, int byteLength)
    {
        final LISTofENCODINGINFO result = new LISTofENCODINGINFO();
        final int end = buf.position() + byteLength;
        // The loop stops once position reaches or passes end, so an entry that runs over the count
        // is still read whole; a count of 0 gives an empty list.
        while (buf.position() < end)
        {
            result.encodingInfo.add(STRING.read(buf).getString());
        }
        return result;
    }

    public void debug(ProtocolDebugBuilder builder)
    {
        builder.decimal("encoding info list size:", encodingInfo.size());
        for (String s : encodingInfo)
        {
            builder.string("encoding info", s);
        }
    }
}
