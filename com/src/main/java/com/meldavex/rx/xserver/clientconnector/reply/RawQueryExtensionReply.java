/*
 * Carries the reply to a QueryExtension request: whether the named extension is present, its major
 * opcode, and the first event and error numbers it uses, followed by 20 bytes of padding. The four
 * values are stored as ints and set once in the constructor. They are compared and hashed together
 * with the inherited fields. debugReplyData shows present through the XBoolean enumeration and the
 * three numbers in decimal.
 */
package com.meldavex.rx.xserver.clientconnector.reply;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 *  → present   BOOL
 *  → major-opcode  CARD8
 *  → first-event   CARD8
 *  → first-error   CARD8
 *
 */
@ReplyProtocol(OpCode.QUERY_EXTENSION)
public class RawQueryExtensionReply extends RawReply
{
    /** the named extensions is available or not */
    @ENUM(XBoolean.class)
    public final int present;

    /** major opcode of the requested extension */
    @CARD8
    public final int major;

    /** the base event number, if any, for the extension */
    @CARD8
    public final int firstEvent;

    /** the base error number, if any, for the extension */
    @CARD8
    public final int firstError;
    /**
     * Static, so it carries no per-reply data; its annotation pads the reply after the three CARD8
     * fields.
     */
    @PAD8(20)
    private static final int pad = 0;

    /**
     * Values are stored as given with no range check, so a caller passing 256 for a CARD8 field
     * keeps 256 here.
     */
    public RawQueryExtensionReply(int clientIndex, long sequenceNumber, int present, int major, int firstEvent, int firstError)
    {
        super(clientIndex, sequenceNumber);
        this.present = present;
        this.major = major;
        this.firstEvent = firstEvent;
        this.firstError = firstError;
    }

    @Override
    public OpCode getMajorOpCode()
    {
        return OpCode.QUERY_EXTENSION;
    }

    @Override
    public boolean equals(@Nullable Object o)
    {
        if(this == o)
        {
            return true;
        }
        if(o == null || getClass() != o.getClass())
        {
            return false;
        }
        if(!super.equals(o))
        {
            return false;
        }

        RawQueryExtensionReply that = (RawQueryExtensionReply) o;

        // All four values must match, after the inherited fields have already compared equal.
        return firstError == that.firstError && firstEvent == that.firstEvent && major == that.major && present == that.present;
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        // Hashing follows the constructor's field order, each step multiplying by 31 before adding
        // the next value.
        result = 31 * result + present;
        result = 31 * result + major;
        result = 31 * result + firstEvent;
        result = 31 * result + firstError;
        return result;
    }

    @Override
    protected void debugReplyData(@NotNull ProtocolDebugBuilder t)
    {
        t.enumeration("present", present, XBoolean.class);
        t.decimal("major-opCode", major);
        t.decimal("first event", firstEvent);
        t.decimal("first error", firstError);
    }
}
