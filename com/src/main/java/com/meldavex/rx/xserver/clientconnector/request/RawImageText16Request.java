/*
 * Holds a decoded 16-bit ImageText request: the target drawable, the graphics context, the x/y
 * origin and the raw buffer of two-byte characters. The constructor fixes the opcode to
 * IMAGE_TEXT_16 and stores everything as given. getString exposes buf as an XString16,
 * createRealRequest hands this record to an ImageText16Request for the given Client, and
 * traceRequestData dumps the fields. The annotations describe how fields are laid out and grouped
 * for caching, and equals and hashCode cover every instance field.
 */
package com.meldavex.rx.xserver.clientconnector.request;

import com.meldavex.rx.xserver.clientconnector.annotations.AUTO_CACHE;
import com.meldavex.rx.xserver.clientconnector.annotations.BYTE_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.DETAIL;
import com.meldavex.rx.xserver.clientconnector.annotations.FIELDSET;
import com.meldavex.rx.xserver.clientconnector.annotations.INT16;
import com.meldavex.rx.xserver.clientconnector.annotations.SUPERCACHE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawDRAWABLE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawGCONTEXT;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.font.XString16;
import com.meldavex.rx.xserver.dix.request.ImageText16Request;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SUPERCACHE({@FIELDSET({"opcode", "length", "nChars", "drawable", "gc", "buf"}), @FIELDSET({"opcode", "length", "drawable", "gc"})})
public class RawImageText16Request extends RawRequest
{
    // This counts two-byte characters, not bytes, and getDetail reports it in the detail slot.
    @DETAIL
    public final int nChars;
    @NotNull
    public final RawDRAWABLE drawable;
    @NotNull
    public final RawGCONTEXT gc;
    // These are signed 16-bit coordinates held in an int.
    @INT16
    @AUTO_CACHE
    public final int x;
    @INT16
    @AUTO_CACHE
    public final int y;

    // The byte length is derived from nChars as the low eight bits times two. For example, nChars
    // 5 gives (5 & 0xFF) << 1 = 10 bytes.
    @BYTE_ARRAY(value = "((int) that.nChars & 0xFF) << 1")
    public final byte[] buf;

    public RawImageText16Request(int clientIndex, long sequenceNumber, int nChars, @NotNull RawDRAWABLE drawable, @NotNull RawGCONTEXT gc, int x, int y, byte[] buf) {
        super(clientIndex, sequenceNumber, OpCode.IMAGE_TEXT_16);
        this.nChars = nChars;
        this.drawable = drawable;
        this.gc = gc;
        this.x = x;
        this.y = y;
        this.buf = buf;
    }

    @Override
    public int getDetail() {
        return this.nChars;
    }

    public XString16 getString() {
        // Each call builds a new XString16 over the same buf array.
        return new XString16(this.buf);
    }

    @Override
    @NotNull
    public ImageText16Request createRealRequest(Client client) {
        return new ImageText16Request(client, this);
    }

    @Override
    public void traceRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        // The count is labelled in characters while the array dump shows raw bytes, so 5
        // characters appear next to 10 bytes.
        protocolDebugBuilder.decimal("CHAR2Bs in string", this.nChars);
        this.drawable.debugString(protocolDebugBuilder);
        this.gc.debugString(protocolDebugBuilder);
        protocolDebugBuilder.decimal("x", this.x);
        protocolDebugBuilder.decimal("y", this.y);
        protocolDebugBuilder.array("detail", this.buf);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        boolean result;
        // Identity short-circuits to true, and null or a different class gives false. Otherwise
        // the superclass must match before the fields are checked.
        done: {
            if (this != o) {
                if (o != null && this.getClass() == o.getClass()) {
                    if (!super.equals(o)) {
                        result = false;
                        break done;
                    }

                    RawImageText16Request that = (RawImageText16Request)o;
                    // The cheap int comparisons run before the object and array checks.
                    // Arrays.equals compares buf by content, so two distinct arrays holding the
                    // same bytes count as equal.
                    if (this.nChars == that.nChars && this.x == that.x && this.y == that.y && this.drawable.equals(that.drawable) && this.gc.equals(that.gc) && Arrays.equals(this.buf, that.buf)) {
                        result = true;
                        break done;
                    }
                    result = false;
                    break done;
                }

                result = false;
            } else {
                result = true;
            }
        }

        return result;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + this.nChars;
        result = 31 * result + this.drawable.hashCode();
        result = 31 * result + this.gc.hashCode();
        result = 31 * result + this.x;
        result = 31 * result + this.y;
        // Arrays.hashCode hashes buf by content, which matches the Arrays.equals check in equals.
        result = 31 * result + Arrays.hashCode(this.buf);
        return result;
    }
}
