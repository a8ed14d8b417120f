package com.meldavex.rx.xserver.extensions.render.datatypes;

import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawGLYPHSET;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.dix.resource.ResourceTypeManager;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.render.structures.GlyphSet;
import com.meldavex.rx.xserver.extensions.render.structures.GlyphSetID;
import com.meldavex.rx.xserver.protocol.datatypes.Base29BitData;

import org.jetbrains.annotations.NotNull;

/**
 * 29 bit value
 * A valid glyphset object
 */
@SuppressWarnings( { "WeakerAccess", "BooleanMethodIsAlwaysInverted" })
public class GLYPHSET extends Base29BitData {

    // Wraps the same raw value given to the base class, so getXID() and the base value always
    // agree.
    @NotNull private final GlyphSetID gsID;

    /**
     * ctor.
     * @param request which will own/process this datatype
     * @param rawData the datatype
     */
    public GLYPHSET( final Request request, @NotNull final RawGLYPHSET rawData ) {
        super( request, rawData.value );
        gsID = new GlyphSetID( rawData.value );
    }    

    /**
     * accessor
     * @return our XID as a glyphset
     */
    @NotNull
    public GlyphSetID getXID() {
        return gsID;
    }   

    /**
     * validation step
     *
     * @return a GlyphSet object resource from the client
     *
     * @throws ErrorException if required
     */
    @NotNull
    public GlyphSet validate() throws ErrorException {
        // The 29-bit check runs before the lookup and uses the same error code as an unknown ID.
        validate29BitValue( ErrorCode.RenderGlyphSet );
               
        Client cl = request.getClient();

        ResourceTypeManager rtm = cl.getXserver().getGlobals().getResourceTypeManager();

        // let's just return the client lookup
        GlyphSet rv = (GlyphSet)cl.lookupIDByType( gsID, rtm.rtRenderGlyphSet );
        // A null lookup result becomes a RenderGlyphSet error that carries the offending ID value,
        // so callers never receive null.
        if ( rv == null ) {
            throw new ErrorException( "Unknown glyphset resource", ErrorCode.RenderGlyphSet, gsID.value() );
        }

        return rv;
    }


}
