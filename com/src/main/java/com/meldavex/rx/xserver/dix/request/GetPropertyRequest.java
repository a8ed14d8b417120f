/*
 * Reads a window property for a client. It converts the delete flag and validates the window, the
 * property atom and the optional type atom. An absent property gets an empty reply. Otherwise the
 * offset is checked and PropertyReplyFormatter cuts out the requested chunk. The property is
 * deleted only when delete was asked for, the type matches, and no bytes remain after the chunk.
 */
package com.meldavex.rx.xserver.dix.request;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.clientconnector.reply.RawGetPropertyReply;
import com.meldavex.rx.xserver.clientconnector.request.RawGetPropertyRequest;
import com.meldavex.rx.xserver.dix.Atom;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.structures.Property;
import com.meldavex.rx.xserver.dix.structures.PropertyReplyFormatter;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.protocol.datatypes.ATOM;
import com.meldavex.rx.xserver.protocol.datatypes.Optional;
import com.meldavex.rx.xserver.protocol.datatypes.WINDOW;

import org.jetbrains.annotations.NotNull;

public class GetPropertyRequest extends Request<RawGetPropertyRequest> {
    private final byte deleteFlag;
    private final WINDOW wid;
    private final ATOM propertyID;
    private final ATOM typeID;

    public GetPropertyRequest(Client client,RawGetPropertyRequest r) {
        super(client,r);
        deleteFlag = r.deleteFlag;
        wid = new WINDOW(this, r.wid);
        propertyID = new ATOM(this, r.propertyID, Optional.NOTOPTIONAL);
        typeID = new ATOM(this, r.typeID, Optional.ISOPTIONAL);
    }

    @Override
    public void runRequest() throws ErrorException {
        // The inputs are checked in this order, so the delete flag and window are handled before
        // either atom.
        boolean delete = Request.isValidBoolean(deleteFlag);
        Window window = wid.validate();
        Atom propertyName = propertyID.validateNotOptional();
        Atom type = typeID.validate();

        Property property = window.findProperty(propertyName);
        RawGetPropertyReply reply;
        if (property == null) {
            reply = buildNoDataReply();
        } else {
            // The offset is checked only when the type matches. A 3-unit offset is 12 bytes;
            // against a 10-byte property that raises BadValue, while against a 12-byte one it
            // passes because 12 is not greater than 12.
            if (property.isMatchingType(type) && offsetInBytes() > property.getSizeInBytes()) {
                throw new ErrorException("Offset is beyond the end of property data",ErrorCode.BadValue,raw.offset);
            }
            reply = getReply(property, type);

            if (delete && property.isMatchingType(type)) {
                // A bytesAfter of zero means this reply reached the end of the data. Deleting only
                // then keeps a client that reads in chunks from losing the remainder.
                if (reply.getBytesAfter() == 0) {
                    window.deleteWindowProperty(propertyName);
                }
            }
        }
        sendReply(reply);
    }

    private long offsetInBytes() {
        // The offset counts 4-byte units, and the shift by 2 multiplies by 4: an offset of 5 is
        // byte 20.
        return raw.getOffset() << 2;
    }

    private RawGetPropertyReply getReply(@NotNull Property property, Atom type) {
        PropertyReplyFormatter srProperty = PropertyReplyFormatter.create(property,type,offsetInBytes(),raw.getPropLen());
        return new RawGetPropertyReply(getClient().getClientIndex(),getClient().getSequence(),srProperty.getFormat(),
                                       srProperty.getActualType(),srProperty.getBytesAfter(),srProperty.getUnitsSent(),srProperty .getData());
    }

    private RawGetPropertyReply buildNoDataReply() {
        // The no-data reply has format 0, type atom 0, zero bytes after, zero units and no data.
        return new RawGetPropertyReply(getClient().getClientIndex(), getClient().getSequence(), 0, new RawATOM(0), 0, 0,null);
    }

}
