/*
 * Holds the X11 GetAtomName reply to one client request: a 16-bit name length, 22 unused bytes,
 * then the atom's text, with each field tagged by an annotation naming its wire type. The
 * constructor hands sender and sequence to the base reply; equals, hashCode and the debug printout
 * all cover the same two fields.
 */
package com.meldavex.rx.xserver.clientconnector.reply;

import com.meldavex.rx.xserver.clientconnector.annotations.BLOCKSIZE;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.STRING8;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ReplyProtocol(OpCode.GET_ATOM_NAME)
public class RawGetAtomNameReply extends RawReply
{
    @BLOCKSIZE(6)
    @CARD16
    public final int nameLength;

    /**
     * Static, so it adds no per-reply state; it only carries the 22-byte padding annotation
     * between the length and the string.
     */
    @PAD8(22)
    private final static int pad = 0;

    /**
     * The annotation names nameLength as its length source, so the two constructor arguments are
     * expected to agree, e.g. "WM_NAME" with 7.
     */
    @NotNull
    @STRING8(value = "that.nameLength", compressOptions = "cache.getAtomTextCompressor")
    public final String atomName;

    public RawGetAtomNameReply(int sender, long sequence, int nameLength, @NotNull String atomName)
    {
        super(sender, sequence);
        this.nameLength = nameLength;
        this.atomName = atomName;
    }

    @Override
    public OpCode getMajorOpCode()
    {
        return OpCode.GET_ATOM_NAME;
    }

    @Override
    protected void debugReplyData(@NotNull ProtocolDebugBuilder t)
    {
        t.decimal("length of name", nameLength);
        t.description("name", atomName);
    }

    @Override
    public boolean equals(@Nullable Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawGetAtomNameReply that = (RawGetAtomNameReply) o;

        if (nameLength != that.nameLength) return false;
        return atomName.equals(that.atomName);
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        result = 31 * result + nameLength;
        result = 31 * result + atomName.hashCode();
        return result;
    }
}
