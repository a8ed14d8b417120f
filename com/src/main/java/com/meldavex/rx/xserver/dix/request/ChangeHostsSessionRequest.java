/*
 * Adds a host to, or removes a host from, the session client's list of allowed hosts. The caller
 * must be authorized, the mode must map to a ChangeHostAction and the host must validate before
 * the list is touched.
 */
package com.meldavex.rx.xserver.dix.request;

import com.meldavex.rx.session.SessionClient;
import com.meldavex.rx.xserver.clientconnector.request.RawChangeHostsRequest;
import com.meldavex.rx.xserver.dix.structures.ChangeHostAction;
import com.meldavex.rx.xserver.dix.structures.hostaccess.IHost;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.protocol.datatypes.hostaccess.HostEditorFactory;

import org.jetbrains.annotations.NotNull;

public class ChangeHostsSessionRequest extends SessionRequest<RawChangeHostsRequest> {
    public ChangeHostsSessionRequest(SessionClient client, @NotNull RawChangeHostsRequest r) {
        super(client, r);
    }

    @Override
    public void runRequest() throws ErrorException {
        // The authorization check comes first, so an unauthorized client gets BadAccess even if
        // its mode or host is also malformed.
        if (!client.isAuthorized())
            throw new ErrorException("Client is not authorized", ErrorCode.BadAccess);
        ChangeHostAction action = verifyEnum(ChangeHostAction.class, raw.mode, "Bad Value");
        IHost vHost = HostEditorFactory.build(raw.host).validate();
        // Any valid action other than Insert leads to removal.
        if (action == ChangeHostAction.Insert)
            client.addAllowedHost(vHost);
        else
            client.removeAllowedHost(vHost);
    }
}
