/*
 * Decodes XIM_XCONNECT property data, read as int values, into labelled debug output, then lets
 * the untyped base debugger print the raw data too. The client range in the builder's context
 * decides whether the data is labelled a client request or a server response, which changes the
 * labels and whether a fourth value is read. The major and minor transport versions are mapped to
 * a set of read/write methods, printed as one description line.
 */
package com.meldavex.rx.xserver.protocol.protocolDebug.properties;

import com.meldavex.rx.replay.aversion2.tracefile.clientrange.IClientRange;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.EnumSet;

import org.jetbrains.annotations.NotNull;

/**
 * Debugger for the XIM_XCONNECT data.<br>
 * The data is read as the following values.
 * <pre>
 *     CARD32       communication-window-id
 *     CARD32       major-transport-version
 *     CARD32       minor-transport-version
 *     CARD32       dividing-size   // only in server responses
 * </pre>
 *
 */
public class XimXConnectDebugger extends UntypedPropertyDebugger {

    /**
     * Read/Write method of XIM_PROTOCOL(XIM implementation layer)
     **/
    private enum TransportType {
        OnlyCM,            // Only Client Message Protocol
        MultiCM,           // Multiple Client Message Protocols
        PropertyWithCM,    // Property mechanism using Client Message Protocol
        PropertyNotify     // Property mechanism using PropertyNotify
    }

    @NotNull
    private final int[] idata;

    public XimXConnectDebugger(int dataFormat, int dataLength, Object data) {
        super(dataFormat, dataLength, data);
        // The data must be an int array with at least three values, and four when the client range
        // marks an XIM client.
        this.idata = (int[]) data;
    }

    @Override
    public void debug(@NotNull ProtocolDebugBuilder builder, @NotNull String label) {
        // With no client range the direction is unknown, so the neutral labels "req/resp" and
        // "c/s" are used; an XIM client range labels the data a server response.
        final IClientRange clientRange = builder.getContext().clientRange;
        final String csr = clientRange == null ? "req/resp" : clientRange.isXimClient() ? "(server response)" : "(client request)";
        // C/S stands for client or server
        final String cs = clientRange == null ? "c/s" : clientRange.isXimClient() ? "server" : "client";
        builder.label("XIM_XCONNECT " + csr);
        builder.hexInt(cs + " communication window ID", idata[0]);
        builder.decimal("major-transport-version", idata[1]);
        builder.decimal("minor-transport-version", idata[2]);
        EnumSet<TransportType> flags = EnumSet.noneOf(TransportType.class);
        // Only the version pairs listed below set flags; for example major 0 and minor 2 give
        // [OnlyCM, MultiCM, PropertyWithCM], while an unlisted pair such as 1 and 1 prints "[]".
        // EnumSet prints in declaration order, whatever the order of the add calls.
        switch (idata[1]) {
        case 0:
            switch (idata[2]) {
            case 0:
                flags.add(TransportType.OnlyCM);
                flags.add(TransportType.PropertyWithCM);
                break;
            case 1:
                flags.add(TransportType.OnlyCM);
                flags.add(TransportType.MultiCM);
                break;
            case 2:
                flags.add(TransportType.OnlyCM);
                flags.add(TransportType.MultiCM);
                flags.add(TransportType.PropertyWithCM);
                break;
            default:
                break;
            }
            break;
        case 1:
            if (idata[2] == 0) {
                flags.add(TransportType.PropertyNotify);
            }
            break;
        case 2:
            switch (idata[2]) {
            case 0:
                flags.add(TransportType.OnlyCM);
                flags.add(TransportType.PropertyNotify);
                break;
            case 1:
                flags.add(TransportType.OnlyCM);
                flags.add(TransportType.MultiCM);
                flags.add(TransportType.PropertyNotify);
                break;
            default:
                break;
            }
            break;
        default:
            break;
        }
        builder.description("read/write method", flags.toString());
        // The dividing size is read only for data labelled a server response, which matches the
        // layout where it appears only in server responses.
        if (clientRange != null && clientRange.isXimClient()) {
            builder.decimal("dividing size between ClientMessage and Property", idata[3]);
        }
        super.debug(builder, label);
    }
}
