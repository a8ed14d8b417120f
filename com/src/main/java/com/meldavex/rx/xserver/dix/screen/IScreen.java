/*
 * Declares what the rest of the server may ask of one screen: its size, depths and visuals, window
 * painting and exposures, pixmap and GC creation, cursor placement and limits, colormap install
 * and lookup, save-under counts, the root window's lifecycle and its drawing surfaces. It adds
 * these to the cursor-display and close-screen contracts it extends. ColormapManager holds an
 * IScreen and calls back into it for the server settings and the default colormap, so the screen
 * and its manager refer to each other.
 */
package com.meldavex.rx.xserver.dix.screen;

import com.meldavex.rx.xserver.ddx.javami.BufferedImageType;
import com.meldavex.rx.xserver.ddx.sharedsurface.ScreenSurfaces;
import com.meldavex.rx.xserver.ddx.sharedunique.ScreenSurfacesUnique;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Depth;
import com.meldavex.rx.xserver.dix.Drawable;
import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.dix.ICursor;
import com.meldavex.rx.xserver.dix.Pixmap;
import com.meldavex.rx.xserver.dix.Visual;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.XServer;
import com.meldavex.rx.xserver.dix.colormap.Colormap;
import com.meldavex.rx.xserver.dix.colormap.XColorItem;
import com.meldavex.rx.xserver.dix.colormap.XRGB;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.screen.wrapping.DecoratorChain;
import com.meldavex.rx.xserver.dix.screen.wrapping.closescreen.ICloseScreen;
import com.meldavex.rx.xserver.dix.screen.wrapping.displaycursor.IDisplayCursor;
import com.meldavex.rx.xserver.dix.structures.GCID;
import com.meldavex.rx.xserver.dix.structures.PixmapID;
import com.meldavex.rx.xserver.dix.structures.QueryBestSizeShape;
import com.meldavex.rx.xserver.dix.structures.VTKind;
import com.meldavex.rx.xserver.dix.structures.VisualClass;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.dix.window.BackingStoreHint;
import com.meldavex.rx.xserver.dix.window.WindowReference;
import com.meldavex.rx.xserver.dix.windowconfig.TopLevelWindowManager;
import com.meldavex.rx.xserver.extensions.xfixes.structures.ScreenBarriers;
import com.meldavex.rx.xserver.protocol.OpCode;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Monitor attached to an X system
 *
 */
@SuppressWarnings("UnusedDeclaration")
public interface IScreen extends IDisplayCursor, ICloseScreen
   {
   @NotNull ScreenDef getSettings();

   /**
    * Get whether the screen is capable of preallocating black or white readonly pixels
    *
    * @return Whether the screen is capable of preallocating black or white readonly pixels
    */
   boolean isPreallocateBWInClientCM();

   boolean isLinearVisuals();

   @NotNull Visual allocateVisual(int depth, VisualClass visualClass, BufferedImageType prefer, boolean rgbBitType);

   void paintWindowBackground(Window window, Region exposed);

   void paintWindowBorder(Window window, Region exposed);

   @SuppressWarnings("UnusedReturnValue")
   boolean markOverlappedWindows(Window rootWindow, Window firstChild, @Nullable WindowReference startWindow);


   void validateTree(Window viewable, Window topParent, VTKind vtKind);

   void handleExposures(Window dstWindow);

   void windowExposures(Window requestWindow, @Nullable Region clientClip, @Nullable Region borderClip);

   short getPixmapBitsPerPixel(int depth);

   Pixmap createPixmap(PixmapID windowID, int width, int height, int depth, Client client);

   /**
    * Unlike the overload above, this one takes no pixmap ID or client and is declared never to
    * return null.
    */
   @NotNull Pixmap createPixmap(final int width, final int height, final int depth, final boolean rgbBitType);

   void destroyPixmap(Pixmap pixmap);

   @NotNull GC createGC(GCID gcID, int depth);

   GC getScratchGC(int depth);

   void setCursorPosition(int x, int y, boolean generateEvent, XServer server);

   void constrainCursor(Box box);

   Box cursorLimits(ICursor cursor, Box box);

   @NotNull DecoratorChain<IDisplayCursor> getDisplayCursorChain();

   /**
    * In ColormapManager an install type is Explicit or Implicit: an Explicit install there demotes
    * the last explicit slot to Implicit once explicit slots reach the minimum count, and Implicit
    * slots are the ones freed when no slot is open.
    */
   void installColormap(Colormap cmap, InstalledColormapType type);

   void uninstallColormap(Colormap cmap);

   XID[] listInstalledCMaps();

   void storeColors(Colormap cmap, XColorItem[] colors);

   /**
    * ColormapManager has a method with this signature that turns StaticGray and GrayScale requests
    * into one intensity weighted 39, 50 and 11 percent for red, green and blue, then scales each
    * component for display.
    */
   XRGB resolveColor(XRGB RGB, VisualClass vclass);

   /**
    * ColormapManager reinstalls this map as Implicit in an open slot whenever an uninstall leaves
    * it outside every installed slot.
    */
   Colormap getDefColormap();

   /**
    * ColormapManager keeps its own minimum and maximum, starting at 1 and 0x3FFF; when the server
    * setting to cap colormaps at one is on, its maximum is set equal to its minimum.
    */
   short getMinInstalledCmaps();

   short getMaxInstalledCmaps();

   /**
    * The returned manager keeps a reference back to this screen, which it uses for
    * getServer().getSettings() and getDefColormap().
    */
   ColormapManager getColormapManager();


   boolean isAnySaveUnders();

   boolean isAnyDeltaSaveUnders();

   @SuppressWarnings("UnusedDeclaration")
   void incrementDeltaSaveUnders();

   @SuppressWarnings("UnusedDeclaration")
   void decrementDeltaSaveUnders();

   @SuppressWarnings("UnusedDeclaration")
   void applyDeltaSaveUnders();

   Window getLayerWindow(Window ancestor);

   /**
    * Declared never null; ColormapManager's constructor calls setMaxInstalledMaps, which
    * dereferences this result, so the server must already be reachable when a manager is built for
    * this screen.
    */
   @NotNull XServer getServer();

   Window getRootWindow();

   @SuppressWarnings("UnusedDeclaration")
   int getMyNum();

   int getWidth();

   int getHeight();

   short getMmWidth();

   short getMmHeight();

   int getRootDepth();

   @NotNull List<Depth> getAllowedDepths();

   boolean isDepthSupported(int depth);

   Visual getRootVisual();

   @NotNull BackingStoreHint getBackingStoreSupport();

   boolean isSaveUnderSupport();

   int getWhitePixel();

   int getBlackPixel();

   long getRgf();

   @SuppressWarnings("UnusedDeclaration")
   void setRgf(long rgf);

   List<GC> getGcPerDepth();

   @NotNull List<Visual> getVisuals();

   Dimension queryBestSize(QueryBestSizeShape shape);

   @SuppressWarnings("UnusedDeclaration") boolean hasSaverWindow();

   int getNumDepths();

   void init();

   void reset();

   void createRootWindow();

   @SuppressWarnings("UnusedDeclaration") void initRootWindow();

   void destroyRootWindow();

   void clearToBackground(Window w, int x, int y, int width, int height, boolean generateExposures);

   int miGetZeroLineBias();

   void sendGraphicsExpose(Client client, Region r, Drawable d, OpCode major, int minor);

   int getDeviceIndex();

   ScreenMonitor getDeviceNum();

   @SuppressWarnings("UnusedDeclaration")
   boolean isDesktopRealized();

   void setWmClient(int xid);

   int getWmClient();

   boolean isWmClient(int clientId);

   @NotNull TopLevelWindowManager getTopLevelWindowManager();

   void onCloseScreen();

   @SuppressWarnings("UnusedDeclaration") Rectangle getRootWindowBounds();

   Rectangle[] getMonitors();

   ScreenBarriers getScreenBarriers();

   @NotNull ScreenSurfaces getSurfaces();

   @NotNull ScreenSurfacesUnique getUniqueSurfaces();

   }
