/*
 * Resource data type for shared-memory segments: delete removes the segment descriptor from the
 * MIT-SHM extension, if that extension is registered, and then stops the owning client from
 * attaching further segments.
 */
package com.meldavex.rx.xserver.dix.resource;

import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.extensions.ExtensionDefinition;
import com.meldavex.rx.xserver.extensions.MIT_SHM.MIT_SHMExtension;
import com.meldavex.rx.xserver.extensions.MIT_SHM.structures.ShmDesc;

import org.jetbrains.annotations.NotNull;

public class MIT_SHMDataType extends ResourceDataType {

    public MIT_SHMDataType() {
        super("RDT_MIT_SHMSeg");
    }

    @Override
    public void delete(@NotNull Resource resource, XID id) {
        Client client = resource.getClient();
        // The lookup can return null; removal is then skipped, but the client flag below is still
        // cleared.
        MIT_SHMExtension ext = ((MIT_SHMExtension) resource.getClient().getXserver().getExtensionManager().findExtension(ExtensionDefinition.MITSharedMemory.name));
        if (ext != null) ext.remove((ShmDesc) resource.getValue());
        client.setShmAttachAllowed(false);
    }
}
