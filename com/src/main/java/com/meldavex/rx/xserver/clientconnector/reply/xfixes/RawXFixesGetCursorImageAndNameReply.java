/*
 * Holds one decoded XFIXES GetCursorImageAndName reply as immutable fields: cursor position, size,
 * hotspot, serial, an atom, a byte count, the pixel array and the name. The ReplyProtocol
 * annotation ties the class to the XFIXES major opcode and names its minor opcode as a string, and
 * getMinorOpCode returns the matching enum constant. debugReplyData, equals and hashCode all go
 * through the fields in declaration order, so a new field has to be added to all three.
 */
package com.meldavex.rx.xserver.clientconnector.reply.xfixes;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.INT16;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.extensions.xfixes.request.XFixesOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ReplyProtocol(value = OpCode.XFIXES, minorOpCodeClass = "com.meldavex.rx.xserver.extensions.xfixes.request.XFixesOpCode", minorOpcode = "XFixesGetCursorImageAndName")
public class RawXFixesGetCursorImageAndNameReply extends RawXFixesReply {
    /**
     * x and y are signed INT16, while the size and hotspot fields below are unsigned CARD16. All
     * of them are held in a Java int, so the annotation, not the Java type, gives the wire width.
     */
    @INT16
    public final int x;

    @INT16
    public final int y;

    @CARD16
    public final int width;

    @CARD16
    public final int height;

    @CARD16
    public final int xhot;

    @CARD16
    public final int yhot;

    /**
     * cursorSerial is an unsigned CARD32 held in a signed int, so values of 2^31 and above are
     * negative in Java comparisons and arithmetic.
     */
    @CARD32
    public final int cursorSerial;

    public final RawATOM cursorAtom;

    @CARD16
    public final int nbytes;

    /**
     * This field is static and never read. It only carries the PAD8(2) annotation after nbytes, so
     * it has no per-instance value and is left out of equals and hashCode.
     */
    @PAD8(2)
    private static final int pad = 0;

    /**
     * The constructor does not check cursorImage or cursorName against width, height or nbytes,
     * and it keeps the caller's array reference as given.
     */
    public final int[] cursorImage;

    public final String cursorName;

    public RawXFixesGetCursorImageAndNameReply(int clientIndex, long sequence, int x, int y, int width, int height, int xhot, int yhot, int cursorSerial, RawATOM cursorAtom, int nbytes, int[] cursorImage, String cursorName) {
        super(clientIndex, sequence);
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.xhot = xhot;
        this.yhot = yhot;
        this.cursorSerial = cursorSerial;
        this.cursorAtom = cursorAtom;
        this.nbytes = nbytes;
        this.cursorImage = cursorImage;
        this.cursorName = cursorName;
    }

    @Override
    public XFixesOpCode getMinorOpCode() {
        return XFixesOpCode.XFixesGetCursorImageAndName;
    }

    @Override
    protected void debugReplyData(@NotNull ProtocolDebugBuilder t) {
        t.decimal("x", x);
        t.decimal("y", y);
        t.decimal("width", width);
        t.decimal("height", height);
        t.decimal("xhot", xhot);
        t.decimal("yhot", yhot);
        t.decimal("cursor-serial", cursorSerial);
        // cursorAtom is dereferenced directly, so it must be non-null or this call throws.
        cursorAtom.debugString(t, "cursor-atom");
        t.decimal("nbytes", nbytes);
        t.array("cursor-image", cursorImage);
        t.string("cursor-name", cursorName);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawXFixesGetCursorImageAndNameReply that = (RawXFixesGetCursorImageAndNameReply) o;

        // Arrays.equals compares the pixel arrays by content, so two replies with separate but
        // identical images are equal. Objects.equals accepts null references.
        return x == that.x
                && y == that.y
                && width == that.width
                && height == that.height
                && xhot == that.xhot
                && yhot == that.yhot
                && cursorSerial == that.cursorSerial
                && Objects.equals(cursorAtom, that.cursorAtom)
                && nbytes == that.nbytes
                && Arrays.equals(cursorImage, that.cursorImage)
                && Objects.equals(cursorName, that.cursorName);
    }

    @Override
    public int hashCode() {
        // Each field is folded in as 31 * result + value. For example, a base hash of 1 with x = 2
        // gives 33 before y is added. Arrays.hashCode keeps the hash consistent with the
        // content-based equals.
        int result = super.hashCode();
        result = 31 * result + x;
        result = 31 * result + y;
        result = 31 * result + width;
        result = 31 * result + height;
        result = 31 * result + xhot;
        result = 31 * result + yhot;
        result = 31 * result + cursorSerial;
        result = 31 * result + Objects.hashCode(cursorAtom);
        result = 31 * result + nbytes;
        result = 31 * result + Arrays.hashCode(cursorImage);
        result = 31 * result + Objects.hashCode(cursorName);
        return result;
    }
}
