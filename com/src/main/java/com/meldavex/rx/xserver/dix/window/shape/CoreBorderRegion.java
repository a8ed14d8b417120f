package com.meldavex.rx.xserver.dix.window.shape;

import com.meldavex.rx.xserver.dix.structures.box.BoxWriter;

import org.jetbrains.annotations.NotNull;

/**
 * Core border region used with the core X protocol which
 * only supports rectangular regions.
 */
public class CoreBorderRegion extends CoreRegion {


    /**
     * Sizes the given box based on the window bounds and the border width of the given window.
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

        // The box extends outward by the border width on every side. For example, x=10, width=100
        // and border 2 give X1=8 and X2=112.
        pBox.setX1(pWindow.getX() - pWindow.getBorderWidth());
        pBox.setY1(pWindow.getY() - pWindow.getBorderWidth());
        pBox.setX2(pWindow.getX() + pWindow.getWidth() + pWindow.getBorderWidth());

        pBox.setY2(pWindow.getY() + pWindow.getHeight() + pWindow.getBorderWidth());
    }

    /**
     * @param window Window that owns this object.
     */
    public CoreBorderRegion(IShapeableRegionAccessor window) {
        super(window);
    }

    @Override
    protected void privateUpdateDefault() {
        // Writes into the inherited defaultBox. updateDefault then resets the region from it.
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
        args[1] = "com/meldavex/rx/xserver/dix/window/shape/CoreBorderRegion";
        args[2] = "updateBox";
        String message = String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", args);
        throw new IllegalArgumentException(message);
    }
}
