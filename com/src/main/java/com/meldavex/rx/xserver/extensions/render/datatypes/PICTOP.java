package com.meldavex.rx.xserver.extensions.render.datatypes;

import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.ExtensionDefinition;
import com.meldavex.rx.xserver.extensions.render.structures.PictOp;
import com.meldavex.rx.xserver.protocol.datatypes.BaseDataForRequest;

import org.jetbrains.annotations.NotNull;

/**
 *
 * CARD8, no PAD
 *
 * But we need to validate is the value is legal per the version supported by the client
 */
@SuppressWarnings( { "WeakerAccess" } )
public class PICTOP extends BaseDataForRequest {

    @NotNull private static final String INVALID_PICTURE_OPERATOR = "Invalid picture operator";
    /** might be valid for some client versions, but not this client */
    @NotNull public static final String IS_INVALID_FOR_CLIENT = " is invalid for the client's negotiated extension version";

    // Held as a short because a CARD8 ranges over 0..255. As a signed byte, 255 would read as -1.
    private final short raw;
    /**
     * ctor.  lazy loading.
     * @param r the request
     * @param value the raw operator value
     */
    public PICTOP( Request r, short value ) {
        super( r );
        
        raw = value;
    }

    /**
     * @return If this value is valid
     * @throws ErrorException if this datatype would be invalid
     */
    @NotNull
    public PictOp validate() throws ErrorException {
        // Three checks in order: no matching PictOp constant, then reserved, then not in the
        // client's negotiated Render version. Each raises RenderPictOp with the raw value, not the
        // enum.
        PictOp rv = Request.verifyEnum( PictOp.class, raw, INVALID_PICTURE_OPERATOR, ErrorCode.RenderPictOp );

        // reserved operator values are rejected
        if( rv.isReserved() ) {
            // Reserved values map to a PictOp constant, so verifyEnum alone lets them through.
            throw new ErrorException( INVALID_PICTURE_OPERATOR, ErrorCode.RenderPictOp, raw );
        }

        // check if the requested version apparently doesn't support this value
        if( rv.isInvalidForVersion( request.getClient().getRegistered( ExtensionDefinition.Render.name ) ) ) {
            // The public suffix is appended to "Picture operator" to form the full message.
            throw new ErrorException( "Picture operator" + IS_INVALID_FOR_CLIENT, ErrorCode.RenderPictOp, raw );
        }

        return rv;
    }
}
