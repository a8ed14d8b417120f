/*
 * Sets or combines a window's shape from a client-supplied list of rectangles. After the window,
 * kind, operation and ordering are checked, the rectangles are converted and checked against the
 * declared ordering. They are then appended one by one into a region, and the finished region goes
 * to ShapeRegionOperate.operate with the offset.
 */
package com.meldavex.rx.xserver.extensions.shape.request;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawRECTANGLE;
import com.meldavex.rx.xserver.clientconnector.request.shape.RawShapeRectanglesRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.region.RegionAppender;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.dix.structures.ClipOrdering;
import com.meldavex.rx.xserver.dix.structures.XRectangle;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.shape.protocol.ShapeKind;
import com.meldavex.rx.xserver.extensions.shape.protocol.ShapeOpCode;
import com.meldavex.rx.xserver.extensions.shape.protocol.ShapeOperation;
import com.meldavex.rx.xserver.extensions.shape.protocol.ShapeRegionOperate;
import com.meldavex.rx.xserver.protocol.datatypes.WINDOW;

import org.jetbrains.annotations.NotNull;

public class ShapeRectanglesRequest extends ExtensionRequest<ShapeOpCode, RawShapeRectanglesRequest> {
    /**
     * The error messages are public constants, so other code can refer to the same text as the
     * errors raised by this request.
     */
    @NotNull
    public static final String INVALID_OPERATION = "Invalid operation";
    @NotNull
    public static final String INVALID_SHAPE_KIND = "Invalid shape kind";
    @NotNull
    public static final String INVALID_ORDERING = "Invalid ordering";

    @NotNull
    private final WINDOW wid;

    public ShapeRectanglesRequest(Client c, @NotNull RawShapeRectanglesRequest rr) {
        super(c, rr);
        wid = new WINDOW(this, rr.windowId);
    }

    @Override
    public void runRequest() throws ErrorException {
        Window win = wid.validate();

        ShapeKind kind = Request.verifyEnum(ShapeKind.class, raw.kind, INVALID_SHAPE_KIND);
        ShapeOperation op = Request.verifyEnum(ShapeOperation.class, raw.op, INVALID_OPERATION);
        ClipOrdering eOrdering = Request.verifyEnum(ClipOrdering.class, raw.order, INVALID_ORDERING);

        XRectangle[] rects = RawRECTANGLE.asXRectangles(raw.rects);

        // The ordering check runs before validateKindForWindow, so a list that breaks its declared
        // ordering is rejected even if the kind would also fail for this window.
        eOrdering.validateRectangles(rects);

        ShapeRegionOperate.validateKindForWindow(kind, win);

        RegionAppender srcRgn = RegionFactory.getInstance().createRegionAppender();

        // Boxes are appended in request order. With zero rectangles nothing is appended, and the
        // source is whatever the appender returns for an empty input.
        for (XRectangle rect : rects) {
            srcRgn.append(new Box(rect));
        }

        ShapeRegionOperate.operate(win, kind, srcRgn.getFinalResult(), op, raw.xoffset, raw.yoffset);
    }
}
