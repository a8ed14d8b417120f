package com.meldavex.rx.xserver.extensions.render.datatypes;

import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawPICTFORMAT;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.dix.resource.ResourceTypeManager;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.render.structures.PictFormatID;
import com.meldavex.rx.xserver.extensions.render.structures.pictureformatinfo.IPictFormInfo;
import com.meldavex.rx.xserver.protocol.datatypes.Base29BitData;

import org.jetbrains.annotations.NotNull;

/**
 * 29 bit value
 *
 * lazy loading.  We'll return an implementor of IPictFormInfo which will
 * be validated and coordinated with the client resource tracking
 */
@SuppressWarnings( { "WeakerAccess" })
public class PICTFORMAT extends Base29BitData {

    /** lazily resolved upon request */
    @NotNull  private final PictFormatID xid;

    /**
     * ctor.
     * @param request which will own/process this datatype
     * @param rawData the datatype
     */
    public PICTFORMAT( final Request request, @NotNull final RawPICTFORMAT rawData ) {
        super( request, rawData.value );

        // Built from the same raw value as the base class. The format object itself is resolved
        // only in validate().
        xid = new PictFormatID( rawData.value );
    }

    // caller wants the object and not the XID! (probably)

    /**
     * validation step
     *
     * @return a PictFormat object resource from the client
     *
     * @throws ErrorException if required
     */
    @NotNull
    public IPictFormInfo validate() throws ErrorException {
        // The 29-bit check comes first, so an out-of-range value fails without a resource lookup.
        validate29BitValue( ErrorCode.RenderPictFormat );

        Client cl = request.getClient();

        ResourceTypeManager rtm = cl.getXserver().getGlobals().getResourceTypeManager();

        // let's just return the client lookup
        IPictFormInfo rv = (IPictFormInfo)cl.lookupIDByType( xid, rtm.rtRenderPictFormInfo );
        // A null lookup result becomes a RenderPictFormat error that carries the raw ID, keeping
        // the @NotNull return contract.
        if( rv == null ) {
            throw new ErrorException( "Unknown PictFormat resource ID", ErrorCode.RenderPictFormat, xid.value() );
        }

        return rv;
    }

}
