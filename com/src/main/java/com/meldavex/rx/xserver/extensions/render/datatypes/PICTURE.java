package com.meldavex.rx.xserver.extensions.render.datatypes;

import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawPICTURE;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.dix.resource.ResourceTypeManager;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;
import com.meldavex.rx.xserver.extensions.render.structures.PictureID;
import com.meldavex.rx.xserver.extensions.render.structures.picture.IPicture;
import com.meldavex.rx.xserver.protocol.datatypes.Base29BitData;

import org.jetbrains.annotations.NotNull;

/**
 * 29 bit value
 * A valid picture object
 * 
 */
@SuppressWarnings( { "WeakerAccess", "BooleanMethodIsAlwaysInverted" })
public class PICTURE extends Base29BitData {

    @NotNull private final PictureID pictureID;


    /**
     * ctor.
     * @param request which will own/process this datatype
     * @param rawData the datatype
     */
    public PICTURE( final Request request, @NotNull final RawPICTURE rawData ) {
        super( request, rawData.value );
        pictureID = new PictureID( rawData.value );
    }   

    /**
     * accessor
     * @return our XID as a picture
     */
    @NotNull
    public PictureID getXID() {
        return pictureID;
    }
    
    /**
     * validation step
     * 
     * @return a picture object resource from the client
     * @throws ErrorException if required
     */
    @NotNull
    public IPicture validate() throws ErrorException {
        // The 29-bit check runs before the lookup, so both failures report RenderPicture.
        validate29BitValue( ErrorCode.RenderPicture );
               
        Client cl = request.getClient();

        ResourceTypeManager rtm = cl.getXserver().getGlobals().getResourceTypeManager();

        // let's just return the client lookup
        IPicture rv = (IPicture)cl.lookupIDByType( pictureID, rtm.rtRenderPicture );
        // A null lookup result becomes a RenderPicture error that carries the ID value, so callers
        // never receive null.
        if ( rv == null ) {
            throw new ErrorException( "Unknown picture resource", ErrorCode.RenderPicture, pictureID.value() );
        }

        return rv;
    }


    /**
     * validation step
     *
     * @return a Picture object resource from the client
     *
     * @throws ErrorException if required
     */
    @NotNull
    public Picture validateAsDrawable() throws ErrorException {
        // Unknown or out-of-range IDs fail inside validate() with RenderPicture. Only a known
        // picture that is not a Picture reaches the check below.
        IPicture temp = validate();
        // validate() may return any IPicture implementation. Only Picture is accepted here, and
        // any other kind gets the core BadDrawable code rather than a Render error.
        if( ! ( temp instanceof Picture ) ) {
            throw new ErrorException( "A non-drawable Picture cannot be referenced in this context", ErrorCode.BadDrawable, pictureID.value() );
        }
        return (Picture)temp;
    }
}
