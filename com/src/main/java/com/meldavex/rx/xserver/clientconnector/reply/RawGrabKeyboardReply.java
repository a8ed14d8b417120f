/*
 * Models the reply to a keyboard grab, whose only content is one status byte carried in the detail
 * slot. The constructor passes the client index and sequence number to RawReply and keeps the
 * status. getDetail returns the status, and debugReplyDetail prints it by name through
 * GrabReplyStatus. Equality and hashing build on the base class's equality and hashing and add the
 * status byte.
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
 * Raw reply data for the Grab Keyboard request.
 */
@ReplyProtocol(OpCode.GRAB_KEYBOARD)
public class RawGrabKeyboardReply extends RawReply
{
    //<editor-fold desc="Members">
    @DETAIL
    @ENUM(GrabReplyStatus.class)
    public final byte status;

    @PAD8(24)
    private static final int pad = 0;
    //</editor-fold>

    //<editor-fold desc="Construction">
    public RawGrabKeyboardReply(final int clientIndex, final long sequenceNumber, byte status)
    {
        super(clientIndex, sequenceNumber);

        this.status = status;
    }
    //</editor-fold>

    //<editor-fold desc="Implementation Of 'RawReply'">
    @Override
    public OpCode getMajorOpCode()
    {
        return OpCode.GRAB_KEYBOARD;
    }

    @Override
    public byte getDetail()
    {
        // The byte is returned exactly as the constructor received it, whether or not it matches a
        // GrabReplyStatus constant.
        return status;
    }

    /**
     * Left empty because the status byte, which debugReplyDetail prints, is the whole payload.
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

    @Override
    public boolean equals(@Nullable Object obj)
    {
        if (this == obj) return true;
        // Comparing getClass rather than using instanceof keeps equality symmetric, so an instance
        // of a subclass never equals an instance of this class.
        if (obj == null || getClass() != obj.getClass()) return false;
        if (!super.equals(obj)) return false;

        RawGrabKeyboardReply that = (RawGrabKeyboardReply)obj;

        return status == that.status;
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        // The cast sign-extends the byte, so a status of (byte)0xFF adds -1 to the hash, not 255.
        result = 31 * result + (int)status;
        return result;
    }
    //</editor-fold>
}
