/*
 * Adds a reduced function and a color pixel iterator to the stippled fill base. validate runs the
 * base validation first, then rebuilds both when the object is new or the GC change touches the
 * function. init lets the base set up before pointing func at the inherited dst buffer, so
 * validate must precede init.
 */
package com.meldavex.rx.xserver.ddx.javami.graphics.polyfillrect;

import com.meldavex.rx.xserver.ddx.javami.pixelops.colorx.ColorxPixelIterator;
import com.meldavex.rx.xserver.ddx.javami.pixelops.reduced.ReducedFunc;
import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.dix.gc.GCChangeAttributes;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Processes <tt>PolyFillRect</tt> on the devices using stipple filling.
 */
public class StippledFillRect extends BaseStippledFill {

    /**
     * Null until the first validate, which is how isNewSFRObject detects a fresh object.
     */
    @Nullable
    protected ReducedFunc func = null;

    /**
     * {@inheritDoc}
     */
    @Override
    public void validate(@NotNull GC gc, Set<GCChangeAttributes> stateChanges) {
        super.validate(gc, stateChanges);
        if (isNewSFRObject() || ReducedFunc.isAffected(stateChanges)) {
            func = ReducedFunc.factory(gc);
            pixelIterator = ColorxPixelIterator.factory(func);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void init(ISurfaceBuffer surface) {
        super.init(surface);
        // func is null here unless validate ran first.
        func.setDstBuffer(dst);
    }

    private boolean isNewSFRObject() {
        return (func == null);
    }
}
