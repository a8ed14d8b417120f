/*
 * Collects the opcode vectors and client extension map for one trace file while it is read, then
 * freezes them into a TraceFileVectorsData. One ClientExtensionMap instance is handed to the
 * request, error and event vectors when they are made, so extensions registered through
 * addExtension go into that shared map. Readers get the live vectors through the getters and call
 * addExtension and markExtensionInProtocol as they parse. Call build only after registration is
 * done, because it captures the map and the recorded extensions as they stand at that moment.
 */
package com.meldavex.rx.replay.aversion2.tracefile;

import com.meldavex.rx.replay.aversion2.tracefile.reader.TraceProtocolVersion;
import com.meldavex.rx.replay.aversion3.tracefile.data.TraceClientExtensionMap;
import com.meldavex.rx.replay.aversion3.tracefile.data.TraceErrorVector;
import com.meldavex.rx.replay.aversion3.tracefile.data.TraceEventVector;
import com.meldavex.rx.replay.aversion3.tracefile.data.TraceFileVectorsData;
import com.meldavex.rx.replay.aversion3.tracefile.data.TraceReplyVector;
import com.meldavex.rx.replay.aversion3.tracefile.data.TraceRequestVector;
import com.meldavex.rx.replay.oldprotocol.translation.pseudo.TranslatePseudoRequestVector;
import com.meldavex.rx.replay.oldprotocol.translation.rwm.TranslateRWMRequestVector;
import com.meldavex.rx.xprotocol.factory.error.XErrorVector;
import com.meldavex.rx.xprotocol.factory.event.XEventVector;
import com.meldavex.rx.xprotocol.factory.reply.XReplyVector;
import com.meldavex.rx.xprotocol.factory.request.ITranslatingRequestVector;
import com.meldavex.rx.xprotocol.factory.request.XRequestVector;
import com.meldavex.rx.xserver.protocol.Enumerations;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.extensionmap.ClientExtensionMap;

import java.util.EnumSet;
import java.util.Set;

/**
 * Denotes the set of opcode vectors used by a trace file.
 */
public class TraceFileVectors {

    private final TraceProtocolVersion version;
    /**
     * The request, error and event vectors are all constructed around this same map instance.
     */
    private final ClientExtensionMap extensionMap;
    private final XRequestVector requestVector;
    private final XReplyVector replyVector;
    private final XErrorVector errorVector;
    private final XEventVector eventVector;
    /**
     * Holds the extension opcodes marked as present in the protocol; being an EnumSet, it ignores
     * a repeated opcode.
     */
    private final Set<OpCode> extensionsInProtocol;

    public TraceFileVectors(TraceProtocolVersion version) {
        this.version = version;
        this.extensionMap = new ClientExtensionMap();
        this.requestVector = new XRequestVector(extensionMap);
        this.replyVector = new XReplyVector();
        this.errorVector = new XErrorVector(extensionMap);
        this.eventVector = new TraceEventVector(extensionMap, version);
        this.extensionsInProtocol = EnumSet.noneOf(OpCode.class);
    }

    public TraceFileVectorsData build() {
        // The map is built before anything else because the request, error and event data objects
        // below are all constructed from this built map.
        TraceClientExtensionMap tempExtensionMap = extensionMap.build();    // first, as the others depend on it
        // Only the request and reply data take anything from the live vectors, through
        // copyExtensionVectors. The error and event data are made new from the built map and the
        // version.
        return new TraceFileVectorsData(version, tempExtensionMap,
                                        new TraceRequestVector(tempExtensionMap, requestVector.copyExtensionVectors()),
                                        new TraceReplyVector(replyVector.copyExtensionVectors()),
                                        new TraceErrorVector(tempExtensionMap),
                                        new TraceEventVector(tempExtensionMap, version),
                                        Enumerations.copyOf(extensionsInProtocol, OpCode.class));
    }

    /**
     * The opcode number and the first event and error numbers are passed only to the extension
     * map. The vectors receive just the opcode.
     */
    public void addExtension(OpCode opcode, int opcodeNum, int firstEvent, int firstError) {
        extensionMap.add(opcode, opcodeNum, firstEvent, firstError);
        switch (opcode) {
            // Requests of these two extensions get a translating vector that converts from this
            // file's protocol version to the latest one.
            case REFLECTION_WINDOW_MANAGER:
                requestVector.addExtension(opcode, new TranslateRWMRequestVector(version, TraceProtocolVersion.getLatestVersion()));
                break;
            case PSEUDO_REQUEST:
                requestVector.addExtension(opcode, new TranslatePseudoRequestVector(version, TraceProtocolVersion.getLatestVersion()));
                break;
            default:
                // all other extensions need no translation
                requestVector.addExtension(opcode);
                break;
        }
        // Every extension, whatever the switch chose for it, gets a reply entry.
        replyVector.addExtension(opcode);
        // no errors/events yet
    }

    public void markExtensionInProtocol(OpCode opcode) {
        // The assert runs only when assertions are enabled; without them, a core opcode would also
        // be stored.
        assert !opcode.isCoreOpCode();
        extensionsInProtocol.add(opcode);
    }

    /**
     * Returns the live vector itself, typed as the translating interface.
     */
    public ITranslatingRequestVector getRequestVector() {
        return requestVector;
    }

    public XReplyVector getReplyVector() {
        return replyVector;
    }

    public XErrorVector getErrorVector() {
        return errorVector;
    }

    public XEventVector getEventVector() {
        return eventVector;
    }
}
