/*
 * Collects the request translators for the reflection window manager extension into a table
 * indexed by opcode. The translators are built for a given source and target trace version. Only
 * configure-window and dismiss-transients get entries here.
 */
package com.meldavex.rx.replay.oldprotocol.translation.rwm;

import com.meldavex.rx.replay.aversion2.tracefile.reader.TraceProtocolVersion;
import com.meldavex.rx.replay.oldprotocol.translation.TranslateRequestVector;
import com.meldavex.rx.xprotocol.factory.request.IRequestVector;
import com.meldavex.rx.xprotocol.factory.request.ReflectionWindowManagerRequestVector;
import com.meldavex.rx.xserver.extensions.rwm.protocol.ReflectionWindowManagerOpCode;

public class TranslateRWMRequestVector extends TranslateRequestVector {
    public TranslateRWMRequestVector(TraceProtocolVersion from, TraceProtocolVersion to) {
        // Passing the opcode count sizes the table so that each opcode's ordinal below is a valid
        // index.
        super(ReflectionWindowManagerOpCode.values().length);
        // register translators
        vector[ReflectionWindowManagerOpCode.RWMConfigureWindow.ordinal()] = new ConfigureWindowRequestTranslatorBuilder().build(from, to);
        vector[ReflectionWindowManagerOpCode.RWMDismissTransients.ordinal()] = new DismissTransientsRequestTranslatorBuilder().build(from, to);
    }

    /**
     * This returns the shared reflection window manager request vector instance as the extension's
     * default.
     */
    @Override
    protected IRequestVector getDefaultExtensionRequestVector() {
        return ReflectionWindowManagerRequestVector.instance;
    }
}
