/*
 * Fills a polygon on a drawable. runRequest checks the shape and coordinate-mode enums, resolves
 * the drawable and graphics context, and checks that they match. It then hands the point list to
 * the GC for filling.
 */
package com.meldavex.rx.xserver.dix.request;

import com.meldavex.rx.xserver.clientconnector.request.RawFillPolyRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Drawable;
import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.dix.structures.CoordinateMode;
import com.meldavex.rx.xserver.dix.structures.Shape;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.datatypes.DRAWABLE;
import com.meldavex.rx.xserver.protocol.datatypes.GCONTEXT;
import com.meldavex.rx.xserver.protocol.datatypes.LISTofPOINT;

import org.jetbrains.annotations.NotNull;

public class FillPolyRequest extends Request<RawFillPolyRequest> {

    @NotNull
    private final DRAWABLE did;
    @NotNull
    private final GCONTEXT gcid;
    @NotNull
    private final LISTofPOINT points;

    public FillPolyRequest(Client client, @NotNull final RawFillPolyRequest r) {
        super(client, r);
        did = new DRAWABLE(this, r.did);
        gcid = new GCONTEXT(this, r.gcid);
        points = new LISTofPOINT(r.points);
    }

    @Override
    public void runRequest() throws ErrorException {
        // The enums are verified before the resources, so a bad shape or mode is reported even
        // when the drawable or GC id is also invalid.
        Shape shape = verifyEnum(Shape.class, raw.rawShape, "bad value for shape");
        CoordinateMode coordMode = verifyEnum(CoordinateMode.class, raw.rawCoordMode, "bad value for coordinateMode");

        Drawable pDraw = did.validateGeometrable();
        GC pGC = gcid.validateExisting();
        validateDrawableAndGC(pDraw, pGC);

        // An empty point list is accepted and draws nothing. The emptiness test reads the raw
        // array, while the wrapped LISTofPOINT is what gets drawn.
        if (raw.points.length > 0) {
            pGC.fillPolygon(pDraw, shape, coordMode, points);
        }
    }
}
