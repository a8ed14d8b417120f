/*
 * Holds a registry entry read from the trace: its raw registry and value numbers, the decoded
 * value type, and the raw value bytes.
 */
package com.meldavex.rx.replay.aversion2.tracefile.packet;

import com.meldavex.rx.replay.aversion2.tracefile.ITraceFileMetadata;
import com.meldavex.rx.replay.aversion2.tracefile.packet.header.IPacketHeader;
import com.meldavex.rx.xserver.trace.TraceNameValueType;

public class RegistryPacket extends BasePacket {
    public final int rawRegistryType;
    public final int rawValueType;
    public final TraceNameValueType valueType;
    public final int valueLength;
    public final byte[] value;

    public RegistryPacket(IPacketHeader header, int rawRegistryType, int rawValueType, TraceNameValueType valueType, int valueLength, byte[] value) {
        super(header);
        this.rawRegistryType = rawRegistryType;
        this.rawValueType = rawValueType;
        this.valueType = valueType;
        this.valueLength = valueLength;
        this.value = value;
    }

    @Override
    public String getDetails(ITraceFileMetadata metadata) {
        //todo add full analysis
        return "Registry (ordinal " + rawRegistryType + ") of type " + valueType + " = (data analysis TBD)";
    }

}
