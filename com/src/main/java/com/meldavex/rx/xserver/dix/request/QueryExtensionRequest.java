/*
 * Answers whether a named extension is present and, if so, gives its major opcode and first event
 * and error codes. The name is looked up in the server's extension manager. An extension counts as
 * present only if it is found and is not the pseudo-request entry. The reflection window manager
 * extension also needs the settings to mark a replay server. When the extension is not present,
 * every numeric reply field stays 0.
 */
package com.meldavex.rx.xserver.dix.request;

import com.meldavex.rx.xserver.clientconnector.reply.RawQueryExtensionReply;
import com.meldavex.rx.xserver.clientconnector.request.RawQueryExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.IExtension;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

import org.jetbrains.annotations.NotNull;

/**
 * Check if an extension is present on the server.
 */
public class QueryExtensionRequest extends Request<RawQueryExtensionRequest> {

    public QueryExtensionRequest(Client client, @NotNull RawQueryExtensionRequest r) {
        super(client, r);
    }

    @Override
    public void runRequest() throws ErrorException {

        IExtension ext = client.getXserver().getExtensionManager().findExtension(raw.name);

        boolean requestedExtensionSupported = null != ext
                && ext.getInternalOpCode() != OpCode.PSEUDO_REQUEST
                // Do not expose RWM extension if a replay server has not been set.
                && !((ext.getInternalOpCode() == OpCode.REFLECTION_WINDOW_MANAGER)
                        && !client.getXserver().getSettings().isRWMReplayServer());

        int internalOpCode = 0;
        int firstEvent = 0;
        int firstError = 0;
        if (requestedExtensionSupported) {
            // The major opcode is the value clients put in their requests to reach this extension.
            internalOpCode = ext.getMajorOpCode();

            /* Report event/error bases only for extensions whose ranges are not empty. */
            if (ext.getEventBase() <= ext.getEventLast()) {
                // Reached only when base <= last; e.g. base 70 with last 69 is an empty range,
                // which leaves firstEvent at 0.
                firstEvent = ext.getEventBase();
            }

            if (ext.getErrorBase() <= ext.getErrorLast()) {
                firstError = ext.getErrorBase();
            }
        }

        /* send Reply message */
        RawQueryExtensionReply reply = new RawQueryExtensionReply(client.getClientIndex(), sequenceNumber,
                requestedExtensionSupported ? 1 : 0,
                internalOpCode, firstEvent, firstError);
        sendReply(reply);
    }
}
