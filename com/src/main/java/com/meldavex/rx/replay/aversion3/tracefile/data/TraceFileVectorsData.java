/*
 * Holds one trace file's protocol version, extension map, request, reply, error and event vectors,
 * and the set of extension opcodes in its protocol, all in public final fields set once by the
 * constructor; getExtensionsInProtocol turns that set into display names.
 */
package com.meldavex.rx.replay.aversion3.tracefile.data;

import com.meldavex.rx.replay.aversion2.tracefile.reader.TraceProtocolVersion;
import com.meldavex.rx.xprotocol.factory.error.BasicErrorVector;
import com.meldavex.rx.xserver.protocol.OpCode;

import java.util.Set;

/**
 * A container class holding the protocol version, extension map and vector objects of a trace file.
 */
public class TraceFileVectorsData {

    public final TraceProtocolVersion version;
    public final TraceClientExtensionMap extensionMap;
    public final TraceRequestVector requestVector;
    public final TraceReplyVector replyVector;
    /**
     * Typed as BasicErrorVector, so a TraceErrorVector or any other subclass can be stored.
     */
    public final BasicErrorVector errorVector;
    public final TraceEventVector eventVector;
    /**
     * Stored as given, without a copy, so the caller's later changes to the set appear here.
     */
    public final Set<OpCode> extensionsInProtocol;

    public TraceFileVectorsData(
            TraceProtocolVersion version,
            TraceClientExtensionMap extensionMap,
            TraceRequestVector requestVector,
            TraceReplyVector replyVector,
            BasicErrorVector errorVector,
            TraceEventVector eventVector,
            Set<OpCode> extensionsInProtocol
    ) {
        this.version = version;
        this.extensionMap = extensionMap;
        this.requestVector = requestVector;
        this.replyVector = replyVector;
        this.errorVector = errorVector;
        this.eventVector = eventVector;
        this.extensionsInProtocol = extensionsInProtocol;
    }

    public String[] getExtensionsInProtocol() {
        // The array is sized from the set and filled in the set's iteration order, which depends
        // on the Set implementation passed in.
        String[] result = new String[extensionsInProtocol.size()];
        int i = 0;
        for (OpCode opcode : extensionsInProtocol) {
            result[i] = opcode.getDisplayName();
            i++;
        }
        return result;
    }
}
