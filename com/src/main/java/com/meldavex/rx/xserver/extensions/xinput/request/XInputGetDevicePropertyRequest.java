/*
 * Answers a request to read one property of an input device, with lookup, type checking and
 * deletion done by helpers inherited from GetPropertyExtensionRequest. runRequest looks the
 * property up by device id and property atom. A missing property gets a reply with type atom 0,
 * all counts 0 and no data. A found one is checked against the requested type and offset,
 * formatted into a reply, then offered for deletion. Every reply echoes the request's device id.
 */
package com.meldavex.rx.xserver.extensions.xinput.request;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.clientconnector.reply.xinput.RawXInputGetDevicePropertyReply;
import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInputGetDevicePropertyRequest;
import com.meldavex.rx.xserver.dix.Atom;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.structures.Property;
import com.meldavex.rx.xserver.dix.structures.PropertyReplyFormatter;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;

import org.jetbrains.annotations.NotNull;

public class XInputGetDevicePropertyRequest extends GetPropertyExtensionRequest<XInputOpCode, RawXInputGetDevicePropertyRequest> {

    public XInputGetDevicePropertyRequest(Client client, @NotNull RawXInputGetDevicePropertyRequest rr) {
        super(client, rr);
    }

    @Override
    public void runRequest() throws ErrorException {
        Property property = getProperty(raw.deviceId, raw.propertyID);
        RawXInputGetDevicePropertyReply reply;
        if (property == null) {
            reply = buildNoDataReply();
        } else {
            Atom requestType = validateRequestType(property, raw.typeID, raw.offset);
            reply = buildReply(property, requestType);
            // This runs only after the reply is built, so the reply's data and bytesAfter already
            // come from the property as it stood. checkForDelete gets that bytesAfter and the
            // validated type to decide on deletion.
            checkForDelete(property, reply.bytesAfter, requestType, raw.deleteFlag, raw.deviceId);
        }
        sendReply(reply);
    }

    private RawXInputGetDevicePropertyReply buildNoDataReply() {
        return new RawXInputGetDevicePropertyReply(getClientIndex(), getSequenceNumber(),
                new RawATOM(0), 0, 0, 0, raw.deviceId, null);
    }

    private RawXInputGetDevicePropertyReply buildReply(@NotNull Property property, Atom requestType) {
        // The formatter takes the request offset as converted by offsetInBytes and the length
        // limit from the raw request. It supplies the actual type, format, unit count, remaining
        // byte count and data slice the reply carries.
        PropertyReplyFormatter replyFormatter = PropertyReplyFormatter.create(
                property, requestType, offsetInBytes(raw.offset),
                raw.getPropLen());
        return new RawXInputGetDevicePropertyReply(getClient().getClientIndex(), getClient().getSequence(),
                replyFormatter.getActualType(), replyFormatter.getBytesAfter(),
                replyFormatter.getUnitsSent(), replyFormatter.getFormat(), raw.deviceId,
               replyFormatter.getData());
    }
}
