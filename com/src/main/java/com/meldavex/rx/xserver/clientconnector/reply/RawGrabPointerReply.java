/*
 * Models the reply to a pointer grab, which carries a single status byte in the detail slot. The
 * constructor stores the status after RawReply takes the client index and sequence number.
 * getDetail returns the raw byte, and debugReplyDetail shows it through GrabReplyStatus. equals
 * and hashCode extend the base class's versions with the status.
 */
package com.meldavex.rx.xserver.clientconnector.reply;

import com.meldavex.rx.xserver.clientconnector.annotations.DETAIL;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.dix.grab.GrabReplyStatus;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reply data for the Grab Pointer request.
 */
@ReplyProtocol(OpCode.GRAB_POINTER)
public class RawGrabPointerReply extends RawReply
{
    //<editor-fold desc="Members">
    @DETAIL
    @ENUM(GrabReplyStatus.class)
    public final byte status;

    @PAD8(24)
    private static final int pad = 0;
    //</editor-fold>

    //<editor-fold desc="Construction">
    public RawGrabPointerReply(final int clientIndex, final long sequenceNumber, byte status)
    {
        super(clientIndex, sequenceNumber);

        this.status = status;
    }
    //</editor-fold>

    //<editor-fold desc="Implementation Of 'Object'">
    @Override
    public boolean equals(@Nullable Object obj)
    {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        // The base class's state is checked first, so two replies with the same status but
        // different base fields are not equal.
        if (!super.equals(obj)) return false;

        RawGrabPointerReply that = (RawGrabPointerReply)obj;

        return status == that.status;

    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        // The multiplier 29 differs from the 31 used in the sibling replies, which only changes
        // how hash values spread. Equal replies still hash the same because both sides use this
        // formula.
        result = 29 * result + (int)status;
        return result;
    }
    //</editor-fold>

    //<editor-fold desc="Implementation Of 'RawReply'">
    @Override
    public OpCode getMajorOpCode()
    {
        return OpCode.GRAB_POINTER;
    }

    @Override
    public byte getDetail()
    {
        // No range check is made, so any byte given to the constructor is passed through as the
        // detail.
        return status;
    }

    /**
     * Empty because the reply has no data beyond the status, which debugReplyDetail prints.
     */
    @Override
    protected void debugReplyData(@NotNull ProtocolDebugBuilder t)
    {
    }

    @Override
    protected void debugReplyDetail(@NotNull ProtocolDebugBuilder t)
    {
        t.enumeration("grab status", status, GrabReplyStatus.class);
    }
    //</editor-fold>
}
