/*
 * Holds the reply to an XDirectAccess QueryVersion request: two version numbers given to the
 * constructor, plus the client id and sequence number, which go up to the reply base.
 * RawXDirectAccessReply fixes the major opcode, this class pins the minor opcode, and the field
 * annotations describe the wire layout. Through IQueryVersionReply the same object serves as both
 * the version view and its own raw reply.
 */
package com.meldavex.rx.xserver.clientconnector.reply.xDirectAccess;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD32;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.reply.IQueryVersionReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.extensions.xDirectAccess.protocol.XDirectAccessOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The minorOpcode string matches the QueryVersion constant that getMinorOpCode returns, so
 * renaming one means renaming the other.
 */
@ReplyProtocol(
        value = OpCode.XDIRECTACCESS,
        minorOpCodeClass = "com.meldavex.rx.xserver.extensions.xDirectAccess.protocol.XDirectAccessOpCode",
        minorOpcode = "QueryVersion")
public class RawXDirectAccessQueryVersionReply extends RawXDirectAccessReply implements IQueryVersionReply {

    /**
     * The constructor does not read these public constants, so a reply carries whatever major and
     * minor the caller passes.
     */
    public static final int X_DIRECT_ACCESS_MAJOR_VERSION = 1;
    public static final int X_DIRECT_ACCESS_MINOR_VERSION = 6;

    @CARD16
    public final int major;

    @CARD16
    public final int minor;

    @SuppressWarnings("unused")
    @PAD32(5)
    private static final int pad = 0;

    public RawXDirectAccessQueryVersionReply(final int clientId, final long sequenceNumber, final int major, final int minor) {
        super(clientId, sequenceNumber);
        this.major = major;
        this.minor = minor;
    }

    @Override
    public XDirectAccessOpCode getMinorOpCode() {
        return XDirectAccessOpCode.QueryVersion;
    }

    @Override
    protected void debugReplyData(@NotNull final ProtocolDebugBuilder t) {
        t.decimal("major", major);
        t.decimal("minor", minor);
    }

    @Override
    public boolean equals(@Nullable final Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        if (!super.equals(obj)) return false;
        final RawXDirectAccessQueryVersionReply that = (RawXDirectAccessQueryVersionReply) obj;
        return major == that.major && minor == that.minor;
    }

    @Override
    public int hashCode() {
        // Folds the fields in the same order that equals compares them; for example, base hash h,
        // major 1 and minor 6 give (31h + 1) * 31 + 6 = 961h + 37.
        int result = super.hashCode();
        result = 31 * result + major;
        result = 31 * result + minor;
        return result;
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
        return this;
    }
}
