/*
 * Handles the XInput 2 version query. It rejects a requested major version below 2 and negotiates
 * a version against the server's 2.2. It records the negotiated version on the client under the
 * extension's name, then replies with that version.
 */
package com.meldavex.rx.xserver.extensions.xinput.request;

import com.meldavex.rx.xserver.clientconnector.reply.xinput.RawXInput2QueryVersionReply;
import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInput2QueryVersionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.structures.MajorMinor;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;

import org.jetbrains.annotations.NotNull;

public class XInput2QueryVersionRequest extends XInputExtensionRequest<RawXInput2QueryVersionRequest>
{
    public XInput2QueryVersionRequest(Client client, @NotNull RawXInput2QueryVersionRequest rr)
    {
        super(client, rr);
    }

    @Override
    public void runRequest() throws ErrorException
    {
        // An XI2 query for a major version below 2 is a BadValue error whose value is the
        // requested major version.
        if (raw.majorVersion < 2)
        {
            throw new ErrorException("XI2QueryVersion must be provided a major version of at least 2", ErrorCode.BadValue, raw.majorVersion);
        }
        // Version implemented by the server
        MajorMinor implementedVersion = new MajorMinor(2,2);
        // The client's requested version is negotiated against 2.2, with the minor limits for past
        // major versions taken from the XI 1 version request class.
        MajorMinor negotiatedVersion = implementedVersion.negotiate(raw.majorVersion, raw.minorVersion, XInputGetExtensionVersionRequest.MAX_MINOR_FOR_PAST_MAJORS);
        // The version is registered on the client before the reply is sent, so later requests from
        // this client can see it.
        client.setRegistered(getExtensionName(), negotiatedVersion);
        RawXInput2QueryVersionReply reply = new RawXInput2QueryVersionReply(client.getClientIndex(), sequenceNumber, negotiatedVersion.major, negotiatedVersion.minor);
        sendReply(reply);
    }
}
