/*
 * Holds the reply to a RENDER QueryPictIndexValues request: a CARD32 count, padding, and an array
 * of index value records whose length comes from that count. equals and hashCode compare and hash
 * the count and the records by value, and debugReplyData prints the count and then each record
 * under a "value i" label.
 */
package com.meldavex.rx.xserver.clientconnector.reply.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD32;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawINDEXVALUE;
import com.meldavex.rx.xserver.extensions.render.request.RenderOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.IArrayElementDebug;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

@ReplyProtocol(value = OpCode.RENDER, minorOpCodeClass = "com.meldavex.rx.xserver.extensions.render.request.RenderOpCode", minorOpcode = "QueryPictIndexValues")
public class RawRenderQueryPictIndexValuesReply extends RawRenderReply {

    @CARD32
    public final int nIndexValues;

    @PAD32(5)
    private static final int pad = 0;

    /**
     * Sized by nIndexValues through the "that." expression, so the two must agree when a reply is
     * built.
     */
    @OBJECT_ARRAY(value = "that.nIndexValues")
    public final RawINDEXVALUE[] values;


    public RawRenderQueryPictIndexValuesReply(int clientIndex, long sequence, int nIndexValues, RawINDEXVALUE[] values) {
        super(clientIndex, sequence);
        this.nIndexValues = nIndexValues;
        this.values = values;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        if (!super.equals(obj)) return false;

        RawRenderQueryPictIndexValuesReply that = (RawRenderQueryPictIndexValuesReply) obj;

        if (nIndexValues != that.nIndexValues) return false;
        // Element-wise comparison that depends on RawINDEXVALUE's own equals; a null array equals
        // only another null array.
        return Arrays.equals(values, that.values);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + nIndexValues;
        result = 31 * result + Arrays.hashCode(values);
        return result;
    }

    @Override
    protected void debugReplyData(@NotNull ProtocolDebugBuilder t) {

        t.decimal ("nIndexValues", nIndexValues);
        // Each record writes itself with a label built from its index, for example the third
        // record, index 2, appears as "value 2".
        t.iteration("values", values, new IArrayElementDebug() {
            @Override
            public void debugElement(int index, @NotNull Object o) {
                ((RawINDEXVALUE)o).debugString (t, "value "+index);
            }
        });
    }

    @Override
    public RenderOpCode getMinorOpCode() {
        return RenderOpCode.QueryPictIndexValues;
    }
}
