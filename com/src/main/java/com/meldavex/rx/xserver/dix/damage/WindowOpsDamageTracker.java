/*
 * Reports drawing damage on a window to itself, optionally to its inferiors, and to every
 * ancestor. Each window's damage is clipped and then translated into that window's coordinates
 * before its listeners are notified. notifyAllWindows drives the walk: inferiors first when
 * IncludeInferiors is requested, then the window, then the ancestors, narrowing the clip by each
 * parent's border region. Tracker instances use ClipByChildren.
 */
package com.meldavex.rx.xserver.dix.damage;

import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.gc.SubwindowMode;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.region.RegionWriter;
import com.meldavex.rx.xserver.dix.structures.box.Box;

import org.jetbrains.annotations.NotNull;

public class WindowOpsDamageTracker extends PixmapOpsDamageTracker {

    protected final Window drawableWindow;

    public static void notifyAllWindows(@NotNull Window pWindow, Box pDamage, SubwindowMode pSubwindowMode) {
        if (pSubwindowMode == SubwindowMode.IncludeInferiors)
            notifyInferiors(pWindow, pDamage, pSubwindowMode);

        RegionWriter clippedRegion = clipRegionForWindow(pWindow, pDamage, pSubwindowMode);

        // The window is notified before its ancestors because notifyAncestors intersects this same
        // region writer in place, which would otherwise shrink the window's own damage.
        notifyThisWindow(pWindow, clippedRegion);
        notifyAncestors(pWindow, clippedRegion);
    }


    /**
     * Notifies damaged inferiors depth-first; the clip is recomputed for every child that has damage listeners.
     */
    private static void notifyInferiors(@NotNull Window pWindow, Box pDamage, SubwindowMode pSubwindowMode) {
        //TODO why doesn't this use backingClip?

        if (pWindow.getDefaultClip().overlaps( pDamage) ) {
            //If the Box doesn't interset the top level children full, than no children can either
            for (final Window child : pWindow.childrenFirstToLast()) {
                // Recursion runs before the child's own notification, so the deepest descendants
                // are notified first.
                notifyInferiors(child, pDamage, pSubwindowMode);

                if (child.hasThisDrawableDamageListeners())  {
                    Region clippedRegion = clipRegionForWindow(child, pDamage, pSubwindowMode);
                    notifyThisWindow(child, clippedRegion);
                }
            }
        }
    }

    /**
     * Starts from the window's clip for the subwindow mode and widens it by the backing clip when
     * the window has backing store. It then intersects that with a region built from the damage
     * box.
     */
    private static RegionWriter clipRegionForWindow(Window pWindow, Box pDamage, SubwindowMode pSubwindowMode) {
        RegionWriter clippedRegion = pWindow.getClipForSubWindowMode(pSubwindowMode);

        if (pWindow.hasBackingStore())
            clippedRegion.union(pWindow.getBackingClip());
        clippedRegion.intersect( RegionFactory.getInstance().createRegion( pDamage));
        return clippedRegion;
    }

    public static void notifyThisWindow(Window pWindow, Region clippedRegion) {
        // Skips building the translated region when neither the window nor its named pixmap has
        // damage listeners.
        if (pWindow.hasThisDrawableDamageListeners() || ( pWindow.getNameWindowPixmap() != null &&  pWindow.getNameWindowPixmap().hasThisDrawableDamageListeners()) ) {
            final RegionWriter relativeRegion = RegionFactory.getInstance().createRegionWriter(clippedRegion);
            // Translates by minus the window's x and y; with getX 10 and getY 20, a damaged point
            // at (15, 25) becomes (5, 5).
            relativeRegion.translate(-pWindow.getX(), -pWindow.getY());

            if (pWindow.hasThisDrawableDamageListeners())
                pWindow.notifyDamageRegion(relativeRegion);

            if ( pWindow.getNameWindowPixmap() != null &&  pWindow.getNameWindowPixmap().hasThisDrawableDamageListeners())
                pWindow.getNameWindowPixmap().notifyDamageRegion(relativeRegion);
        }
    }


    public static void notifyAncestors(Window pWindow, RegionWriter clippedRegion) {
        // Intersections accumulate up the chain, so each ancestor receives damage limited by its
        // own border region and those of every window between it and the drawn window.
        for (Window parent = pWindow.getParent(); parent != null ; parent = parent.getParent()) {
            clippedRegion.intersect( parent.getBorderSize());
            notifyThisWindow(parent, clippedRegion);
        }
    }


    public WindowOpsDamageTracker(Window window) {
        super(window);
        this.drawableWindow = window;
    }

    @Override
    protected void handleOpsDamage() {
        // ClipByChildren is not IncludeInferiors, so notifyAllWindows skips notifying inferiors
        // here.
        notifyAllWindows(drawableWindow, lastDrawnRegion.getExtents(), SubwindowMode.ClipByChildren);
    }
}
