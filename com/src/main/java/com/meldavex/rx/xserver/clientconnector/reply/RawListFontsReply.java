/*
 * Represents the reply to a font-listing request: a count annotated @CARD16, followed by the font
 * names in a RawLISTofSTR. The class-level @SUPERCACHE groups opcode, length, nFonts and fonts
 * into one field set. The list's annotation also names "cache.commonCache" as its compressOptions.
 * This class does not override getDetail, so the detail comes from RawReply. Debug output always
 * prints the count, and prints the names, numbered from 1, only in verbose mode. Equality and
 * hashing extend the base class's equality and hashing with both fields and accept a null list.
 */
package com.meldavex.rx.xserver.clientconnector.reply;

import com.meldavex.rx.xserver.clientconnector.annotations.BLOCKSIZE;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.FIELDSET;
import com.meldavex.rx.xserver.clientconnector.annotations.LISTofSTR;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.SUPERCACHE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawLISTofSTR;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Wrapper for the reply data of the List Fonts request.
 */
@ReplyProtocol(OpCode.LIST_FONTS)
@SUPERCACHE(@FIELDSET({"opcode", "length", "nFonts", "fonts"}))
public class RawListFontsReply extends RawReply
{
    //<editor-fold desc="Members">
    @CARD16
    @BLOCKSIZE(6)
    public final int nFonts;

    // A static marker for @PAD8(22); it adds no instance state.
    @PAD8(22)
    private static final int pad = 0;

    // The length expression reads nFonts from the same object, so the count and the list size must
    // agree when the reply is built.
    @LISTofSTR(value = "that.nFonts", compressOptions = "cache.commonCache")
    public final RawLISTofSTR fonts;
    //</editor-fold>

    //<editor-fold desc="Construction">
    public RawListFontsReply(final int clientIndex, final long sequenceNumber, final int nFonts, RawLISTofSTR fonts)
    {
        super(clientIndex, sequenceNumber);

        this.nFonts = nFonts;
        // fonts may be null, since it has no @NotNull and equals and hashCode guard it, but
        // verbose debug output then throws NullPointerException in its loop.
        this.fonts = fonts;
    }
    //</editor-fold>

    //<editor-fold desc="Implementation Of 'Object'">
    @Override
    public boolean equals(@Nullable Object obj)
    {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        if (!super.equals(obj)) return false;

        RawListFontsReply that = (RawListFontsReply)obj;

        // The double negation means the fonts condition holds when both lists are null or when
        // fonts.equals(that.fonts) is true.
        return nFonts == that.nFonts &&
               !(fonts != null ? !fonts.equals(that.fonts) : that.fonts != null);
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        result = 31 * result + nFonts;
        // A null list adds 0, which matches equals treating two null lists as equal.
        result = 31 * result + (fonts != null ? fonts.hashCode() : 0);
        return result;
    }
    //</editor-fold>

    //<editor-fold desc="Implementation Of 'RawReply'">
    @Override
    public OpCode getMajorOpCode()
    {
        return OpCode.LIST_FONTS;
    }

    @Override
    protected void debugReplyData(@NotNull ProtocolDebugBuilder t)
    {
        t.decimal("number of fonts", nFonts);
        // The name list is printed only in verbose mode, so a normal debug line shows just the
        // count.
        if (t.isVerbose())
        {
            // Numbering starts at 1, so three names print as "font 1", "font 2" and "font 3".
            int i = 1;
            for (String name : fonts.strings)
            {
                t.description("font" + ' ' + i, name);
                ++i;
            }
        }
    }
    //</editor-fold>
}
