/*
 * Holds the X11 GetScreenSaver reply: the timeout and cycle interval in seconds, plus two boolean
 * preferences for blanking and for allowing exposures. The constructor sets all four values once.
 * All four take part in equals, hashCode and the debug output, where the two preferences are
 * printed through XBoolean. The class overrides no detail hook.
 */
package com.meldavex.rx.xserver.clientconnector.reply;

import com.meldavex.rx.xserver.clientconnector.annotations.BLOCKSIZE;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("UnusedDeclaration")
@ReplyProtocol(OpCode.GET_SCREEN_SAVER)
public class RawGetScreenSaverReply extends RawReply {
    /**
     * In the X11 protocol, a timeout of 0 means the screen saver is disabled. The value is stored
     * here unchanged.
     */
    @CARD16
    @BLOCKSIZE(8)
    public final int timeout;

    @CARD16
    @BLOCKSIZE(8)
    public final int interval;

    /**
     * Stored as an int but annotated with XBoolean, and the debug output names its value through
     * that enum.
     */
    @ENUM(XBoolean.class)
    public final int blanking;

    @ENUM(XBoolean.class)
    public final int exposures;

    /**
     * Closes the 32-byte reply: 8 header bytes, then 2+2+1+1 bytes of values, then these 18.
     */
    @PAD8(18)
    private static final int pad = 0;

    public RawGetScreenSaverReply(int clientIndex, long sequenceNumber, int timeout, int interval, int blanking, int exposures) {
        super(clientIndex, sequenceNumber);
        this.timeout = timeout;
        this.interval = interval;
        this.blanking = blanking;
        this.exposures = exposures;
    }

    @Override
    public OpCode getMajorOpCode() {
        return OpCode.GET_SCREEN_SAVER;
    }

    @Override
    public boolean equals(@Nullable final Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        if (!super.equals(obj)) return false;

        final RawGetScreenSaverReply that = (RawGetScreenSaverReply) obj;

        return blanking == that.blanking
                && exposures == that.exposures
                && interval == that.interval
                && timeout == that.timeout;
    }

    @Override
    public int hashCode() {
        // Folds in the same four fields that equals compares, so equal replies hash alike.
        int result = super.hashCode();
        result = 31 * result + timeout;
        result = 31 * result + interval;
        result = 31 * result + blanking;
        result = 31 * result + exposures;
        return result;
    }

    @Override
    protected void debugReplyData(final @NotNull ProtocolDebugBuilder builder) {
        builder.decimal("timeout", timeout);
        builder.decimal("interval", interval);
        builder.enumeration("prefers blanking", blanking, XBoolean.class);
        builder.enumeration("allows exposures", exposures, XBoolean.class);
    }
}
