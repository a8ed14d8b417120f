/*
 * Callback for RectangleGCOp: init once with the surface buffer, execute per clipped surface box,
 * then cleanup.
 */
package com.meldavex.rx.xserver.ddx.javami.ops;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.structures.box.Box;

public interface IRectangleGCOp {

    void init(ISurfaceBuffer buffer);

    void execute(Box box);

    void cleanup();
}
