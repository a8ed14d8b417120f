package com.meldavex.rx.xserver.dix.request;

import com.meldavex.rx.xserver.clientconnector.request.RawCopyAreaRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Drawable;
import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.datatypes.DRAWABLE;
import com.meldavex.rx.xserver.protocol.datatypes.GCONTEXT;

import org.jetbrains.annotations.NotNull;

/**
 * Copies data from source drawable (pixmap or window) to dest drawable.
 * The function in gc specifies how the destination pixel values are calculated from the source pixel values.
 * The two drawables used must be on the same screen with the same depth, or X_Error with code x_BadMatch is emitted.
 * If the gc has graphics exposures enabled, graphics expose events are sent for the affected region.
 */
public final class CopyAreaRequest extends Request<RawCopyAreaRequest> {
    @NotNull
    private final DRAWABLE sid;
    @NotNull
    private final DRAWABLE did;
    @NotNull
    private final GCONTEXT gid;

    public CopyAreaRequest(final Client iClient, @NotNull final RawCopyAreaRequest iRawRequest) {
        super(iClient, iRawRequest);

        sid = new DRAWABLE(this, iRawRequest.sid);
        did = new DRAWABLE(this, iRawRequest.did);
        gid = new GCONTEXT(this, iRawRequest.gid);
    }

    @Override
    public void runRequest() throws ErrorException {
        Drawable pDst = did.validate();
        GC pGC = gid.validateExisting();

        // The destination and GC are checked before the source, so their errors are reported
        // first.
        validateDrawableAndGC(pDst, pGC);

        Drawable pSrc;
        // When both IDs are equal, the source needs no separate lookup or compatibility check,
        // because copying within one drawable always matches.
        if (sid.getValue() != did.getValue()) {
            pSrc = sid.validate();
            // Screen and depth must both match; either mismatch raises BadMatch.
            if ((pSrc.getScreen() != pDst.getScreen()) || (pSrc.getDepth() != pDst.getDepth()))
                throw new ErrorException("src and dst are incompatible", ErrorCode.BadMatch);

        } else {
            pSrc = pDst;
        }

        // The returned region is computed even when graphics exposures are off; it is only used
        // when they are on.
        Region pRgn = pGC.copyArea(pSrc, pDst, raw.sx, raw.sy, raw.w, raw.h, raw.dx, raw.dy);
        if (pGC.hasGraphicsExposures()) {
            // The minor opcode is 0 for this core request.
            pDst.getScreen().sendGraphicsExpose(client, pRgn, pDst, OpCode.COPY_AREA, (short) 0);
        }
    }
}
