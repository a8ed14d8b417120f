/*
 * Represents one decoded rectangle-outline request: a drawable, a graphics context and rectangles
 * packed as a flat int16 array. createRealRequest wraps it in a PolyRectangleRequest for a client.
 * The names array supplies per-component labels that the rects compression options refer to, and
 * traceRequestData formats the rectangles through LISTofRECTANGLE. equals and hashCode cover
 * drawable, context and rectangle contents plus the base class's fields.
 */
package com.meldavex.rx.xserver.clientconnector.request;

import com.meldavex.rx.xserver.clientconnector.annotations.FIELDSET;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.SUPERCACHE;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawDRAWABLE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawGCONTEXT;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.PolyRectangleRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.datatypes.LISTofRECTANGLE;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One field set covers the whole request, including length and rectangle data; the other covers
 * only opcode, drawable and graphics context.
 */
@SUPERCACHE({@FIELDSET({"opcode", "length", "did", "gcid", "rects"}), @FIELDSET({"opcode", "did", "gcid"})})
public class RawPolyRectangleRequest extends RawRequest {
    @NotNull
    public final RawDRAWABLE did;
    @NotNull
    public final RawGCONTEXT gcid;
    // Rectangles are groups of four int16 values, two words each, so the count halves the words
    // after the three-word header and multiplies by four. A length of 7 gives ((7 - 3) >> 1) << 2
    // = 8 shorts, two rectangles. An odd leftover word is dropped by the shift, so a length of 6
    // gives only 4.
    @OBJECT_ARRAY(value = "((that.length - 3) >> 1) << 2", compressOptions = "(com.meldavex.rx.xserver.clientconnector.datatypes.RawRECTANGLE) null, cache, RawPolyRectangleRequest.names", rawType = WireTypeEnum.INT16)
    public final short [] rects;
    
    // Labels the four shorts of each rectangle in stored order x, y, width, height, each prefixed
    // with the class's simple name. The rects compression options name this array.
    public static final String [] names = new String [] { 
        RawPolyRectangleRequest.class.getSimpleName() + ".rects.x",
        RawPolyRectangleRequest.class.getSimpleName() + ".rects.y",
        RawPolyRectangleRequest.class.getSimpleName() + ".rects.width",
        RawPolyRectangleRequest.class.getSimpleName() + ".rects.height"
    };

    // rects is kept by reference. did and gcid must be non-null because equals and hashCode
    // dereference them without checks.
    public RawPolyRectangleRequest(final int clientIndex, final long sequence, @NotNull final RawDRAWABLE did, @NotNull final RawGCONTEXT gcid, final short[] rects) {
        super(clientIndex, sequence, OpCode.POLY_RECTANGLE);
        this.did = did;
        this.gcid = gcid;
        this.rects = rects;
    }

    @Override @NotNull
    public PolyRectangleRequest createRealRequest(Client client) {
        return new PolyRectangleRequest(client, this);
    }

    @Override
    public void traceRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        // Prints drawable and graphics context, then the rectangle list as text from
        // LISTofRECTANGLE.
        did.debugString(protocolDebugBuilder);
        gcid.debugString(protocolDebugBuilder);
        protocolDebugBuilder.description("rectangles", new LISTofRECTANGLE(rects).toString());
    }
    
    // Only an object of exactly this class with equal base fields can match. After that, drawable,
    // graphics context and rectangle contents are compared in that order.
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

        RawPolyRectangleRequest that = (RawPolyRectangleRequest) o;

        if (!did.equals(that.did)) {
            return false;
        }
        if (!gcid.equals(that.gcid)) {
            return false;
        }
        //noinspection RedundantIfStatement
        if (!Arrays.equals(rects, that.rects)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Folds the base hash with drawable, context and array content, so requests that are equal
        // under equals get the same value.
        int result = super.hashCode();
        result = 31 * result + did.hashCode();
        result = 31 * result + gcid.hashCode();
        result = 31 * result + Arrays.hashCode(rects);
        return result;
    }
}
