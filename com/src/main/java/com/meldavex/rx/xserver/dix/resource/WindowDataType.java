/*
 * Ties the window data type, named RDT_WINDOW, to window teardown: deleting such a resource casts
 * its stored value to Window and has it delete itself using the resource's ID.
 */
package com.meldavex.rx.xserver.dix.resource;

import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.structures.XID;

import org.jetbrains.annotations.NotNull;

/**
 * This is the ResourceDataType for windows.
 */
public class WindowDataType extends ResourceDataType {

    /**
     * Construct the WindowDataType
     *
     */
    public WindowDataType() {
        super("RDT_WINDOW");
    }

    @Override
    public void delete(@NotNull Resource resource, @NotNull XID id) {
        Window window = (Window)resource.getValue();
        window.deleteWindow(id);
    }
}
