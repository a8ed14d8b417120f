/*
 * Carries the GLX reply to a GenQueries request: a return value retval, a count size, and the
 * query ids. Unlike the other Gen replies here, it has no leading pad: the count sits right after
 * retval, and the array length comes from size rather than n. getMinorOpCode returns the same
 * X_GLsop_GenQueries opcode that the annotation declares. debugReplyData prints all three fields,
 * and equals and hashCode compare them together with the superclass state.
 */
package com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD32;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.RawGLXReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ReplyProtocol(value = OpCode.GLX, minorOpCodeClass = "com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode", minorOpcode = "X_GLsop_GenQueries")
public class RawGLGenQueriesReply extends RawGLXReply {
    /**
     * queries is stored as given, and its element count on the wire comes from size, not from
     * queries.length.
     */
    public RawGLGenQueriesReply(int clientIndex, long sequence, int retval, int size, int[] queries) {
        super(clientIndex, sequence);
        this.retval = retval;
        this.size = size;
        this.queries = queries;
    }

    @Override
    public GLXOpCode getMinorOpCode() {
        return GLXOpCode.X_GLsop_GenQueries;
    }

    @Override
    protected void debugReplyData(@NotNull ProtocolDebugBuilder t) {
        t.decimal("retval", retval);
        t.decimal("size", size);
        t.array("queries", queries);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        RawGLGenQueriesReply that = (RawGLGenQueriesReply) o;
        return retval == that.retval &&
               size == that.size &&
               Arrays.equals(queries, that.queries);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Example: a superclass hash of 7, retval 1 and size 2 give 31*7+1 = 218, then 31*218+2 =
        // 6760, before the queries hash is mixed in.
        result = 31 * result + retval;
        result = 31 * result + size;
        result = 31 * result + Arrays.hashCode(queries);
        return result;
    }

    /* Warning: assuming sizeof(card32) == sizeof(int)! */
    @CARD32
    public final int retval;

    @CARD32
    public final int size;

    /**
     * retval and size take two slots and this pad takes four, six in all before queries.
     */
    @PAD32(4)
    private static final int pad = 0;

    @OBJECT_ARRAY(value = "that.size", rawType = WireTypeEnum.CARD32)
    public final int[] queries;
}
