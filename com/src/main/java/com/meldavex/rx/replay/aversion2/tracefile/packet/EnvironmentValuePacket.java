/*
 * Trace packet carrying one environment value: the raw type code, the value length, the decoded
 * type and the string value. It also keeps the trace version, which is only used to name an
 * unrecognised code.
 */
package com.meldavex.rx.replay.aversion2.tracefile.packet;

import com.meldavex.rx.replay.aversion2.tracefile.ITraceFileMetadata;
import com.meldavex.rx.replay.aversion2.tracefile.packet.header.IPacketHeader;
import com.meldavex.rx.xserver.trace.EnvironmentValueType;
import com.meldavex.rx.xserver.trace.TraceVersion;

public class EnvironmentValuePacket extends BasePacket {

    private final TraceVersion traceVersion;
    public final int rawEnvironmentValueType;
    public final int valueLength;
    public final EnvironmentValueType environmentValueType;
    public final String value;

    public EnvironmentValuePacket(IPacketHeader header, TraceVersion traceVersion, int rawEnvironmentValueType,
                                  int valueLength, EnvironmentValueType environmentValueType, String value) {
        super(header);
        this.traceVersion = traceVersion;
        this.rawEnvironmentValueType = rawEnvironmentValueType;
        this.valueLength = valueLength;
        this.environmentValueType = environmentValueType;
        this.value = value;
    }

    public String getName() {
        // A null decoded type means the raw code had no match; the name then shows the code and
        // version, for example "Unknown raw type (7 for V)" for raw code 7 under version V.
        if (environmentValueType == null) {
            return "Unknown raw type (" + rawEnvironmentValueType + " for " + traceVersion + ')';
        } else {
            return environmentValueType.toString();
        }
    }

    @Override
    public String getDetails(ITraceFileMetadata metadata) {
        // Details are just the name and value; valueLength is not printed.
        return getName() + ": " + value;
    }

}
