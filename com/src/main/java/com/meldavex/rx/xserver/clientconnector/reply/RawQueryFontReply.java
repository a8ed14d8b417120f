/*
 * Represents the reply to a QueryFont request: the minimum and maximum character bounds, each
 * followed by 4 padding bytes, the character and row ranges, the default character, draw
 * direction, ascent and descent. These are followed by a list of font properties and a list of
 * per-character metrics. The two OBJECT_ARRAY expressions tie each list's length to nFontProps and
 * nCharInfos, and the properties list comes before charInfos, as in the header. The constructor
 * stores every value unchecked; equals and hashCode cover all fields, and debugReplyData prints
 * them in wire order.
 */
package com.meldavex.rx.xserver.clientconnector.reply;

import com.meldavex.rx.xserver.clientconnector.annotations.BLOCKSIZE;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.INT16;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawCHARINFO;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawFONTPROP;
import com.meldavex.rx.xserver.dix.font.misc.DrawDirection;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.IArrayElementDebug;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 *      → min-bounds    CHARINFO
 *      → PAD[4]
 *      → max-bounds    CHARINFO
 *      → PAD[4]
 *      → min-CHAR-OR-BYTE2 CARD16
 *      → max-CHAR-OR-BYTE2 CARD16
 *      → default-CHAR  CARD16
 *      → nFontProps CARD16
 *      → drawdirection CARD8
 *      → min-BYTE1     CARD8
 *      → max-BYTE1 CARD8
 *      → all-CHARS-EXIST   BOOL
 *      → font-ascent   INT16
 *      → font-descent  INT16
 *      → nCharInfos    CARD32
 *      → FONTPROPs     LISTofFONTPROP
 *      → CHARINFOs     LISTofCHARINFO
 *
 */
@ReplyProtocol
(
    OpCode.QUERY_FONT
)
public class RawQueryFontReply extends RawReply
{
    /** minimum bounds over all existing char */
    @NotNull
    public final RawCHARINFO minBounds;
    // Static, so it holds no per-reply data; its annotation reserves the 4 bytes after min-bounds.
    @PAD8(4)
    private static final int pad1 = 0;

    /** maximum bounds over all existing char */
    @NotNull
    public final RawCHARINFO maxBounds;
    // Like pad1, reserves 4 bytes, here between max-bounds and min-char-or-byte2; being static, it
    // is not instance state.
    @PAD8(4)
    private static final int pad2 = 0;

    /** first char in range of defined chars */
    @CARD16
    @BLOCKSIZE(9)
    public final short minCharOrByte2;

    /** last char in range of defined chars */
    @CARD16
    @BLOCKSIZE(9)
    public final short maxCharOrByte2;

    /** default char to use for undefined chars */
    @CARD16
    @BLOCKSIZE(9)
    public final short defaultChar;

    /** number of FONTPROPs to follow */
    @CARD16
    @BLOCKSIZE(8)
    public final int nFontProps;

    /** direction in which the font is drawn */
    @ENUM(DrawDirection.class)
    public final int drawDirection;

    /** first row that exist */
    @CARD8
    public final byte minByte1;

    /** last row that exist */
    @CARD8
    public final byte maxByte1;

    /** flag if all char exist */
    @ENUM(XBoolean.class)
    public final int allCharsExist;

    /** baseline-to-top */
    @INT16
    @BLOCKSIZE(9)
    public final int fontAscent;

    /** baseline-to-bottom */
    @INT16
    @BLOCKSIZE(9)
    public final int fontDescent;

    /** number of CHARINFOs to follow */
    @CARD32
    @BLOCKSIZE(10)
    public final int nCharInfos;

    /** LISTofFONTPROP */
    @OBJECT_ARRAY("that.nFontProps")
    public final RawFONTPROP[] properties;

    /** LISTofCHARINFO */
    @OBJECT_ARRAY("that.nCharInfos")
    public final RawCHARINFO[] charInfos;

    // The CARD16 character values are passed as short and the row values as byte, both signed in
    // Java, so a wire value of 65535 or 255 is held as -1. nCharInfos, a CARD32 kept in an int,
    // goes negative above 2147483647. minBounds and maxBounds must be non-null, since equals and
    // hashCode call their methods directly.
    public RawQueryFontReply(int clientIndex, long sequenceNumber, @NotNull RawCHARINFO minBounds, @NotNull RawCHARINFO maxBounds, short minCharOrByte2, short maxCharOrByte2, short defaultChar, int nFontProps, int drawDirection, byte minByte1, byte maxByte1, int allCharsExist, int fontAscent, int fontDescent, int nCharInfos, RawFONTPROP[] properties, RawCHARINFO[] charInfos)
    {
        super(clientIndex, sequenceNumber);
        this.minBounds = minBounds;
        this.maxBounds = maxBounds;
        this.minCharOrByte2 = minCharOrByte2;
        this.maxCharOrByte2 = maxCharOrByte2;
        this.defaultChar = defaultChar;
        this.nFontProps = nFontProps;
        this.drawDirection = drawDirection;
        this.minByte1 = minByte1;
        this.maxByte1 = maxByte1;
        this.allCharsExist = allCharsExist;
        this.fontAscent = fontAscent;
        this.fontDescent = fontDescent;
        this.nCharInfos = nCharInfos;
        this.properties = properties;
        this.charInfos = charInfos;
    }

    @Override
    public OpCode getMajorOpCode()
    {
        // Returns the same opcode named by the ReplyProtocol annotation above the class.
        return OpCode.QUERY_FONT;
    }

    @Override
    public boolean equals(@Nullable Object o)
    {
        if(this == o) return true;
        if(o == null || getClass() != o.getClass()) return false;
        if(!super.equals(o)) return false;

        RawQueryFontReply that = (RawQueryFontReply) o;

        // Primitive fields are compared first, then the arrays element by element with
        // Arrays.equals, and the bounds with their own equals.
        return allCharsExist == that.allCharsExist && defaultChar == that.defaultChar && drawDirection == that.drawDirection && fontAscent == that.fontAscent && fontDescent == that.fontDescent && maxByte1 == that.maxByte1 && maxCharOrByte2 == that.maxCharOrByte2 && minByte1 == that.minByte1 && minCharOrByte2 == that.minCharOrByte2 && nCharInfos == that.nCharInfos && nFontProps == that.nFontProps && Arrays.equals(charInfos, that.charInfos) && maxBounds.equals(that.maxBounds) && minBounds.equals(that.minBounds) && Arrays.equals(properties, that.properties);
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        result = 31 * result + minBounds.hashCode();
        result = 31 * result + maxBounds.hashCode();
        // The (int) cast sign-extends, so a defaultChar of 65535, stored as -1, adds -1 here
        // rather than 65535; hashing stays consistent with equals either way.
        result = 31 * result + (int) minCharOrByte2;
        result = 31 * result + (int) maxCharOrByte2;
        result = 31 * result + (int) defaultChar;
        result = 31 * result + nFontProps;
        result = 31 * result + drawDirection;
        // minByte1 and maxByte1 also widen with their sign, so a row value of 255 contributes -1.
        result = 31 * result + minByte1;
        result = 31 * result + maxByte1;
        result = 31 * result + allCharsExist;
        result = 31 * result + fontAscent;
        result = 31 * result + fontDescent;
        result = 31 * result + nCharInfos;
        result = 31 * result + Arrays.hashCode(properties);
        result = 31 * result + Arrays.hashCode(charInfos);
        return result;
    }

    @Override
    protected void debugReplyData(@NotNull ProtocolDebugBuilder t)
    {
        // The bounds are printed first under their own labels, then the scalar fields in the order
        // of the header comment.
        minBounds.debugString(t, "min-bounds");
        maxBounds.debugString(t, "max-bounds");

        t.decimal("min-char-or-byte2", minCharOrByte2);
        t.decimal("max-char-or-byte2", maxCharOrByte2);
        t.decimal("default-char", defaultChar);

        // Both counts are printed as stored, so a mismatch with the array lengths shows up beside
        // the lists that follow.
        t.decimal("n-fontprops", nFontProps);
        t.enumeration("draw-direction", drawDirection, DrawDirection.class);
        t.decimal("min-byte1", minByte1);
        t.decimal("max-byte1", maxByte1);
        t.enumeration("all-chars-exist", allCharsExist, XBoolean.class);
        t.decimal("font-ascent", fontAscent);
        t.decimal("font-descent", fontDescent);

        t.decimal("n-CHARINFOs", nCharInfos);

        // Font properties are printed by a static helper on RawFONTPROP, not through an iteration
        // like the char infos below.
        RawFONTPROP.debugFontProperties(t, properties);

        // Each char info is labeled by its position, e.g. the third gets "CHARINFO 2".
        t.iteration("CHARINFOs", charInfos, new IArrayElementDebug()
        {
            @Override
            public void debugElement(int index, Object element)
            {
                ((RawCHARINFO)element).debugString(t, "CHARINFO " + index);
            }
        });
    }
}
