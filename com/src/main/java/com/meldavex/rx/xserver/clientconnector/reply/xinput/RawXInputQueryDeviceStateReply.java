/*
 * Models the XInput QueryDeviceState reply as a count of input states plus the RawINPUTSTATE
 * array, both fixed at construction. The class annotation and getMinorOpCode name the same minor
 * opcode, and the field annotations give each field's wire type. debugReplyData prints the count
 * and then hands each element its own debugString call. equals and hashCode combine the RawReply
 * state with ninputs and the array contents.
 */
package com.meldavex.rx.xserver.clientconnector.reply.xinput;

import com.meldavex.rx.xserver.clientconnector.annotations.INT8;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawINPUTSTATE;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.IArrayElementDebug;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings({"UnusedDeclaration"})
@ReplyProtocol(value = OpCode.XINPUT,
               minorOpCodeClass = "com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode", minorOpcode = "XInputQueryDeviceState")
public class RawXInputQueryDeviceStateReply extends RawXInputReply {
    @INT8
    public final int ninputs;
    // Static, so it is not instance state and stays out of equals, hashCode and the debug output;
    // only its annotation of 23 pad bytes matters.
    @PAD8(23)
    private static final int pad = 0;
    // The annotation names that.ninputs as the element count, and nothing here checks that ninputs
    // equals list.length.
    @OBJECT_ARRAY("that.ninputs")
    public final RawINPUTSTATE[] list;

    public RawXInputQueryDeviceStateReply(int clientIndex, long sequence, int ninputs, RawINPUTSTATE[] list) {
        super(clientIndex, sequence);
        this.ninputs = ninputs;
        this.list = list;
    }

    @Override
    public XInputOpCode getMinorOpCode() {
        return XInputOpCode.XInputQueryDeviceState;
    }

    @SuppressWarnings({"OverlyLongMethod"})
    @Override
    public void debugReplyData(@NotNull final ProtocolDebugBuilder t) {
        t.decimal("ninputs", ninputs);
        // The callback receives each element as Object and casts it back to RawINPUTSTATE, which
        // the array's declared type guarantees.
        t.iteration("input states", list, new IArrayElementDebug() {
            @Override
            public void debugElement(int i, Object o) {
                ((RawINPUTSTATE) o).debugString(t);
            }
        });
    }

    /**
     * Compare the class type, reply and list array values.
     *
     * @param obj the <code>Object</code> to compare with
     * @return true if this object is the same as the obj argument; false otherwise.
     */
    @Override
    public boolean equals(@Nullable final Object obj) {

        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        if (!super.equals(obj)) return false;

        final RawXInputQueryDeviceStateReply that = (RawXInputQueryDeviceStateReply) obj;

        // Arrays.equals compares element by element with each element's equals, so two separate
        // arrays holding equal states match.
        return ninputs == that.ninputs && Arrays.equals(list, that.list);
    }

    /**
     * Calculate the hashCode from reply and list array values.
     *
     * @return a hash code value for this object.
     */
    @Override
    public int hashCode() {

        int result = super.hashCode();
        result = 31 * result + ninputs;
        result = 31 * result + Arrays.hashCode(list);
        return result;
    }
}
