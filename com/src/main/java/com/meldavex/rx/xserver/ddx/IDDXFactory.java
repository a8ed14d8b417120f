package com.meldavex.rx.xserver.ddx;

import com.meldavex.rx.xserver.ddx.javami.presentation.IXWindowPresentation;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Pixmap;
import com.meldavex.rx.xserver.dix.Visual;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.XServer;
import com.meldavex.rx.xserver.dix.gc.IGCFuncs;
import com.meldavex.rx.xserver.dix.gc.ops.IGCOps;
import com.meldavex.rx.xserver.dix.gc.ops.IGCOpsPolyFillRectangle;
import com.meldavex.rx.xserver.dix.gc.ops.IGCOpsPolyLine;
import com.meldavex.rx.xserver.dix.screen.ColormapManager;
import com.meldavex.rx.xserver.dix.screen.IScreen;
import com.meldavex.rx.xserver.dix.screen.Screen;
import com.meldavex.rx.xserver.dix.screen.ScreenDef;
import com.meldavex.rx.xserver.dix.structures.PixmapID;
import com.meldavex.rx.xserver.dix.structures.WindowID;
import com.meldavex.rx.xserver.dix.window.WindowClass;
import com.meldavex.rx.xserver.extensions.render.picture.IPictureFuncs;
import com.meldavex.rx.xserver.extensions.render.picture.IPictureOpsCompose;
import com.meldavex.rx.xserver.extensions.render.picture.IPictureOpsFill;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

/**
 * Interface for the DDX factory
 */
public interface IDDXFactory extends Serializable {
    // For dixServer
    /**
     * Create the screen.
     * @param bootScreen description of screen
     * @param xServer  the dix.
     * @return Screen interface
     */
    @NotNull
    IScreen createScreen(ScreenDef bootScreen, XServer xServer);

    /**
     * Create the class to manage the colormaps for the screen.
     * @param extScreen DDX screen
     * @return colormapmanager
     */
    @NotNull
    ColormapManager createColormapManager(IScreen extScreen);

    // For dixScreen
    /**
     * Create the root of the window tree for this screen.
     * @param screen this.
     * @param client the specific client creating it. It may differ from the one listed as the owner
     * @return the root window; cannot be null
     */
    Window createWindow(Screen screen, Client client);

    // For dixInputHandler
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
    Window createWindow(Client requestClient,
                        @NotNull WindowID windowID,
                        @NotNull Window parent,
                        short x,
                        short y,
                        int width,
                        int height,
                        int borderWidth,
                        @NotNull WindowClass windowClass,
                        int depth,
                        @NotNull Visual visual);

    /**
     * Create a new pixmap.
     * @param width width in pixels
     * @param height height in pixels
     * @param depth depth in bits
     * @param xid XID for the pixmap
     * @param owner client that owns it
     * @param xext external DDX interface
     * @return new pixmap; cannot be null
     */
    @NotNull
    Pixmap createPixmap(int width, int height, int depth, @NotNull PixmapID xid, Client owner, @NotNull IScreen xext);

    // For dixWindow
    /**
     * Create the window-specific presentation layer.
     * @param dixWindow  the DIX layer
     * @return new JavaMI presentation layer; can be null if no presentation is allowed
     */
    IXWindowPresentation createTopLevelWindow(Window dixWindow);

    /**
     * Create the window-specific presentation layer for a nested window.
     * @param dixWindow  the DIX layer
     * @return new JavaMI presentation layer; can be null if no presentation is allowed
     */
    IXWindowPresentation createNestedWindow(Window dixWindow);

    // For dixGContext
    /**
     * Create implementations for the GContext functions.
     * @return object with methods to re-create a new gc
     */
    @NotNull
    IGCFuncs createGCFuncs();

    // For dixGContext
    /**
     * Create implementations for the GContext ops.
     * @param installed have the resources been installed?
     * @return interface supporting drawing primitives?
     */
    @NotNull
    IGCOps createGCOps(boolean installed);

    // For XCore GC ops
    @NotNull
    IGCOpsPolyFillRectangle createPolyFillRectangle();

    /**
     * Like createPolyFillRectangle, this hands back a core GC drawing primitive and must never
     * return null. The two createWindow overloads differ in role: the one taking a Screen builds
     * the root of the tree, and the other builds a child under a non-null parent, where x and y
     * are signed shorts and may be negative. Because this interface extends Serializable, any
     * state an implementation keeps must be serializable or marked transient, or writing the
     * factory out fails.
     */
    @NotNull
    IGCOpsPolyLine createPolyLine();

    // For XRender picture funcs
    @NotNull
    IPictureFuncs createPictureFuncs(Picture pic);

    // For XRender picture ops
    @NotNull
    IPictureOpsCompose createRenderCompose(Picture dst);

    /**
     * The XRender factories are bound to a picture. createPictureFuncs receives the picture
     * itself, while createRenderCompose and createRenderFill receive the destination they draw
     * into. None of them may return null. By contrast, createTopLevelWindow and createNestedWindow
     * may return null when no presentation is allowed, so their callers must check the result.
     * createGCOps takes a flag saying whether resources are already installed, and the
     * implementation may return different ops depending on it.
     */
    @NotNull
    IPictureOpsFill createRenderFill(Picture dst);
}
