/*
 * Resource data type whose delete hook casts the resource value to GC and calls its freeGC method.
 */
package com.meldavex.rx.xserver.dix.resource;

import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.dix.structures.XID;

import org.jetbrains.annotations.NotNull;

public class GCDataType extends ResourceDataType {
    public GCDataType() {
        super("RDT_GC");
    }

    @Override
    public void delete(@NotNull Resource resource, XID id) {
        // A value of any other kind makes this cast throw ClassCastException.
        GC gc = (GC) resource.getValue();
        gc.freeGC();
    }
}
