/*
 * Builds a render trapezoid from integer coordinates. The constructor converts top and bottom to
 * fixed-point once and reuses those same values as the y ends of both default edges, so each edge
 * first runs exactly from the top line to the bottom line. setLeft and setRight replace an edge
 * with arbitrary endpoints, and build combines the current four parts.
 */
package com.meldavex.rx.xclients.protocol.datatypes;

import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawFIXED;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawLINE_FIXED;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawPOINTFIXED;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawTRAPEZOID;

public class TrapezoidBuilder {
    private final RawFIXED top;
    private final RawFIXED bottom;
    private RawLINE_FIXED left, right;

    public TrapezoidBuilder(int top, int bottom, int leftX1, int leftX2, int rightX1, int rightX2) {
        this.top = RawFIXED.build(top);
        this.bottom = RawFIXED.build(bottom);
        this.left = new RawLINE_FIXED(
                new RawPOINTFIXED(RawFIXED.build(leftX1), this.top),
                new RawPOINTFIXED(RawFIXED.build(leftX2), this.bottom)
        );
        this.right = new RawLINE_FIXED(
                new RawPOINTFIXED(RawFIXED.build(rightX1), this.top),
                new RawPOINTFIXED(RawFIXED.build(rightX2), this.bottom)
        );
    }

    /**
     * The new edge's y values are independent of top and bottom, so after this call the edge no
     * longer has to start and end on those lines.
     */
    public TrapezoidBuilder setLeft(int x1, int y1, int x2, int y2) {
        this.left = new RawLINE_FIXED(
                new RawPOINTFIXED(RawFIXED.build(x1), RawFIXED.build(y1)),
                new RawPOINTFIXED(RawFIXED.build(x2), RawFIXED.build(y2))
        );

        return this;
    }

    public TrapezoidBuilder setRight(int x1, int y1, int x2, int y2) {
        this.right = new RawLINE_FIXED(
                new RawPOINTFIXED(RawFIXED.build(x1), RawFIXED.build(y1)),
                new RawPOINTFIXED(RawFIXED.build(x2), RawFIXED.build(y2))
        );

        return this;
    }

    public RawTRAPEZOID build() {
        return new RawTRAPEZOID(top, bottom, left, right);
    }
}
