package com.meldavex.rx.xserver.protocol.protocolDebug.properties;

import com.meldavex.rx.xclients.rxaime.protocol.raw.IRawXimProtocol;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Shows an XIM protocol property both decoded and as untyped data.
 */
public class XimProtocolDebugger extends UntypedPropertyDebugger {

    private final IRawXimProtocol raw;

    /**
     * Extend from UntypedPropertyDebugger, adding indirect rep if available.
     * @param dataFormat see base class
     * @param dataLength see base class
     * @param data see base class
     * @param raw the RAW XIM representation, may be null
     */
    XimProtocolDebugger(int dataFormat, int dataLength, Object data, IRawXimProtocol raw) {
        super(dataFormat, dataLength, data);
        this.raw = raw;
    }

    @Override
    public void debug(@NotNull ProtocolDebugBuilder builder, @NotNull String label) {
        // The decoded form comes first, then the plain dump from the base class.
        debugXimProtocol(builder, raw);
        super.debug(builder, label);
    }

    /**
     * output the decoded protocol, if a raw representation is available
     * @param builder the debug reporter
     * @param raw the RAW XIM representation
     */
    public static void debugXimProtocol(@NotNull ProtocolDebugBuilder builder, @Nullable IRawXimProtocol raw) {
        // A null raw prints nothing, leaving only the base dump.
        if (raw != null) {
            // Blank labels set the decoded block apart from the surrounding output.
            builder.label("");
            builder.label(raw.getOpCode().toString());
            // Any Throwable from decoding is shown inline instead of propagating, so the base dump
            // still follows.
            try {
                raw.debug(builder);
            } catch (Throwable t) {
                builder.description("** ERROR **", t.toString());
            }
            builder.label("");
        }
    }
}
