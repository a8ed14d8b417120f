/*
 * Applies up to three resource changes carried in one raw request: adding visuals to a screen,
 * registering a GLX drawable under the client that owns it, and freeing a GLX resource by XID.
 * runRequest runs each step only when its part of the request is non-empty, always in that order.
 * An ErrorException from any step stops the steps after it.
 */
package com.meldavex.rx.xserver.dix.request.pseudo;

import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_DRAWABLE;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_Resource;
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawResourceIDRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Visual;
import com.meldavex.rx.xserver.dix.resource.IResourceType;
import com.meldavex.rx.xserver.dix.resource.Resource;
import com.meldavex.rx.xserver.dix.resource.ResourceUtil;
import com.meldavex.rx.xserver.dix.screen.IScreen;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.GLX.structures.ResourceProxy;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;

import org.jetbrains.annotations.NotNull;

public class ResourceIDRequest extends ExtensionRequest<PseudoRequestsOpCode, RawResourceIDRequest> {
	public ResourceIDRequest(Client client, @NotNull RawResourceIDRequest rawRequest) {
		super(client, rawRequest);
	}


	@Override
	public void runRequest() throws ErrorException {
		// An empty visual array skips the screen lookup, so the screen number is not checked in
		// that case.
		if (raw.visualsToAdd.length > 0) {
			addVisuals(raw.visualsToAdd, raw.visualsScreenNbr);
		}
		// Adding runs before deleting, so a request naming the same XID in both would register it
		// and then free it.
		if (raw.drawableToAdd.xid.xid != 0) {	//Checking for emptiness
			addGLXDrawable(raw.drawableToAdd);
		}
		if (raw.drawableToDelete.id != 0) {		//Checking for emptiness
			deleteGLXResource(raw.drawableToDelete);
		}
	}

	/** Adds the given GLX visuals to the screen */
	private void addVisuals(Visual[] visualsToAdd, int screenNbr) throws ErrorException {
		IScreen screen = client.getXserver().getScreenManager().getScreens().get(screenNbr);
		if (screen == null) {
			throw new ErrorException("Invalid screen number", ErrorCode.BadValue, screenNbr);
		}
		for (Visual visual : visualsToAdd) {
			// Each visual is allocated again from its depth, class and image type with the last
			// flag true. When assertions are enabled, the assert checks that the allocated visual
			// equals the one sent.
			Visual added = screen.allocateVisual(visual.getDepth(), visual.getVisualClass(), visual.getBufferedImageType(), true);
			assert visual.equals(added);
		}
	}

	/**
	 * Frees whatever resource is registered under the given XID, after first checking that a
	 * lookup with a null class finds one. A missing XID becomes a BadIDChoice error and nothing is
	 * freed.
	 */
	private void deleteGLXResource(RawGLX_DRAWABLE drawableToDelete) throws ErrorException {
		XID xid = new XID(drawableToDelete.id);
		Object resourceObject = ResourceUtil.lookupIDByClass(client.getXserver(), xid, null);
		if (resourceObject == null) {
			throw new ErrorException("No GLX Resource is registered with this XID", ErrorCode.BadIDChoice, drawableToDelete.id);
		}
		ResourceUtil.freeResource(client.getXserver(), xid);
	}

	/** Registers a GLX drawable resource with its owning client */
	private void addGLXDrawable(RawGLX_Resource drawableToAdd) throws ErrorException {
		// The drawable belongs to the client found by index, not necessarily the requesting
		// client, and a missing index is a BadValue error.
		Client resourceClient = client.getXserver().getClientManager().getClient(drawableToAdd.clientIndex);
		if (resourceClient == null) {
			throw new ErrorException("Invalid resource client", ErrorCode.BadValue, drawableToAdd.clientIndex);
		}
		// The resource type is looked up by name; an unknown name gives BadName with no value
		// attached.
		IResourceType type = client.getXserver().getGlobals().getResourceTypeManager().getResourceType(drawableToAdd.resourceTypeName);
		if (type == null) {
			throw new ErrorException("Invalid resource type", ErrorCode.BadName);
		}
		XID xid = new XID(drawableToAdd.xid.xid);
		// The stored value is a ResourceProxy built from the same XID and null.
		resourceClient.getResourceManager().addResource(new Resource(resourceClient, xid, type, new ResourceProxy(xid, null)));
	}
}
