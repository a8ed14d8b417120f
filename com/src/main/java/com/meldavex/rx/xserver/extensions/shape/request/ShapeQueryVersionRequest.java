/*
 * Answers the version query with a fixed pair of numbers, 1 and 1, carrying the client index and
 * sequence number so the reply matches the request. No field of the raw request is read.
 */
package com.meldavex.rx.xserver.extensions.shape.request;

import com.meldavex.rx.xserver.clientconnector.reply.shape.RawShapeQueryVersionReply;
import com.meldavex.rx.xserver.clientconnector.request.shape.RawShapeQueryVersionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.shape.protocol.ShapeOpCode;

import org.jetbrains.annotations.NotNull;

public class ShapeQueryVersionRequest extends ExtensionRequest<ShapeOpCode, RawShapeQueryVersionRequest> {
    public ShapeQueryVersionRequest(Client c, @NotNull RawShapeQueryVersionRequest rr) {
        super(c, rr);
    }

    @Override
    public void runRequest() throws ErrorException {
        // The version numbers are constants in this call, so reporting a different version means
        // changing them here.
        RawShapeQueryVersionReply reply = new RawShapeQueryVersionReply(
            client.getClientIndex(),
            sequenceNumber,
            1, 1
        );
        sendReply(reply);
    }
}
