/*
 * Turns a pseudo-request that carries a failed request's details into an X error sent back to the
 * client. runRequest picks one of two error envelope forms depending on whether the error code has
 * a meaningful bad value. It copies the sequence number and opcodes from the raw request and sends
 * the result through the session client; a failed connection setup produces no reply.
 */
package com.meldavex.rx.xserver.dix.request.pseudo;

import com.meldavex.rx.session.SessionClient;
import com.meldavex.rx.xprotocol.envelope.XErrorEnvelope;
import com.meldavex.rx.xprotocol.envelope.error.ErrorNoBadIDEnvelope;
import com.meldavex.rx.xprotocol.envelope.error.ErrorWithBadIDEnvelope;
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawInvalidRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.ExtensionSessionRequest;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

import org.jetbrains.annotations.NotNull;

public class InvalidRequest extends ExtensionSessionRequest<PseudoRequestsOpCode, RawInvalidRequest> {

    public InvalidRequest(SessionClient client, @NotNull final RawInvalidRequest rawRequest) {
        super(client, rawRequest);
    }

    @Override
    public void runRequest() throws ErrorException {
        // No error reply is sent for an invalid connection setup.
        if (this.raw.requestOpCodeNum == OpCode.CONNECTION_SETUP.ordinal()){
            return;
        }

        // Maps the raw error number to its ErrorCode; the assert below runs only with assertions
        // enabled, so otherwise an unmapped number would fail at the isBadValueIllegal call.
        ErrorCode errorCode = ErrorCode.getErrorCode(this.raw.errorCodeNum);

        assert(errorCode != null);

        final XErrorEnvelope envelope;
        // Codes with no meaningful bad value use the envelope that omits errorValue. Both forms
        // compute the minor opcode the same way: opcodes below 127 report 0, and others report the
        // low byte of requestDetail, so opcode 130 with detail 0x1FF reports 255.
        if (errorCode.isBadValueIllegal()) {
            envelope = ErrorNoBadIDEnvelope.create(
                    -1,
                    client.getClientIndex(),
                    this.raw.errorCodeNum,
                    this.raw.sequenceNumber,
                    this.raw.requestOpCodeNum < 127 ? 0 : this.raw.requestDetail & 0xFF,
                    this.raw.requestOpCodeNum
            );
        } else {
            envelope = ErrorWithBadIDEnvelope.create(
                    -1,
                    client.getClientIndex(),
                    this.raw.errorCodeNum,
                    this.raw.sequenceNumber,
                    this.raw.errorValue,
                    this.raw.requestOpCodeNum < 127 ? 0 : this.raw.requestDetail & 0xFF ,
                    this.raw.requestOpCodeNum
            );
        }
        this.client.sendResponse(envelope);
    }
}
