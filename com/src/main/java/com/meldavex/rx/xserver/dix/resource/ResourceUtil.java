package com.meldavex.rx.xserver.dix.resource;

import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.XServer;
import com.meldavex.rx.xserver.dix.structures.XID;

import org.jetbrains.annotations.Nullable;

/**
 * Utility functions for the Resource implementation.
 */
public class ResourceUtil {
    private ResourceUtil() {
    }

    /**
     * Library equivalent to C FreeResource()
     *
     * Frees the resource through its owning client without invoking the data type's delete.
     *
     * @param server The XServer instance holding the resource.
     * @param id     The ID of the resource to free.
     */
    public static void freeResource(XServer server, XID id) {

        // The owning client comes from the index encoded in the ID. If no client has that index,
        // nothing is freed and no error is raised.
        final int cid = id.getClientIndex();
        Client client = server.getClientManager().getClient(cid);
        if (client != null) {
            client.freeResourceSkipDelete(id, null);
        }
    }

    @Nullable
    public static Object lookupIDByClass(XServer server, XID id, @Nullable ResourceClass resourceClass) {
        // A missing client gives null, the same result as an unknown ID.
        Client client = server.getClientManager().getClient(id.getClientIndex());
        return client == null ? null : client.getResourceManager().lookupIDByClass(id, resourceClass);
    }

    @Nullable
    public static Object lookupIDByType(XServer server, XID id, IResourceType resourceType) {
        Client client = server.getClientManager().getClient(id.getClientIndex());
        return client == null ? null : client.getResourceManager().lookupIDByType(id, resourceType);
    }
}
