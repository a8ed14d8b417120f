package com.meldavex.rx.xserver.dix.request;

import com.meldavex.rx.xserver.clientconnector.request.RawSetDashesRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.protocol.datatypes.GCONTEXT;

import org.jetbrains.annotations.NotNull;

/**
 * Handle a set dashes request.
 */
public class SetDashesRequest
    extends Request<RawSetDashesRequest>
{
    /**
     * GC whose dashes are to be set
     */
    @NotNull
    private final GCONTEXT gcid;

    /**
     * Create a request object.
     *
     * @param client Client that issued the request.
     * @param r      Raw request data.
     */
    public SetDashesRequest(final Client client, @NotNull final RawSetDashesRequest r)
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
        // The GC is checked first, so a bad GC is reported before any fault in the dash list.
        final GC pGC = gcid.validateExisting();

        // An empty dash list is BadValue, carrying the count of zero.
        if (raw.nDashes == 0)
            throw new ErrorException("Dashes cannot be empty", ErrorCode.BadValue, raw.nDashes);

        final byte[] dashes = raw.getDashes();
        for (int j = 0; j < dashes.length; j++)
        {
            // Any zero element rejects the whole list. The index of that element goes into the
            // message.
            if (dashes[j] == 0)  // A zero length dash is not allowed
                throw new ErrorException("A dash length [" + j + "] is zero", ErrorCode.BadValue, dashes[j]);
        }

        // Reached only with a nonempty list whose elements are all nonzero.
        pGC.setDashes(raw.dashOffset, raw.nDashes, dashes);
    }
}
