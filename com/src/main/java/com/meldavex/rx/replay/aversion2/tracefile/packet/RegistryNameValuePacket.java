/*
 * Holds a name/value pair from the trace registry. The raw type and the name and value lengths are
 * kept next to the decoded pair. Only the pair's own text is used for the detail view.
 */
package com.meldavex.rx.replay.aversion2.tracefile.packet;

import com.meldavex.rx.replay.aversion2.tracefile.ITraceFileMetadata;
import com.meldavex.rx.replay.aversion2.tracefile.packet.header.IPacketHeader;
import com.meldavex.rx.xserver.trace.TraceNameValuePair;
import com.meldavex.rx.xserver.trace.TraceNameValueType;

public class RegistryNameValuePacket extends BasePacket {
    /**
     * Type number as read from the trace, kept next to the decoded nameValueType.
     */
    public final int rawNameValueType;
    public final TraceNameValueType nameValueType;
    public final int valueLength;
    public final int nameLength;
    public final TraceNameValuePair pair;

    public RegistryNameValuePacket(IPacketHeader header, int rawNameValueType, TraceNameValueType nameValueType, int valueLength, int nameLength, TraceNameValuePair pair) {
        super(header);
        this.rawNameValueType = rawNameValueType;
        this.nameValueType = nameValueType;
        this.valueLength = valueLength;
        this.nameLength = nameLength;
        this.pair = pair;
    }

    @Override
    public String getDetails(ITraceFileMetadata metadata) {
        // The detail text is entirely the pair's toString; metadata is not used.
        return pair.toString();
    }
}
