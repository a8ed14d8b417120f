/*
 * Handles the RENDER FreePicture request: the picture id is validated first, so an unknown id
 * raises the error and frees nothing, and then the id is freed through the server's resource
 * table.
 */
package com.meldavex.rx.xserver.extensions.render.request;

import com.meldavex.rx.xserver.clientconnector.request.render.RawRenderFreePictureRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.resource.ResourceUtil;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.render.datatypes.PICTURE;

import org.jetbrains.annotations.NotNull;

/**
 * Frees a picture resource; an unknown id is a Picture error.
 */
public class RenderFreePictureRequest extends RenderExtensionRequest<RawRenderFreePictureRequest> {
    @NotNull private final PICTURE pid;

    public RenderFreePictureRequest(final Client client, @NotNull final RawRenderFreePictureRequest rawRequest) {
        super(client, rawRequest);
        pid = new PICTURE(this, rawRequest.pid);
    }

    @Override
    public void runRequest() throws ErrorException {
        // The validated picture is not kept; the free below goes by the id alone.
        pid.validate();
        ResourceUtil.freeResource(client.getXserver(), pid.getXID());
    }
}
