package com.meldavex.rx.xserver.dix.request;

import com.meldavex.rx.xserver.clientconnector.request.RawSetClipRectanglesRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.dix.structures.ClipOrdering;
import com.meldavex.rx.xserver.dix.structures.XRectangle;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.datatypes.GCONTEXT;
import com.meldavex.rx.xserver.protocol.datatypes.LISTofRECTANGLE;

import org.jetbrains.annotations.NotNull;

/**
 * Handle a set clip rectangles request.
 */
public class SetClipRectanglesRequest
    extends Request<RawSetClipRectanglesRequest>
{
    /**
     * Graphics context.
     */
    @NotNull
    private final GCONTEXT gcid;

    /**
     * Create a request object.
     *
     * @param client Client that issued the request.
     * @param r      Raw request data.
     */
    public SetClipRectanglesRequest(final Client client, @NotNull final RawSetClipRectanglesRequest r)
    {
        super(client, r);

        gcid = new GCONTEXT(this, r.gcid);
    }

    /**
     * Execute the request.
     *
     * @throws ErrorException if an error occurs.
     */
    @Override
    public void runRequest()
        throws ErrorException
    {
        // The ordering is validated before the GC
        final ClipOrdering eOrdering = Request.verifyEnum(ClipOrdering.class, raw.ordering, "Invalid ordering");

        // The GC is checked after the ordering and before the rectangles, which fixes which error
        // a request with several faults reports.
        final GC pGC = gcid.validateExisting();

        final XRectangle[] rects = new LISTofRECTANGLE(raw.rects).asXRectangles();

        // Checking the rectangles against the ordering before any GC change means a rejected list
        // leaves the GC untouched.
        eOrdering.validateRectangles(rects);

        // The origin and the mask are updated only once every check has passed.
        pGC.changeClipXOrigin(raw.xOrigin);
        pGC.changeClipYOrigin(raw.yOrigin);
        pGC.changeClipMask(rects);
    }
}
