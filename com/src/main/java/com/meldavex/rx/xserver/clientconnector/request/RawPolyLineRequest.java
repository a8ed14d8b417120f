/*
 * Holds one decoded line-drawing request as plain fields, ready to be turned into a
 * PolyLineRequest for a given client. The annotations tell the code that reads them about wire
 * layout, caching and which field is the detail value. createRealRequest hands this object over,
 * traceRequestData prints it, and equals and hashCode cover every local field on top of what the
 * base class compares.
 */
package com.meldavex.rx.xserver.clientconnector.request;

import com.meldavex.rx.xserver.clientconnector.annotations.DETAIL;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.FIELDSET;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.SUPERCACHE;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawDRAWABLE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawGCONTEXT;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.PolyLineRequest;
import com.meldavex.rx.xserver.dix.structures.CoordinateMode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.datatypes.LISTofPOINT;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Two field sets are listed: the first covers the whole request, including length and point data;
 * the second holds only the fixed fields opcode, coordinate mode, drawable and graphics context.
 */
@SUPERCACHE({@FIELDSET({"opcode", "length", "rawCoordMode", "did", "gcid", "points"}),
        @FIELDSET({"opcode", "rawCoordMode", "did", "gcid"})})
public class RawPolyLineRequest extends RawRequest {
    @DETAIL
    @ENUM(CoordinateMode.class)
    public final int rawCoordMode;
    @NotNull
    public final RawDRAWABLE did;
    @NotNull
    public final RawGCONTEXT gcid;
    // Points are stored flat as x,y int16 pairs. The count expression takes the request length in
    // 4-byte words, drops the three header words and doubles the rest, since each word holds two
    // int16 values. A length of 5 gives (5 - 3) << 1 = 4 shorts, that is two points.
    @OBJECT_ARRAY(value = "(that.length - 3) << 1", compressOptions = "cache", rawType = WireTypeEnum.INT16)
    public final short[] points;

    // The points array is kept by reference, not copied, so equals and hashCode read its contents
    // as they are at call time. did and gcid must not be null because equals and hashCode
    // dereference them.
    public RawPolyLineRequest(final int clientIndex, final long sequence, final int rawCoordMode, @NotNull final RawDRAWABLE did, @NotNull final RawGCONTEXT gcid, final short[] points) {
        super(clientIndex, sequence, OpCode.POLY_LINE);
        this.rawCoordMode = rawCoordMode;
        this.did = did;
        this.gcid = gcid;
        this.points = points;
    }

    // The coordinate mode serves as this request's detail value, in line with the @DETAIL mark on
    // rawCoordMode.
    @Override
    public int getDetail() {
        return rawCoordMode;
    }

    @Override @NotNull
    public PolyLineRequest createRealRequest(Client client) {
        return new PolyLineRequest(client, this);
    }

    @Override
    public void traceRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        // Output order is the mode resolved against CoordinateMode, then drawable, graphics
        // context and finally the points formatted through LISTofPOINT.
        protocolDebugBuilder.enumeration("coordinate-mode", rawCoordMode, CoordinateMode.class);
        did.debugString(protocolDebugBuilder);
        gcid.debugString(protocolDebugBuilder);
        protocolDebugBuilder.description("points", new LISTofPOINT(points).toString());
    }

    // An exact class match is required, so a subclass instance never equals this one. Base-class
    // fields are checked before local ones, and points are compared by content, with two null
    // arrays counted as equal.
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

        RawPolyLineRequest that = (RawPolyLineRequest) o;

        if (rawCoordMode != that.rawCoordMode) {
            return false;
        }
        if (!did.equals(that.did)) {
            return false;
        }
        if (!gcid.equals(that.gcid)) {
            return false;
        }
        //noinspection RedundantIfStatement
        if (!Arrays.equals(points, that.points)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Mixes the same fields that equals compares, so equal requests hash alike.
        // Arrays.hashCode gives 0 for a null points array.
        int result = super.hashCode();
        result = 31 * result + rawCoordMode;
        result = 31 * result + did.hashCode();
        result = 31 * result + gcid.hashCode();
        result = 31 * result + Arrays.hashCode(points);
        return result;
    }
}
