/*
 * Handles an XInput2 get-property request on a device. A missing property gets an empty reply.
 * Otherwise the requested type and offset are checked, the requested slice of the data is
 * formatted, and the property may then be deleted. Lookup, type checking and deletion come from
 * the inherited helpers, and this class only builds the two reply shapes.
 */
package com.meldavex.rx.xserver.extensions.xinput.request;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.clientconnector.reply.xinput.RawXInput2GetPropertyReply;
import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInput2GetPropertyRequest;
import com.meldavex.rx.xserver.dix.Atom;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.structures.Property;
import com.meldavex.rx.xserver.dix.structures.PropertyReplyFormatter;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;

import org.jetbrains.annotations.NotNull;

public class XInput2GetPropertyRequest extends GetPropertyExtensionRequest<XInputOpCode, RawXInput2GetPropertyRequest>
{


    public XInput2GetPropertyRequest(Client client, @NotNull RawXInput2GetPropertyRequest rr)
    {
        super(client, rr);
    }

    @Override
    public void runRequest() throws ErrorException
    {
        // A null result means the device has no property with this atom, and it leads to the empty
        // reply rather than an error.
        Property property = getProperty((byte)raw.deviceId, raw.propertyID);

        RawXInput2GetPropertyReply reply;
        if(property == null)
        {
            reply = buildNoDataReply();
        }
        else
        {
            Atom requestType = validateRequestType(property, raw.typeID, raw.offset);
            reply = buildReply(property, requestType);
            // The delete check runs after the reply is built because it needs the reply's
            // bytesAfter count. The reply object already holds its data, so it is still sent
            // afterwards.
            checkForDelete(property, reply.bytesAfter, requestType, raw.deleteFlag, (byte)raw.deviceId );
        }

        sendReply(reply);
    }

    private RawXInput2GetPropertyReply buildNoDataReply()
    {
        // The reply carries type atom 0, zero counts and null data, which tells the client the
        // property is absent.
        return new RawXInput2GetPropertyReply(this.getClientIndex(), this.getSequenceNumber(), new RawATOM(0), 0, 0, 0, null);
    }


    private RawXInput2GetPropertyReply buildReply(@NotNull Property property, Atom requestType)
    {
        // The formatter takes the offset converted by offsetInBytes and the requested length, and
        // reports the actual type, format, units sent and bytes left after the slice.
        PropertyReplyFormatter srProp = PropertyReplyFormatter.create(property, requestType, this.offsetInBytes(this.raw.offset), this.raw.propLen);

        return new RawXInput2GetPropertyReply( this.getClient().getClientIndex(),
                this.getClient().getSequence(),
                srProp.getActualType(),
                srProp.getBytesAfter(),
                srProp.getUnitsSent(),
                srProp.getFormat(),
                srProp.getData());
    }



}
