/*
 * Holds the reply to a RENDER QueryFilters request: two CARD32 counts, a list of 16-bit alias
 * offsets and a list of filter name strings. The field annotations describe the wire layout, and
 * each list annotation names the count field that sizes it, so each count must match its list's
 * length. equals, hashCode and debugReplyData all cover the same four instance fields, while the
 * static pad field only marks padding.
 */
package com.meldavex.rx.xserver.clientconnector.reply.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.LISTofSTR;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD32;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawLISTofSTR;
import com.meldavex.rx.xserver.extensions.render.request.RenderOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

@ReplyProtocol(value = OpCode.RENDER, minorOpCodeClass = "com.meldavex.rx.xserver.extensions.render.request.RenderOpCode", minorOpcode = "QueryFilters")
public class RawRenderQueryFiltersReply extends RawRenderReply {

    @CARD32
    public final int nAliases;

    @CARD32
    public final int nFilters;

    @PAD32(4)
    private static final int pad = 0;

    /**
     * The element count is read from nAliases through the "that." expression; the values go on the
     * wire as INT16, and pad=true asks for padding after the list.
     */
    @OBJECT_ARRAY(value="that.nAliases", pad=true, rawType=WireTypeEnum.INT16)
    public final short[] aliasOfs;

    /**
     * Sized by nFilters; equals and hashCode call methods on this object directly, so it has to be
     * non-null.
     */
    @NotNull
    @LISTofSTR(value="that.nFilters")
    public final RawLISTofSTR names;

    public RawRenderQueryFiltersReply(int clientIndex, long sequence, int nAliases, int nFilters, short[] aliasOfs,  @NotNull RawLISTofSTR names) {
        super(clientIndex, sequence);
        this.nAliases = nAliases;
        this.nFilters = nFilters;
        this.aliasOfs = aliasOfs;
        this.names = names;
    }

    @Override
    public RenderOpCode getMinorOpCode() {
        return RenderOpCode.QueryFilters;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        if (!super.equals(obj)) return false;

        RawRenderQueryFiltersReply that = (RawRenderQueryFiltersReply) obj;

        if (nAliases != that.nAliases) return false;
        if (nFilters != that.nFilters) return false;
        if (!names.equals(that.names)) return false;
        // Arrays.equals compares the shorts element by element, so replies built from distinct but
        // equal arrays compare equal, and two null arrays also compare equal.
        return Arrays.equals(aliasOfs, that.aliasOfs);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + nAliases;
        result = 31 * result + nFilters;
        result = 31 * result + Arrays.hashCode(aliasOfs);
        result = 31 * result + names.hashCode();
        return result;
    }

    @Override
    protected void debugReplyData(@NotNull ProtocolDebugBuilder t) {

        // Fields are emitted in wire order, and names is shown through its strings array rather
        // than the wrapper.
        t.decimal ("nAliases", nAliases);
        t.decimal ("nFilters", nFilters);
        t.array("aliasOfs", aliasOfs);
        t.array("names", names.strings);
    }
}
