/*
 * Resource data type whose delete hook frees the whole colormap stored as the resource value.
 */
package com.meldavex.rx.xserver.dix.resource;

import com.meldavex.rx.xserver.dix.colormap.Colormap;
import com.meldavex.rx.xserver.dix.structures.XID;

import org.jetbrains.annotations.NotNull;

public class ColormapDataType extends ResourceDataType {
    public ColormapDataType() {
        super("RDT_COLORMAP");
    }

    @Override
    public void delete(@NotNull Resource resource, XID id) {
        // The value must be a Colormap, or this cast throws ClassCastException.
        Colormap colormap = (Colormap) resource.getValue();
        colormap.freeColormap();
    }
}
