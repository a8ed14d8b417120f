/*
 * Stands in for a client request whose opcode was not recognised. Running it always throws a
 * BadRequest error that names the offending opcode.
 */
package com.meldavex.rx.xserver.dix.request.pseudo;

import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawBadOpcodeRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.Enumerations;
import com.meldavex.rx.xserver.protocol.OpCode;

import org.jetbrains.annotations.NotNull;

public class BadOpcodeRequest extends ExtensionRequest<PseudoRequestsOpCode, RawBadOpcodeRequest> {

    public BadOpcodeRequest(final Client client, @NotNull final RawBadOpcodeRequest r) {
        // The major opcode is the raw bad opcode checked through verifyEnum, not the
        // pseudo-request opcode. This makes the error refer to the request the client actually
        // sent.
        super(client, Enumerations.verifyEnum(OpCode.class, r.badOpcode), r.getMinorOpcode(), r.getSequenceNumber(), r);
    }

    @Override
    public void runRequest() throws ErrorException {
        throw new ErrorException("Unknown request:" + opcode, ErrorCode.BadRequest);
    }

    @Override
    public int getMinorOpcodeOrdinal() {
        // The reported minor opcode is the raw bad detail rather than the pseudo request's own
        // minor opcode.
        return raw.badDetail;
    }
}
