package com.meldavex.rx.xserver.dix.resource;

import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.colormap.Colormap;
import com.meldavex.rx.xserver.dix.structures.XID;

import org.jetbrains.annotations.NotNull;

/**
 * Data type for a client's colormap entries. Deleting the resource frees all colors
 * the owning client holds in the colormap.
 */
public class CmapEntryDataType extends ResourceDataType {

    /**
     * Deleting this resource frees only the calling client's colors; the colormap itself stays.
     */
    public CmapEntryDataType() {
        super("RDT_CMAPENTRY");
    }

    @Override
    public void delete(@NotNull Resource resource, @NotNull XID id) {
        Colormap colormap = (Colormap) resource.getValue();
        // The client comes from the id's client bits, not from resource.getClient().
        int clientIndex = id.getClientIndex();
        Client client = colormap.getServer().getClientManager().getClient(clientIndex);
        colormap.freeAllColors(client);
    }
}
