/*
 * Screens a connection setup request through four checks in fixed order: client index limit, byte
 * order, protocol version and authorization. The first failing check sends a failed setup reply
 * carrying a matching reason, wrapped in a ConnectionSetupReplyEnvelope with -1, and ends the
 * request. When all checks pass, the raw request is forwarded onward as a
 * ConnectionSetupRequestEnvelope, and no reply is sent from here.
 */
package com.meldavex.rx.xserver.dix.request;

import com.meldavex.rx.messages.RXError;
import com.meldavex.rx.messages.RXMsg;
import com.meldavex.rx.session.SessionClient;
import com.meldavex.rx.xprotocol.envelope.reply.ConnectionSetupReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.ConnectionSetupRequestEnvelope;
import com.meldavex.rx.xserver.clientconnector.messages.BadByteOrderError;
import com.meldavex.rx.xserver.clientconnector.messages.BadProtocolVersionError;
import com.meldavex.rx.xserver.clientconnector.messages.HostNotAllowedError;
import com.meldavex.rx.xserver.clientconnector.messages.TooManyClientsError;
import com.meldavex.rx.xserver.clientconnector.messages.UserNotAllowedError;
import com.meldavex.rx.xserver.clientconnector.reply.RawConnectionSetupReply;
import com.meldavex.rx.xserver.clientconnector.request.RawConnectionSetupRequest;
import com.meldavex.rx.xserver.dix.resource.Resource;

import org.jetbrains.annotations.NotNull;

/**
 * The connection setup request is initiated by the client after the connection is established successfully.
 */
@SuppressWarnings("unused")
public final class ConnectionSetupSessionRequest extends SessionRequest<RawConnectionSetupRequest> {
    public ConnectionSetupSessionRequest(final SessionClient client, @NotNull final RawConnectionSetupRequest r) {
        super(client, r);
    }

    @Override
    public void runRequest() {
        // An index equal to MAX_CLIENT_INDEX is still accepted; only indexes above it fail.
        if (raw.clientIndex > Resource.MAX_CLIENT_INDEX) {
            // Sending a fail here because we have exhausted the resource IDs for the client
            RXMsg reason = new TooManyClientsError();
            RawConnectionSetupReply reply = RawConnectionSetupReply.failedForReason(reason, raw.clientIndex);

            sendReply(new ConnectionSetupReplyEnvelope(reply, -1));
        } else if (raw.rawByteOrder.rawByteOrder != 'l' && raw.rawByteOrder.rawByteOrder != 'B') {
            // Bad byte order
            RXMsg reason = new BadByteOrderError(raw.rawByteOrder.rawByteOrder);
            // Only 'l' and 'B' are accepted as byte-order markers; any other byte is reported back
            // in the BadByteOrderError.
            RawConnectionSetupReply reply = RawConnectionSetupReply.failedForReason(reason, raw.clientIndex);

            sendReply(new ConnectionSetupReplyEnvelope(reply, -1));
        } else if (raw.basics.protocolMajorVersion != 11 || raw.basics.protocolMinorVersion != 0) {
            // Bad protocol version
            RXMsg reason = new BadProtocolVersionError();
            // Only protocol 11.0 passes; a request for 11.1 or 10.0 is rejected.
            RawConnectionSetupReply reply = RawConnectionSetupReply.failedForReason(reason, raw.clientIndex);

            sendReply(new ConnectionSetupReplyEnvelope(reply, -1));
        } else {
            // Authorization is tried only after the structural checks pass, so a malformed request
            // never reaches client.authorize.
            if (client.authorize(raw.authorizationProtocolName, raw.authorizationProtocolData)) {
                ConnectionSetupRequestEnvelope connectionSetupRequestEnvelope = new ConnectionSetupRequestEnvelope(raw);
                sendRequest(connectionSetupRequestEnvelope);
            } else {
                RXError reason;

                // The denial reason depends on whether user authentication is enabled: a user
                // error when it is, a host error otherwise.
                if (client.isUserAuthEnabled())
                    reason = new UserNotAllowedError();
                else
                    reason = new HostNotAllowedError();

                RawConnectionSetupReply reply = RawConnectionSetupReply.failedForReason(reason, raw.clientIndex);

                sendReply(new ConnectionSetupReplyEnvelope(reply, -1));
            }
        }
    }
}
