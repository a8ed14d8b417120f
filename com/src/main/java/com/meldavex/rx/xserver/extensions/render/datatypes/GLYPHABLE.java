package com.meldavex.rx.xserver.extensions.render.datatypes;

import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawGLYPHABLE;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawGLYPHSET;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.render.structures.GlyphSet;
import com.meldavex.rx.xserver.protocol.datatypes.Base29BitData;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 29 bit value
 * Either a glyphset or a FONTABLE.
 */
@SuppressWarnings( { "WeakerAccess", "BooleanMethodIsAlwaysInverted" })
public class GLYPHABLE extends Base29BitData {

    /**
     * Defined once the validation of this object has occurred.
     */
    @Nullable private GlyphSet vGlyphset = null;

    /**
     * ctor.
     * @param request which will own/process this datatype
     * @param rawData the datatype
     */    
    public GLYPHABLE( final Request request, @NotNull final RawGLYPHABLE rawData ) {
        super( request, rawData.xid );
    }
    
    /**
     * @return the resource
     */
    @NotNull
    public GlyphSet getGlyphSet() {
        // vGlyphset is set only by a validate() call that succeeds, so this throws until then,
        // whatever the raw value is.
        if( vGlyphset == null ) {
            throw new IllegalStateException( "Attempt to access GlyphSet from a FONTABLE" );
        }
        return vGlyphset;
    }

    /**
     * @return The ID of the glyphset, assuming there is one
     */
    public XID getXID() {
        // Same condition as getGlyphSet(): before a successful validate() there is no XID to
        // return, even though the raw value is held by the base class.
        if ( vGlyphset != null ) {
            return vGlyphset.getXID();
        } else {
            throw new IllegalStateException( "Neither a GlyphSet nor a FONTABLE are present" );
        }
    }

    /**
     * Check the resource XIDs
     *
     * And check that the Client attempting to use it, has it in these IDs
     *
     * @throws ErrorException if the resource in the Request is invalid
     */
    public void validate() throws ErrorException {
        // The value is resolved only as a glyphset. An ID not known to this client as a glyphset
        // raises the RenderGlyphSet error from GLYPHSET.validate(), and the assignment below is
        // skipped.
        GLYPHSET protocolObject = new GLYPHSET( request, new RawGLYPHSET( value ) );
        vGlyphset = protocolObject.validate();
    }
}
