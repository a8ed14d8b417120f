/*
 * Moves an existing window shape by an offset. If the region for the requested kind is shaped, its
 * current shape is wrapped as a source region and written back with the SET operation, shifted by
 * xoffset and yoffset.
 */
package com.meldavex.rx.xserver.extensions.shape.request;

import com.meldavex.rx.xserver.clientconnector.request.shape.RawShapeOffsetRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.dix.window.shape.IShapeableRegion;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.shape.protocol.ShapeKind;
import com.meldavex.rx.xserver.extensions.shape.protocol.ShapeOpCode;
import com.meldavex.rx.xserver.extensions.shape.protocol.ShapeOperation;
import com.meldavex.rx.xserver.extensions.shape.protocol.ShapeRegionOperate;
import com.meldavex.rx.xserver.protocol.datatypes.WINDOW;

import org.jetbrains.annotations.NotNull;

public class ShapeOffsetRequest extends ExtensionRequest<ShapeOpCode, RawShapeOffsetRequest> {
    @NotNull
    private final WINDOW wid;

    public ShapeOffsetRequest(Client c, @NotNull RawShapeOffsetRequest rr) {
        super(c, rr);
        wid = new WINDOW(this, rr.windowId);
    }

    @Override
    public void runRequest() throws ErrorException {
        ShapeKind kind = Request.verifyEnum(ShapeKind.class, raw.dstKind, "Invalid shape kind");
        Window win = wid.validate();

        // getRegion gives the window's region for this kind; validateKindForWindow is not called
        // in this request.
        IShapeableRegion region = win.getRegion(kind);

        // An unshaped region is left untouched and the request ends without error or reply. For a
        // shaped one with offsets (5, -3), the shape is set to itself translated by (5, -3).
        if (region.isShaped()) {
            ShapeRegionOperate.operate(win, kind, RegionFactory.getInstance().createRegionWriter(region.getShape()), ShapeOperation.SET, raw.xoffset, raw.yoffset);
        }
    }
}
