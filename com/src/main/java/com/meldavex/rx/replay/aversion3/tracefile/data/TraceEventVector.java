package com.meldavex.rx.replay.aversion3.tracefile.data;

import com.meldavex.rx.replay.aversion2.tracefile.reader.TraceProtocolVersion;
import com.meldavex.rx.replay.oldprotocol.translation.TranslateEventVector;
import com.meldavex.rx.xprotocol.factory.event.XEventVector;
import com.meldavex.rx.xserver.protocol.extensionmap.IExtensionMap;

/**
 * Event vector for Trace files, translating events from the trace file's protocol version
 * to the latest protocol version.
 */
public class TraceEventVector extends XEventVector {

    /**
     * Creates the TraceEventVector for Trace files, using a {@link TranslateEventVector} from the given
     * version to the latest version.
     * @param extensionMap A map of extensions specifying protocol-offset-to-opcode relations
     * @param version The version of the Trace file this EventVector is going to be used to deserialize events from
     */
    public TraceEventVector(IExtensionMap extensionMap, TraceProtocolVersion version) {
        // Every event vector translates from the file's version to the latest version. The
        // translator is created once per vector and passed to XEventVector.
        super(extensionMap, new TranslateEventVector(version, TraceProtocolVersion.getLatestVersion()));
    }
}
