/*
 * Holds the X11 GetFontPath reply: a 16-bit count of path strings, 22 unused bytes, then the list
 * of strings, each field tagged with its wire-type annotation. Fields are final and set once in
 * the constructor; equals and hashCode cover the count and the list on top of the base reply's
 * fields.
 */
package com.meldavex.rx.xserver.clientconnector.reply;

import com.meldavex.rx.xserver.clientconnector.annotations.BLOCKSIZE;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.LISTofSTR;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawLISTofSTR;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ReplyProtocol(OpCode.GET_FONT_PATH)
public class RawGetFontPathReply extends RawReply
{
    @CARD16
    @BLOCKSIZE(3)
    public final int nPaths;

    @PAD8(22)
    private final static int pad = 0;

    /**
     * The annotation names nPaths as the element count, so nPaths is expected to match the number
     * of strings held here.
     */
    @LISTofSTR("that.nPaths")
    public final RawLISTofSTR paths;

    public RawGetFontPathReply(int sender, long sequence, int nPaths, RawLISTofSTR paths)
    {
        super(sender, sequence);
        this.nPaths = nPaths;
        this.paths = paths;
    }

    @Override
    public OpCode getMajorOpCode()
    {
        return OpCode.GET_FONT_PATH;
    }

    @Override
    public boolean equals(@Nullable Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawGetFontPathReply that = (RawGetFontPathReply) o;

        if (nPaths != that.nPaths) return false;
        // Treats two null lists as equal, in line with the zero hash that hashCode uses for a null
        // list.
        return paths != null ? paths.equals(that.paths) : that.paths == null;
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        result = 31 * result + nPaths;
        result = 31 * result + (paths != null ? paths.hashCode() : 0);
        return result;
    }

    @Override
    protected void debugReplyData(@NotNull ProtocolDebugBuilder t)
    {
        t.decimal("num-paths", nPaths);

        // Walks the actual string array rather than nPaths, printing each entry with its index,
        // e.g. two paths give "element 0" and "element 1".
        for (int i = 0; i < paths.strings.length; i++)
        {
            t.description("element " + i, paths.strings[i]);
        }
    }
}
