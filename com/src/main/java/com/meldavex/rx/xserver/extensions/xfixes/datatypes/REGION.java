/*
 * Wraps a raw region id from a request and resolves it either as a new id to create or as an
 * existing region writer. With the three-argument constructor and Optional.ISOPTIONAL, a raw id of
 * 0 means no region, and validate then returns null without any check. Otherwise validate runs the
 * base class check with BadRegion and looks the id up as a region resource through the requesting
 * client. It throws BadRegion when nothing is found.
 */
package com.meldavex.rx.xserver.extensions.xfixes.datatypes;

import com.meldavex.rx.xserver.clientconnector.datatypes.xfixes.RawREGION;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.region.RegionWriter;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.dix.resource.ResourceTypeManager;
import com.meldavex.rx.xserver.dix.structures.RegionID;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.protocol.datatypes.Base29BitData;
import com.meldavex.rx.xserver.protocol.datatypes.Optional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class REGION extends Base29BitData {

    @NotNull
    private final RegionID xid;

    /**
     * True only when the caller allowed the id to be optional and the raw value is 0; it is fixed
     * at construction.
     */
    private final boolean isOptionValued;

    // ----------------------------------------------------------------------------
    public REGION(Request request, @NotNull RawREGION rawData) {
        // Defaults to NOTOPTIONAL, so an id of 0 is checked like any other id.
        this(request, rawData, Optional.NOTOPTIONAL);
    }

    // ----------------------------------------------------------------------------
    public REGION(Request request, @NotNull RawREGION rawData, Optional optional) {
        super(request, rawData.xid);

        xid = new RegionID(rawData.xid);
        // Example: ISOPTIONAL with raw 0 gives true; ISOPTIONAL with raw 5, or NOTOPTIONAL with
        // raw 0, gives false.
        isOptionValued = (optional == Optional.ISOPTIONAL) && (value == 0);
    }

    // ----------------------------------------------------------------------------
    @NotNull
    public RegionID getRegionID() {
        return xid;
    }

    // ----------------------------------------------------------------------------
    @NotNull
    public RegionID validateNewID() throws ErrorException {
        validate29BitValue(ErrorCode.BadRegion);
        // validateNewID does not read isOptionValued, so an optional 0 still goes through the
        // new-id checks.
        request.assertLegalNewResource(value);
        return xid;
    }

    // ----------------------------------------------------------------------------
    @Nullable
    public RegionWriter validate() throws ErrorException {
        @Nullable RegionWriter result;
        if (!isOptionValued) {
            validate29BitValue(ErrorCode.BadRegion);

            Client client = request.getClient();
            ResourceTypeManager rtm = client.getXserver().getGlobals().getResourceTypeManager();

            result = (RegionWriter) client.lookupIDByType(xid, rtm.rtRegion);
            if (result == null) {
                ErrorCode xerror = ErrorCode.BadRegion;
                throw new ErrorException("Unknown REGION resource", xerror, value);
            }
        } else {
            result = null;
        }
        return result;
    }

}
