/*
 * Answers a query for a window's shape as a list of rectangles. The requested kind's region is
 * taken from the window with getAsSource and flattened by asRectangles. It is sent back in one
 * reply together with the rectangle count and an ordering code.
 */
package com.meldavex.rx.xserver.extensions.shape.request;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawRECTANGLE;
import com.meldavex.rx.xserver.clientconnector.reply.shape.RawShapeGetRectanglesReply;
import com.meldavex.rx.xserver.clientconnector.request.shape.RawShapeGetRectanglesRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.region.RegionWriter;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.shape.protocol.ShapeKind;
import com.meldavex.rx.xserver.extensions.shape.protocol.ShapeOpCode;
import com.meldavex.rx.xserver.extensions.shape.protocol.ShapeOrdering;
import com.meldavex.rx.xserver.protocol.datatypes.WINDOW;

import org.jetbrains.annotations.NotNull;

public class ShapeGetRectanglesRequest extends ExtensionRequest<ShapeOpCode, RawShapeGetRectanglesRequest> {
    @NotNull
    private final WINDOW wid;

    public ShapeGetRectanglesRequest(Client c, @NotNull RawShapeGetRectanglesRequest rr) {
        super(c, rr);
        wid = new WINDOW(this, rr.windowId);
    }

    @Override
    public void runRequest() throws ErrorException {
        Window win = wid.validate();

        ShapeKind kind = Request.verifyEnum(ShapeKind.class, raw.kind, "Invalid shape kind");
        // The kind is only checked against the enum here; unlike the requests that modify a shape,
        // it is not passed to validateKindForWindow.
        RegionWriter rgn = kind.getAsSource(win);

        RawRECTANGLE[] rects = rgn.asRectangles();

        // The count field is rects.length, so it always matches the array sent, while the ordering
        // field is a fixed value, the YXBANDED ordinal.
        RawShapeGetRectanglesReply reply = new RawShapeGetRectanglesReply(
                client.getClientIndex(),
                getSequenceNumber(),
                ShapeOrdering.YXBANDED.ordinal(),
                rects.length,
                rects
        );
        sendReply(reply);
    }
}
