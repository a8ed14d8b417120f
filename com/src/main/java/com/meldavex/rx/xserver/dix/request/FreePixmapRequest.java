/*
 * Handles a client request to release a pixmap: the raw id is wrapped at construction, then
 * runRequest validates it and frees the matching resource through the server's resource table.
 */
package com.meldavex.rx.xserver.dix.request;

import com.meldavex.rx.xserver.clientconnector.request.RawFreePixmapRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.resource.ResourceUtil;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.datatypes.PIXMAP;

import org.jetbrains.annotations.NotNull;

public class FreePixmapRequest extends Request<RawFreePixmapRequest> {

    
    @NotNull  private final PIXMAP pid;  // CARD32

    public FreePixmapRequest(Client client, @NotNull RawFreePixmapRequest r) {
        super(client,r);
      pid = new PIXMAP(this, r.pid);
    }

    @Override
    public void runRequest() throws ErrorException {
        pid.validate();
        // Unlike the GC request, the id to free comes straight from the wrapper rather than from a
        // looked-up object.
        ResourceUtil.freeResource(client.getXserver(),pid.getPixmapID());
    }
}
