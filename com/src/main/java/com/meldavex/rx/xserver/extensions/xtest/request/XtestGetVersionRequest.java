/*
 * Answers an XTest GetVersion request by building a reply addressed to the sending client and
 * sending it straight back, without reading anything else from the request.
 */
package com.meldavex.rx.xserver.extensions.xtest.request;

import com.meldavex.rx.xserver.clientconnector.reply.xtest.RawXtestGetVersionReply;
import com.meldavex.rx.xserver.clientconnector.request.xtest.RawXtestGetVersionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.xtest.protocol.XTestOpCode;

import org.jetbrains.annotations.NotNull;

/**
 * XTest GetVersion request handler
 */
public class XtestGetVersionRequest extends ExtensionRequest<XTestOpCode, RawXtestGetVersionRequest>
    {
    /**
     * Instantiate a new XTestGetVersion request
     * @param client client that sent the request
     * @param rr request
     */
    public XtestGetVersionRequest(final Client client, @NotNull final RawXtestGetVersionRequest rr)
        {
        super(client, rr);
        }

    @Override
    public void runRequest() throws ErrorException
        {
        // The reply carries the client's index, this request's sequence number so the client can
        // match it, and two constant values, so every caller gets the same answer.
        final RawXtestGetVersionReply reply = new RawXtestGetVersionReply(
            client.getClientIndex(),
            sequenceNumber,
            2,
            2);
        sendReply(reply);
        }
    }
