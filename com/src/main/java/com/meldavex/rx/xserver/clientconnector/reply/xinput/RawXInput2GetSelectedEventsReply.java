/*
 * Holds the reply to XInput2GetSelectedEvents: a mask count followed by that many event mask
 * records. The count and the array are stored exactly as given, and the constructor does not check
 * that they agree, so keeping them consistent falls to the caller. Equality and hashing cover both
 * the count and each mask element. The debug output prints the count and then each mask under its
 * index.
 */
package com.meldavex.rx.xserver.clientconnector.reply.xinput;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD16;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD32;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawXI_EVENT_MASK;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.IArrayElementDebug;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

@ReplyProtocol(value = OpCode.XINPUT, minorOpCodeClass = "com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode", minorOpcode = "XInput2GetSelectedEvents")
public class RawXInput2GetSelectedEventsReply extends RawXInputReply {
    @CARD16
    public final int numMasks;

    @PAD16
    private static final int pad0 = 0;

    @PAD32(5)
    private static final int pad1 = 0;

    /**
     * The annotation ties this array's element count to numMasks.
     */
    @NotNull
    @OBJECT_ARRAY(value = "that.numMasks")
    public final RawXI_EVENT_MASK[] eventMasks;

    public RawXInput2GetSelectedEventsReply(int clientIndex,
                                            long sequence,
                                            int numMasks,
                                            @NotNull RawXI_EVENT_MASK[] eventMasks) {
        super(clientIndex, sequence);
        this.numMasks = numMasks;
        this.eventMasks = eventMasks;
    }

    @Override
    public XInputOpCode getMinorOpCode() {
        return XInputOpCode.XInput2GetSelectedEvents;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawXInput2GetSelectedEventsReply that = (RawXInput2GetSelectedEventsReply) o;

        // Arrays.equals compares the masks element by element using each mask's equals. Two
        // separately built arrays therefore match when they hold equal masks in the same order,
        // and a different order makes the replies unequal.
        return numMasks == that.numMasks && Arrays.equals(eventMasks, that.eventMasks);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + numMasks;
        result = 31 * result + Arrays.hashCode(eventMasks);
        return result;
    }

    @Override
    public void debugReplyData(@NotNull final ProtocolDebugBuilder protocolDebugBuilder) {
        protocolDebugBuilder.decimal("num-masks", numMasks);

        protocolDebugBuilder.iteration("masks", eventMasks, new IArrayElementDebug() {
            @Override
            public void debugElement(int index, Object element) {
                // Each mask is preceded by a label carrying the index it was passed, such as "---
                // mask 1 ---" for index 1, so the masks can be told apart in the output.
                protocolDebugBuilder.label("--- mask " + index + " ---");
                final RawXI_EVENT_MASK mask = (RawXI_EVENT_MASK) element;
                mask.debugString(protocolDebugBuilder);
            }
        });
    }
}
