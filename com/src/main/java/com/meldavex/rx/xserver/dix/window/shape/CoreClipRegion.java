package com.meldavex.rx.xserver.dix.window.shape;

import com.meldavex.rx.xserver.dix.structures.box.BoxWriter;

import org.jetbrains.annotations.NotNull;

/**
 * Core clip region used with the core X protocol which
 * only supports rectangular regions.
 */
public class CoreClipRegion extends CoreRegion {


    /**
     * Sizes the given box based on the window bounds.
     *
     * @param pBox    Box to update.
     * @param pWindow Window whose bounds define the box.
     */
    /* package */static void updateBox(@NotNull BoxWriter pBox, @NotNull IShapeableRegionAccessor pWindow) {
        // Null arguments raise IllegalArgumentException naming the parameter, rather than failing
        // later on a dereference.
        if (pBox == null) {
            reportNull(0);
        }

        if (pWindow == null) {
            reportNull(1);
        }

        // Interior only, border excluded. For example, x=10 and width=100 give X1=10 and X2=110,
        // whatever the border width.
        pBox.setX1(pWindow.getX());
        pBox.setY1(pWindow.getY());
        pBox.setX2(pWindow.getX() + pWindow.getWidth());
        pBox.setY2(pWindow.getY() + pWindow.getHeight());
    }

    /**
     * @param window Window that owns this object.
     */
    public CoreClipRegion(IShapeableRegionAccessor window) {
        super(window);
    }

    @Override
    protected void privateUpdateDefault() {
        // Fills the inherited defaultBox, which updateDefault then copies into the region.
        updateBox(defaultBox, window);
    }

    private static void reportNull(int i) {
        Object[] args = new Object[3];
        switch (i) {
            case 1:
                args[0] = "pWindow";
                break;
            default:
                args[0] = "pBox";
                break;
        }
        args[1] = "com/meldavex/rx/xserver/dix/window/shape/CoreClipRegion";
        args[2] = "updateBox";
        String message = String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", args);
        throw new IllegalArgumentException(message);
    }
}
