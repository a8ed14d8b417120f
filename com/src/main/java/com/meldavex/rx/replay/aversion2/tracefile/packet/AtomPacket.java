/*
 * Trace packet carrying one atom number and its string value; its details read "Atom <number>:
 * <value>" and ignore the trace metadata.
 */
package com.meldavex.rx.replay.aversion2.tracefile.packet;

import com.meldavex.rx.replay.aversion2.tracefile.ITraceFileMetadata;
import com.meldavex.rx.replay.aversion2.tracefile.packet.header.IPacketHeader;

public class AtomPacket extends BasePacket {

    public final int atomNumber;
    public final String value;

    public AtomPacket(IPacketHeader header, int atomNumber, String value) {
        super(header);
        this.atomNumber = atomNumber;
        this.value = value;
    }

    @Override
    public String getDetails(ITraceFileMetadata metadata) {
        return "Atom " + atomNumber + ": " + value;
    }

}
