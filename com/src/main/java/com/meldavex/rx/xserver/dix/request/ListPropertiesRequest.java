/*
 * Replies with the atoms of every property on a window that the client names, after that window is
 * validated.
 */
package com.meldavex.rx.xserver.dix.request;

import com.meldavex.rx.xserver.clientconnector.datatypes.PropertyTools;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.clientconnector.reply.RawListPropertiesReply;
import com.meldavex.rx.xserver.clientconnector.request.RawListPropertiesRequest;
import com.meldavex.rx.xserver.dix.Atom;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.datatypes.WINDOW;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class ListPropertiesRequest extends Request<RawListPropertiesRequest> {
    @NotNull private final WINDOW wid;

    public ListPropertiesRequest(Client client, @NotNull RawListPropertiesRequest r) {
        super(client, r);

        // Only wraps the raw window id; resolution waits for runRequest.
        wid = new WINDOW(this, r.wid);
    }

    @Override
    public void runRequest() throws ErrorException {
        // Validate window
        Window pWin = wid.validate();

        // List properties
        List<Atom> properties = pWin.listProperties();

        // Converts the property list in one step, while the reply's count comes from the list size
        // rather than from the returned array's length.
        RawATOM[] rawProperties = PropertyTools.getRawATOMs(properties);
        RawListPropertiesReply reply = new RawListPropertiesReply(client.getClientIndex(), sequenceNumber, properties.size(), rawProperties);

        // Send the reply
        sendReply(reply);
    }
}
