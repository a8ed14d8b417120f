/*
 * Frees a cursor resource: runRequest validates the cursor id, which throws ErrorException for an
 * unknown cursor, then removes it through the server-wide resource utility.
 */
package com.meldavex.rx.xserver.dix.request;

import com.meldavex.rx.xserver.clientconnector.request.RawFreeCursorRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.resource.ResourceUtil;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.datatypes.CURSOR;

import org.jetbrains.annotations.NotNull;

public class FreeCursorRequest extends Request<RawFreeCursorRequest> {

    @NotNull
    private final CURSOR cursor;

    public FreeCursorRequest(Client client, @NotNull final RawFreeCursorRequest r) {
        super(client, r);
        cursor = new CURSOR(this, r.cursor);
    }

    @Override
    public void runRequest() throws ErrorException {
        // The returned value is unused; the call serves only to fail before anything is freed.
        cursor.validate();
        ResourceUtil.freeResource(client.getXserver(), cursor.getCursorID());
    }

}
