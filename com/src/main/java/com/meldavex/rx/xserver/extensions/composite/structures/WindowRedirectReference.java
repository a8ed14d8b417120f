/*
 * Records a client's redirect of either one window or that window's subwindows, with its update
 * type, under a resource ID. addResource chooses the resource type from isSubwindows. Which delete
 * hook runs when the resource is freed therefore depends on that flag. destroyResource frees the
 * resource by ID.
 */
package com.meldavex.rx.xserver.extensions.composite.structures;

import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.resource.IResourceObject;
import com.meldavex.rx.xserver.dix.resource.IResourceType;
import com.meldavex.rx.xserver.dix.resource.Resource;
import com.meldavex.rx.xserver.dix.resource.ResourceTypeManager;
import com.meldavex.rx.xserver.dix.structures.IHasXID;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.extensions.composite.request.CompositeUpdateType;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

public class WindowRedirectReference implements IResourceObject, IHasXID, Serializable {
    @NotNull
    private final XID resourceID;

    @NotNull
    public final Client client;

    /**
     * True selects the subwindows redirect type in addResource, and false selects the window
     * redirect type.
     */
    public final boolean isSubwindows;

    @NotNull
    public final Window window;

    @NotNull
    public final CompositeUpdateType updateType;

    public WindowRedirectReference(@NotNull XID pResourceID, @NotNull Client pClient, boolean pIsSubwindows, @NotNull Window pWindow, @NotNull CompositeUpdateType pUpdateType) {
        resourceID = pResourceID;
        client = pClient;
        isSubwindows = pIsSubwindows;
        window = pWindow;
        updateType = pUpdateType;
    }

    @Override
    public XID getXID() {
        return resourceID;
    }

    public void addResource() {
        ResourceTypeManager manager = client.getXserver().getGlobals().getResourceTypeManager();
        // The choice of type here is the only place where isSubwindows changes behaviour within
        // this class.
        IResourceType resourceType = isSubwindows ? manager.rtSubwindowsRedirect : manager.rtWindowRedirect;

        // The reference itself is stored as the resource value, and the delete hooks cast it back.
        Resource resource = new Resource(client, resourceID, resourceType, this);
        client.addResource(resource);
    }

    public void destroyResource() {
        client.freeResource(resourceID);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        WindowRedirectReference that = (WindowRedirectReference) o;

        // The client is compared by index and the window by its XID, not by object identity. For
        // example, two references for the same client index and window XID with equal flags,
        // update type and resource ID are equal.
        return
                (client.getClientIndex() == that.client.getClientIndex()) &&
                isSubwindows == that.isSubwindows &&
                updateType == that.updateType &&
                resourceID.equals(that.resourceID) &&
                window.getXID().equals(that.window.getXID());
    }

    @Override
    public int hashCode() {
        // hashCode mixes the same five fields that equals compares, using the window's XID and the
        // client index, which keeps the two consistent.
        int result = resourceID.hashCode();
        result = 31 * result + client.getClientIndex();
        result = 31 * result + (isSubwindows ? 1 : 0);
        result = 31 * result + window.getXID().hashCode();
        result = 31 * result + updateType.hashCode();
        return result;
    }
}
