/*
 * Abstract base for trace-file packets: it holds the packet header and supplies defaults that
 * subclasses override, namely no related packets, zero timing and an empty description supplement.
 * Subclasses must supply getDetails. getContext builds the debug context they format with, from
 * metadata looked up by the header's byte offset and client index.
 */
package com.meldavex.rx.replay.aversion2.tracefile.packet;

import com.meldavex.rx.replay.aversion2.tracefile.ITraceFileMetadata;
import com.meldavex.rx.replay.aversion2.tracefile.packet.header.IPacketHeader;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugContext;

public abstract class BasePacket {

    public static final String INVALID_PROTOCOL_LABEL = "** invalid **";
    public static final Object NO_SUPPLEMENT = "";
    /**
     * Returned by the related-packet getters to mean there is no related packet.
     */
    public static final long EMPTY_OFFSET = 0;
    public static final long TOO_MANY_OFFSETS = -1;

    public final IPacketHeader header;

    public BasePacket(IPacketHeader header) {
        this.header = header;
    }

    public long getRelatedPacket1() {
        return EMPTY_OFFSET;
    }

    public long getRelatedPacket2() {
        return EMPTY_OFFSET;
    }

    public float getTimingValue(boolean isMicrosecondTiming) {
        return (float) EMPTY_OFFSET;
    }

    public Object getDescriptionSupplement() {
        return NO_SUPPLEMENT;
    }

    public abstract String getDetails(ITraceFileMetadata metadata);

    /**
     * Only the listed header types count as protocol packets; every other type returns false.
     */
    public boolean isProtocolPacket() {
        switch (header.getType()) {
            case EventPacket:
            case RequestPacket:
            case GLXRequest:
            case ReplyPacket:
            case GLXReply:
            case ConnClientPacket:
            case ConnSetupPrefixPacket:
            case ConnectionInfoPacket:
                return true;
            default:
                return false;
        }
    }

    public boolean isHeaderPacket() {
        return header.isHeaderPacket();
    }

    /**
     * Fills the context returned by the metadata for this offset with the client index, the client
     * range at this packet's offset and the keyboard mapping reply before returning it.
     */
    public ProtocolDebugContext getContext(ITraceFileMetadata metadata) {
        ProtocolDebugContext retVal = metadata.getContext(header.getByteOffset());
        retVal.clientIndex = header.getClientIndex();
        retVal.clientRange = metadata.getClientRange(header.getClientIndex(), header.getByteOffset());
        retVal.keyboardMap = metadata.getKeyboardMappingReply();
        return retVal;
    }
}
