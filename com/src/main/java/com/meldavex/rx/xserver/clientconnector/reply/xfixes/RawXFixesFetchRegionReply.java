/*
 * Carries the XFixes reply to XFixesFetchRegion: an extents rectangle followed by a list of
 * rectangles. The fixed part ends with padding, and the variable-length list follows it. equals
 * and hashCode compare the list by its contents.
 */
package com.meldavex.rx.xserver.clientconnector.reply.xfixes;

import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawRECTANGLE;
import com.meldavex.rx.xserver.extensions.xfixes.request.XFixesOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ReplyProtocol(value = OpCode.XFIXES, minorOpCodeClass = "com.meldavex.rx.xserver.extensions.xfixes.request.XFixesOpCode", minorOpcode = "XFixesFetchRegion")
public class RawXFixesFetchRegionReply extends RawXFixesReply {
    /**
     * Printed first in debug output and compared with Objects.equals; equals accepts null, but
     * debugReplyData would throw on it.
     */
    public final RawRECTANGLE extents;

    /**
     * The header's 8 bytes, 8 for the extents rectangle and these 16 fill the 32-byte fixed part,
     * and rects comes after it.
     */
    @PAD8(16)
    private static final int pad = 0;

    /**
     * Stored by reference; Arrays.equals and Arrays.hashCode make two replies with equal
     * rectangles in separate arrays compare and hash the same.
     */
    public final RawRECTANGLE[] rects;

    public RawXFixesFetchRegionReply(int clientIndex, long sequence, RawRECTANGLE extents, RawRECTANGLE[] rects) {
        super(clientIndex, sequence);
        this.extents = extents;
        this.rects = rects;
    }

    @Override
    public XFixesOpCode getMinorOpCode() {
        return XFixesOpCode.XFixesFetchRegion;
    }

    @Override
    protected void debugReplyData(@NotNull ProtocolDebugBuilder t) {
        extents.debugString(t, "extents");
        t.iteration("rects", rects, null);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawXFixesFetchRegionReply that = (RawXFixesFetchRegionReply) o;

        return Objects.equals(extents, that.extents)
                && Arrays.equals(rects, that.rects);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + Objects.hashCode(extents);
        result = 31 * result + Arrays.hashCode(rects);
        return result;
    }
}
