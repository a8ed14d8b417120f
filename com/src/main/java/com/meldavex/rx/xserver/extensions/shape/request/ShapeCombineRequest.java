/*
 * Applies one window's shape region onto another's. Both windows are resolved first, then the
 * kinds, the operation and the screens are checked. The region that srcKind.getAsSource yields for
 * the source window is then handed to ShapeRegionOperate.operate, which combines it into the
 * destination window's dstKind region at the given offset. No reply is sent, and failures surface
 * as ErrorException.
 */
package com.meldavex.rx.xserver.extensions.shape.request;

import com.meldavex.rx.xserver.clientconnector.request.shape.RawShapeCombineRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.shape.protocol.ShapeKind;
import com.meldavex.rx.xserver.extensions.shape.protocol.ShapeOpCode;
import com.meldavex.rx.xserver.extensions.shape.protocol.ShapeOperation;
import com.meldavex.rx.xserver.extensions.shape.protocol.ShapeRegionOperate;
import com.meldavex.rx.xserver.protocol.datatypes.WINDOW;

import org.jetbrains.annotations.NotNull;

public class ShapeCombineRequest extends ExtensionRequest<ShapeOpCode, RawShapeCombineRequest> {
    @NotNull
    private final WINDOW srcWid;
    @NotNull
    private final WINDOW dstWid;

    public ShapeCombineRequest(Client c, @NotNull RawShapeCombineRequest rr) {
        super(c, rr);
        srcWid = new WINDOW(this, rr.srcWindowId);
        dstWid = new WINDOW(this, rr.dstWindowId);
    }

    @Override
    public void runRequest() throws ErrorException {
        Window srcWin = srcWid.validate();
        Window dstWin = dstWid.validate();

        ShapeKind srcKind = Request.verifyEnum(ShapeKind.class, raw.srcKind, "Invalid srcKind");
        ShapeKind dstKind = Request.verifyEnum(ShapeKind.class, raw.dstKind, "Invalid dstKind");

        ShapeOperation op = Request.verifyEnum(ShapeOperation.class, raw.op, "Invalid operation");

        // Screens are compared by number, so windows whose screens report, say, 0 and 1 fail with
        // BadMatch before any region is read.
        if (srcWin.getScreen().getMyNum() != dstWin.getScreen().getMyNum()) {
            throw new ErrorException("src and dst screens must be the same", ErrorCode.BadMatch);
        }

        // Each kind is checked against its own window, so a kind that is valid for the destination
        // but not for the source still fails here.
        ShapeRegionOperate.validateKindForWindow(srcKind, srcWin);
        ShapeRegionOperate.validateKindForWindow(dstKind, dstWin);

        ShapeRegionOperate.operate(dstWin, dstKind, srcKind.getAsSource(srcWin), op, raw.xoffset, raw.yoffset);
    }
}
