/*
 * Holds one decoded 16-bit text-drawing request: drawable, graphics context, x,y origin and the
 * undecoded text-item bytes. createRealRequest builds a PolyText16Request from it. getTextItems
 * hands out a copy of those bytes, while traceRequestData, equals and hashCode read the stored
 * array directly.
 */
package com.meldavex.rx.xserver.clientconnector.request;

import com.meldavex.rx.xserver.clientconnector.annotations.AUTO_CACHE;
import com.meldavex.rx.xserver.clientconnector.annotations.BYTE_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.FIELDSET;
import com.meldavex.rx.xserver.clientconnector.annotations.INT16;
import com.meldavex.rx.xserver.clientconnector.annotations.SUPERCACHE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawDRAWABLE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawGCONTEXT;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.PolyText16Request;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The full field set includes length and text bytes; the reduced one holds only opcode, drawable
 * and graphics context. x and y are cached separately through their own AUTO_CACHE marks.
 */
@SUPERCACHE({@FIELDSET({"opcode", "length", "drawable", "gc", "buf"}), @FIELDSET({"opcode", "drawable", "gc"})})
public class RawPolyText16Request extends RawRequest {
    @NotNull
    public final RawDRAWABLE drawable;
    @NotNull
    public final RawGCONTEXT gc;
    @AUTO_CACHE
    @INT16
    public final int x;
    @AUTO_CACHE
    @INT16
    public final int y;
    // The text-item bytes fill all words after the four-word header, so a length of 6 gives (6 -
    // 4) << 2 = 8 bytes.
    @BYTE_ARRAY("(that.length - 4) << 2")
    public final byte[] buf;

    // textItemsData is stored as buf without copying. drawable and gc must be non-null for equals
    // and hashCode.
    public RawPolyText16Request(final int clientIndex, final long sequence, @NotNull final RawDRAWABLE drawable, @NotNull final RawGCONTEXT gc, final int x, final int y, final byte [] textItemsData) {
        super(clientIndex, sequence, OpCode.POLY_TEXT_16);
        this.drawable = drawable;
        this.gc = gc;
        this.x = x;
        this.y = y;
        buf = textItemsData;
    }

    // Returns a fresh copy of the same length, so changes to the result never reach buf.
    // Arrays.copyOf needs a non-null buf.
    public byte[] getTextItems() {
        return Arrays.copyOf(buf, buf.length);
    }

    @Override @NotNull
    public PolyText16Request createRealRequest(Client client) {
        return new PolyText16Request(client, this);
    }

    @Override
    public void traceRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        drawable.debugString(protocolDebugBuilder);
        gc.debugString(protocolDebugBuilder);
        protocolDebugBuilder.decimal("x", x);
        protocolDebugBuilder.decimal("y", y);
        // The text-item bytes are printed under the label "detail", after drawable, gc and the two
        // decimal coordinates.
        protocolDebugBuilder.array("detail", buf);
    }

    // Requires the exact class and equal base fields. The single expression then short-circuits on
    // the int coordinates before drawable, gc and a content comparison of buf.
    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }

        RawPolyText16Request that = (RawPolyText16Request) o;

        return x == that.x && y == that.y && drawable.equals(that.drawable) &&
                gc.equals(that.gc) && Arrays.equals(buf, that.buf);
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields equals checks, so equal requests collide; the field order
        // here differs from equals, which does not matter for consistency.
        int result = super.hashCode();
        result = 31 * result + drawable.hashCode();
        result = 31 * result + gc.hashCode();
        result = 31 * result + x;
        result = 31 * result + y;
        result = 31 * result + Arrays.hashCode(buf);
        return result;
    }
}
