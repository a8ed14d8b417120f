package com.meldavex.rx.xserver.protocol.protocolDebug.properties;

import com.meldavex.rx.xclients.rxaime.protocol.raw.IRawXimProtocol;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

/**
 * Indirect representation of XIMProtocol request.
 *
 */
public class XimIndirectProtocolDebugger implements IPropertyTypeDebugger {

    @NotNull
    private final int[] data;

    private final IRawXimProtocol raw;

    /**
     * Create a debugger for an indirectly transferred XIM protocol request
     * @param data the data values
     * @param raw the RAW XIM representation, may be null
     */
    public XimIndirectProtocolDebugger(@NotNull Object data, IRawXimProtocol raw) {
        this.data = AtomDebugger.convertToIntArray(data);
        this.raw = raw;
    }


    @Override
    public void debug(@NotNull ProtocolDebugBuilder builder, String label) {
        // The decoded view comes first, and only when raw is non-null.
        XimProtocolDebugger.debugXimProtocol(builder, raw);
        // Expects at least five values: the length, an atom, then three unused words shown in hex.
        builder.decimal("property-length", data[0]);
        RawATOM atom = new RawATOM(data[1]);
        atom.debugString(builder, "property-atom");
        builder.hexInt("unused-2", data[2]);
        builder.hexInt("unused-3", data[3]);
        builder.hexInt("unused-4", data[4]);
    }
}
