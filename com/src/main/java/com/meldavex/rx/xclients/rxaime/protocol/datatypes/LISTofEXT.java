/*
 * Parses a byte-counted run of extension records into immutable EXT objects kept in order, and
 * prints them for protocol debugging.
 */
package com.meldavex.rx.xclients.rxaime.protocol.datatypes;

import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.LinkedList;
import java.util.List;

/**
 * The XIM extensions an input method supports. Each EXT is CARD8 major opcode, CARD8 minor
 * opcode, CARD16 name length n, the name and pad(n). The list is empty when none are supported.
 */
public class LISTofEXT
{
    public static class EXT
    {
        public final int majorOpcode;
        public final int minorOpcode;
        public final String name;

        public EXT(int majorOpcode, int minorOpcode, String name)
        {
            this.majorOpcode = majorOpcode;
            this.minorOpcode = minorOpcode;
            this.name = name;
        }
    }

    /**
     * The getter returns this live list rather than a copy.
     */
    private final List<EXT> extensions = new LinkedList<EXT>();

    public List<EXT> getExtensions()
    {
        return extensions;
    }

    /**
     * Reads extensions until byteLength bytes are used up.
     */
    public static LISTofEXT read(XByteBuffer buf, int byteLength)
    {
        final LISTofEXT result = new LISTofEXT();
        final int end = buf.position() + byteLength;
        // Reading stops at or past end; a byteLength of 0 leaves the list empty.
        while (buf.position() < end)
        {
            final int major = buf.getCARD8asInt();
            final int minor = buf.getCARD8asInt();
            final int n = buf.getCARD16();
            // A 6-byte name makes the record 1 + 1 + 2 + 6 + 2 padding bytes, 12 in all.
            final byte[] name = new byte[n];
            buf.get(name);
            buf.skipPAD8(XByteBuffer.pad(n));
            // The name bytes are decoded with the platform default charset.
            result.extensions.add(new EXT(major, minor, new String(name)));
        }
        return result;
    }

    public void debug(ProtocolDebugBuilder builder)
    {
        builder.decimal("extension list size:", extensions.size());
        for (EXT ext : extensions)
        {
            // Printed as major/minor and then the name, such as 128/1.
            builder.description("extension " + ext.majorOpcode + '/' + ext.minorOpcode, ext.name);
        }
    }
}
