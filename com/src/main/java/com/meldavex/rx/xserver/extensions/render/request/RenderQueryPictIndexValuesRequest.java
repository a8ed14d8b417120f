/*
 * Answers the Render QueryPictIndexValues request. The constructor wraps the format id from the
 * raw request. runRequest validates that id, rejects any format that is not indexed with BadMatch,
 * and otherwise replies with that format's colormap pixels and their colors.
 */
package com.meldavex.rx.xserver.extensions.render.request;

import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawINDEXVALUE;
import com.meldavex.rx.xserver.clientconnector.reply.render.RawRenderQueryPictIndexValuesReply;
import com.meldavex.rx.xserver.clientconnector.request.render.RawRenderQueryPictIndexValuesRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.render.datatypes.PICTFORMAT;
import com.meldavex.rx.xserver.extensions.render.structures.pictureformatinfo.IPictFormInfo;
import com.meldavex.rx.xserver.extensions.render.structures.pictureformatinfo.PictFormInfoIndexed;

import org.jetbrains.annotations.NotNull;

/**
 * Lists the pixels of an indexed format's colormap with their colors; a format that is not
 * indexed is a Match error.
 */
public class RenderQueryPictIndexValuesRequest extends RenderExtensionRequest<RawRenderQueryPictIndexValuesRequest> {
    @NotNull private final PICTFORMAT format;

    public RenderQueryPictIndexValuesRequest(final Client client, @NotNull final RawRenderQueryPictIndexValuesRequest rawRequest) {
        super(client, rawRequest);
        format = new PICTFORMAT(this, rawRequest.format);
    }

    @Override
    public void runRequest() throws ErrorException {
        // If validate throws, the ErrorException leaves runRequest and no reply is sent.
        final IPictFormInfo vFormat = format.validate();
        // Any kind of format info other than PictFormInfoIndexed fails here, whatever its depth.
        if (!(vFormat instanceof PictFormInfoIndexed)) {
            throw new ErrorException("Picture format is not indexed", ErrorCode.BadMatch);
        }
        final RawINDEXVALUE[] values = ((PictFormInfoIndexed) vFormat).getColormapPixels();
        // The reply carries the entry count as well as the entries, so an empty colormap gives a
        // count of 0 and no values.
        sendReply(new RawRenderQueryPictIndexValuesReply(client.getClientIndex(), sequenceNumber, values.length, values));
    }
}
