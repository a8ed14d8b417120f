/*
 * Holds one caret update for an input context and converts it between the wire and memory. read
 * parses the body that follows the 4-byte header into an immutable instance, write emits the
 * header plus the same body, and debug renders the fields for protocol tracing. Fields carry no
 * tags, so read and write must keep the same field order.
 */
package com.meldavex.rx.xclients.rxaime.protocol.raw;

import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xclients.rxaime.protocol.XimOpCode;
import com.meldavex.rx.xclients.rxaime.protocol.datatypes.XimCaretDirection;
import com.meldavex.rx.xclients.rxaime.protocol.datatypes.XimCaretStyle;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

/**
 * Implementation of the XIM_PREEDIT_CARET protocol.
 */
public class RawXimPreeditCaret implements IXimReply {

    private final int inputMethodID;
    private final int inputContextID;
    private final int position;
    private final int direction;
    private final int style;

    public RawXimPreeditCaret(final int inputMethodID, final int inputContextID, final int position, final int direction, final int style) {
        this.inputMethodID = inputMethodID;
        this.inputContextID = inputContextID;
        this.position = position;
        this.direction = direction;
        this.style = style;
    }

    @Override
    public XimOpCode getOpCode() {
        return XimOpCode.XIM_PREEDIT_CARET;
    }

    public void debug(final ProtocolDebugBuilder builder) {
        builder.decimal("input-method-ID", inputMethodID);
        builder.decimal("input-context-ID", inputContextID);
        builder.decimal("position", position);
        builder.enumeration("direction", direction, XimCaretDirection.class);
        builder.enumeration("style", style, XimCaretStyle.class);
    }

    /**
     * Expects the buffer positioned just past the header, so the first CARD16 is the input-method
     * ID. Position is read as a signed 32-bit value, while direction and style are unsigned 32-bit
     * values kept in an int.
     */
    public static RawXimPreeditCaret read(final XByteBuffer buffer) {
        final int inputMethodID = buffer.getCARD16();
        final int inputContextID = buffer.getCARD16();
        final int position = buffer.getINT32();
        final int direction = buffer.getCARD32asInt();
        final int style = buffer.getCARD32asInt();

        return new RawXimPreeditCaret(inputMethodID, inputContextID, position, direction, style);
    }

    public void write(XByteBuffer buffer) {
        // The opcode byte is the enum ordinal, so the order of the XimOpCode constants fixes the
        // value on the wire; the second header byte is written as zero.
        buffer.putCARD8((short) XimOpCode.XIM_PREEDIT_CARET.ordinal());
        buffer.putCARD8((short) 0);
        // Length in 4-byte units of the body after the header: 2+2+4+4+4 = 16 bytes, so 4.
        buffer.putCARD16(4);
        buffer.putCARD16(inputMethodID);
        buffer.putCARD16(inputContextID);
        buffer.putINT32(position);
        buffer.putCARD32(direction);
        buffer.putCARD32(style);
    }

}
