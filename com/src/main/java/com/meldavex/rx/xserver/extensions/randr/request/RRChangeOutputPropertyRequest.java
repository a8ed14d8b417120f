/*
 * Handles RandR ChangeOutputProperty by checking the output ID, mode, property and type atoms and
 * format, then passing the data to the extension's property store. All checks run before
 * changeProperty, so a request with any bad field throws and leaves the property unchanged.
 */
package com.meldavex.rx.xserver.extensions.randr.request;

import com.meldavex.rx.xserver.clientconnector.datatypes.PropertyTools;
import com.meldavex.rx.xserver.clientconnector.request.randr.RawRRChangeOutputPropertyRequest;
import com.meldavex.rx.xserver.dix.Atom;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.dix.structures.DataFormat;
import com.meldavex.rx.xserver.dix.structures.Mask;
import com.meldavex.rx.xserver.dix.window.PropertyMode;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.randr.RandRExtension;
import com.meldavex.rx.xserver.protocol.datatypes.ATOM;
import com.meldavex.rx.xserver.protocol.datatypes.Optional;

import org.jetbrains.annotations.NotNull;

public class RRChangeOutputPropertyRequest extends RRExtensionRequest<RawRRChangeOutputPropertyRequest>
{
    private final int outputID;

    public RRChangeOutputPropertyRequest(
        final Client client,
        @NotNull final RawRRChangeOutputPropertyRequest rawRequest )
    {
        super( client, rawRequest );
        // Reads the output ID once at construction and uses it for both the lookup and the write.
        this.outputID = rawRequest.output.xid;
    }

    @Override
    public void runRequest() throws ErrorException
    {
        final RandRExtension extension = getExtension();
        // Looked up only to validate the output ID
        extension.getScreenDataByOutputID( outputID );

        // Only the low byte of the mode is checked against PropertyMode, and an unknown value
        // fails with "Bad mode".
        final PropertyMode vMode = Request.verifyEnum(
            PropertyMode.class, Mask.BYTE_MASK & raw.mode, "Bad mode" );
        // Both atoms must be real atoms; the NOTOPTIONAL validation does not accept an absent
        // value.
        final Atom vPropertyAtom = new ATOM( this, raw.propertyAtom, Optional.NOTOPTIONAL ).validateNotOptional();
        final Atom vTypeAtom = new ATOM( this, raw.typeAtom, Optional.NOTOPTIONAL ).validateNotOptional();
        final DataFormat vFormat = PropertyTools.validateFormat( raw.rawFormat );

        // Replace overwrites any existing value, so format and type only need to match the stored
        // property for the other modes, which add data to what is already there.
        if( vMode != PropertyMode.Replace )
        {
            PropertyTools.validateCompatibleFormatAndType(
                extension.findProperty( outputID, vPropertyAtom ), vFormat, vTypeAtom );
        }

        extension.changeProperty( outputID, vPropertyAtom, vTypeAtom, vFormat, vMode, raw.data );
    }
}
