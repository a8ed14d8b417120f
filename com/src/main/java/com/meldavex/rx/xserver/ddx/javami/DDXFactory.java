/*
 * Builds the Java2D-side objects that the server core asks for: screens, colormap managers, GC
 * funcs and ops, windows and their presentations, Render compose and fill handlers, and pixmaps.
 * Most methods construct one fixed implementation, but several choose by context. The cursor
 * wrapper depends on single-window mode, a window presentation on headless state and root status,
 * the compose handler on the destination picture format, and a pixmap's backing surface on its
 * depth. Both presentation factories fall back to a headless presentation in two cases: when the
 * server reports headless, and when AWT throws HeadlessException.
 */
package com.meldavex.rx.xserver.ddx.javami;

import com.meldavex.rx.xserver.ddx.IDDXFactory;
import com.meldavex.rx.xserver.ddx.javami.models.ColorModelManager;
import com.meldavex.rx.xserver.ddx.javami.ops.GCOpsPolyFillRectangle;
import com.meldavex.rx.xserver.ddx.javami.pixmap.Pixmap1;
import com.meldavex.rx.xserver.ddx.javami.pixmap.PixmapSurface;
import com.meldavex.rx.xserver.ddx.javami.presentation.HeadlessPresentation;
import com.meldavex.rx.xserver.ddx.javami.presentation.IXWindowPresentation;
import com.meldavex.rx.xserver.ddx.javami.presentation.NestedWindowJ2D;
import com.meldavex.rx.xserver.ddx.javami.presentation.RootWindowJ2D;
import com.meldavex.rx.xserver.ddx.javami.presentation.TopLevelWindowJ2D;
import com.meldavex.rx.xserver.ddx.javami.screen.wrapping.displaycursor.DisplayCursorMWM;
import com.meldavex.rx.xserver.ddx.javami.screen.wrapping.displaycursor.DisplayCursorMi;
import com.meldavex.rx.xserver.ddx.mi.ops.MiPolyLine;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Pixmap;
import com.meldavex.rx.xserver.dix.Visual;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.XServer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.gc.IGCFuncs;
import com.meldavex.rx.xserver.dix.gc.ops.GCOps;
import com.meldavex.rx.xserver.dix.gc.ops.IGCOps;
import com.meldavex.rx.xserver.dix.gc.ops.IGCOpsPolyFillRectangle;
import com.meldavex.rx.xserver.dix.gc.ops.IGCOpsPolyLine;
import com.meldavex.rx.xserver.dix.screen.ColormapManager;
import com.meldavex.rx.xserver.dix.screen.IScreen;
import com.meldavex.rx.xserver.dix.screen.Screen;
import com.meldavex.rx.xserver.dix.screen.ScreenDef;
import com.meldavex.rx.xserver.dix.screen.wrapping.displaycursor.ADisplayCursor;
import com.meldavex.rx.xserver.dix.structures.PixmapID;
import com.meldavex.rx.xserver.dix.structures.WindowID;
import com.meldavex.rx.xserver.dix.window.WindowClass;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeDstA8J2D;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeDstARGB8J2D;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeDstBGR8J2D;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeDstRGB8J2D;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureFillJ2D;
import com.meldavex.rx.xserver.extensions.render.picture.IPictureFuncs;
import com.meldavex.rx.xserver.extensions.render.picture.IPictureOpsCompose;
import com.meldavex.rx.xserver.extensions.render.picture.IPictureOpsFill;
import com.meldavex.rx.xserver.extensions.render.picture.PictureFuncs;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.HeadlessException;

import org.jetbrains.annotations.NotNull;

public abstract class DDXFactory implements IDDXFactory {
    //==================================================================================================================
    @NotNull
    @Override
    public final IScreen createScreen(ScreenDef screenDef, @NotNull XServer server) {
        // The screen is created first so that the cursor decorator below can be built around it.
        IScreen screen = new Screen(screenDef, server);

        // Single-window mode gets DisplayCursorMi and every other mode gets DisplayCursorMWM, so
        // exactly one cursor wrapper is created per screen.
        ADisplayCursor dcDecorator;
        if (server.getSettings().isSingleWindowMode()) {
            dcDecorator = new DisplayCursorMi(screen);
        } else {
            dcDecorator = new DisplayCursorMWM(screen);
        }
        // The decorator is neither stored nor returned, so this wrap() call is the only step that
        // ties it to the screen; removing it leaves the screen without the chosen cursor handling.
        dcDecorator.wrap();

        return screen;
    }

    //==================================================================================================================
    @NotNull
    @Override
    public ColormapManager createColormapManager(IScreen screen) {
        return new ColorModelManager(screen);
    }

    //==================================================================================================================
    @NotNull
    @Override
    public IGCFuncs createGCFuncs() {
        return new GCFuncs();
    }

    //==================================================================================================================
    @NotNull
    @Override
    public IGCOps createGCOps(boolean singleWindowMode) {
        return new GCOps(this, singleWindowMode);
    }

    //==================================================================================================================
    @NotNull
    @Override
    public IGCOpsPolyFillRectangle createPolyFillRectangle() {
        return new GCOpsPolyFillRectangle();
    }

    //==================================================================================================================
    @NotNull
    @Override
    public IGCOpsPolyLine createPolyLine() {
        return new MiPolyLine();
    }

    //==================================================================================================================
    @NotNull
    @Override
    public IPictureFuncs createPictureFuncs(Picture pPicture) {
        return new PictureFuncs(pPicture);
    }

    //==================================================================================================================
    @Override
    public Window createWindow(Screen screen, Client client) {
        return new Window(screen, client);
    }

    //==================================================================================================================
    @NotNull
    @Override
    public Window createWindow(Client requestClient, @NotNull WindowID windowID, @NotNull Window parent, short x, short y, int width, int height, int borderWidth,
                               @NotNull WindowClass windowClass, int depth, @NotNull Visual visual) {
        return new Window(requestClient, windowID, parent, x, y, width, height, borderWidth, windowClass, depth, visual);
    }

    //==================================================================================================================
    @Override
    public IXWindowPresentation createTopLevelWindow(@NotNull Window window) {
        IXWindowPresentation result;
        // A server that reports itself headless never attempts to build an AWT-backed
        // presentation.
        if (window.getServer().isHeadless()) {
            result = new HeadlessPresentation(window);
        } else {
            // Root and non-root windows get different J2D presentations, and either constructor
            // may throw HeadlessException.
            try {
                if (window.isRoot())
                    result = new RootWindowJ2D(window);
                else
                    result = new TopLevelWindowJ2D(window);
            } catch (HeadlessException e) {
                // If AWT finds no display even though the server is not flagged headless, window
                // creation still succeeds, using the headless presentation instead.
                result = new HeadlessPresentation(window);
            }
        }
        return result;
    }

    //==================================================================================================================
    @Override
    public IXWindowPresentation createNestedWindow(Window w) {
        IXWindowPresentation result;
        // This uses the same headless check and HeadlessException fallback as
        // createTopLevelWindow, but every window gets the single nested presentation type.
        if (w.getServer().isHeadless()) {
            result = new HeadlessPresentation(w);
        } else {
            try {
                result = new NestedWindowJ2D(w);
            } catch (HeadlessException e) {
                result = new HeadlessPresentation(w);
            }
        }
        return result;
    }

    //==================================================================================================================
    @NotNull
    @Override
    public IPictureOpsCompose createRenderCompose(Picture pDst) {
        // When possible use an optimization for A8, RGB8, ARGB8 and BGR8 dst formats
        switch (pDst.getPictFormat().getFormat()) {
            // Example: an A8R8G8B8 destination gets PictureComposeDstARGB8J2D, while any format
            // not matched by these four cases goes to the general PictureComposeJ2D.
            case A8:        return new PictureComposeDstA8J2D(pDst);
            case R8G8B8:    return new PictureComposeDstRGB8J2D(pDst);
            case A8R8G8B8:  return new PictureComposeDstARGB8J2D(pDst);
            case B8G8R8:    return new PictureComposeDstBGR8J2D(pDst);
            default:
                // fallback to handler for all formats
                return new PictureComposeJ2D(pDst);
        }
    }

    //==================================================================================================================
    @NotNull
    @Override
    public IPictureOpsFill createRenderFill(Picture pDst) {
        return new PictureFillJ2D(pDst);
    }

    //==================================================================================================================
    @NotNull
    @Override
    public Pixmap createPixmap(int width, int height, int depth, @NotNull PixmapID pixmapID, Client client, @NotNull IScreen screen) {
        // The Pixmap is created before its surface because the surface constructors take the
        // pixmap; setDDXDrawable then links the two, so the pixmap is complete when returned.
        Pixmap result = new Pixmap(pixmapID, screen, width, height, depth, client);

        IDDXDrawable surface;
        // Depth 1 gets the Pixmap1 surface, and every other depth (for example 8, 24 or 32) shares
        // PixmapSurface.
        switch (depth) {
            case 1:
                surface = new Pixmap1(result);
                break;
            default:
                surface = new PixmapSurface(result);
                break;
        }
        result.setDDXDrawable(surface);

        return result;
    }
    //==================================================================================================================
}
