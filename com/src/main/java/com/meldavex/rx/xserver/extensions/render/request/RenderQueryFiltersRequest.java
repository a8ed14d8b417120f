/*
 * Handles the RENDER QueryFilters request. It validates the drawable, then reads the extension's
 * filter list, which is the same whichever valid drawable is given, and builds parallel arrays of
 * names and alias ids in list order for the reply.
 */
package com.meldavex.rx.xserver.extensions.render.request;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawLISTofSTR;
import com.meldavex.rx.xserver.clientconnector.reply.render.RawRenderQueryFiltersReply;
import com.meldavex.rx.xserver.clientconnector.request.render.RawRenderQueryFiltersRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.render.filter.FilterNameAndID;
import com.meldavex.rx.xserver.extensions.render.filter.RenderFilterAlias;
import com.meldavex.rx.xserver.protocol.datatypes.DRAWABLE;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Lists the filter names of the drawable's screen. Each name has one alias entry: the id of the
 * filter an alias stands for, or 0xFFFF for a filter that is no alias.
 */
public class RenderQueryFiltersRequest extends RenderExtensionRequest<RawRenderQueryFiltersRequest> {
    /**
     * As a Java short this is -1; its 16 bits are 0xFFFF.
     */
    private static final short FILTER_ALIAS_NONE = (short) 0xFFFF;

    @NotNull private final DRAWABLE drawable;

    public RenderQueryFiltersRequest(final Client client, @NotNull final RawRenderQueryFiltersRequest rawRequest) {
        super(client, rawRequest);
        drawable = new DRAWABLE(this, rawRequest.drawable);
    }

    @Override
    public void runRequest() throws ErrorException {
        // Used only for validation; an invalid drawable raises the error before any list is built.
        drawable.validate();
        final List<FilterNameAndID> filters = client.getXserver().getExtensionManager().getRenderExtension().getFilters();
        final short[] aliases = new short[filters.size()];
        final String[] names = new String[filters.size()];
        for (int i = 0; i < names.length; i++) {
            final FilterNameAndID filter = filters.get(i);
            names[i] = filter.name;
            // An alias entry holds the id of its target filter, so entry i always describes
            // names[i].
            aliases[i] = filter.isAlias() ? ((RenderFilterAlias) filter).aliasOf.id : FILTER_ALIAS_NONE;
        }
        // Both counts equal the filter count, because the two arrays are filled in the same loop.
        sendReply(new RawRenderQueryFiltersReply(client.getClientIndex(), sequenceNumber, aliases.length, names.length,
                aliases, new RawLISTofSTR(names)));
    }
}
