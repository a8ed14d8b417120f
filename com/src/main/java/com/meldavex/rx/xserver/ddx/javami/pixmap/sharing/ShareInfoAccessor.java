/*
 * Gives sharing logic a pixmap's XID, size, depth and manager, and lets it read and replace the
 * pixel buffer.
 */
package com.meldavex.rx.xserver.ddx.javami.pixmap.sharing;

import com.meldavex.rx.xserver.dix.structures.XID;

import java.awt.image.DataBuffer;

import org.jetbrains.annotations.NotNull;

public interface ShareInfoAccessor {
    XID getXID();

    int getWidth();

    int getHeight();

    int getDepth();

    @NotNull
    DataBuffer getDataBuffer();

    void setDataBuffer(@NotNull DataBuffer buffer);

    SharedPixmapManager getManager();
}
