/*
 * Delete hook for overlay-window resources. It recovers the stored reference, reaches the
 * composite extension through the owning client's server, and hands the reference to
 * releaseOverlayWindow.
 */
package com.meldavex.rx.xserver.extensions.composite.structures;

import com.meldavex.rx.xserver.dix.resource.Resource;
import com.meldavex.rx.xserver.dix.resource.ResourceDataType;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.extensions.composite.CompositeExtension;

public class OverlayWindowDataType extends ResourceDataType {
    public OverlayWindowDataType() {
        super("RDT_COMPOSITE_OVERLAY_WINDOW");
    }

    @Override
    public void delete(Resource pResource, XID pXID) {
        // The cast relies on the resource value being an OverlayWindowReference, as
        // OverlayWindowReference.addResource stores it.
        OverlayWindowReference reference = (OverlayWindowReference)pResource.getValue();
        CompositeExtension compositeExtension = reference.client.getXserver().getExtensionManager().getCompositeExtension();

        compositeExtension.releaseOverlayWindow(reference);
    }
}
