/*
 * Wraps an unvalidated triangle from a render request and turns it into a checked Triangle shape.
 * validate rejects any of the six point coordinates that has a fractional part. It then pairs the
 * unchanged raw triangle with a bounding box built from its three points. Equality and hashing
 * depend only on the raw triangle, not on the request passed to the superclass.
 */
package com.meldavex.rx.xserver.extensions.render.datatypes;

import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawFIXED;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawPOINTFIXED;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawTRIANGLE;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.dix.structures.box.BoxWriter;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.render.structures.Triangle;
import com.meldavex.rx.xserver.protocol.datatypes.BaseDataForRequest;

import org.jetbrains.annotations.NotNull;

/**
 * Represents an unchecked request triangle
 */
public class TRIANGLE extends BaseDataForRequest {
    
    @NotNull
    private final RawTRIANGLE raw;

    public TRIANGLE(Request r, @NotNull RawTRIANGLE raw) {
        super(r);
        this.raw = raw;
    }

    /**
     * Only the raw triangle is compared, not the request held by the superclass, so two wrappers
     * from different requests with equal raw data are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        TRIANGLE triangle = (TRIANGLE)o;

        return raw.equals(triangle.raw);
    }

    /**
     * Hashes the raw triangle alone, which keeps it consistent with equals.
     */
    @Override
    public int hashCode() {
        return raw.hashCode();
    }

    /**
     * Validate the triangle itself, and return the resulting shape
     * @return validated unchanged triangle
     * @throws ErrorException in case of validation errors
     */
    @NotNull
    public Triangle validate() throws ErrorException {


        // All six coordinates are checked before getExtents runs, so the extents are only computed
        // from coordinates that passed; the first non-integral coordinate stops validation with an
        // error.
        validateIntegral(raw.p1.x);
        validateIntegral(raw.p1.y);
        validateIntegral(raw.p2.x);
        validateIntegral(raw.p2.y);
        validateIntegral(raw.p3.x);
        validateIntegral(raw.p3.y);

        return new Triangle(raw, getExtents());
    }

    /**
     * Coordinates in triangles must be integral (no fraction).
     *
     * @param coordinate coordinate to check
     *
     * @throws ErrorException in case coordinate is not integral (has a rest after decimal point)
     */
    public void validateIntegral(@NotNull RawFIXED coordinate) throws ErrorException {
        // The error carries the coordinate's raw fixed-point value, so the reply reports exactly
        // which value was rejected.
        if (!coordinate.isInteger()) {
            throw new ErrorException("Floating point FIXED data is not expected in triangles", ErrorCode.BadValue,
                    coordinate.value);
        }
    }

    @NotNull
    private BoxWriter getExtents() {
        BoxWriter result = new BoxWriter();

        // Reset to empty first, so the result is built solely from the three point boxes added
        // below.
        result.empty();
        result.extend(pointAsBox(raw.p1));
        result.extend(pointAsBox(raw.p2));
        result.extend(pointAsBox(raw.p3));

        return result;
    }

    @NotNull
    private Box pointAsBox(@NotNull RawPOINTFIXED pf) {
        // Each point becomes a zero-size box whose two corners are both the point's integer
        // coordinates.
        return new Box(pf.x.getInteger(), pf.y.getInteger(), pf.x.getInteger(), pf.y.getInteger());
    }
}
