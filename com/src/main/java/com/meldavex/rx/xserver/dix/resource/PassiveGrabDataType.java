/*
 * Resource data type for passive grabs; delete hands the grab to the manager returned by its
 * getManager, which does the removal.
 */
package com.meldavex.rx.xserver.dix.resource;

import com.meldavex.rx.xserver.dix.grab.passive.IPassiveGrab;
import com.meldavex.rx.xserver.dix.structures.XID;

import org.jetbrains.annotations.NotNull;

public class PassiveGrabDataType extends ResourceDataType {
    public PassiveGrabDataType() {
        super("RDT_PASSIVEGRAB");
    }

    @Override
    public void delete(@NotNull Resource resource, XID id) {
        // The value must implement IPassiveGrab, or this cast throws ClassCastException.
        IPassiveGrab grab = (IPassiveGrab) resource.getValue();
        grab.getManager().deleteGrab(grab);
    }
}
