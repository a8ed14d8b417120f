package com.meldavex.rx.xserver.ddx.javami.pixmap.sharing;

import java.awt.image.DataBuffer;

public class SharedImageData {
    /** the buffer itself */
    public final DataBuffer dataBuffer;
    /** reference counter, incremented for each pixmap that uses this buffer */
    public int refCount;

    public SharedImageData(DataBuffer buffer) {
        dataBuffer = buffer;
        // Starts at one for the pixmap whose buffer first entered the pool.
        refCount = 1;
    }
}
