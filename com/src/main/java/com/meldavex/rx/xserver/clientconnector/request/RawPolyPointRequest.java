/*
 * Carries one decoded point-drawing request as coordinate mode, drawable, graphics context and
 * flat int16 coordinates, and builds a PolyPointRequest from it for a client. The field
 * annotations give the wire reader the point count and the caching groups. traceRequestData writes
 * the fields to a debug builder in declaration order, and equals and hashCode work on the same
 * field set plus the base class's.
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
import com.meldavex.rx.xserver.dix.request.PolyPointRequest;
import com.meldavex.rx.xserver.dix.structures.CoordinateMode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The first field set spans the full request, length and points included; the second keeps only
 * the fixed part: opcode, mode, drawable and graphics context.
 */
@SUPERCACHE({@FIELDSET({"opcode", "length", "rawCoordMode", "did", "gcid", "points"}),
        @FIELDSET({"opcode", "rawCoordMode", "did", "gcid"})})
public class RawPolyPointRequest extends RawRequest {
    @DETAIL
    @ENUM(CoordinateMode.class)
    public final int rawCoordMode;
    @NotNull
    public final RawDRAWABLE did;
    @NotNull
    public final RawGCONTEXT gcid;
    // Each 32-bit word after the three-word header holds one x,y pair, so the short count is the
    // remaining words times two. For example, a length of 4 gives (4 - 3) << 1 = 2 shorts, a
    // single point.
    @OBJECT_ARRAY(value = "(that.length - 3) << 1", compressOptions = "cache", rawType = WireTypeEnum.INT16)
    public final short[] points;

    // The array is stored as given, without a copy. drawable and graphics context must be
    // non-null, since equals and hashCode call methods on them.
    public RawPolyPointRequest(final int clientIndex, final long sequence, final int rawCoordMode, @NotNull final RawDRAWABLE did, @NotNull final RawGCONTEXT gcid, final short[] points) {
        super(clientIndex, sequence, OpCode.POLY_POINT);
        this.rawCoordMode = rawCoordMode;
        this.did = did;
        this.gcid = gcid;
        this.points = points;
    }

    // Returns the coordinate mode as the request detail, matching the @DETAIL annotation on that
    // field.
    @Override
    public int getDetail() {
        return rawCoordMode;
    }

    @Override @NotNull
    public PolyPointRequest createRealRequest(Client client) {
        return new PolyPointRequest(client, this);
    }

    @Override
    public void traceRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        // Unlike the line request, this hands the raw short array straight to iteration rather
        // than wrapping it in a point-list type.
        protocolDebugBuilder.enumeration("coordinate-mode", rawCoordMode, CoordinateMode.class);
        did.debugString(protocolDebugBuilder);
        gcid.debugString(protocolDebugBuilder);
        protocolDebugBuilder.iteration("points", points, null);
    }

    // Identity short-circuits first. Then the class must match exactly and the base fields must
    // agree before mode, drawable, graphics context and point contents are compared.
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

        RawPolyPointRequest that = (RawPolyPointRequest) o;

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
        // Combines the base hash with mode, drawable, graphics context and array content, using a
        // multiplier of 31 per step, consistent with equals.
        int result = super.hashCode();
        result = 31 * result + rawCoordMode;
        result = 31 * result + did.hashCode();
        result = 31 * result + gcid.hashCode();
        result = 31 * result + Arrays.hashCode(points);
        return result;
    }
}
