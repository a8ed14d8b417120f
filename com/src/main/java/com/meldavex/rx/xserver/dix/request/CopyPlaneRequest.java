/*
 * Handles a request that copies one bit plane of a source drawable into a destination drawable
 * through a GC. The destination and GC are validated first, then the source is resolved and the
 * plane mask is checked. The GC's copyPlane does the copy and returns a region. When the GC has
 * graphics exposures on, that region goes to the destination screen's sendGraphicsExpose.
 */
package com.meldavex.rx.xserver.dix.request;

import com.meldavex.rx.xserver.clientconnector.request.RawCopyPlaneRequest;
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
 * Copies data in a single bit plane from one drawable to another.
 */
public final class CopyPlaneRequest extends Request<RawCopyPlaneRequest> {
    @NotNull
    private final DRAWABLE sid;
    @NotNull
    private final DRAWABLE did;
    @NotNull
    private final GCONTEXT gid;

    public CopyPlaneRequest(final Client iClient, @NotNull final RawCopyPlaneRequest iRawRequest) {
        super(iClient, iRawRequest);
        sid = new DRAWABLE(this, iRawRequest.sid);
        did = new DRAWABLE(this, iRawRequest.did);
        gid = new GCONTEXT(this, iRawRequest.gid);
    }

    @Override
    public void runRequest() throws ErrorException {

        Drawable pDst;
        Drawable pSrc;
        GC pGC;

        pDst = did.validate();
        pGC = gid.validateExisting();

        validateDrawableAndGC(pDst, pGC);

        // When the source and destination IDs are equal, the already validated destination is
        // reused. A distinct source must be on the same screen as the destination.
        if (sid.getValue() == did.getValue()) {
            pSrc = pDst;
        } else {
            pSrc = sid.validate();
            if (pSrc.getScreen() != pDst.getScreen())
                throw new ErrorException("The src-drawable must have the same root as dst-drawable", ErrorCode.BadMatch);
        }

        // A plane is a mask with exactly one bit set: 0x8 selects bit 3, while 0 or 0x6 is
        // rejected with BadValue.
        if (java.lang.Integer.bitCount(raw.plane) != 1)
            throw new ErrorException("The bit-plane must have exactly one bit set", ErrorCode.BadValue, raw.plane);

        // The bit must fit within the source depth. At depth 8, 1 << 8 is 256, so plane 0x80
        // passes and 0x100 fails. At depth 32 the shift count would wrap to 0, so the test is
        // skipped.
        if (pSrc.getDepth() < 32) {
            if (raw.plane >= (1 << pSrc.getDepth()))
                throw new ErrorException("The value of bit-plane must be less than 2^depth of src-drawable", ErrorCode.BadValue, raw.plane);
        }

        Region pRgn = pGC.copyPlane(pSrc, pDst, raw.sx, raw.sy, raw.w, raw.h, raw.dx, raw.dy, raw.plane);

        if (pGC.hasGraphicsExposures()) {
            pDst.getScreen().sendGraphicsExpose(client, pRgn, pDst, OpCode.COPY_PLANE, (short) 0);
        }
    }
}
