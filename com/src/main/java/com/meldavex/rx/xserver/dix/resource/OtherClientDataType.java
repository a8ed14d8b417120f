package com.meldavex.rx.xserver.dix.resource;

import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.structures.XID;

import org.jetbrains.annotations.NotNull;

/**
 * Data type for a window's other-client resource. Deleting it tells the window
 * that the other client is gone.
 */
public class OtherClientDataType extends ResourceDataType {
    public OtherClientDataType() {
        super("RDT_OTHERCLIENT");
    }

    /**
     * The window gets the resource itself, so it can tell which other-client entry is gone.
     */
    @Override
    public void delete(@NotNull Resource resource, XID id) {
        Window window = (Window) resource.getValue();
        window.otherClientGone(resource);
    }
}
