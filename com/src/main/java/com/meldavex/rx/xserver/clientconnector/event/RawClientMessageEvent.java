package com.meldavex.rx.xserver.clientconnector.event;

import com.meldavex.rx.xserver.clientconnector.annotations.DETAIL;
import com.meldavex.rx.xserver.clientconnector.annotations.EventProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.VARIABLE_FORMAT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.VARIABLE_FORMAT_ARRAY_CASE;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.datatypes.VariableFormatData;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;
import com.meldavex.rx.xserver.protocol.protocolDebug.properties.PropertyTypeDebugFactory;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@EventProtocol(EventCode.ClientMessage)
public class RawClientMessageEvent extends RawEventWithSequence {
    /**
     * The DETAIL annotation marks this as the header detail value, and getDetail returns it. The
     * value also selects the payload case: 8, 16 or 32.
     */
    @DETAIL
    public final int format;
    @NotNull public final RawWINDOW window;
    @NotNull public final RawATOM atom;
    /**
     * Each case fills the same 20 bytes: 20 CARD8 is 20 × 1, 10 CARD16 is 10 × 2, and 5 CARD32 is
     * 5 × 4. The format field picks the case through the "that.format" expression. Only the 8-bit
     * and 16-bit cases set pad to false.
     */
    @VARIABLE_FORMAT_ARRAY(
        switchExpr = "that.format", cases = {
            @VARIABLE_FORMAT_ARRAY_CASE(value = 8, objectArray = @OBJECT_ARRAY(value = "20", rawType = WireTypeEnum.CARD8, pad = false)),
            @VARIABLE_FORMAT_ARRAY_CASE(value = 16, objectArray = @OBJECT_ARRAY(value = "10", rawType = WireTypeEnum.CARD16, pad = false)),
            @VARIABLE_FORMAT_ARRAY_CASE(value = 32, objectArray = @OBJECT_ARRAY(value = "5", rawType = WireTypeEnum.CARD32)),
    }) @NotNull
    public final Object data;

    public RawClientMessageEvent(int clientIndex, boolean sendEvent, long sequenceNumber, int format, @NotNull RawWINDOW window, @NotNull RawATOM atom, @NotNull Object data) {
        super(clientIndex, EventCode.ClientMessage, sendEvent, sequenceNumber);

        this.format = format;
        this.window = window;
        this.atom = atom;
        this.data = data;
    }

    @Override
    public int getEventWindow() {
        return window.xid;
    }


    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawClientMessageEvent that = (RawClientMessageEvent) o;

        if (format != that.format) return false;
        if (!atom.equals(that.atom)) return false;
        if (!window.equals(that.window)) return false;
        // data is an Object, so the comparison goes through VariableFormatData.equals instead of
        // data.equals. hashCode uses the matching VariableFormatData.hashCode, which keeps the two
        // consistent.
        return VariableFormatData.equals(data, that.data);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + format;
        result = 31 * result + window.hashCode();
        result = 31 * result + atom.hashCode();
        result = 31 * result + VariableFormatData.hashCode(data);
        return result;
    }

    @Override
    protected void debugEventData(ProtocolDebugBuilder t) {
        window.debugString(t, "window");
        // The atom is printed under the label "type". The atom is also what picks the payload
        // formatter below.
        atom.debugString(t, "type");
        // The shared context's propertyName is cleared before PropertyTypeDebugFactory.build reads
        // that context.
        t.getContext().propertyName = null;
        // The formatter is built from the context, the atom and getDetail(), which is the format.
        // For example, format 16 with some atom gets a formatter for 10 CARD16 values, labelled
        // "data".
        PropertyTypeDebugFactory.build(t.getContext(), atom, getDetail(), data).debug(t, "data");
    }

    @Override
    public int getDetail() {
        return format;
    }

    @Override
    protected void debugEventDetail(@NotNull ProtocolDebugBuilder t) {
        t.decimal("format", format);
    }
}
