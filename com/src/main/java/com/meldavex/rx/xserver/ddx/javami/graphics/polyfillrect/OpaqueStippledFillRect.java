package com.meldavex.rx.xserver.ddx.javami.graphics.polyfillrect;

import com.meldavex.rx.xserver.ddx.javami.pixelops.colorx.BaseColorxFuncFactory;
import com.meldavex.rx.xserver.ddx.javami.pixelops.colorx.ColorxFunc;
import com.meldavex.rx.xserver.ddx.javami.pixelops.colorx.ColorxPixelIterator;
import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.dix.gc.GCChangeAttributes;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Opaque stipple.
 *
 * Optimum implementations using only scanlines for the destination
 * and a tiled pattern for the source where the stipple pattern
 * dimensions are unrelated to the destination location and dimensions.
 */
public class OpaqueStippledFillRect extends BaseStippledFill {

    @Nullable
    protected ColorxFunc func;


    public OpaqueStippledFillRect() {
        func = null;
    }


    @Override
    public void validate(@NotNull GC gc, Set<GCChangeAttributes> changeAttributes) {
        // Runs first so the pixmap, pattern size and origin are set before the pixel function is
        // built.
        super.validate(gc, changeAttributes);

        // In this case there is no source concept; there is the declaration of what foreground and background
        // are to be set to in the pattern bits based on the stipple pattern bits.
        if (isNewOSFRObject() || BaseColorxFuncFactory.isAffected(changeAttributes)) {

            func = BaseColorxFuncFactory.factory(gc);
            pixelIterator = ColorxPixelIterator.factory(func);
        }
    }


    @Override
    public void init(ISurfaceBuffer surface) {
        // super.init sets dst, so it must run before setDstBuffer.
        super.init(surface);
        func.setDstBuffer(dst);
    }


    private boolean isNewOSFRObject() {
        return func == null;
    }
}
