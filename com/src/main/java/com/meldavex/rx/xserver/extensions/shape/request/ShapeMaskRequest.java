/*
 * Sets or combines a window's shape from a depth-1 pixmap, whose bitmap is converted to a region
 * and passed with the kind, operation and offset to ShapeRegionOperate.operate. The pixmap id is
 * optional; when it resolves to null, the operation receives a null source region instead. Kind
 * and operation are checked before the window, pixmap depth and screen, so an invalid enum is
 * reported ahead of a bad window.
 */
package com.meldavex.rx.xserver.extensions.shape.request;

import com.meldavex.rx.xserver.clientconnector.request.shape.RawShapeMaskRequest;
import com.meldavex.rx.xserver.ddx.javami.pixmap.Pixmap1;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Pixmap;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.region.RegionWriter;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.shape.protocol.ShapeKind;
import com.meldavex.rx.xserver.extensions.shape.protocol.ShapeOpCode;
import com.meldavex.rx.xserver.extensions.shape.protocol.ShapeOperation;
import com.meldavex.rx.xserver.extensions.shape.protocol.ShapeRegionOperate;
import com.meldavex.rx.xserver.protocol.datatypes.Optional;
import com.meldavex.rx.xserver.protocol.datatypes.PIXMAP;
import com.meldavex.rx.xserver.protocol.datatypes.WINDOW;

import org.jetbrains.annotations.NotNull;

public class ShapeMaskRequest extends ExtensionRequest<ShapeOpCode, RawShapeMaskRequest> {
    @NotNull
    private final WINDOW wid;
    @NotNull
    private final PIXMAP pid;

    public ShapeMaskRequest(Client c, @NotNull RawShapeMaskRequest rr) {
        super(c, rr);
        wid = new WINDOW(this, rr.windowId);
        // ISOPTIONAL lets the pixmap id resolve to no pixmap, which is why runRequest handles a
        // null result.
        pid = new PIXMAP(this, rr.pid, Optional.ISOPTIONAL);
    }

    @Override
    public void runRequest() throws ErrorException {
        ShapeKind kind = Request.verifyEnum(ShapeKind.class, raw.kind, "Invalid shape kind");
        ShapeOperation op = Request.verifyEnum(ShapeOperation.class, raw.op, "Invalid operation");
        Window window = wid.validate();
        Pixmap pixmap = pid.validate();
        // Depth and screen are only checked when a pixmap is given; a null pixmap goes straight to
        // the kind check.
        if (pixmap != null) {
            if (pixmap.getDepth() != 1) {
                throw new ErrorException("Pixmap must be depth 1", ErrorCode.BadMatch);
            }
            if (pixmap.getScreen().getMyNum() != window.getScreen().getMyNum()) {
                throw new ErrorException("Pixmap is from a different screen than the destination window", ErrorCode.BadMatch);
            }
        }
        ShapeRegionOperate.validateKindForWindow(kind, window);

        RegionWriter srcRgn;

        if (pixmap == null) {
            srcRgn = null;
        }
        else {
            // The cast to Pixmap1 follows the depth check above; a depth-1 pixmap whose DDX
            // drawable were of another type would throw ClassCastException here.
            srcRgn = RegionFactory.getInstance().createRegionWriter(((Pixmap1) pixmap.getDDXDrawable()).asRegion());
        }


        ShapeRegionOperate.operate(window, kind, srcRgn, op, raw.xoffset, raw.yoffset);
    }
}
