/*
 * Parses a trigger-key registration: an input-method ID, two pad bytes, then an on-keys list and
 * an off-keys list of LISTofXIMTRIGGERKEY. There is no write, and debug prints the ID and both
 * lists under their own labels.
 */
package com.meldavex.rx.xclients.rxaime.protocol.raw;

import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xclients.rxaime.protocol.XimOpCode;
import com.meldavex.rx.xclients.rxaime.protocol.datatypes.LISTofXIMTRIGGERKEY;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

/**
 * Implementation of the XIM_REGISTER_TRIGGERKEYS protocol.
 */
public class RawXimRegisterTriggerKeys implements IRawXimProtocol {

    private final int inputMethodID;
    private final LISTofXIMTRIGGERKEY onKeysList;
    private final LISTofXIMTRIGGERKEY offKeysList;

    public RawXimRegisterTriggerKeys(final int inputMethodID, final LISTofXIMTRIGGERKEY onKeysList, final LISTofXIMTRIGGERKEY offKeysList) {
        this.inputMethodID = inputMethodID;
        this.onKeysList = onKeysList;
        this.offKeysList = offKeysList;
    }

    @Override
    public XimOpCode getOpCode() {
        return XimOpCode.XIM_REGISTER_TRIGGERKEYS;
    }

    public void debug(final ProtocolDebugBuilder builder) {
        builder.decimal("input-method-ID", inputMethodID);
        onKeysList.debug(builder, "on-keys");
        offKeysList.debug(builder, "off-keys");
    }

    public static IRawXimProtocol read(final XByteBuffer buffer) {
        final int inputMethodID = buffer.getCARD16();
        // The ID is followed by 2 unused bytes, so the first list starts on a 4-byte boundary.
        buffer.skipPAD16();
        // Each list read gets no byte count from here, so it must find its own extent. The
        // off-keys read begins exactly where the on-keys read leaves the buffer, and the order of
        // these two calls matches the wire order.
        final LISTofXIMTRIGGERKEY onKeysList = LISTofXIMTRIGGERKEY.read(buffer);
        final LISTofXIMTRIGGERKEY offKeysList = LISTofXIMTRIGGERKEY.read(buffer);

        return new RawXimRegisterTriggerKeys(inputMethodID, onKeysList, offKeysList);
    }

}
