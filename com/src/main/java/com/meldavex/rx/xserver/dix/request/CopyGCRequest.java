/*
 * Handles a request that copies the GC components selected by a bitmask from a source GC to a
 * destination GC. Both IDs must name existing GCs and the mask must validate before anything is
 * copied. The copy itself is done by the source GC's copyGC, which is given the destination and
 * the set of selected attributes.
 */
package com.meldavex.rx.xserver.dix.request;

import com.meldavex.rx.xserver.clientconnector.request.RawCopyGCRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.dix.gc.GCChangeAttributes;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.protocol.datatypes.BITMASK;
import com.meldavex.rx.xserver.protocol.datatypes.GCONTEXT;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Copies the components specified by valueList from source to destination GC.
 */
public class CopyGCRequest extends Request<RawCopyGCRequest> {
    @NotNull
    private final GCONTEXT src;
    @NotNull
    private final GCONTEXT dst;
    @NotNull
    private final BITMASK<GCChangeAttributes> valueList;

    public CopyGCRequest(final Client iClient, @NotNull final RawCopyGCRequest iRawRequest) {
        super(iClient, iRawRequest);        

        src = new GCONTEXT(this, iRawRequest.src);
        dst = new GCONTEXT(this, iRawRequest.dst);
        valueList = new BITMASK<>(this, iRawRequest.valueList, GCChangeAttributes.class);
    }

    @Override
    public void runRequest() throws ErrorException {
        GC srcGC = src.validateExisting();
        GC dstGC = dst.validateExisting();
        // The raw mask becomes a set of GCChangeAttributes. Because it is validated before the
        // compatibility check, a bad mask is reported even for mismatched GCs.
        Set<GCChangeAttributes> enumMask = valueList.validate();
        // The GCs are compatible only when their screens share one root window and their depths
        // match. Otherwise BadMatch is thrown and the destination is left unchanged.
        if ((srcGC.getScreen().getRootWindow() == dstGC.getScreen().getRootWindow()) &&
            (srcGC.getDepth() == dstGC.getDepth())) {
            srcGC.copyGC(dstGC, enumMask);
        } else {
            throw new ErrorException("GC root windows or depths mismatch", ErrorCode.BadMatch);
        }
    }
}
