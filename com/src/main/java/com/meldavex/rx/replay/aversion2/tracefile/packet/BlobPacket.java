/*
 * Trace packet holding a subtyped byte blob. It keeps the raw subtype alongside its
 * BlobPacketType, which may be null when no known type matches. Details print the subtype, the
 * data length, then the data. debugData is the hook that subclasses override to decode their
 * payload instead of dumping bytes.
 */
package com.meldavex.rx.replay.aversion2.tracefile.packet;

import com.meldavex.rx.replay.aversion2.tracefile.ITraceFileMetadata;
import com.meldavex.rx.replay.aversion2.tracefile.packet.header.IPacketHeader;
import com.meldavex.rx.xserver.protocol.Enumerations;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugContext;

import org.jetbrains.annotations.Nullable;

public class BlobPacket extends BasePacket {

    private static final String OF_BYTES = " of Bytes";

    public final short subtype;
    @Nullable
    public final BlobPacketType eSubType;
    public final int dataLength;
    public final byte[] rawData;

    public BlobPacket(IPacketHeader header, short subtype, int dataLength, byte[] rawData) {
        super(header);
        this.subtype = subtype;
        // May be null, as the field is marked; getDescriptionSupplement then falls back to a
        // generic label and getDetails prints the subtype as a plain number.
        eSubType = Enumerations.verifyEnum(BlobPacketType.class, subtype);
        this.dataLength = dataLength;
        this.rawData = rawData;
    }

    @Override
    public Object getDescriptionSupplement() {
        return eSubType == null ? OF_BYTES : eSubType.getSupplement();
    }

    @Override
    public final String getDetails(ITraceFileMetadata metadata) {
        ProtocolDebugContext context = getContext(metadata);

        ProtocolDebugBuilder builder = new ProtocolDebugBuilder(context);

        if (eSubType != null) {
            // A known subtype prints as its number followed by the enum name in parentheses.
            builder.description("subtype", String.format("%d (%s)", subtype, eSubType));
        } else {
            builder.decimal("subtype", subtype);
        }

        builder.decimal("data length", dataLength);

        debugData(builder);

        return builder.toString();
    }

    /**
     * By default prints the raw bytes; subclasses replace this with decoded fields.
     */
    protected void debugData(ProtocolDebugBuilder builder) {
        builder.array("bytes", rawData);
    }
}
