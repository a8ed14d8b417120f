/*
 * Holds the reply to an XC-MISC GetVersion request, with the major and minor version supplied by
 * the caller. The XC-MISC base fixes the major opcode and this class fixes the minor one. It
 * mirrors the XDirectAccess version reply and, through IQueryVersionReply, returns itself as the
 * raw reply.
 */
package com.meldavex.rx.xserver.clientconnector.reply.xcmisc;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.reply.IQueryVersionReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.extensions.xcmisc.protocol.XcMiscOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Return the version of the extension implementation
 */
@ReplyProtocol(
        value = OpCode.XC_MISC,
        minorOpCodeClass = "com.meldavex.rx.xserver.extensions.xcmisc.protocol.XcMiscOpCode",
        minorOpcode = "XcMiscGetVersion")
public class RawXcMiscGetVersionReply extends RawXcMiscReply implements IQueryVersionReply {

    @CARD16
    public final int major;

    @CARD16
    public final int minor;

    /**
     * Static and always zero, so it stores nothing per reply; it exists only to carry the padding
     * annotation in the field layout.
     */
    @SuppressWarnings("unused")
    @PAD8(20)
    private static final int pad = 0;

    public RawXcMiscGetVersionReply(final int clientId, final long sequenceNumber, final int major, final int minor) {
        super(clientId, sequenceNumber);
        this.major = major;
        this.minor = minor;
    }

    @Override
    public XcMiscOpCode getMinorOpCode() {
        return XcMiscOpCode.XcMiscGetVersion;
    }

    @Override
    public boolean equals(@Nullable final Object obj) {
        if (this == obj) return true;
        // Comparing exact classes keeps any subclass from being equal to this type, and the base
        // check must pass before major and minor are compared.
        if (obj == null || getClass() != obj.getClass()) return false;
        if (!super.equals(obj)) return false;
        final RawXcMiscGetVersionReply that = (RawXcMiscGetVersionReply) obj;
        return major == that.major && minor == that.minor;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + major;
        result = 31 * result + minor;
        return result;
    }

    @Override
    protected void debugReplyData(@NotNull final ProtocolDebugBuilder t) {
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

    /**
     * Returning this lets code that holds only the IQueryVersionReply view reach the reply object
     * itself, and final keeps subclasses from changing that.
     */
    @Override
    public final RawReply getRawReply() {
        return this;
    }
}
