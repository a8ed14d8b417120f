/*
 * Handles an XTest GrabControl request by switching whether the sending client is impervious in
 * the session's server grab manager, keyed by its client index. No reply is sent.
 */
package com.meldavex.rx.xserver.extensions.xtest.request;

import com.meldavex.rx.session.SessionClient;
import com.meldavex.rx.xserver.clientconnector.request.xtest.RawXtestGrabControlRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.ExtensionSessionRequest;
import com.meldavex.rx.xserver.extensions.xtest.protocol.XTestOpCode;

import org.jetbrains.annotations.NotNull;

/**
 * XTest GrabControl request handler
 */
@SuppressWarnings({"ClassWithoutToString"})
public class XtestGrabControlRequest extends ExtensionSessionRequest<XTestOpCode, RawXtestGrabControlRequest>
    {
    /**
     * Instantiate a new XTestGrabControl request
     * @param client client that sent the request
     * @param rr request
     */
    public XtestGrabControlRequest(final SessionClient client, @NotNull final RawXtestGrabControlRequest rr)
        {
        // The session client kept here gives access to the session's grab manager used in
        // runRequest.
        super(client, rr);
        }

    @Override
    public void runRequest() throws ErrorException
        {
        // Any nonzero flag counts as true, so 1 and 255 both add the client. Only 0 removes it.
        if (raw.becomeImpervious != 0)
            {
            client.getServerGrabManager().addImperviousClient(client.getClientIndex());
            }
        else
            {
            client.getServerGrabManager().removeImperviousClient(client.getClientIndex());
            }
        }
    }
