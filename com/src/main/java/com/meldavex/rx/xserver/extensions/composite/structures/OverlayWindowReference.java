/*
 * Records that a client holds an overlay window on one screen under a given resource ID.
 * addResource registers the reference with the client under the overlay-window resource type, and
 * destroyResource frees it again by the same ID. Equality and hashing both use the resource ID,
 * the client index and the screen index.
 */
package com.meldavex.rx.xserver.extensions.composite.structures;

import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.resource.IResourceObject;
import com.meldavex.rx.xserver.dix.resource.Resource;
import com.meldavex.rx.xserver.dix.resource.ResourceTypeManager;
import com.meldavex.rx.xserver.dix.structures.IHasXID;
import com.meldavex.rx.xserver.dix.structures.XID;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

public class OverlayWindowReference implements IResourceObject, IHasXID, Serializable {
    @NotNull
    private final XID resourceID;

    @NotNull
    public final Client client;

    public final int screenIndex;

    public OverlayWindowReference(@NotNull XID pResourceID, @NotNull Client pClient, int pScreenIndex) {
        resourceID = pResourceID;
        client = pClient;
        screenIndex = pScreenIndex;
    }

    @Override
    public XID getXID() {
        return resourceID;
    }

    public void addResource() {
        ResourceTypeManager manager = client.getXserver().getGlobals().getResourceTypeManager();
        // The reference itself is the resource value, which the type's delete hook later casts
        // back.
        Resource resource = new Resource(client, resourceID, manager.rtOverlayWindow, this);
        client.addResource(resource);
    }

    public void destroyResource() {
        client.freeResource(resourceID);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        OverlayWindowReference that = (OverlayWindowReference) o;

        // Clients are compared by their index rather than by identity, so two Client objects with
        // the same index count as equal.
        return
                screenIndex == that.screenIndex &&
                (client.getClientIndex() == that.client.getClientIndex()) &&
                resourceID.equals(that.resourceID);
    }

    @Override
    public int hashCode() {
        // hashCode uses exactly the fields that equals compares, so equal references always hash
        // alike.
        int result = resourceID.hashCode();
        result = 31 * result + client.getClientIndex();
        result = 31 * result + screenIndex;
        return result;
    }
}
