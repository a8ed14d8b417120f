/*
 * Resource data type for pixmaps; delete passes the pixmap to the screen it reports, and that
 * screen destroys it.
 */
package com.meldavex.rx.xserver.dix.resource;

import com.meldavex.rx.xserver.dix.Pixmap;
import com.meldavex.rx.xserver.dix.structures.XID;

import org.jetbrains.annotations.NotNull;

public class PixmapDataType extends ResourceDataType {
    public PixmapDataType() {
        super("RDT_PIXMAP");
    }

    @Override
    public void delete(@NotNull Resource resource, XID id) {
        Pixmap pixmap = (Pixmap) resource.getValue();
        pixmap.getScreen().destroyPixmap(pixmap);
    }
}
