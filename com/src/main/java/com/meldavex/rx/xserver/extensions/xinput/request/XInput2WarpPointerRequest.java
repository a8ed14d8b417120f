/*
 * Moves the pointer of an XInput2 device to a new position. Source and destination windows are
 * both optional. When a source window is given, a clip box is built from its geometry and the
 * request's source rectangle. warpPointer then receives both windows, the floored destination and
 * that box.
 */
package com.meldavex.rx.xserver.extensions.xinput.request;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawWindowNone;
import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInput2WarpPointerRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.device.DeviceInt;
import com.meldavex.rx.xserver.dix.device.InputInfo;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.dix.structures.PointerWindowInteraction;
import com.meldavex.rx.xserver.dix.structures.XRectangle;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.datatypes.WINDOWEnum;

import org.jetbrains.annotations.NotNull;

public class XInput2WarpPointerRequest extends Request<RawXInput2WarpPointerRequest> {


    @NotNull
    private final WINDOWEnum<RawWindowNone> srcID;
    @NotNull
    private final WINDOWEnum<RawWindowNone> dstID;

    public XInput2WarpPointerRequest(Client client, RawXInput2WarpPointerRequest r) {
        super(client, r);
        srcID = new WINDOWEnum<>(this, r.srcID, RawWindowNone.class);
        dstID = new WINDOWEnum<>(this, r.dstID, RawWindowNone.class);
    }

    @Override
    public void runRequest() throws ErrorException {
        // A device that is not a pointer ends the request quietly, before either window is
        // validated.
        DeviceInt deviceInt = InputInfo.verifyXIv2Device(client, raw.deviceId);
        if (!deviceInt.getUse().isPointer()) {
            return;
        }

        Window src = srcID.validateGetWindow();
        Window dst = dstID.validateGetWindow();
        // Destination coordinates arrive as fixed-point values and are floored to whole pixels.
        int destX = raw.destX.getFloor();
        int destY = raw.destY.getFloor();
        Box srcBox = null;
        // With no source window the box stays null. Otherwise the box is placed at the window's
        // position plus the floored source offset, and a width or height of 0 means extending to
        // the window's edge. Example: srcX 10.5 floors to 10, and with srcW 0 on a 100-wide window
        // the box width is 90.
        if (src != null) {
            srcBox = new Box(new XRectangle(
                    src.getX() + raw.srcX.getFloor(),
                    src.getY() + raw.srcY.getFloor(),
                    (raw.srcW == 0) ? (src.getWidth() - raw.srcX.getFloor()) : raw.srcW,
                    (raw.srcH == 0) ? (src.getHeight() - raw.srcY.getFloor()) : raw.srcH));
        }
        PointerWindowInteraction.warpPointer(client, src, dst, destX, destY, srcBox);
    }
}
