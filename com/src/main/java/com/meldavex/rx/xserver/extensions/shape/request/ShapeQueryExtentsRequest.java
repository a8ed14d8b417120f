/*
 * Reports, for one window, whether its bounding and clip regions are shaped and the extents of
 * each. A shaped region contributes the extents of its stored shape, and an unshaped one
 * contributes the extents of the region that getAsSource yields for that kind. Both kinds are
 * always read, with no check that either kind suits the window.
 */
package com.meldavex.rx.xserver.extensions.shape.request;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawRECTANGLE;
import com.meldavex.rx.xserver.clientconnector.reply.shape.RawShapeQueryExtentsReply;
import com.meldavex.rx.xserver.clientconnector.request.shape.RawShapeQueryExtentsRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.window.shape.IShapeableRegion;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.shape.protocol.ShapeKind;
import com.meldavex.rx.xserver.extensions.shape.protocol.ShapeOpCode;
import com.meldavex.rx.xserver.protocol.datatypes.WINDOW;

import org.jetbrains.annotations.NotNull;

public class ShapeQueryExtentsRequest extends ExtensionRequest<ShapeOpCode, RawShapeQueryExtentsRequest> {
    @NotNull
    private final WINDOW wid;

    public ShapeQueryExtentsRequest(Client c, @NotNull RawShapeQueryExtentsRequest rr) {
        super(c, rr);
        wid = new WINDOW(this, rr.windowId);
    }

    @Override
    public void runRequest() throws ErrorException {
        Window win = wid.validate();
        // Each region is fetched once and reused for both its shaped flag and its extents, so each
        // flag and its rectangle describe the same region object.
        IShapeableRegion bounding = win.getRegion(ShapeKind.BOUNDING);
        IShapeableRegion clip = win.getRegion(ShapeKind.CLIP);

        // For an unshaped region the reply uses the region's default rectangle, in window
        // coordinates, in place of shape extents, so getShape is called only when isShaped is true.
        RawShapeQueryExtentsReply reply = new RawShapeQueryExtentsReply(
                client.getClientIndex(),
                sequenceNumber,
                XBoolean.forCondition(bounding.isShaped()).ordinal(),
                XBoolean.forCondition(clip.isShaped()).ordinal(),
                new RawRECTANGLE(bounding.isShaped() ? bounding.getShape().getExtents() : ShapeKind.BOUNDING.getAsSource(win).getExtents()),
                new RawRECTANGLE(clip.isShaped() ? clip.getShape().getExtents() : ShapeKind.CLIP.getAsSource(win).getExtents())
        );

        // No window state is changed; the request only reads the two regions and replies.
        sendReply(reply);
    }
}
