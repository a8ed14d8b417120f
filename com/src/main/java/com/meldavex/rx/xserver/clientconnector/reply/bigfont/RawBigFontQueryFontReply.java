/*
 * Holds the BigFont QueryFont reply as immutable values: font metrics, two bounding CHARINFO
 * records, character ranges, shared memory identifiers and three variable-length arrays. The
 * OBJECT_ARRAY annotations name nFontProps, nUniqueCharInfos and nCharInfos as the lengths of
 * properties, charInfos and indices, so each count travels with the array it sizes. Values come in
 * only through the constructor and leave through debugReplyData, equals and hashCode. None of
 * these compares the counts against the array lengths.
 */
package com.meldavex.rx.xserver.clientconnector.reply.bigfont;

import com.meldavex.rx.xserver.clientconnector.annotations.AUTO_CACHE;
import com.meldavex.rx.xserver.clientconnector.annotations.BLOCKSIZE;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.INT16;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawCHARINFO;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawFONTPROP;
import com.meldavex.rx.xserver.dix.font.misc.DrawDirection;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.extensions.bigfont.protocol.BigFontOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.IArrayElementDebug;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ReplyProtocol(
        value = OpCode.BIG_FONT,
        minorOpCodeClass = "com.meldavex.rx.xserver.extensions.bigfont.protocol.BigFontOpCode",
        minorOpcode = "BigFontQueryFont"
)
public class RawBigFontQueryFontReply extends RawBigFontReply {
    public final RawCHARINFO minBounds;
    /**
     * Static zero constants between and after the bound records; they hold no instance data and
     * serve only through their annotations.
     */
    @PAD8(4) private static final int pad1 = 0;
    public final RawCHARINFO maxBounds;
    @PAD8(4) private static final int pad2 = 0;
    /**
     * CARD16 values held in a Java short: anything above 32767 is stored negative, so 0xFFFF reads
     * as -1 when widened for printing or hashing; mask with 0xFFFF to recover the unsigned value.
     */
    @CARD16 @BLOCKSIZE(9) public final short minCharOrByte2;
    @CARD16 @BLOCKSIZE(9) public final short maxCharOrByte2;
    @CARD16 @BLOCKSIZE(9) public final short defaultChar;
    @CARD16 @BLOCKSIZE(8) public final int nFontProps;
    @ENUM(DrawDirection.class) public final int drawDirection;
    /**
     * CARD8 in a signed byte: 200 is held as -56, and widening keeps the sign, so debug output and
     * hashCode both see -56.
     */
    @CARD8 public final byte minByte1;
    @CARD8 public final byte maxByte1;
    @ENUM(XBoolean.class) public final int allCharsExist;
    @INT16 @BLOCKSIZE(9) public final int fontAscent;
    @INT16 @BLOCKSIZE(9) public final int fontDescent;
    /**
     * CARD32 counts in a Java int; a count above 2147483647 would appear negative.
     */
    @CARD32 @BLOCKSIZE(10) public final int nCharInfos;
    @CARD32 @BLOCKSIZE(10) public final int nUniqueCharInfos;
    /**
     * Identifier and offset of a shared memory segment, compared and hashed like the other
     * scalars; the offset is printed in hex.
     */
    @CARD32 @AUTO_CACHE public final int sharedMemoryID;
    @CARD32 @AUTO_CACHE public final int sharedMemorySegOffset;

    /**
     * Its length is expected to equal nFontProps; the constructor stores both as passed, so
     * keeping them in step is the caller's job.
     */
    @OBJECT_ARRAY("that.nFontProps") public final RawFONTPROP[] properties;


    /**
     * Sized by nUniqueCharInfos, while indices is sized by nCharInfos, so the two arrays may
     * differ in length.
     */
    @OBJECT_ARRAY("that.nUniqueCharInfos") public final RawCHARINFO[] charInfos;
    /**
     * Entries are CARD16 held in short, so values above 32767 read negative; the annotation's pad
     * flag marks this array for padding.
     */
    @OBJECT_ARRAY(value = "that.nCharInfos", rawType = WireTypeEnum.CARD16, pad = true) public final short[] indices;

    public RawBigFontQueryFontReply(
            final int clientIndex,
            final long sequence,
            final RawCHARINFO minBounds,
            final RawCHARINFO maxBounds,
            final short minCharOrByte2,
            final short maxCharOrByte2,
            final short defaultChar,
            final int nFontProps,
            final int drawDirection,
            final byte minByte1,
            final byte maxByte1,
            final int allCharsExist,
            final int fontAscent,
            final int fontDescent,
            final int nCharInfos,
            final int nUniqueCharInfos,
            final int sharedMemoryID,
            final int sharedMemorySegOffset,
            final RawFONTPROP[] properties,
            final RawCHARINFO[] charInfos,
            final short[] indices
    ) {
        super(clientIndex, sequence);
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
        this.nUniqueCharInfos = nUniqueCharInfos;
        this.sharedMemoryID = sharedMemoryID;
        this.sharedMemorySegOffset = sharedMemorySegOffset;
        this.properties = properties;
        this.charInfos = charInfos;
        this.indices = indices;
    }

    @Override
    public BigFontOpCode getMinorOpCode() {
        return BigFontOpCode.BigFontQueryFont;
    }

    @Override
    protected void debugReplyData(final @NotNull ProtocolDebugBuilder t) {
        // minBounds and maxBounds are dereferenced here, so debug output needs both non-null,
        // while equals and hashCode accept null.
        this.minBounds.debugString(t, "min-bounds");
        this.maxBounds.debugString(t, "max-bounds");
        t.decimal("min-char-or-byte2", this.minCharOrByte2);
        t.decimal("max-char-or-byte2", this.maxCharOrByte2);
        t.decimal("default-char", this.defaultChar);
        t.decimal("n-fontprops", this.nFontProps);
        t.enumeration("draw-direction", this.drawDirection, DrawDirection.class);
        t.decimal("min-byte1", this.minByte1);
        t.decimal("max-byte1", this.maxByte1);
        t.enumeration("all-chars-exist", this.allCharsExist, XBoolean.class);
        t.decimal("font-ascent", this.fontAscent);
        t.decimal("font-descent", this.fontDescent);
        t.decimal("n-CHARINFOs", this.nCharInfos);
        t.decimal("n-UniqueCHARINFOs", this.nUniqueCharInfos);
        t.decimal("sharedMemoryID", this.sharedMemoryID);
        t.hexInt("sharedMemorySegOffset", this.sharedMemorySegOffset);

        // The arrays follow the scalars: properties go through the shared RawFONTPROP helper, then
        // each CHARINFO gets its own label, then the indices print as an array.
        RawFONTPROP.debugFontProperties(t, this.properties);
        // The anonymous callback casts each element back to RawCHARINFO and labels it by position,
        // so the third entry prints as CHARINFO 2.
        t.iteration("CHARINFOs", this.charInfos, new IArrayElementDebug() {
            @Override
            public void debugElement(final int index, final Object element) {
                ((RawCHARINFO)element).debugString(t, "CHARINFO " + index);
            }
        });
        t.array("indices", this.indices);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawBigFontQueryFontReply that = (RawBigFontQueryFontReply) o;

        // Scalars are compared first. Arrays.equals then compares charInfos and properties element
        // by element through their equals methods, and indices value by value; two null arrays
        // count as equal.
        return allCharsExist == that.allCharsExist
                && defaultChar == that.defaultChar
                && drawDirection == that.drawDirection
                && fontAscent == that.fontAscent
                && fontDescent == that.fontDescent
                && maxByte1 == that.maxByte1
                && maxCharOrByte2 == that.maxCharOrByte2
                && minByte1 == that.minByte1
                && minCharOrByte2 == that.minCharOrByte2
                && nCharInfos == that.nCharInfos
                && nFontProps == that.nFontProps
                && nUniqueCharInfos == that.nUniqueCharInfos
                && sharedMemoryID == that.sharedMemoryID
                && sharedMemorySegOffset == that.sharedMemorySegOffset
                && Arrays.equals(charInfos, that.charInfos)
                && Arrays.equals(indices, that.indices)
                && (maxBounds != null ? maxBounds.equals(that.maxBounds) : that.maxBounds == null)
                && (minBounds != null ? minBounds.equals(that.minBounds) : that.minBounds == null)
                && Arrays.equals(properties, that.properties);

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Null bounds and null arrays contribute 0; Arrays.hashCode keeps the hash consistent with
        // the element-wise Arrays.equals above.
        result = 31 * result + (minBounds != null ? minBounds.hashCode() : 0);
        result = 31 * result + (maxBounds != null ? maxBounds.hashCode() : 0);
        // Shorts and bytes are sign-extended before mixing, so a minCharOrByte2 of 0xFFFF adds -1
        // rather than 65535 at this step.
        result = 31 * result + minCharOrByte2;
        result = 31 * result + maxCharOrByte2;
        result = 31 * result + defaultChar;
        result = 31 * result + nFontProps;
        result = 31 * result + drawDirection;
        result = 31 * result + minByte1;
        result = 31 * result + maxByte1;
        result = 31 * result + allCharsExist;
        result = 31 * result + fontAscent;
        result = 31 * result + fontDescent;
        result = 31 * result + nCharInfos;
        result = 31 * result + nUniqueCharInfos;
        result = 31 * result + sharedMemoryID;
        result = 31 * result + sharedMemorySegOffset;
        result = 31 * result + (properties != null ? Arrays.hashCode(properties) : 0);
        result = 31 * result + (charInfos != null ? Arrays.hashCode(charInfos) : 0);
        result = 31 * result + (indices != null ? Arrays.hashCode(indices) : 0);
        return result;
    }
}
