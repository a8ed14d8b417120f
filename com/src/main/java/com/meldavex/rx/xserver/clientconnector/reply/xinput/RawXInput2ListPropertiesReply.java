/*
 * Holds the reply to XInput2ListProperties: a property count followed by an array of property
 * atoms. The count and the array are stored separately as given. Both take part in equals and
 * hashCode, so two replies with the same atoms but different counts are unequal. The debug output
 * prints the count as "length of data" and then each atom under the label "value".
 */
package com.meldavex.rx.xserver.clientconnector.reply.xinput;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.IArrayElementDebug;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ReplyProtocol(value = OpCode.XINPUT, minorOpCodeClass = "com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode", minorOpcode = "XInput2ListProperties")
public class RawXInput2ListPropertiesReply extends RawXInputReply {
    @CARD16
    public final int numProperties;

    @PAD8(22)
    private static final int pad = 0;

    /**
     * Unlike the other reply classes' arrays, this one carries no non-null annotation.
     * Arrays.equals treats two null arrays as equal and Arrays.hashCode gives 0 for null, so
     * equals and hashCode both accept a null array.
     */
    @OBJECT_ARRAY(value = "that.numProperties")
    public final RawATOM properties[];

    public RawXInput2ListPropertiesReply(int clientIndex,
                                         long sequence,
                                         int numProperties,
                                         RawATOM[] properties) {
        super(clientIndex, sequence);
        this.numProperties = numProperties;
        this.properties = properties;
    }

    @Override @Nullable
    public XInputOpCode getMinorOpCode() {
        return XInputOpCode.XInput2ListProperties;
    }

    @Override
    protected void debugReplyData(@NotNull final ProtocolDebugBuilder protocolDebugBuilder) {
        protocolDebugBuilder.decimal("length of data", numProperties);

        // Each element is cast to RawATOM, so the array must hold only atoms. The index argument
        // is not used in the label, so every atom prints under the same "value" name.
        protocolDebugBuilder.iteration("properties", properties, new IArrayElementDebug() {
            @Override public void debugElement(int index, Object element) {
                final RawATOM rawAtom = (RawATOM) element;
                rawAtom.debugString(protocolDebugBuilder, "value");
            }});
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawXInput2ListPropertiesReply that = (RawXInput2ListPropertiesReply) o;

        return numProperties == that.numProperties && Arrays.equals(properties, that.properties);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + numProperties;
        result = 31 * result + Arrays.hashCode(properties);
        return result;
    }
}
