/*
 * Sets a picture's filter by name after checking the negotiated version against 0.6. The picture
 * is resolved and the name is looked up among the Render extension's filters. That filter then
 * checks the filter data, and only then are the filter and its data stored on the picture.
 */
package com.meldavex.rx.xserver.extensions.render.request;

import com.meldavex.rx.xserver.clientconnector.request.render.RawRenderSetPictureFilterRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.render.datatypes.PICTURE;
import com.meldavex.rx.xserver.extensions.render.filter.RenderFilterBase;
import com.meldavex.rx.xserver.extensions.render.structures.picture.IPicture;

import org.jetbrains.annotations.NotNull;

public class RenderSetPictureFilterRequest extends RenderExtensionRequest<RawRenderSetPictureFilterRequest> {
    @NotNull
    private final PICTURE picture;

    public RenderSetPictureFilterRequest(Client client, @NotNull final RawRenderSetPictureFilterRequest rawRequest) {
        super(client, rawRequest);
        picture = new PICTURE(this, raw.picture);
    }

    @Override
    public void runRequest() throws ErrorException {
        validateNegotiatedVersion(0, 6);

        IPicture vPicture = picture.validate();

        // An unknown name yields BadName. The data is validated before changeFilter, so a failing
        // check leaves the picture's filter as it was.
        RenderFilterBase vFilter = client.getXserver().getExtensionManager().getRenderExtension().findFilter(raw.getFilterName());
        if (vFilter == null) throw new ErrorException("No such filter: "+raw.getFilterName(), ErrorCode.BadName);
        vFilter.validateParams(raw.filterData);
        vPicture.changeFilter(vFilter, raw.filterData);
    }
}
