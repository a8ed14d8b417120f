package com.meldavex.rx.xserver.ddx.java2d;

import com.meldavex.rx.xserver.ddx.javami.DDXFactory;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Visual;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.structures.WindowID;
import com.meldavex.rx.xserver.dix.window.WindowClass;

import org.jetbrains.annotations.NotNull;

/**
 * Version of DDX that draws windows through Java2D surfaces.
 */
public class DDXFactoryJ2D extends DDXFactory {
    /**
     * Default constructor.
     */
    public DDXFactoryJ2D() {
    }

    /**
     * Create a new window.
     *
     * @param requestClient  what client created the window
     * @param windowID       the XID of the window
     * @param parent         the parent (cannot be null)
     * @param x              the x position, in pixels absolutely within the parent - may be negative
     * @param y              the y position, in pixels absolutely within the parent - may be negative
     * @param width          the width, in pixels
     * @param height         the height, in pixels
     * @param borderWidth    the width of the border, in pixels
     * @param windowClass    the window class
     * @param depth          the depth in bits
     * @param visual         describes the visual
     * @return new Window; cannot be null
     */
    @NotNull
    @Override
    public Window createWindow(Client requestClient, @NotNull WindowID windowID, @NotNull Window parent, short x, short y, int width, int height, int borderWidth, @NotNull WindowClass windowClass, int depth, @NotNull Visual visual) {
        // The base factory builds the DIX window first, because WindowSurfaceJ2D is constructed
        // from that finished window.
        Window result = super.createWindow(requestClient, windowID, parent, x, y, width, height, borderWidth, windowClass, depth, visual);
        WindowSurfaceJ2D drawable = new WindowSurfaceJ2D(result);
        // The drawable is attached before returning, so a caller never receives a Java2D window
        // without its surface. This is the only step that differs from the base factory.
        result.setDDXDrawable(drawable);
        return result;
    }
}
