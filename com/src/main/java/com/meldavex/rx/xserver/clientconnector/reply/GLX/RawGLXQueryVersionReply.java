/*
 * Holds the GLX QueryVersion reply, with a major and a minor version as CARD32 fields. It also
 * serves the version through IQueryVersionReply, so callers can read it without knowing the GLX
 * class. equals and hashCode build on the base reply's versions and add the two numbers, and
 * getRawReply returns this same object.
 */
package com.meldavex.rx.xserver.clientconnector.reply.GLX;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD32;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.reply.IQueryVersionReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ReplyProtocol(value = OpCode.GLX,
               minorOpCodeClass = "com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode",
               minorOpcode = "GLX_QueryVersion")
public class RawGLXQueryVersionReply extends RawGLXReply implements IQueryVersionReply {
    @CARD32
    public final int major;

    @CARD32
    public final int minor;

    @PAD32(4)
    private static final int pad = 0;

    public RawGLXQueryVersionReply(final int clientIndex, final long sequenceNumber, final int major, final int minor) {
        super(clientIndex, sequenceNumber);
        this.major = major;
        this.minor = minor;
    }

    @Override
    public GLXOpCode getMinorOpCode() {
        return GLXOpCode.GLX_QueryVersion;
    }

    @Override
    protected void debugReplyData(@NotNull final ProtocolDebugBuilder t) {
        t.decimal("major", this.major);
        t.decimal("minor", this.minor);
    }

    @Override
    public boolean equals(@Nullable final Object obj) {
        if (this == obj) return true;
        // Using getClass rather than instanceof means an instance of a subclass never equals a
        // plain instance, which keeps equals symmetric.
        if (obj == null || getClass() != obj.getClass()) return false;
        if (!super.equals(obj)) return false;
        final RawGLXQueryVersionReply that = (RawGLXQueryVersionReply)obj;
        return major == that.major && minor == that.minor;
    }

    @Override
    public int hashCode() {
        // Each step multiplies by 31 before adding, so swapped versions hash differently: with
        // base h, major 1 and minor 4 give 961h+35, while major 4 and minor 1 give 961h+125.
        int result = super.hashCode();
        result = 31 * result + major;
        result = 31 * result + minor;
        return result;
    }

    @Override
    public final int getMajor() { return major; }

    @Override
    public final int getMinor() { return minor; }

    @Override
    public final RawReply getRawReply() { return this; }
}
