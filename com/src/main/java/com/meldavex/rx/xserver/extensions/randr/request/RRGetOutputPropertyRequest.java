/*
 * Reads, and may then delete, a property stored on a RandR output. Before the lookup it checks the
 * output ID, the delete flag, the property atom (required) and the type atom (optional). A missing
 * property gets an all-zero reply with no data. A found property is formatted by
 * PropertyReplyFormatter from a byte offset and the requested length. The offset is range-checked
 * only when the requested type matches. Deletion happens only when delete is true, the type
 * matches, and the reply leaves no bytes after the returned part.
 */
package com.meldavex.rx.xserver.extensions.randr.request;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.clientconnector.reply.randr.RawRRGetOutputPropertyReply;
import com.meldavex.rx.xserver.clientconnector.request.randr.RawRRGetOutputPropertyRequest;
import com.meldavex.rx.xserver.dix.Atom;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.structures.Property;
import com.meldavex.rx.xserver.dix.structures.PropertyReplyFormatter;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.randr.RandRExtension;
import com.meldavex.rx.xserver.protocol.datatypes.ATOM;
import com.meldavex.rx.xserver.protocol.datatypes.Optional;

import org.jetbrains.annotations.NotNull;

public class RRGetOutputPropertyRequest extends RRExtensionRequest<RawRRGetOutputPropertyRequest> {

    /**
     * Taken from the raw request once in the constructor and used for the validation, the lookup
     * and any deletion.
     */
    private final int outputID;

    public RRGetOutputPropertyRequest(Client client, @NotNull RawRRGetOutputPropertyRequest rawRequest) {
        super(client, rawRequest);
        this.outputID = rawRequest.output.xid;
    }


    @Override
    public void runRequest() throws ErrorException {
        final RandRExtension randRExtension = getExtension();
        randRExtension.getScreenDataByOutputID(outputID); //Just to validate the output ID.

        // Delete values that are not members of XBoolean are rejected with the given message.
        final XBoolean vDelete = verifyEnum(XBoolean.class, raw.delete, "Invalid delete flag");

        final Atom vPropertyAtom = new ATOM(this, raw.propertyAtom, Optional.NOTOPTIONAL).validateNotOptional();
        final Atom vTypeAtom = new ATOM(this, raw.typeAtom, Optional.ISOPTIONAL).validate();

        final Property property = randRExtension.findProperty(outputID, vPropertyAtom);

        final RawRRGetOutputPropertyReply reply;
        if (property == null) { //No matching property found, return empty reply
            reply = buildNoDataReply();
        }
        else { //Found a matching property
            if (property.isMatchingType(vTypeAtom)) { //Types match, check if offset is in range.
                // The offset counts 4-byte units. With a 12-byte property, offset 3 (12 bytes)
                // passes because equality is allowed and yields no data, while offset 4 (16 bytes)
                // raises BadValue carrying the raw offset.
                if (offsetInBytes() > property.getSizeInBytes()) {
                    throw new ErrorException("Offset is beyond the end of property data", ErrorCode.BadValue, (int)raw.offset);
                }
            }


            //The offset is valid, prepare reply (can be zero length if TYPES don't match)
            reply = getReply(property, vTypeAtom);
            // Deleting only when bytesAfter is 0 keeps the property until a read has returned
            // everything from the offset to its end.
            if (vDelete == XBoolean.True && property.isMatchingType(vTypeAtom) && reply.getBytesAfter() ==0) {
                randRExtension.deleteProperty(outputID, vPropertyAtom);
            }
        }

        sendReply(reply);
    }


    private long offsetInBytes() {
        // Converts the request's 4-unit offset into bytes for the range check and the formatter.
        return (4*raw.offset);
    }


    private RawRRGetOutputPropertyReply getReply(final Property property, Atom vTypeAtom) {
        // The formatter gets the byte offset and the raw requested length, and it supplies the
        // format, actual type, bytes after, units sent and data for the reply.
        final PropertyReplyFormatter srProperty = PropertyReplyFormatter.create(property, vTypeAtom, offsetInBytes(), raw.dataLength);

        final RawRRGetOutputPropertyReply reply = new RawRRGetOutputPropertyReply(
                client.getClientIndex(),
                client.getSequence(),
                srProperty.getFormat(),
                srProperty.getActualType(),
                srProperty.getBytesAfter(),
                srProperty.getUnitsSent(),
                srProperty.getData());

        return reply;
    }

    private RawRRGetOutputPropertyReply buildNoDataReply() {
        // Format 0, type atom 0, zero bytes after, zero units and null data signal that no
        // property was found.
        RawRRGetOutputPropertyReply noDataReply = new RawRRGetOutputPropertyReply(client.getClientIndex(), client.getSequence(), 0, new RawATOM(0), 0, 0, null);

        return noDataReply;
    }
}
