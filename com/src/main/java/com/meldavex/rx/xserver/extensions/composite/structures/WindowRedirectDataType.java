/*
 * Delete hook for single-window redirect resources. Instead of calling the extension directly, it
 * wraps the stored reference and the composite extension in an UnredirectWindowConfigurator and
 * runs that through WindowConfiguratorRunner.
 */
package com.meldavex.rx.xserver.extensions.composite.structures;

import com.meldavex.rx.xserver.dix.resource.Resource;
import com.meldavex.rx.xserver.dix.resource.ResourceDataType;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.dix.windowconfig.WindowConfiguratorRunner;
import com.meldavex.rx.xserver.extensions.composite.CompositeExtension;
import com.meldavex.rx.xserver.extensions.composite.UnredirectWindowConfigurator;

public class WindowRedirectDataType extends ResourceDataType {
    public WindowRedirectDataType() {
        super("RDT_COMPOSITE_WINDOW_REDIRECT");
    }


    @Override
    public void delete(Resource pResource, XID pXID) {
        WindowRedirectReference reference = (WindowRedirectReference)pResource.getValue();
        CompositeExtension extension = reference.client.getXserver().getExtensionManager().getCompositeExtension();

        // The extension is looked up through the reference's own client, so the hook needs no
        // state of its own.
        WindowConfiguratorRunner.run(new UnredirectWindowConfigurator(reference, extension));
    }
}
