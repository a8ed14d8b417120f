/*
 * Delete hook for subwindow-redirect resources. It recovers the stored WindowRedirectReference and
 * passes it, with its window and update type, to the composite extension's unredirectSubwindows.
 */
package com.meldavex.rx.xserver.extensions.composite.structures;

import com.meldavex.rx.xserver.dix.resource.Resource;
import com.meldavex.rx.xserver.dix.resource.ResourceDataType;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.extensions.composite.CompositeExtension;

public class SubwindowsRedirectDataType extends ResourceDataType {
    public SubwindowsRedirectDataType() {
        super("RDT_COMPOSITE_SUBWINDOWS_REDIRECT");
    }

    @Override
    public void delete(Resource pResource, XID pXID) {
        // The cast relies on the resource value being a WindowRedirectReference, as
        // WindowRedirectReference.addResource stores it.
        WindowRedirectReference reference = (WindowRedirectReference)pResource.getValue();
        CompositeExtension compositeExtension = reference.client.getXserver().getExtensionManager().getCompositeExtension();

        compositeExtension.unredirectSubwindows(reference, reference.window, reference.updateType);
    }
}
