/*
 * Replays an atom creation on the server's atom factory. It then checks that the server assigns
 * the same atom number the session already assigned.
 */
package com.meldavex.rx.xserver.dix.request.pseudo;

import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawCreateAtomRequest;
import com.meldavex.rx.xserver.dix.Atom;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;

public class CreateAtomRequest extends ExtensionRequest<PseudoRequestsOpCode, RawCreateAtomRequest> {

    public CreateAtomRequest(Client client, RawCreateAtomRequest r) {
        super(client, r);
    }

    @Override
    public void runRequest() throws ErrorException {
        final Atom allocatedAtom = client.getXserver().getGlobals().getAtomFactory().createAtom(raw.name);
        // For example, if the session gave the name atom 68 but the factory returns 69, an
        // IllegalStateException is thrown, because the two atom tables would otherwise disagree.
        if (allocatedAtom.getKey() != raw.key.value) {
            throw new IllegalStateException(String.format("The session allocated '%s' as atom %d but the server allocated atom %d", raw.name, raw.key.value, allocatedAtom.getKey()));
        }
    }
}
