/*
 * Represents one decoded line-segment request as a drawable, a graphics context and an array of
 * RawSEGMENT objects, turned into a PolySegmentRequest for a client by createRealRequest. The
 * annotations give the segment count from the request length and define the two cached field
 * groups. equals and hashCode compare the segment array element by element, together with the
 * other fields.
 */
package com.meldavex.rx.xserver.clientconnector.request;

import com.meldavex.rx.xserver.clientconnector.annotations.FIELDSET;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.SUPERCACHE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawDRAWABLE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawGCONTEXT;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawSEGMENT;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.PolySegmentRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The first field set takes the full request with length and segments, the second only opcode,
 * drawable and graphics context.
 */
@SUPERCACHE({@FIELDSET({"opcode", "length", "did", "gcid", "segments"}), @FIELDSET({"opcode", "did", "gcid"})})
public class RawPolySegmentRequest extends RawRequest {
    @NotNull
    public final RawDRAWABLE did;
    @NotNull
    public final RawGCONTEXT gcid;
    // Each segment fills two words after the three-word header, so a length of 7 gives (7 - 3) >>
    // 1 = 2 segments. An odd extra word is lost to the shift.
    @OBJECT_ARRAY(value = "(that.length - 3) >> 1", compressOptions = "cache")
    public final RawSEGMENT[] segments;

    // The segs array becomes the segments field without copying. did and gcid must not be null.
    public RawPolySegmentRequest(final int clientIndex, final long sequence, @NotNull final RawDRAWABLE did, @NotNull final RawGCONTEXT gcid, final RawSEGMENT[] segs) {
        super(clientIndex, sequence, OpCode.POLY_SEGMENT);
        this.did = did;
        this.gcid = gcid;
        segments = segs;
    }

    @Override @NotNull
    public PolySegmentRequest createRealRequest(Client client) {
        return new PolySegmentRequest(client, this);
    }

    @Override
    public void traceRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        did.debugString(protocolDebugBuilder);
        gcid.debugString(protocolDebugBuilder);
        // Segments go to the builder as an object array, after drawable and graphics context.
        protocolDebugBuilder.array("segments", segments);
    }

    // Exact class and base fields first, then drawable, context and segments. Arrays.equals
    // compares segments pairwise using each RawSEGMENT's own equals.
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

        RawPolySegmentRequest that = (RawPolySegmentRequest) o;

        if (!did.equals(that.did)) {
            return false;
        }
        if (!gcid.equals(that.gcid)) {
            return false;
        }
        //noinspection RedundantIfStatement
        if (!Arrays.equals(segments, that.segments)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Arrays.hashCode relies on each RawSEGMENT's hashCode, which keeps the result in line
        // with the element-wise equals.
        int result = super.hashCode();
        result = 31 * result + did.hashCode();
        result = 31 * result + gcid.hashCode();
        result = 31 * result + Arrays.hashCode(segments);
        return result;
    }
}
