/*
 * Holds the reply to a RENDER QueryVersion request: the major and minor version numbers as CARD32
 * fields followed by padding. It also implements IQueryVersionReply, exposing the two numbers
 * through final getters and returning itself as the raw reply, so code working through that
 * interface reads the same values stored here.
 */
package com.meldavex.rx.xserver.clientconnector.reply.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.reply.IQueryVersionReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.extensions.render.request.RenderOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ReplyProtocol(value = OpCode.RENDER, minorOpCodeClass = "com.meldavex.rx.xserver.extensions.render.request.RenderOpCode", minorOpcode = "QueryVersion")
public class RawRenderQueryVersionReply extends RawRenderReply implements IQueryVersionReply {

    @CARD32
    public final int major;

    @CARD32
    public final int minor;

    /**
     * Static padding marker; it carries no data and is left out of equals, hashCode and the debug
     * output.
     */
    @PAD8(16)
    private static final int pad = 0;

    public RawRenderQueryVersionReply(int clientIndex, long sequenceNumber, int major, int minor) {
        super(clientIndex, sequenceNumber);
        this.major = major;
        this.minor = minor;
    }

    @Override
    public RenderOpCode getMinorOpCode() {
        return RenderOpCode.QueryVersion;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        if (!super.equals(obj)) return false;

        RawRenderQueryVersionReply that = (RawRenderQueryVersionReply) obj;

        if (major != that.major) return false;
        // Both numbers must match; for example a 0.11 reply and a 0.10 reply with the same base
        // fields differ only here.
        return minor == that.minor;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + major;
        result = 31 * result + minor;
        return result;
    }

    @Override
    protected void debugReplyData(@NotNull ProtocolDebugBuilder t) {
        t.decimal("major", major);
        t.decimal("minor", minor);
    }

    @Override
    public final int getMajor() {
        return major;
    }

    @Override
    public final int getMinor() {
        return minor;
    }

    @Override
    public final RawReply getRawReply() {
        // The reply object is its own raw form, so no conversion is needed.
        return this;
    }
}
