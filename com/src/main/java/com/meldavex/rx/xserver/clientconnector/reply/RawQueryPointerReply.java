/*
 * Represents the reply to a QueryPointer request: a same-screen flag carried in the reply's detail
 * position, plus a pointer location record, followed by 6 padding bytes. getDetail hands the flag
 * back as a byte. The debug output prints the flag both with the reply data and in the detail
 * section.
 */
package com.meldavex.rx.xserver.clientconnector.reply;

import com.meldavex.rx.xserver.clientconnector.annotations.DETAIL;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawPOINTERLOCATION;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ReplyProtocol(OpCode.QUERY_POINTER)
public class RawQueryPointerReply extends RawReply
{
    /** same screen flag */
    @DETAIL
    @ENUM(XBoolean.class)
    public final int sameScreen;
    /**
     * Has no encoding annotation of its own; equals and hashCode accept null here, but
     * debugReplyData requires it to be non-null.
     */
    public final RawPOINTERLOCATION data;
    @PAD8(6)
    private static final int pad = 0;


    public RawQueryPointerReply(int clientIndex, long sequenceNumber, int sameScreen, RawPOINTERLOCATION data)
    {
        super(clientIndex, sequenceNumber);
        this.sameScreen = sameScreen;
        this.data = data;
    }

    @Override
    public OpCode getMajorOpCode()
    {
        return OpCode.QUERY_POINTER;
    }

    @Override
    public boolean equals(@Nullable Object o)
    {
        if(this == o) return true;
        if(o == null || getClass() != o.getClass()) return false;
        if(!super.equals(o)) return false;

        RawQueryPointerReply that = (RawQueryPointerReply) o;

        // Null-safe comparison: two replies with null data are equal when their flags match.
        return sameScreen == that.sameScreen && (data != null ? data.equals(that.data) : that.data == null);
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        result = 31 * result + sameScreen;
        result = 31 * result + (data != null ? data.hashCode() : 0);
        return result;
    }

    @Override
    public byte getDetail()
    {
        // The cast keeps only the low 8 bits, so the flag must fit in a byte; e.g. 1 stays 1,
        // while 256 would become 0.
        return (byte)sameScreen;
    }

    @Override
    protected void debugReplyData(@NotNull ProtocolDebugBuilder t)
    {
        // The location record prints itself under these four labels, and the flag follows it.
        data.debugString(t, "root", "win-x", "win-y", "mask");
        t.enumeration("same-screen", sameScreen, XBoolean.class);
    }

    @Override
    protected void debugReplyDetail(@NotNull ProtocolDebugBuilder t)
    {
        t.enumeration("same-screen", sameScreen, XBoolean.class);
    }
}
